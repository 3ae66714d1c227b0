/*
 * Drives ChatManager against the SdkServer that SdkTestCase starts. A message map passed to send,
 * or first to cache, must reach the server's chat WebSocket with a sign the server accepts. It
 * must also leave ChatManager.pendingMessages once the server answers. awaitChats polls through
 * SdkTestCase.await, so each test waits for both delivery and acknowledgement before it asserts.
 */
package com.dalterio.module.websocket.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.SdkTestCase;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Jobs 14-15: chat messages go over the WebSocket, signed, until the server answers them.
 */
public class ChatManagerTest extends SdkTestCase {

    private static HashMap<String, String> chat(String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("where", "world");
        map.put("chat_timestamp", "1700000000");
        map.put("guild_id", "g1");
        map.put("message", message);
        map.put("pay", "6");
        map.put("role_level", "5");
        map.put("vip", "1");
        return map;
    }

    private void awaitChats(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both halves are needed because the server records a chat before it sends its
                // reply. Checking only the count could pass while the message is still pending.
                return server.chats.size() >= count && ChatManager.pendingMessages.getMap().isEmpty();
            }
        });
    }

    @Test
    public void sendDeliversASignedMessageThatLeavesPendingOnceAnswered() throws Exception {
        initGame();
        assertTrue(ChatManager.getInstance(activity).send(chat("hello")));
        awaitChats(1);
        JSONObject message = server.chats.get(0);
        assertTrue(server.chatSigns.get(0));
        assertEquals("chat", message.getString("action"));
        JSONObject data = message.getJSONObject("data");
        HashMap<String, String> sent = chat("hello");
        // A second map with the same entries is built for the comparison, so every key the caller
        // supplied must arrive under data as the same string.
        for (String key : sent.keySet()) {
            assertEquals(sent.get(key), data.getString(key));
        }
    }

    @Test
    public void aCachedMessageGoesOutWithTheNextSend() throws Exception {
        initGame();
        ChatManager.getInstance(activity).cache(chat("cached"));
        // cache leaves exactly one entry waiting. The test then expects the next send to carry
        // that entry out along with the new message.
        assertEquals(1, ChatManager.pendingMessages.getMap().size());
        // Sent in the same second, the next message still has an id of its own.
        ChatManager.getInstance(activity).send(chat("fresh"));
        awaitChats(2);
        assertEquals(2, server.chats.size());
        String messages = server.chats.get(0).getJSONObject("data").getString("message") + ","
                + server.chats.get(1).getJSONObject("data").getString("message");
        // The two messages may arrive in either order, so both orders pass.
        assertTrue(messages, messages.equals("cached,fresh") || messages.equals("fresh,cached"));
    }
}

/*
 * Builds chat messages from string maps, queues them by message id in a shared pending map, and
 * sends them through the SocketManager singleton. send queues the new message, then pushes every
 * message in the pending map and returns the result of the last push. cache only queues, so its
 * messages go out on the next send. The singleton keeps the Context from its first getInstance
 * call.
 */
package com.dalterio.module.websocket.chat;

import android.content.Context;

import com.dalterio.module.websocket.MessageMap;
import com.dalterio.module.websocket.SocketManager;
import com.dalterio.module.websocket.WebSocketClient;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ChatManager {
    private static volatile ChatManager instance;
    private Context context;
    /**
     * The queue is static and public, so every caller shares it and any code can read or change
     * it. Entries are keyed by msgId.
     */
    public static MessageMap<String, ChatMessage> pendingMessages = new MessageMap<>();
    private WebSocketClient socket;
    private static final AtomicLong messageCount = new AtomicLong();

    private ChatManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance. Later calls
     * ignore their context argument and return the first instance.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The second and a running count, for example "chat1700000000-3", so two messages in the same
     * second keep ids of their own.
     */
    private static String nextMsgId() {
        return "chat" + System.currentTimeMillis() / 1000 + "-" + messageCount.incrementAndGet();
    }

    public boolean send(HashMap<String, String> map) {

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMsgId(nextMsgId());
        ChatMessage.ChatData chatData = new ChatMessage.ChatData();
        // A key missing from the map comes back null from HashMap.get and is stored as a null
        // field.
        chatData.setWhere(map.get("where"));
        chatData.setChatTimestamp(map.get("chat_timestamp"));
        chatData.setGuildId(map.get("guild_id"));
        chatData.setMessage(map.get("message"));
        chatData.setPay(map.get("pay"));
        chatData.setRoleLevel(map.get("role_level"));
        chatData.setVip(map.get("vip"));
        chatMessage.setData(chatData);
        pendingMessages.put(chatMessage.getMsgId(), chatMessage);
        // Each pass of the loop overwrites isSuccess, so the return value shows only whether the
        // last key visited was sent, not whether all of them were.
        boolean isSuccess = false;
        Set<String> msgIds = pendingMessages.getMap().keySet();
        for (String msgId : msgIds) {
            ChatMessage message = pendingMessages.get(msgId);
            // Each message is serialized anew at this point, so its tm and sign reflect send time
            // rather than queue time.
            isSuccess = SocketManager.getInstance().send(context, message.toJson(message, message.getData(), context));
        }
        return isSuccess;
    }

    /**
     * Builds the message exactly as send does but makes no network call.
     */
    public void cache(HashMap<String, String> map) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMsgId(nextMsgId());
        ChatMessage.ChatData chatData = new ChatMessage.ChatData();
        chatData.setWhere(map.get("where"));
        chatData.setChatTimestamp(map.get("chat_timestamp"));
        chatData.setGuildId(map.get("guild_id"));
        chatData.setMessage(map.get("message"));
        chatData.setPay(map.get("pay"));
        chatData.setRoleLevel(map.get("role_level"));
        chatData.setVip(map.get("vip"));
        chatMessage.setData(chatData);
        pendingMessages.put(chatMessage.getMsgId(), chatMessage);
    }
}

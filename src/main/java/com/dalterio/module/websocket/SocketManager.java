/*
 * Keeps one WebSocket, opened lazily on the first send and opened again after a close or a
 * failure. Replies are matched by msg_id to clear pending chat messages.
 */
package com.dalterio.module.websocket;

import android.content.Context;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.json.JsonUtils;
import com.dalterio.module.websocket.chat.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one socket to the server. The server answers each message with its msg_id, and that
 * answer takes the message out of ChatManager.pendingMessages.
 */
public class SocketManager {
    private static final SocketManager instance = new SocketManager();

    private WebSocketClient client;

    public static SocketManager getInstance() {
        return instance;
    }

    /**
     * synchronized so that two senders cannot each build a client. A client that is still
     * connecting is reused, and OkHttp queues the text until the socket opens.
     */
    public synchronized boolean send(Context context, String text) {
        if (client == null || client.getState() == WebSocketState.STATE_DISCONNECTED
                || client.getState() == WebSocketState.STATE_ERROR) {
            // socketUrl is set only by setServer, so init makes sure it exists before the first
            // connect.
            UrlConfig.init(context);
            client = new WebSocketClient(UrlConfig.socketUrl, new WebSocketListener() {
                @Override
                public void onTextMessage(String text) {
                    try {
                        ChatManager.pendingMessages.remove(JsonUtils.getString(new JSONObject(text), "msg_id"));
                    } catch (JSONException e) {
                        // Text that is not JSON ends up here, and it only prints the stack trace.
                        e.printStackTrace();
                    }
                }
            });
            client.connect();
        }
        // The result is that of OkHttp's send: true when the text was queued.
        return client.send(text);
    }
}

/*
 * Wraps one OkHttp WebSocket made on HttpUtil's shared client and turns OkHttp's callbacks into
 * state changes and calls on the SDK's own listener. The state goes to CONNECTING, then CONNECTED
 * on open, DISCONNECTED after a close, or ERROR on failure. SocketManager reads it to decide
 * whether to build a new client. connect must run before send.
 */
package com.dalterio.module.websocket;

import com.dalterio.framework.http.HttpUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * One WebSocket connection: keeps its WebSocketState and hands each event to the listener.
 */
public class WebSocketClient {
    private final String url;

    private final WebSocketListener listener;

    private WebSocket webSocket;

    /**
     * volatile because OkHttp's reader thread writes the state while senders read it on their own
     * threads.
     */
    private volatile int state = WebSocketState.STATE_DISCONNECTED;

    public WebSocketClient(String url, WebSocketListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void connect() {
        // Set before the socket exists, so a sender that checks right away sees a connection in
        // progress and does not build another.
        state = WebSocketState.STATE_CONNECTING;
        webSocket = HttpUtil.client().newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                state = WebSocketState.STATE_CONNECTED;
                // The listener gets onOpen, with the handshake response, before onConnected.
                listener.onOpen(response);
                listener.onConnected();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onTextMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                listener.onBinaryMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the peer's close completes the handshake, so OkHttp goes on to
                // onClosed. Until then the state stays as it was.
                webSocket.close(WebSocketState.CloseCode.CLOSE_NORMAL, WebSocketState.CloseReason.NORMAL_CLOSE_REASON);
                listener.onClosing(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                state = WebSocketState.STATE_DISCONNECTED;
                listener.onClosed(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // OkHttp sends no further events after a failure, so ERROR stays until
                // SocketManager replaces this client.
                state = WebSocketState.STATE_ERROR;
                listener.onFailure(t, response);
            }
        });
    }

    /**
     * Queues the text; false once the connection has failed or is closing.
     */
    public boolean send(String text) {
        return webSocket.send(text);
    }
}

/*
 * Base class for WebSocket event callbacks. Every hook has an empty body, so a subclass overrides
 * only the events it needs and the rest do nothing.
 */
package com.dalterio.module.websocket;

import okhttp3.Response;
import okio.ByteString;

/**
 * webSocket 回调
 */
public abstract class WebSocketListener {
    public void onConnected() {
    }

    public void onClosed(int code, String reason) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onOpen(Response response) {
    }

    public void onFailure(Throwable throwable, Response response) {
    }

    public void onTextMessage(String text) {
    }

    public void onBinaryMessage(ByteString bytes) {
    }
}

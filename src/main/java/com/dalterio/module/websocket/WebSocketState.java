/*
 * Integer connection-state constants, plus the close codes and close-reason strings used when
 * shutting a WebSocket down.
 */
package com.dalterio.module.websocket;

/**
 * The states chain upward from DISCONNECTED: 0, then CONNECTED 1, then CONNECTING 2. ERROR is
 * fixed at -1, outside that chain.
 */
public class WebSocketState {
    /**
     * WebSocket 关闭原因
     */
    class CloseReason {
        public final static String NORMAL_CLOSE_REASON = "normal close";
        public final static String ABNORMAL_CLOSE_REASON = "abnormal close";
    }

    /**
     * WebSocket 关闭状态码
     */
    class CloseCode {
        /**
         * 1000 and 1001 are the standard WebSocket close codes for normal closure and for an
         * endpoint going away.
         */
        public final static int CLOSE_NORMAL = 1000;
        public final static int CLOSE_GOING_AWAY = 1001;
    }

    /**
     * webSocket 未连接
     */
    public final static int STATE_DISCONNECTED = 0;

    /**
     * webSocket 已连接
     */
    public final static int STATE_CONNECTED = STATE_DISCONNECTED + 1;

    /**
     * webSocket 连接中
     */
    public final static int STATE_CONNECTING = STATE_CONNECTED + 1;

    /**
     * webSocket 异常
     */
    public final static int STATE_ERROR = -1;
}

/*
 * HttpUtil.post fills this in, and RequestCallback.onSuccess receives it only when code is 200.
 */
package com.dalterio.framework.callback;

/**
 * An SDK server answer: its code, its message and its "data" as JSON text (null when absent).
 */
public class ResponseResult {
    public int code;
    public String msg;
    public String data;
}

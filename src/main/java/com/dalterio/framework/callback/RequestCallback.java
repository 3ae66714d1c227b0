/*
 * Each answer from HttpUtil.post reaches one of these two methods. onFailure's code is -1 when the
 * request itself got no answer.
 */
package com.dalterio.framework.callback;

/**
 * Answer of an SDK server request, always delivered on the main thread: onSuccess for an answer
 * with code 200, onFailure with the answer's code and message otherwise, or with the error when
 * no answer came.
 */
public interface RequestCallback {
    void onSuccess(ResponseResult result);

    void onFailure(int errorCode, String errorMessage);
}

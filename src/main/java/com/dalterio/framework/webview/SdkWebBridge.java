/*
 * Subclasses use mHandler to run view changes on the main thread. The context passed in is not
 * kept.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of a JavaScript bridge: bridge calls arrive off the main thread, so they post to mHandler.
 */
public class SdkWebBridge {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public SdkWebBridge(Context context) {
    }
}

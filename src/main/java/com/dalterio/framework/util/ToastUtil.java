/*
 * Shows plain messages as short toasts and notices as long ones, using the platform's two fixed
 * durations.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Must be called on a thread that has a Looper, as Toast.makeText requires.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A notice stays on screen longer than a plain toast.
     */
    public static void showNotice(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

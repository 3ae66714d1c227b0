/*
 * Only writes each event name to the debug log, under the tag EventTracker.
 */
package com.dalterio.module.track;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    public static void onEvent(Context context, String name) {
        Log.d("EventTracker", name);
    }
}

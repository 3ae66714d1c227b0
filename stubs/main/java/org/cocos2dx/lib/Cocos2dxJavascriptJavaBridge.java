/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge: no script engine runs here, so each script
 * handed to the game's JavaScript is logged under the tag "Cocos2dxJsBridge".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String value) {
        // Returns nothing here, while the Cocos2d-x method is native and returns an int.
        Log.d(TAG, value);
    }
}

/*
 * Once Cocos2dxActivity's own setup in super.onCreate is done, each creation of this activity
 * builds a new RastarGameSDK from it.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it hands itself to the bridge that the game's JavaScript calls.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RastarGameSDK(this);
    }
}

/*
 * Holds the game's callback for the whole SDK. doInit sets it, and every later result, logout
 * included, is reported through it.
 */
package com.dalterio.module.core;

import com.dalterio.module.account.AccountStatus;
import com.dalterio.module.core.config.SdkConfig;
import com.dalterio.msdk.SJoyMsdkCallback;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    private SJoyMsdkCallback callback;

    public static SdkManager getInstance() {
        return instance;
    }

    public SJoyMsdkCallback getCallback() {
        return callback;
    }

    public void setCallback(SJoyMsdkCallback callback) {
        this.callback = callback;
    }

    /**
     * Signs the account out; fails when nobody is signed in.
     */
    public void logout() {
        // A null token means that no sign-in has stored one yet, or that logout already ran.
        if (SdkConfig.accountToken == null) {
            callback.onLogoutFail("not signed in");
            return;
        }
        // Token, id and verified flag are all reset, so a later role report carries no token.
        SdkConfig.accountToken = null;
        SdkConfig.accountId = null;
        AccountStatus.verified = false;
        callback.onLogoutSuccess();
    }
}

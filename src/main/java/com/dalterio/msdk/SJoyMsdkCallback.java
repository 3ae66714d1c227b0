/*
 * Every operation has a success method and a failure method. Sign-in and switch successes get a
 * bundle holding the token, and a payment success one holding order_no.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * Results of the SDK's calls, given to SJoyMSDK.doInit.
 */
public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String message);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String message);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String message);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String message);

    void onExitGameSuccess();

    void onExitGameFail();

    void onLogoutSuccess();

    void onLogoutFail(String msg);
}

/*
 * The entry point the game calls. It sets up the server address and the game's callback, signs in
 * through the server, and shows the real-name dialog when the account needs it. It also reports
 * role events, payments and exit choices. Every server answer arrives through HttpUtil on the main
 * thread, and results go to whatever callback SdkManager holds at that moment. doInit must come
 * first, since it sets the callback, app key and server address the other calls use. Sign-in state
 * is kept in SdkConfig and AccountStatus.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dalterio.framework.callback.RequestCallback;
import com.dalterio.framework.callback.ResponseResult;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpUtil;
import com.dalterio.framework.json.JsonUtils;
import com.dalterio.framework.util.WebPageUtil;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.AccountStatus;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.core.config.SdkConfig;
import com.dalterio.module.pay.BillingService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's facade: every call the game makes, with results reported to the callback given to
 * doInit.
 */
public class SJoyMSDK {
    private static final String TAG = "SJoyMSDK";

    /**
     * Created on the first getInstance call, which is synchronized so that two threads cannot make
     * two instances.
     */
    private static SJoyMSDK instance;

    /**
     * Cached after the first getAppConfig call, so the meta-data is read once per process.
     */
    private AppConfig appConfig;

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * Read again for every report, so the callback from a later doInit replaces the earlier one
     * for all calls.
     */
    private SJoyMsdkCallback callback() {
        return SdkManager.getInstance().getCallback();
    }

    /**
     * Turns the data text into an object, or null when data is absent or malformed. JsonUtils then
     * gives 0, "" or null for every key, so callers need no null checks.
     */
    private static JSONObject json(String data) {
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Asks the server to accept the app key; its answer says whether verification needs a phone.
     */
    public void doInit(Activity activity, String appKey, final SJoyMsdkCallback callback) {
        // Stored before the request, so the other calls find the callback however init ends.
        SdkManager.getInstance().setCallback(callback);
        SdkConfig.appKey = appKey;
        // UrlConfig.init must run before api(), which builds on serverUrl. An address given
        // earlier through setServer is kept.
        UrlConfig.init(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", appKey);
        HttpUtil.post(UrlConfig.api("init"), params, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                // Any value but 1, including a missing field or missing data, leaves phone
                // verification off.
                SdkConfig.needPhoneVerify = JsonUtils.getInt(json(result.data), "need_phone_verify") == 1;
                // Uses the callback passed in here, not SdkManager's, so the init result reaches
                // this caller even if doInit is called again before the answer.
                callback.onInitSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onInitFail(errorMessage);
            }
        });
    }

    public void userLogin(Activity activity) {
        signIn(activity, false);
    }

    /**
     * The same flow as userLogin. Only the callback methods that report the outcome differ.
     */
    public void userSwitch(Activity activity) {
        signIn(activity, true);
    }

    /**
     * Signs in as the server says; an unverified account sees IdVerifyDialog first, and the sign-in
     * is reported when the dialog finishes.
     */
    private void signIn(final Activity activity, final boolean switching) {
        // Posts an empty form to login.
        HttpUtil.post(UrlConfig.api("login"), new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                JSONObject data = json(result.data);
                // A missing token or id is stored as "", so accountToken is not null after any
                // successful sign-in, and logout then goes ahead.
                SdkConfig.accountToken = JsonUtils.getString(data, "token");
                SdkConfig.accountId = JsonUtils.getString(data, "account_id");
                // Only 1 counts as verified. A missing field gives 0.
                AccountStatus.verified = JsonUtils.getInt(data, "verified") == 1;
                final Bundle bundle = new Bundle();
                // The bundle is built before the branch, so both paths report the same token.
                bundle.putString("token", SdkConfig.accountToken);
                if (AccountStatus.verified) {
                    signedIn(switching, bundle);
                    return;
                }
                // force_verify equal to 1 is passed to the dialog as its forced flag.
                boolean forced = JsonUtils.getInt(data, "force_verify") == 1;
                // The sign-in is reported only from onFinish, so the game hears nothing while the
                // dialog is open.
                new IdVerifyDialog(activity, forced, new IdVerifyDialog.VerifyCallback() {
                    @Override
                    public void onFinish() {
                        signedIn(switching, bundle);
                    }
                }).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed request is reported to the flow that started it, with the server's or
                // the network's message. SdkConfig stays as it was.
                if (switching) {
                    callback().onUserSwitchFail(errorMessage);
                } else {
                    callback().onLoginFail(errorMessage);
                }
            }
        });
    }

    /**
     * Both paths hand the game the same bundle, which holds only the token.
     */
    private void signedIn(boolean switching, Bundle bundle) {
        if (switching) {
            callback().onUserSwitchSuccess(bundle);
        } else {
            callback().onLoginSuccess(bundle);
        }
    }

    public void userPay(Activity activity, HashMap<String, String> extras) {
        // charge's answer picks the callback straight away. On success the order_no from extras is
        // echoed back, and a failure always reports "unpaid".
        if (BillingService.charge(extras)) {
            Bundle bundle = new Bundle();
            bundle.putString("order_no", extras.get("order_no"));
            callback().onPaySuccess(bundle);
        } else {
            callback().onPayFail("unpaid");
        }
    }

    public void doExitGame(Activity activity) {
        // Not cancelable: back or an outside touch cannot close it, so only the two buttons close
        // it, and each reports one exit callback.
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback().onExitGameSuccess();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback().onExitGameFail();
                    }
                })
                .show();
    }

    public void roleCreate(HashMap<String, String> infos) {
        reportRole("create", infos);
    }

    public void roleEnterGame(HashMap<String, String> infos) {
        reportRole("enter", infos);
    }

    public void roleUpgrade(HashMap<String, String> infos) {
        reportRole("up_level", infos);
    }

    public void roleUpdate(HashMap<String, String> infos) {
        reportRole("update", infos);
    }

    /**
     * Copies infos so the caller's map is left unchanged. action and token are put after the copy,
     * so they override same-named keys from infos.
     */
    private void reportRole(final String action, HashMap<String, String> infos) {
        HashMap<String, String> params = new HashMap<>(infos);
        params.put("action", action);
        // Before sign-in the token is null, and HttpUtil leaves it out of the form.
        params.put("token", SdkConfig.accountToken);
        // Results only go to the log. The game is never told whether a report arrived.
        HttpUtil.post(UrlConfig.api("role"), params, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                Log.d(TAG, "role " + action + " reported");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.d(TAG, "role " + action + " not reported: " + errorMessage);
            }
        });
    }

    public void openSdkCustomerService(Activity activity) {
        // customerServiceUrl is null until UrlConfig has been set up, so doInit must have run
        // first.
        WebPageUtil.openUrl(activity, UrlConfig.customerServiceUrl);
    }

    /**
     * "rs_web_normal_type" opens the page in the browser; any other type in a dialog over the game.
     */
    public void openSdkWebPage(Activity activity, String url, String type) {
        // The constant comes first in equals, so a null type also opens the page in a dialog.
        if ("rs_web_normal_type".equals(type)) {
            WebPageUtil.openUrl(activity, url);
            return;
        }
        // Not transparent, so the page keeps the WebView's own opaque background inside the
        // dialog.
        SdkWebViewHolder holder = new SdkWebViewHolder(activity, false);
        holder.getSdkWebView().loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(holder.getHolderView());
        dialog.show();
    }

    public AppConfig getAppConfig(Activity activity) {
        if (appConfig == null) {
            try {
                // GET_META_DATA is needed; without it metaData is null.
                appConfig = new AppConfig(activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData);
            } catch (PackageManager.NameNotFoundException e) {
                // Looking up the app's own package does not normally fail, so the checked
                // exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return appConfig;
    }
}

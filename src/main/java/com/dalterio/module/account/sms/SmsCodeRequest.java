/*
 * Posts phone, type and account id to sms/send. HttpUtil drops any null argument from the form,
 * and the answer reaches the callback on the main thread.
 */
package com.dalterio.module.account.sms;

import android.content.Context;

import com.dalterio.framework.callback.RequestCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpUtil;

import java.util.HashMap;

public class SmsCodeRequest {
    /**
     * Asks the server to send an SMS code to the phone.
     */
    public static void send(Context context, RequestCallback callback, String phone, String type, String accountId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        params.put("account_id", accountId);
        HttpUtil.post(UrlConfig.api("sms/send"), params, callback);
    }
}

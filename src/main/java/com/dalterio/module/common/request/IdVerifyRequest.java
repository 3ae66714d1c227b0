/*
 * Two server calls of the real-name flow: precheck checks the inputs and submit performs the
 * verification. Both post a form and answer on the main thread.
 */
package com.dalterio.module.common.request;

import android.content.Context;

import com.dalterio.framework.callback.RequestCallback;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpUtil;

import java.util.HashMap;

public class IdVerifyRequest {
    /**
     * Checks name, id number and phone before an SMS code is asked for.
     */
    public static void precheck(Context context, String token, String name, String idNumber, String phone,
                                RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", name);
        params.put("id_number", idNumber);
        params.put("phone", phone);
        HttpUtil.post(UrlConfig.api("id/precheck"), params, callback);
    }

    /**
     * Verifies the account; type "2" also carries the phone and its SMS code.
     */
    public static void submit(Context context, String token, String name, String idNumber, String verifyType,
                              String phone, String authCode, RequestCallback callback) {
        // phone and code are always put, but HttpUtil.post drops null values. A caller that passes
        // null for them therefore sends neither field.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", name);
        params.put("id_number", idNumber);
        params.put("type", verifyType);
        params.put("phone", phone);
        params.put("code", authCode);
        HttpUtil.post(UrlConfig.api("id/verify"), params, callback);
    }
}

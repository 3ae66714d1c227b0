/*
 * Derives the agreement, privacy, service and socket addresses from one base address and keeps
 * them in static fields that api() and the SDK's pages read. init must run before api() or
 * socketUrl is used, and it reads the resource only while serverUrl is still null.
 */
package com.dalterio.framework.config;

import android.content.Context;

import com.dalterio.framework.util.ResourceUtil;

/**
 * Every address the SDK uses, built from one server address: the "rsdk_server_address" setting,
 * unless setServer was given another one first.
 */
public class UrlConfig {
    public static String serverUrl;
    public static String userAgreementUrl;
    public static String privacyPolicyUrl;
    public static String customerServiceUrl;
    public static String socketUrl;

    public static void init(Context context) {
        if (serverUrl == null) {
            setServer(ResourceUtil.getString("rsdk_server_address", context));
        }
    }

    public static void setServer(String address) {
        serverUrl = address.endsWith("/") ? address : address + "/";
        userAgreementUrl = serverUrl + "page/agreement";
        privacyPolicyUrl = serverUrl + "page/privacy";
        customerServiceUrl = serverUrl + "page/service";
        // http://host/ becomes ws://host/socket, https://host/ becomes wss://host/socket
        socketUrl = "ws" + serverUrl.substring(4) + "socket";
    }

    public static String api(String path) {
        return serverUrl + "sdk/" + path;
    }
}

/*
 * Reads the game's ids once from manifest meta-data. A missing key is stored as the text "null",
 * and a numeric value as its digits.
 */
package com.dalterio.msdk;

import android.os.Bundle;

import com.dalterio.module.core.config.SdkConfig;

/**
 * The game's ids from the manifest's meta-data, and the SDK version.
 */
public class AppConfig {
    private String appId;
    private String cchId;
    private String mdId;

    /**
     * Package-private, so only code in this package, such as SJoyMSDK.getAppConfig, can build it.
     */
    AppConfig(Bundle metaData) {
        appId = String.valueOf(metaData.get("RSDK_APP_ID"));
        cchId = String.valueOf(metaData.get("RSDK_CCH_ID"));
        mdId = String.valueOf(metaData.get("RSDK_MD_ID"));
    }

    public String getApp_id() {
        return appId;
    }

    public String getCch_id() {
        return cchId;
    }

    public String getMd_id() {
        return mdId;
    }

    public String getSdk_version() {
        return SdkConfig.SDK_VERSION;
    }
}

/*
 * Supplies the signing key. The context is not read: the key is whatever doInit last stored as the
 * app key.
 */
package com.dalterio.framework.config;

import android.content.Context;

import com.dalterio.module.core.config.SdkConfig;

public class ConfigUtils {
    /**
     * The app key given to init signs what the SDK sends.
     */
    public static String getSignKey(Context context) {
        return SdkConfig.appKey;
    }
}

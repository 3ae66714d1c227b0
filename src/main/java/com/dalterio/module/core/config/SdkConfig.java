/*
 * Static fields that live only in memory, so a restarted process starts with no key and no
 * sign-in.
 */
package com.dalterio.module.core.config;

/**
 * What init and login keep for the rest of the SDK.
 */
public class SdkConfig {
    public static final String SDK_VERSION = "1.0.0";

    public static String appKey;

    public static boolean needPhoneVerify = false;

    public static String accountToken;

    public static String accountId;
}

/*
 * Lets callers chain lookups on an object that may be null, such as SJoyMSDK.json's null for
 * absent data, without checks of their own.
 */
package com.dalterio.framework.json;

import org.json.JSONObject;

/**
 * Null-safe getters: a missing key, or a missing object, gives 0, "" or null.
 */
public class JsonUtils {
    /**
     * optInt also gives 0 for a value that is neither a number nor a numeric string.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        return jsonObject == null ? 0 : jsonObject.optInt(key);
    }

    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject == null ? "" : jsonObject.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONObject(key);
    }
}

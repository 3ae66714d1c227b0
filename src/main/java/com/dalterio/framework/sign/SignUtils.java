/*
 * Builds a request signature from a parameter map and a secret key that is appended after the
 * pairs.
 */
package com.dalterio.framework.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
    /**
     * MD5, in lower-case hex, of the entries sorted by key and joined as k=v with '&' (a null value
     * as empty), followed by the key.
     */
    public static String sign(Map<String, String> map, String key) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so insertion order never changes
        // the signature. For example, {b=2, a=1} with key "k" hashes "a=1&b=2k".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The key follows the last pair directly, with no '&' and no name.
        builder.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so every byte gives two characters and the result
                // is always 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The exception is rethrown unchecked, since every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}

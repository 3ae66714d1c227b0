/*
 * The flag is set by sign-in from the server's answer and by update(), and logout clears it.
 */
package com.dalterio.module.account;

/**
 * Whether the signed-in account has passed real-name verification.
 */
public class AccountStatus {
    public static boolean verified = false;

    public static void update() {
        verified = true;
    }
}

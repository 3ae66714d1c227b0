/*
 * Stand-in for the billing service, which is not rebuilt here: it logs the order it is asked to
 * charge and answers unpaid. Only a test's own call to setPaid makes it answer paid.
 */
package com.dalterio.module.pay;

import android.util.Log;

import java.util.Map;

public class BillingService {
    public static final String TAG = "BillingService";

    private static boolean paid = false;

    /**
     * For tests only.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean charge(Map<String, String> order) {
        Log.d(TAG, "charge " + order + (paid ? ": paid" : ": unpaid"));
        return paid;
    }
}

package com.veldania.utils;

import android.util.Log;

/**
 * Log output of the seller app, all under one tag.
 */
public class SCLog {
    private static final String TAG = "SellerApp";

    public static void debug(String message) {
        // Joining with "" turns a null message into "null" before it reaches Log.
        Log.d(TAG, "" + message);
    }

    public static void error(String message) {
        Log.e(TAG, "" + message);
    }
}

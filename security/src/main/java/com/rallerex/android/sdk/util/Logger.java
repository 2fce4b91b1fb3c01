/*
 * Writes error messages, optionally with a stack trace, to the Android log under one fixed tag.
 */
package com.rallerex.android.sdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "RallerexSdk";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Exception exc) {
        Log.e(TAG, message, exc);
    }
}

/*
 * Each message goes to Android's Log at its own level under the one tag "Tapdaq", so all SDK
 * output can be filtered together.
 */
package com.tapdaq.sdk.helpers;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class TLog {

    private static final String TAG = "Tapdaq";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * This overload also logs the throwable's stack trace.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

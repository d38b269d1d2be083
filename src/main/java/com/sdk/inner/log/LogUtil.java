/*
 * Thin wrappers that write each message to the Android log at debug, error, info or warn level,
 * always under one fixed tag.
 */
package com.sdk.inner.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "gameSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}

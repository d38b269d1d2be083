/*
 * Thin wrappers over android.util.Log that write every debug, info and error message under one
 * fixed tag.
 */
package com.belnotec.yegameSdk.yegame.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "MergeSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

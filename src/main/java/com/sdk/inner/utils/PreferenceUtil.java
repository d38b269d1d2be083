/*
 * Static helpers over the private preferences file "zw_sdk_pref". It is separate from the
 * "zw_sdk_config" file used by CommonFunctionUtils, so the same key in each file holds separate
 * values. Only strings can be read back here; ints and booleans are written but have no getter.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences in the file "zw_sdk_pref".
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("zw_sdk_pref", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

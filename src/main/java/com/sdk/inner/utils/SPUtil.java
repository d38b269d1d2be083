/*
 * Wraps one preferences file chosen by name at construction. Each instance keeps the
 * SharedPreferences it opened and reads and writes strings in it, queuing writes with apply.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences in the file named at construction.
 */
public class SPUtil {

    private SharedPreferences mPrefs;

    public SPUtil(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}

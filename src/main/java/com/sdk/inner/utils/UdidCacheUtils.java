/*
 * Stores an identifier string in up to three places and reads it back with a fixed fallback order.
 * saveUdid writes it to the system settings table when WRITE_SETTINGS is granted, to a preference
 * file whenever the context is non-null, and to a fixed external-storage file when
 * WRITE_EXTERNAL_STORAGE is granted. getUdid tries the preference first, then the external file,
 * then the settings entry. One key string names the preference file, the preference entry and the
 * settings entry, so both methods must keep using the same key.
 */
package com.sdk.inner.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.sdk.inner.log.LogUtil;

public class UdidCacheUtils {
    private static final String SAVE_UDID_SDCARD_PATH = "/sdcard/Android/.examplesdk";
    private static final String SDK_UDID = "sdk_udid";

    public UdidCacheUtils() {
    }

    /**
     * A null context skips every write without any error.
     */
    public static void saveUdid(Context context, String udid) {
        if (context != null) {
            // 如果能拿到写设置权限，写到系统设置里
            try {
                // Any exception from the settings check or write is swallowed, so the preference
                // and file writes below still run.
                if (PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(context,
                        Manifest.permission.WRITE_SETTINGS)) {
                    Settings.System.putString(context.getContentResolver(), SDK_UDID, udid);
                }
            } catch (Exception e) {
            }

            // 写到preference
            SPUtil spUtil = new SPUtil(context, SDK_UDID);
            spUtil.putString(SDK_UDID, udid);

            // 写到sdcard
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FileUtil.saveInfoInFile(SAVE_UDID_SDCARD_PATH, udid);
            }
        }
    }

    public static String getUdid(Context context) {
        String udid = "";
        SPUtil spUtil = new SPUtil(context, SDK_UDID);
        udid = spUtil.getString(SDK_UDID, "");
        // The fallbacks are tried only when the preference copy is empty. A value found in a
        // fallback is returned but not copied back into the preference.
        if (TextUtils.isEmpty(udid)) {
            // 从sdcard读udid
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                udid = FileUtil.readSaveFileStr(SAVE_UDID_SDCARD_PATH);
                if (!TextUtils.isEmpty(udid)) {
                    return udid;
                }
            }
            // 从系统设置里读udid
            try {
                if (PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(context,
                        Manifest.permission.WRITE_SETTINGS)) {
                    LogUtil.d("virtual setting");
                    udid = Settings.System.getString(context.getContentResolver(), SDK_UDID);
                    if (!TextUtils.isEmpty(udid)) {
                        return udid;
                    }
                }
            } catch (Exception e) {
                udid = "";
            }
            // Reaching this point means neither fallback returned a value, so the caller gets an
            // empty string rather than null.
            udid = "";
        }
        return udid;
    }
}

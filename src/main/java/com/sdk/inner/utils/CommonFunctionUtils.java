/*
 * Static helpers that other SDK code calls directly. They do typed reads and writes on one private
 * preferences file and keep the saved account list as a JSON array string under a single key. They
 * also build the request signature, keep a device id, read a channel from the APK's own zip
 * entries, and fetch phone ids and random account text. Reads of missing keys fall back to "",
 * false or 0. Every write goes through apply, which returns before the data reaches disk.
 */
package com.sdk.inner.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.log.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preferences (file "zw_sdk_config"), the saved login list, device ids, request signing and random
 * credentials.
 */
public class CommonFunctionUtils {

    private static final String PREF_NAME = "zw_sdk_config";
    private static final String LOGIN_LIST = "zw_login_list";
    /**
     * The first character of random text is drawn from these 26 letters.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Every later character is drawn from these 36 letters and digits.
     */
    private static final String LETTERS_DIGITS = LETTERS + "0123456789";
    /**
     * One shared SecureRandom serves both the length choice and every character.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key and a stored empty string both read as "".
        return prefs(context).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return getStringKeyForBoolValue(context, key, false);
    }

    public static boolean getStringKeyForBoolValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getIntKeyForValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** The saved accounts, newest first; empty when none. */
    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) {
        ArrayList<LoginInfo> list = new ArrayList<LoginInfo>();
        try {
            // A missing key parses as "[]" and gives an empty list. Malformed JSON or a non-object
            // item jumps to the catch, which returns only the items read before it.
            JSONArray array = new JSONArray(prefs(context).getString(LOGIN_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                LoginInfo info = new LoginInfo();
                // optString gives "" for a missing field, so an item without "u" or "p" still
                // yields a LoginInfo.
                info.setU(item.optString("u"));
                info.setP(item.optString("p"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void setLoginListToSharePreferences(Context context, ArrayList<LoginInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : list) {
                JSONObject item = new JSONObject();
                item.put("u", info.getU());
                item.put("p", info.getP());
                array.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Overwrites the whole stored list in the order given, so the caller decides which account
        // comes first. If the catch fired, only the items put before the failure are written.
        prefs(context).edit().putString(LOGIN_LIST, array.toString()).apply();
    }

    /** Gives user the password newPwd in list (the saved list when null) and saves the list. */
    public static void update_loginList(Context context, ArrayList<LoginInfo> list, String user, String newPwd) {
        if (list == null) {
            list = getLoginListFromSharePreferences(context);
        }
        for (LoginInfo info : list) {
            // Every matching entry is updated, duplicates included, and TextUtils.equals counts
            // two nulls as equal. When nothing matches, the list is saved unchanged and no account
            // is added.
            if (TextUtils.equals(info.getU(), user)) {
                info.setP(newPwd);
            }
        }
        setLoginListToSharePreferences(context, list);
    }

    /** Lowercase hex MD5 of service + appid + data + appkey. */
    public static String getSignString(String service, String appid, String appkey, JSONObject data) {
        // For example, service "login", appid "100", data {"a":"1"} and appkey "k" hash the text
        // login100{"a":"1"}k. A null data throws a NullPointerException here.
        return MD5.getMD5String(service + appid + data.toString() + appkey);
    }

    /** The device id kept by UdidCacheUtils; a new random one is made and kept when there is none. */
    public static String creatUUID(Context context) {
        String udid = UdidCacheUtils.getUdid(context);
        // A new random UUID is made only when the cache gives null or empty text. It is saved at
        // once so a later call can find it.
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            UdidCacheUtils.saveUdid(context, udid);
        }
        return udid;
    }

    /**
     * The channel written into the APK as an empty file META-INF/&lt;prefix&gt;&lt;channel&gt;; "" when
     * there is none.
     */
    public static String getLogicChannel(Context context, String prefix) {
        // For example, prefix "ch_" and an entry META-INF/ch_1001 give "1001". The first matching
        // entry in the zip's order wins.
        String start = "META-INF/" + prefix;
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the installed APK, which is opened as a zip to read its
            // entry names.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable APK, is logged and the method falls through to
            // return "".
            LogUtil.w("getLogicChannel: " + e);
        } finally {
            // This runs in finally, so the zip is also closed when the loop returns early with a
            // match.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static boolean isPermission(Context context) {
        // getImei does not check this itself. Without the permission its catch returns "" instead.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getImei1(Context context) {
        return getImei(context, 0);
    }

    public static String getImei2(Context context) {
        return getImei(context, 1);
    }

    private static String getImei(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Android O and later use getImei(slot), older versions getDeviceId(slot). Slot 0 is
            // the first SIM slot and slot 1 the second.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot);
            // A null id becomes "", so callers always get a string.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // not allowed on this device or Android version
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isWXAppInstalled(Context context) {
        try {
            // Flag 0 asks only whether the package exists. NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 8 to 10 letters and digits, starting with a letter. */
    public static String getRandomAccount() {
        // nextInt(3) gives 0, 1 or 2, so the length is 8, 9 or 10.
        return randomText(8 + RANDOM.nextInt(3));
    }

    /** 6 to 8 letters and digits, starting with a letter. */
    public static String getRandomPassword() {
        return randomText(6 + RANDOM.nextInt(3));
    }

    private static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        // The letter comes first. For length 6, one letter is followed by five characters from the
        // 36.
        text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        while (text.length() < length) {
            text.append(LETTERS_DIGITS.charAt(RANDOM.nextInt(LETTERS_DIGITS.length())));
        }
        return text.toString();
    }
}

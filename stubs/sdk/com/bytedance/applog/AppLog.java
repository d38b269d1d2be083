// Stand-in for the AppLog (Ocean Engine) SDK (outside SDK, not shipped with this project). Each
// call is only logged, tagged with the SDK's name. init makes the device, install and session
// ids that the getters return (null before init); as a device without OAID it never calls the
// OAID observer.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class AppLog {

    static final String TAG = "AppLog";
    private static String did;
    private static String iid;
    private static String ssid;

    public static void init(Context context, InitConfig config) {
        Random random = new Random();
        did = Long.toString(random.nextLong() & Long.MAX_VALUE);
        iid = Long.toString(random.nextLong() & Long.MAX_VALUE);
        ssid = UUID.randomUUID().toString();
        Log.i(TAG, "init aid=" + config.aid + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " autoStart=" + config.autoStart + " enablePlay=" + config.enablePlay + " did=" + did);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        Log.i(TAG, "setOaidObserver");
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }
}

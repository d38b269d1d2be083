// Stand-in for the AppLog (Ocean Engine) SDK (outside SDK, not shipped with this project). Each
// call is only logged, tagged with the SDK's name. It hands back no device, install or session
// id: the getters log nothing and return null, as on a device where the SDK has none yet. As a
// device without OAID it never calls the OAID observer.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init aid=" + config.aid + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " autoStart=" + config.autoStart + " enablePlay=" + config.enablePlay);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        Log.i(TAG, "setOaidObserver");
    }

    public static String getDid() {
        return null;
    }

    public static String getIid() {
        return null;
    }

    public static String getSsid() {
        return null;
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }
}

// Stand-in for the Gism (UC ads) SDK (outside SDK, not shipped with this project). Each call is
// only logged, tagged with the SDK's name.
package com.gism.sdk;

import android.util.Log;

public class GismSDK {

    private static final String TAG = "GismSDK";

    public static void init(GismConfig config) {
        Log.i(TAG, "init appID=" + config.appID + " appName=" + config.appName + " channel=" + config.appChannel);
    }

    public static void onLaunchApp() {
        Log.i(TAG, "onLaunchApp");
    }

    public static void onExitApp() {
        Log.i(TAG, "onExitApp");
    }

    public static void onEvent(Object event) {
        Log.i(TAG, "onEvent " + event);
    }
}

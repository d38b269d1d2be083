// Stand-in for the iQIYI QiLin conversion SDK (outside SDK, not shipped with this project). Each
// call is only logged, tagged with the SDK's name.
package com.iqiyi.qilin.trans;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class QiLinTrans {

    private static final String TAG = "QiLinTrans";

    public static void setDebug(TransParam.LogLevel level, boolean debug, String tag) {
        Log.i(TAG, "setDebug " + level + " " + debug);
    }

    public static void init(Context context, String appId, String channel, String oaid) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel + " oaid=" + oaid);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public static void uploadTrans(String event) {
        Log.i(TAG, "uploadTrans " + event);
    }

    public static void uploadTrans(String event, JSONObject params) {
        Log.i(TAG, "uploadTrans " + event + " " + params);
    }
}

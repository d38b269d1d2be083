// Stand-in for the GDT (Tencent ads) action SDK (outside SDK, not shipped with this project).
// Each call is only logged, tagged with the SDK's name.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {

    static final String TAG = "GDTAction";

    public static void init(Context context, String actionSetId, String secretKey) {
        Log.i(TAG, "init actionSetId=" + actionSetId + " secretKey=" + secretKey);
    }

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }
}

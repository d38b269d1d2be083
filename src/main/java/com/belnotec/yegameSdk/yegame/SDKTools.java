/*
 * Static helpers for manifest meta-data lookup, checking and requesting the READ_PHONE_STATE
 * permission, testing connectivity, and creating a device UUID through CommonFunctionUtils.
 */
package com.belnotec.yegameSdk.yegame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sdk.inner.utils.CommonFunctionUtils;

public class SDKTools {

    /** 权限申请的请求码，WebViewActivity.onRequestPermissionsResult 按它处理结果 **/
    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * 读取 manifest 中的 meta-data，数字值也以文本返回；没有该键时返回 null
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = ParamsLoader.getInstance().getMetaData(context);
        // A missing meta-data bundle and a missing key both end as null, so callers cannot tell
        // the two cases apart.
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return metaData.get(key).toString();
    }

    public static boolean isPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkPermission(Activity activity) {
        // The request is asynchronous: this method returns before the user answers, so
        // isPermission can still be false right after it.
        if (!isPermission(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager, no active network, or an active network that is not
        // connected all count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String creatUUID(Context context) {
        return CommonFunctionUtils.creatUUID(context);
    }
}

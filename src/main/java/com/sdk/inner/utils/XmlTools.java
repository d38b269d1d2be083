/*
 * Reads values from the application's own manifest meta-data. Each method asks the PackageManager
 * for this package's ApplicationInfo with GET_META_DATA and takes one key from its metaData
 * Bundle. When the lookup fails or there is no bundle, it falls back to a default: an empty
 * string, false, or the caller's value. The nested constants class holds a key name that callers
 * can pass in.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sdk.inner.log.LogUtil;

public class XmlTools {
    /**
     * @Describe:读取清单文件meta-data中对应键的值
     */
    public static String getXmlTagWithKey(
            final Context ctx,
            final String tag)
    {
        // The result stays empty when the package lookup fails, the bundle is missing or the key
        // is absent.
        String Str = "";

        try
        {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(
                            ctx.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo.metaData != null && appInfo.metaData.get(tag) != null)
            {
                // toString turns non-string meta-data into text. For example, an integer entry of
                // 5 comes back as "5" and a boolean true as "true".
                Str = appInfo.metaData.get(tag).toString();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {

            e.printStackTrace();
        }

        Log.d("gamesdk", "getXmlTagWithKey " + Str);

        return Str;
    }


    public static Boolean getBooleanMetaData(Context context, String key) {
        String PackageName = context.getPackageName();
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + exception.getMessage());
            exception.printStackTrace();
            return false;
        }
        Bundle MetaData = info.metaData;

        if (MetaData != null) {
            // Bundle.getBoolean gives false both when the key is absent and when it holds another
            // type, so false does not tell these cases apart from a stored false.
            return MetaData.getBoolean(key);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return false;

    }

    public static int getIntMetaData(Context context, String key ,int returnValue) {
        String PackageName = context.getPackageName();
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + exception.getMessage());
            exception.printStackTrace();
            return returnValue;
        }
        Bundle MetaData = info.metaData;

        if (MetaData != null) {
            // An absent key, or a value of another type such as a string, yields returnValue here.
            return MetaData.getInt(key, returnValue);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return returnValue;

    }

    public static final class XMLConstants
    {
        /**
         * Meta-data key name, meant to be passed as the key argument of the readers above.
         */
        public static final String ZW_REGISTER_MODE="zw_register_mode";
    }

}

/*
 * Lazily loads sdk_params.properties from assets into an SDKParams cached on the singleton, and
 * reads the application's manifest meta-data. A missing or unreadable file is logged and still
 * produces an SDKParams, backed by empty or partly read properties, so getSDKParams never returns
 * null once load has run.
 */
package com.belnotec.yegameSdk.yegame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.SDKParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets 中的 SDK 配置文件和 manifest 中的 meta-data
 */
public class ParamsLoader {

    private static final String PARAMS_FILE = "sdk_params.properties";
    private static ParamsLoader instance;
    private SDKParams sdkParams;

    private ParamsLoader() {
    }

    public static ParamsLoader getInstance() {
        if (instance == null) {
            instance = new ParamsLoader();
        }
        return instance;
    }

    public void load(Context context) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(PARAMS_FILE);
            // Reading through a UTF-8 reader lets non-ASCII values load intact; Properties.load on
            // a raw stream would decode the bytes as ISO-8859-1.
            props.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LogUtil.e("load " + PARAMS_FILE + " failed: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after failures too, so the cache is always set and a later getSDKParams does not
        // retry the file.
        sdkParams = new SDKParams(props);
    }

    public SDKParams getSDKParams(Context context) {
        // Loads at most once; later calls ignore their context and return the cached object.
        if (sdkParams == null) {
            load(context);
        }
        return sdkParams;
    }

    public Bundle getMetaData(Context context) {
        try {
            // metaData itself is null when the manifest has no meta-data entries, so callers face
            // null both in that case and when the package lookup fails.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.belnotec.yegameSdk.yegame.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.belnotec.yegameSdk.yegame.IApplicationListener;
import com.belnotec.yegameSdk.yegame.log.LogUtil;

/**
 * Application that also serves as the proxy listener. The onProxy hooks go straight to the
 * Application base methods, and the plain overrides log first; onCreate runs onProxyCreate.
 */
public class GameApplication extends Application implements IApplicationListener {

    @Override
    public void attachBaseContext(Context base) {
        Log.d("MergeSDK", "GameApplication attachBaseContext");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        LogUtil.i("GameApplication oncreate");
        onProxyCreate();
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyAttachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();
        // Must run before UploadManager.init, which hands the Application stored here to
        // GDTAction.init.
        UploadManager.getInstance().initApplication(this);
    }

}

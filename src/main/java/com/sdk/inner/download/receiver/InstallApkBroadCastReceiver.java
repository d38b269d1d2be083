/*
 * Handles every broadcast it is registered for by calling InstallUtils.rmoveInstalledFile with the
 * receiving context; the intent's action and data are not checked here.
 */
package com.sdk.inner.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sdk.inner.download.install.InstallUtils;

/**
 * 安装包已安装（添加/替换/移除）后删除下载的安装包文件
 */
public class InstallApkBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallUtils.rmoveInstalledFile(context);
    }
}

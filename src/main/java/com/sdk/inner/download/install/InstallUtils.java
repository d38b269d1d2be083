/*
 * Finds a downloaded package file by name under FileHelper's default folder and hands it to
 * ApkUtil for installation. It can later delete that same file, and it can launch an installed app
 * found by its visible label. The static gameFile links install and rmoveInstalledFile: the delete
 * acts on whatever path the most recent install call pointed at, whether or not that file existed.
 */
package com.sdk.inner.download.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.sdk.inner.download.ApkUtil;
import com.sdk.inner.download.dbcontrol.FileHelper;
import com.sdk.inner.log.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 安装包安装与启动工具
 */
public class InstallUtils {
    /**
     * Built in the static initializer with the no-argument constructor, so it posts to the looper
     * of the thread that first loads this class.
     */
    private static Handler mHandler;
    public static File gameFile;

    static {
        mHandler = new Handler();
    }

    /**
     * 根据文件名判断是否存在安装包文件
     * 存在文件，则调用安装操作
     */
    public static boolean install(final String md5, final String fileName, final Context context) {
        String filePath = FileHelper.getFileDefaultPath() + File.separator + fileName;
        LogUtil.d("路径：" + filePath);
        // Stored before the existence check, so a later rmoveInstalledFile targets this path even
        // when install returned false.
        gameFile = new File(filePath);
        try {
            if (gameFile.exists()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApkUtil.install(context, gameFile);
                    }
                });
                // True only means the install was queued on mHandler, not that it ran or
                // succeeded.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除安装包文件
     */
    public static void rmoveInstalledFile(final Context context) {
        if (gameFile != null && gameFile.exists()) {
            LogUtil.d("删除安装包文件： " + gameFile.getPath());
            gameFile.delete();
        }
    }

    /**
     * 根据应用名打开App
     */
    public static void openApp(final Activity activity, final String appName) {
        String packageForAppName = "";
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        if (packages == null || packages.isEmpty()) {
            return;
        }
        // The loop has no break, so if several installed apps share the label, the last one in the
        // list wins.
        for (int i = 0; i < packages.size(); i++) {
            String name = packages.get(i).applicationInfo.loadLabel(activity.getPackageManager()).toString();
            if (appName.equals(name)) {
                packageForAppName = packages.get(i).applicationInfo.packageName;
            }
        }

        // An empty name means no label matched, and nothing is launched.
        if (!TextUtils.isEmpty(packageForAppName)) {
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageForAppName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }
}

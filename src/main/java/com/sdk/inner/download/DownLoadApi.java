/*
 * Singleton facade that starts DownLoadService, registers a package-change receiver and drives
 * download tasks keyed by MD5 through the service's DownLoadManager. init must run first: it
 * stores the context, starts the service and posts a message that fetches the manager 100 ms
 * later, because the manager only exists once the service has been created. startDownLoad and
 * getProgress call setManager again before using it. This object registers itself as each task's
 * listener, so onSuccess can install the file and set the DOWNLOADED preference flag.
 */
package com.sdk.inner.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.inner.download.dbcontrol.FileHelper;
import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;
import com.sdk.inner.download.install.InstallUtils;
import com.sdk.inner.download.receiver.InstallApkBroadCastReceiver;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.utils.PreferenceUtil;

import java.io.File;
import java.util.List;

public class DownLoadApi implements DownLoadListener {
    private static DownLoadApi instance;
    /**
     * Preference key under which setDownloaded stores its flag.
     */
    public String DOWNLOADED = "DOWNLOADED";
    public DownLoadManager manager;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
     * that thread must have one; only what 0 with a Context payload, as posted by init, is acted
     * on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && msg.obj instanceof Context) {
                setManager();
            }

        }
    };

    private Context mContext;

    private DownLoadApi() {

    }

    public static DownLoadApi getInstance() {
        if (instance == null) {
            instance = new DownLoadApi();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        startDownloadService(context);
        registerInstallReceiver(context);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = context;
        // If the service has not been created within the delay, manager stays null and later
        // setManager calls try again.
        handler.sendMessageDelayed(msg, 100);
    }

    private void startDownloadService(Context context) {
        // On API 26+ background apps may not call startService; startForegroundService obliges the
        // service to call startForeground, which DownLoadService.onStartCommand does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DownLoadService.class));
        } else {
            context.startService(new Intent(context, DownLoadService.class));
        }
    }

    /**
     * Copies the service's static manager only while this field is null, so once set the field
     * keeps that same instance.
     */
    private void setManager() {
        if (manager == null) {
            manager = DownLoadService.getDownLoadManager();
        }
    }

    /**
     * 当前apk安装广播
     */
    private void registerInstallReceiver(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        InstallApkBroadCastReceiver installApkBroadCastReceiver = new InstallApkBroadCastReceiver();
        context.registerReceiver(installApkBroadCastReceiver, filter);
    }

    public void stop(String md5) {
        setManager();
        manager.stopTask(md5);
    }

    public void startDownLoad(final Context context, String md5, String url) {
        // The context must be an Activity; without storage permission the call only requests it
        // (request code 1) and returns, so the caller has to call again after the grant.
        final Activity activity = (Activity) context;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //动态授权
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("下载申请存储权限");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            });
            return;
        }

        setManager();
        if (TextUtils.isEmpty(md5)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "获取下载任务失败，md5为空，请稍后", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = FileHelper.getFileDefaultPath() + File.separator + "(" + md5 + ")" + fileName;
        // An existing task for this MD5 is resumed, otherwise a new one is added; either way this
        // object becomes the task's listener.
        TaskInfo taskInfo = manager.getTaskInfo(md5);
        if (taskInfo != null) {
            manager.startTask(md5);
        } else {
            manager.addTask(md5, url, fileName);
        }
        manager.setSingleTaskListener(md5, this);
    }

    private void saveProgress(Context context, String md5, int progress) {
        LogUtil.d("md5 " + md5 + "保存进度：" + progress);
        PreferenceUtil.putInt(context, md5, progress);

    }

    /**
     * Compares pkgName with each installed app's package name.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        // A null or empty name returns false without querying the package manager; otherwise a
        // linear scan of all installed packages.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infolist = pm.getInstalledPackages(0);
        if (infolist == null || infolist.isEmpty()) {
            return false;
        }
        for (int i = 0; i < infolist.size(); i++) {
            if (pkgName.equals(infolist.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result codes: 101 means the app is installed, 100 means the file is already on disk (and marks
     * DOWNLOADED), 0 to 100 is the task's progress, and -1 means no task. A task that is not
     * running is restarted as a side effect.
     */
    public int getProgress(Context context, String md5, String packageName, String url) {
        // The default 100 survives only in the branch where the file already exists on disk.
        int progress = 100;
        setManager();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (checkAppInstalled(context, packageName)) {
            progress = 101;
        } else {
            // For an MD5 that filterIDChars leaves unchanged, "abc" and ".../game.apk" give
            // "<default path>/(abc)game.apk".
            String path = FileHelper.getFileDefaultPath() + File.separator + "(" + FileHelper.filterIDChars(md5) + ")" + fileName;
            File file = new File(path);
            if (file.exists()) {
                DownLoadApi.getInstance().setDownloaded(context, true);
            } else {
                TaskInfo taskInfo = manager.getTaskInfo(md5);
                if (taskInfo != null) {
                    // A task at 0 to 100 that is not downloading is restarted through
                    // startDownLoad, which needs an Activity context; the returned value is the
                    // progress read before that restart.
                    if (taskInfo.getProgress() >= 0 && taskInfo.getProgress() <= 100
                            && !taskInfo.isOnDownloading()) {
                        startDownLoad(context, md5, url);
                        manager.setSingleTaskListener(md5, this);
                    }
                    progress = taskInfo.getProgress();
                } else {
                    progress = -1;
                }
            }
        }


        return progress;

    }

    @Override
    public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
        LogUtil.d("downLoadManager 开始下载");
    }

    @Override
    public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        LogUtil.d("downLoadManager 1 更新进度 " + sqlDownLoadInfo.getDownloadSize() * 100 / sqlDownLoadInfo.getFileSize());

    }

    @Override
    public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
        LogUtil.d("downLoadManager 停止下载");

    }

    @Override
    public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
        LogUtil.d("downLoadManager 下载出错");

    }

    @Override
    public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
        LogUtil.d("downLoadManager 下载成功");
        // Uses the context saved by init, so init must have run before any task succeeds.
        InstallUtils.install(sqlDownLoadInfo.getTaskID(), sqlDownLoadInfo.getFileName(), mContext);
        setDownloaded(mContext, true);
    }

    @Override
    public void onDestroy(SQLDownLoadInfo sqlDownLoadInfo) {

    }

    public void setDownloaded(Context context, boolean isDownloaded) {
        PreferenceUtil.putBoolean(context, DOWNLOADED, isDownloaded);
    }

    /**
     * Stopping the service lets its onDestroy stop every task and clear the static manager.
     */
    public void onDestroy() {
        LogUtil.e("test onDestroy");
        if (mContext != null) {
            mContext.stopService(new Intent(mContext, DownLoadService.class));
        }
    }
}

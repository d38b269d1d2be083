/*
 * Hosts the process-wide DownLoadManager in a static field, creating it lazily from onCreate,
 * onStartCommand or the binder, and dropping it after stopping all tasks in onDestroy.
 * onStartCommand also works as a toggle. An intent with a "fileMd5" extra stops that task if it is
 * downloading and starts it otherwise. UpdateNotificationManager's progress notification sends
 * such an intent.
 */
package com.sdk.inner.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.sdk.inner.log.LogUtil;

public class DownLoadService extends Service {

    /**
     * Static so DownLoadApi can read it without binding; null before onCreate and after onDestroy.
     */
    private static DownLoadManager downLoadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {

        public DownLoadManager getDownloadManager() {
            initDownloadManager();
            return downLoadManager;
        }
    }

    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDownloadManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downLoadManager.stopAllTask();
        downLoadManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("onStartCommand:");
        // Started with startForegroundService on API 26+, so it must show itself within seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Constructing UpdateNotificationManager creates channel CHANNEL_ID, which must exist
            // before a notification is posted on it on API 26+.
            new UpdateNotificationManager(this); // creates the notification channel
            // Id 1 is the same id UpdateNotificationManager notifies with, so its progress, pause
            // and install notifications replace this one.
            startForeground(1, new Notification.Builder(this, UpdateNotificationManager.CHANNEL_ID)
                    .setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()))
                    .setContentTitle("正在更新...").build());
        }
        initDownloadManager();
        if (intent != null) {
            String fileMd5 = intent.getStringExtra("fileMd5");
            LogUtil.e("onStartCommand:" + fileMd5);
            // An intent with no MD5, such as the plain start from DownLoadApi, only ensures the
            // manager exists.
            if (!TextUtils.isEmpty(fileMd5)) {
                if (downLoadManager.isTaskdownloading(fileMd5)) {
                    downLoadManager.stopTask(fileMd5);
                } else {
                    downLoadManager.startTask(fileMd5);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void initDownloadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(this);
        }
    }
}

/*
 * Creates the download notification channel and keeps one NotificationCompat builder whose
 * settings carry over between calls. Every update is posted under notification id 1, so progress,
 * pause and install prompts replace one another. onProgress attaches a PendingIntent back to
 * DownLoadService carrying the task's MD5, so a tap toggles that task; success attaches one that
 * launches ApkUtil's install intent.
 */
package com.sdk.inner.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * 通知信息
 */

public class UpdateNotificationManager {
    /**
     * Shared with DownLoadService's foreground notification, which posts on this channel.
     */
    public static final String CHANNEL_ID = "examplesdk_download";
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;

    public UpdateNotificationManager(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, "更新", NotificationManager.IMPORTANCE_DEFAULT);
            this.notificationManager.createNotificationChannel(channel);
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Looks up a drawable named "app_icon" by name; getIdentifier returns 0 when no such
        // resource exists.
        int smallID = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        builder.setContentTitle("正在更新...")
                .setSmallIcon(smallID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallID))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(false);

    }

    public void onProgress(Activity context, String fileMd5, long progress) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("fileMd5", fileMd5);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder
                .setContentTitle("下载更新...")
                .setContentText("下载进度:" + progress + "%")
                .setProgress(100, (int) progress, false)
                .setContentIntent(pintent)
                .build();
        this.notificationManager.notify(1, notification);
    }

    public void onStop() {
        // The builder keeps the last content text, progress bar and tap intent, so the paused
        // notification still shows the last percentage and a tap still sends the toggle intent.
        Notification notification = builder
                .setContentTitle("暂停更新...")
                .build();
        this.notificationManager.notify(1, notification);
    }

    public void success(Context context, File file) {
        // The progress bar set by earlier calls stays on this notification; a tap opens the
        // package installer for the file.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, ApkUtil.getInstallIntent(context, file), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder
                .setContentTitle("点击安装")
                .setContentIntent(pintent)
                .build();
        this.notificationManager.notify(1, notification);
    }
}

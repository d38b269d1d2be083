/*
 * Shows an update prompt that downloads a package through a bound DownLoadService and installs it
 * when the download finishes. The constructor binds the service, but the DownLoadManager only
 * arrives in onServiceConnected, so until then the install button just shows a toast. show()
 * builds the view from resources looked up by name. Its install button either starts or resumes
 * the task keyed by fileMd5, or stops it, while a per-task listener mirrors progress onto the
 * button and the notification. The host must call onActivityDestroy to release the service
 * binding.
 */
package com.sdk.inner.download.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.download.ApkUtil;
import com.sdk.inner.download.DownLoadListener;
import com.sdk.inner.download.DownLoadManager;
import com.sdk.inner.download.DownLoadService;
import com.sdk.inner.download.UpdateNotificationManager;
import com.sdk.inner.download.dbcontrol.FileHelper;
import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.platform.ControlUI;

import java.io.File;

/**
 * 更新对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private View tvCancel;
    private TextView install;
    /**
     * Set only when the constructor's context is an Activity; binding, show() and installation all
     * go through it.
     */
    private Activity activity;

    private String tmpVersionCode = "";
    /**
     * Key of the download task in DownLoadManager and part of the package file name in
     * getInstallFile; it is the same for every dialog.
     */
    private String fileMd5 = "1";
    private DownLoadManager manager;
    private String pkgUrl = "";
    private String fileName = "";
    private ServiceConnection serviceConnection;
    private UpdateNotificationManager notificationManager;

    /**
     * 2 means a forced update: the close button is hidden and disabled, and the dialog is not
     * cancelable. Other values leave cancel enabled.
     */
    public int updateLevel = 0;

    public UpdateDialog(final Context context, int level, String downloadUrl) {
        super(context);
        initContext(context);
        notificationManager = new UpdateNotificationManager(context);
        pkgUrl = downloadUrl;
        updateLevel = level;

        fileName = pkgUrl.substring(pkgUrl.lastIndexOf("/") + 1);

        // Until onServiceConnected runs, manager stays null and onClick only shows a toast.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                manager = ((DownLoadService.DownloadBinder) service).getDownloadManager();
                manager.setSupportBreakpoint(true);//支持断点
                manager.recoverData(context);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (manager != null) {
                    manager.stopAllTask();
                }
            }
        };
        activity.bindService(new Intent(activity, DownLoadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance as ControlUI's mUpdateDialog once the dialog is created.
        ControlUI.getInstance().mUpdateDialog = this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void show() {
        super.show();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Layout and view ids are resolved by name at run time, so the host package must ship a
        // layout "updata_tips_dialog" with views whose ids are "cancel" and "install". The content
        // is inflated again on every show() call.
        int layoutId = activity.getResources().getIdentifier("updata_tips_dialog", "layout", activity.getPackageName());
        View content = inflater.inflate(layoutId, null);
        setContentView(content);

        int cancelId = activity.getResources().getIdentifier("cancel", "id", activity.getPackageName());
        tvCancel = content.findViewById(cancelId);

        int installId = activity.getResources().getIdentifier("install", "id", activity.getPackageName());
        install = (TextView) content.findViewById(installId);

        // The label depends on whether the file from getInstallFile already exists on disk.
        install.setText(canInstall(activity) ? "开始安装" : "开始下载");

        boolean isCancel = !(updateLevel == 2);
        tvCancel.setEnabled(isCancel);
        //如果是强制更新  把关闭按钮隐藏
        if (updateLevel == 2) {
            tvCancel.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(this);
        install.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(isCancel);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Back presses are ignored for every update level, not only forced ones.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 开始下载
     */
    private void startDownload(final Activity activity, final TextView button) {
        if (manager != null) {
            // addTask's result picks the path: -1 installs the existing file at once, 0 resumes
            // the stored task with startTask, and 1 only logs.
            int state = manager.addTask(fileMd5, pkgUrl, fileName);

            switch (state) {
                case -1:
                    toInstall(activity);
                    break;
                case 0:
                    Log.e("_update_", "===>\n继续下载");
                    manager.startTask(fileMd5);
                    break;
                case 1:
                    Log.e("_update_", "===>\n开始下载");
                    break;
            }
            // The listener is attached after the add or start call, every time the button starts a
            // download.
            manager.setSingleTaskListener(fileMd5, new DownLoadListener() {
                @Override
                public void onStart(SQLDownLoadInfo downloadInfo) {
                    LogUtil.e("_update_start");
                }

                @Override
                public void onProgress(SQLDownLoadInfo downloadInfo, boolean isSupportBreakpoint) {
                    if (downloadInfo.getFileSize() > 0) {
                        // Multiplying before dividing keeps integer precision: 2,500,000 of
                        // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. The size check
                        // above avoids division by zero.
                        long progressRatio = downloadInfo.getDownloadSize() * 100 / downloadInfo.getFileSize();
                        button.setText("已下载" + progressRatio + "%");
                        notificationManager.onProgress(activity, fileMd5, progressRatio);
                    }
                }

                @Override
                public void onStop(SQLDownLoadInfo downloadInfo, boolean isSupportBreakpoint) {
                    LogUtil.e("_update_stop");
                    notificationManager.onStop();
                    // Changes the label only while the dialog is visible.
                    if (isShowing()) {
                        install.setText("继续下载");
                    }
                }

                @Override
                public void onError(SQLDownLoadInfo downloadInfo) {
                    LogUtil.e("_update_error");
                }

                @Override
                public void onSuccess(SQLDownLoadInfo downloadInfo) {
                    LogUtil.e("_update_success");
                    button.setText("开始安装");
                    notificationManager.success(activity, getInstallFile());
                    // Installs straight away after notifying, without waiting for another click.
                    toInstall(activity);
                }

                @Override
                public void onDestroy(SQLDownLoadInfo downloadInfo) {
                    LogUtil.e("_update_s");
                }
            });
        }
    }

    private void toInstall(Activity activity) {
        File f = getInstallFile();
        ApkUtil.install(activity, f);
    }

    //读取安装包的路径
    private File getInstallFile() {
        File f = null;
        // Returns null when either value is empty, and canInstall treats that as no installable
        // file.
        if (!(fileMd5.isEmpty() || pkgUrl.isEmpty())) {
            String urlFileName = pkgUrl.substring(pkgUrl.lastIndexOf("/") + 1);
            f = new File(FileHelper.getFileDefaultPath() + "/(" + FileHelper.filterIDChars(fileMd5) + ")" + urlFileName);
        }
        return f;
    }

    //判断安装包是否存在
    private boolean canInstall(Activity activity) {
        return (getInstallFile() != null && getInstallFile().exists());
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            if (v == install) {
                if (manager != null) {
                    // The same button stops a running download and otherwise starts or resumes it.
                    boolean isDowning = manager.isTaskdownloading(fileMd5);
                    if (isDowning) {
                        manager.stopTask(fileMd5);
                    } else {
                        if (v instanceof TextView) {
                            startDownload(activity, (TextView) v);
                        }
                    }
                } else {
                    Toast.makeText(activity, "下载服务尚未启动，请稍后点击重试", Toast.LENGTH_LONG).show();
                }
            } else if (v == tvCancel) {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Nothing else in this class unbinds, so the host must call this when the activity is
     * destroyed.
     */
    public void onActivityDestroy() {
        if (activity != null && serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }
}

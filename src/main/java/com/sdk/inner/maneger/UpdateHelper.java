/*
 * Holds an update level and download URL that other code sets, and shows an UpdateDialog for them
 * when an update is due.
 */
package com.sdk.inner.maneger;

import android.app.Activity;
import android.text.TextUtils;

import com.sdk.inner.download.view.UpdateDialog;

/**
 * 检查是否需要升级，需要时弹出更新对话框
 */
public class UpdateHelper {
    private static UpdateHelper singleInstance;
    private Activity mActivity;

    public final int FORCE_UPDATE = 2;//强制更新
    public final int NO_FORCE_UPDATE = 1;
    public final int NO_UPDATE = 0;

    public String mDownloadUrl = "";
    /**
     * Compared against NO_UPDATE; FORCE_UPDATE (2) matches the level UpdateDialog treats as
     * forced.
     */
    public int mForceLevel = 0;

    private UpdateHelper() {
    }

    public static UpdateHelper getInstance() {
        if (singleInstance == null) {
            singleInstance = new UpdateHelper();
        }
        return singleInstance;
    }

    public void checkUpdate(final Activity activity) {
        // Both values must be set. Each qualifying call builds and shows a new dialog on the
        // activity's UI thread.
        if (mForceLevel != NO_UPDATE && !TextUtils.isEmpty(mDownloadUrl)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateDialog mUpdateDialog = new UpdateDialog(activity, mForceLevel, mDownloadUrl);
                    mUpdateDialog.show();
                }
            });
        }
    }
}

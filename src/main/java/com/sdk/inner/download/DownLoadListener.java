package com.sdk.inner.download;

import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * Callbacks of one download task, delivered on the main thread.
 */
public interface DownLoadListener {

    void onStart(SQLDownLoadInfo sqlDownLoadInfo);

    void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

    void onError(SQLDownLoadInfo sqlDownLoadInfo);

    void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);

    /**
     * The finished task has left the manager.
     */
    void onDestroy(SQLDownLoadInfo sqlDownLoadInfo);
}

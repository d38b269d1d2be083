package com.sdk.inner.utils.task;

import com.sdk.inner.net.HttpResultData;

/**
 * The steps of a TaskUtils run: before (main thread), the request (worker thread), progress and
 * the result (main thread).
 */
public interface TaskCallback {

    void onPreTask();

    HttpResultData onBackGroudTask();

    void OnUpdateProgress(int progress);

    void OnPostTask(HttpResultData result);
}

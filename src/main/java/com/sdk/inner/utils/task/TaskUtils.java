/*
 * Adapts a TaskCallback to AsyncTask: each AsyncTask hook forwards to the matching callback
 * method, so the callback's request runs on a worker thread and its result reaches OnPostTask on
 * the main thread.
 */
package com.sdk.inner.utils.task;

import android.os.AsyncTask;

import com.sdk.inner.net.HttpResultData;

/**
 * Runs a TaskCallback as an AsyncTask.
 */
public class TaskUtils extends AsyncTask<Void, Integer, HttpResultData> {

    private TaskCallback mCallback;

    public TaskUtils(TaskCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onPreTask();
    }

    @Override
    protected HttpResultData doInBackground(Void... params) {
        return mCallback.onBackGroudTask();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is forwarded.
        mCallback.OnUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(HttpResultData result) {
        mCallback.OnPostTask(result);
    }
}

package com.sdk.inner.download;

/**
 * State of a download task at the moment it was asked for.
 */
public class TaskInfo {
    private final int progress;
    private final boolean onDownloading;

    public TaskInfo(int progress, boolean onDownloading) {
        this.progress = progress;
        this.onDownloading = onDownloading;
    }

    /**
     * @return 0..100
     */
    public int getProgress() {
        return progress;
    }

    public boolean isOnDownloading() {
        return onDownloading;
    }
}

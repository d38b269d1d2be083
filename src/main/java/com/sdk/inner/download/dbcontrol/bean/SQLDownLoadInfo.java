package com.sdk.inner.download.dbcontrol.bean;

/**
 * One download task as kept in the database. fileName is the name of the file on disk, inside
 * FileHelper.getFileDefaultPath(); filePath is its full path.
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String fileName;
    private String filePath;
    // Written by the download thread, read on the main thread.
    private volatile long fileSize;
    private volatile long downloadSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}

package com.sdk.inner.download.dbcontrol;

import android.os.Environment;

import java.io.File;

/**
 * 下载文件路径
 */
public class FileHelper {

    /**
     * The download folder on external storage, created when missing.
     */
    public static String getFileDefaultPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "gamesdk/download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Keeps only the characters of a task id that are safe in a file name.
     */
    public static String filterIDChars(String id) {
        return id.replaceAll("[^A-Za-z0-9._-]", "");
    }
}

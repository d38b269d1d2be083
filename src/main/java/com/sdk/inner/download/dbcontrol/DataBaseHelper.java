/*
 * Keeps one row per download task in a version-1 SQLite table and turns rows into SQLDownLoadInfo
 * objects and back. Every public data method is synchronized on this helper, so two of them never
 * run at once, whether called by worker threads or by the manager. A save replaces any row that
 * has the same taskID, so one method does both insert and update; a missing id reads as null, and
 * an empty table gives an empty list.
 */
package com.sdk.inner.download.dbcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unfinished download tasks, one row per task id.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "downloadinfo";

    public DataBaseHelper(Context context) {
        super(context, "sdk_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // taskID is the primary key, which is what makes CONFLICT_REPLACE overwrite a second save
        // of the same task.
        db.execSQL("CREATE TABLE " + TABLE + " (taskID TEXT PRIMARY KEY, url TEXT, fileName TEXT, "
                + "filePath TEXT, fileSize INTEGER, downLoadSize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveDownLoadInfo(SQLDownLoadInfo info) {
        ContentValues values = new ContentValues();
        values.put("taskID", info.getTaskID());
        values.put("url", info.getUrl());
        values.put("fileName", info.getFileName());
        values.put("filePath", info.getFilePath());
        values.put("fileSize", info.getFileSize());
        values.put("downLoadSize", info.getDownloadSize());
        // Replace removes the old row and inserts the new one, so every column comes from info.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized SQLDownLoadInfo getDownLoadInfo(String taskID) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "taskID = ?", new String[]{taskID},
                null, null, null);
        try {
            // Only the first row is read; the primary key allows at most one.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized List<SQLDownLoadInfo> getAllDownLoadInfo() {
        List<SQLDownLoadInfo> list = new ArrayList<SQLDownLoadInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteDownLoadInfo(String taskID) {
        getWritableDatabase().delete(TABLE, "taskID = ?", new String[]{taskID});
    }

    private SQLDownLoadInfo read(Cursor cursor) {
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        // Columns are looked up by name, so their order in the table does not matter; sizes are
        // read as longs so files over 2 GB fit.
        info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
        info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
        info.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downLoadSize")));
        return info;
    }
}

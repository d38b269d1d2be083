/*
 * Runs downloads by task id. addTask finds the saved record or creates one, writes it through
 * DataBaseHelper and starts a DownLoader, which runs download() on a new thread; when download()
 * returns or throws an IOException, run saves or deletes the row and posts SUCCESS, STOP or ERROR.
 * stopTask and stopAllTask only set a volatile flag that the copy loop checks between reads. Three
 * kinds of state are shared: taskMap under the manager's monitor, the SQLDownLoadInfo sizes
 * written by the worker and read on the main thread, and the database row saved at start, once per
 * percent and at the end. Events go to the main looper and are dropped when no listener is set at
 * delivery time.
 */
package com.sdk.inner.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdk.inner.download.dbcontrol.DataBaseHelper;
import com.sdk.inner.download.dbcontrol.FileHelper;
import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Download tasks keyed by task id (the file's md5). Each task downloads on its own thread into
 * FileHelper.getFileDefaultPath() + "/(" + id + ")" + fileName + ".part" (renamed without ".part"
 * once whole), reports to its listener on the main thread, and stays in the database until it has
 * finished.
 */
public class DownLoadManager {
    /**
     * Event codes sent from the worker to post(); each maps to one listener callback, except
     * SUCCESS, which maps to two.
     */
    private static final int START = 0;
    private static final int PROGRESS = 1;
    private static final int STOP = 2;
    private static final int ERROR = 3;
    private static final int SUCCESS = 4;

    /**
     * Guarded by the manager's monitor: every public method that touches it is synchronized, and
     * the worker removes its entry inside synchronized (DownLoadManager.this).
     */
    private final HashMap<String, DownLoader> taskMap = new HashMap<String, DownLoader>();
    private final DataBaseHelper dataBaseHelper;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by a worker when download() begins, to decide whether to resume from the .part length,
     * and again on the main thread for onProgress and onStop.
     */
    private volatile boolean isSupportBreakpoint = false;

    public DownLoadManager(Context context) {
        dataBaseHelper = new DataBaseHelper(context);
    }

    public void setSupportBreakpoint(boolean isSupportBreakpoint) {
        this.isSupportBreakpoint = isSupportBreakpoint;
    }

    /**
     * @return -1 when the file is already downloaded, 0 when the task is already known (start it
     * with startTask), 1 when a new task was created and started
     */
    public synchronized int addTask(String taskID, String url, String fileName) {
        // A task already in memory is left as it is, even if the url differs; startTask reruns it.
        if (taskMap.containsKey(taskID)) {
            return 0;
        }
        // A saved row means an earlier unfinished download; its name, path and sizes are reused,
        // and only the url below is replaced.
        SQLDownLoadInfo info = dataBaseHelper.getDownLoadInfo(taskID);
        if (info == null) {
            // Example: taskID "ab/c1" with fileName "game.apk" gives "(abc1)game.apk", because
            // filterIDChars drops the slash.
            String name = "(" + FileHelper.filterIDChars(taskID) + ")" + fileName;
            String path = FileHelper.getFileDefaultPath() + "/" + name;
            // A finished task leaves the table, so its file without a row is a whole download.
            if (new File(path).exists()) {
                // No task is created and nothing is saved in this case.
                return -1;
            }
            info = new SQLDownLoadInfo();
            info.setTaskID(taskID);
            info.setFileName(name);
            info.setFilePath(path);
        }
        info.setUrl(url);
        // Saved before the thread starts, so the row exists even if the process ends before the
        // first progress save.
        dataBaseHelper.saveDownLoadInfo(info);
        DownLoader task = new DownLoader(info);
        // Put in the map before start(), so stop and query calls find it at once.
        taskMap.put(taskID, task);
        // start() posts START and starts the thread; addTask returns without waiting on the
        // network.
        task.start();
        return 1;
    }

    /**
     * Unknown ids are ignored, and a task that is already downloading is not started twice,
     * because start() returns while onDownloading is set.
     */
    public synchronized void startTask(String taskID) {
        DownLoader task = taskMap.get(taskID);
        if (task != null) {
            task.start();
        }
    }

    /**
     * Only sets the flag. The worker sees it at its next loop check, saves the row and posts STOP;
     * the task stays in the map so startTask can resume it.
     */
    public synchronized void stopTask(String taskID) {
        DownLoader task = taskMap.get(taskID);
        if (task != null) {
            task.stopped = true;
        }
    }

    public synchronized void stopAllTask() {
        for (DownLoader task : taskMap.values()) {
            task.stopped = true;
        }
    }

    /**
     * True from start() until the worker has saved its final state, just before the last event is
     * posted.
     */
    public synchronized boolean isTaskdownloading(String taskID) {
        DownLoader task = taskMap.get(taskID);
        return task != null && task.onDownloading;
    }

    public synchronized TaskInfo getTaskInfo(String taskID) {
        DownLoader task = taskMap.get(taskID);
        if (task == null) {
            return null;
        }
        SQLDownLoadInfo info = task.info;
        // Example: 3,000,000 of 12,000,000 bytes gives 3,000,000*100/12,000,000 = 25. A size of 0,
        // unknown or not yet fetched, gives 0 instead of a division by zero. The product is a
        // long, so large files do not overflow.
        int progress = info.getFileSize() > 0 ? (int) (info.getDownloadSize() * 100 / info.getFileSize()) : 0;
        return new TaskInfo(progress, task.onDownloading);
    }

    public synchronized void setSingleTaskListener(String taskID, DownLoadListener listener) {
        DownLoader task = taskMap.get(taskID);
        if (task != null) {
            // Only affects tasks already in the map. post() reads the listener when an event runs,
            // so a listener set on the main thread right after addTask still gets its START.
            task.listener = listener;
        }
    }

    /**
     * Brings back the unfinished tasks saved in the database (not started).
     */
    public synchronized void recoverData(Context context) {
        // Only unfinished tasks have rows, because a successful run deletes its row; tasks already
        // in the map keep their in-memory state.
        for (SQLDownLoadInfo info : dataBaseHelper.getAllDownLoadInfo()) {
            if (!taskMap.containsKey(info.getTaskID())) {
                taskMap.put(info.getTaskID(), new DownLoader(info));
            }
        }
    }

    /**
     * One task's worker: it is both the handle the manager keeps and the Runnable that each
     * start() runs on a new thread.
     */
    private class DownLoader implements Runnable {
        final SQLDownLoadInfo info;
        volatile DownLoadListener listener;
        volatile boolean onDownloading;
        volatile boolean stopped;
        /**
         * Data goes here first, so a file at filePath only appears after a whole download and the
         * rename; the exists() check in addTask relies on this.
         */
        final File part;

        DownLoader(SQLDownLoadInfo info) {
            this.info = info;
            part = new File(info.getFilePath() + ".part");
        }

        void start() {
            // Keeps two threads from writing the same .part file; the check and set run under the
            // manager's monitor, because only synchronized methods call start().
            if (onDownloading) {
                return;
            }
            onDownloading = true;
            // Cleared so a task that was stopped before can run again.
            stopped = false;
            post(START);
            new Thread(this).start();
        }

        @Override
        public void run() {
            int event;
            try {
                // download() returns false only when stopped, so STOP here always means a stop
                // request.
                event = download() ? SUCCESS : STOP;
                // The rename happens only after a whole download; if it fails, the task is handled
                // like an I/O failure, reports ERROR and keeps its row.
                if (event == SUCCESS && !part.renameTo(new File(info.getFilePath()))) {
                    throw new IOException("cannot rename " + part);
                }
            } catch (IOException e) {
                LogUtil.e("download " + info.getTaskID() + " failed: " + e);
                event = ERROR;
            }
            if (event == SUCCESS) {
                // The row is deleted first, then the map entry, which is removed only if the map
                // still holds this worker for the id.
                dataBaseHelper.deleteDownLoadInfo(info.getTaskID());
                synchronized (DownLoadManager.this) {
                    if (taskMap.get(info.getTaskID()) == this) {
                        taskMap.remove(info.getTaskID());
                    }
                }
            } else {
                // STOP and ERROR keep the row with the sizes reached, so recoverData can bring the
                // task back later.
                dataBaseHelper.saveDownLoadInfo(info);
            }
            // Cleared before the final post, so a listener that calls startTask from its callback
            // finds onDownloading false and can restart the task.
            onDownloading = false;
            post(event);
        }

        /**
         * @return true when the whole file is on disk, false when stopped
         */
        private boolean download() throws IOException {
            // Resumes only when breakpoints are on and a .part file exists; otherwise it starts at
            // 0, and the file is cut back below.
            long start = isSupportBreakpoint && part.exists() ? part.length() : 0;
            // A .part whose length equals the saved fileSize is already whole: no request is made,
            // and run renames it.
            if (start > 0 && start == info.getFileSize()) {
                info.setDownloadSize(start);
                return true;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpConnectionUtil.rewrite(info.getUrl())).openConnection();
            RandomAccessFile out = null;
            InputStream in = null;
            try {
                // Connecting and each read wait at most 15 s; a timeout is an IOException, so the
                // task ends as ERROR.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (start > 0) {
                    // Example: 4096 bytes on disk sends "Range: bytes=4096-", which asks for the
                    // rest from that offset.
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The whole file came back, not the rest of it.
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    // Any other status, such as 404, fails the task before the .part file is
                    // opened.
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getContentLength();
                // The total is the offset plus the bytes this reply sends: start 4096 with
                // Content-Length 10000 gives 14096. An unknown length (-1) is stored as 0, which
                // gives percent -1 and so turns off progress saves and events as well as the
                // short-read check.
                info.setFileSize(length < 0 ? 0 : start + length);
                info.setDownloadSize(start);
                dataBaseHelper.saveDownLoadInfo(info);

                out = new RandomAccessFile(part, "rw");
                // Cuts off any bytes past the resume point; after a 200 reply, where start was
                // reset to 0, it empties the old .part.
                out.setLength(start);
                out.seek(start);
                in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long lastPercent = -1;
                int n;
                // stopped is checked before each read, so at most one more 8 KiB buffer is written
                // after a stop; a read that is blocked still waits for data or the 15 s timeout.
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.setDownloadSize(info.getDownloadSize() + n);
                    // Saved and reported once per percent.
                    long percent = info.getFileSize() > 0 ? info.getDownloadSize() * 100 / info.getFileSize() : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        dataBaseHelper.saveDownLoadInfo(info);
                        post(PROGRESS);
                    }
                }
                if (stopped) {
                    return false;
                }
                // A stream that ends early while the size is known fails as ERROR instead of being
                // renamed as whole; the row keeps the bytes reached.
                if (info.getDownloadSize() < info.getFileSize()) {
                    throw new IOException("connection closed at " + info.getDownloadSize() + " of " + info.getFileSize());
                }
                // Records the bytes actually written as the size, which was 0 until now when the
                // length was unknown; onSuccess sees this value.
                info.setFileSize(info.getDownloadSize());
                return true;
            } finally {
                // Closed on every way out, stops and exceptions included.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                conn.disconnect();
            }
        }

        /**
         * Captures only the event code; the listener and the sizes in info are read when the
         * runnable runs, so a PROGRESS event may show a later size than when it was posted.
         */
        private void post(final int event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownLoadListener l = listener;
                    if (l == null) {
                        return;
                    }
                    switch (event) {
                        case START:
                            l.onStart(info);
                            break;
                        case PROGRESS:
                            l.onProgress(info, isSupportBreakpoint);
                            break;
                        case STOP:
                            l.onStop(info, isSupportBreakpoint);
                            break;
                        case ERROR:
                            l.onError(info);
                            break;
                        case SUCCESS:
                            l.onSuccess(info);
                            // By this point the task has already left both taskMap and the
                            // database.
                            l.onDestroy(info);
                            break;
                    }
                }
            });
        }
    }
}

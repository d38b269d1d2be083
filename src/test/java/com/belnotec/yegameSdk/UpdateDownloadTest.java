/*
 * Drives the update dialog, a DownLoadManager built directly, and DownLoadApi against the test
 * server from ShellTestBase, then checks button labels, Range headers, saved bytes and the
 * installer intent. Downloads advance asynchronously, so tests poll with waitUntil instead of
 * asserting at once. Files under FileHelper.getFileDefaultPath stay across restartProcess, which
 * sets up the resume and reinstall cases. registerDownLoadService runs before each test and again
 * after every restart, so the dialog's bind always reaches a live DownLoadService.
 */
package com.belnotec.yegameSdk;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.sdk.inner.download.DownLoadApi;
import com.sdk.inner.download.DownLoadListener;
import com.sdk.inner.download.DownLoadManager;
import com.sdk.inner.download.DownLoadService;
import com.sdk.inner.download.TaskInfo;
import com.sdk.inner.download.UpdateNotificationManager;
import com.sdk.inner.download.dbcontrol.FileHelper;
import com.sdk.inner.download.dbcontrol.bean.SQLDownLoadInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog, the download manager behind DownLoadService, and DownLoadApi. */
public class UpdateDownloadTest extends ShellTestBase {

    /**
     * The Robolectric application, set by registerDownLoadService and used for shadows of started
     * services, permissions and broadcasts.
     */
    private Application app;

    /**
     * Also called from restartToTheDialogsButton after restartProcess, so it must be safe to run
     * more than once per test; it must run before startShell shows the dialog.
     */
    @Before
    public void registerDownLoadService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // UpdateDialog binds DownLoadService: hand it the real service's binder.
        Intent bind = new Intent(app, DownLoadService.class);
        // The binder comes from a DownLoadService that Robolectric has created, so the dialog's
        // bindService gets a working service connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(DownLoadService.class).onBind(bind));
        // FileProvider caches its roots, and the external storage folder changes with each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection is the only way to reach it; clearing it
        // lets getUriForFile in assertInstaller resolve against this test's storage folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Full path for a download that is not forced: start, finish, install, then cancel closes the
     * dialog.
     */
    @Test
    public void updateDialogDownloadsTheApkAndOpensTheInstaller() throws Exception {
        server.offerUpdate(1, 64 * 1024, 0);
        startShell();
        Dialog d = dialog();
        // Both buttons, cancel and start download, show for an update that is not forced.
        assertTrue(texts(d).containsAll(Arrays.asList("取消", "开始下载")));

        TextView install = view(d, "install");
        install.performClick();
        // The install button's label is the progress signal: it reads "开始安装" only once the whole
        // file is saved.
        waitUntil("the download ends", () -> "开始安装".equals(install.getText().toString()));
        // The download lands in file("1"), that is <default path>/(1)game_update.apk.
        assertInstallerOpenedFor(file("1"));
        assertServedBytes(file("1"), 64 * 1024);
        // A download from zero sends no Range header, so the server records no range requests.
        assertEquals(Collections.emptyList(), server.rangeRequests());

        // Cancel is visible here and closes the dialog because the update is not forced.
        view(d, "cancel").performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void stoppedDownloadResumesFromTheBytesOnDisk() throws Exception {
        server.offerUpdate(1, 400 * 1024, 20);
        startShell();
        TextView install = view(dialog(), "install");
        install.performClick();
        // The first click starts the download, and the label starts with "已下载" once bytes arrive;
        // the second click on the same button stops it.
        waitUntil("some bytes arrive", () -> install.getText().toString().startsWith("已下载"));
        install.performClick();
        waitUntil("the download stops", () -> "继续下载".equals(install.getText().toString()));
        // Only the .part file exists while the download is not whole; a length strictly between 0
        // and the full size proves the stop came mid-download.
        long saved = part("1").length();
        assertTrue(saved > 0 && saved < 400 * 1024);

        // After a restart the partial file is not taken for a finished download.
        TextView again = restartToTheDialogsButton();
        // With only a .part on disk the button offers a new download, not an install.
        assertEquals("开始下载", again.getText().toString());
        again.performClick();
        waitUntil("the download ends", () -> "开始安装".equals(again.getText().toString()));
        // Exactly one request resumes at the saved length: if 81920 bytes were saved, the header
        // is "bytes=81920-". The byte check that follows then shows the new bytes were appended at
        // the right offset.
        assertEquals(Collections.singletonList("bytes=" + saved + "-"), server.rangeRequests());
        assertServedBytes(file("1"), 400 * 1024);
        assertInstallerOpenedFor(file("1"));
    }

    /**
     * A forced offer hides cancel, makes the dialog not cancelable, and leaves it showing after
     * back is pressed.
     */
    @Test
    public void forcedUpdateHasNoCancelAndCannotBeDismissed() {
        server.offerUpdate(2, 1024, 0);
        startShell();
        Dialog d = dialog();
        assertEquals(View.GONE, view(d, "cancel").getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.onBackPressed();
        assertTrue(d.isShowing());
    }

    @Test
    public void secondStartWithTheFileOnDiskOffersToInstall() throws Exception {
        server.offerUpdate(1, 32 * 1024, 0);
        startShell();
        TextView install = view(dialog(), "install");
        install.performClick();
        waitUntil("the download ends", () -> "开始安装".equals(install.getText().toString()));
        // Taken before the restart, so the later comparison can show the file was not downloaded
        // again or overwritten.
        byte[] apk = Files.readAllBytes(file("1").toPath());

        TextView again = restartToTheDialogsButton();
        // A whole file already on disk makes the first label after the restart "开始安装", with no new
        // download.
        assertEquals("开始安装", again.getText().toString());
        again.performClick();
        assertInstallerOpenedFor(file("1"));
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file("1").toPath())));
    }

    @Test
    public void downLoadApiDownloadsThroughTheServicesManager() throws Exception {
        startShell();
        server.offerUpdate(1, 48 * 1024, 0);
        String url = server.url() + "/download/game_update.apk";
        DownLoadApi api = DownLoadApi.getInstance();
        // Cleared so that getNextStartedService returns exactly the start that init sends.
        shadowOf(app).clearStartedServices();
        api.init(activity);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the intent init sent and runs onStartCommand; the service then
        // holds a foreground notification on UpdateNotificationManager.CHANNEL_ID.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1).get();
        assertEquals(UpdateNotificationManager.CHANNEL_ID, shadowOf(service).getLastForegroundNotification().getChannelId());

        // Without WRITE_EXTERNAL_STORAGE the call only requests the permission; the download
        // starts only after the grant below.
        api.startDownLoad(activity, "", url);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted but an empty md5, the call shows a toast instead of
        // downloading; the looper must idle before the toast is visible.
        api.startDownLoad(activity, "", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取下载任务失败，md5为空，请稍后", toast());
        // DownLoadApi uses the manager held statically by DownLoadService, not a manager of its
        // own.
        assertSame(DownLoadService.getDownLoadManager(), api.manager);

        // Cleared so that peekNextStartedActivity becomes non-null only when the installer starts.
        shadowOf(activity).clearNextStartedActivities();
        // The md5 "9f0e" names the saved file (9f0e)game_update.apk.
        api.startDownLoad(activity, "9f0e", url);
        waitUntil("the installer opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertInstallerOpenedFor(file("9f0e"));
        // A finished file on disk reports progress 100.
        assertEquals(100, api.getProgress(activity, "9f0e", "", url));

        // The install broadcast removes the installed file; then there is neither file nor task.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("9f0e").exists());
        // With the file deleted and no task left, getProgress reports -1.
        assertEquals(-1, api.getProgress(activity, "9f0e", "", url));
        // an installed package, named by its package name
        assertEquals(101, api.getProgress(activity, "9f0e", app.getPackageName(), url));
    }

    @Test
    public void notificationShowsProgressPauseAndInstallAndItsTapTogglesTheTask() throws Exception {
        server.offerUpdate(1, 400 * 1024, 20);
        startShell();
        TextView install = view(dialog(), "install");
        install.performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download progress notification has id 1.
        waitUntil("the progress shows", () -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(UpdateNotificationManager.CHANNEL_ID, n.getChannelId());
        // The text embeds the notification's own progress, for example progress 37 gives
        // "下载进度:37%".
        assertEquals("下载进度:" + shadowOf(n).getProgress() + "%", String.valueOf(shadowOf(n).getContentText()));

        // The tap starts DownLoadService with the task's md5: it pauses, then resumes the task.
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, tap(n)).create().startCommand(0, 1);
        waitUntil("the tap pauses the download", () -> "继续下载".equals(install.getText().toString()));
        n = shadowOf(nm).getNotification(1);
        assertEquals("暂停更新...", String.valueOf(shadowOf(n).getContentTitle()));
        // The second tap comes from the refreshed, paused notification and goes to the same
        // service with startId 2; it resumes the task.
        service.withIntent(tap(n)).startCommand(0, 2);
        waitUntil("the download ends", () -> "开始安装".equals(install.getText().toString()));
        // Pause and resume together cost exactly one range request.
        assertEquals(1, server.rangeRequests().size());

        n = shadowOf(nm).getNotification(1);
        assertEquals("点击安装", String.valueOf(shadowOf(n).getContentTitle()));
        // Once the file is whole, the notification's content intent is itself the installer intent
        // for file("1").
        assertInstaller(shadowOf(n.contentIntent).getSavedIntent(), file("1"));
    }

    /** The service start that a tap on the notification sends. */
    private Intent tap(Notification n) throws Exception {
        // Cleared first so that the next started service is the one this notification's
        // PendingIntent sends.
        shadowOf(app).clearStartedServices();
        n.contentIntent.send();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void managerTaskStatesSurviveARestartAndResume() throws Exception {
        server.offerUpdate(1, 400 * 1024, 20);
        String url = server.url() + "/download/game_update.apk";
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // A manager built directly, not the one DownLoadService holds, so its whole lifecycle runs
        // inside the test.
        DownLoadManager manager = new DownLoadManager(app);
        // Breakpoint support is what lets a stopped task resume from its saved bytes, as the Range
        // check below shows.
        manager.setSupportBreakpoint(true);

        // addTask returns 1 for a new task, 0 for an id it already holds, and -1 for one that has
        // finished; it starts the download right away.
        assertEquals(1, manager.addTask("t/1", url, "game_update.apk"));
        manager.setSingleTaskListener("t/1", recorder(events));
        assertEquals(0, manager.addTask("t/1", url, "game_update.apk"));
        assertTrue(manager.isTaskdownloading("t/1"));
        waitUntil("some bytes arrive", () -> events.contains("progress"));
        manager.stopTask("t/1");
        waitUntil("the task stops", () -> events.contains("stop"));
        assertFalse(manager.isTaskdownloading("t/1"));
        // The stored progress is a percentage strictly between 0 and 100 after a mid-download
        // stop.
        int progress = manager.getTaskInfo("t/1").getProgress();
        assertTrue(progress > 0 && progress < 100);

        // After a restart the saved task comes back, stopped, with its progress.
        DownLoadManager restarted = new DownLoadManager(app);
        restarted.setSupportBreakpoint(true);
        // A new manager starts empty; only recoverData reloads the saved tasks from the table.
        assertNull(restarted.getTaskInfo("t/1"));
        restarted.recoverData(app);
        TaskInfo recovered = restarted.getTaskInfo("t/1");
        assertEquals(progress, recovered.getProgress());
        assertFalse(recovered.isOnDownloading());
        assertEquals(0, restarted.addTask("t/1", url, "game_update.apk"));
        // The '/' in the id "t/1" does not appear in the file name, as part("t1") shows.
        long saved = part("t1").length();
        // Cleared so the event order checked below covers only the resumed run.
        events.clear();
        restarted.setSingleTaskListener("t/1", recorder(events));
        restarted.startTask("t/1");
        waitUntil("the task ends", () -> events.contains("destroy"));
        assertEquals(Collections.singletonList("bytes=" + saved + "-"), server.rangeRequests());
        assertEquals("start", events.get(0));
        // Success comes before destroy, and destroy is the last event of a finished task.
        assertEquals(Arrays.asList("success", "destroy"), events.subList(events.size() - 2, events.size()));
        assertServedBytes(file("t1"), 400 * 1024);

        // A finished task leaves the manager and the table: its file is a whole download.
        assertNull(restarted.getTaskInfo("t/1"));
        assertEquals(-1, restarted.addTask("t/1", url, "game_update.apk"));
        DownLoadManager third = new DownLoadManager(app);
        // A third manager recovers nothing, which shows the finished task's row left the table.
        third.recoverData(app);
        assertNull(third.getTaskInfo("t/1"));

        // A failed request reports an error and keeps the task, stopped, to try again.
        server.offerUpdate(0, 0, 0);
        events.clear();
        assertEquals(1, third.addTask("gone", url, "game_update.apk"));
        third.setSingleTaskListener("gone", recorder(events));
        waitUntil("the task fails", () -> events.contains("error"));
        assertFalse(third.isTaskdownloading("gone"));
        // The failed task stays in the manager, stopped, so it can be started again.
        assertNotNull(third.getTaskInfo("gone"));
    }

    /**
     * Turns each callback into its name and ignores the arguments; the caller's synchronized list
     * is read by waitUntil while callbacks add to it.
     */
    private static DownLoadListener recorder(final List<String> events) {
        return new DownLoadListener() {
            public void onStart(SQLDownLoadInfo i) {
                events.add("start");
            }

            public void onProgress(SQLDownLoadInfo i, boolean b) {
                events.add("progress");
            }

            public void onStop(SQLDownLoadInfo i, boolean b) {
                events.add("stop");
            }

            public void onError(SQLDownLoadInfo i) {
                events.add("error");
            }

            public void onSuccess(SQLDownLoadInfo i) {
                events.add("success");
            }

            public void onDestroy(SQLDownLoadInfo i) {
                events.add("destroy");
            }
        };
    }

    /** The program starts again (a new process): its singletons are fresh, its files stay. */
    private TextView restartToTheDialogsButton() throws Exception {
        // Order matters: a fresh process, then a new DownLoadService binder, then the shell that
        // shows the dialog.
        restartProcess();
        registerDownLoadService();
        startShell();
        return view(dialog(), "install");
    }

    /** Where the program saves a download of the update file under the task id md5. */
    private static File file(String md5) {
        // Task id "1" gives <default path>/(1)game_update.apk.
        return new File(FileHelper.getFileDefaultPath() + "/(" + md5 + ")game_update.apk");
    }

    /** The same download while it is not whole. */
    private static File part(String md5) {
        // The in-progress file is the final path plus ".part".
        return new File(file(md5) + ".part");
    }

    /**
     * getNextStartedActivity removes the activity it returns, so each call checks a newly started
     * one.
     */
    private void assertInstallerOpenedFor(File apk) {
        assertInstaller(shadowOf(activity).getNextStartedActivity(), apk);
    }

    private void assertInstaller(Intent i, File apk) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The read-grant bit is masked, so other flags on the intent don't fail the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The expected URI comes from FileProvider with authority packageName + ".fileprovider",
        // so it depends on sCache having been cleared before the test.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk), i.getData());
    }

    /** The stand-in serves byte i of the update file as i % 251. */
    private static void assertServedBytes(File apk, int size) throws Exception {
        byte[] b = Files.readAllBytes(apk.toPath());
        assertEquals(size, b.length);
        for (int i = 0; i < size; i++) {
            // Both sides are cast to byte, so values above 127 compare correctly: byte 300 must be
            // 49, and byte 250 is (byte) 250, which is -6.
            if (b[i] != (byte) (i % 251)) {
                throw new AssertionError("byte " + i + " differs");
            }
        }
    }
}

package com.belnotec.yegameSdk;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnotec.yegameSdk.yegame.impl.UploadManager;
import com.belnotec.yegameSdk.yegame.ui.WebViewActivity;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.floatmenu.FloatWindowService;
import com.sdk.inner.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the H5 shell (WebViewActivity) under Robolectric against the server stand-in, the way the
 * program joins its parts: the page's calls go through the shell's own JS bridge object.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {

    /** Singletons and static state of the program; Robolectric keeps classes between tests. */
    private static final String[] STATIC_STATE = {
            "com.belnotec.yegameSdk.BelnoTecSDK", "com.belnotec.yegameSdk.yegame.YeGameSdk",
            "com.belnotec.yegameSdk.yegame.ParamsLoader", "com.belnotec.yegameSdk.yegame.impl.UploadManager",
            "com.belnotec.yegameSdk.yegame.plugin.UserPlugin", "com.belnotec.yegameSdk.yegame.plugin.PayPlugin",
            "com.belnotec.yegameSdk.yegame.plugin.SessionPlugin", "com.belnotec.yegameSdk.yegame.plugin.SharePlugin",
            "com.sdk.ChannelSDK", "com.sdk.inner.platform.ControlCenter", "com.sdk.inner.platform.ControlUI",
            "com.sdk.inner.base.InitInfo", "com.sdk.inner.ui.uiState", "com.sdk.inner.ui.pay.PayDialog",
            "com.sdk.inner.ui.floatmenu.FloatWindowManager", "com.sdk.inner.maneger.UpdateHelper",
            "com.sdk.inner.maneger.FloatMessageManager", "com.sdk.inner.maneger.CheckTimeOutHelper",
            "com.sdk.inner.download.DownLoadService", "com.sdk.inner.download.DownLoadApi",
            "com.sdk.inner.download.install.InstallUtils", "com.sdk.inner.utils.SimulatorUtils"};

    protected StubServer server;
    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;

    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        resetStaticState();
        server = new StubServer().start();
        System.setProperty("sdk.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // What the application did at its start, for the fresh UploadManager.
        UploadManager.getInstance().initApplication(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric hands a bound service's binder only when told which one: the real service.
        ComponentName floatWindow = new ComponentName(app, FloatWindowService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FloatWindowService.class),
                floatWindow, Robolectric.setupService(FloatWindowService.class).onBind(null));
    }

    @After
    public void stopServer() throws InterruptedException {
        joinWorkers();
        System.clearProperty("sdk.server");
        server.stop();
    }

    /**
     * Worker threads of this test end, and its timers fire their pending tasks, before the next
     * test resets what they use.
     */
    private void joinWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (threadsBefore.contains(t)) {
                continue;
            }
            if (t.getName().startsWith("Thread-")) {
                t.join(Math.max(1, end - System.currentTimeMillis()));
            }
            while (t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    /** What a process restart does: the window goes, static state starts afresh, app data stays. */
    protected void restartProcess() throws Exception {
        controller.pause().stop().destroy();
        joinWorkers();
        resetStaticState();
        UploadManager.getInstance().initApplication(RuntimeEnvironment.getApplication());
    }

    private static void resetStaticState() throws Exception {
        for (String name : STATIC_STATE) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("mLock")
                        || f.getName().equals("mHandler")) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L
                        : t == int.class ? (Object) 0 : null);
            }
        }
    }

    /** Starts the shell and waits until init has loaded the game page from the init reply. */
    protected WebViewActivity startShell() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        waitUntil("the game page loads", () -> gameUrl().equals(lastUrl()));
        return activity;
    }

    protected String gameUrl() {
        return server.url() + "/game/index.html";
    }

    protected WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected String lastUrl() {
        return String.valueOf(shadowOf(webView()).getLastLoadedUrl());
    }

    /** The object the page reaches as window.youyusdk. */
    protected WebViewActivity.JsBridge page() {
        return (WebViewActivity.JsBridge) shadowOf(webView()).getJavascriptInterface("youyusdk");
    }

    /** Runs the main looper (and its clock) while worker threads finish, until cond holds. */
    protected void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting until " + what + "; last url " + lastUrl() + ", toast " + toast());
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a dialog of that type shows, and returns it. */
    protected Dialog showing(Class<? extends Dialog> type) {
        Dialog[] found = new Dialog[1];
        waitUntil(type.getSimpleName() + " shows", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A dialog's view by the id name the code looks it up with. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog d, String id) {
        return (T) d.findViewById(ResourceUtil.getIdResIDByName(d.getContext(), id));
    }

    protected static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    protected static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    protected static void click(Dialog d, String id) {
        view(d, id).performClick();
    }

    /** Logs in as the page does: apkLogin, then typing into the login screen that it opens. */
    protected void logIn(String name, String pwd) {
        Dialog before = dialog();
        page().apkLogin();
        waitUntil("a login screen opens", () -> dialog() != null && dialog() != before && dialog().isShowing());
        typeLogin(name, pwd);
    }

    /**
     * Types the account into the login screen that shows (through the login choice when that shows)
     * and waits until the page gets this login.
     */
    protected void typeLogin(String name, String pwd) {
        Dialog choice = dialog();
        if (view(choice, "layout_account") != null) {
            click(choice, "layout_account");
            waitUntil("the account dialog", () -> dialog() != choice);
        }
        Dialog account = dialog();
        type(account, "dialog_layout_login_acount_editacount", name);
        type(account, "dialog_layout_login_acount_psd", pwd);
        click(account, "submit");
        waitUntil(name + " logs in", () -> lastUrl().startsWith("javascript:youyuLoginCallback")
                && lastUrl().contains(String.valueOf(ControlCenter.getInstance().getBaseInfo().gSessionId)));
    }

    /** The texts a dialog shows, in layout order. */
    protected static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

/*
 * Robolectric tests that drive the shell's WebViewActivity through its JsBridge page calls, its
 * activity lifecycle and direct YeGameSdk and UploadManager calls. Each test reads the outcome
 * from the last URL the WebView loaded, the dialogs shown, the float menu's visibility and
 * ShadowLog lines. Tests build on ShellTestBase's stub server and shell helpers (startShell,
 * logIn, page, waitUntil), and they poll asynchronous results with waitUntil instead of asserting
 * them at once. The helpers at the end read that state. setChannel rewrites channel_name in the
 * application meta-data, floatMenu turns the menu's visibility into a word, and adLogs and
 * mergeLogs filter ShadowLog by tag; adLogs(true) also clears the log so the next read sees only
 * new lines.
 */
package com.belnotec.yegameSdk;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.impl.GameApplication;
import com.belnotec.yegameSdk.yegame.impl.UploadManager;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.ui.WebViewActivity;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.dialog.ZWAcountLoginDialog;
import com.sdk.inner.ui.dialog.ZWExitDoalog;
import com.sdk.inner.ui.dialog.ZWRegDialog;
import com.sdk.inner.ui.pay.PayDialog;
import com.sdk.inner.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merge layer's calls from the page and the activity: logout, switch, exit, lifecycle, reports. */
public class MergeCallsTest extends ShellTestBase {

    /**
     * Role JSON for apkSubmitInfo; its values match the strings the upload manager test passes to
     * onCreateRole and onUpgrade ("r1", "hero", "12", server "1", "S1", "1700000000").
     */
    private static final String ROLE = "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"12\","
            + "\"createTime\":1700000000,\"serverID\":1,\"serverName\":\"S1\",\"roleTransLevel\":0}";

    /**
     * Logs out from a non-main thread, then checks that the reload's login leaves no dialog behind
     * and that the float menu follows the login state.
     */
    @Test
    public void logoutFromTheBridgeThreadReloadsThePageWhoseLoginLeavesNoLoginScreenOpen() throws Exception {
        // Only bob's uid is kept: it proves the second login really switched the account.
        server.addUser("alice01", "secret1");
        String bob = server.addUser("bobby02", "secret2").uid;
        startShell();
        logIn("alice01", "secret1");
        assertEquals("visible", floatMenu());

        // the page's calls come on the WebView's bridge thread
        WebViewActivity.JsBridge page = page();
        // A one-element array carries a failure out of the lambda, which can only capture
        // effectively final locals; without it an exception on the bridge thread would be lost and
        // the test would pass.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page.apkLogout();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // join before asserting, so apkLogout has returned and anything it threw is in thrown[0].
        bridge.join();
        assertNull(thrown[0]);
        // The reload shows as the last loaded URL being the game URL again.
        waitUntil("the game page reloads", () -> gameUrl().equals(lastUrl()));
        assertFalse(ControlCenter.getInstance().isLogin());
        // The login dialog reopens with the account just logged out already filled in.
        assertEquals("alice01", text(showing(ZWAcountLoginDialog.class), "dialog_layout_login_acount_editacount"));
        // Logged out, the menu's view still exists but is hidden ("gone", not "none").
        assertEquals("gone", floatMenu());

        // the reloaded page logs in first, as at every load
        logIn("bobby02", "secret2");
        // bob's uid in the base info proves the new login replaced alice's.
        assertEquals(bob, ControlCenter.getInstance().getBaseInfo().gUid);
        // Every dialog ever shown must now be closed; a login dialog left open by the logout would
        // fail here with its class name.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.getClass().getSimpleName() + " stays open", d.isShowing());
        }
    }

    @Test
    public void withoutLoginLogoutAndRoleDataAnswerWithResultCodes() {
        startShell();
        page().apkLogout();
        // Waits for any result first, so a wrong code fails on the exact-match assert below
        // instead of timing out.
        waitUntil("a result", () -> lastUrl().startsWith("javascript:youyuResult"));
        assertEquals("javascript:youyuResult('-4')", lastUrl());

        // Role data type 2 before any login answers -40.
        page().apkSubmitInfo(2, ROLE);
        waitUntil("a result", () -> lastUrl().equals("javascript:youyuResult('-40')"));
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginReachesThePage() {
        server.addUser("alice01", "secret1");
        String bob = server.addUser("bobby02", "secret2").uid;
        startShell();
        logIn("alice01", "secret1");

        page().apkSwitch();
        waitUntil("the game page reloads", () -> gameUrl().equals(lastUrl()));
        typeLogin("bobby02", "secret2");
        // bob's uid proves the login after the switch reached the base info.
        assertEquals(bob, ControlCenter.getInstance().getBaseInfo().gUid);
    }

    @Test
    public void exitDialogContinuesOrEndsTheGame() throws Exception {
        startShell();
        page().apkExit();
        final Dialog first = showing(ZWExitDoalog.class);
        // Checks the dialog by a text it shows, in addition to its class.
        assertTrue(texts(first).contains("官方公众号"));
        // The QR image arrives asynchronously, so it is polled and not asserted at once.
        waitUntil("the QR image shows", () -> ((ImageView) view(first, "iv_qrcode")).getDrawable() != null);
        click(first, "zw_exit_continue");
        assertFalse(first.isShowing());
        // Continue only closes the dialog; the activity must not start finishing.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The identity check makes sure this is a new exit dialog and not the one closed above.
        waitUntil("the exit dialog shows again", () -> dialog() != first && dialog().isShowing());
        // Clears the log so the "uploadmanager onExit" line checked at the end can only come from
        // this exit.
        ShadowLog.clear();
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so the test keeps running, and checkExit turns
        // System.exit into a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog(), "zw_exit_exit");
            // The condition is never true, so the looper keeps running until the exit call throws
            // out of waitUntil into the catch below.
            waitUntil("the shell exits", () -> false);
        } catch (SecurityException e) {
            // The status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous security manager even if
            // the asserts fail.
            System.setSecurityManager(old);
        }
        assertTrue(activity.isFinishing());
        assertTrue(mergeLogs().contains("uploadmanager onExit"));
    }

    @Test
    public void pauseResumeAndDestroyHideAndShowTheFloatMenu() {
        server.addUser("alice01", "secret1");
        startShell();
        logIn("alice01", "secret1");

        controller.pause();
        waitUntil("the menu hides", () -> "gone".equals(floatMenu()));
        controller.resume();
        waitUntil("the menu shows", () -> "visible".equals(floatMenu()));
        // pause posts its hide 800 ms late; destroy hides at once
        controller.pause().stop().destroy();
        // Asserted without waitUntil: destroy has to hide the menu synchronously, even though the
        // pause before it only scheduled its hide.
        assertEquals("gone", floatMenu());
    }

    @Test
    public void pageCallsSetTheFloatMenuAndItsRedPoint() {
        server.addUser("alice01", "secret1");
        startShell();
        logIn("alice01", "secret1");

        YeGameSdk.getInstance().hideFloatWindow();
        waitUntil("the menu hides", () -> "gone".equals(floatMenu()));
        YeGameSdk.getInstance().openFloatWindow();
        waitUntil("the menu shows", () -> "visible".equals(floatMenu()));

        // The red point is looked up by resource name in the decor view, where the float menu
        // lives; it starts GONE.
        View red = activity.getWindow().getDecorView().findViewById(ResourceUtil.getIdResIDByName(activity, "float_menu_red"));
        assertEquals(View.GONE, red.getVisibility());
        page().apkCheckRedState(true);
        waitUntil("the red point shows", () -> red.getVisibility() == View.VISIBLE);
        // a logged-in player's events reach the channel too
        YeGameSdk.getInstance().sendEvent("e2");
        waitUntil("the event reaches the channel", () -> mergeLogs().contains("sendEvent not supported by the channel: e2"));
    }

    @Test
    public void featuresTheChannelLacksOnlyLogSo() {
        startShell();
        // Clears startup lines so only the five calls below can match "not supported".
        ShadowLog.clear();
        YeGameSdk sdk = YeGameSdk.getInstance();
        sdk.share(new ShareParams());
        sdk.sendEvent("e1");
        sdk.sendGameData("g1");
        sdk.openForum();
        sdk.showChannelPanel();
        List<String> said = new ArrayList<>();
        // The list is rebuilt on each poll so repeated polls do not add lines twice; the wait ends
        // at five lines, then the exact list and order are checked.
        waitUntil("the plugins answer", () -> {
            said.clear();
            for (String line : mergeLogs()) {
                if (line.contains("not supported")) {
                    said.add(line);
                }
            }
            return said.size() >= 5;
        });
        assertEquals(Arrays.asList("share not supported by the channel", "sendEvent not supported by the channel: e1",
                "sendGameData not supported by the channel: g1", "openForum not supported by the channel",
                "showChannelPanel not supported by the channel"), said);
    }

    @Test
    public void bridgeGettersAndTheDeviceIdStayAcrossStarts() throws Exception {
        startShell();
        assertEquals("2", page().apkVersion());
        assertEquals("100", page().getRealAppid());
        String udid = page().apkgetUdid();
        // Only the length of the device id is checked, not its contents.
        assertEquals(36, udid.length());

        restartProcess();
        startShell();
        // The same id after a process restart means it is stored, not made again at each start.
        assertEquals(udid, page().apkgetUdid());
    }

    @Test
    public void applicationStartRunsTheReportInit() {
        // The Robolectric application must be the SDK's GameApplication, so its onCreate ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // logged at app start, before the harness runs initApplication itself
        List<String> logs = mergeLogs();
        // The line right after "GameApplication oncreate" must be the init line, which checks
        // order and not just presence.
        assertEquals("applicationInit===========", logs.get(logs.indexOf("GameApplication oncreate") + 1));
    }

    @Test
    public void adReportsFollowChannelNameThroughTheShell() {
        // Set before startShell, so the report init already sees the iqy channel.
        setChannel("iqy");
        startShell();
        // Polled with adLogs(false) so waiting does not discard the QiLinTrans init line read
        // next; adLogs(true) then clears the log before the events below.
        waitUntil("the report init", () -> adLogs(false).contains("GismSDK onLaunchApp"));
        assertTrue(adLogs(true).toString().contains("QiLinTrans init appId=qilin0001"));

        page().apkLogin();
        Dialog account = showing(ZWAcountLoginDialog.class);
        // Registers through the registration dialog instead of logging in, so a register event is
        // reported before the login event.
        click(account, "login_textview_reg");
        Dialog reg = showing(ZWRegDialog.class);
        ((TextView) view(reg, "dialog_layout_login_acount_editacount")).setText("carol03");
        ((TextView) view(reg, "dialog_layout_login_acount_psd")).setText("secret3");
        ((CheckBox) view(reg, "dialog_checkbox")).setChecked(true);
        click(reg, "submit");
        waitUntil("the login callback", () -> lastUrl().startsWith("javascript:youyuLoginCallback"));
        // Types 2 and 4 show up below as create_role and upgrade.
        page().apkSubmitInfo(2, ROLE);
        page().apkSubmitInfo(4, ROLE);
        // Offers only pay channel "6" and credits enough to cover the 600 total.
        server.setPayChannels("6");
        server.creditPlatformCoin(server.user("carol03").uid, 100);
        page().apkPay("{\"productID\":\"p1\",\"productName\":\"gem\",\"total\":600,\"roleID\":\"r1\","
                + "\"roleName\":\"hero\",\"serverID\":\"1\",\"serverName\":\"S1\",\"gameOrder\":\"g1\",\"roleLevel\":12}");
        click(showing(PayDialog.class), "pay_submit");
        waitUntil("the pay result", () -> lastUrl().startsWith("javascript:youyuPayResult"));

        List<String> events = new ArrayList<>();
        for (String line : adLogs(true)) {
            if (line.startsWith("QiLinTrans uploadTrans")) {
                events.add(line);
            }
        }
        // The purchase carries money 6, from total 600 divided by 100.
        assertEquals(Arrays.asList("QiLinTrans uploadTrans register", "QiLinTrans uploadTrans login",
                "QiLinTrans uploadTrans create_role", "QiLinTrans uploadTrans upgrade",
                "QiLinTrans uploadTrans purchase {\"money\":6}"), events);
    }

    /** Each channel_name reaches only its own SDK, for each event; prices keep each SDK's unit. */
    @Test
    public void uploadManagerDispatchesEachEventToTheChannelsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        UploadManager up = UploadManager.getInstance();
        // channel_name (gdt), not the channel the init server named, decides the app start report
        ControlCenter.getInstance().applicationInit(app);
        // platformChannel is set to something else so that only channel_name can explain the GDT
        // start report.
        ControlCenter.getInstance().getBaseInfo().platformChannel = "official";
        up.init(app, ControlCenter.getInstance().getBaseInfo());
        assertTrue(adLogs(true).contains("GDTAction logAction START_APP"));
        startShell();
        waitUntil("the report init", () -> adLogs(false).contains("GismSDK onLaunchApp"));
        PayParams pay = new PayParams();
        pay.setPrice(6.5f);
        pay.setProductName("gem");
        pay.setProductID("p1");
        // Each row gives a channel_name, then in order the prefixes of the lines its SDK must log.
        // The same price of 6.5 appears as 6.5 for uc, kuaishou and iqy, as 6 for juliang, and as
        // 600 for gdt and baidu.
        String[][] expected = {
                {"gdt", "GDTAction onRegister REGISTER success=true", "GDTAction onLogin LOGIN success=true",
                        "GDTAction onPurchase PURCHASE name=gem id=p1 num=1 channel=platform currency=CNY value=600 success=true"},
                {"juliang", "AppLog setUserUniqueID ", "AppLog init aid=jl0001", "AppLog setOaidObserver", "AppLog onEventRegister platform success=true",
                        "AppLog onEventLogin login success=true",
                        "AppLog onEventPurchase gift name=gem id=p1 num=1 channel=platform currency=rmb success=true amount=6",
                        "AppLog onEventCreateGameRole onEventCreateGameRole"},
                {"baidu", "BaiduAction logAction REGISTER", "BaiduAction logAction LOGIN",
                        "BaiduAction logAction PURCHASE {\"purchase_money\":600}"},
                {"uc", "GismSDK onEvent register success=true type=fast",
                        "GismSDK onEvent pay success=true amount=6.5 content=gem", "GismSDK onEvent create role",
                        "GismSDK onEvent upgrade level=12", "GismSDK onExitApp"},
                {"kuaishou", "TurboAgent init appId=ks0001", "TurboAgent onAppActive", "TurboAgent registerOAIDListener",
                        "TurboAgent onRegister", "TurboAgent onPay 6.5"},
                {"iqy", "QiLinTrans setDebug", "QiLinTrans init appId=qilin0001", "QiLinTrans uploadTrans register",
                        "QiLinTrans uploadTrans login", "QiLinTrans uploadTrans purchase {\"money\":6.5}",
                        "QiLinTrans uploadTrans create_role", "QiLinTrans uploadTrans upgrade", "QiLinTrans onDestroy"}};
        for (String[] channel : expected) {
            // Switches channel_name, then clears what the previous channel logged before
            // re-initialising.
            setChannel(channel[0]);
            adLogs(true);
            up.init(app, ControlCenter.getInstance().getBaseInfo());
            up.onRegister(app);
            up.onLogin(app);
            up.onPay(pay, app);
            up.onCreateRole("r1", "hero", "12", "", "1", "S1", "1700000000", "");
            up.onUpgrade("r1", "hero", "12", "", "1", "S1", "1700000000", "");
            up.onExit();
            List<String> got = new ArrayList<>();
            for (String line : adLogs(true)) {
                // GDTAction init lines are left out of the comparison for every channel.
                if (!line.startsWith("GDTAction init")) {
                    got.add(line);
                }
            }
            // The exact count catches any extra line, for example one from another channel's SDK;
            // the message shows the collected lines.
            assertEquals(channel[0] + ": " + got, channel.length - 1, got.size());
            for (int i = 1; i < channel.length; i++) {
                // Prefix matching lets a line carry extra text after the expected part, such as
                // the value after "setUserUniqueID ".
                assertTrue(channel[0] + ": " + got, got.get(i - 1).startsWith(channel[i]));
            }
        }
        // neither channel_name nor a channel from the init server: nothing is reported, nothing throws
        setChannel(null);
        ControlCenter.getInstance().getBaseInfo().platformChannel = null;
        up.onStart(app);
        up.onLogin(app);
        up.onCreateRole("r1", "hero", "12", "", "1", "S1", "1700000000", "");
        up.onUpgrade("r1", "hero", "12", "", "1", "S1", "1700000000", "");
        up.onExit();
        assertTrue(adLogs(true).isEmpty());
    }

    // ---- helpers

    /** channel_name as ParamsLoader/SDKTools read it from the application meta-data. */
    private void setChannel(String name) {
        // Writes into the shadow package manager's own package info, so later meta-data reads in
        // the app code see the new value without a restart.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel_name", name);
    }

    /** "visible", "gone", or "none" while the float menu has no view. */
    private String floatMenu() {
        View b = activity.getWindow().getDecorView().findViewById(ResourceUtil.getIdResIDByName(activity, "float_menu_button"));
        // Visibility is read from the button's parent, so the whole menu counts, not only the
        // button.
        return b == null ? "none" : ((View) b.getParent()).getVisibility() == View.VISIBLE ? "visible" : "gone";
    }

    /** What the ad-attribution stand-ins logged ("Tag message"); clear empties the log after. */
    private static List<String> adLogs(boolean clear) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            // Only these SDK tags count; "tag message" lines make the expected lists above easy to
            // compare.
            if (i.tag.matches("GDTAction|AppLog|BaiduAction|TurboAgent|QiLinTrans|GismSDK")) {
                out.add(i.tag + " " + i.msg);
            }
        }
        if (clear) {
            // Clears after copying, so the returned list still holds what was logged up to now.
            ShadowLog.clear();
        }
        return out;
    }

    /**
     * Messages logged under the MergeSDK tag, without the tag; the log is left as it is.
     */
    private static List<String> mergeLogs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            if (i.tag.equals("MergeSDK")) {
                out.add(i.msg);
            }
        }
        return out;
    }
}

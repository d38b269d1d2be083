package com.belnotec.yegameSdk;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sdk.inner.base.LoginResult;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.dialog.ZwIDVerifyDialog;
import com.sdk.inner.ui.dialog.ZwIDVerifyForceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification after login and before pay, and the minors' play-time check. */
public class RealNameTest extends ShellTestBase {

    /**
     * The toast for a malformed id number, shared by every format check below.
     */
    private static final String BAD_ID = "身份证号格式不正确";

    /**
     * Scans every dialog shown so far and returns the first prompt still showing, or null, so wait
     * conditions can test it against null.
     */
    private ZwIDVerifyForceDialog forceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ZwIDVerifyForceDialog && d.isShowing()) {
                return (ZwIDVerifyForceDialog) d;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a button whose text matches exactly; null when none
     * does.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Logs in, waits for the real-name prompt and opens the verification form from it. */
    private ZwIDVerifyDialog openVerification() {
        logIn("player1", "secret12");
        waitUntil("the real-name prompt", () -> forceDialog() != null);
        button(forceDialog().getWindow().getDecorView(), "前往实名认证").performClick();
        waitUntil("the verification form", () -> dialog() instanceof ZwIDVerifyDialog);
        return (ZwIDVerifyDialog) dialog();
    }

    /** Types the name and id number, submits, and returns the toast that answers. */
    private String submit(Dialog form, String name, String idNumber) {
        // Counting toasts first makes the wait end on a new toast, even when it repeats the text
        // of the last submission.
        int toasts = ShadowToast.shownToastCount();
        type(form, "edit_trueName", name);
        type(form, "edit_idcard", idNumber);
        click(form, "submit");
        waitUntil("an answer", () -> ShadowToast.shownToastCount() > toasts);
        return toast();
    }

    private static LoginResult account() {
        return ControlCenter.getInstance().getBaseInfo().loginResult;
    }

    @Test
    public void loginAsksForRealNameUntilAGoodIdNumberIsGiven() {
        server.setRealNameCheck(true);
        server.addUser("player1", "secret12");
        startShell();
        ZwIDVerifyDialog form = openVerification();
        // The prompt's visible texts in layout order: its message, then the button to verify, then
        // the button to put it off.
        assertEquals("[根据国家相关规定，游戏用户需进行实名认证，请尽快完成, 前往实名认证, 稍后再说]", texts(forceDialog()).toString());

        // An empty name is refused before the id number is looked at; then a 5-digit number is
        // refused for its format.
        assertEquals("姓名不能为空！", submit(form, "", "11010119900307123X"));
        assertEquals(BAD_ID, submit(form, "Zhang San", "12345"));
        assertTrue(form.isShowing());
        assertEquals("实名认证成功", submit(form, "Zhang San", "11010119900307123X"));
        // Listeners are told asynchronously, so the test waits for their log line before it reads
        // the account state.
        waitUntil("listeners hear of it", () -> ShadowLog.getLogsForTag("MergeSDK").toString()
                .contains("channel IDVerification success"));
        assertFalse(form.isShowing());
        assertNull(forceDialog());
        assertTrue(account().isTrueName());
        assertTrue(account().isAdult());
        assertTrue(server.user("player1").trueName);

        // the next login does not ask again, even were the server still to say unverified:
        // the client keeps the verified account in its trueNameList
        page().apkLogout();
        waitUntil("logged out", () -> !ControlCenter.getInstance().isLogin());
        // Clearing the server's flag shows that the client, not the server, decides not to ask
        // again.
        server.user("player1").trueName = false;
        logIn("player1", "secret12");
        // Two seconds of the main looper give any post-login prompt time to appear before the test
        // asserts none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(account().isTrueName());
        assertNull(forceDialog());
    }

    @Test
    public void payWithTheSwitchOnOpensTheVerificationFirst() {
        server.setRealNameCheck(true);
        server.addUser("player1", "secret12");
        startShell();
        logIn("player1", "secret12");
        waitUntil("the real-name prompt", () -> forceDialog() != null);
        // Putting the prompt off closes it, so the later prompt can only come from the pay call.
        button(forceDialog().getWindow().getDecorView(), "稍后再说").performClick();
        assertNull(forceDialog());

        page().apkPay("{\"productID\":\"p1\",\"productName\":\"gem\",\"total\":600,\"roleID\":\"r1\","
                + "\"roleName\":\"hero\",\"serverID\":\"7\",\"serverName\":\"s7\",\"gameOrder\":\"g1\"}");
        waitUntil("the real-name prompt again", () -> forceDialog() != null);
        // Pay stops at the prompt, so no order reaches the server.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void aMinorWhoseTimeIsUpIsLoggedOutByTheMinuteCheck() {
        server.addUser("player1", "secret12");
        server.setHeartbeat(true, false);
        startShell();
        logIn("player1", "secret12");
        // Later idles are measured from this uptime, the clock the looper advances.
        long loggedIn = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the first check, 1 s after login, finds time left", ControlCenter.getInstance().isLogin());

        server.setHeartbeat(true, true);
        // Idles up to 59 s after login, just short of the next minute's check; with 2 s already
        // spent, this is about 57 s more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loggedIn + 59000 - SystemClock.uptimeMillis()));
        assertTrue("no check before the minute is up", ControlCenter.getInstance().isLogin());
        waitUntil("the next check logs the minor out", () -> !ControlCenter.getInstance().isLogin());
        assertNotNull("the unverified minor is asked for the real name", forceDialog());
        assertEquals("您今日的游戏时间已用完，请注意休息", toast());
        waitUntil("the page reloads", () -> gameUrl().equals(lastUrl()));
        // The logout came from the check at about 60 s, not a later one; 64 s leaves slack for the
        // 50 ms wait steps.
        assertTrue(SystemClock.uptimeMillis() - loggedIn < 64000);
        // the message repeats on a timer for 5 s; let it end before the next test
        long end = System.currentTimeMillis() + 5000;
        // This uses wall time, since the message's timer runs on real time, not the looper's
        // clock.
        waitUntil("the message's timer ends", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void onlyAWellFormedIdNumberVerifiesAndItsBirthDateSaysMinorOrAdult() {
        server.setRealNameCheck(true);
        server.addUser("player1", "secret12");
        startShell();
        ZwIDVerifyDialog form = openVerification();
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;

        assertEquals("身份证信息不能为空！", submit(form, "Li Si", ""));
        // These are refused in order: 17 characters, a letter outside the last place, month 13,
        // and a birth date of tomorrow.
        assertEquals(BAD_ID, submit(form, "Li Si", "11010119900307123"));
        assertEquals(BAD_ID, submit(form, "Li Si", "1101011990030712A4"));
        assertEquals(BAD_ID, submit(form, "Li Si", "110101199013071234"));
        assertEquals(BAD_ID, submit(form, "Li Si", "110101" + LocalDate.now().plusDays(1).format(day) + "1234"));
        assertTrue(form.isShowing());
        assertFalse(account().isTrueName());

        // a check letter in lower case passes; ten years old is a minor
        assertEquals("实名认证成功", submit(form, "Li Si", "110101" + LocalDate.now().minusYears(10).format(day) + "123x"));
        // The form closes asynchronously after the success toast, so the account is read only
        // after it closes.
        waitUntil("the form closes", () -> !form.isShowing());
        assertTrue(account().isTrueName());
        // A birth date ten years ago makes the account a minor, both in the client and on the
        // server.
        assertFalse(account().isAdult());
        assertFalse(server.user("player1").adult);
    }
}

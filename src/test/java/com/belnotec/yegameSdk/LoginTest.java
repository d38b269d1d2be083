/*
 * Tests login and registration end to end. Each test starts the shell, calls the page's apkLogin
 * and drives the login dialogs by resource name against a StubServer. It checks toasts, which
 * dialog shows, what the server recorded and the last URL loaded into the page: youyuLoginCallback
 * on success, youyuResult('-2') on a server-reported failure. The first group covers whole jobs,
 * such as quick, typed and phone registration or login, automatic login on a second start and
 * password recovery. The second covers the input rules those jobs depend on. The helpers open a
 * fresh account screen, submit credentials and await the callback, returning its token so that
 * sessions can be compared across restarts.
 */
package com.belnotec.yegameSdk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.dialog.ZWAcountLoginDialog;
import com.sdk.inner.ui.dialog.ZWLoginDialog;
import com.sdk.inner.ui.dialog.ZWPhoneLoginDialog;
import com.sdk.inner.ui.dialog.ZWRegDialog;
import com.sdk.inner.ui.dialog.ZwFindPwdByPhoneDialog;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.web.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and registration, from the page's apkLogin() through the dialogs to youyuLoginCallback. */
public class LoginTest extends ShellTestBase {

    /**
     * An 11-digit number that passes the phone rule, unlike every case in phoneNumberRule.
     */
    private static final String PHONE = "13800138000";

    // ---- the jobs

    @Test
    public void quickRegistrationLogsInAndIsReported() {
        // Closing the account screen leads to the choice dialog, whose quick entry opens a
        // registration dialog that is already filled in.
        click(freshLoginScreen(), "float_close");
        click(showing(ZWLoginDialog.class), "layout_quicklogin");
        Dialog reg = showing(ZWRegDialog.class);
        // Keeps the generated name so that the server's record for it can be found afterwards.
        String name = text(reg, "dialog_layout_login_acount_editacount");
        assertFalse(text(reg, "dialog_layout_login_acount_psd").isEmpty());
        // Without the agreement box checked, submit is refused, as the last row of
        // registerInputRulesAndAgreementPages shows.
        check(reg);
        click(reg, "submit");
        assertLoginCallback();
        assertEquals(server.user(name).uid, ControlCenter.getInstance().getBaseInfo().gUid);
        // RegListener -> UploadManager.onRegister -> the channel's (gdt) ad report
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(l -> l.msg.startsWith("onRegister")));
    }

    @Test
    public void typedRegistrationLogsIn() {
        // An existing player1 makes the first registration hit the name-taken answer.
        server.addUser("player1", "secret1");
        click(freshLoginScreen(), "login_textview_reg");
        Dialog reg = showing(ZWRegDialog.class);
        type(reg, "dialog_layout_login_acount_editacount", "player1");
        type(reg, "dialog_layout_login_acount_psd", "secret7");
        check(reg);
        click(reg, "submit");
        waitUntil("the server's answer", () -> "该账号已被注册".equals(toast()));
        assertTrue(reg.isShowing());
        // A refused registration loads nothing into the page: the last URL is still the game's
        // own.
        assertEquals(gameUrl(), lastUrl());

        type(reg, "dialog_layout_login_acount_editacount", "player7");
        type(reg, "dialog_layout_login_acount_psd", "secret7");
        check(reg);
        click(reg, "submit");
        assertLoginCallback();
        assertEquals(server.user("player7").uid, ControlCenter.getInstance().getBaseInfo().gUid);
    }

    @Test
    public void secondStartLogsInByItselfWithTheSavedAccount() throws Exception {
        server.addUser("player3", "secret3");
        accountLogin(freshLoginScreen(), "player3", "secret3");
        String first = assertLoginCallback();

        restart();
        page().apkLogin();
        // The second start logs in with no dialog shown, under a new session token.
        assertNotEquals(first, assertLoginCallback());
        assertEquals(0, showingCount());
    }

    @Test
    public void accountLoginWithWrongThenRightPassword() {
        server.addUser("player1", "secret1");
        Dialog account = freshLoginScreen();
        accountLogin(account, "player1", "wrong12");
        waitUntil("the server's answer", () -> "密码错误".equals(toast()));
        assertTrue(account.isShowing());
        // A server-refused login tells the page youyuResult('-2') and leaves the account screen
        // open.
        assertEquals("javascript:youyuResult('-2')", lastUrl());

        accountLogin(account, "player1", "secret1");
        assertLoginCallback();
    }

    /** A fresh install offers the name init handed out; it has no password, so login says why. */
    @Test
    public void defaultNameAndShortAccountAreRefused() {
        Dialog account = freshLoginScreen();
        String name = text(account, "dialog_layout_login_acount_editacount");
        assertTrue(name.length() > 0);
        // The offered name does not exist on the server yet.
        assertNull(server.user(name));
        int shown = ShadowDialog.getShownDialogs().size();
        click(account, "submit");
        assertEquals("账号或密码都不能为空！", toast());
        // The empty-password check happens at the click and opens no dialog; the shown-dialog
        // count stays the same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        accountLogin(account, name, "secret1");
        // With a password the request reaches the server, which does not know the name.
        waitUntil("the server's answer", () -> "账号不存在".equals(toast()));
        assertTrue(account.isShowing());

        shown = ShadowDialog.getShownDialogs().size();
        accountLogin(account, "abc", "secret1");
        // Three characters are refused locally, below the four-character minimum, and again no
        // dialog opens.
        assertEquals("账号不能低于4位字符", toast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The page's last URL is still the failure result from the earlier server answer; the
        // local refusal adds nothing.
        assertEquals("javascript:youyuResult('-2')", lastUrl());
    }

    @Test
    public void phoneLoginWithWrongThenIssuedCodeAndNextStartByCheckCode() throws Exception {
        click(freshLoginScreen(), "login_textview_phone");
        Dialog phone = showing(ZWPhoneLoginDialog.class);
        type(phone, "dialog_layout_login_acount_editacount", PHONE);
        check(phone);
        click(phone, "submit_code");
        waitUntil("the server issues a code", () -> server.smsCode(PHONE) != null);
        String code = server.smsCode(PHONE);
        // Picks a code guaranteed to differ from the issued one, so that the first attempt fails.
        type(phone, "dialog_layout_login_acount_psd", code.equals("000000") ? "111111" : "000000");
        click(phone, "submit");
        waitUntil("the server's answer", () -> "验证码错误".equals(toast()));
        assertTrue(phone.isShowing());

        phone.onBackPressed(); // closed after the failed login, the login choice opens again
        click(showing(ZWLoginDialog.class), "layout_phone");
        phone = showing(ZWPhoneLoginDialog.class);
        type(phone, "dialog_layout_login_acount_editacount", PHONE);
        check(phone);
        // The number is typed again on the fresh dialog, but no new code is requested; the code
        // issued earlier is used.
        type(phone, "dialog_layout_login_acount_psd", code);
        click(phone, "submit");
        String first = assertLoginCallback();
        // A phone login stores the phone number as the user name.
        assertEquals(PHONE, ControlCenter.getInstance().getBaseInfo().userName);

        restart();
        page().apkLogin();
        assertNotEquals(first, assertLoginCallback());
        assertEquals(0, showingCount());
    }

    @Test
    public void passwordRecoveryByPhoneThenLoginWithTheNewPassword() {
        // The account has a phone, which recovery needs to match along with the account name.
        server.addUser("player4", "oldpwd4").phone = PHONE;
        Dialog account = freshLoginScreen();
        click(account, "tv_forget_pwd");
        Dialog find = showing(ZwFindPwdByPhoneDialog.class);
        click(find, "tv_contact");
        SobotMainActivity kefu = Robolectric.buildActivity(SobotMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The contact link opens the customer-service activity, which must not finish itself and
        // must load the server's kefu page.
        assertFalse(kefu.isFinishing());
        assertEquals(server.url() + "/kefu/index.html",
                shadowOf((WebView) ((ViewGroup) kefu.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        type(find, "et_account", "player4");
        type(find, "et_phone", PHONE);
        // Holds the server while tapping, as in FloatWindowTest's phone change; the later null
        // toast shows the tap reported no failure.
        synchronized (server) { // a busy server: the tap does not wait for its answer
            click(find, "btn_get_code");
        }
        waitUntil("the server issues a code", () -> server.smsCode(PHONE) != null);
        assertNull("no failure shown", toast());
        type(find, "et_code", server.smsCode(PHONE));
        type(find, "et_pwd", "newpwd4");
        type(find, "et_pwd_2", "newpwd4");
        click(find, "submit");
        // Both the success toast and the recovery dialog closing are awaited together.
        waitUntil("the reset", () -> "密码重置成功,请重新登陆".equals(toast()) && !find.isShowing());
        // The account screen stays open under the recovery dialog and is used again for the logins
        // below.
        assertTrue(account.isShowing());

        accountLogin(account, "player4", "oldpwd4");
        waitUntil("the server's answer", () -> "密码错误".equals(toast()));
        accountLogin(account, "player4", "newpwd4");
        assertLoginCallback();
    }

    // ---- the rules they rest on

    @Test
    public void registerInputRulesAndAgreementPages() {
        click(freshLoginScreen(), "login_textview_reg");
        Dialog reg = showing(ZWRegDialog.class);
        int shown = ShadowDialog.getShownDialogs().size();
        // Each row holds a name, a password and the expected toast. Rows run in order against one
        // dialog. The last row has a valid 15-character name (16 is refused) and a valid password,
        // so only the unchecked agreement box stops it.
        String[][] cases = {{"", "secret1", "账号或密码都不能为空！"}, {"abc", "secret1", "账号不能低于4位字符"},
                {"abcdefghijklmnop", "secret1", "账号不能多于15位字符"}, {"player9", "12345", "密码不能低于6位字符"},
                {"player9", "player9", "账号和密码不能一样！"}, {"玩家player9", "secret1", "账号密码中不能包含中文"},
                {"play er9", "secret1", "账号或密码中不能包含空格"},
                {"abcdefghijklmno", "secret1", "请勾选同意用户协议及隐私协议，即可进入游戏"}};
        for (String[] c : cases) {
            type(reg, "dialog_layout_login_acount_editacount", c[0]);
            type(reg, "dialog_layout_login_acount_psd", c[1]);
            click(reg, "submit");
            // The row's name serves as the assertion message, so a failure shows which case broke.
            assertEquals(c[0], c[2], toast());
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No refused submit opened a dialog, and the valid 15-character name never reached the
        // server.
        assertNull(server.user("abcdefghijklmno"));

        click(reg, "login_textview_user_xieyi");
        assertEquals(server.url() + "/agreement/reg.html", pageOf(showing(WebDialog.class)));
        // Closes the latest dialog, the WebDialog, before the privacy link is tapped.
        dialog().dismiss();
        click(reg, "login_textview_privacy");
        assertEquals(server.url() + "/agreement/privacy.html", pageOf(showing(WebDialog.class)));
    }

    @Test
    public void phoneNumberRule() {
        click(freshLoginScreen(), "login_textview_phone");
        Dialog phone = showing(ZWPhoneLoginDialog.class);
        type(phone, "dialog_layout_login_acount_editacount", PHONE);
        click(phone, "submit_code");
        // The agreement check comes before the number check: a valid number with the box unchecked
        // still gets the agreement toast.
        assertEquals("请勾选同意用户协议及隐私协议，即可进入游戏", toast());
        check(phone);
        String[][] cases = {{"", "手机号不能为空!"}, {"10012345678", "手机号码格式错误!"}, {"1380013800", "手机号码格式错误!"},
                {"138001380000", "手机号码格式错误!"}};
        for (String[] c : cases) {
            type(phone, "dialog_layout_login_acount_editacount", c[0]);
            click(phone, "submit_code");
            assertEquals(c[0], c[1], toast());
            // A refused number never gets a code from the server.
            assertNull(server.smsCode(c[0]));
        }
        // timeAuth stays 0 after all these taps, so refused requests never start the countdown.
        assertEquals(0, uiState.timeAuth);

        // This link on the phone screen switches to the account screen, whose forgot link opens
        // recovery. That dialog checks numbers with a message of its own.
        click(phone, "login_textview_phone");
        click(showing(ZWAcountLoginDialog.class), "tv_forget_pwd");
        Dialog find = showing(ZwFindPwdByPhoneDialog.class);
        type(find, "et_account", "player4");
        type(find, "et_phone", "10012345678");
        click(find, "btn_get_code");
        assertEquals("手机号不正确", toast());
        assertNull(server.smsCode("10012345678"));
    }

    @Test
    public void codeRequestsShareOneCountdownWindowOf120Seconds() {
        click(freshLoginScreen(), "login_textview_phone");
        Dialog phone = showing(ZWPhoneLoginDialog.class);
        check(phone);
        type(phone, "dialog_layout_login_acount_editacount", PHONE);
        click(phone, "submit_code");
        waitUntil("the server issues a code", () -> server.smsCode(PHONE) != null);
        View button = view(phone, "submit_code");
        // During the window the button shows the seconds left and is disabled.
        waitUntil("the countdown", () -> text(phone, "submit_code").matches("\\d+秒内有效"));
        assertFalse(button.isEnabled());

        String other = "13900139000";
        type(phone, "dialog_layout_login_acount_editacount", other);
        click(phone, "submit_code");
        // A different number gets no code inside the window, because the window is shared, not
        // kept per number.
        assertNull(server.smsCode(other));

        // Subtracting 120001, one more than 120 s in milliseconds, moves the window's start far
        // enough back that it has run out.
        uiState.timeAuth -= 120001; // the window's 120 s have gone by
        waitUntil("the window ends", () -> button.isEnabled() && "获取验证码".equals(text(phone, "submit_code")));
        click(phone, "submit_code");
        waitUntil("the server issues a code", () -> server.smsCode(other) != null);
    }

    @Test
    public void failedAutomaticLoginTurnsItOffThenTheSavedAccountsAreOffered() throws Exception {
        server.addUser("player5", "secret5");
        Dialog account = freshLoginScreen();
        String offered = text(account, "dialog_layout_login_acount_editacount");
        accountLogin(account, "player5", "secret5");
        assertLoginCallback();
        // Changing the server's password makes the saved credentials fail on the next automatic
        // login.
        server.user("player5").password = "changed";

        restart();
        page().apkLogin();
        showing(ZWLoginDialog.class);
        assertEquals("密码错误", toast());
        // The failed automatic login falls back to the choice dialog, shows the server's answer
        // and tells the page of the failure.
        assertEquals("javascript:youyuResult('-2')", lastUrl());

        restart();
        page().apkLogin();
        // On the next start automatic login is off. The account screen opens filled with the saved
        // name and password.
        account = showing(ZWAcountLoginDialog.class);
        assertEquals("player5", text(account, "dialog_layout_login_acount_editacount"));
        assertEquals("secret5", text(account, "dialog_layout_login_acount_psd"));
        click(account, "tv_account_list");
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        // The list holds two entries, the saved player5 and the name offered at first; picking the
        // second fills that name with an empty password.
        assertEquals(2, list.getListView().getAdapter().getCount());
        list.performItemClick(1);
        assertEquals(offered, text(account, "dialog_layout_login_acount_editacount"));
        assertEquals("", text(account, "dialog_layout_login_acount_psd"));
    }

    /** Init's switches: 1 hides that way; with quick registration off, the phone screen offers no other way. */
    @Test
    public void loginSwitchesHideTheirEntries() {
        // With this setting the choice dialog shows only its title and the account and phone
        // entries. The phone screen offers neither registration nor the account-password switch.
        server.setLoginWays(0, 0, 1);
        click(freshLoginScreen(), "float_close");
        Dialog choice = showing(ZWLoginDialog.class);
        assertEquals(Arrays.asList("请选择登录方式", "账号登录", "手机号登录"), texts(choice));
        click(choice, "layout_phone");
        Dialog phone = showing(ZWPhoneLoginDialog.class);
        assertFalse(texts(phone).contains("注册账号"));
        assertFalse(texts(phone).contains("账号密码登录"));
    }

    // ---- helpers

    private Dialog freshLoginScreen() {
        // On a freshly started shell, apkLogin opens the account-login dialog first.
        startShell();
        page().apkLogin();
        return showing(ZWAcountLoginDialog.class);
    }

    private void accountLogin(Dialog account, String name, String password) {
        type(account, "dialog_layout_login_acount_editacount", name);
        type(account, "dialog_layout_login_acount_psd", password);
        click(account, "submit");
    }

    /** Waits for the page's login callback; it carries the app id and the session's token. */
    private String assertLoginCallback() {
        // Waits only for the prefix, then compares the full text, so a wrong payload fails on a
        // visible mismatch rather than on a timeout.
        waitUntil("the login callback", () -> lastUrl().startsWith("javascript:youyuLoginCallback("));
        String sid = ControlCenter.getInstance().getBaseInfo().gSessionId;
        // The payload carries appid 100 and the session id as token. The token is returned so that
        // a later start can be shown to open a new session.
        assertEquals("javascript:youyuLoginCallback('{\"appid\":\"100\",\"token\":\"" + sid + "\"}')", lastUrl());
        return sid;
    }

    private void restart() throws Exception {
        // A new process and shell, so that saved account data is read as it is on a real second
        // start.
        restartProcess();
        startShell();
    }

    private static int showingCount() {
        int n = 0;
        // Dismissed dialogs stay in Robolectric's shown list, so only those still showing are
        // counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.isShowing() ? 1 : 0;
        }
        return n;
    }

    private static String pageOf(Dialog web) {
        // Takes the WebDialog's layout as the content frame's first child, a ViewGroup whose
        // second child is the WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) web.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
    }

    /**
     * setChecked changes the state without a click, so only check-change listeners run.
     */
    private static void check(Dialog d) {
        ((CheckBox) view(d, "dialog_checkbox")).setChecked(true);
    }
}

/*
 * Drives the SDK's floating menu under Robolectric. Each test starts the shell, logs a StubServer
 * account in, then taps the float button and the dialogs it opens. It checks what the views,
 * toasts, server records and ControlCenter state show. Small helpers find views by resource name
 * in the activity's decor view, open the home dialog through the button, and submit role data
 * through the page so that role-dependent entries such as the wallet and VIP registration work.
 * Server answers are awaited with waitUntil rather than asserted at once.
 */
package com.belnotec.yegameSdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sdk.ChannelSDK;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.Activity.GiftActivity;
import com.sdk.inner.ui.Activity.WebViewActivity;
import com.sdk.inner.ui.dialog.FloatGZHDialog;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.ui.dialog.FloatMessageContentDialog;
import com.sdk.inner.ui.dialog.FloatUserDialog;
import com.sdk.inner.ui.dialog.ZwVipRegisterDialog;
import com.sdk.inner.ui.dialog.ZwVipRegisterRuleDialog;
import com.sdk.inner.ui.login.BindingDialog;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float button and the user center it opens, after a login through the shell's dialogs. */
public class FloatWindowTest extends ShellTestBase {

    /**
     * The role that submitRole sends. Its roleID and serverID come back as role_id and server_id
     * in the wallet link, and as roleId in the VIP record.
     */
    private static final String ROLE = "{\"roleID\":\"r1001\",\"roleName\":\"hero\",\"roleLevel\":\"5\","
            + "\"serverID\":7,\"serverName\":\"s7\"}";

    /**
     * The account the current test created on the server. Some tests set fields before login
     * (nickname, phone); later they read uid, phone, password, vip and vipInfo to check what the
     * server stored.
     */
    private StubServer.User user;

    /**
     * Resolves an id from its resource name through ResourceUtil against the activity, so lookups
     * follow the SDK's own resource names.
     */
    private int id(String name) {
        return ResourceUtil.getIdResIDByName(activity, name);
    }

    private View button() {
        // Searches the whole decor view. The result is null until the float view has been added,
        // which the first test asserts before login.
        return activity.getWindow().getDecorView().findViewById(id("float_menu_button"));
    }

    /** The floating view (the button with its red point) as the window shows it. */
    private boolean buttonShown() {
        View v = button();
        // isShown is true only when the view and every ancestor are visible. A hidden parent
        // therefore counts as hidden too, as the destroy check relies on.
        return v != null && v.isShown();
    }

    private boolean redShown() {
        // No null check: call only once the float view exists, after a login, or findViewById
        // returns null and this throws.
        return activity.getWindow().getDecorView().findViewById(id("float_menu_red")).isShown();
    }

    private void startAndLogin() {
        startShell();
        user = server.addUser("player1", "secret1");
        logIn("player1", "secret1");
    }

    /**
     * The cast throws if the click left some other dialog as the latest one. This also asserts
     * that the button opens the home menu.
     */
    private FloatHomeDialog openHome() {
        button().performClick();
        return (FloatHomeDialog) dialog();
    }

    private void submitRole() {
        // Submits the role with type 2 through the page. The wait ends once ControlCenter's base
        // info holds extraData, which the wallet and VIP entries depend on.
        page().apkSubmitInfo(2, ROLE);
        waitUntil("the role data arrives", () -> ControlCenter.getInstance().getBaseInfo().extraData != null);
    }

    private Intent nextActivity() {
        // Robolectric hands out each started intent once. A null result means nothing was started
        // since the last call, which is how the tests assert that no page opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void floatButtonShowsAfterLoginAndOpensHomeWithNicknameAndUid() {
        startShell();
        // Before login the float view is not in the window at all, not merely hidden.
        assertNull(button());
        user = server.addUser("player1", "secret1");
        // The nickname is set before login so that the home dialog receives it with the login
        // data.
        user.nickname = "勇者";
        logIn("player1", "secret1");
        assertTrue(buttonShown());

        FloatHomeDialog home = openHome();
        assertTrue(home.isShowing());
        List<String> texts = texts(home);
        assertTrue(texts.contains("账号：勇者"));
        assertTrue(texts.contains("用户ID：" + user.uid));
        // The button is hidden while the home menu shows, and it returns when the menu closes.
        assertFalse("the button steps aside while the menu is open", buttonShown());

        view(home, "float_close").performClick();
        assertFalse(home.isShowing());
        assertTrue(buttonShown());
    }

    @Test
    public void bindPhoneRejectsAWrongCodeAndBindsWithTheIssuedOne() {
        startAndLogin();
        FloatHomeDialog home = openHome();
        view(home, "rl_menu_account").performClick();
        FloatUserDialog account = (FloatUserDialog) dialog();
        assertTrue(texts(account).contains("手机绑定：未绑定"));
        view(account, "rl_user_bind").performClick();
        BindingDialog bind = (BindingDialog) dialog();

        type(bind, "et_phone", "13800000001");
        view(bind, "btn_get_code").performClick();
        waitUntil("the server issues a code", () -> server.smsCode("13800000001") != null);
        String code = server.smsCode("13800000001");
        // Picks a code guaranteed to differ from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        type(bind, "et_code", code.equals("000000") ? "111111" : "000000");
        view(bind, "submit").performClick();
        waitUntil("the wrong code is refused", () -> "验证码错误".equals(toast()));
        assertTrue(bind.isShowing());
        // The refused code leaves the server record untouched: the phone is still empty.
        assertEquals("", user.phone);

        type(bind, "et_code", code);
        view(bind, "submit").performClick();
        waitUntil("the phone is bound", () -> !bind.isShowing());
        assertEquals("绑定成功", toast());
        assertEquals("13800000001", user.phone);
        // The account dialog stays open under the binding dialog, and its binding line updates
        // after success.
        assertTrue(texts(account).contains("手机绑定：已绑定"));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenLogsOutAndTheNewOneWorks() {
        startAndLogin();
        FloatHomeDialog home = openHome();
        view(home, "rl_menu_account").performClick();
        view(dialog(), "rl_user_change_pwd").performClick();
        Dialog change = dialog();
        // Keeps the stored password value to prove that the refused attempt changed nothing on the
        // server.
        String oldHash = user.password;

        type(change, "edit_old_password", "wrong11");
        type(change, "edit_new_password", "newpass1");
        type(change, "edit_new_password_confirm", "newpass1");
        view(change, "submit").performClick();
        // Asserted right after the click with no wait, unlike the later server-backed steps.
        assertEquals("原密码输入错误", toast());
        assertEquals(oldHash, user.password);

        type(change, "edit_old_password", "secret1");
        view(change, "submit").performClick();
        waitUntil("the password changes", () -> !change.isShowing());
        assertEquals("密码重置成功,请重新登陆", toast());
        assertFalse(home.isShowing());
        // The session is still active right after the success; the logout follows after a delay,
        // so it is awaited.
        assertTrue("logged out only after 2 s", ControlCenter.getInstance().isLogin());
        waitUntil("the logout", () -> !ControlCenter.getInstance().isLogin());
        // After logout the float button is hidden until the new password logs in again.
        assertFalse(buttonShown());

        typeLogin("player1", "newpass1");
        assertTrue(buttonShown());
    }

    @Test
    public void changePasswordByPhoneWithTheIssuedCode() {
        startShell();
        user = server.addUser("player1", "secret1");
        // The phone is set on the account before login, so the number typed later belongs to this
        // user.
        user.phone = "13800000002";
        logIn("player1", "secret1");
        openHome();
        view(dialog(), "rl_menu_account").performClick();
        view(dialog(), "rl_user_change_pwd_phone").performClick();
        Dialog change = dialog();
        type(change, "et_phone", "13800000002");
        synchronized (server) { // a busy server: the tap does not wait for its answer
            view(change, "btn_get_code").performClick();
        }
        // Once the synchronized block ends the server can answer. Waiting for the code and then
        // finding no toast shows that the tap returned early without reporting a failure.
        waitUntil("the server issues a code", () -> server.smsCode("13800000002") != null);
        assertNull("no failure shown", toast());
        type(change, "et_pwd", "phonepw1");
        type(change, "et_pwd_2", "phonepw1");
        type(change, "et_code", server.smsCode("13800000002"));
        view(change, "submit").performClick();
        // A successful phone reset ends the session, as the old-password change does; the new
        // password must then work.
        waitUntil("the logout", () -> !ControlCenter.getInstance().isLogin());

        typeLogin("player1", "phonepw1");
    }

    @Test
    public void twoMessagesShowAsABadgeAndOpeningOneMarksItRead() {
        startShell();
        server.addUser("player1", "secret1");
        // Keeps the first item's id to check later that it lands in the read-id cache.
        String first = server.addNews("第一条", "内容一");
        server.addNews("第二条", "内容二");
        logIn("player1", "secret1");
        FloatHomeDialog home = openHome();
        // Two unread items show as the count 2 on the home menu's message badge.
        assertEquals("2", ((android.widget.TextView) view(home, "float_icon_message_red")).getText().toString());

        view(home, "rl_menu_message").performClick();
        Dialog list = dialog();
        ListView items = (ListView) view(list, "lv_message");
        // populateItems makes the ListView build its rows, so that performItemClick(0) has an item
        // to click.
        shadowOf(items).populateItems();
        shadowOf(items).performItemClick(0);
        FloatMessageContentDialog content = (FloatMessageContentDialog) dialog();
        // Opening an item closes the list dialog.
        assertFalse(list.isShowing());
        assertTrue(texts(content).contains("内容一"));
        waitUntil("the item's image loads", () -> ((ImageView) view(content, "iv_pic")).getDrawable() != null);
        // The home badge and FloatMessageManager's unread count both drop from 2 to 1 once the
        // first item is opened.
        assertEquals("1", ((android.widget.TextView) view(home, "float_icon_message_red")).getText().toString());
        assertEquals(1, FloatMessageManager.getInstance().getNewMessageSize());

        view(content, "float_close").performClick();
        // Closing the content dialog leaves the home menu showing.
        assertTrue(home.isShowing());

        // the read id is kept: after logging out and in again one message is still new
        view(home, "float_btn_exit").performClick();
        typeLogin("player1", "secret1");
        // The read state survives a logout and a new login: one item is still new, and the first
        // id is still cached.
        assertEquals(1, FloatMessageManager.getInstance().getNewMessageSize());
        assertTrue(FloatMessageManager.getInstance().getReadMessageIdsCache().contains(first));
    }

    @Test
    public void publicAccountDialogShowsTheServersNameAndCode() {
        startAndLogin();
        view(openHome(), "rl_menu_gzh").performClick();
        FloatGZHDialog gzh = (FloatGZHDialog) dialog();
        // Both the account name text and the code image arrive from the server, so each is
        // awaited.
        waitUntil("the name arrives", () -> texts(gzh).contains("官方公众号"));
        waitUntil("the code loads", () -> ((ImageView) view(gzh, "iv_qrcode")).getDrawable() != null);
    }

    @Test
    public void customerServiceOpensItsPage() {
        startAndLogin();
        view(openHome(), "rl_menu_service").performClick();
        Intent started = nextActivity();
        // The intent targets the customer-service activity and carries the KEFU_URL string
        // resource as its address extra.
        assertEquals(SobotMainActivity.class.getName(), started.getComponent().getClassName());
        String kefu = activity.getString(ResourceUtil.getStringResIDByName(activity, "KEFU_URL"));
        assertEquals(kefu, started.getStringExtra("address"));

        SobotMainActivity page = Robolectric.buildActivity(SobotMainActivity.class, started).setup().get();
        // The WebView is taken as the first child of the activity's content frame, and it must
        // have loaded that same address.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(kefu, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void walletNeedsRoleDataThenOpensTheRedPackOrGiftPage() {
        // The purse setting starts as (true, false), which makes the wallet entry visible and,
        // once a role exists, opens the page; (false, false) later yields the refusal toast.
        server.setPurse(true, false);
        startAndLogin();
        FloatHomeDialog home = openHome();
        assertTrue(view(home, "rl_menu_wallet").isShown());
        view(home, "rl_menu_wallet").performClick();
        // Without role data the tap only shows a toast and starts nothing.
        assertEquals("请先进入游戏再来看我哟", toast());
        assertNull(nextActivity());

        submitRole();
        view(home, "rl_menu_wallet").performClick();
        Intent started = nextActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String sid = ControlCenter.getInstance().getBaseInfo().gSessionId;
        assertEquals("https:" + server.url().substring(5) + "/redpack/index.html?game_id=100&role_id=r1001"
                + "&server_id=7&uid=" + user.uid + "&token=" + sid, started.getStringExtra("url"));
        server.setPurse(false, false);
        view(home, "rl_menu_wallet").performClick();
        assertEquals("该角色不可以参与活动", toast());
        assertNull(nextActivity());

        // apps 200067 and 200069 take the gift page, its sign split off the link and joined again
        ControlCenter.getInstance().getBaseInfo().gAppId = "200067";
        view(home, "rl_menu_wallet").performClick();
        started = nextActivity();
        assertEquals(GiftActivity.class.getName(), started.getComponent().getClassName());
        // The gift link ends at the bare question mark. The sign travels as a separate extra, and
        // GiftActivity appends sign=<value> before loading it.
        String page = "https:" + server.url().substring(5) + "/gift/index.html?";
        assertEquals(page, started.getStringExtra("url"));
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) gift.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page + "sign=" + started.getStringExtra("sign"),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void vipRegisterSubmitsAndThenShowsTheRules() {
        server.setVip(true);
        startAndLogin();
        // Before role data the VIP entry is hidden even with VIP enabled on the server.
        assertFalse("no entry before a role is chosen", view(openHome(), "rl_menu_vip_register").isShown());
        // The home menu is closed so that the next openHome builds it again, now with role data.
        view(dialog(), "float_close").performClick();
        submitRole();

        FloatHomeDialog home = openHome();
        assertTrue(view(home, "rl_menu_vip_register").isShown());
        // The VIP red point shows until a registration has been submitted.
        assertTrue(view(home, "float_vip_red").isShown());
        view(home, "rl_menu_vip_register").performClick();
        ZwVipRegisterDialog vip = (ZwVipRegisterDialog) dialog();
        type(vip, "et_qq", "12345");
        type(vip, "et_birthday", "1990-01-01");
        type(vip, "et_phone", "13800000003");
        view(vip, "submit").performClick();
        waitUntil("the registration is sent", () -> !vip.isShowing());
        assertEquals("提交成功", toast());
        assertTrue(user.vip);
        // The server stores the typed phone together with roleId r1001 taken from the submitted
        // role.
        assertEquals("13800000003", user.vipInfo.optString("phone"));
        assertEquals("r1001", user.vipInfo.optString("roleId"));

        view(home, "float_close").performClick();
        home = openHome();
        // A freshly opened menu drops the VIP red point once the user is registered.
        assertFalse(view(home, "float_vip_red").isShown());
        view(home, "rl_menu_vip_register").performClick();
        // After registration the same entry opens the rules dialog instead of the form.
        assertTrue(dialog() instanceof ZwVipRegisterRuleDialog);
    }

    @Test
    public void exitButtonLogsOutAndHidesTheButton() {
        startAndLogin();
        FloatHomeDialog home = openHome();
        view(home, "float_btn_exit").performClick();
        assertFalse(ControlCenter.getInstance().isLogin());
        assertFalse(home.isShowing());
        assertFalse(buttonShown());
        // dialog() now returns a different showing dialog: the login screen returns after the
        // exit.
        assertTrue("the login comes back", dialog() != home && dialog().isShowing());
    }

    @Test
    public void floatMenuFlagsAndActivityDestroyReachTheButton() {
        startShell();
        // A flag set before login adds no view; the button only appears after logIn.
        ChannelSDK.getInstance().wdSetFloatMenu(1);
        assertNull("nothing shows before a login", button());
        server.addUser("player1", "secret1");
        logIn("player1", "secret1");

        // As observed here: 2 hides the button, 3 keeps it hidden, and 1 shows it.
        ChannelSDK.getInstance().wdSetFloatMenu(2);
        assertFalse(buttonShown());
        ChannelSDK.getInstance().wdSetFloatMenu(3);
        assertFalse("normal state keeps it hidden", buttonShown());
        ChannelSDK.getInstance().wdSetFloatMenu(1);
        assertTrue(buttonShown());
        button().performClick();
        // Clicking opens the menu, which hides the button. Flag 3 then shows it again.
        assertFalse(buttonShown());
        ChannelSDK.getInstance().wdSetFloatMenu(3);
        assertTrue("normal state brings the stepped-aside button back", buttonShown());

        controller.destroy();
        // After the activity is destroyed the button is still in the hierarchy, but its parent is
        // GONE.
        assertEquals(View.GONE, ((View) button().getParent()).getVisibility());
    }

    @Test
    public void redPointNeedsThreeAccountVisitsNoPublicAccountFlagNoNewMessagesAndNoPageFlag() {
        startAndLogin();
        // Asks for the red state to be worked out again with the page's own flag off. The first
        // result shows the red point because the account mark is still set.
        page().apkCheckRedState(false);
        waitUntil("the red state is applied", this::redShown);

        // each visit of the account page counts; from the third the account mark is gone
        FloatHomeDialog home = openHome();
        // Each of the first three visits to the account page still finds the account mark; after
        // the third it is gone.
        for (int i = 1; i <= 3; i++) {
            assertTrue(view(home, "float_icon_account_red").isShown());
            view(home, "rl_menu_account").performClick();
            view(dialog(), "float_close").performClick();
        }
        assertFalse(view(home, "float_icon_account_red").isShown());
        view(home, "float_close").performClick();
        // With the account mark gone and nothing else set, the red point clears when the menu
        // closes.
        assertFalse("cleared once the menu closes", redShown());

        // the public-account flag turns it on until the public account is opened
        CommonFunctionUtils.setSharePreferences(activity, FloatHomeDialog.WX_GONGZHONGHAO + "player1", true);
        page().apkCheckRedState(false);
        waitUntil("the red state is applied", this::redShown);
        home = openHome();
        assertTrue(view(home, "float_icon_gongzhonghao_red").isShown());
        view(home, "rl_menu_gzh").performClick();
        // Opening the public account clears its mark at once, before the dialog closes.
        assertFalse(view(home, "float_icon_gongzhonghao_red").isShown());
        view(dialog(), "float_close").performClick();
        view(home, "float_close").performClick();
        assertFalse(redShown());

        // the page's flag turns it on while the SDK has nothing new
        page().apkCheckRedState(true);
        waitUntil("the page's red state is applied", this::redShown);
        // The page's flag alone controls the red point here: true shows it and false clears it
        // again.
        page().apkCheckRedState(false);
        waitUntil("the page's red state is cleared", () -> !redShown());

        // a new message turns it on
        server.addNews("新消息", "内容");
        // Fetching messages gives FloatMessageManager a new item, which is enough to turn the red
        // point on.
        FloatMessageManager.getInstance().requestMessage(activity);
        page().apkCheckRedState(false);
        waitUntil("the red state is applied", this::redShown);
    }
}

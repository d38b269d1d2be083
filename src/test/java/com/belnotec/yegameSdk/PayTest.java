/*
 * Robolectric tests of the page's apkPay call. Each test opens PayDialog, picks a channel row by
 * its type and presses pay_submit, then follows that channel's path to what the page receives:
 * youyuPayResult with the order id, or youyuResult('-3'). The paths are an H5PayActivity started
 * with the order's URL, a coin confirmation dialog, an order check when the dialog regains focus,
 * or a direct charge on the server. Shared state is the user set by login and lastSubmit, which
 * carries the last press time between submit calls so each press falls outside the dialog's
 * one-second repeat-click window. Orders and balances are read back from the stub server.
 */
package com.belnotec.yegameSdk;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayForTests;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.Activity.H5PayActivity;
import com.sdk.inner.ui.dialog.ZwYoubiPayConfirmDialog;
import com.sdk.inner.ui.dialog.ZwYoubiPayTipsDialog;
import com.sdk.inner.ui.pay.PayDialog;
import com.sdk.inner.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's apkPay through the pay dialog and each of its channels to what the page receives. */
public class PayTest extends ShellTestBase {

    /**
     * Role data some tests submit first; the red-pack channel "101" is used only after it.
     */
    private static final String ROLE = "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\","
            + "\"serverID\":1,\"serverName\":\"s1\",\"createTime\":1}";
    /**
     * What the page gets for every cancelled, failed or refused pay in these tests.
     */
    private static final String UNPAID = "javascript:youyuResult('-3')";

    /**
     * Set by login; still null in a test that never calls it.
     */
    private StubServer.User user;
    /**
     * Starts at 0, so the first submit of a test never waits.
     */
    private long lastSubmit;

    @Test
    public void theDialogListsTheServersChannelsSortedForEachProductAndCloseCancels() {
        startShell();
        login();
        // the server sends them keyed by type; the offered order is in each one's "order"
        server.setPayChannels("101", "3", "21", "10");
        PayDialog gem = openPay("gem", 600);
        assertEquals(Arrays.asList("101", "3", "21", "10"), types(gem));
        // The price 600 is shown as 6 yuan, so totals are in hundredths.
        assertTrue(texts(gem).containsAll(Arrays.asList("gem", "6元")));
        view(gem, "float_close").performClick();
        assertFalse(gem.isShowing());
        waitUntil("the page hears of the cancel", () -> UNPAID.equals(lastUrl()));

        PayDialog box = openPay("box", 800);
        assertTrue(texts(box).containsAll(Arrays.asList("box", "8元")));
        // Opening and cancelling the dialog create no order on the server.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void alipayEndsUnpaidAndPaysOnlyWhenTheStandInIsSetPaid() {
        startShell();
        login();
        PayDialog gem = openPay("gem", 600);
        submit(gem, "3");
        H5PayActivity page = payPage();
        StubServer.Order order = lastOrder();
        assertEquals("3", order.channel);
        alipayPageOpens(page);
        waitUntil("the page hears it is unpaid", () -> UNPAID.equals(lastUrl()));
        // After the unpaid result, both the pay page and the pay dialog have closed, and the order
        // is marked "unpaid".
        assertTrue(page.isFinishing());
        assertFalse(gem.isShowing());
        assertEquals("unpaid", order.status);

        AlipayForTests.setPaid(true);
        try {
            submit(openPay("box", 800), "3");
            H5PayActivity boxPage = payPage();
            String id = lastOrder().id;
            alipayPageOpens(boxPage);
            waitUntil("the page gets the order id", () -> ("javascript:youyuPayResult('" + id + "')").equals(lastUrl()));
        } finally {
            // Reset in finally so other tests see the unpaid default even if this one fails.
            AlipayForTests.setPaid(false);
        }
    }

    @Test
    public void wechatChecksTheOrderWhenThePlayerComesBack() {
        startShell();
        login();
        PayDialog gem = openPay("gem", 600);
        submit(gem, "10");
        waitUntil("the missing app is told", () -> "未安装微信".equals(toast()));
        // Without the package, only a toast appears and no order is made.
        assertTrue(server.orders().isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // The same dialog is still open after the toast, so it is submitted again.
        submit(gem, "10");
        Intent intent = startedPayPage();
        assertEquals(server.url() + "/pay/h5/" + lastOrder().id, intent.getStringExtra("url"));
        assertEquals("https://pay.sdkhost.example", intent.getStringExtra("referer"));
        // Regaining focus stands for the player coming back; the order is still unpaid, so the
        // page gets -3 and the dialog closes.
        gem.onWindowFocusChanged(true);
        waitUntil("the page hears it is unpaid", () -> UNPAID.equals(lastUrl()));
        assertFalse(gem.isShowing());

        PayDialog box = openPay("box", 800);
        submit(box, "10");
        startedPayPage();
        String id = lastOrder().id;
        // Marking the order paid before focus returns makes the check report its id.
        server.markPaid(id);
        box.onWindowFocusChanged(true);
        waitUntil("the page gets the order id", () -> ("javascript:youyuPayResult('" + id + "')").equals(lastUrl()));
    }

    @Test
    public void coinsPayFromTheBalanceTheServerReports() {
        startShell();
        login();
        server.creditCoins(user.uid, 100);
        PayDialog gem = openPay("gem", 600);
        assertEquals("游币支付|当前剩余游币：100个", row(gem, "21"));
        submit(gem, "21");
        Dialog confirm = dialog();
        assertTrue(confirm instanceof ZwYoubiPayConfirmDialog);
        assertTrue(texts(confirm).contains("本次支付将使用 60 游币，确认支付吗？"));
        view(confirm, "btn_confirm").performClick();
        // The result is awaited only after the server shows the order as paid.
        waitUntil("an order is paid", () -> !server.orders().isEmpty() && "paid".equals(lastOrder().status));
        String id = lastOrder().id;
        waitUntil("the page gets the order id", () -> ("javascript:youyuPayResult('" + id + "')").equals(lastUrl()));
        assertEquals(40, server.balance(user.uid).coins);
        assertFalse(gem.isShowing());
    }

    @Test
    public void redPackBalancePaysAfterTheRoleIsReported() {
        startShell();
        login();
        page().apkSubmitInfo(2, ROLE);
        server.creditBalance(user.uid, 8);
        PayDialog box = openPay("box", 800);
        assertEquals("红包余额支付|需足够余额，当前余额：8元", row(box, "101"));
        submit(box, "101");
        waitUntil("an order is made", () -> !server.orders().isEmpty());
        String id = lastOrder().id;
        waitUntil("the page gets the order id", () -> ("javascript:youyuPayResult('" + id + "')").equals(lastUrl()));
        assertEquals("paid", lastOrder().status);
        assertEquals(0, server.balance(user.uid).money);
    }

    @Test
    public void platformCoinPaysAndTicketsGiveTheServersMessage() {
        startShell();
        login();
        server.setPayChannels("6", "4");
        server.creditPlatformCoin(user.uid, 6);
        PayDialog gem = openPay("gem", 600);
        submit(gem, "6");
        waitUntil("an order is made", () -> !server.orders().isEmpty());
        String id = lastOrder().id;
        waitUntil("the page gets the order id", () -> ("javascript:youyuPayResult('" + id + "')").equals(lastUrl()));
        assertFalse(gem.isShowing());

        PayDialog box = openPay("box", 800);
        submit(box, "4");
        waitUntil("the page hears it is unpaid", () -> UNPAID.equals(lastUrl()));
        waitUntil("the server's reason shows", () -> "余额不足".equals(toast()));
        assertEquals(1, server.orders().size());
    }

    @Test
    public void withoutChannelsTheH5PayPageOpensWithTheOrdersUrl() {
        startShell();
        login();
        server.setPayChannels();
        page().apkPay(product("gem", 600));
        Intent intent = startedPayPage();
        StubServer.Order order = lastOrder();
        assertEquals("h5", order.channel);
        assertEquals(server.url() + "/pay/h5/" + order.id, intent.getStringExtra("url"));
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertFalse(dialog() instanceof PayDialog);
    }

    @Test
    public void payNeedsALoginAndAVerifiedName() {
        startShell();
        page().apkPay(product("gem", 600));
        waitUntil("the page hears it is not logged in", () -> UNPAID.equals(lastUrl()));

        server.setRealNameCheck(true);
        login();
        Dialog first = ControlUI.getInstance().mIDVerifyForceDialog;
        // The verification dialog shown at login is closed, so the one the pay opens can be told
        // apart by identity.
        first.dismiss();
        page().apkPay(product("gem", 600));
        waitUntil("the verification dialog opens", () -> ControlUI.getInstance().mIDVerifyForceDialog != first
                && ControlUI.getInstance().mIDVerifyForceDialog.isShowing());
        assertFalse(dialog() instanceof PayDialog);
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void rulesForRepeatedClicksAndTooLittleMoney() {
        startShell();
        login();
        page().apkSubmitInfo(2, ROLE);
        server.setPayChannels("101", "21");
        server.creditBalance(user.uid, 5.99); // reads as 5 yuan, short of 6
        server.creditCoins(user.uid, 59); // 6 yuan takes 60
        PayDialog gem = openPay("gem", 600);
        assertEquals("红包余额支付|需足够余额，当前余额：5元", row(gem, "101"));
        submit(gem, "101");
        // Asserted without waiting: the red pack's shortfall toast appears during the click
        // itself.
        assertEquals("余额不足", toast());
        ShadowToast.reset();
        // Pressed directly, not through submit, so it lands within the second after the last press
        // and must be ignored.
        view(gem, "pay_submit").performClick();
        assertNull("a click within a second of the last is ignored", toast());
        // The direct press counts as a press, so the next submit waits from now.
        lastSubmit = System.currentTimeMillis();

        submit(gem, "21");
        // Too few coins close the pay dialog for the tips dialog and make no order; closing the
        // tips answers -3.
        assertTrue(dialog() instanceof ZwYoubiPayTipsDialog);
        assertFalse(gem.isShowing());
        assertTrue(server.orders().isEmpty());
        click(dialog(), "float_close");
        waitUntil("the page hears the pay ends", () -> UNPAID.equals(lastUrl()));
    }

    private void login() {
        user = server.addUser("payer01", "secret01");
        logIn("payer01", "secret01");
    }

    /**
     * Pay JSON for apkPay; total is in hundredths (600 shows as 6 yuan) and gameOrder is made from
     * the product id.
     */
    private static String product(String id, int cents) {
        return "{\"productID\":\"" + id + "\",\"productName\":\"" + id + "\",\"total\":" + cents
                + ",\"roleID\":\"r1\",\"roleName\":\"hero\",\"serverID\":\"1\",\"serverName\":\"s1\","
                + "\"gameOrder\":\"cp-" + id + "\",\"roleLevel\":3,\"notifyUrl\":\"http://cp.example/n\",\"sign\":\"s\"}";
    }

    private PayDialog openPay(String id, int cents) {
        page().apkPay(product(id, cents));
        // Also requires the product id among the dialog's texts, so a dialog left over from an
        // earlier pay never matches.
        waitUntil("the pay dialog for " + id + " shows", () -> dialog() instanceof PayDialog && dialog().isShowing()
                && texts(dialog()).contains(id));
        return (PayDialog) dialog();
    }

    private List<String> types(PayDialog d) {
        // Types in the list's own order, which is the order shown to the player.
        ListView list = (ListView) view(d, "lv_paylist");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((PayChannelBean) list.getItemAtPosition(i)).getType());
        }
        return out;
    }

    /** The name and balance line of a channel's row. */
    private String row(PayDialog d, String type) {
        ListView list = (ListView) view(d, "lv_paylist");
        // Builds the row's view from the adapter at that type's position and joins the name and
        // balance texts with "|".
        View v = list.getAdapter().getView(types(d).indexOf(type), null, list);
        return ((TextView) v.findViewById(ResourceUtil.getIdResIDByName(activity, "tv_pay_name"))).getText() + "|"
                + ((TextView) v.findViewById(ResourceUtil.getIdResIDByName(activity, "tv_pay_balance"))).getText();
    }

    /** Picks a channel and presses 确认支付 once the dialog's one-second click window has passed. */
    private void submit(PayDialog d, String type) {
        shadowOf((ListView) view(d, "lv_paylist")).performItemClick(types(d).indexOf(type));
        // Waits 1100 ms from the last press, 100 ms more than the window; with lastSubmit 10000
        // and now 10300, it sleeps 800.
        long wait = lastSubmit + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Recorded before the click, so the next call measures from this press.
        lastSubmit = System.currentTimeMillis();
        view(d, "pay_submit").performClick();
    }

    private Intent startedPayPage() {
        waitUntil("a pay page starts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the next call sees the pay page started
        // after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5PayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private H5PayActivity payPage() {
        // Starts the pay page from the intent the shell sent.
        return Robolectric.buildActivity(H5PayActivity.class, startedPayPage()).setup().get();
    }

    private static WebView webViewOf(H5PayActivity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // The WebView is the first child of the content view's first child, as H5PayActivity lays
        // it out.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** What the Alipay cashier page does in a browser: it goes on to the Alipay app's URL. */
    private void alipayPageOpens(H5PayActivity page) {
        WebView web = webViewOf(page);
        // The page must first have loaded the newest order's H5 URL.
        assertEquals(server.url() + "/pay/h5/" + lastOrder().id, shadowOf(web).getLastLoadedUrl());
        // Feeds the client an alipays URL for that order, as the page would navigate to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?order=" + lastOrder().id);
    }

    private StubServer.Order lastOrder() {
        // The newest order is the last in the server's list; the list must not be empty.
        List<StubServer.Order> orders = server.orders();
        return orders.get(orders.size() - 1);
    }
}

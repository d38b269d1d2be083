/*
 * Robolectric tests of merge mode. Before each test, mergeswitch "true" is written into the
 * application meta-data, so init, login checks, role data, submitData and orders all go to the
 * stub server's /merge paths. received counts the server's recorded requests by path and field
 * value, which is how a test sees that a call reached the merge server. gameUrl is overridden to
 * the game URL that the merge init reply carries. The last test calls the private parsers
 * parseInitResult and parseChannelConfig by reflection and reads the fields they set with field.
 */
package com.belnotec.yegameSdk;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.widget.ListView;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.ui.WebViewActivity;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.ui.pay.PayDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With meta-data mergeswitch=true the merge layer also talks to its own server through VerifyApi. */
public class MergeModeTest extends ShellTestBase {

    /**
     * Runs before each test, so the shell started by the test reads the switch at init.
     */
    @Before
    public void switchMergeOn() {
        meta().putString("mergeswitch", "true");
    }

    private static Bundle meta() {
        // Returns the shadow package manager's own meta-data bundle, so a put here is seen by the
        // app's later reads.
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** The merge server's game URL for app 100, not the channel's. */
    @Override
    protected String gameUrl() {
        // Shell tests check lastUrl against this, so merge tests expect the URL from the merge
        // reply, with app 100.
        return super.gameUrl() + "?app=100";
    }

    /** How many requests to this merge server path carried this field value. */
    private int received(String path, String field, String value) {
        // optString gives "" for a missing field, so a request without it never matches a
        // non-empty value.
        int n = 0;
        for (JSONObject r : server.reports()) {
            n += path.equals(r.optString("path")) && value.equals(r.optString(field)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mergeModeInitsVerifiesTheLoginAndOrdersThroughTheMergeServer() throws Exception {
        startShell();
        // the game page came from the merge server's init reply
        JSONObject extension = new JSONObject(YeGameSdk.getInstance().getInitJson())
                .getJSONObject("data").getJSONObject("extension");
        assertEquals(gameUrl(), extension.getString("gameUrl"));
        // The page's app id is 100, the one in the merge game URL.
        assertEquals("100", page().getRealAppid());

        StubServer.User user = server.addUser("merge01", "secret01");
        logIn("merge01", "secret01");
        // the merge server's verify reply made the token
        assertEquals("merge01", YeGameSdk.getInstance().getLoginToken().getSdkUsername());

        // Role data type 3 must arrive once at /merge/submit with its roleID.
        page().apkSubmitInfo(3, "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"1\",\"serverID\":1}");
        waitUntil("the role reaches the merge server", () -> received("/merge/submit", "roleID", "r1") == 1);
        String data = "{\"uid\":\"" + user.uid + "\",\"token\":\"t\"}";
        YeGameSdk.getInstance().submitData(data);
        // The submitData string must reach /merge/verify exactly once, unchanged, as the extension
        // field.
        waitUntil("submitData reaches the merge server's check", () -> received("/merge/verify", "extension", data) == 1);

        // 100 coins; the 600 total costs 60 of them, which leaves the 40 waited for below.
        server.creditCoins(user.uid, 100);
        page().apkPay("{\"productID\":\"gem\",\"productName\":\"gem\",\"total\":600,\"roleID\":\"r1\","
                + "\"serverID\":\"1\",\"gameOrder\":\"cp-1\",\"roleLevel\":1}");
        waitUntil("the pay dialog shows", () -> dialog() instanceof PayDialog && dialog().isShowing());
        ListView list = view(dialog(), "lv_paylist");
        for (int i = 0; i < list.getCount(); i++) {
            // Selects the row of type "21", the coin channel.
            if ("21".equals(((PayChannelBean) list.getItemAtPosition(i)).getType())) {
                shadowOf(list).performItemClick(i);
            }
        }
        click(dialog(), "pay_submit");
        // Confirms on the coin confirmation dialog that pay_submit opened.
        click(dialog(), "btn_confirm");
        waitUntil("the coins are paid", () -> server.balance(user.uid).coins == 40);
        String mergeOrder = null;
        for (StubServer.Order o : server.orders()) {
            // The merge order is the one whose channel is "merge"; it must be flagged as an H5
            // game.
            if ("merge".equals(o.channel)) {
                mergeOrder = o.id;
                assertEquals("1", o.fields.getString("isH5game"));
            }
        }
        String expected = "javascript:youyuPayResult('" + mergeOrder + "')";
        // The page must get the merge server's order id in youyuPayResult.
        waitUntil("the page gets the merge server's order id", () -> expected.equals(lastUrl()));
        assertTrue(mergeOrder != null);
    }

    @Test
    public void aRefusedInitReachesThePageAndLaterCallsShowTheInitError() {
        meta().putString("YESDK_APPID", "999");
        // Builds the activity directly instead of using startShell.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        waitUntil("the page gets -10", () -> "javascript:youyuResult('-10')".equals(lastUrl()));

        page().apkPay("{\"productID\":\"gem\",\"total\":600}");
        waitUntil("the init error shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert carries the server's reason "unknown app" after a fixed prefix.
        assertEquals("未初始化成功:unknown app",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEmulatorIsStoppedWhenTheMergeServerBansThem() {
        // The second value is the ban flag; parseChannelConfig below reads it as isBanSimulator.
        server.setMergeSwitches("0", 1);
        // "ranchu" hardware makes the device count as an emulator.
        ShadowBuild.setHardware("ranchu");
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        waitUntil("the ban shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ban = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请使用手机设备进行游戏", shadowOf(ban).getMessage().toString());
        // No URL was ever loaded into the WebView.
        assertEquals("null", lastUrl());
    }

    @Test
    public void aTokenTheMergeServerDoesNotKnowFailsTheLogin() throws Exception {
        startShell();
        YeGameSdk.getInstance().verifyLoginToken("{\"uid\":\"1\",\"token\":\"forged\"}");
        waitUntil("the page gets -60", () -> "javascript:youyuResult('-60')".equals(lastUrl()));
        assertEquals("登录失败!", toast());

        // with isCheckAccountPwd "1" the failure is told in a toast and the login asked again
        restartProcess();
        server.setMergeSwitches("1", 0);
        startShell();
        YeGameSdk.getInstance().verifyLoginToken("{\"uid\":\"1\",\"token\":\"forged\"}");
        waitUntil("the toast tells why", () -> "登录失败:token验证失败".equals(toast()));
        // The reload to the game URL is what asks for the login again.
        assertEquals(gameUrl(), lastUrl());
    }

    @Test
    public void aRefusedOrderFailsThePayAndSignOrderAnswersWithTheServersReply() throws Exception {
        startShell();
        StubServer.User user = server.addUser("merge02", "secret02");
        logIn("merge02", "secret02");
        page().apkPay("{\"productID\":\"gem\",\"productName\":\"gem\",\"total\":0,\"roleID\":\"r1\"}");
        waitUntil("the page gets -50", () -> "javascript:youyuResult('-50')".equals(lastUrl()));
        assertFalse(dialog() instanceof PayDialog);

        OrderParams order = new OrderParams();
        order.setMoney(600);
        order.setProductID("gem");
        // orderID in the reply's data must name the newest order on the server, made for the
        // logged-in user.
        JSONObject data = new JSONObject(YeGameSdk.getInstance().signOrder(order)).getJSONObject("data");
        StubServer.Order made = server.orders().get(server.orders().size() - 1);
        assertEquals(made.id, data.getString("orderID"));
        assertEquals(user.uid, made.uid);
        // an interrupted signing answers nothing, not the order signed before it
        int orders = server.orders().size();
        // With the thread already interrupted, signOrder returns null instead of a stale reply.
        Thread.currentThread().interrupt();
        assertNull(YeGameSdk.getInstance().signOrder(order));
        // The interrupted call's request still makes one order, so the test waits for it to land
        // rather than leave it to a later test.
        waitUntil("the interrupted signing's request ends", () -> server.orders().size() == orders + 1);
    }

    /** What parseInitResult and parseChannelConfig make of other replies than the stand-in's. */
    @Test
    public void initRepliesAreReadInEachForm() throws Exception {
        YeGameSdk sdk = YeGameSdk.getInstance();
        Method init = YeGameSdk.class.getDeclaredMethod("parseInitResult", String.class);
        Method channel = YeGameSdk.class.getDeclaredMethod("parseChannelConfig", String.class);
        init.setAccessible(true);
        channel.setAccessible(true);
        // An empty reply, a reply with state code 0, and text that is not JSON all fail; the
        // code-0 reply also keeps its msg in initErrorMsg.
        assertFalse((Boolean) init.invoke(sdk, ""));
        assertFalse((Boolean) init.invoke(sdk, "{\"state\":{\"code\":0,\"msg\":\"closed\"}}"));
        assertEquals("closed", field(sdk, "initErrorMsg"));
        assertFalse((Boolean) init.invoke(sdk, "not json"));

        // extension as a JSON text inside the reply
        assertEquals(7, channel.invoke(sdk, "{\"state\":{\"code\":1},\"data\":{\"sdkChannelID\":7,"
                + "\"isCheckAccountPwd\":\"1\",\"isBanSimulator\":1,\"extension\":\"{\\\"gameUrl\\\":\\\"http://g\\\"}\"}}"));
        assertEquals("1", field(sdk, "checkAccountPwd"));
        // The numeric isBanSimulator 1 is kept as the string "1".
        assertEquals("1", field(sdk, "banSimulator"));
        // A game URL in the extension makes isH5Game 1.
        assertEquals(1, field(sdk, "isH5Game"));
        // no game URL: not an H5 game; a refused reply keeps the channel
        channel.invoke(sdk, "{\"state\":{\"code\":1},\"data\":{\"sdkChannelID\":7,\"extension\":{}}}");
        assertEquals(0, field(sdk, "isH5Game"));
        // With state code 0 the reply's channel 3 is ignored and 7, parsed before, is returned.
        assertEquals(7, channel.invoke(sdk, "{\"state\":{\"code\":0},\"data\":{\"sdkChannelID\":3}}"));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

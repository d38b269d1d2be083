package com.belnotec.yegameSdk;

import android.app.Application;
import android.widget.ListView;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.ui.pay.PayDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With meta-data mergeswitch=true the merge layer also talks to its own server through VerifyApi. */
public class MergeModeTest extends ShellTestBase {

    @Test
    public void mergeModeInitsVerifiesTheLoginAndOrdersThroughTheMergeServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("mergeswitch", "true");
        startShell();
        // the game page came from the merge server's init reply
        JSONObject extension = new JSONObject(YeGameSdk.getInstance().getInitJson())
                .getJSONObject("data").getJSONObject("extension");
        assertEquals(gameUrl(), extension.getString("gameUrl"));
        assertEquals("100", page().getRealAppid());

        StubServer.User user = server.addUser("merge01", "secret01");
        logIn("merge01", "secret01");
        // the merge server's verify reply made the token
        assertEquals("merge01", YeGameSdk.getInstance().getLoginToken().getSdkUsername());

        page().apkSubmitInfo(3, "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"1\",\"serverID\":1}");
        waitUntil("the role reaches the merge server", () -> {
            for (JSONObject r : server.reports()) {
                if ("/merge/submit".equals(r.optString("path")) && "r1".equals(r.optString("roleID"))) {
                    return true;
                }
            }
            return false;
        });

        server.creditCoins(user.uid, 100);
        page().apkPay("{\"productID\":\"gem\",\"productName\":\"gem\",\"total\":600,\"roleID\":\"r1\","
                + "\"serverID\":\"1\",\"gameOrder\":\"cp-1\",\"roleLevel\":1}");
        waitUntil("the pay dialog shows", () -> dialog() instanceof PayDialog && dialog().isShowing());
        ListView list = view(dialog(), "lv_paylist");
        for (int i = 0; i < list.getCount(); i++) {
            if ("21".equals(((PayChannelBean) list.getItemAtPosition(i)).getType())) {
                shadowOf(list).performItemClick(i);
            }
        }
        click(dialog(), "pay_submit");
        click(dialog(), "btn_confirm");
        waitUntil("the coins are paid", () -> server.balance(user.uid).coins == 40);
        String mergeOrder = null;
        for (StubServer.Order o : server.orders()) {
            if ("merge".equals(o.channel)) {
                mergeOrder = o.id;
            }
        }
        String expected = "javascript:youyuPayResult('" + mergeOrder + "')";
        waitUntil("the page gets the merge server's order id", () -> expected.equals(lastUrl()));
        assertTrue(mergeOrder != null);
    }
}

// Stand-in for the merge layer's own server (api.sdkhost / pay.sdkhost /merge/...): app settings,
// login token checks, orders and role data submits.
package stubserver;

import org.json.JSONObject;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class MergeArea {
    private final StubServer s;
    String checkAccountPwd = "0";
    int banSimulator = 0;

    MergeArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        String app = r.s("appID");
        switch (key) {
            case "/merge/init":
                int channel;
                try {
                    channel = Integer.parseInt(r.s("channelID"));
                } catch (NumberFormatException e) {
                    return fail(0, "渠道错误");
                }
                return ok(o("extension", o("appid", app, "appLoginKey", s.apps.get(app), "gameUrl", s.url() + "/game/index.html?app=" + app),
                        "sdkChannelID", channel, "isCheckAccountPwd", checkAccountPwd, "isBanSimulator", banSimulator));
            case "/merge/verify":
                s.report(key, r.p);
                JSONObject t;
                try {
                    t = Req.json(r.s("extension"));
                } catch (IllegalArgumentException e) {
                    return fail(0, "token错误");
                }
                String sid = t.optString("token");
                StubServer.User u = s.users.byUid(s.users.uidOfSid(sid));
                if (u == null || !u.uid.equals(t.optString("uid"))) return fail(0, "token验证失败");
                return ok(o("userID", u.uid, "sdkUserID", u.uid, "username", u.name, "sdkUsername", u.name, "token", sid));
            case "/merge/order":
                StubServer.User buyer = s.users.byUid(r.s("uid"));
                if (buyer == null) return fail(0, "用户不存在");
                long cents;
                try {
                    cents = Math.round(Double.parseDouble(r.s("money")));
                } catch (NumberFormatException e) {
                    return fail(0, "金额错误");
                }
                if (cents <= 0) return fail(0, "金额错误");
                StubServer.Order order = s.pay.create(buyer.uid, "merge", cents, r.p);
                return ok(o("orderID", order.id, "extension", o("order_id", order.id, "price", cents / 100.0).toString()));
            case "/merge/submit":
                s.report(key, r.p);
                return ok(o());
            default:
                return null;
        }
    }
}

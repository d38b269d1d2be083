// Stand-in for the game's pay server: pay channels, orders, their status, and the balances an
// order can be paid from (red-pack money, 游币, platform coin, tickets).
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class PayArea {
    private static final List<String> TYPES = Arrays.asList("3", "10", "21", "101", "6", "4");
    private static final List<String> NAMES = Arrays.asList("支付宝", "微信", "游币", "红包余额", "平台币", "代金券");

    private final StubServer s;
    final Map<String, StubServer.Order> orders = new LinkedHashMap<String, StubServer.Order>();
    private final Map<String, StubServer.Balance> balances = new HashMap<String, StubServer.Balance>();
    List<String> channels = new ArrayList<String>(Arrays.asList("3", "10", "21", "101"));
    private int seq;

    PayArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        switch (key) {
            case "/pay/payments":
                return payments();
            case "/pay/order":
                return order(r);
            case "/order/status":
                return status(r.s("orderId"));
            case "/api/game/getRewardBalance":
            case "/api/game/getboxbalance":
                StubServer.User u = s.users.current(r);
                if (u == null) return fail(0, "请先登录");
                StubServer.Balance b = balance(u.uid);
                return key.endsWith("getboxbalance") ? ok(o("coin", b.coins, "point", b.paid / 100))
                        : ok(o("balance", b.money / 100.0));
            default:
                return null;
        }
    }

    StubServer.Balance balance(String uid) {
        StubServer.Balance b = balances.get(uid);
        if (b == null) balances.put(uid, b = new StubServer.Balance());
        return b;
    }

    private JSONObject payments() {
        JSONObject list = new JSONObject();
        // keyed by type, in type order like a keyed table: the offered order travels in "order"
        List<String> keys = new ArrayList<String>(channels);
        Collections.sort(keys);
        for (String t : keys) {
            int i = channels.indexOf(t);
            StubServer.put(list, t, o("name", TYPES.contains(t) ? NAMES.get(TYPES.indexOf(t)) : t,
                    "order", i + 1, "is_recommend", i == 0 ? 1 : 0));
        }
        return ok(o("payState", channels.isEmpty() ? 0 : 1, "payChannel", list));
    }

    StubServer.Order create(String uid, String channel, long cents, JSONObject fields) {
        StubServer.Order o = new StubServer.Order();
        o.id = "SO" + System.currentTimeMillis() + (++seq);
        o.uid = uid;
        o.channel = channel;
        o.price = cents;
        o.fields = fields;
        orders.put(o.id, o);
        return o;
    }

    void paid(StubServer.Order o) {
        o.status = "paid";
        balance(o.uid).paid += o.price;
    }

    /** Alipay, WeChat and H5 orders wait for the provider; balance channels pay at once or refuse. */
    private JSONObject order(Req r) {
        StubServer.User u = s.users.current(r);
        if (u == null) return fail(0, "请先登录");
        boolean h5 = "1".equals(r.s("h5Order"));
        String ch = h5 ? "h5" : r.s("payChannel");
        if (!h5 && (!channels.contains(ch) || !TYPES.contains(ch))) return fail(0, "不支持该支付方式");
        long cents;
        try {
            cents = h5 && r.s("price").isEmpty() ? 0 : Math.round(Double.parseDouble(r.s("price")) * 100);
        } catch (NumberFormatException e) {
            return fail(0, "金额错误");
        }
        StubServer.Balance b = balance(u.uid);
        long coins = (cents + 9) / 10;
        if (("101".equals(ch) && b.money < cents) || ("6".equals(ch) && b.platform < cents)
                || ("4".equals(ch) && b.tickets < cents) || ("21".equals(ch) && b.coins < coins)) {
            return fail(0, "余额不足");
        }
        StubServer.Order o = create(u.uid, ch, cents, r.p);
        // Unlike a real pay server, no payment provider is contacted here. Alipay (3), WeChat (10)
        // and H5 orders only get a link to this server's own /pay/h5/ page, which shows the order,
        // and this method leaves them unpaid.
        if (h5 || "3".equals(ch) || "10".equals(ch)) {
            return ok(o("order_id", o.id, "3".equals(ch) ? "payData" : "payURL", s.url() + "/pay/h5/" + o.id));
        }
        if ("101".equals(ch)) b.money -= cents;
        else if ("6".equals(ch)) b.platform -= cents;
        else if ("4".equals(ch)) b.tickets -= cents;
        else b.coins -= coins;
        paid(o);
        return ok(o("order_id", o.id));
    }

    private JSONObject status(String id) {
        StubServer.Order o = orders.get(id);
        if (o == null) return fail(0, "订单不存在");
        if (!"paid".equals(o.status)) return fail(0, "订单未支付");
        return ok(o("order_id", o.id, "status", o.status, "price", o.price / 100.0));
    }
}

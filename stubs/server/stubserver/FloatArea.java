// Stand-in for the game's float-menu server: news items, the public account, VIP registration.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class FloatArea {
    private final StubServer s;
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    boolean vipOpen;

    FloatArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        switch (key) {
            case "/api/game/newslist":
                JSONArray list = new JSONArray();
                for (JSONObject n : news) {
                    if (n.optString("game_id").equals(r.s("a"))) {
                        list.put(StubServer.put(n, "wx_public_url", s.url() + "/img/news" + n.optString("id") + ".png"));
                    }
                }
                return ok(list);
            case "/api/game/getwxinfo":
                return ok(o("wx_public_name", "官方公众号", "wx_public_url", s.url() + "/img/qrcode.png"));
            case "/activity/vip_condition/getVipStatus":
            case "/activity/vip_condition/addVip":
                StubServer.User u = s.users.current(r);
                if (u == null) return fail(0, "请先登录");
                if (key.endsWith("getVipStatus")) return ok(o("status", !vipOpen ? 0 : u.vip ? 2 : 1));
                if (!vipOpen) return fail(0, "活动未开启");
                if (r.s("qq").isEmpty() || r.s("birthday").isEmpty() || r.s("phone").isEmpty()) {
                    return fail(0, "请填写完整信息");
                }
                u.vip = true;
                u.vipInfo = o("qq", r.s("qq"), "birthday", r.s("birthday"), "phone", r.s("phone"),
                        "serverId", r.s("serverId"), "roleId", r.s("roleId"));
                return ok("提交成功", o());
            default:
                return null;
        }
    }

    String addNews(String title, String content) {
        String id = String.valueOf(news.size() + 1);
        news.add(o("id", id, "title", title, "content", content, "game_id", StubServer.APP_ID,
                "game_sub_id", StubServer.APP_ID, "ver_id", "", "status", "1", "create_user", "admin",
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return id;
    }
}

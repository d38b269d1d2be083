// Stand-in for the game's red-pack servers (api.redpack / clicksys.redpack): role reports, the
// server id of a role, red packs earned at levels 1, 5, 10..., activity and gift page links.
package stubserver;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class RedPackArea {
    private final StubServer s;
    String serverId;
    private final Set<String> unclaimed = new HashSet<String>();

    RedPackArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        switch (key) {
            case "/reward/user/userUpload":
            case "/reward/user/userLevelUp":
            case "/level_send.php":
                s.report(key, r.p);
                return ok(o());
            case "/reward/user/checkUserSid":
                s.report(key, r.p);
                return ok(o("server_id", serverId != null ? serverId : r.s("extension[serverID]")));
            case "/reward/user/submitUserPromotionTask":
                s.report(key, r.p);
                int level;
                try {
                    level = Integer.parseInt(r.s("role_level"));
                } catch (NumberFormatException e) {
                    return fail(0, "等级错误");
                }
                if (level == 1 || (level > 0 && level % 5 == 0)) unclaimed.add(r.s("game_id") + "/" + r.s("role_id"));
                return ok(o());
            case "/reward/user/hasReceive":
                return ok(unclaimed.contains(r.s("game_id") + "/" + r.s("role_id")) ? 1 : 0);
            case "/reward/user/getActivityIndex":
            case "/reward/gift/activeGift":
                StubServer.User u = s.users.current(r);
                if (u == null) u = s.users.byUid(s.users.uidOfSid(r.s("token")));
                if (u == null) return fail(0, "请先登录");
                String game = r.s("game_id"), role = r.s("role_id");
                boolean gift = key.endsWith("activeGift");
                // scheme-less links: the client puts "https:" in front
                String index = s.url().substring(5) + (gift ? "/gift/index.html" : "/redpack/index.html")
                        + "?game_id=" + game + "&role_id=" + role + "&server_id=" + r.s("server_id")
                        + (gift ? "&uid=" + u.uid + "&sign=" + Req.md5Hex(game + u.uid + role + s.apps.get(game)) : "");
                boolean allow = (gift || s.init.purse) && !role.isEmpty() && !"0".equals(role);
                return ok(o("is_allow", allow ? "1" : "0", "index", index));
            default:
                return null;
        }
    }
}

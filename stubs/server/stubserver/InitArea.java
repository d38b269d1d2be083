// Stand-in for the game's init server: game and agreement URLs, login switches, channel account,
// red-pack switches, update offer, and whether the app's ad reports are wanted.
package stubserver;

import org.json.JSONObject;

import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

final class InitArea {
    private final StubServer s;
    int accountLogin = 0, mobileLogin = 0, quickLogin = 0;
    boolean purse, rewardReport;
    private final String channelAccount = "official";
    JSONObject lastInit;

    InitArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        String u = s.url();
        switch (key) {
            case "/api/game/init":
                lastInit = r.p;
                return ok(o("serviceurl", u + "/kefu/index.html", "reg_agree_url", u + "/agreement/reg.html",
                        "privacy_url", u + "/agreement/privacy.html", "gameUrl", u + "/game/index.html",
                        "user_login", accountLogin, "mobile_login", mobileLogin, "user_reg", quickLogin,
                        "sdkchannel", o("account", channelAccount), "purseState", purse ? "open" : "close",
                        "reward_report", rewardReport ? 1 : 0,
                        "upsdk", o("force_level", s.files.level, "apk_url", s.files.level == 0 ? "" : u + FileArea.APK)));
            case "/api/game/sdkuploadcheck":
                return ok(o("upload", String.valueOf(s.apps.containsKey(r.s("a")))));
            default:
                return null;
        }
    }
}

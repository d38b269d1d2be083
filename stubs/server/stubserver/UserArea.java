// Stand-in for the game's account server: accounts, sessions, SMS codes, passwords, phone binding,
// real-name verification, the minor play-time check and role reports.
package stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

/**
 * Answers the account requests that StubServer routes here by service name or path, returning null
 * for any other key so the next area can try, and keeping users by name in insertion order, login
 * sessions mapping a random sid to a uid, and SMS codes per phone and code type. Every successful
 * login or registration goes through loginData, which issues a new sid that current() later uses
 * to find the caller. A phone login with an SMS code creates an account named after the phone,
 * adding "_1", "_2" and so on if that name is taken, and hands back a checkcode that later phone
 * logins can send instead of a code. Real-name verification reads the birth date from digits 7 to
 * 14 of an 18-character ID number, and the user counts as adult once their 18th birthday is not
 * after today. checkTimeout reports a timeout only when heartbeat and timeout are both on and the
 * user is not adult.
 */
final class UserArea {
    private final StubServer s;
    final Map<String, StubServer.User> users = new LinkedHashMap<String, StubServer.User>();
    final Map<String, String> lastCode = new HashMap<String, String>();
    private final Map<String, Map<String, String>> codes = new HashMap<String, Map<String, String>>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom rnd = new SecureRandom();
    private int nextUid = 10001;
    boolean realNameCheck, heartbeat, timeout;

    UserArea(StubServer s) {
        this.s = s;
    }

    JSONObject answer(String key, Req r) {
        switch (key) {
            case "sdk.game.initsdk":
                return initSdk(r);
            case "sdk.user.login":
                return login(r);
            case "/api/user/reg":
                return register(r);
            case "/api/user/mobilelogin":
                return mobileLogin(r);
            case "sdk.user.sendAuthCode":
                return sendCode(r);
            case "sdk.user.bindMobile":
                return bindMobile(r);
            case "sdk.user.updatePwd":
                return updatePwd(r);
            case "sdk.user.updatePwdByMobile":
            case "sdk.user.findPwd":
                return pwdByMobile(r, key.equals("sdk.user.findPwd"));
            case "/api/user/bindreadname":
                return realName(r);
            case "/api/user/checkusertimeout":
                return checkTimeout(r);
            case "/api/user/entergame":
                if (current(r) == null) return fail(0, "请先登录");
                s.report(key, r.p);
                return ok(o());
            default:
                return null;
        }
    }

    StubServer.User create(String name, String password, String phone, String udid) {
        StubServer.User u = new StubServer.User();
        u.name = name;
        u.nickname = name;
        u.password = password;
        u.phone = phone;
        u.udid = udid;
        u.uid = String.valueOf(nextUid++);
        users.put(name, u);
        return u;
    }

    /** The user of the request's session (sid), or null. */
    StubServer.User current(Req r) {
        return byUid(uidOfSid(r.s("sid")));
    }

    String uidOfSid(String sid) {
        return sessions.get(sid);
    }

    StubServer.User byUid(String uid) {
        for (StubServer.User u : users.values()) {
            if (u.uid.equals(uid)) return u;
        }
        return null;
    }

    private StubServer.User byPhone(String phone) {
        for (StubServer.User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) return u;
        }
        return null;
    }

    /** A new session for u: the login reply's data. */
    private JSONObject loginData(StubServer.User u, Req r) {
        String sid = token();
        sessions.put(sid, u.uid);
        if (!r.s("udid").isEmpty()) u.udid = r.s("udid");
        return o("sid", sid, "uid", u.uid, "username", u.name, "nick_name", u.nickname,
                "isBindMobile", u.phone.isEmpty() ? "0" : "1", "truename_switch", realNameCheck ? 1 : 0,
                "is_truename", u.trueName ? 1 : 0, "is_adult", u.adult ? 1 : 0, "heartbeat", heartbeat ? 1 : 0);
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        return Req.hex(b);
    }

    /** The device's last account, else a free name for quick registration. */
    private JSONObject initSdk(Req r) {
        String udid = r.s("udid"), name = null;
        for (StubServer.User u : users.values()) {
            if (!udid.isEmpty() && udid.equals(u.udid)) name = u.name;
        }
        while (name == null) {
            String n = "zw" + (100000 + rnd.nextInt(900000));
            if (!users.containsKey(n)) name = n;
        }
        return ok(o("username", name));
    }

    private JSONObject login(Req r) {
        StubServer.User u = users.get(r.s("username"));
        if (u == null) return fail(0, "账号不存在");
        if (u.password.isEmpty() || !u.password.equalsIgnoreCase(r.s("password"))) return fail(0, "密码错误");
        return ok(loginData(u, r));
    }

    private JSONObject register(Req r) {
        String name = r.s("username"), pwd = r.s("passwd");
        if (name.isEmpty() || pwd.isEmpty()) return fail(0, "账号和密码不能为空");
        if (users.containsKey(name)) return fail(0, "该账号已被注册");
        return ok(loginData(create(name, pwd, "", r.s("udid")), r));
    }

    private JSONObject mobileLogin(Req r) {
        String phone = r.s("mobile"), check = r.s("checkcode");
        StubServer.User u = byPhone(phone);
        if (!check.isEmpty()) {
            if (u == null || !check.equals(u.checkcode)) return fail(0, "登录已失效，请用验证码登录");
        } else {
            if (!codeOk(phone, r.s("code"))) return fail(0, "验证码错误");
            if (u == null) {
                String name = phone;
                for (int i = 1; users.containsKey(name); i++) {
                    name = phone + "_" + i;
                }
                u = create(name, "", phone, r.s("udid"));
            }
        }
        if (u.checkcode.isEmpty()) u.checkcode = token();
        return ok(StubServer.put(loginData(u, r), "checkcode", u.checkcode));
    }

    private JSONObject sendCode(Req r) {
        String phone = r.s("mobile"), type = r.s("type");
        if (!phone.matches("1\\d{10}")) return fail(0, "手机号格式不正确");
        StubServer.User owner = byPhone(phone);
        if ("bindmobile".equals(type) && owner != null) return fail(0, "该手机号已绑定其他账号");
        if ("findpwd".equals(type) && owner == null) return fail(0, "该手机号未绑定账号");
        String code = String.format("%06d", rnd.nextInt(1000000));
        Map<String, String> m = codes.get(phone);
        if (m == null) codes.put(phone, m = new HashMap<String, String>());
        m.put(type, code);
        lastCode.put(phone, code);
        System.out.println("[StubServer] SMS code for " + phone + " (" + type + "): " + code);
        return ok("验证码已发送", o());
    }

    /**
     * Compares with the codes issued to this phone, of any type (the find-password pages ask for
     * a "login" code); a code that matches is used up.
     */
    private boolean codeOk(String phone, String code) {
        Map<String, String> m = codes.get(phone);
        if (m == null || code.isEmpty()) return false;
        for (Iterator<String> it = m.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(code)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject bindMobile(Req r) {
        String phone = r.s("mobile");
        StubServer.User u = users.get(r.s("username"));
        if (u == null) u = byUid(r.s("uid"));
        if (u == null) return fail(0, "账号不存在");
        StubServer.User other = byPhone(phone);
        if (other != null && other != u) return fail(0, "该手机号已绑定其他账号");
        if (!codeOk(phone, r.s("code"))) return fail(0, "验证码错误");
        u.phone = phone;
        return ok(o("mobile", phone, "isBindMobile", "1"));
    }

    private JSONObject updatePwd(Req r) {
        StubServer.User u = users.get(r.s("username"));
        if (u == null) return fail(0, "账号不存在");
        if (!u.password.equalsIgnoreCase(r.s("oldpwd"))) return fail(0, "原密码错误");
        u.password = r.s("newpwd");
        return ok(o());
    }

    private JSONObject pwdByMobile(Req r, boolean find) {
        String phone = r.s("mobile");
        StubServer.User u = users.get(r.s("username"));
        if (u == null && !find) u = byPhone(phone);
        if (u == null) return fail(0, "账号不存在");
        if (!phone.equals(u.phone)) return fail(0, "手机号与账号不符");
        if (!codeOk(phone, r.s("code"))) return fail(0, "验证码错误");
        u.password = r.s("newpwd");
        return ok(o());
    }

    private JSONObject realName(Req r) {
        StubServer.User u = current(r);
        if (u == null) u = users.get(r.s("username"));
        if (u == null) return fail(0, "请先登录");
        String name = r.s("truename").trim(), id = r.s("idcard").trim().toUpperCase();
        if (name.isEmpty()) return fail(0, "请输入真实姓名");
        LocalDate birth;
        try {
            if (!id.matches("\\d{17}[0-9X]")) throw new DateTimeParseException("", id, 0);
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return fail(0, "身份证号格式不正确");
        }
        if (birth.isAfter(LocalDate.now())) return fail(0, "身份证号格式不正确");
        u.trueName = true;
        u.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return ok(o("is_adult", u.adult ? 1 : 0));
    }

    private JSONObject checkTimeout(Req r) {
        StubServer.User u = current(r);
        if (u == null) u = byUid(r.s("uid"));
        if (u == null) return fail(0, "请先登录");
        boolean out = heartbeat && timeout && !u.adult;
        return ok(o("timeout", out ? 1 : 0, "message", out ? "您今日的游戏时间已用完，请注意休息" : ""));
    }
}

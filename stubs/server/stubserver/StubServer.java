// Stand-in for the game's servers (account, pay, red-pack, float-menu, merge and file hosts): one
// in-memory HTTP server on 127.0.0.1 for the tests and the start run. It computes every answer from
// what it is sent and from its state; tests read and change that state through the methods below.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final String APP_ID = "100";

    final Map<String, String> apps = new HashMap<String, String>();
    final UserArea users = new UserArea(this);
    final PayArea pay = new PayArea(this);
    final InitArea init = new InitArea(this);
    final FloatArea floats = new FloatArea(this);
    final RedPackArea redPack = new RedPackArea(this);
    final MergeArea merge = new MergeArea(this);
    final FileArea files = new FileArea(this);
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private HttpServer http;
    private ExecutorService pool;

    /** An account; password is the MD5 hex the client sends. */
    public static final class User {
        public String name, password, uid, phone = "", nickname, udid = "", checkcode = "";
        public boolean trueName, adult, vip;
        public JSONObject vipInfo;
    }

    /** An order; price in cents, status "unpaid" or "paid", fields = what the client sent. */
    public static final class Order {
        public String id, uid, channel, status = "unpaid";
        public long price;
        public JSONObject fields;
    }

    /** Money of one uid: red-pack money, platform coin and tickets in cents, 游币 coins, cents paid. */
    public static final class Balance {
        public long money, platform, tickets, coins, paid;
    }

    public StubServer() {
        apps.put(APP_ID, "3b7e1f0c9a6d4e52b8c0f1a2d3e4f5a6");
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        http.start();
        return this;
    }

    /** http://127.0.0.1:port, the value for the sdk.server property. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) {
        try {
            if (!files.serve(ex)) {
                Req r = new Req(this, ex);
                JSONObject reply;
                synchronized (this) {
                    reply = r.error != null ? fail(0, r.error) : route(r);
                }
                r.send(reply);
            }
        } catch (IOException e) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Requests to "/" go by their service name, all others by path. */
    private JSONObject route(Req r) {
        String key = "/".equals(r.path) ? r.service : r.path;
        JSONObject a = users.answer(key, r);
        if (a == null) a = pay.answer(key, r);
        if (a == null) a = init.answer(key, r);
        if (a == null) a = floats.answer(key, r);
        if (a == null) a = redPack.answer(key, r);
        if (a == null) a = merge.answer(key, r);
        return a != null ? a : fail(0, "unknown request " + key);
    }

    void report(String path, JSONObject fields) {
        JSONObject copy = Req.json(fields.toString());
        put(copy, "path", path);
        reports.add(copy);
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static JSONObject put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONObject ok(Object data) {
        return ok("", data);
    }

    static JSONObject ok(String msg, Object data) {
        return o("state", o("code", 1, "msg", msg), "data", data);
    }

    static JSONObject fail(int code, String msg) {
        return o("state", o("code", code, "msg", msg));
    }

    // ---- for tests ----

    /** The last SMS code sent to this phone (any type), or null. */
    public synchronized String smsCode(String phone) {
        return users.lastCode.get(phone);
    }

    /** Creates an account with this plain password (stored as its MD5 hex). */
    public synchronized User addUser(String name, String password) {
        return users.create(name, Req.md5Hex(password), "", "");
    }

    /** The account with this name (live object), or null. */
    public synchronized User user(String name) {
        return users.users.get(name);
    }

    /** Turns the real-name requirement (truename_switch in login replies) on or off. */
    public synchronized void setRealNameCheck(boolean on) {
        users.realNameCheck = on;
    }

    /** heartbeat in login replies; timeout = check-timeout answers 1 for users not adult. */
    public synchronized void setHeartbeat(boolean on, boolean timeout) {
        users.heartbeat = on;
        users.timeout = timeout;
    }

    /** Adds red-pack money (yuan) to a uid. */
    public synchronized void creditBalance(String uid, double yuan) {
        pay.balance(uid).money += Math.round(yuan * 100);
    }

    /** Adds 游币 coins (10 per yuan of price) to a uid. */
    public synchronized void creditCoins(String uid, long n) {
        pay.balance(uid).coins += n;
    }

    /** Adds platform coin (yuan) to a uid. */
    public synchronized void creditPlatformCoin(String uid, double yuan) {
        pay.balance(uid).platform += Math.round(yuan * 100);
    }

    /** The live balance of a uid. */
    public synchronized Balance balance(String uid) {
        return pay.balance(uid);
    }

    /** Pay channel types offered, in order ("3","10","21","101","6","4"); none = H5 pay only. */
    public synchronized void setPayChannels(String... types) {
        pay.channels = new ArrayList<String>(Arrays.asList(types));
    }

    /** All orders, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<Order>(pay.orders.values());
    }

    /** Marks an unpaid order paid, as the pay provider's callback would; false if none such. */
    public synchronized boolean markPaid(String orderId) {
        Order o = pay.orders.get(orderId);
        if (o == null || "paid".equals(o.status)) return false;
        pay.paid(o);
        return true;
    }

    /** Init login switches: account login, phone login, quick registration (1 = hidden, as the client reads them). */
    public synchronized void setLoginWays(int account, int mobile, int quick) {
        init.accountLogin = account;
        init.mobileLogin = mobile;
        init.quickLogin = quick;
    }

    /** The merge server's isCheckAccountPwd ("0"/"1") and isBanSimulator (0/1) in its init reply. */
    public synchronized void setMergeSwitches(String checkAccountPwd, int banSimulator) {
        merge.checkAccountPwd = checkAccountPwd;
        merge.banSimulator = banSimulator;
    }

    /** Init purseState (open/close) and reward_report. */
    public synchronized void setPurse(boolean open, boolean rewardReport) {
        init.purse = open;
        init.rewardReport = rewardReport;
    }

    /** Offers an update (force_level 0 = none) of sizeBytes, pausing delayMs after each 8 KB sent. */
    public synchronized void offerUpdate(int level, long sizeBytes, long delayMs) {
        files.level = level;
        files.size = sizeBytes;
        files.delay = delayMs;
    }

    /** Range headers seen on the update file, in order. */
    public synchronized List<String> rangeRequests() {
        return new ArrayList<String>(files.ranges);
    }

    /** The fields of the last init request, or null. */
    public synchronized JSONObject initRequest() {
        return init.lastInit;
    }

    /** Every report received (entergame, red pack, merge submit and verify), each with its "path". */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<JSONObject>(reports);
    }

    /** The red-pack reports only. */
    public synchronized List<JSONObject> redPackReports() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject j : reports) {
            String p = j.optString("path");
            if (p.startsWith("/reward/") || p.equals("/level_send.php")) list.add(j);
        }
        return list;
    }

    /** The server id checkUserSid hands out; null = the one the client reported. */
    public synchronized void setRedPackServerId(String id) {
        redPack.serverId = id;
    }

    /** Adds a news item for the app; returns its id. */
    public synchronized String addNews(String title, String content) {
        return floats.addNews(title, content);
    }

    /** Opens or closes VIP registration. */
    public synchronized void setVip(boolean open) {
        floats.vipOpen = open;
    }
}

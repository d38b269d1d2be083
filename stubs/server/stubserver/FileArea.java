// Stand-in for the game's web and file hosts: the H5 game page, agreement / service / pay pages,
// placeholder images, and the update APK (with Range support).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class FileArea {
    static final String APK = "/download/game_update.apk";
    private static final String[][] PAGES = {{"/agreement/reg", "用户协议"}, {"/agreement/privacy", "隐私政策"},
            {"/kefu/", "客服中心"}, {"/box/", "充值中心"}, {"/redpack/", "红包活动"}, {"/gift/", "礼包中心"}};
    private static final String GAME = "<h3>H5 游戏</h3><div id=out></div><script>"
            + "function show(t){document.getElementById('out').innerText=t}"
            + "function youyuLoginCallback(d){show('login '+d)}function youyuPayResult(d){show('pay '+d)}"
            + "function youyuResult(c){show('result '+c)}if(window.youyusdk)youyusdk.apkLogin();</script>";

    private final StubServer s;
    int level;
    long size = 256 * 1024, delay;
    final List<String> ranges = new ArrayList<String>();

    FileArea(StubServer s) {
        this.s = s;
    }

    /** Serves pages, images and the APK; false for everything else. */
    boolean serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(APK)) {
            apk(ex);
            return true;
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            // one solid square per name, its colour from the name
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 120; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return true;
        }
        String body = null;
        if (path.startsWith("/game/")) {
            body = GAME;
        } else if (path.startsWith("/pay/h5/")) {
            synchronized (s) {
                StubServer.Order o = s.pay.orders.get(path.substring(8));
                body = o == null ? "<h3>订单不存在</h3>" : "<h3>订单 " + o.id + "</h3><p>金额 " + o.price / 100.0
                        + " 元，渠道 " + o.channel + "，状态 " + o.status + "</p>";
            }
        } else {
            for (String[] p : PAGES) {
                if (path.startsWith(p[0])) body = "<h3>" + p[1] + "</h3><p>" + esc(String.valueOf(ex.getRequestURI())) + "</p>";
            }
        }
        if (body == null) return false;
        send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=utf-8>"
                + "<meta name=viewport content='width=device-width'></head><body>" + body + "</body></html>").getBytes(Req.UTF8));
        return true;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private void apk(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        long total, pause;
        synchronized (s) {
            if (level == 0) {
                send(ex, 404, "text/plain", "no update".getBytes(Req.UTF8));
                return;
            }
            if (range != null) ranges.add(range);
            total = size;
            pause = delay;
        }
        long from = 0, to = total - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ft = range.substring(6).split(",")[0].split("-", -1);
            try {
                if (ft[0].trim().isEmpty()) {
                    from = Math.max(0, total - Long.parseLong(ft[1].trim()));
                } else {
                    from = Long.parseLong(ft[0].trim());
                    if (ft.length > 1 && !ft[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(ft[1].trim()));
                }
            } catch (RuntimeException e) {
                from = to + 1;
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // Unlike a real update host, which sends an actual package file, this body is generated:
        // each byte is its offset in the file mod 251 (offset 300 gives 49), so any range returns
        // the same bytes on every request. When delay is set, the loop sleeps that many
        // milliseconds after each chunk of up to 8192 bytes.
        ex.sendResponseHeaders(code, to - from + 1);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(buf.length, to - pos + 1);
            for (int i = 0; i < n; i++) {
                buf[i] = (byte) ((pos + i) % 251);
            }
            out.write(buf, 0, n);
            out.flush();
            pos += n;
            if (pause > 0) {
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }
}

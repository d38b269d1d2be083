// Stand-in for the game's servers: one decoded request (form, query, signed or encrypted body) and
// the reply going back the same way.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Req {
    static final Charset UTF8 = Charset.forName("UTF-8");

    final String path;
    final JSONObject p = new JSONObject();
    String service = "";
    String error;
    private final HttpExchange ex;
    private byte[] key;

    Req(StubServer s, HttpExchange ex) throws IOException {
        this.ex = ex;
        path = ex.getRequestURI().getPath();
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        f.putAll(form(new String(read(ex.getRequestBody()), UTF8)));
        for (Map.Entry<String, String> e : f.entrySet()) {
            StubServer.put(p, e.getKey(), e.getValue());
        }
        if (path.startsWith("/merge/")) {
            // merge server: md5(k1=v1&k2=v2... sorted, without sign) + app key
            String appKey = s.apps.get(f.get("appID"));
            TreeMap<String, String> sorted = new TreeMap<String, String>(f);
            String sign = sorted.remove("sign");
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            if (appKey == null) error = "unknown app";
            else if (!md5Hex(b + appKey).equalsIgnoreCase(String.valueOf(sign))) error = "sign error";
        } else if ("/".equals(path) && f.containsKey("service")) {
            // signed: sign = md5(service + appid + data + appkey), fields in the data JSON
            service = f.get("service");
            String appKey = s.apps.get(f.get("appid"));
            String data = f.containsKey("data") ? f.get("data") : "{}";
            if (appKey == null) error = "unknown app";
            else if (!md5Hex(service + f.get("appid") + data + appKey).equals(f.get("sign"))) error = "sign error";
            else {
                try {
                    merge(json(data));
                } catch (RuntimeException e) {
                    error = "bad data";
                }
            }
        } else if (f.containsKey("a") && !f.containsKey("service")) {
            // encrypted: data = Base64(AES/ECB(JSON)) with the MD5 bytes of app a's key
            String appKey = s.apps.get(f.get("a"));
            if (appKey == null) {
                error = "unknown app";
                return;
            }
            try {
                byte[] k = md5(appKey.getBytes(UTF8));
                merge(json(new String(aes(Cipher.DECRYPT_MODE, k, Base64.getDecoder().decode(f.get("data"))), UTF8)));
                p.remove("data");
                key = k;
            } catch (RuntimeException e) {
                error = "bad data";
            }
        }
    }

    String s(String k) {
        return p.optString(k, "");
    }

    private void merge(JSONObject j) {
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String k = it.next();
            StubServer.put(p, k, j.opt(k));
        }
    }

    /** Sends the reply, encrypted when the request was. */
    void send(JSONObject reply) throws IOException {
        String text = reply.toString();
        if (key != null) {
            text = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, text.getBytes(UTF8)));
        }
        byte[] b = text.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", (key != null ? "text/plain" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] aes(int mode, byte[] k, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, "AES"));
            return c.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] md5(byte[] in) {
        try {
            return MessageDigest.getInstance("MD5").digest(in);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        return hex(md5(text.getBytes(UTF8)));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}

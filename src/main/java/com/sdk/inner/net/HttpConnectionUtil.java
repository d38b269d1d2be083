/*
 * Sends a blocking form-encoded POST and returns the reply body as text, or a JSON error body
 * shaped like a server reply so callers can parse both the same way. postRequset runs post on a
 * new thread and waits on its FutureTask. post encodes the map, passes the address through
 * rewrite, sends the request and reads the body only on HTTP 200. Thread failures, connection
 * exceptions and non-200 codes all end in error's JSON with state code -1.
 */
package com.sdk.inner.net;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.utils.FileUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Blocking form POST.
 */
public class HttpConnectionUtil {

    /**
     * Created lazily by getHttp; the class keeps no other state, so one shared instance serves
     * every caller.
     */
    private static HttpConnectionUtil instance;

    private HttpConnectionUtil() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance.
     */
    public static synchronized HttpConnectionUtil getHttp() {
        if (instance == null) {
            instance = new HttpConnectionUtil();
        }
        return instance;
    }

    /**
     * With the system property sdk.server set (e.g. "http://127.0.0.1:18080"), the scheme and host
     * of url are replaced by it: "https://api.game-sdk.example/api/game/init" becomes
     * "http://127.0.0.1:18080/api/game/init". Unset, url comes back unchanged.
     */
    public static String rewrite(String url) {
        String server = System.getProperty("sdk.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        // Without a scheme separator there is no host to swap, so the address is used as given.
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        // The kept path starts with its own slash, so a trailing slash on the server would give a
        // double slash before the path.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // The path begins at the first slash after the host; an address with no path returns the
        // server alone.
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * Posts params form-encoded (null values as empty) and returns the reply body, or
     * {"msg":"<why>","state":{"code":-1}} when the request fails. Callers on the main thread wait:
     * the connection runs on its own thread, as BHttpUtil.httpGet does it.
     */
    public String postRequset(final String url, final Map<String, ?> params) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return post(url, params);
            }
        });
        // get blocks the caller until post returns; post catches its own exceptions, so this catch
        // covers interruption or an execution failure of the task.
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            return error(String.valueOf(e));
        }
    }

    private String post(String url, Map<String, ?> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    // The separator goes before every pair except the first, so "a=1&b=2" has no
                    // leading or trailing '&'; null params send an empty body.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Keys and values are encoded as UTF-8 to match the charset in the
                    // Content-Type header; a null value becomes "key=".
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
            // rewrite is applied only here, so the failure log below shows the address as the
            // caller passed it.
            connection = (HttpURLConnection) new URL(rewrite(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // Only 200 counts as success; any other code returns error's JSON without reading the
            // body.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return error("HTTP " + responseCode);
            }
            return FileUtil.readAll(connection.getInputStream());
        } catch (Exception e) {
            LogUtil.e("postRequset " + url + " failed: " + e);
            return error(String.valueOf(e));
        } finally {
            // Runs on success and failure alike, so the connection is released on every path that
            // opened it.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String error(String why) {
        // quote escapes the text so quotes inside an exception message keep the JSON valid; parse
        // then copies this top-level msg into the state, because the state here has none.
        return "{\"msg\":" + JSONObject.quote("连接服务器失败:" + why) + ",\"state\":{\"code\":-1}}";
    }
}

/*
 * Builds request parameter maps and performs the SDK's HTTP calls. post adds the caller's data to
 * device and app fields taken from BaseInfo and InitInfo, passes that map to an EncryptUtil method
 * chosen by ControlCenter's login state, adds short app fields, sends it through
 * HttpConnectionUtil and returns EncryptUtil.decryptData of the response. httpGet appends a
 * URL-encoded query string and runs the request on a new thread through a FutureTask. The caller
 * waits until the body, null or an error JSON comes back. Both paths read ControlCenter's
 * BaseInfo, so it must be set before any call.
 */
package com.sdk.inner.utils;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.platform.ControlCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class BHttpUtil {

    /**
     * Created once by getInstance. The outer null check skips the lock after the first call, and
     * the inner check under the class lock stops two threads from each creating an instance.
     */
    private static BHttpUtil mInstance;

    public static BHttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (BHttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new BHttpUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * The order matters: device fields are added before the EncryptUtil call, and the "a", "v",
     * "g", "e" and "y" fields are added after it, so they are sent outside the map that
     * EncryptUtil processes.
     */
    public String post(String url, Map<String, String> data) {
        Map dataMap = appendDataParams(data);
        Log.d("zwEncryp", "url = " + url);
        Map encryptedMap;
        // A logged-in state selects encryptAfterLogin. Otherwise encryptData is used.
        if (ControlCenter.getInstance().isLogin()) {
            encryptedMap = EncryptUtil.encryptAfterLogin(dataMap);
        } else {
            encryptedMap = EncryptUtil.encryptData(dataMap);
        }
        Map newDataMap = appendParams(encryptedMap);
        String resultStr = HttpConnectionUtil.getHttp().postRequset(url, newDataMap);
        String decryptResult = EncryptUtil.decryptData(resultStr);
        Log.d("zwPost", "dataDecrypt url = " + url + " resuleStr = " + resultStr + " decryptResult = " + decryptResult);
        return decryptResult;
    }

    public Map appendParams(Map data) {
        // TreeMap keeps keys in sorted order. The fixed puts come after putAll, so they replace
        // caller entries with the same key. For example, a caller entry a=x becomes a=gAppId.
        Map<String, Object> param = new TreeMap<String, Object>();
        if (data != null) {
            param.putAll(data);
        }
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        param.put("a", baseInfo.gAppId);
        param.put("v", baseInfo.sdkVersion);
        param.put("g", baseInfo.gameVer);
        param.put("e", "2");
        param.put("y", "1");
        return param;
    }

    public Map appendDataParams(Map<String, String> data) {
        // A null map yields only the SDK fields. Caller keys such as "appid" or "device" are
        // overwritten by the puts below.
        Map<String, Object> param = new TreeMap<String, Object>();
        if (data != null) {
            param.putAll(data);
        }
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String appid = baseInfo.gAppId;
        String channel = baseInfo.gChannnel;
        String uuid = baseInfo.UUID;
        String packageName = baseInfo.packageName;

        InitInfo initInfo = InitInfo.getInstance();
        String channel_id = initInfo.getChannel_ID();
        String Manufacturer = initInfo.getManufacturer();
        String Model = initInfo.getModel();
        // System.getProperty returns null when the property is unset, so "ua" may hold a null
        // value.
        String ua = System.getProperty("http.agent");
        int is_emulator = SimulatorUtils.isEmulator ? 1 : 0;

        param.put("appid", appid);
        param.put("packageName", packageName);
        param.put("chnId", channel_id);
        param.put("oaid", baseInfo.oaId);
        param.put("imei", baseInfo.gIMSI1);
        param.put("udid", uuid);
        param.put("androidId", baseInfo.androidId);
        param.put("manufacturer", Manufacturer);
        param.put("phoneModel", Model);
        // The int and the emulator flag are stored as strings, such as "33" or "1".
        param.put("osVersion", "" + Build.VERSION.SDK_INT);
        param.put("sdkVersion", baseInfo.sdkVersion);
        param.put("gameVersion", baseInfo.gameVer);

        param.put("ua", ua);
        param.put("channel", channel);
        param.put("is_emulator", "" + is_emulator);
        param.put("device", "2");
        param.put("ext", "");
        return param;
    }


    /**
     * Keys are joined as given and values URL-encoded (UTF-8), in map iteration order. For example,
     * {a=1, b=x&y} appends "?a=1&b=x%26y". The hasNext check leaves no trailing '&'.
     */
    public String httpGet(String pathUrl, Map<String, String> parmas) {
        // A null or empty map leaves the URL unchanged, with no "?" added.
        if (null != parmas && parmas.size() > 0) {
            pathUrl += "?";
            Set<String> set = parmas.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (iterator.hasNext()) {
                    pathUrl += key + "=" + Uri.encode(parmas.get(key)) + "&";
                } else {
                    pathUrl += key + "=" + Uri.encode(parmas.get(key));
                }
            }
        }
        // An effectively final copy is needed so the anonymous Callable can capture the URL.
        String finalFullUrl = pathUrl;

        final StringBuilder strBuffer = new StringBuilder();
        FutureTask<String> futureTask = new  FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection httpUrlConnection = null;
                InputStreamReader isReader = null;
                String result = null;
                try {
                    // The URL passes through HttpConnectionUtil.rewrite before it is opened.
                    URL url = new URL(HttpConnectionUtil.rewrite(finalFullUrl));
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    int responseCode = httpUrlConnection.getResponseCode();

                    // a non-200 response leaves result as null
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        isReader = new InputStreamReader(httpUrlConnection.getInputStream());
                        // 封装、缓冲输入流isReader
                        BufferedReader reader = new BufferedReader(isReader);
                        String tempString = "";
                        // readLine drops line terminators, so a body "a\nb" is returned as "ab".
                        while ((tempString = reader.readLine()) != null) {
                            strBuffer.append(tempString);
                        }
                        result = strBuffer.toString();
                    }

                } catch (Exception e) {
                    // Any failure, including a failed connection or a malformed URL, returns JSON
                    // shaped like {"msg":"連接服務器失敗:...","state":{"code":-1}} instead of null. The
                    // finally block still runs after this return.
                    e.printStackTrace();
                    LogUtil.e("Exception:" + e);
                    JSONObject errorJson = new JSONObject();
                    JSONObject stateJson = new JSONObject();
                    stateJson.put("code", -1);
                    errorJson.put("msg", "連接服務器失敗:" + e);
                    errorJson.put("state", stateJson);
                    result = errorJson.toString();
                    return result;
                }
                finally {
                    // These steps run on every path, so the connection is released and the reader
                    // is closed even after an exception.
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                    if (isReader != null) {
                        try {
                            isReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.e("result:" + result);
                return result;
            }
        });
        // Each call starts a new thread. get() then blocks the calling thread until the Callable
        // finishes.
        new Thread(futureTask).start();
        String result = null;
        try {
            // If get throws, for example on interruption, the exception is printed and null is
            // returned.
            result = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("get result:" + result);
        return result;
    }


}

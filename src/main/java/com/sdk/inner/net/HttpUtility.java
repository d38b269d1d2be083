/*
 * Builds the account requests as field maps, signs and posts them through signedPost, and turns
 * the reply into HttpResultData with parse. Each public method fills a map of business fields and
 * hashes a plain password with MD5 wherever it sends one. signedPost drops null entries, turns the
 * rest into JSON text, and adds service, appid, androidId and a sign computed from the service,
 * app id, app key and that JSON. App and user values come from ControlCenter's BaseInfo, so it
 * must be set up before any call. EnterGameService reuses parse for its own reply.
 */
package com.sdk.inner.net;

import android.text.TextUtils;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.MD5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signed account requests. Each posts service, appid, androidId, data (JSON text) and sign, and
 * returns the reply with state and data (data is {} when the reply has none), never null.
 */
public class HttpUtility {

    /**
     * Endpoint for the methods that take no url argument; HttpConnectionUtil.rewrite may still
     * swap its host when the request is sent.
     */
    private static final String DEFAULT_URL = "https://api.game-sdk.example/";

    /**
     * The password goes out as its MD5 hash, together with the device UUID, package name and
     * channel held in BaseInfo.
     */
    public HttpResultData accountLogin(String userName, String psd, String service, String url,
                                       String a, String b, String c) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", userName);
        data.put("password", MD5.getMD5String(psd));
        data.put("udid", baseInfo.UUID);
        data.put("packageName", baseInfo.packageName);
        data.put("channel", baseInfo.gChannnel);
        return signedPost(service, url, data);
    }

    public HttpResultData getAuthCode(String phone, String phone2, String type) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("mobile", phone);
        data.put("type", type);
        return signedPost("sdk.user.sendAuthCode", DEFAULT_URL, data);
    }

    /**
     * Same request with no extra fields.
     */
    public HttpResultData getResult(String username, String psd, String phone, String code, String service,
                                    String url, String x, String y, String z) {
        return getResult(username, psd, phone, code, service, url, x, y, z, null);
    }

    public HttpResultData getResult(String username, String psd, String phone, String code, String service,
                                    String url, String x, String y, String z, HashMap<String, Object> extra) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", username);
        // An empty or null psd leaves password out, so a code-only request does not send the hash
        // of an empty string.
        if (!TextUtils.isEmpty(psd)) {
            data.put("password", MD5.getMD5String(psd));
        }
        data.put("mobile", phone);
        data.put("code", code);
        // extra is added last, so any of its keys overrides username, password, mobile or code set
        // above.
        if (extra != null) {
            data.putAll(extra);
        }
        return signedPost(service, url, data);
    }

    public HttpResultData bindMobile(String username, String phone, String code) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", username);
        // The uid comes from the current BaseInfo, so the call only makes sense after a login has
        // filled it.
        data.put("uid", ControlCenter.getInstance().getBaseInfo().gUid);
        data.put("mobile", phone);
        data.put("code", code);
        return signedPost("sdk.user.bindMobile", DEFAULT_URL, data);
    }

    /**
     * oldPsd arrives already hashed (the change-password dialog hashes it), newPsd in plain text.
     * An empty userName means the logged-in account.
     */
    public HttpResultData resetPwd(String userName, String newPsd, String oldPsd, String x, String y,
                                   String service, String url, String a, String b, String c) {
        if (TextUtils.isEmpty(userName)) {
            userName = ControlCenter.getInstance().getBaseInfo().login.getU();
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", userName);
        // oldPsd is sent as given because it arrives already hashed; hashing it again here would
        // send a hash of the hash.
        data.put("oldpwd", oldPsd);
        data.put("newpwd", MD5.getMD5String(newPsd));
        return signedPost(service, url, data);
    }

    public HttpResultData resetPwdByPhone(String phone, String newPwd, String code, String service, String x,
                                          String url, String y, String z) {
        Map<String, Object> data = new HashMap<String, Object>();
        // Reads BaseInfo.login, so a login must be set (doLoadingInit or a successful login sets
        // one), otherwise getU is called on null.
        data.put("username", ControlCenter.getInstance().getBaseInfo().login.getU());
        data.put("mobile", phone);
        data.put("code", code);
        data.put("newpwd", MD5.getMD5String(newPwd));
        return signedPost(service, url, data);
    }

    public HttpResultData findPwdByPhone(String account, String phone, String newPwd, String code) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", account);
        data.put("mobile", phone);
        data.put("code", code);
        data.put("newpwd", MD5.getMD5String(newPwd));
        return signedPost("sdk.user.findPwd", DEFAULT_URL, data);
    }

    private HttpResultData signedPost(String service, String url, Map<String, Object> fields) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        // like JSONObject.put, leave out the fields that have no value
        fields.values().removeAll(Collections.singleton(null));
        // The same JSONObject is sent as data and handed to getSignString, so the sign covers
        // exactly the fields that are sent.
        JSONObject data = new JSONObject(fields);
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", service);
        map.put("appid", baseInfo.gAppId);
        map.put("androidId", baseInfo.androidId);
        map.put("data", data.toString());
        map.put("sign", CommonFunctionUtils.getSignString(service, baseInfo.gAppId, baseInfo.gAppKey, data));
        // postRequset blocks the caller until a reply or a failure, so every public method here
        // blocks as well.
        return parse(HttpConnectionUtil.getHttp().postRequset(url, map));
    }

    /**
     * Turns a reply body into a HttpResultData. A body that is no reply gets state code -1; a
     * failed connection's message is kept as the state's msg.
     */
    protected HttpResultData parse(String body) {
        HttpResultData result = new HttpResultData();
        // why starts as the whole body so that a body that is not JSON becomes the msg of the
        // fallback state.
        String why = body;
        try {
            JSONObject object = new JSONObject(body);
            result.state = object.optJSONObject("state");
            result.data = object.optJSONObject("data");
            // optString gives "" when msg is absent.
            why = object.optString("msg");
            // A state without its own msg takes the top-level one; error's body
            // {"msg":"m","state":{"code":-1}} ends as state {"code":-1,"msg":"m"}.
            if (result.state != null && !result.state.has("msg")) {
                result.state.put("msg", why);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the body was not JSON or had no state object; for example, the body "oops"
        // gives state {"code":-1,"msg":"oops"}.
        if (result.state == null) {
            Map<String, Object> state = new HashMap<String, Object>();
            state.put("code", -1);
            state.put("msg", why);
            result.state = new JSONObject(state);
        }
        // data is filled with an empty object so callers can call opt methods on it without a null
        // check.
        if (result.data == null) {
            result.data = new JSONObject();
        }
        return result;
    }
}

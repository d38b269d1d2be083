/*
 * Blocking HTTP calls to the merge server for init, login token verification, order creation and
 * role data submission. Each method builds a string map and hands it to post, which adds appID and
 * channelID, signs the sorted parameters with MD5 and the app login key, and returns the raw
 * response. post returns null when the request fails or the server answers state.code -1.
 * verifyToken parses the response into an SDKToken, requestInit and requestOrder return the text
 * for the caller to parse, and submitExtraData discards it.
 */
package com.belnotec.yegameSdk.yegame.verify;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.utils.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 联运服务器接口（阻塞调用，只在工作线程里使用）
 */
public class VerifyApi {

    private static final String INIT_URL = "https://api.sdkhost.example/merge/init";
    private static final String VERIFY_URL = "https://api.sdkhost.example/merge/verify";
    private static final String SUBMIT_URL = "https://api.sdkhost.example/merge/submit";
    private static final String ORDER_URL = "https://pay.sdkhost.example/merge/order";

    public static String requestInit() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceID", YeGameSdk.getInstance().getDeviceId());
        // Returns null on failure, otherwise the server's raw JSON text.
        return post(INIT_URL, params);
    }

    public static SDKToken verifyToken(String token) {
        Map<String, String> params = new HashMap<>();
        // The whole token string is sent as one extension parameter.
        params.put("extension", token);
        String result = post(VERIFY_URL, params);

        SDKToken sdkToken = new SDKToken();
        // Null here covers both a failed request and a server code of -1, so both give the same
        // network message and suc stays false.
        if (result == null) {
            sdkToken.setErrorMsg("网络请求失败");
            return sdkToken;
        }
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject state = obj.getJSONObject("state");
            // Any code other than 1 fails, including a missing code, which optInt reads as 0; the
            // server's msg becomes errorMsg.
            if (state.optInt("code") != 1) {
                sdkToken.setErrorMsg(state.optString("msg"));
                return sdkToken;
            }
            // A missing data object makes getJSONObject throw into the catch below, while fields
            // missing inside data become empty strings through optString.
            JSONObject data = obj.getJSONObject("data");
            sdkToken.setUserID(data.optString("userID"));
            sdkToken.setSdkUserID(data.optString("sdkUserID"));
            sdkToken.setSdkUsername(data.optString("sdkUsername"));
            sdkToken.setbgToken(data.optString("token"));
            sdkToken.setSuc(true);
        } catch (Exception e) {
            // Malformed JSON or a missing state object also ends here, leaving suc false; errorMsg
            // is whatever the exception's message is.
            sdkToken.setErrorMsg(e.getMessage());
        }
        return sdkToken;
    }

    public static SDKToken verifyAccount(String token) {
        // Sends the same request and returns the same result as verifyToken.
        return verifyToken(token);
    }

    public static String requestOrder(OrderParams order) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(order.getUid()));
        params.put("isH5game", order.getIsH5game());
        params.put("isClientPay", order.getIsClientPay());
        params.put("nums", String.valueOf(order.getNums()));
        // 金额单位为分，以整数上传
        params.put("money", String.valueOf(Math.round(order.getMoney())));
        // Math.round on a float rounds halves upward, so 99.5 becomes "100" and 99.4 becomes "99".
        params.put("total", String.valueOf(Math.round(order.getTotal())));
        params.put("gameOrder", order.getGameOrder());
        params.put("productID", order.getProductID());
        params.put("productName", order.getProductName());
        params.put("roleID", order.getRoleID());
        params.put("roleName", order.getRoleName());
        params.put("roleLevel", String.valueOf(order.getRoleLevel()));
        params.put("serverID", order.getServerID());
        params.put("serverName", order.getServerName());
        params.put("notifyUrl", order.getNotifyUrl());
        params.put("extension", order.getExtension());
        // "sign" 是本请求的签名，游戏自带的签名改用 gameSign 上传
        params.put("gameSign", order.getSign());
        // Returns the raw response or null; reading the order out of it is left to the caller.
        return post(ORDER_URL, params);
    }

    public static void submitExtraData(UserExtraData data) {
        Map<String, String> params = new HashMap<>();
        params.put("dataType", String.valueOf(data.getDataType()));
        params.put("userID", data.getUserID());
        params.put("userName", data.getUserName());
        params.put("roleID", data.getRoleID());
        params.put("roleName", data.getRoleName());
        params.put("roleLevel", data.getRoleLevel());
        params.put("roleCTime", String.valueOf(data.getRoleCTime()));
        params.put("payLevel", data.getPayLevel());
        params.put("serverID", String.valueOf(data.getServerID()));
        params.put("serverName", data.getServerName());
        params.put("extension", data.getExtension());
        params.put("roleZsLevel", String.valueOf(data.getRoleZsLevel()));
        // The result is discarded, so a failed submission leaves only the log line written in
        // post.
        post(SUBMIT_URL, params);
    }

    /**
     * 加上 appID、channelID 和签名后提交；连接失败时返回 null
     */
    private static String post(String url, Map<String, String> params) {
        YeGameSdk sdk = YeGameSdk.getInstance();
        // Written into the caller's map, so these keys overwrite any entries of the same name and
        // the map passed in is changed.
        params.put("appID", sdk.getAppId());
        params.put("channelID", sdk.getChannelId());

        // TreeMap sorts keys in natural String order, which is case-sensitive; null values become
        // empty strings, so they are both signed and sent as empty.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Builds key=value pairs joined by &, unencoded; for example {nums=1, appID=7} gives
            // appID=7&nums=1.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // The app login key is appended right after the last value with no separator, e.g.
        // appID=7&nums=1 followed directly by the key, and that whole string is hashed.
        sb.append(sdk.getAppLoginKey());
        // sign is added after hashing, so it is not part of its own input but is sent with the
        // other parameters.
        sorted.put("sign", MD5.getMD5String(sb.toString()));

        String result = HttpConnectionUtil.getHttp().postRequset(url, sorted);
        LogUtil.i("merge request " + url + " result:" + result);
        try {
            // A null or non-JSON response, or one without a state object, throws and returns null
            // just as code -1 does.
            if (new JSONObject(result).getJSONObject("state").optInt("code") == -1) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // Any code other than -1, including failure codes, is returned as text for the caller to
        // judge.
        return result;
    }
}

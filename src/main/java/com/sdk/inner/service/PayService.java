/*
 * Builds the SDK's payment HTTP requests and turns their JSON replies into result objects. Most
 * methods read app, session and user values from the BaseInfo held by ControlCenter, put form
 * fields into a map, and post it with BHttpUtil or HttpConnectionUtil. Many then copy the reply's
 * "state" and "data" objects into a fresh HttpResultData. getOrderInfo and getWeChatOrder read the
 * pending order from base.payParam, so that field must be set before they run; when the server
 * rejects the order they show its message as a toast through showMyToast. pay loads the payment
 * page into a WebView, and getYouBiBalance maps a balance reply onto a bean.
 */
package com.sdk.inner.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.base.PayParam;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.BHttpUtil;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayService extends HttpUtility {



    /**
     * Posts the given order's goods, role, extends string and session id to the order endpoint,
     * marked as an H5 order, and keeps the cp order as "remark". Any failure, from network to a
     * non-JSON reply, is swallowed by the empty catch. The caller then gets hr with no state or
     * data copied from the reply, so it must check both for null.
     */
    public HttpResultData getOrderId(PayParam payParam) {
        HttpResultData hr = new HttpResultData();
        Map<String, String> p = new HashMap<>();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String sessionId = base.gSessionId;
        try {
            p.put("username", payParam.getUserName());
            p.put("sid", sessionId);
            p.put("goodsName", payParam.getGoodsName());
            p.put("goodsID", payParam.getGoodsID());
            p.put("role", payParam.getRoleID());
            p.put("extends", payParam.getExtendstr());
            p.put("h5Order", "1");
            p.put("remark", payParam.getCpOrder());
            String orderUrl = "https://pay.sdkhost.example/pay/order";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            LogUtil.i("getH5OrderId:================" + cont);
            JSONObject obj = new JSONObject(cont);
            // optJSONObject yields null when a key is missing or is not an object, so state and
            // data can be null even when the request succeeded.
            hr.state = obj.optJSONObject("state");
            hr.data = obj.optJSONObject("data");
        } catch (Exception e) {

        }
        return hr;
    }

    /**
     * Uses the signed service protocol rather than plain form fields. Username, udid, channel,
     * price and SDK version go into a JSON object. That object is signed with the service name,
     * app id and app key, then sent serialized, next to service, appid, androidId, price and sign,
     * to the API root through HttpConnectionUtil.
     */
    public HttpResultData getPayState(PayParam payParam) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String service = "sdk.pay.getPayState";
        String appId = base.gAppId;
        String appkey = base.gAppKey;
        JSONObject data = new JSONObject();
        try {
            data.put("username", payParam.getUserName());
            data.put("udid", payParam.getUid());
            data.put("channel", base.gChannnel);
            data.put("price", payParam.getPrice());
            data.put("sdkVersion", base.sdkVersion);
            // data must be complete before this call, because the same object is serialized into
            // the request below and must match what was signed.
            String sign = CommonFunctionUtils.getSignString(service, appId, appkey, data);
            LogUtil.i("sign:" + sign);
            Map<String, String> p = new HashMap<String, String>();
            p.put("service", service);
            p.put("appid", appId);
            p.put("androidId", base.androidId);
            // Price is sent both inside data and as a top-level field.
            p.put("price", payParam.getPrice());
            p.put("data", data.toString());
            p.put("sign", sign);
            String orderUrl = "https://api.sdkhost.example/";
            String cont = HttpConnectionUtil.getHttp().postRequset(orderUrl, p);
            JSONObject obj = new JSONObject(cont);
            hr.state = obj.optJSONObject("state");
            hr.data = obj.optJSONObject("data");
            LogUtil.i("getPayState:" + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hr;
    }


    /**
     * Unsigned variant of the pay-state query: only username and price go to the payments
     * endpoint, and the reply's state and data are copied as they are.
     */
    public HttpResultData getPayStateV2(PayParam payParam) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String appId = base.gAppId;
        String appkey = base.gAppKey;

        Map<String, String> p = new HashMap<>();
        try {
            p.put("username", payParam.getUserName());
            p.put("price", payParam.getPrice());
            p.put("price", payParam.getPrice());
            String orderUrl = "https://pay.sdkhost.example/pay/payments";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            JSONObject obj = new JSONObject(cont);
            hr.state = obj.optJSONObject("state");
            hr.data = obj.optJSONObject("data");
            LogUtil.i("getPayState:" + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hr;
    }

    /**
     * Returns the raw reply text instead of parsing it, leaving interpretation to the caller.
     * Username comes from base.login and uid from base, while role and server come from extraData.
     * An empty string means the request threw.
     */
    public String getWalletBalance(ExtraData extraData) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String appId = base.gAppId;
        String appkey = base.gAppKey;

        Map<String, String> p = new HashMap<>();
        try {
            p.put("username", base.login.getU());
            p.put("uid", base.gUid);
            p.put("roleId", extraData.getRoleID());
            p.put("serverId", extraData.getServerID());
            String orderUrl = "https://api.sdkhost.example/api/game/getRewardBalance";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            LogUtil.i("getWalletBalance:" + cont);
            return cont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates an order for the chosen pay channel from the order stored in base.payParam, not from
     * an argument, including its notify URL and sign. Only a state code of 1 means the order was
     * accepted, and only then is data filled. Any other code leaves data unset and, when the
     * server sent a message, shows it to the player.
     */
    public HttpResultData getOrderInfo(String payChannel, Context context) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        PayParam payParam = base.payParam;
        String appId = base.gAppId;
        String appkey = base.gAppKey;

        Map<String, String> p = new HashMap<>();
        try {
            p.put("username", payParam.getUserName());
            p.put("udid", payParam.getUid());
            p.put("price", payParam.getPrice());
            p.put("channel", base.gChannnel);
            p.put("payChannel", payChannel);
            p.put("serverName", payParam.getServerName());
            p.put("serverId", payParam.getServerId());
            p.put("roleName", payParam.getRoleName());
            p.put("roleID", payParam.getRoleID());
            p.put("roleLevel", payParam.getRoleLevel());
            p.put("goodsName", payParam.getGoodsName());
            p.put("goodsID", payParam.getGoodsID());
            p.put("cpOrder", payParam.getCpOrder());
            p.put("extends", payParam.getExtendstr());
            p.put("notifyUrl", payParam.getPayUrl());
            p.put("remark", payParam.getCpOrder());
            p.put("sign", payParam.getSign());
            String orderUrl = "https://pay.sdkhost.example/pay/order";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            LogUtil.i("getOrderInfo:" + cont);
            JSONObject obj = new JSONObject(cont);
            hr.state = obj.optJSONObject("state");
            // If the reply has no state object, this call throws and the catch below returns hr
            // with no data and no toast.
            int code = hr.state.optInt("code");
            String msg = hr.state.optString("msg");
            if (code == 1) {
                hr.data = obj.optJSONObject("data");
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    // context must be an Activity. Any other Context throws here, and the catch
                    // suppresses the toast.
                    Activity activity = (Activity) context;

                    // The HTTP post runs on the calling thread, so the toast is built and shown on
                    // the UI thread, where Toast needs a Looper.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            // 5 * 1000 gives a total display time of 5000 ms, longer than a single
                            // LENGTH_LONG toast.
                            showMyToast(toast, 5 * 1000);
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hr;
    }

    /**
     * Same flow as getOrderInfo, but it leaves out udid and channel and sends a fixed sdkVersion
     * field. On a non-1 code it likewise shows the server message through the Activity's UI
     * thread.
     */
    public HttpResultData getWeChatOrder(String payChannel, Context context) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String appId = base.gAppId;
        String appkey = base.gAppKey;

        PayParam payParam = base.payParam;
        Map<String, String> p = new HashMap<>();
        try {
            p.put("username", payParam.getUserName());
            p.put("price", payParam.getPrice());
            p.put("payChannel", payChannel);
            p.put("serverName", payParam.getServerName());
            p.put("serverId", payParam.getServerId());
            p.put("roleName", payParam.getRoleName());
            p.put("roleID", payParam.getRoleID());
            p.put("roleLevel", payParam.getRoleLevel());
            p.put("goodsName", payParam.getGoodsName());
            p.put("goodsID", payParam.getGoodsID());
            p.put("cpOrder", payParam.getCpOrder());
            p.put("extends", payParam.getExtendstr());
            p.put("notifyUrl", payParam.getPayUrl());
            p.put("sdkVersion", "3.2.2");
            p.put("remark", payParam.getCpOrder());
            p.put("sign", payParam.getSign());
            String orderUrl = "https://pay.sdkhost.example/pay/order";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            JSONObject obj = new JSONObject(cont);
            hr.state = obj.optJSONObject("state");
            int code = hr.state.optInt("code");
            String msg = hr.state.optString("msg");
            if (code == 1) {
                hr.data = obj.optJSONObject("data");
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            showMyToast(toast, 5 * 1000);
                        }
                    });

                }
            }
            // Logged only after the state check, so the log is skipped when that check throws.
            LogUtil.i("getWeChatInfo: " + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hr;
    }


    /**
     * 检查支付结果
     */
    public HttpResultData checkPayResult(String order_id) {
        HttpResultData hr = new HttpResultData();
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String appId = base.gAppId;
        String appkey = base.gAppKey;

        Map<String, String> p = new HashMap<>();
        try {
            p.put("orderId", order_id);
            String orderUrl = "https://pay.sdkhost.example/order/status";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            JSONObject obj = new JSONObject(cont);
            hr.state = obj.optJSONObject("state");
            hr.data = obj.optJSONObject("data");
            LogUtil.i("checkPayResult: " + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hr;
    }

    /**
     * Loads base.payParam's pay URL in the WebView with an HTTP POST, not a GET. For a price of
     * "6" the body is "&money=6", encoded with the platform default charset, UTF-8 on Android.
     * Errors, such as payParam not being set, are only printed.
     */
    public void pay(WebView wv) {
        try {

            BaseInfo base = ControlCenter.getInstance().getBaseInfo();
            String coinCount = base.payParam.getPrice();
            String url = base.payParam.getPayUrl();

            StringBuilder params = new StringBuilder();
            // The body is just this one field. Other order data must already be in the URL or
            // known to the page.
            params.append("&money=" + coinCount);

            wv.postUrl(url, params.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the user's coin and point balance, sending uid and channel together with device and
     * channel details from InitInfo. It returns a bean only when the state code is 1. Otherwise it
     * returns null, and also on any exception, including a data object without integer "coin" or
     * "point", because getInt throws in that case.
     */
    public YouBiBalanceBean getYouBiBalance() {
        BaseInfo base = ControlCenter.getInstance().getBaseInfo();
        String uid = base.gUid;

        Map<String, String> p = new HashMap<String, String>();
        YouBiBalanceBean balanceBean = null;
        try {
            InitInfo initInfo = InitInfo.getInstance();
            String channel_id = initInfo.getChannel_ID();
            String logicChannel = initInfo.getLogicChannel();

            String androidVersion = initInfo.getAndroidVersion();
            String manufacturer = initInfo.getManufacturer();
            String phoneModel = initInfo.getModel();
            String u8OldChannel = initInfo.getU8OldChannel();

            // Only the decrypted channel id is replaced by an empty string when null. The other
            // InitInfo values are put as they are.
            p.put("decryptChannel", channel_id == null ? "" : channel_id);
            p.put("unDecryptChannel", logicChannel);
            p.put("androidVersion", androidVersion);
            p.put("manufacturer", manufacturer);
            p.put("phoneModel", phoneModel);
            p.put("oldChannel", u8OldChannel);
            p.put("ver_id", base.gChannnel);
            p.put("uid", uid);
            HttpResultData hr = new HttpResultData();
            String orderUrl = "https://api.sdkhost.example/api/game/getboxbalance";
            String cont = BHttpUtil.getInstance().post(orderUrl, p);
            JSONObject returnObj = new JSONObject(cont);
            hr.state = returnObj.optJSONObject("state");
            JSONObject obj = returnObj.optJSONObject("data");
            Log.i("gameSDK:", "getBoxBalance:" + obj);
            // The default of 0 makes a reply without a code count as failure, like any code other
            // than 1.
            int code = hr.state.optInt("code", 0);
            if (code == 1) {
                balanceBean = new YouBiBalanceBean();
                balanceBean.setCoin(obj.getInt("coin"));
                balanceBean.setPoint(obj.getInt("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balanceBean;
    }

    /**
     * 重复显示Toast
     *
     * @param toast Toast对象
     * @param cnt   显示总时间(毫秒)
     */
    public void showMyToast(final Toast toast, final int cnt) {
        // Shows the toast at once and again every 3000 ms so it stays up past its own length; a
        // one-shot task on the same timer cancels both the toast and the timer after cnt ms. With
        // cnt 5000, show() runs at 0 and 3000 ms and everything stops at 5000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() { //显示toast的频率为每3000ms
                toast.show();
            }
        }, 0, 3000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() { //cnt 表示显示toast总时间
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }

}

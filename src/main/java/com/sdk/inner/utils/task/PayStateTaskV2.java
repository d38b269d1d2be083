/*
 * Asks the server which payment channels are open for an order, then routes to a channel picker or
 * straight to web payment. getPayStateV2 queries on a worker thread, keeps the response in the
 * result field and continues on the Activity's UI thread. With code 1 and payState 1, each entry
 * of the payChannel object becomes a PayChannelBean shown in a dialog. With code 1 and any other
 * payState, the payParam goes to H5Pay. Other codes are reported as -3 with the server message.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PayStateTaskV2 {
    /**
     * 外部导入的上下文
     */
    private Activity mContext;
    /**
     * Shared by the worker and the UI runnable. If the query throws, the field keeps the value
     * from an earlier call on this instance, or null on first use.
     */
    private HttpResultData result;

    public PayStateTaskV2(Activity mContext) {
        this.mContext = mContext;
    }

    public void getPayStateV2(final PayParam payParam) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // 查询支付状态
                try {
                    // The exception is swallowed so the UI step still runs and reports a null
                    // result.
                    result = new PayService().getPayStateV2(payParam);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // 回到主线程更新ui
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //请求无返回给出提示
                        if (result == null) {
                            ControlCenter.getInstance().onResult(-3, "获取支付渠道返回为空");
                            return;
                        }
                        try {
                            int code = result.state.optInt("code");
                            if (code == 1) {
                                LogUtil.e("getPayState:" + result.data);
                                //有可用支付渠道跳转到支付渠道选择界面
                                if (result.data.optInt("payState") == 1) {
                                    // A missing or non-object payChannel throws here and is
                                    // reported through the catch as a parse error.
                                    JSONObject jObject = result.data.getJSONObject("payChannel");
                                    Iterator<String> it = jObject.keys();
                                    String type, channel;
                                    ArrayList<PayChannelBean> list = new ArrayList<>();
                                    // The list follows the iterator's key order and is not sorted
                                    // by the order field here.
                                    while (it.hasNext()) {
                                        type = it.next();
                                        channel = jObject.optString(type);
                                        // Each value is parsed again from its string form. For
                                        // example,
                                        // "alipay":{"name":"A","order":1,"is_recommend":0} gives
                                        // type "alipay", name "A", order 1 and recommend 0. A
                                        // value that is not object text throws and aborts the
                                        // whole list.
                                        JSONObject jsb = new JSONObject(channel);
                                        PayChannelBean payBean = new PayChannelBean();
                                        payBean.setType(type);
                                        payBean.setName(jsb.optString("name"));
                                        payBean.setOrder(jsb.optInt("order"));
                                        // Missing name, order or is_recommend fields fall back to
                                        // "" and 0.
                                        payBean.setRecommend(jsb.optInt("is_recommend"));
                                        list.add(payBean);
                                    }
                                    ControlUI.getInstance().showPayDialog(list);
                                }
                                //没有可用支付渠道直接跳转到H5支付
                                else
                                    ControlCenter.getInstance().H5Pay(payParam);
                            } else {
                                String msg = result.state.optString("msg");
                                ControlCenter.getInstance().onResult(-3, "获取订单信息错误，msg:" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ControlCenter.getInstance().onResult(-3, "解析订单错误");
                        }
                    }
                });
            }
        }).start();
    }
}

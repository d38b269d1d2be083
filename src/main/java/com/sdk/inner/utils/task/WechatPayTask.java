/*
 * Starts a WeChat payment and later confirms it. payOnWechat fetches an order on a worker thread,
 * then on the UI thread saves the returned order id in the shared base info, opens payURL through
 * ControlUI.WXPay and sets WxPayFlag. checkWechatResult queries the server for an order id through
 * TaskUtils and reports either the paid order or a -3 failure, clearing WxPayFlag once a response
 * is parsed. The stored order id and the flag are the state that links the two calls.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

public class WechatPayTask {

    private Activity mActivity;

    /**
     * A context that is not an Activity makes this cast throw at construction.
     */
    public WechatPayTask(Context context) {
        this.mActivity = (Activity) context;
    }

    public void payOnWechat(final String paychannel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayService payService = new PayService();
                final HttpResultData res = payService.getWeChatOrder(paychannel, mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (res == null) {
                            // 回调接口
                            ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
                        } else {

                            try {
                                int code = res.state.optInt("code");
                                String msg = res.state.optString("msg");
                                if (code == 1) {
                                    String url = res.data.optString("payURL");
                                    String order_id = res.data.optString("order_id");
                                    // The order id is stored before payURL is checked, so it is
                                    // replaced even when the URL turns out empty.
                                    ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
                                    LogUtil.e("gameSDK:" + url);
                                    if (TextUtils.isEmpty(url)) {
                                        ControlCenter.getInstance().onResult(-3, "微信支付payURL为空");
                                    } else {
                                        ControlUI.getInstance().WXPay(url);
                                        // 标记已发起微信支付
                                        ControlCenter.getInstance().getBaseInfo().WxPayFlag = true;
                                    }

                                } else {
                                    ControlCenter.getInstance().onResult(-3, msg);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                                ControlCenter.getInstance().onResult(-3, "启动微信支付出错");
                            }
                        }
                    }
                });
            }
        }).start();
    }


    public void checkWechatResult(final String order_id) {
        // The server query is placed in onBackGroudTask and the response handling in OnPostTask.
        // The other two hooks are left empty.
        TaskUtils task =new TaskUtils(new TaskCallback(){
            @Override
            public void onPreTask() {

            }

            @Override
            public HttpResultData onBackGroudTask() {
                PayService payService = new PayService();
                return payService.checkPayResult(order_id);
            }

            @Override
            public void OnUpdateProgress(int progress) {

            }

            @Override
            public void OnPostTask(HttpResultData res) {
                // A null response reports -3 and leaves WxPayFlag set.
                if (res == null) {
                    // 回调接口
                    ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
                } else {
                    try {
                        int code = res.state.optInt("code");
                        String msg = res.state.optString("msg");
                        if (code == 1) {
                            ControlCenter.getInstance().onPayResult(order_id);
                        } else {
                            // An empty server message becomes a cancellation text, so the caller
                            // always receives some message.
                            if (TextUtils.isEmpty(msg))
                                msg = "微信支付取消";
                            ControlCenter.getInstance().onResult(-3, msg);
                        }
                        // The flag is cleared for both success and failure codes, but not when the
                        // response is null or parsing throws.
                        ControlCenter.getInstance().getBaseInfo().WxPayFlag = false;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ControlCenter.getInstance().onResult(-3, "查询微信支付结果出错");
                    }
                }

            }
        });
        task.execute();
    }
}

/*
 * Fetches an order for a payment channel on a worker thread and hands the returned pay data to the
 * UI to open a web payment page. aliPay calls PayService.getOrderInfo, then switches to the UI
 * thread through the context cast to Activity. On code 1 it stores the returned order id in the
 * shared base info's payParam and calls AliH5Pay. On any other code it dismisses the pay dialog
 * and reports -3 with the server message. The handler maps status codes carried in SDK_PAY_FLAG
 * messages to results, and on success it reads the order id back from that same payParam.
 */
package com.sdk.inner.utils.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sdk.inner.base.PayResult;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

import java.util.Map;

public class AliPayTask {
    /**
     * The handler acts only on this value. Messages with any other what, including SDK_AUTH_FLAG,
     * reach the default branch and are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * 外部导入的上下文
     */
    private Context mContext;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * this task, so the task has to be created on a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    ControlUI.getInstance().dismissPayDialog();
                    // msg.obj must be a Map of string result fields, or this cast fails at
                    // runtime.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ControlCenter.getInstance().onPayResult(ControlCenter.getInstance().getBaseInfo().payParam.getOrderId());
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ControlCenter.getInstance().onResult(-3, "用户取消");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ControlCenter.getInstance().onResult(-3, "网络连接出错");
                        } else {
                            ControlCenter.getInstance().onResult(-3, "支付不成功");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * The context must be an Activity because aliPay casts it to reach runOnUiThread.
     */
    public AliPayTask(Context mContext) {
        this.mContext = mContext;
    }
    public void aliPay(String paychannel) {
        new Thread(new Runnable() {
            public void run() {
                PayService payservice = new PayService();
                final HttpResultData result = payservice.getOrderInfo(paychannel,mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is reported as an empty Alipay order after the pay
                        // dialog is closed.
                        if(result==null){
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, "支付宝订单返回为空");
                            return;
                        }else{
                            try {
                                int code = result.state.optInt("code");
                                String msg =result.state.optString("msg");
                                if(code==1){
                                    // optString returns "" for missing fields, so an empty order
                                    // id can still be stored and an empty payData passed to the
                                    // UI.
                                    String payData = result.data.optString("payData");
                                    String order_id=result.data.optString("order_id");
                                    ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
                                    ControlUI.getInstance().AliH5Pay(payData);

                                }else{
                                    ControlUI.getInstance().dismissPayDialog();
                                    ControlCenter.getInstance().onResult(-3, msg);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ControlCenter.getInstance().onResult(-3, "解析支付宝订单错误");
                            }

                        }
                    }
                });

            }
        }).start();
    }
}

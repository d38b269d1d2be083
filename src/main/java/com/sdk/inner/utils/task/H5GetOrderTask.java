/*
 * Runs the order request on a new worker thread, then posts the outcome to the main thread through
 * ControlCenter. Failures go to onResult with code -3, and a success opens the pay page. The
 * checks run in order: missing state, state code other than 1, then empty payURL. Only after all
 * three pass is the order id stored and the activity started.
 */
package com.sdk.inner.utils.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.PayService;
import com.sdk.inner.ui.Activity.H5PayActivity;

/**
 * H5 pay: asks the pay server for an order, then opens its pay page in H5PayActivity.
 */
public class H5GetOrderTask {

    public void getOrderId(final PayParam payParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request blocks, so it runs here and not on the main thread.
                final HttpResultData result = new PayService().getOrderId(payParam);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null state means no usable reply came back.
                        if (result.state == null) {
                            ControlCenter.getInstance().onResult(-3, "获取订单失败");
                            return;
                        }
                        try {
                            int code = result.state.optInt("code");
                            String msg = result.state.optString("msg");
                            if (code != 1) {
                                ControlCenter.getInstance().onResult(-3, msg);
                                return;
                            }
                            // If data is null this throws, and the catch reports "解析订单错误" with
                            // code -3.
                            String url = result.data.optString("payURL");
                            if (TextUtils.isEmpty(url)) {
                                ControlCenter.getInstance().onResult(-3, "支付地址为空");
                                return;
                            }
                            // The id is set on the caller's own PayParam object, which the thread
                            // kept a reference to.
                            payParam.setOrderId(result.data.optString("order_id"));
                            Context context = ControlCenter.getInstance().getmContext();
                            Intent intent = new Intent(context, H5PayActivity.class);
                            intent.putExtra("url", url);
                            // The page is requested with method "get" and with empty referer and
                            // post data.
                            intent.putExtra("method", "get");
                            intent.putExtra("referer", "");
                            intent.putExtra("postdata", "");
                            context.startActivity(intent);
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

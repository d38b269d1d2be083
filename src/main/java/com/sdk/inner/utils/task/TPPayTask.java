package com.sdk.inner.utils.task;

import android.content.Context;
import android.widget.Toast;

import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

/**
 * Pays the current order from an account balance on the platform (platform coins, tickets): the
 * order request itself settles it, and state code 1 means paid.
 */
public class TPPayTask {

    private Context mContext;

    public TPPayTask(Context context) {
        mContext = context;
    }

    /** Platform coins (pay channel "6"). */
    public void payOnPlatform(String payChannel) {
        pay(payChannel);
    }

    /** Tickets (pay channel "4"). */
    public void payByTicket(String payChannel) {
        pay(payChannel);
    }

    private void pay(final String payChannel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData result = new PayService().getOrderInfo(payChannel, mContext);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int code = result.state.optInt("code");
                            String msg = result.state.optString("msg");
                            if (code == 1) {
                                ControlUI.getInstance().dismissPayDialog();
                                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                                ControlCenter.getInstance().onPayResult(result.data.optString("order_id"));
                            } else {
                                // getOrderInfo has already shown msg as a toast
                                ControlCenter.getInstance().onResult(-3, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ControlCenter.getInstance().onResult(-3, "支付错误");
                        }
                    }
                });
            }
        }).start();
    }
}

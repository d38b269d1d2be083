/*
 * Singleton that hands a PayParams to the channel SDK's wdPay as string arguments and keeps the
 * most recent one, which UserPlugin reads when the channel reports payment success.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.sdk.ChannelSDK;

import java.math.BigDecimal;

/**
 * 支付插件：把支付交给渠道 SDK，并记住这次支付的参数供支付成功后上报
 */
public class PayPlugin {

    private static PayPlugin instance;
    private PayParams payParams;

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    /**
     * sdkChannelId is only logged; no state is set.
     */
    public void init(int sdkChannelId) {
        LogUtil.i("PayPlugin init, sdkChannelId:" + sdkChannelId);
    }

    public void pay(PayParams params) {
        // Stored before the channel call, so the success callback can find it; a second pay
        // replaces it even if the first has not finished.
        payParams = params;
        // 渠道的价格是以元为单位的文本，去掉多余的小数位（6.0 -> "6"）
        String price = new BigDecimal(Float.toString(params.getPrice())).stripTrailingZeros().toPlainString();
        ChannelSDK.getInstance().wdPay(price, params.getServerName(), params.getServerID(), params.getRoleName(),
                params.getRoleID(), String.valueOf(params.getRoleLevel()), params.getProductName(),
                params.getProductID(), params.getOrderID(), params.getExtension(), params.getPayNotifyUrl(),
                params.getSign());
    }

    /**
     * Null until pay has been called at least once.
     */
    public PayParams getPayParams() {
        return payParams;
    }
}

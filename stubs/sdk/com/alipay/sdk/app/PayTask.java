// Stand-in for the Alipay SDK's PayTask (outside SDK, not shipped with this project).
// It is billing: no payment can happen here, so every intercepted Alipay page answers unpaid
// (result code 6001, cancelled), never 9000. Only tests may flip paidForTests, from code that
// lives among the tests in this package.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    static boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    /**
     * Takes over Alipay cashier URLs (returns true and answers the callback on another thread);
     * any other URL is left to the caller (returns false).
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        if (url == null || !(url.startsWith("alipays:") || url.contains("alipay.com"))) {
            return false;
        }
        Log.i("Alipay", "payInterceptorWithUrl " + url);
        final String code = paidForTests ? "9000" : "6001";
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code, ""));
            }
        }).start();
        return true;
    }
}

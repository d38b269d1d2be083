package com.sdk.inner.ui.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;

import java.util.HashMap;
import java.util.Map;

public class H5PayActivity extends Activity {

    /**
     * Created only when a non-empty url arrives, so it stays null on the early-exit paths that
     * onBackPressed and onDestroy guard against.
     */
    private WebView mWebView;
    /**
     * Starts as the "referer" extra; each address matched by the fixed https prefix in
     * shouldOverrideUrlLoading is loaded with this value and then stored here, so the next such
     * load sends it as Referer.
     */
    String referer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "";
        String method = "";
        Bundle bundle = null;
        String postdata = "";
        // A missing extras bundle or any exception while reading it finishes the activity before
        // any view is set.
        try {
            bundle = getIntent().getExtras();
            if (null == bundle) {
                finish();
                return;
            }
            url = bundle.getString("url");
            method = bundle.getString("method");
            referer = bundle.getString("referer");
            postdata = bundle.getString("postdata");
        } catch (Exception e) {
            finish();
            return;
        }
        // A null or empty url shows a dialog whose button finishes the activity; no WebView is
        // built in that case.
        if (TextUtils.isEmpty(url)) {
            new AlertDialog.Builder(this)
                    .setTitle("错误")
                    .setMessage("没有设置地址")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    H5PayActivity.this.finish();
                                }
                            }).show();
            return;
        }
        // requestWindowFeature has to run before setContentView, so it sits here, after the url
        // check and before the layout is attached.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout webParentLayout = new LinearLayout(
                this.getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webParentLayout.setOrientation(LinearLayout.VERTICAL);

        this.setContentView(webParentLayout, lp);
        mWebView = new WebView(this.getApplicationContext());
        lp.weight = 1.0f;
        mWebView.setVisibility(View.VISIBLE);
        webParentLayout.addView(mWebView, lp);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, script-opened windows, cookies (third-party cookies too on API 21 and above)
        // and DOM storage are all switched on for the loaded payment pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,
                    true);
        }
        webSettings.setDomStorageEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        try {
            Log.e("gameSDK", "H5PayActivity:" + postdata);
            // Only the exact, case-sensitive value "post" sends postdata as a UTF-8 body; any
            // other method takes the GET path.
            if (method.equals("post")) {
                mWebView.postUrl(url, postdata.getBytes("UTF-8"));
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                if (!TextUtils.isEmpty(referer)) {
                    extraHeaders.put("Referer", referer);
                }
                Log.e("url", "url->" + url);
                Log.e("referer", "Referer->" + referer);
                if (url.startsWith("weixin://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(H5PayActivity.this, "未安装微信应用", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                mWebView.loadUrl(url, extraHeaders);
            }
        } catch (Exception error) {
            Log.e("error", error.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and finishes only when there is nothing to
        // go back to or no WebView exists.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns whether PayTask.payInterceptorWithUrl took over the url; when it returns false the
     * caller loads the url itself. Each later step in the callback is posted with runOnUiThread,
     * so views and ControlCenter are touched on the main thread whatever thread delivers the
     * result.
     */
    protected boolean alipay(final WebView view, String url) {
        LogUtil.d("zfb pay url = " + url);
        PayTask task = new PayTask(this);
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                // 支付结果返回
                final String url = result.getReturnUrl();
                // A non-empty return URL is loaded back into the same WebView.
                if (!TextUtils.isEmpty(url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                }
                Log.e("gameSDK", "errorCode：" + result.getResultCode());
                // A "9000" result code reports the current payParam order id to
                // ControlCenter.onPayResult; every other code is reported as a failure in the
                // runnable below.
                if (result.getResultCode().equals("9000")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlCenter.getInstance().onPayResult(ControlCenter.getInstance().getBaseInfo().payParam.getOrderId());
                        }
                    });
                }
                // Posted after the earlier runnables, so it runs after them: it closes the SDK UI
                // and the pay dialog, reports onResult(-3, ...) for any code other than "9000",
                // and then finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().closeSDKUI();
                        ControlUI.getInstance().dismissPayDialog();
                        if (!result.getResultCode().equals("9000")) {
                            ControlCenter.getInstance().onResult(-3, "支付不成功");
                        }
                        H5PayActivity.this.finish();
                    }
                });
            }
        });
        return isIntercepted;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is emptied and destroyed; any Throwable from destroy is swallowed, and
        // nulling the field stops later calls from touching it.
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {

            }
            mWebView = null;
        }

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link on its own; every branch either
         * loads the address explicitly or hands it elsewhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(H5PayActivity.this, "未安装微信应用", Toast.LENGTH_SHORT).show();
                }

            } else if (url.startsWith("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                if (!TextUtils.isEmpty(referer)) {
                    extraHeaders.put("Referer", referer);
                }
                view.loadUrl(url, extraHeaders);
                referer = url;
            } else {
                Log.e("gameSDK", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>." + url);
                // Any address the payment SDK does not intercept is loaded normally, without extra
                // headers.
                if (!alipay(view, url)) {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }
}

/*
 * Hosts one full-window WebView with JavaScript and DOM storage on and loads the address returned
 * by getPageUrl, which subclasses override to build it from other extras. An empty address
 * finishes the activity at once. Back walks the page history before closing, and onDestroy
 * releases the WebView.
 */
package com.sdk.inner.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.inner.log.LogUtil;

/**
 * 网页页面（红包活动等），打开 Intent 里 "url" 给出的地址。
 */
public class WebViewActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());

        // Called after the view is set up, so an override only needs the Intent.
        String url = getPageUrl();
        LogUtil.d(getClass().getSimpleName() + " url = " + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    /** 要打开的地址 */
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            // Nulled after destroy so the released view is not used again.
            mWebView = null;
        }
    }
}

package com.sdk.inner.sohot;

import com.sdk.inner.ui.Activity.WebViewActivity;

/**
 * 客服页面，打开 Intent 里 "address" 给出的客服地址。
 */
public class SobotMainActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("address");
    }
}

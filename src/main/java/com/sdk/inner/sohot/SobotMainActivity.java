/*
 * Only changes which address WebViewActivity loads; when both the extra and the stored address are
 * empty, WebViewActivity finishes without loading anything.
 */
package com.sdk.inner.sohot;

import android.text.TextUtils;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.Activity.WebViewActivity;

/**
 * 客服页面，打开 Intent 里 "address" 给出的客服地址；没有时打开初始化保存的客服地址。
 */
public class SobotMainActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        String address = getIntent().getStringExtra("address");
        return TextUtils.isEmpty(address) ? ControlCenter.getInstance().getmKefuUrl() : address;
    }
}

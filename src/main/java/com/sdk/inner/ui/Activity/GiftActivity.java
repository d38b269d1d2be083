/*
 * Joins two Intent extras into the address WebViewActivity loads: url "page?" with sign "abc"
 * gives "page?sign=abc"; a missing part leaves url unchanged.
 */
package com.sdk.inner.ui.Activity;

import android.text.TextUtils;

/**
 * 礼包页面。FloatHomeDialog 把礼包地址拆成以 "?" 结尾的 "url" 和其中的 "sign" 值，这里把 sign 接回地址。
 */
public class GiftActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        String url = getIntent().getStringExtra("url");
        String sign = getIntent().getStringExtra("sign");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sign)) {
            return url;
        }
        return url + "sign=" + sign;
    }
}

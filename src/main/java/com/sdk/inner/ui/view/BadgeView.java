/*
 * A count badge that shows positive numbers and uses GONE otherwise, so a hidden badge takes no
 * layout space and keeps no stale text.
 */
package com.sdk.inner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 红点/角标。外观（红色圆形背景、白字）由布局给出；setBadgeText 显示数字，0 及以下时隐藏。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeText(int count) {
        if (count > 0) {
            setText(String.valueOf(count));
            setVisibility(View.VISIBLE);
        } else {
            setText("");
            setVisibility(View.GONE);
        }
    }
}

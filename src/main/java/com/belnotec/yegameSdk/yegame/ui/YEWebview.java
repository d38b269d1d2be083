/*
 * WebView subclass that only keeps the Context it was constructed with.
 */
package com.belnotec.yegameSdk.yegame.ui;

import android.content.Context;
import android.webkit.WebView;

public class YEWebview extends WebView{

    private Context context;

    public YEWebview(Context context) {
        super(context);
        this.context = context;
    }

}

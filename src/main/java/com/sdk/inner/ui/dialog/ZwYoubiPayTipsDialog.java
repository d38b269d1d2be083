/*
 * Tells the user the balance is too low. The close view is the only listener, and it dismisses the
 * dialog and reports code -3 with a cancel message through ControlCenter.onResult.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.ResourceUtil;

/**
 * 游币不足提示。关闭即取消这次支付。
 */
public class ZwYoubiPayTipsDialog extends Dialog implements View.OnClickListener {

    public ZwYoubiPayTipsDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_youbi_tips"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Called after dismiss, so the result handler runs with this dialog already closing.
        ControlCenter.getInstance().onResult(-3, "支付取消");
    }
}

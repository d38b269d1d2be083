/*
 * Asks the user to confirm spending mCoins, and shows the amount in the tip text. Confirm starts
 * BalanceTask.pay with "21"; cancel adds nothing further, and both buttons dismiss the dialog.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.task.BalanceTask;

/**
 * 游币支付确认。确认后以支付方式 "21" 下单（BalanceTask），结果由 BalanceTask 处理。
 */
public class ZwYoubiPayConfirmDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Shown in the tip text only; it is not passed to BalanceTask.
     */
    private int mCoins;

    public ZwYoubiPayConfirmDialog(Context context, int coins) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        mContext = context;
        mCoins = coins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_youbi_confirm"));
        // The amount is inserted as a plain integer; for example, 30 reads "本次支付将使用 30 游币，确认支付吗？".
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_youbi_tips")))
                .setText("本次支付将使用 " + mCoins + " 游币，确认支付吗？");
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_cancel")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_confirm")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_confirm")) {
            // The task gets the context the dialog was created with, not the dialog itself.
            new BalanceTask(mContext).pay("21");
        }
        // Runs for both buttons, so the dialog closes right after a confirmed payment is started.
        dismiss();
    }
}

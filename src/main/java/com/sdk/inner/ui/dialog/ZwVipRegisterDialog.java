/*
 * Collects QQ, birthday and phone, requiring all three to be non-empty after trimming, and submits
 * them on a background thread through a new LoginService. The reply is handled on the main thread
 * through ControlCenter.runOnMainThread. A null reply gives a generic failure toast. Code 1 shows
 * the server message, or a default, and closes the dialog. Any other code shows the server message
 * and keeps the dialog open, so the user can correct the input.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * VIP 会员登记：QQ、生日、手机号，提交到 LoginService.addVipMember。
 */
public class ZwVipRegisterDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for the toasts raised from the main-thread callback.
     */
    private Context mContext;
    private EditText mEtQQ;
    private EditText mEtBirthday;
    private EditText mEtPhone;

    public ZwVipRegisterDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_vip_register"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mEtQQ = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_qq"));
        mEtBirthday = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_birthday"));
        mEtPhone = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_phone"));
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
            // Declared final so the worker thread can capture the trimmed values.
            final String qq = mEtQQ.getText().toString().trim();
            final String birthday = mEtBirthday.getText().toString().trim();
            final String phone = mEtPhone.getText().toString().trim();
            // Only emptiness is checked here; no format is enforced on any field.
            if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(phone)) {
                Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_SHORT).show();
                return;
            }
            // The network call runs off the main thread, while the toasts and dismiss must run
            // back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject state = new LoginService().addVipMember(qq, birthday, phone);
                    ControlCenter.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null reply is treated as a failed submission.
                            if (state == null) {
                                Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                            } else if (state.optInt("code") == 1) {
                                String msg = state.optString("msg");
                                // An empty or missing msg falls back to the default success text.
                                Toast.makeText(mContext, TextUtils.isEmpty(msg) ? "提交成功" : msg, Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else {
                                // With no msg in the reply, optString yields an empty string and
                                // the toast is blank.
                                Toast.makeText(mContext, state.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }
}

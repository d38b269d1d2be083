/*
 * Shows the logged-in account's name and nickname from the shared BaseInfo, along with its
 * phone-binding and real-name status, each with a badge. Taps on its rows open the binding,
 * password-change or verification dialogs. onCreate registers the instance in
 * ControlUI.mFloatUserDialog, so BindingDialog can call setRedState after a successful bind.
 * setRedState reads BaseInfo again on every call and caches nothing. The binding and verification
 * rows check the current state first and open a dialog only while that step is still outstanding.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.login.BindingDialog;
import com.sdk.inner.ui.view.BadgeView;
import com.sdk.inner.utils.ResourceUtil;

/**
 * 账号页：账号、昵称、手机绑定状态，以及绑定手机、修改密码、手机改密、实名认证入口。
 */
public class FloatUserDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for toasts and as the context of every dialog opened from here.
     */
    private Context mContext;
    private TextView mTvBindState;
    private TextView mTvIdVerifyState;
    /**
     * Badges stay visible while binding or verification is outstanding and are hidden once it is
     * done.
     */
    private BadgeView mBindRed;
    private BadgeView mIdVerifyRed;

    public FloatUserDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_user"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Account and nickname are written only once, here, and setRedState does not refresh them.
        // baseInfo.login must be non-null at this point or the next line throws.
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        ((TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_user_account"))).setText("账号：" + baseInfo.login.getU());
        ((TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_user_nickname"))).setText("昵称：" + baseInfo.nickName);
        mTvBindState = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_user_bind_state"));
        mTvIdVerifyState = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_user_idverify_state"));
        mBindRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_user_bind_red"));
        mIdVerifyRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_user_idverify_red"));

        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_user_bind")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_user_change_pwd")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_user_change_pwd_phone")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_user_idverify")).setOnClickListener(this);

        // Registered only after the four status views are bound, because an outside caller of
        // setRedState dereferences them.
        ControlUI.getInstance().mFloatUserDialog = this;
        // First paint of both status lines, using the same code path later refreshes use.
        setRedState();
    }

    /** 按绑定与实名状态刷新文字和红点 */
    public void setRedState() {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        // The binding state comes straight from BaseInfo.isBinding, which BindingDialog.onBound
        // sets to true.
        if (baseInfo.isBinding) {
            mTvBindState.setText("手机绑定：已绑定");
            mBindRed.setVisibility(View.GONE);
        } else {
            mTvBindState.setText("手机绑定：未绑定");
            mBindRed.setVisibility(View.VISIBLE);
        }
        if (isTrueName()) {
            mTvIdVerifyState.setText("已认证");
            mIdVerifyRed.setVisibility(View.GONE);
        } else {
            mTvIdVerifyState.setText("未认证");
            mIdVerifyRed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing loginResult counts as not verified, so until a login result exists the row reads
     * unverified and shows its badge.
     */
    private boolean isTrueName() {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        return baseInfo.loginResult != null && baseInfo.loginResult.isTrueName();
    }

    @Override
    public void onClick(View v) {
        // Each resource id is looked up by name again on every click, and each branch compares the
        // clicked view against one of them.
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_user_bind")) {
            // An account that is already bound gets a toast instead of a second binding dialog.
            if (ControlCenter.getInstance().getBaseInfo().isBinding) {
                Toast.makeText(mContext, "已绑定手机", Toast.LENGTH_SHORT).show();
            } else {
                new BindingDialog(mContext).show();
            }
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_user_change_pwd")) {
            // Both password dialogs open on top, and this dialog stays open beneath them.
            new ZWChangePsdDialog(mContext).show();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_user_change_pwd_phone")) {
            new ZWChangePsdByPhoneDialog(mContext).show();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_user_idverify")) {
            // Uses the same loginResult check as setRedState, so the row text and the click
            // behaviour always agree.
            if (isTrueName()) {
                Toast.makeText(mContext, "已完成实名认证", Toast.LENGTH_SHORT).show();
            } else {
                new ZwIDVerifyDialog(mContext).show();
            }
        }
    }
}

/*
 * Binds a phone number to the logged-in account in two steps. Both run on background threads, and
 * their results are posted to the main thread through ControlCenter.runOnMainThread. Requesting a
 * code first validates the number with PhoneUtils, then starts a 60-second countdown that disables
 * the code button; a failed send stops the countdown early. Submitting checks the number and a
 * non-empty code, then sends them with the account name. On code 1, onBound updates BaseInfo,
 * stores a per-account counter in shared preferences, refreshes any registered float dialogs and
 * closes. onStop cancels a running countdown.
 */
package com.sdk.inner.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.PhoneUtils;
import com.sdk.inner.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 绑定手机：先取验证码（LoginService.sendBindAuthMsg），再提交绑定（LoginService.bindingPhone）。
 */
public class BindingDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnGetCode;
    /**
     * Non-null only while a countdown runs; stopCountDown clears it.
     */
    private CountDownTimer mTimer;

    public BindingDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_binding"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The window spans the full width, wraps its content height and sits at the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        mEtPhone = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_phone"));
        mEtCode = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_code"));
        mBtnGetCode = (Button) findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_get_code"));
        mBtnGetCode.setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before branching, so it is also read on close, where it is not used.
        final String phone = mEtPhone.getText().toString().trim();
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_get_code")) {
            // An invalid number stops here, before the countdown starts or any request is sent.
            if (!PhoneUtils.isChinaPhoneLegal(phone)) {
                Toast.makeText(mContext, "手机号不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            sendCode(phone);
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
            String code = mEtCode.getText().toString().trim();
            // Submit checks the number again, because it may have been edited after the code was
            // sent.
            if (!PhoneUtils.isChinaPhoneLegal(phone)) {
                Toast.makeText(mContext, "手机号不正确", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                bind(phone, code);
            }
        }
    }

    private void sendCode(final String phone) {
        // The countdown starts before the request, so the button is disabled at once; a failure
        // reported below re-enables it.
        startCountDown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = ControlCenter.getInstance().getmLoginService().sendBindAuthMsg(phone);
                String msg = null;
                try {
                    // A null or non-JSON reply, or one without a "state" object, throws here and
                    // becomes the generic send-failure message.
                    JSONObject state = new JSONObject(reply).getJSONObject("state");
                    // A missing "code" also throws and is caught. Any code other than 1 yields the
                    // server msg, which may be empty.
                    if (state.getInt("code") != 1) {
                        msg = state.optString("msg");
                    }
                } catch (Exception e) {
                    msg = "验证码发送失败";
                }
                final String error = msg;
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, error is null and the countdown keeps running, so no resend
                        // is possible until it ends.
                        if (error != null) {
                            stopCountDown();
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void bind(final String phone, final String code) {
        // Captured on the main thread; the account name is read on the worker thread when the
        // request is built.
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData result = ControlCenter.getInstance().getmLoginService()
                        .bindingPhone(baseInfo.login.getU(), phone, code);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or a result without state counts as a failed bind, and the
                        // dialog stays open.
                        if (result == null || result.state == null) {
                            Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
                        } else if (result.state.optInt("code") == 1) {
                            onBound(baseInfo, phone);
                        } else {
                            // Any other code shows the server message and leaves the input for
                            // another try.
                            Toast.makeText(mContext, result.state.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void onBound(BaseInfo baseInfo, String phone) {
        // BaseInfo is updated in place, so setRedState and other readers see the binding at once.
        // The preference key is the counter constant followed by the account name, which keeps one
        // counter per account.
        baseInfo.isBinding = true;
        baseInfo.phoneNum = phone;
        // 计数到 3 即不再提示绑定（见 FloatHomeDialog.setRedPointState）
        CommonFunctionUtils.setSharePreferences(mContext, FloatHomeDialog.BINGPHONE_COUNTER + baseInfo.login.getU(), 3);
        Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
        // Each dialog is refreshed only if it is registered in ControlUI.
        if (ControlUI.getInstance().mFloatUserDialog != null) {
            ControlUI.getInstance().mFloatUserDialog.setRedState();
        }
        if (ControlUI.getInstance().mFloatHomeDialog != null) {
            ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
        }
        dismiss();
    }

    private void startCountDown() {
        mBtnGetCode.setEnabled(false);
        // 60000 ms in steps of 1000 ms. The label shows whole seconds by integer division; for
        // example, 42700 ms left shows "42秒后重发".
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnGetCode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // When time runs out, the label is restored and the button becomes usable again.
                stopCountDown();
            }
        }.start();
    }

    /**
     * Also works with no timer running, in which case only the button is reset.
     */
    private void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mBtnGetCode.setText("获取验证码");
        mBtnGetCode.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard leaves the button alone when no countdown is running.
        if (mTimer != null) {
            stopCountDown();
        }
    }
}

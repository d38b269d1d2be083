/*
 * Shows a full-screen dialog that resets a password through an SMS code. The user types an
 * account, a phone number, the new password twice and the code. Input is validated on the main
 * thread and the reset request runs on a worker thread; results come back to the main-thread
 * handler as message codes, with failure text passed through errorMsg. The code-send countdown
 * keys off the static uiState.timeAuth timestamp, so a countdown started in one dialog resumes in
 * the next: onCreate restores it, the get-code button starts a new one, and onStop cancels the
 * ticking timer.
 */
package com.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.PhoneUtils;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过手机短信找回密码
 */
public class ZwFindPwdByPhoneDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private EditText mEtPwd;
	private EditText mEtPwd2;
	private EditText mEtAccount;
	private EditText mEtPhone;
	private EditText mEtCode;
	private Button mBtnGetCode;
	private Timer timer;

	private Dialog mLoadingDialog;
	/**
	 * Set by the worker thread just before it sends MSG_RESET_FAIL, and read by the handler on the
	 * main thread.
	 */
	private String errorMsg = "";
	private TextView mTvContactKefu;

	private final int MSG_RESET_SUCCESS = 2;
	private final int MSG_RESET_FAIL = 3;
	private final int MSG_TIMER = 1;
	/**
	 * Passed to uiState.sendAuthMsg as the failure code; the handler shows this message's obj,
	 * cast to String, as a long toast.
	 */
	private final int MSG_CODE_FAIL = 4;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the dialog; the
	 * worker thread and the Timer thread post here so that toasts and view changes run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESET_SUCCESS) {
				closeLoading();
				Toast.makeText(mContext, "密码重置成功,请重新登陆", Toast.LENGTH_SHORT).show();
				// 退出登陆
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//注销登陆
						ControlCenter.getInstance().logout();
					}
				}, 2000);
				dismiss();
				return;
			} else if (msg.what == MSG_RESET_FAIL) {
				closeLoading();
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_TIMER) {
				long nowtime = System.currentTimeMillis();
				// 根据设置的验证码限制时间计算倒计时
				int seconds = (int)((1000 * 120 - nowtime + uiState.timeAuth) / 1000);
				setTimerButton(seconds);
				// At zero or below, setTimerButton has already re-enabled the button, so the timer
				// stops ticking.
				if (seconds <= 0 && timer != null) {
					timer.cancel();
				}
			} else if (msg.what == MSG_CODE_FAIL) {
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
			} else {
				// Any other message code falls back to the last errorMsg.
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		};
	};

	public ZwFindPwdByPhoneDialog(Context context) {
		// The theme, layout and view ids are all looked up by resource name at runtime.
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			this.dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			doResetPass();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_get_code")) {
			String userName = mEtAccount.getText().toString().trim();
			String pwd = mEtPwd.getText().toString().trim();
			String phone = mEtPhone.getText().toString().trim();
			String code = mEtCode.getText().toString().trim();
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			String phoneNum = baseInfo.phoneNum; 
			// Only the account and phone number are checked before requesting a code, with the
			// same messages and order as checkInput.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!PhoneUtils.isChinaPhoneLegal(phone)) {
				Toast.makeText(mContext, "手机号不正确", Toast.LENGTH_SHORT).show();
				return;
			}

			// Sends a code only if the last send is more than 120 seconds old; otherwise it
			// returns without restarting the countdown.
			refreshAuthMsg(phone,false);
		} else if (v.getId() == mTvContactKefu.getId()) {
			Intent intent = new Intent(mContext, SobotMainActivity.class);
			// The flag is required when startActivity is called from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_find_pwd_by_phone"));

		mEtPwd = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_pwd"));
		mEtPwd2 = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_pwd_2"));
		mEtAccount = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_account"));
		mEtPhone = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_phone"));
		mEtCode = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "et_code"));
		mBtnGetCode = (Button) findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_get_code"));
		mTvContactKefu = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_contact"));
		mTvContactKefu.setOnClickListener(this);

		mBtnGetCode.setOnClickListener(this);
		passnewcomfirm = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_new_password_confirm"));

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		//初始化验证码流程
		refreshAuthMsg(null,true);
	}

	/**
	 * 重置密码
	 */
	private void doResetPass() {
		final String account = mEtAccount.getText().toString().trim();
		final String pwd = mEtPwd.getText().toString().trim();
		String pwd2 = mEtPwd2.getText().toString().trim();
		final String phone = mEtPhone.getText().toString().trim();
		final String code = mEtCode.getText().toString().trim();

		// A non-null result is the first failed check, shown as a toast; the request is not sent.
		String toast = checkInput(account, phone, pwd, pwd2, code);
		if (toast != null) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			return;
		}

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		String phoneNum = baseInfo.phoneNum;
		
		// The loading dialog is labelled with the phone number stored in BaseInfo, not the one
		// typed in.
		showLoading(phoneNum);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 提交给服务器
					HttpResultData result = ControlCenter.getInstance().getmLoginService().findPasswordByMobile(account, phone, code, pwd);

					LogUtil.d("找回密码:" + result.toString());
					// A state code of 1 means success, and any other code shows the server's msg;
					// a missing key throws and lands in the catch below.
					int resultCode = result.state.getInt("code");
					String msg = result.state.getString("msg");
					if (resultCode == 1) {
						handler.sendEmptyMessage(MSG_RESET_SUCCESS);
					} else {
						errorMsg = msg;
						handler.sendEmptyMessage(MSG_RESET_FAIL);
					}

				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = "找回密码出错!";
					handler.sendEmptyMessage(MSG_RESET_FAIL);
				}
			}
		}).start();

	}

	/**
	 * 检查输入内容
	 * 
	 * @return 错误提示，输入正确时为 null
	 */
	private String checkInput(String account, String phone, String pwd, String pwd2, String code) {
		String toast = null;
		// Checks run in order and only the first failure is reported; for example, a 5-character
		// password gives the length message even if the confirmation differs.
		if (TextUtils.isEmpty(account)) {
			toast = "账号不能为空";
		} else if (!PhoneUtils.isChinaPhoneLegal(phone)) {
			toast = "手机号不正确";
		} else if (TextUtils.isEmpty(pwd)) {
			toast = "密码不能为空！";
		} else if (pwd.length() < 6) {
			toast = "密码不能低于6位字符";
		} else if (StringHelper.hasSpace(pwd) || StringHelper.hasSpace(pwd)) {
			toast = "密码中不能包含空格";
		} else if (!pwd.equals(pwd2)) {
			toast = "两次密码不一致";
		} else if (TextUtils.isEmpty(code)) {
			toast = "验证码不能为空";
		} else if (code.length() < 4) {
			toast = "验证码错误";
		}
		return toast;
	}

	private void closeLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Cleared so the next showLoading builds a new dialog.
			mLoadingDialog = null;
		}
	}

	private void showLoading(String account) {
		// The null guard keeps repeated submits from stacking loading dialogs while one is shown.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingBase(mContext, account, "重置密码...");
			mLoadingDialog.show();
		}
	}

	/**
	 * 发送验证码并开始倒计时；首次调用时只恢复未结束的倒计时，不发送验证码
	 * 
	 * @param phoneNum 接收验证码的手机号
	 * @param isInit 是否为界面初始化时的调用
	 */
	private void refreshAuthMsg(String phoneNum,boolean isInit) {
		long currentTime = System.currentTimeMillis();
		
		if (isInit) {
			// 第一次调用
			if (currentTime - uiState.timeAuth > 120000) {
				return;
			}
		} else {
			// 用户点击时 120秒以内不再发送
			if (currentTime - uiState.timeAuth > 120000) {
				// The time is stamped before the request, so a second tap during it sends nothing. A
				// failed send ends the countdown at its next tick.
				uiState.timeAuth = currentTime;
			} else {
				return;
			}
			// The handler and MSG_CODE_FAIL let the sender report a failed send as a toast.
			uiState.sendAuthMsg(phoneNum, handler, MSG_CODE_FAIL);
		}

		timer = new Timer();
		// Starts with no delay and repeats every 1000 ms, so the button shows the remaining
		// seconds at once; each tick only posts to the handler, because the task runs on the Timer
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_TIMER);
			}
		}, 0, 1000);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing stops the ticks; the next dialog resumes the countdown from uiState.timeAuth.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * View.setBackground exists only from API 16, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTimerButton(int seconds) {
		// While time remains, the button is disabled and shows the seconds left; at zero or below
		// it is transparent, reads "get code" again and can be clicked.
		if (seconds > 0) {
			mBtnGetCode.setBackground(uiUtils.createAuthDrawableN());
			mBtnGetCode.setText(seconds + "秒内有效");
			mBtnGetCode.setEnabled(false);
		} else {
			mBtnGetCode.setBackgroundColor(Color.TRANSPARENT);
			mBtnGetCode.setText("获取验证码");
			mBtnGetCode.setEnabled(true);
		}
	}

	private EditText passnewcomfirm;
}

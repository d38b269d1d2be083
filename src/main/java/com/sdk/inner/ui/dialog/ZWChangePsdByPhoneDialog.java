/*
 * Shows a bottom-anchored dialog that resets the account password using a phone number, an SMS
 * verification code and a new password typed twice. The get-code button checks the phone number
 * and calls refreshAuthMsg, which sends the code through uiState and starts a one-second Timer.
 * Timer ticks go through the handler, which works out the seconds left in a 120-second window from
 * the shared uiState.timeAuth and updates the button, so reopening the dialog resumes the
 * countdown. Submit validates the fields, shows a loading dialog and calls resetPasswordByMobile
 * on a worker thread. The result comes back as a handler message; on success the SDK UI closes and
 * logout follows.
 */
package com.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.PhoneUtils;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ZWChangePsdByPhoneDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext ;
	private EditText mEtPwd;
	private EditText mEtPwd2;
	private EditText mEtPhone;
	private EditText mEtCode;
	private EditText passnewcomfirm;
	private Dialog mLoadingDialog ;
	private Button mBtnGetCode ;
	private String errorMsg = "";

	private final int MSG_RESET_SUCCESS = 2;
	private final int MSG_RESET_FAIL = 3;
	private final int MSG_TIMER = 1;
	private final int MSG_CODE_FAIL = 4;
	private Timer timer;

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the dialog. The worker thread and the Timer send messages here instead of touching
	 * views themselves. errorMsg is written before MSG_RESET_FAIL is sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESET_SUCCESS) {
				closeLoading();
				Toast.makeText(mContext, "密码重置成功,请重新登陆", Toast.LENGTH_SHORT)
						.show();
				// 延迟两秒退出
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 2000 ms later, after the floating window, the SDK UI and this
						// dialog have already been dismissed below.
						ControlCenter.getInstance().logout();
					}
				}, 2000);
				// 关闭悬浮窗
				ControlUI.getInstance().mFloatUserDialog.dismiss();
				ControlUI.getInstance().closeSDKUI();
				dismiss();
			} else if (msg.what == MSG_RESET_FAIL) {
				closeLoading();
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}else if(msg.what == MSG_TIMER){
				// Seconds left in the 120 s window. For example, a code sent 30 s ago gives
				// (120000 - 30000) / 1000 = 90, shown as "90秒内有效". Past 120 s the value is zero or
				// negative, which re-enables the button and cancels the timer.
				int authMsgSencond = (int)((120*1000 - (System.currentTimeMillis() - uiState.timeAuth))/1000);
				setTimerButton(authMsgSencond);
				if(authMsgSencond <= 0 && timer != null){
					timer.cancel();
				}
			}else if(msg.what == MSG_CODE_FAIL){
				// msg.obj carries the text supplied by uiState.sendAuthMsg, which is given this
				// handler and MSG_CODE_FAIL.
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
			}else {
				// Any other message code falls back to the last stored errorMsg.
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}; 

	public ZWChangePsdByPhoneDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context,
				"dialogFullScreen"));
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing view ids resolved by resource name at click time.
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(),
				"float_close")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(),
				"submit")) {
			doResetPass();
		} else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(),
				"btn_get_code")){
			String pwd = mEtPwd.getText().toString().trim();
			String phone = mEtPhone.getText().toString().trim();
			String code = mEtCode.getText().toString().trim();
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			String userId = baseInfo.phoneNum;
			// Only the phone number is checked here. A valid number goes to refreshAuthMsg in send
			// mode, which itself refuses to resend within 120 s of the last send.
			if(PhoneUtils.isChinaPhoneLegal(phone) == false){
				Toast.makeText(mContext, "手机号不正确", Toast.LENGTH_SHORT).show();
			}else{
				refreshAuthMsg(phone,false);
			}
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(),
				"dialog_float_change_password_by_phone"));
		mEtPwd = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "et_pwd"));
		mEtPwd2 = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "et_pwd_2"));
		mEtPhone = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "et_phone"));
		mEtCode = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "et_code"));
		mBtnGetCode = (Button) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "btn_get_code"));
		mBtnGetCode.setOnClickListener(this);
		passnewcomfirm = (EditText) findViewById(ResourceUtil
				.getIdResIDByName(getContext(), "edit_new_password_confirm"));

		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "float_close"))
				.setOnClickListener(this);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit"))
				.setOnClickListener(this);

		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		// Init mode: restarts the countdown only if a code was sent less than 120 s ago. Otherwise
		// no timer starts and the button keeps its layout state.
		refreshAuthMsg(null,true);
	}

	/**
	 * 重置密码
	 */
	private void doResetPass() {
		final String pwd = mEtPwd.getText().toString().trim();
		final String pwd2 = mEtPwd2.getText().toString().trim();
		final String phone = mEtPhone.getText().toString().trim();
		final String code = mEtCode.getText().toString().trim();

		// A null result means every field passed. Otherwise the result is the message for the
		// first rule that failed.
		String message = checkInput(phone, pwd,pwd2,code);
		if (message != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		} else {
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			String userId = baseInfo.phoneNum ;
			// showLoading does nothing if a loading dialog is already showing, so repeated submits
			// do not stack dialogs.
			showLoading(userId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultData result = ControlCenter.getInstance()
								.getmLoginService().resetPasswordByMobile(phone,code,pwd);
						LogUtil.d("重置密码:" + result.toString());
						int resultCode = result.state.getInt("code");
						String msg = result.state.getString("msg");
						// A code of 1 counts as success. Any other code shows the server's msg
						// text.
						if (resultCode == 1) {
							// 修改本地数据
							BaseInfo baseInfo = ControlCenter.getInstance()
									.getBaseInfo();
							// Updates the in-memory reset password, the saved login-list entry for
							// the current user name and the current login's password, so they all
							// match the new one.
							baseInfo.resetPass = pwd;
							// 重置密码，更新loginlist
							CommonFunctionUtils.update_loginList(mContext,
									baseInfo.loginList, baseInfo.login.getU(),
									pwd);
							baseInfo.login.setP(pwd);
							handler.sendEmptyMessage(MSG_RESET_SUCCESS);
						} else {
							errorMsg = msg;
							handler.sendEmptyMessage(MSG_RESET_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = "重置密码出错!";
						handler.sendEmptyMessage(MSG_RESET_FAIL);
					}
				}
			}).start();
		}

	}

	/**
	 * Rules are checked in order: phone, then empty, length, spaces and match for the password,
	 * then the code. For example, password "abc12" fails on "密码不能低于6位字符" whatever the code is. The
	 * code is checked only after the passwords pass, and "123" fails for being under 4 characters.
	 */
	private String checkInput(String phone,String password1, String password2, String code) {
		String message = null;
		if(!PhoneUtils.isChinaPhoneLegal(phone)){
			return "手机号不正确";
		}
		
		if (TextUtils.isEmpty(password1)) {
			message = "密码不能为空！";
		} else if (password1.length() < 6) {
			message = "密码不能低于6位字符";
		}  else if (StringHelper.hasSpace(password1)) {
			message = "密码中不能包含空格";
		} else if (!password1.equals(password2)) {
			message = "两次密码不一致";
		} else {
			// 验证码
			if (TextUtils.isEmpty(code)) {
				message = "验证码不能为空";
				return message;
			} else if (code.length() < 4) {
				message = "验证码错误";
				return message;
			}
		}

		return message;
	}

	/**
	 * Clearing the reference lets the next showLoading build a fresh dialog.
	 */
	private void closeLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	private void showLoading(String userId) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingBase(mContext,
					userId, "重置密码...");
			mLoadingDialog.show();
		}
	}
	
	/**
	 * In send mode (isInit false) it returns silently inside the 120 s window. Outside the window
	 * it stamps timeAuth with now and sends the code. Both modes that get past their check start a
	 * Timer that fires at once and then every 1000 ms.
	 */
	private void refreshAuthMsg(final String phoneNum, final boolean isInit){
		long now = System.currentTimeMillis();
		if(isInit){
			long timeDiff = now - uiState.timeAuth;
			if(timeDiff > 120*1000){
				return;
			}
		}else{
			long timeDiff = now - uiState.timeAuth;
			if(timeDiff <= 120*1000){
				return;
			}else{
				// The window starts when the send is requested, so the countdown runs from this
				// moment.
				uiState.timeAuth = now;
			}
			
			uiState.sendAuthMsg(phoneNum, handler, MSG_CODE_FAIL);
			
			
		}
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so it only posts MSG_TIMER and the
				// handler updates the button.
				handler.sendEmptyMessage(MSG_TIMER);
			}
		}, 0,1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭时停止计时，下次打开按 uiState.timeAuth 继续倒计时
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so refreshAuthMsg always creates a new
			// one.
			timer.cancel();
		}
	}
	
	/**
	 * setBackground needs API 16, hence the annotation. A positive count disables the button and
	 * shows the countdown; zero or less restores the "获取验证码" text and drawable and re-enables it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTimerButton(final int seconds) {
		if (seconds > 0) {
			mBtnGetCode.setBackground(uiUtils.createAuthDrawableN());
			mBtnGetCode.setText(seconds + "秒内有效");
			mBtnGetCode.setEnabled(false);//设置不启用
		} else {
			mBtnGetCode.setBackground(uiUtils.createAuthDrawable());
			mBtnGetCode.setText("获取验证码");
			mBtnGetCode.setEnabled(true);//设置启用
		}
	}
	
	
}

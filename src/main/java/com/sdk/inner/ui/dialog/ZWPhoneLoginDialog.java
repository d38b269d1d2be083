/*
 * Logs in with a phone number and an SMS code. The resend countdown lives in the shared
 * uiState.timeAuth timestamp rather than in the dialog. refreshAuthMsg stamps it and starts a
 * Timer. The Timer posts a tick to the handler every second, and the handler recomputes the
 * remaining seconds from the timestamp and redraws the code button. Submitting checks the
 * agreement box, the phone and the code, then hands them to ControlUI.doLoadingLoginMobile. Every
 * dismiss runs reset, which clears the shared timestamp. onStop reopens the main login choice only
 * when isStartMainLogin is still true.
 */
package com.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.ui.web.WebDialog;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ZWPhoneLoginDialog extends Dialog implements View.OnClickListener {
	private Button submitCode;
	private Button submitLogin;
	private Context mContext;
	private EditText mPhone;
	private EditText mCode;
	private String errorMsg = "";
	private ZWAcountLoginDialog mZWAcountLoginDialog;
	private ZWRegDialog mZWRegDialog;
	/**
	 * Replaced on each refreshAuthMsg call that gets past its checks. The handler cancels it once
	 * the remaining time reaches 0.
	 */
	private Timer timer;
	/**
	 * Read in onStop. It stays true only when the dialog is closed without moving on, so the main
	 * login choice is reopened. Switching dialogs or submitting sets it false; closing by float_close
	 * or back sets it true again, also after a failed login.
	 */
	private boolean isStartMainLogin = true;

	/**
	 * reset runs after every dismissal, whether from closing, switching dialogs or a closing call
	 * from elsewhere. It zeroes uiState.timeAuth, so the next code request is allowed at once.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		reset();
	}

	public ZWPhoneLoginDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_login_phone"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")).setOnClickListener(this);
		submitCode = (Button) findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit_code"));
		submitLogin = (Button) findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit"));
		mPhone = (EditText) findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_editacount"));
		mCheckBox = (CheckBox) findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_checkbox"));

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_user_xieyi")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_privacy")).setOnClickListener(this);
		// The link to the other login dialogs is hidden when either the quick-login or the
		// account-login status is 1.
		if (ControlCenter.getInstance().quickLoginStatus == 1
				|| ControlCenter.getInstance().accountLoginStatus == 1) {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_submit"))
					.setVisibility(View.GONE);
		} else {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_submit"))
					.setVisibility(View.VISIBLE);
		}

		// 获取屏幕方向
		Configuration mConfiguration = mContext.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// In landscape the window is shrunk to its content and centred, instead of filling the
		// screen as the theme does.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		// Pre-fills the number from the value stored under the preference key phone_number.
		String phone = CommonFunctionUtils.getStringKeyForValue(mContext, "phone_number");
		mPhone.setText(phone);
		mCode = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
		submitCode.setOnClickListener(this);
		submitLogin.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		ControlUI.getInstance().mZWPhoneLoginDialog = this;
		// isInit true: resumes a countdown that is still running and starts nothing when it has
		// expired.
		refreshAuthMsg(null, true);

	}

	private CheckBox mCheckBox;
	private TextView mTvXieyi;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			// The flag is set before dismiss, so onStop reopens the main login choice.
			isStartMainLogin = true;
			dismiss();
			reset();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")) {
			if (null == mZWRegDialog)
				mZWRegDialog = new ZWRegDialog(mContext);
			mZWRegDialog.show();
			// The flag is cleared after show; onStop runs later, when dismiss hides this dialog,
			// and by then it reads false.
			isStartMainLogin = false;
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")) {
			if (null == mZWAcountLoginDialog)
				mZWAcountLoginDialog = new ZWAcountLoginDialog(mContext);
			mZWAcountLoginDialog.show();
			isStartMainLogin = false;
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit_code")) {
			// The agreement box is checked first, so its toast wins even when the phone field is
			// empty.
			if (!mCheckBox.isChecked()) {
				Toast.makeText(mContext, "请勾选同意用户协议及隐私协议，即可进入游戏", Toast.LENGTH_SHORT).show();
				return;
			}

			if (isInputEmpty()) {
				Toast.makeText(mContext, "手机号不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}

			String phoneNum = mPhone.getText().toString().trim();
			// A null result means the number passed. Any other value is the message to show.
			String errorMsg = checkPhoneInput(phoneNum);
			if (null != errorMsg) {
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				// isInit false: asks for a code, which is refused while a previous code's window
				// is still open.
				refreshAuthMsg(phoneNum, false);
			}

		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			if (!mCheckBox.isChecked()) {
				Toast.makeText(mContext, "请勾选同意用户协议及隐私协议，即可进入游戏", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only emptiness is checked here; the format rule in checkPhoneInput applies to code
			// requests.
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(mCode.getText().toString())) {
				Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// With the flag false, onStop does not reopen the main choice when the login outcome
			// closes this dialog.
			ControlUI.getInstance().doLoadingLoginMobile(mPhone.getText().toString(), mCode.getText().toString());
			isStartMainLogin = false;

		}

		// These are separate ifs, so the agreement and privacy ids, which match none of the
		// branches above, still get handled. Each opens a WebDialog on the ControlCenter context.
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_user_xieyi")) {
			new WebDialog(ControlCenter.getInstance().getmContext(), ControlUI.WEB_TYPE.USER_AGREEMENT).show();
		}

		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_privacy")) {
			new WebDialog(ControlCenter.getInstance().getmContext(), ControlUI.WEB_TYPE.PRIVACY_AGREEMENT).show();
		}
	}

	/**
	 * Returns null for a valid number, otherwise a message. For example "13912345678" is 11
	 * characters, starts with 1 then 3, then nine digits, so it passes. "10912345678" fails on its
	 * second digit.
	 */
	private String checkPhoneInput(String phoneNum) {
		String msg = null;
		String telRegex = "[1][23456789]\\d{9}";//"[1]"代表第1位为数字1，"[23456789]"代表第二位可以为2至9，"\\d{9}"代表后面是9位0～9的数字
		if (TextUtils.isEmpty(phoneNum)) {
			msg = "手机号为空！";
		} else if ((11 != phoneNum.length()) | (!phoneNum.matches(telRegex))) {
			msg = "手机号码格式错误!";
		}
		return msg;
	}

	/**
	 * True for a blank or whitespace-only field, for example "   ", because the text is trimmed
	 * first.
	 */
	private boolean isInputEmpty() {
		String phone = mPhone.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			return true;
		}

		return false;
	}

	/**
	 * Also puts the button back to its enabled, idle look. With timeAuth at 0, the next
	 * refreshAuthMsg with isInit true returns at once.
	 */
	private void reset() {
		uiState.timeAuth = 0;
		submitCode.setBackground(uiUtils.createAuthDrawable());
		submitCode.setText("获取验证码");
		submitCode.setEnabled(true);
	}

	/**
	 * onStop also follows a plain dismiss, so isStartMainLogin decides whether the main choice
	 * screen comes back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isStartMainLogin) {
			ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
		}
	}

	@Override
	public void onBackPressed() {
		// The flag must be set before super, because super.onBackPressed cancels the dialog, which
		// dismisses it and triggers onStop, and onStop reads the flag.
		isStartMainLogin = true;
		super.onBackPressed();
		reset();
	}

	/**
	 * MSG_CODE_FAIL is handed to uiState.sendAuthMsg. The handler expects msg.obj in that message
	 * to be a String.
	 */
	private final int MSG_TIMER = 1;
	private final int MSG_REG_SUCCESS = 2;
	private final int MSG_REG_FAIL = 3;
	private final int MSG_CODE_FAIL = 4;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog. Timer
	 * ticks from the Timer thread are posted through it, so the button updates on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_TIMER) {
				// Remaining seconds are (120000 - (now - timeAuth)) / 1000, rounded toward zero.
				// For example, if the code was sent 30500 ms ago, (120000 - 30500) / 1000 = 89.5,
				// which gives 89. If reset has set timeAuth to 0, the result is far below 0, so
				// the button is re-enabled and the timer stops.
				int sec = (int) ((120000L - System.currentTimeMillis() + uiState.timeAuth) / 1000);
				setTimerButton(sec);
				if (sec <= 0 && timer != null) {
					timer.cancel();
				}
			} else if (msg.what == MSG_REG_SUCCESS) {
				Toast.makeText(mContext, "手机登陆成功", Toast.LENGTH_SHORT).show();
				ControlUI.getInstance().closeSDKUI();
				// After a success the SDK UI is closed, the login's p field is cleared, and the
				// mobile-login preference flag is set to true.
				ControlCenter.getInstance().getBaseInfo().login.setP("");
				// 登录成功
				CommonFunctionUtils.setSharePreferences(mContext, "SDK_MOBILELOGIN_FLAG", true);
			} else if (msg.what == MSG_REG_FAIL) {
				if ("手机号已被注册".equals(errorMsg)) {
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == MSG_CODE_FAIL) {
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * With isInit true, only an unexpired window resumes the countdown; an expired one returns at
	 * once. With isInit false, no code is sent inside the window. Otherwise timeAuth is stamped
	 * before sending, so a second tap during the request is refused. The countdown starts at once;
	 * when no code goes out, the reason shows and the countdown ends at its next tick.
	 */
	private void refreshAuthMsg(String phoneNum, boolean isInit) {
		long currentTime = System.currentTimeMillis();
		if (isInit) {
			// For example, with timeAuth at 0 the gap is larger than the window, so nothing
			// resumes.
			if (currentTime - uiState.timeAuth > 120000L) {
				return;
			}
		} else {
			// For example, a tap 50 s after the last send gives 50000 <= 120000, so it returns
			// without sending or starting a new timer.
			if (currentTime - uiState.timeAuth <= 120000L) {
				return;
			} else {
				uiState.timeAuth = currentTime;
				uiState.sendAuthMsg(phoneNum, handler, MSG_CODE_FAIL);
			}
		}
		// A 0 ms delay means the first tick fires right away, and after that one fires every 1000
		// ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_TIMER);
			}
		}, 0, 1000);
	}

	/**
	 * View.setBackground needs API level 16, which the annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTimerButton(int sec) {
		// While time remains, the button is disabled and shows the countdown. At 0 or below it is
		// re-enabled with a transparent background.
		if (sec > 0) {
			submitCode.setBackground(uiUtils.createAuthDrawableN());
			submitCode.setText(sec + "秒内有效");
			submitCode.setEnabled(false);
		} else {
			submitCode.setBackgroundColor(Color.TRANSPARENT);
			submitCode.setText("获取验证码");
			submitCode.setEnabled(true);
		}
	}
}

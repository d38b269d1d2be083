/*
 * Registers a new account with a password. One constructor leaves the form blank. The other
 * pre-fills it with a pair generated by quick login. Submit trims both fields and records the
 * account name in baseInfo.regName. It then validates the input with checkInput, requires the
 * agreement box, and passes the pair to ControlUI.doLoadingReg. Closing dismisses the dialog and
 * reopens the main login choice through ControlUI.startUI.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.web.WebDialog;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

public class ZWRegDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private EditText mAcountEdit;
	private EditText mPsdEdit;
	private String mAccount;
	private String mPwd;
	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
	private CheckBox mCheckBox;

	/**
	 * Leaves both fields as the layout defines them, since mAccount and mPwd stay null.
	 */
	public ZWRegDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;

	}

	/**
	 * The pair is only stored here; it is copied into the fields in onCreate.
	 */
	public ZWRegDialog(Context context, String account, String pwd) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
		mAccount = account;
		mPwd = pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_reg_acount"));

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
		mAcountEdit = (EditText) findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_editacount"));
		mPsdEdit = (EditText) findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
		// Only non-empty values are written, so the blank constructor leaves the fields untouched.
		if (!TextUtils.isEmpty(mAccount)) {
			mAcountEdit.setText(mAccount);
		}
		if (!TextUtils.isEmpty(mPwd)) {
			mPsdEdit.setText(mPwd);
		}
		mCheckBox = (CheckBox) findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_checkbox"));
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_user_xieyi")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_privacy")).setOnClickListener(this);
		// Publishes this instance so ControlUI can reach the open registration dialog.
		ControlUI.getInstance().mZWRegDialog = this;
		setCanceledOnTouchOutside(false);

		// 获取屏幕方向
		Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		}

	}

	/**
	 * Rules are applied in order, and the first failure is the message returned. Null means the
	 * input is valid. Account length must be 4 to 15 inclusive, and the password needs at least 6
	 * characters with no upper bound. For example, "abc" with "secret1" fails on length, and
	 * "player01" with "player01" fails as identical. Any exception from StringHelper becomes a
	 * generic input-error message.
	 */
	private String checkInput(String account, String password1) {
		String s = null;
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password1)) {
			s = "账号或密码都不能为空！";
		} else if (account.length() < 4) {
			s = "账号不能低于4位字符";
		} else if (account.length() > 15) {
			s = "账号不能多于15位字符";
		} else if (password1.length() < 6) {
			s = "密码不能低于6位字符";
		} else if (password1.equals(account)) {
			s = "账号和密码不能一样！";
		} else {
			try {
				if (StringHelper.hasChinese(account) || StringHelper.hasChinese(password1)) {
					s = "账号密码中不能包含中文";
				} else if (StringHelper.hasSpace(account) || StringHelper.hasSpace(password1)) {
					s = "账号或密码中不能包含空格";
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = "账号密码输入错误";
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
			// Reopens the main choice explicitly, because this dialog has no onStop hook doing so.
			ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {

			String acc = mAcountEdit.getText().toString().trim();
			String psd = mPsdEdit.getText().toString().trim();
			// Stored before validation, so regName holds the trimmed text even when the input is
			// rejected.
			baseInfo.regName = acc;

			// Input is validated before the agreement box is checked, the reverse of the phone
			// dialog's order.
			String result = checkInput(acc, psd);
			if (null != result) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				return;
			}

			if (!mCheckBox.isChecked()) {
				Toast.makeText(mContext, "请勾选同意用户协议及隐私协议，即可进入游戏", Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog stays open; nothing here dismisses it after the request.
			ControlUI.getInstance().doLoadingReg(acc, psd);

		}

		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_user_xieyi")) {
			new WebDialog(ControlCenter.getInstance().getmContext(), ControlUI.WEB_TYPE.USER_AGREEMENT).show();
		}

		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_privacy")) {
			new WebDialog(ControlCenter.getInstance().getmContext(), ControlUI.WEB_TYPE.PRIVACY_AGREEMENT).show();
		}

	}
}

/*
 * Shows a bottom-anchored dialog that changes the password after checking the old one. On submit
 * it reads the old password, keeps its MD5 hash for the request and validates the fields in
 * checkInput, which compares the plain old password with the stored login password. When the
 * checks pass it shows a loading dialog and calls resetPassword on a worker thread. The result is
 * posted to the handler: on success local credentials are updated, the SDK UI is closed and logout
 * is scheduled two seconds later; on failure the server's message is shown.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.MD5;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

public class ZWChangePsdDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private EditText passold;
	private EditText passnew;
	private EditText passnewcomfirm;
	private Dialog mLoadingDialog;
	private String errorMsg = "";

	private final int MSG_RESET_SUCCESS = 2;
	private final int MSG_RESET_FAIL = 3;

	/**
	 * Bound to the Looper of the thread that builds the dialog. The worker thread sets errorMsg
	 * before posting MSG_RESET_FAIL, so the toast shows that text.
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
						// Delayed so the success toast can show. The dialogs below are dismissed
						// at once.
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
			}
		}
	};

	public ZWChangePsdDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context,
				"dialogFullScreen"));
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(),
				"float_close")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(),
				"submit")) {
			// Validation and the request both start from doResetPass.
			doResetPass();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(),
				"dialog_float_change_password"));
		passold = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "edit_old_password"));
		passnew = (EditText) findViewById(ResourceUtil.getIdResIDByName(
				getContext(), "edit_new_password"));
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
	}

	/**
	 * Holds the MD5 hash of the old password, not the typed text. It is written on the UI thread
	 * and read by the request thread.
	 */
	private String mPwdOld;

	/**
	 * 重置密码
	 */
	private void doResetPass() {
		final String pass1 = passnew.getText().toString()
				.trim();
		final String pass2 = passnewcomfirm.getText()
				.toString().trim();
		mPwdOld = passold.getText().toString().trim();
		// The plain value is replaced by its hash here. checkInput reads the old password again
		// from the field to compare it in plain text.
		mPwdOld = MD5.getMD5String(mPwdOld);
		String messageString = checkInput(pass1, pass2);
		if (messageString != null) {
			Toast.makeText(mContext, messageString, Toast.LENGTH_SHORT).show();
		} else {
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			String userId = baseInfo.phoneNum ;
			showLoading(userId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultData result = ControlCenter.getInstance()
								.getmLoginService().resetPassword("", pass1,mPwdOld);
						LogUtil.d("重置密码:" + result.toString());
						int code = result.state.getInt("code");
						String msg = result.state.getString("msg");
						// A code of 1 counts as success. Any other code shows the server's msg
						// text.
						if (code == 1) {
							// 修改本地数据
							BaseInfo baseInfo = ControlCenter.getInstance()
									.getBaseInfo();
							// Keeps the reset password, the saved login-list entry and the current
							// login in step with the new password.
							baseInfo.resetPass = pass1;
							// 重置密码，更新loginlist
							CommonFunctionUtils.update_loginList(mContext,
									baseInfo.loginList, baseInfo.login.getU(),
									pass1);
							baseInfo.login.setP(pass1);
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
	 * Returns null when every rule passes, otherwise the first failure in this order: old password
	 * mismatch, empty, under 6 characters, the two entries differ, equal to regName, contains a
	 * space. For example, with the right old password, "abcdef" and "abcdeg" give "两次输入密码不一致".
	 */
	private String checkInput(String password1, String password2) {
		String message = null;
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		String passoldTxt = passold.getText().toString().trim();
		if (!passoldTxt.equals(baseInfo.login.getP())) {
			message = "原密码输入错误";
		} else if (TextUtils.isEmpty(password1)
				|| TextUtils.isEmpty(password2)) {
			message = "密码不能为空！";
		} else if (password1.length() < 6 || password2.length() < 6) {
			message = "密码不能低于6位字符";
		} else if (!TextUtils.equals(password1, password2)) {
			message = "两次输入密码不一致";
		} else if (TextUtils.equals(password1, baseInfo.regName)) {
			message = "账号和密码不能一致";
		} else {
			// An exception from the space check turns into "密码输入错误" instead of reaching the
			// caller.
			try {
				if(StringHelper.hasSpace(password1)
						|| StringHelper.hasSpace(password2)){
					message="密码中不能包含空格";
				}
			} catch (Exception e) {
				message = "密码输入错误";
				e.printStackTrace();
			}

		}
		return message;
	}

	/**
	 * Clearing the reference lets the next showLoading create a new loading dialog.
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
}

/*
 * Collects an account and password, validates them locally and hands them to
 * ControlUI.doLoadingLogin. It also links to registration, phone login and phone-based password
 * reset. Saved accounts come from BaseInfo.loginList: the first entry prefills both fields, and a
 * popup built on first use lists every entry by account name, so picking one fills both fields
 * again. Closing, the back key and switching to registration or phone login all dismiss this
 * dialog, while forgot-password opens on top of it. In landscape the window shrinks to its content
 * and is centred; in portrait it keeps the style's full-screen size.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

import java.util.ArrayList;

/**
 * Account and password login. The saved accounts can be picked from a list; the latest one is
 * filled in at the start.
 */
public class ZWAcountLoginDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private EditText mAcountEdit;
	private EditText mPsdEdit;
	/**
	 * Refers to the same list object held in BaseInfo. Popup positions are used as indexes into
	 * it.
	 */
	private ArrayList<LoginInfo> mLoginList;
	/**
	 * Built on the first open and reused afterwards, so the names it shows are the ones present at
	 * that first open.
	 */
	private ListPopupWindow mAccountPopup;

	public ZWAcountLoginDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_login_acount"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_forget_pwd")).setOnClickListener(this);
		View more = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_account_list"));
		more.setOnClickListener(this);
		mAcountEdit = (EditText) findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_editacount"));
		mPsdEdit = (EditText) findViewById(
				ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
		// Registers this instance with ControlUI so the login flow can reach it.
		ControlUI.getInstance().mZWAcountLoginDialog = this;
		// Outside touches do nothing, while the back key still goes through onBackPressed.
		setCanceledOnTouchOutside(false);

		mLoginList = ControlCenter.getInstance().getBaseInfo().loginList;
		// With no saved accounts the list button is hidden, so showAccountList is reached only
		// with a non-empty list, and both fields start empty.
		if (mLoginList == null || mLoginList.size() == 0) {
			more.setVisibility(View.GONE);
		} else {
			// Entry 0 prefills the account and the saved password together.
			fill(mLoginList.get(0));
		}

		Configuration mConfiguration = mContext.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Overwrites both fields, so picking an account replaces anything already typed.
	 */
	private void fill(LoginInfo info) {
		mAcountEdit.setText(info.getU());
		mPsdEdit.setText(info.getP());
	}

	/** 账号密码检查，规则同注册界面；通过时返回 null **/
	private String checkInput(String account, String password) {
		// Rules run in order and the first one that fails sets the message. For example, "abc"
		// with "123456" passes the empty check and then fails the 4-character minimum. The
		// password has a minimum length only. Any exception thrown by StringHelper becomes a
		// generic message, so the login is still blocked.
		String s = null;
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			s = "账号或密码都不能为空！";
		} else if (account.length() < 4) {
			s = "账号不能低于4位字符";
		} else if (account.length() > 15) {
			s = "账号不能多于15位字符";
		} else if (password.length() < 6) {
			s = "密码不能低于6位字符";
		} else {
			try {
				if (StringHelper.hasChinese(account) || StringHelper.hasChinese(password)) {
					s = "账号密码中不能包含中文";
				} else if (StringHelper.hasSpace(account) || StringHelper.hasSpace(password)) {
					s = "账号或密码中不能包含空格";
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = "账号密码输入错误";
			}
		}
		return s;
	}

	private void showAccountList() {
		if (mAccountPopup == null) {
			ArrayList<String> names = new ArrayList<String>();
			// Names are added in list order, so an item position matches the index in mLoginList.
			for (LoginInfo info : mLoginList) {
				names.add(info.getU());
			}
			mAccountPopup = new ListPopupWindow(mContext);
			mAccountPopup.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
			mAccountPopup.setAnchorView(mAcountEdit);
			// While modal, the popup takes all touches until an item is picked or it is dismissed.
			mAccountPopup.setModal(true);
			mAccountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					fill(mLoginList.get(position));
					mAccountPopup.dismiss();
				}
			});
		}
		mAccountPopup.show();
	}

	/** Back works like the close button: the login choice comes back. **/
	@Override
	public void onBackPressed() {
		dismiss();
		ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			// The close button reuses the back handling, so both lead back to the login choice.
			onBackPressed();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "tv_account_list")) {
			showAccountList();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			// Input is trimmed before checkInput, so leading and trailing spaces are dropped
			// silently; only inner spaces fail the hasSpace rule.
			String acc = mAcountEdit.getText().toString().trim();
			String psd = mPsdEdit.getText().toString().trim();
			String result = checkInput(acc, psd);
			if (null != result) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog stays open while the login runs; what happens to it next is up to
			// ControlUI.
			ControlUI.getInstance().doLoadingLogin(acc, psd);
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")) {
			// The next dialog is shown before this one is dismissed, which also happens for phone
			// login below.
			new ZWRegDialog(mContext).show();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")) {
			new ZWPhoneLoginDialog(mContext).show();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "tv_forget_pwd")) {
			// Not dismissed, so this dialog stays beneath the reset dialog.
			new ZwFindPwdByPhoneDialog(mContext).show();
		}
	}
}

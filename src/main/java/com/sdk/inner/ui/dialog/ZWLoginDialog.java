/*
 * Shows the first login choice screen, with up to three entries: account login, phone login and
 * quick login. ControlCenter holds a status flag for each entry, and a value of 1 hides that
 * entry. Tapping an entry opens the matching dialog and then dismisses this one. Quick login makes
 * a random account and password and passes them to a registration dialog. Back presses are
 * swallowed and outside taps do not cancel, so the screen is left only through an entry. Five taps
 * on the logo show a toast with the app id.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

public class ZWLoginDialog extends Dialog implements View.OnClickListener {
	private ZWRegDialog mZWRegDialog;
	private Context mContext;
	/**
	 * Read once at construction; only the logo toast uses it, for gAppId.
	 */
	BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
	/*------------------------------------------------------------------------------------------------------------*/
	String account = "";
	String password = "";

	public ZWLoginDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_login"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_account")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_phone")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_quicklogin")).setOnClickListener(this);
		// Publishes this instance so ControlUI can reach the live choice dialog.
		ControlUI.getInstance().mZWLoginDialog = this;
		setCanceledOnTouchOutside(false);

		mIvLogo = (ImageView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_logo"));
		mIvLogo.setOnClickListener(this);

		// Only the value 1 hides the entry; every other value, including 0, shows it.
		if (ControlCenter.getInstance().quickLoginStatus == 1) {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_quicklogin")).setVisibility(View.GONE);
		} else {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_quicklogin")).setVisibility(View.VISIBLE);

		}
		if (ControlCenter.getInstance().accountLoginStatus == 1) {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_account")).setVisibility(View.GONE);
		} else {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_account")).setVisibility(View.VISIBLE);
		}
		if (ControlCenter.getInstance().phoneLoginStatus == 1) {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_phone")).setVisibility(View.GONE);
		} else {
			findViewById(ResourceUtil.getIdResIDByName(getContext(), "layout_phone")).setVisibility(View.VISIBLE);
		}
	}

	private ImageView mIvLogo;
	/**
	 * Counts logo taps and goes back to 0 each time the toast is shown.
	 */
	private int mLogoClickTimes = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "layout_account")) {
			new ZWAcountLoginDialog(mContext).show();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "layout_phone")) {
			new ZWPhoneLoginDialog(mContext).show();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "layout_quicklogin")) {
			// A new pair is generated only while either value is empty, so later taps on the same
			// dialog keep the first pair.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				account = CommonFunctionUtils.getRandomAccount();
				password = CommonFunctionUtils.getRandomPassword();
			}
			// The registration dialog is built once, with the first pair, and later taps show that
			// same instance again.
			if (null == mZWRegDialog)
				mZWRegDialog = new ZWRegDialog(mContext, account, password);
			mZWRegDialog.show();
			dismiss();
		} else if (v.getId() == mIvLogo.getId()) {
			mLogoClickTimes++;
			// Greater than 4 means the fifth tap. Taps one to four only count, the fifth shows the
			// toast and resets the counter, and the tenth shows it again.
			if (mLogoClickTimes > 4) {
				mLogoClickTimes = 0;
				Toast.makeText(mContext, "sdkVersion:3.2.2\rappid:" + baseInfo.gAppId,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back key is ignored on the login choice screen
	}
}

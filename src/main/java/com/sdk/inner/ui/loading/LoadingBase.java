/*
 * Builds its content in code: a rounded, dark, mostly opaque panel with an indeterminate spinner
 * beside a column holding an optional account line and the message. Both strings are captured in
 * the constructor and read once, in onCreate.
 */
package com.sdk.inner.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.ResourceUtil;

/**
 * Waiting box shown while a request runs: a spinner, the account or phone it runs for (when
 * given) and the message. Back key and outside touches do not close it.
 */
public class LoadingBase extends Dialog {

	private String mAccount;
	private String mMessage;

	public LoadingBase(Context context, String account, String message) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mAccount = account;
		mMessage = message;
		// Set in the constructor so the lock holds from the first show.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// 16 dip, used as the panel's inner padding and as the gap between the spinner and the
		// text column.
		int pad = uiUtils.getDipSize(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xe0222222);
		bg.setCornerRadius(uiUtils.getDipSize(8));
		root.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// The spinner is fixed at 36 by 36 dip.
		root.addView(progressBar, new LinearLayout.LayoutParams(uiUtils.getDipSize(36), uiUtils.getDipSize(36)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		// A null or empty account leaves out the account line, so only the message shows.
		if (!TextUtils.isEmpty(mAccount)) {
			TextView account = new TextView(context);
			account.setText(mAccount);
			account.setTextColor(0xffffffff);
			account.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			texts.addView(account);
		}
		TextView message = new TextView(context);
		// The message is not checked, so a null message shows as empty text.
		message.setText(mMessage);
		message.setTextColor(0xffe0e0e0);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(message);
		root.addView(texts);

		setContentView(root);
	}
}

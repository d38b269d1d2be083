package com.sdk.inner.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Base of the SDK's full-screen prompts whose UI is built in code. mWidth and mHeight are the
 * screen size in px, for sizing the views.
 */
public abstract class BaseDialog extends Dialog {

	public enum TYPE {
		ID_VERIFICATION
	}

	protected Context mContext;
	protected int mWidth;
	protected int mHeight;

	public BaseDialog(TYPE type, Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		mContext = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
	}
}

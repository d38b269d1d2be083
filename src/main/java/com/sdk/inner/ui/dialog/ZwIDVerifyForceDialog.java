/*
 * Builds its whole layout in code, sized from BaseDialog's mWidth and mHeight. The layout holds a
 * flag image, a title image, a notice and one or two buttons. The switch passed to the constructor
 * is read once in onCreate and fixes the notice text, whether a "later" button exists and whether
 * the back key can close the dialog. The instance registers itself in
 * ControlUI.mIDVerifyForceDialog. Every size below is a fraction of the screen dimensions, except
 * the button height and corner radius, which are in dip.
 */
package com.sdk.inner.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.BaseDialog;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;

/**
 * Full-screen real-name prompt after login. Its button opens ZwIDVerifyDialog on top; the prompt
 * stays underneath until the verification succeeds (ZwIDVerifyDialog then closes the SDK UI).
 * Real-name switch 1 lets the player put it off; 2 or higher forces it, so the prompt cannot be
 * closed.
 */
public class ZwIDVerifyForceDialog extends BaseDialog {

	/**
	 * Only compared with 2, so 0 or negative values behave like 1.
	 */
	private int mSwitch;
	/**
	 * Created on the first tap of the verify button; later taps show the same instance again.
	 */
	private ZwIDVerifyDialog mIDVerifyDialog;

	public ZwIDVerifyForceDialog(Context context, int trueNameSwitch) {
		super(TYPE.ID_VERIFICATION, context);
		mSwitch = trueNameSwitch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ControlUI.getInstance().mIDVerifyForceDialog = this;
		// Switch 2 gives forced, while 1 or 0 give the optional prompt.
		boolean forced = mSwitch >= 2;
		setContentView(createUI(forced), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The back key closes only the optional prompt; outside touches never close either
		// version.
		setCancelable(!forced);
		setCanceledOnTouchOutside(false);
	}

	private LinearLayout createUI(boolean forced) {
		LinearLayout layout = uiUtils.createLayout(uiUtils.LAYOUT.LOGIN_BASE, mContext);
		layout.setBackgroundColor(0xfffafafa);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Top padding is 8% of the height; for example, a height of 1920 gives 153.
		layout.setPadding(0, (int) (mHeight * 0.08), 0, 0);

		ImageView flag = new ImageView(mContext);
		flag.setImageBitmap(uiState.getResMap().get("game_flag"));
		flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A square of 25% of the shorter side; for example, 1080 by 1920 gives 270 by 270.
		int flagSize = (int) (Math.min(mWidth, mHeight) * 0.25);
		layout.addView(flag, new LinearLayout.LayoutParams(flagSize, flagSize));

		ImageView title = new ImageView(mContext);
		title.setImageBitmap(uiState.getResMap().get("game_text_verification"));
		title.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The title takes 60% of the width and 8% of the height; for example, 1080 by 1920 gives
		// 648 by 153.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int) (mWidth * 0.6), (int) (mHeight * 0.08));
		titleParams.setMargins(0, (int) (mHeight * 0.03), 0, 0);
		layout.addView(title, titleParams);

		TextView tips = new TextView(mContext);
		tips.setText(forced ? "根据国家相关规定，游戏用户需完成实名认证后才能继续游戏"
				: "根据国家相关规定，游戏用户需进行实名认证，请尽快完成");
		tips.setTextColor(0xff333333);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tips.setGravity(Gravity.CENTER);
		// Side padding is 5.3% of the width; for example, a width of 1080 gives 57.
		int pad = (int) (mWidth * 0.053);
		tips.setPadding(pad, (int) (mHeight * 0.03), pad, 0);
		layout.addView(tips);

		Button go = createButton("前往实名认证", 0xfffea501, 0xffffffff);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lazy creation keeps a single verify dialog, whatever the number of taps.
				if (mIDVerifyDialog == null) {
					mIDVerifyDialog = new ZwIDVerifyDialog(mContext);
				}
				mIDVerifyDialog.show();
			}
		});
		layout.addView(go, buttonParams());

		// The optional mode gets a second button that only dismisses this prompt.
		if (!forced) {
			Button later = createButton("稍后再说", 0xffe0e0e0, 0xff333333);
			later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			layout.addView(later, buttonParams());
		}
		return layout;
	}

	/**
	 * Builds a flat button with a rounded 6-dip background in the given fill colour and text
	 * colour.
	 */
	private Button createButton(String text, int color, int textColor) {
		Button button = new Button(mContext);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(uiUtils.getDipSize(6));
		button.setBackground(shape);
		button.setText(text);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}

	private LinearLayout.LayoutParams buttonParams() {
		// Each button is 80% of the width, 46 dip tall and has a 4% top margin; for example, 1080
		// by 1920 gives a width of 864 and a margin of 76.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mWidth * 0.8), uiUtils.getDipSize(46));
		params.setMargins(0, (int) (mHeight * 0.04), 0, 0);
		return params;
	}
}

/*
 * Builds a prompt that fills the dialog and cannot be cancelled. It shows two bitmaps from the
 * shared uiState resource map and one orange button. Pressing the button closes the SDK UI through
 * ControlUI, then shows a ZwIDVerifyDialog that is created on first use and reused on later
 * presses. createUI builds the whole layout in code, sizing it from the inherited mWidth and
 * mHeight. onCreate installs that layout and turns off both back-key and outside-touch
 * cancellation.
 */
package com.sdk.inner.ui.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.BaseDialog;
import com.sdk.inner.ui.dialog.ZwIDVerifyDialog;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;

public class VerificationDialog extends BaseDialog {

	/**
	 * Stays null until the first button press and is kept afterwards, so each later press re-shows
	 * the same instance instead of building a new one.
	 */
	private ZwIDVerifyDialog mIDVerfyDialog;

	/**
	 * The type argument is ignored and the superclass always receives TYPE.ID_VERIFICATION, so
	 * both constructors produce the same kind of dialog.
	 */
	public VerificationDialog(TYPE type, Context context) {
		super(TYPE.ID_VERIFICATION, context);
	}

	public VerificationDialog(Context context) {
		this(TYPE.ID_VERIFICATION, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createUI(mContext), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Neither the back key nor a touch outside the window dismisses this dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private LinearLayout createUI(Context context) {
		LinearLayout linearLayout = uiUtils.createLayout(uiUtils.LAYOUT.LOGIN_BASE,
				context);
		linearLayout.setBackgroundColor(0xfffafafa);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		// With a weight sum of 1, the three children take 0.50, 0.19 and 0.20 of the height left
		// after margins, leaving about 0.11 unused below the button.
		linearLayout.setWeightSum(1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// 符号_父容器
		LinearLayout ll_flag_parent = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp_flag_parent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.50f);
		ll_flag_parent.setOrientation(LinearLayout.HORIZONTAL);
		ll_flag_parent.setWeightSum(1f);
		ll_flag_parent.setGravity(Gravity.CENTER_HORIZONTAL);
		// The top margin is 8% of mHeight, so an mHeight of 800 gives 64 px above the flag row.
		llp_flag_parent.setMargins(0, (int) (mHeight * 0.08), 0, 0);
		ll_flag_parent.setLayoutParams(llp_flag_parent);

		// 符号
		ImageView iv_flag = new ImageView(mContext);
		LinearLayout.LayoutParams llp_flag = new LinearLayout.LayoutParams(
				(int) (mHeight * 0.3 / 0.8), LinearLayout.LayoutParams.MATCH_PARENT);

		Bitmap bitmap_flag = uiState.getResMap().get("game_flag");
		iv_flag.setImageBitmap(bitmap_flag);
		// This drawable, built from the same "game_flag" bitmap, replaces the bitmap set two lines
		// above, so it is what the view finally displays.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(uiState.getResMap().get("game_flag"));
		iv_flag.setImageDrawable(bitmapDrawable);
		iv_flag.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// 字样_父容器
		LinearLayout ll_text_parent = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp_text_parent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.19f);
		ll_text_parent.setOrientation(LinearLayout.VERTICAL);
		ll_text_parent.setGravity(Gravity.CENTER_VERTICAL);
		llp_text_parent.setMargins(0, 0, 0, 0);

		// 文字
		ImageView iv_text = new ImageView(mContext);
		iv_text.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams llp_iv_text = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		Bitmap bmp_text = uiState.getResMap().get("game_text_verification");
		iv_text.setImageBitmap(bmp_text);
		iv_text.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// 前往完善按钮
		final Button button = new Button(mContext);
		LinearLayout.LayoutParams llp_btn = new LinearLayout.LayoutParams(
				(int) (mWidth * 0.89f), 0, 0.20f);		
		llp_btn.setMargins((int) (mWidth * 0.053), (int) (mHeight * 0.05f), (int) (mWidth * 0.053), 0);
		GradientDrawable btn_shape = new GradientDrawable();
		btn_shape.setShape(GradientDrawable.RECTANGLE);
		btn_shape.setColor(0xfffea501);
		// The 1 dip border width is converted to pixels by uiUtils.getDipSize, so it keeps its
		// visual thickness across screen densities.
		btn_shape.setStroke(uiUtils.getDipSize(1), 0xffC9C9C9);
		btn_shape.setCornerRadius(6.0f);
		button.setBackgroundDrawable(btn_shape);
		button.setText("前往完善");
		button.setTextColor(0xffffffff);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭sdk界面
				ControlUI.getInstance().closeSDKUI();
				// The SDK UI is closed before the verification dialog is created or reused and
				// then shown.
				if (mIDVerfyDialog == null) {
					mIDVerfyDialog = new ZwIDVerifyDialog(mContext);
				}
				mIDVerfyDialog.show();
			}
		});

		// 添加控件
		ll_flag_parent.addView(iv_flag, llp_flag);
		ll_text_parent.addView(iv_text, llp_iv_text);
		// Children are added in top-to-bottom order: the flag row, then the text row, then the
		// button. Each is added with the LayoutParams built for it above.
		linearLayout.addView(ll_flag_parent, llp_flag_parent);
		linearLayout.addView(ll_text_parent, llp_text_parent);
		linearLayout.addView(button, llp_btn);
		return linearLayout;
	}
}

/*
 * Shows a bottom-anchored dialog that submits a real name and an ID number for the logged-in user.
 * The request runs on a worker thread, and the state code from the JSON reply is sent straight to
 * the handler as the message what. Code 1 closes the SDK UI, marks the user as verified, refreshes
 * the red markers of the floating home and user dialogs and dismisses the dialog; any other code
 * shows errorMsg. On success the worker also stores the login user in the "trueNameList"
 * preferences, sets the adult flag and notifies ControlCenter.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.SPUtil;

import org.json.JSONObject;

/** 身份认证弹窗*/
public class ZwIDVerifyDialog extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	private EditText mTrueName;
	private EditText mIDCard;
	/**
	 * Written by the worker thread before it sends a message code, and read by the handler as the
	 * toast text.
	 */
	private String errorMsg = "";
	
	public ZwIDVerifyDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_idverify"));

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);


		mTrueName = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_trueName"));
		mIDCard = (EditText) findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_idcard"));

		// Spans the full width with content height, pinned to the bottom edge.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		//editText点击右侧小叉叉，删除输入的内容
		
		mTrueName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, in left, top, right,
				// bottom order.
				Drawable drawable_right = mTrueName.getCompoundDrawables()[2];
				if (drawable_right != null && event.getAction() == MotionEvent.ACTION_UP) {
					// A release inside the icon's area clears the field; for example, width 600,
					// right padding 20 and icon width 40 clear it for x greater than 540.
					if (event.getX() > mTrueName.getWidth() - mTrueName.getPaddingRight() - drawable_right.getIntrinsicWidth()) {
						mTrueName.setText("");
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
		
		mIDCard.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable_right = mIDCard.getCompoundDrawables()[2];
				if (drawable_right != null && event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > mIDCard.getWidth() - mIDCard.getPaddingRight() - drawable_right.getIntrinsicWidth()) {
						mIDCard.setText("");
					}
				}
				return false;
			}
		});
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The what value is the server's state code, so only code 1 counts as success.
			switch (msg.what) {
			case 1:
				ControlUI.getInstance().closeSDKUI();
				
				Toast.makeText(mContext,"实名认证成功", Toast.LENGTH_SHORT).show();
				ControlCenter.getInstance().getBaseInfo().loginResult.setTrueName(true);

				// The floating dialogs are null-checked because they are refreshed only when they
				// exist.
				if (ControlUI.getInstance().mFloatHomeDialog != null) {
					ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
				}

				if (ControlUI.getInstance().mFloatUserDialog != null) {
					ControlUI.getInstance().mFloatUserDialog.setRedState();
				}
				
				dismiss();

				break;
			default:
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			this.dismiss();
		}
		
		// Checked separately from the close button, but a view has only one id, so at most one
		// branch runs.
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			// The values are not trimmed, so a name or ID made only of spaces passes these checks.
			if (TextUtils.isEmpty(mTrueName.getText().toString())) {
				Toast.makeText(mContext,"姓名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(mIDCard.getText().toString())) {
				Toast.makeText(mContext,"身份证信息不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			IDVerification();
		}
		
	}
	
	
	private void IDVerification() {
		final String trueNmae = mTrueName.getText().toString();
		final String idCard = mIDCard.getText().toString();

		final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at 0, so an exception before the code is parsed sends 0 and takes the
				// handler's default branch.
				int code = 0;
				try {
					// Sends the user name from BaseInfo along with the typed name and ID number,
					// and blocks until the reply arrives.
					String result = new LoginService().IDVerification(baseInfo.userName, trueNmae, idCard);
					JSONObject jsonObject = new JSONObject(result);
					code =jsonObject.getJSONObject("state").getInt("code");
					errorMsg = jsonObject.getJSONObject("state").getString("msg");
					handler.sendEmptyMessage(code);
					
					if (code == 1) {
						SPUtil spUtil = new SPUtil(mContext, "trueNameList");
						// Keyed by the login's getU value, with "1" marking that user as verified.
						spUtil.putString(baseInfo.login.getU(), "1");
						int is_adult = jsonObject.getJSONObject("data").getInt("is_adult");
						baseInfo.loginResult.setTrueName(true);
						// A nonzero is_adult marks the user as an adult; a missing data or
						// is_adult key throws after success has already been sent.
						baseInfo.loginResult.setAdult(is_adult==0?false:true);
						
						ControlCenter.getInstance().onIDVerification();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable answer or a failed connection is shown, unless the verification
					// already succeeded.
					if (code != 1) {
						errorMsg = "实名认证出错!";
						handler.sendEmptyMessage(code);
					}
				}
			}
		}).start();
	}

}

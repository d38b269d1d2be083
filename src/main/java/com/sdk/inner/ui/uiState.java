package com.sdk.inner.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import com.sdk.inner.platform.ControlCenter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * UI state shared by the SDK dialogs.
 */
public class uiState {

	/** 最近一次请求短信验证码的时间（毫秒），各验证码界面共用一个倒计时 **/
	public static long timeAuth = 0;

	/**
	 * Asks for an SMS code to phoneNum on a worker thread, so the screen does not wait for the
	 * server. When no code went out, the countdown of timeAuth ends again and handler gets message
	 * what, its obj the reason shown.
	 */
	public static void sendAuthMsg(final String phoneNum, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = "验证码发送失败";
				try {
					String reply = ControlCenter.getInstance().getmLoginService().sendAuthMsg(phoneNum);
					JSONObject state = new JSONObject(reply).getJSONObject("state");
					if (state.getInt("code") == 1) {
						return;
					}
					msg = state.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				timeAuth = 0;
				handler.obtainMessage(what, msg).sendToTarget();
			}
		}).start();
	}

	/** assets/zwsdk 中的图片，键为去掉扩展名的文件名 **/
	private static HashMap<String, Bitmap> resMap;

	public static HashMap<String, Bitmap> getResMap() {
		return resMap;
	}

	public static void setResMap(HashMap<String, Bitmap> map) {
		resMap = map;
	}
}

package com.sdk.inner.ui;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * UI state shared by the SDK dialogs.
 */
public class uiState {

	/** 最近一次请求短信验证码的时间（毫秒），各验证码界面共用一个倒计时 **/
	public static long timeAuth = 0;

	/** assets/zwsdk 中的图片，键为去掉扩展名的文件名 **/
	private static HashMap<String, Bitmap> resMap;

	public static HashMap<String, Bitmap> getResMap() {
		return resMap;
	}

	public static void setResMap(HashMap<String, Bitmap> map) {
		resMap = map;
	}
}

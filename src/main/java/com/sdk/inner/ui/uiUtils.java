/*
 * Builds the SDK's UI pieces in code rather than from layout files. It makes rounded backgrounds
 * for the SMS-code button, a base LinearLayout, dp-to-pixel sizes, and a map of Bitmaps decoded
 * from the assets folder. getDipSize reads the system display density, so sizing needs no Context.
 */
package com.sdk.inner.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Helpers that build the SDK's code-made UI parts.
 */
public class uiUtils {

	/** 图片所在的 assets 目录 **/
	private static final String ASSETS_DIR = "zwsdk";

	/**
	 * Only one kind exists; a value with no case in createLayout's switch would get a LinearLayout
	 * with the default orientation.
	 */
	public enum LAYOUT {
		LOGIN_BASE
	}

	/** “获取验证码”按钮可点时的背景 **/
	public static Drawable createAuthDrawable() {
		return createRoundRect(0xffff8a00);
	}

	/** 倒计时中、按钮不可点时的背景 **/
	public static Drawable createAuthDrawableN() {
		return createRoundRect(0xffb0b0b0);
	}

	private static GradientDrawable createRoundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		// The corner radius is 4 dp, turned into pixels by getDipSize.
		drawable.setCornerRadius(getDipSize(4));
		return drawable;
	}

	public static LinearLayout createLayout(LAYOUT layout, Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		switch (layout) {
		case LOGIN_BASE:
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			break;
		}
		return linearLayout;
	}

	/** dp 转 px **/
	public static int getDipSize(int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 4 dp at density 2.75 gives
		// 11.0 + 0.5, which is 11, and 3 dp gives 8.25 + 0.5, which is 8.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Decodes every image in assets/zwsdk. Returns null when the folder cannot be read.
	 */
	public static HashMap<String, Bitmap> loadAssetsImg(Context context) {
		AssetManager assets = context.getAssets();
		HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
		try {
			String[] files = assets.list(ASSETS_DIR);
			for (String file : files) {
				InputStream in = assets.open(ASSETS_DIR + "/" + file);
				try {
					// decodeStream gives null for a file it cannot decode, and that null is still
					// stored under the file's key.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					int dot = file.lastIndexOf('.');
					// For example, "btn.login.png" becomes "btn.login". A name like ".nomedia" has
					// its dot at index 0 and keeps its full name.
					map.put(dot > 0 ? file.substring(0, dot) : file, bitmap);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// Any IOException, from listing or from opening one file, drops the whole map,
			// including images already decoded.
			e.printStackTrace();
			return null;
		}
		return map;
	}
}

/*
 * Binds a floating-window service and forwards show, hide, red-point and view-refresh requests to
 * its binder once it is connected. initFloatWindow must run first, because it stores the context
 * that release and updateRedState use and starts the binding. Until onServiceConnected delivers
 * the binder, the forwarding methods do nothing. updateRedState combines a stored bind counter, a
 * stored flag and the new-message count into one red-point state.
 */
package com.sdk.inner.ui.floatmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.utils.CommonFunctionUtils;

public class FloatWindowManager {
	private FloatWindowService.FloatWindowBinder floatWindowBinder;
	private static FloatWindowManager singleInstance;
	private Context mContext;

	private FloatWindowManager() {
	}

	public static FloatWindowManager getInstance() {
		if (singleInstance == null) {
			singleInstance = new FloatWindowManager();
		}
		return singleInstance;
	}

	public void initFloatWindow(Context c) {
		LogUtil.d("initFloatWindow");
		this.mContext = c;
		Intent intent = new Intent(mContext, FloatWindowService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, and the binder arrives later
		// through conn.
		mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d("FloatWindowManager onServiceConnected");
			// The cast works only when the service hands back its own FloatWindowBinder in this
			// process.
			floatWindowBinder = (FloatWindowService.FloatWindowBinder) service;
		}
	};

	public void show() {
		// Calls made before the connection completes are dropped, not queued.
		if (floatWindowBinder != null) {
			floatWindowBinder.show();
		}
	}

	public void hide() {
		if (floatWindowBinder != null) {
			floatWindowBinder.hide();
		}
	}

	public void setRedPoint(boolean b) {
		if (floatWindowBinder != null) {
			floatWindowBinder.setRedPoint(b);
		}
	}

	public void updateView() {
		if (floatWindowBinder != null) {
			floatWindowBinder.updateView();
		}
	}

	public void release() {
		// mContext is set only in initFloatWindow, so this needs that call first.
		mContext.unbindService(conn);
	}

	public void updateRedState() {
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		int bindState = CommonFunctionUtils
				.getIntKeyForValue(mContext, FloatHomeDialog.BINGPHONE_COUNTER + baseInfo.login.getU());
		int newMessageSize = FloatMessageManager.getInstance().getNewMessageSize();
		boolean gzhstate = CommonFunctionUtils
				.getStringKeyForBoolValue(mContext, FloatHomeDialog.WX_GONGZHONGHAO + baseInfo.login.getU());
		LogUtil.d("红点状态：gzhstate=" + gzhstate + " bindState=" + bindState + " newMessageSize=" + newMessageSize);
		// The red point is cleared only when the bind counter has reached 3, the gzh flag is set
		// and there are no new messages, and the page has not asked for it. Any one failing turns
		// it on. Both stored keys end with the login's getU() value.
		if (bindState >= 3 && !gzhstate && newMessageSize <= 0 && !baseInfo.showRedPoint) {
			setRedPoint(false);
		} else {
			setRedPoint(true);
		}
	}
}

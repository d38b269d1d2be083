/*
 * Entry point for showing the SDK's dialogs and for running the init, login and register requests.
 * startUI closes the open SDK screens before it opens one. doLoadingInit and request show a
 * loading box, make the blocking network calls on a new thread, then switch back with
 * runOnMainThread to dismiss the box and update BaseInfo, shared preferences and the listeners.
 * After a successful login, onLoginReply moves the account to the front of the saved list and
 * records which way was used, for the next automatic login. closeSDKUI and isShowingDialog only
 * see dialogs stored in the fields below.
 */
package com.sdk.inner.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.download.view.UpdateDialog;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.ui.Activity.H5PayActivity;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.ui.dialog.FloatMessageContentDialog;
import com.sdk.inner.ui.dialog.FloatUserDialog;
import com.sdk.inner.ui.dialog.ZWAcountLoginDialog;
import com.sdk.inner.ui.dialog.ZWLoginDialog;
import com.sdk.inner.ui.dialog.ZWPhoneLoginDialog;
import com.sdk.inner.ui.dialog.ZWRegDialog;
import com.sdk.inner.ui.dialog.ZwIDVerifyForceDialog;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.ui.pay.PayDialog;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Opens the SDK's screens and runs the init, login and register requests behind a loading box.
 * The dialogs register themselves in the public fields when they are created.
 */
public class ControlUI {

	public enum LOGIN_TYPE {
		LOGIN, REG_RANDOM, PHONE_LOGIN, ACCOUNT_LOGIN, ID_VERIFICATION_FORCE
	}

	public enum WEB_TYPE {
		USER_AGREEMENT, PRIVACY_AGREEMENT
	}

	/** 登录请求的方式 **/
	private static final int WAY_ACCOUNT = 1;
	private static final int WAY_PHONE = 2;
	private static final int WAY_REG = 3;

	/** 微信H5支付要求的来源页 **/
	private static final String WX_REFERER = "https://pay.sdkhost.example";

	private static ControlUI instance;

	public ZWLoginDialog mZWLoginDialog;
	public ZWRegDialog mZWRegDialog;
	public ZWPhoneLoginDialog mZWPhoneLoginDialog;
	public ZWAcountLoginDialog mZWAcountLoginDialog;
	public ZwIDVerifyForceDialog mIDVerifyForceDialog;
	public FloatHomeDialog mFloatHomeDialog;
	public FloatMessageContentDialog mFloatMessageContentDialog;
	public FloatUserDialog mFloatUserDialog;
	public UpdateDialog mUpdateDialog;
	public Dialog mZWCheckTimeoutTipsDialog;
	/**
	 * Set by showPayDialog; isShowingDialog counts it, but closeSDKUI does not close it.
	 */
	private PayDialog mPayDialog;

	private ControlUI() {
	}

	public static synchronized ControlUI getInstance() {
		if (instance == null) {
			instance = new ControlUI();
		}
		return instance;
	}

	/** The screen opened takes the place of the SDK screen showing. **/
	public void startUI(Context context, LOGIN_TYPE type) {
		// Closing first keeps the new screen from stacking on a login or float screen that is
		// already open.
		closeSDKUI();
		switch (type) {
		case LOGIN:
			new ZWLoginDialog(context).show();
			break;
		case REG_RANDOM:
			// 快速注册：和登录选择界面的快速注册一样，预填随机账号和密码
			new ZWRegDialog(context, CommonFunctionUtils.getRandomAccount(),
					CommonFunctionUtils.getRandomPassword()).show();
			break;
		case PHONE_LOGIN:
			new ZWPhoneLoginDialog(context).show();
			break;
		case ACCOUNT_LOGIN:
			new ZWAcountLoginDialog(context).show();
			break;
		case ID_VERIFICATION_FORCE:
			// The only case that stores its dialog here; it reads loginResult, so a login must
			// have set it before this screen is opened.
			mIDVerifyForceDialog = new ZwIDVerifyForceDialog(context,
					ControlCenter.getInstance().getBaseInfo().loginResult.isTrueNameSwitch());
			mIDVerifyForceDialog.show();
			break;
		}
	}

	/**
	 * First init: notifies the server and fetches the init settings on a worker thread, then loads
	 * the saved accounts and reports init to the listeners on the main thread.
	 */
	public void doLoadingInit(final BaseInfo baseInfo, final Context context, String appId, String appKey) {
		// The loading box is shown on the calling thread, so doLoadingInit is called from the main
		// thread.
		final Dialog loading = new LoadingBase(context, "", "正在初始化...");
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginService loginService = ControlCenter.getInstance().getmLoginService();
				// Both server calls block this worker thread, in this order, before anything runs
				// on the main thread.
				loginService.notifyInitSDK();
				loginService.init();
				ControlCenter.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						loading.dismiss();
						// The saved accounts are read after the network calls; the first entry,
						// which saveLoginList keeps as the latest account, becomes the current
						// login.
						baseInfo.loginList = CommonFunctionUtils.getLoginListFromSharePreferences(context);
						if (baseInfo.loginList.size() > 0) {
							baseInfo.login = baseInfo.loginList.get(0);
						}
						// Init is marked done before the listeners are told, so updateRedState and
						// other checks of isInited pass from onInit onward.
						ControlCenter.getInstance().setInitOK();
						ControlCenter.getInstance().onInit();
					}
				});
			}
		}).start();
	}

	public void doLoadingLogin(String user, String pwd) {
		request(WAY_ACCOUNT, user, pwd, "正在登录...");
	}

	/** code is the SMS code, or the saved check code when logging in again automatically **/
	public void doLoadingLoginMobile(String phone, String code) {
		request(WAY_PHONE, phone, code, "正在登录...");
	}

	public void doLoadingReg(String user, String pwd) {
		request(WAY_REG, user, pwd, "正在注册...");
	}

	/**
	 * way picks the LoginService call: user and secret are account and password, phone and code,
	 * or the new account and password.
	 */
	private void request(final int way, final String user, final String secret, String message) {
		final Context context = ControlCenter.getInstance().getmContext();
		// The loading box shows the user value alongside the message.
		final Dialog loading = new LoadingBase(context, user, message);
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginService loginService = ControlCenter.getInstance().getmLoginService();
				final HttpResultData result;
				if (way == WAY_ACCOUNT) {
					result = loginService.login(user, secret);
				} else if (way == WAY_PHONE) {
					result = loginService.loginMobile(context, user, secret, true);
				} else {
					// Every way other than account or phone registers, so WAY_REG lands here.
					result = loginService.register(user, secret);
				}
				ControlCenter.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						loading.dismiss();
						onLoginReply(context, way, user, secret, result);
					}
				});
			}
		}).start();
	}

	private void onLoginReply(Context context, int way, String user, String secret, HttpResultData result) {
		ControlCenter center = ControlCenter.getInstance();
		JSONObject state = result == null ? null : result.state;
		// Only state code 1 counts as success; a null result, a missing state or any other code
		// fails, for example the -1 from a failed connection.
		if (state == null || state.optInt("code") != 1) {
			String msg = state == null ? "" : state.optString("msg");
			if (TextUtils.isEmpty(msg)) {
				// Used when the server gave no message.
				msg = way == WAY_REG ? "注册失败" : "登录失败";
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			// A typed attempt stays on its screen. -2 ends a failed automatic login: it turns
			// auto-login off and shows the login screen.
			if (way != WAY_REG) {
				center.onResult(-2, msg);
			}
			return;
		}

		JSONObject data = result.data;
		BaseInfo baseInfo = center.getBaseInfo(data);
		// The server's username wins and user is only the fallback; for a phone login user is the
		// phone number.
		baseInfo.userName = data.optString("username", user);

		LoginInfo login = new LoginInfo();
		if (way == WAY_PHONE) {
			// 手机号登录没有密码，帐号为服务器返回的用户名
			login.setU(baseInfo.userName);
			login.setP("");
		} else {
			login.setU(user);
			login.setP(secret);
		}
		baseInfo.login = login;
		// Saved before loginResult is built, so the list is stored even if a later step fails.
		baseInfo.loginList = saveLoginList(context, login);
		baseInfo.loginResult = new LoginResult(data);

		// Automatic login is switched on only after a success.
		CommonFunctionUtils.setSharePreferences(context, "game_is_auto_login", true);
		// The next automatic login uses the way that just succeeded.
		CommonFunctionUtils.setSharePreferences(context, "SDK_MOBILELOGIN_FLAG", way == WAY_PHONE);
		if (way == WAY_PHONE) {
			baseInfo.phoneNum = user;
			CommonFunctionUtils.setSharePreferences(context, "phone_number", user);
			// The stored checkcode is what a later automatic phone login passes as code to
			// doLoadingLoginMobile.
			CommonFunctionUtils.setSharePreferences(context, "phone_check_code", data.optString("checkcode"));
		}

		// Screens close before the listeners run, so a screen a listener opens is not closed by
		// this call.
		closeSDKUI();
		// A registration tells the reg listener first; the login listener then gets the same
		// result a login would.
		if (way == WAY_REG && center.getRegListener() != null) {
			center.getRegListener().onRegister();
		}
		center.onLoginResult(baseInfo.loginResult);
	}

	/** Puts the account first in the saved list, without duplicates, and saves the list. **/
	private ArrayList<LoginInfo> saveLoginList(Context context, LoginInfo login) {
		ArrayList<LoginInfo> list = CommonFunctionUtils.getLoginListFromSharePreferences(context);
		// Runs backwards so that remove(i) does not skip the entry after a removed one; [a,b,a]
		// with login a becomes [b], then [a,b].
		for (int i = list.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(list.get(i).getU(), login.getU())) {
				list.remove(i);
			}
		}
		list.add(0, login);
		CommonFunctionUtils.setLoginListToSharePreferences(context, list);
		return list;
	}

	/** The login, account and float screens; the pay and update dialogs are closed by their own flows. **/
	private Dialog[] sdkDialogs() {
		return new Dialog[] { mZWLoginDialog, mZWRegDialog, mZWPhoneLoginDialog, mZWAcountLoginDialog,
				mIDVerifyForceDialog, mFloatHomeDialog, mFloatMessageContentDialog, mFloatUserDialog,
				mZWCheckTimeoutTipsDialog };
	}

	public void closeSDKUI() {
		for (Dialog dialog : sdkDialogs()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public boolean isShowingDialog() {
		for (Dialog dialog : sdkDialogs()) {
			if (dialog != null && dialog.isShowing()) {
				return true;
			}
		}
		// Pay and update dialogs count as showing even though closeSDKUI leaves them open.
		return (mPayDialog != null && mPayDialog.isShowing()) || (mUpdateDialog != null && mUpdateDialog.isShowing());
	}

	public void showPayDialog(ArrayList<PayChannelBean> channels) {
		mPayDialog = new PayDialog(ControlCenter.getInstance().getmContext(), channels);
		mPayDialog.show();
	}

	public void dismissPayDialog() {
		if (mPayDialog != null && mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}
	}

	/** payData: the Alipay H5 pay page address from the order reply **/
	public void AliH5Pay(String payData) {
		startH5Pay(payData, "");
	}

	public void WXPay(String url) {
		// Only this pay sends the fixed referer; the other passes an empty one.
		startH5Pay(url, WX_REFERER);
	}

	private void startH5Pay(String url, String referer) {
		Context context = ControlCenter.getInstance().getmContext();
		Intent intent = new Intent(context, H5PayActivity.class);
		intent.putExtra("url", url);
		// GET with empty postdata, so the page is loaded from the address alone.
		intent.putExtra("method", "get");
		intent.putExtra("referer", referer);
		intent.putExtra("postdata", "");
		context.startActivity(intent);
	}

	public void updateRedState() {
		// The float window is set up by init; before that there is nothing to mark.
		if (!ControlCenter.getInstance().isInited()) {
			return;
		}
		FloatWindowManager.getInstance().updateRedState();
	}
}

/*
 * Coordinates the SDK lifecycle from one lazily created singleton: inital loads asset images, then
 * reInit reads app id, key and device ids and either starts the loading-screen init through
 * ControlUI or fires onInit. login picks a login screen or an auto-login from saved preferences,
 * while pay and enterGame check init and session, build PayParam or ExtraData and hand them to
 * tasks. Results reach the single registered IListener through the on* callbacks, which also drive
 * the float window and the real-name check timer. baseInfo is the shared state, and a non-empty
 * gSessionId is what counts as logged in, so inital must run before login, and login before pay or
 * enterGame.
 */
package com.sdk.inner.platform;

import android.app.Activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.base.PayParam;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.CheckTimeOutHelper;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.service.RedPackService;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.PreferenceUtil;
import com.sdk.inner.utils.SPUtil;
import com.sdk.inner.utils.SimulatorUtils;
import com.sdk.inner.utils.XmlTools;
import com.sdk.inner.utils.task.EnterGameTask;
import com.sdk.inner.utils.task.H5GetOrderTask;
import com.sdk.inner.utils.task.PayStateTaskV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlCenter {

	/**
	 * Shared app and session data; isLogin only tests gSessionId, and getBaseInfo() fills in an
	 * empty LoginInfo on demand.
	 */
	private BaseInfo baseInfo;
	/**
	 * setListener only adds when this list is empty, so it holds at most one listener; every on*
	 * callback loops over it.
	 */
	private List<IListener> listeners;
	private static ControlCenter instance;
	public Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept apart from mainThreadHandler so onLogout can remove all its pending check runnables
	 * without dropping toasts posted through runOnMainThread.
	 */
	public Handler mCheckTimeHandler = new Handler(Looper.getMainLooper());
	private RedPackService mRedPackService;
	/**
	 * One timer thread that runs the delayed promotion submissions scheduled by enterGame, 5000 ms
	 * after each event.
	 */
	private Timer mTimer=new Timer();
	private String mKefuUrl;
	private String mUserXieyiUrl;
	private String mPrivacyXieyiUrl;
	public String mGameUrl;

	/**
	 * Becomes true only through setInitOK; isInited also reports false while baseInfo is null.
	 */
	private boolean isInitOk = false;

    /** assets 中的图片数量 **/
    public final int imgNumInAssets = 59;

	private Activity mContext;
	private String mPackageName;

	public static ControlCenter getInstance() {

		// Every call locks mLock, so concurrent first calls still create a single instance.
		synchronized (mLock) {
			if (instance == null) {
				instance = new ControlCenter();
			}
		}
		return instance;
	}

	public int accountLoginStatus;
	public int phoneLoginStatus;
	public int quickLoginStatus;

    /**
     * The list capacity of 1 matches the one-listener rule; the LoginService goes into a static
     * field that getmLoginService can rebuild.
     */
    private ControlCenter() {
        baseInfo = new BaseInfo();
        listeners = new ArrayList<IListener>(1);
        mLoginService = new LoginService();
    }

    /**
     * Clearing the list is what allows setListener to accept a new listener.
     */
    public void resetData() {
        if (listeners!=null){
            listeners.clear();
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isInited() {
        return baseInfo == null ? false : isInitOk;
    }

    public void setInitOK(){
		isInitOk = true;
	}

	/**
	 * 初始化，加载图片资源
	 */
	public void inital(Context context,String appId, String appKey) {

        //从context的meta-data里获取appkey
        mZwKey = XmlTools.getXmlTagWithKey(context, "ZW_APPKEY");
        Log.i("gameSDK", "inital====================");
		// The context must be an Activity, or this cast throws ClassCastException; mContext is
		// then used by showToast, the login screens and the preference reads.
		mContext = (Activity) context;
		SimulatorUtils.checkSimulator(mContext);
		mPackageName = mContext.getPackageName();

		/** 加载图片 **/
		HashMap<String, Bitmap> map = uiUtils.loadAssetsImg(mContext);
		// On image load failure listeners get status -1 and reInit never runs, so the SDK stays
		// uninitialised.
		if (map == null) {
			onResult(-1, "sdk\u56fe\u7247\u8d44\u6e90\u521d\u59cb\u5316\u5931\u8d25");
			return;
		}
		uiState.setResMap(map);

        reInit(context, appId, appKey);
        reCreatMenu();
    }

	/**
	 * 初始化基本数据
	 * 
	 * @param context
	 */
	public void applicationInit(Context context) {
		// Needs no Activity, so it can run with an application context before inital; it records
		// channel, app id and key, package name and device build data in the InitInfo singleton.
		if (baseInfo == null) {
			baseInfo = new BaseInfo();
		}
		// 获取channel
        baseInfo.gChannnel = CommonFunctionUtils.getLogicChannel(context, "u8channel_");
		baseInfo.gAppId = XmlTools.getXmlTagWithKey(context, "zhangwan_real_appid");
		baseInfo.gAppKey = XmlTools.getXmlTagWithKey(context, "ZW_APPKEY");

		// 游戏包名
		baseInfo.packageName = context.getPackageName();
		String release = android.os.Build.VERSION.RELEASE;
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		InitInfo initinfo = InitInfo.getInstance();
		initinfo.setAndroidVersion(release);
		initinfo.setManufacturer(manufacturer);
		initinfo.setModel(model);
	}

	/**
	 * 判断是否登录成功
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(baseInfo.gSessionId);
	}
	
	/** 是否含有帐号信息 **/
	private boolean hasAccountInfo() {
		return (baseInfo.login != null && !TextUtils.isEmpty(baseInfo.login.getU()));
	}

	/**
	 * Reads the Android id and IMEIs through mContext, so it relies on inital having set it;
	 * without the permission the IMSI fields keep their previous values.
	 */
	public void reInit(Context context, String appId, String appKey) {

		baseInfo.gAppId = XmlTools.getXmlTagWithKey(context, "zhangwan_real_appid");
		baseInfo.gAppKey = XmlTools.getXmlTagWithKey(context, "ZW_APPKEY");

		baseInfo.androidId = CommonFunctionUtils.getAndroidID(mContext);

        if (CommonFunctionUtils.isPermission(context)){
            baseInfo.gIMSI1 = CommonFunctionUtils.getImei1(mContext);
            baseInfo.gIMSI2 = CommonFunctionUtils.getImei2(mContext);
        }

		LogUtil.i(baseInfo.androidId+"-"+baseInfo.gIMSI1+"-"+baseInfo.gIMSI2);
		// First pass runs the loading-screen init with the caller's appId and appKey; once
		// setInitOK has been called, a later reInit goes straight to onInit.
		if (!isInited()){
			ControlUI.getInstance().doLoadingInit(baseInfo, context, appId, appKey);
		}else {
			onInit();
		}
	}

	/**
	 * 登录入口
	 */
	public void login() {
		/** SDK未初始化 **/
		if (!isInited()) {
			onResult(-2, "sdk\u5c1a\u672a\u521d\u59cb\u5316\uff01");
			return;
		}
		/** 判断是否有实名认证提示框，有就直接返回 **/
		if (ControlUI.getInstance().mIDVerifyForceDialog != null && ControlUI.getInstance().mIDVerifyForceDialog.isShowing())
			return;
		
		// 优先手机登陆
		boolean isMobileLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "SDK_MOBILELOGIN_FLAG", false);
		baseInfo.gIsAutoLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "game_is_auto_login");
		// Mobile mode wins: auto-login if the flag is saved, else the phone screen. Otherwise,
		// with no saved account the zw_register_mode metadata picks random registration or plain
		// login; with an account, auto-login if flagged, else the account list when loginList is
		// non-empty, else the same register/login choice. Example: no mobile flag, saved account,
		// no auto flag, two saved accounts leads to ACCOUNT_LOGIN.
		if (isMobileLogin) {
            if (baseInfo.gIsAutoLogin) {
                autoLogin();
            } else {
                ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.PHONE_LOGIN);
            }
		} else {
			if (!hasAccountInfo()) {
				boolean registerMode = XmlTools.getBooleanMetaData(mContext, "zw_register_mode");
				if (registerMode) {
					ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.REG_RANDOM);
				} else {
					ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
				}
			} else {
				if (baseInfo.gIsAutoLogin) {
					autoLogin();
				} else {
					LogUtil.d("isMobileLogin = " + isMobileLogin);
					if (baseInfo.loginList != null && baseInfo.loginList.size() > 0) {
						ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.ACCOUNT_LOGIN);
					} else {
                        boolean isRegisterMode = XmlTools.getBooleanMetaData(mContext, "zw_register_mode");
                        if (isRegisterMode) {
                            ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.REG_RANDOM);
                        } else {
                            ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
                        }
					}
				}

			}
		}
	}


	/**
	 * 自动登录：手机号登录或帐号登录
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void autoLogin() {
		// The mobile flag is read again here because autoLogin is public; the account branch
		// relies on baseInfo.login holding saved credentials, which login() checks through
		// hasAccountInfo.
		boolean isMobileLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "SDK_MOBILELOGIN_FLAG", false);
		if (isMobileLogin) {// 手机号快速登陆
			String phone_number = CommonFunctionUtils.getStringKeyForValue(mContext, "phone_number");
			String phone_check_code = CommonFunctionUtils.getStringKeyForValue(mContext, "phone_check_code");
            ControlUI.getInstance().doLoadingLoginMobile(phone_number, phone_check_code);
		} else {// 帐号+密码 登陆
			ControlUI.getInstance().doLoadingLogin(baseInfo.login.getU(), baseInfo.login.getP());
		}
	}

	/**
	 * 注销
	 */
	public void logout() {
		if (!isLogin()) {
			onResult(-4, "\u5c1a\u672a\u767b\u9646");
			return;
		}
		// Emptying the session id makes isLogin false; clearing the auto-login flag and check code
		// makes the next login() show a screen instead of logging in silently.
		baseInfo.gSessionId = "";
		baseInfo.gUid = "";
		baseInfo.userName = "";
		baseInfo.loginResult = null;
		CommonFunctionUtils.setSharePreferences(mContext, "game_is_auto_login", false);
		CommonFunctionUtils.setSharePreferences(mContext, "phone_check_code", "");
		onLogout();
	}

	/**
	 * 支付入口
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void pay(String price, String serverName, String ServerID, String roleName, String roleID,
					String roleLevel, String goodsNAME, String goodsID,
					String cpOrder, String extendstr, String payurl, String sign) {
		// Both refusals use status -3 and differ only in the description text.
		if (!isInited()) {
			onResult(-3, "sdk\u672a\u521d\u59cb\u5316");
			return;
		}

		if (!isLogin()) {
			onResult(-3, "\u8d26\u53f7\u672a\u767b\u5f55");
			return;
		}
		// A positive switch with an unverified user opens verification and drops this payment; the
		// caller has to request it again afterwards.
		if (baseInfo.loginResult.isTrueNameSwitch() > 0) {// 判断实名认证
			if (!baseInfo.loginResult.isTrueName()) {
				IDVerification();
				return;
			}
		}

		String userId = baseInfo.gUid;
		String userName = baseInfo.loginResult.getUsername();
		// User id and name come from the current session, everything else from the caller; the pay
		// URL is set on the object afterwards.
		baseInfo.payParam = new PayParam(userId, userName, price + "", serverName,
                ServerID, roleName, roleID, roleLevel, goodsNAME, goodsID,cpOrder,extendstr,sign);
		baseInfo.payParam.setPayUrl(payurl);

        LogUtil.d("\u652f\u4ed8\u91d1\u989d\uff1a" + price);
        new PayStateTaskV2(mContext).getPayStateV2(baseInfo.payParam);
	}

	/**
	 * H5渠道支付
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void H5Pay(PayParam payParam) {
		/** 调用h5接口获取订单号 **/
		H5GetOrderTask h5GetOrderTask = new H5GetOrderTask();
		// Unlike pay, no init, login or real-name check happens before the order request.
		h5GetOrderTask.getOrderId(payParam);
	}

	/**
	 * 游戏数据上报入口
	 */
	public void enterGame(String type, String serverID, String serverName, String roleID, String roleName, String roleLV,
			String payLevel, String extendstr, String roleCTime, String roleZsLevel) {
		// Both refusals use status -5 here.
		if (!isInited()) {
			onResult(-5, "sdk\u672a\u521d\u59cb\u5316");
			return;
		}

		if (!isLogin()) {
			onResult(-5, "\u8d26\u53f7\u672a\u767b\u5f55");
			return;
		}
		String userName = baseInfo.loginResult.getUsername();
		String userId = baseInfo.gUid;
		final ExtraData extraData = new ExtraData(userId, type, userName, serverID,  serverName,
				 roleID,  roleName,  roleLV,
				 payLevel,  extendstr,  roleCTime,  roleZsLevel);
		EnterGameTask enterGameTask = new EnterGameTask(mContext);
		enterGameTask.postUserInfo(extraData);
		// The red-pack work runs on its own thread and only while mPurseState is true and
		// mRewardReport equals 1; with their defaults of false and 0 it does nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (getInstance().mPurseState && getInstance().mRewardReport == 1) {
					if (mRedPackService == null) {
						mRedPackService = new RedPackService();
					}
					// A server id is resolved only once per service instance and never for
					// serverID "0": first the cached value under a key of fixed prefix, app id and
					// role id (app id 100, role 7 gives a key ending in _100_7), else
					// checkUserSid, whose non-empty answer is cached.
					if (TextUtils.isEmpty(mRedPackService.mServerId) && !serverID.equals("0")){
							String id = PreferenceUtil.getString(getInstance().getmContext(),"youyu_" +baseInfo.gAppId  + "_" + roleID, "");
							if (!TextUtils.isEmpty(id)){
								mRedPackService.mServerId = id;
								LogUtil.d("\u8bfb\u53d6\u7f13\u5b58\u533a\u670did 1 = " + id + " key = "+"youyu_" +baseInfo.gAppId + "_" + roleID);
							}else {
								LogUtil.d("\u8bfb\u53d6\u7f13\u5b58\u533a\u670did 2 = " + id + " key = "+"youyu_" +baseInfo.gAppId + "_" + roleID);
								mRedPackService.mServerId = mRedPackService.checkUserSid(extraData);
								if (!TextUtils.isEmpty(mRedPackService.mServerId)){
									PreferenceUtil.putString(getInstance().getmContext(), "youyu_" +baseInfo.gAppId + "_" + roleID, mRedPackService.mServerId);
									LogUtil.d("\u4fdd\u5b58\u7f13\u5b58\u533a\u670did = " + serverID + " key = "+"youyu_" +baseInfo.gAppId + "_" + roleID);
								}
							}
					}
					// The resolved id replaces the caller's server id in the same ExtraData that
					// is stored into baseInfo.extraData below.
					if (!TextUtils.isEmpty(mRedPackService.mServerId)){
						extraData.setServerID(mRedPackService.mServerId);
					}

					// Type 2 uploads the user, types 3 and 4 send level data, and each schedules a
					// promotion submission 5 s later; the null check inside the task covers
					// onLogout having dropped the service in the meantime.
					if (extraData.getType().equals("2")) {
						mRedPackService.userUpload(extraData);
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (mRedPackService != null){
									mRedPackService.redpackSubmitUserPromotionTask(extraData);
								}
							}
						},5000);

					}
					if (extraData.getType().equals("3")) {
						mRedPackService.levelSend(extraData);
						mRedPackService.userLevelUp(extraData);
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (mRedPackService != null){
									mRedPackService.redpackSubmitUserPromotionTask(extraData);
								}
							}
						},5000);

					}
					if (extraData.getType().equals("4")) {
						String extraRoleLV = extraData.getRoleLV();
						try {
							// A non-numeric level such as "abc" ends the thread here, so type 4
							// reports nothing for it.
							Integer.parseInt(extraRoleLV);
						} catch (NumberFormatException e) {
							return;
						}
							mRedPackService.levelSend(extraData);
							mRedPackService.userLevelUp(extraData);
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (mRedPackService != null){
										mRedPackService.redpackSubmitUserPromotionTask(extraData);
									}
								}
							},5000);

					}
				}
			}
		}).start();

		// Stored after the thread starts, so the thread and this field share one ExtraData object.
		baseInfo.extraData = extraData;

	}

	/**
	 * Runs only for users with heartbeat on who are not adults; the first check comes after 1 s,
	 * then each run reposts itself every mCheckTimeSpace ms until onLogout clears the handler.
	 */
	public void checkRealNameTimeout(boolean bHeartBeat, boolean bAdult) {
		if (!bHeartBeat)
			return;
		if (bAdult)
			return;

		mCheckTimeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCheckTimeHandler.postDelayed(this, mCheckTimeSpace);
				CheckTimeOutHelper.getInstance().checkTimeOut(mContext);
			}
		}, 1 * 1000);

	}

	/**
	 * 实名认证入口
	 */
	public void IDVerification() {
		if (!isInited()) {
			showToast("sdk\u672a\u521d\u59cb\u5316");
			return;
		}

		if (!isLogin()) {
			showToast("\u8d26\u53f7\u672a\u767b\u5f55");
			return;
		}

		int isTrueNameSwitch = baseInfo.loginResult.isTrueNameSwitch();
		boolean isVerification = baseInfo.loginResult.isTrueName();

		// A forced dialog opens only when the switch is non-zero, the user is unverified and no
		// name is cached for this account in the trueNameList preferences; pay instead requires
		// the switch to be positive.
		if (isTrueNameSwitch != 0 && !isVerification) {
			SPUtil mySPUtil = new SPUtil(mContext, "trueNameList");
			String name = mySPUtil.getString(baseInfo.login.getU(), "");

			if (TextUtils.isEmpty(name)) {
				LogUtil.e("IDVerification");
				ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.ID_VERIFICATION_FORCE);
			}
		}
	}

	public BaseInfo getBaseInfo() {
		// Creating an empty LoginInfo lets callers read or fill baseInfo.login without a null
		// check.
		if (baseInfo.login == null) {
			baseInfo.login = new LoginInfo();
		}
		return baseInfo;
	}

	public BaseInfo getBaseInfo(JSONObject mJson) {
		try {
			// Fields are copied in order, so a missing key leaves the earlier fields updated and
			// the later ones unchanged; isBinding is true for any value other than "0", for
			// example "1".
			baseInfo.gSessionId = mJson.get("sid").toString();
			baseInfo.gUid = mJson.get("uid").toString();
			baseInfo.nickName = mJson.get("nick_name").toString();
			baseInfo.isBinding =  !TextUtils.equals(mJson.get("isBindMobile").toString(), "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return baseInfo;
	}

	public void runOnMainThread(final Runnable runnable) {
		// The handler is set at construction, so posting is the normal path; runOnUiThread is used
		// only if the public field was cleared.
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else if (mContext != null) {
			mContext.runOnUiThread(runnable);
		}
	}

	private static LoginService mLoginService;
	/**
	 * Interval between real-name checks: 1 * 60 * 1000 = 60000 ms.
	 */
	private int mCheckTimeSpace=1*60*1000;
	private static Object mLock = new Object();

    public LoginService getmLoginService() {
        if (mLoginService == null) {
            mLoginService = new LoginService();
        }
        return mLoginService;
    }

	public Context getmContext() {
		return mContext;
	}

	public void setListener(IListener listener) {
		// A null listener, or any listener while one is already registered, is ignored.
		if (this.listeners!=null && this.listeners.size()==0 && listener !=null) {
            this.listeners.add(listener);
        }
	}

	private RegListener mReglistener;

	public void setRegListener(RegListener listener) {
		this.mReglistener = listener;
	}

	public RegListener getRegListener() {
		return mReglistener;
	}

	public void onResult(int status, String desc) {
		// An empty or null description is replaced by a fixed default before listeners see it.
		if (TextUtils.isEmpty(desc)) {
			desc = "\u9519\u8bef";
		}
		for (IListener listener : listeners) {
			listener.onResult(status, desc);
		}

		switch (status) {
		// For -2 with auto-login saved, the flag and check code are cleared and the login screen
		// opens so a failing auto-login does not repeat; login() also reports -2 when not
		// initialised and goes through the same reset.
		case -2:
			boolean isAutoLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "game_is_auto_login");
			if(isAutoLogin){
				CommonFunctionUtils.setSharePreferences(mContext, "game_is_auto_login", false);
				CommonFunctionUtils.setSharePreferences(mContext, "phone_check_code", "");
				ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
			}
			break;
		default:
			break;
		}
	}


    /**
     * Gates for the red-pack work in enterGame.
     */
    public boolean mPurseState = false;
    public int mRewardReport = 0;
	public boolean mRedPackRedPoint = false;
	public void onInit() {
		LogUtil.e("gameSDK init success.");
		for (IListener listener : listeners) {
			listener.onInit();
		}
		// The float window is prepared with mContext after listeners learn of init.
		FloatWindowManager.getInstance().initFloatWindow(mContext);
	}

	public void onLoginResult(LoginResult result) {
		LogUtil.e("gameSDK login success.");
		for (IListener listener : listeners) {
			listener.onLoginResult(result);
		}
        // After listeners are told, messages are requested, the float window shown, the real-name
        // timer started and the forced verification dialog opened if still needed.
        FloatMessageManager.getInstance().requestMessage(mContext);
        FloatWindowManager.getInstance().show();
        /**登录成功后启动实名认证定时检查**/
		checkRealNameTimeout(result.getHeartBeat(),result.isAdult());
		IDVerification();
	}

	public void onLogout() {
		LogUtil.e("gameSDK logout success.");
		for (IListener listener : listeners) {
			listener.onLogout();
		}
		// Dropping the service makes pending promotion tasks skip, and the next enterGame builds a
		// fresh one with no cached server id.
		mRedPackService = null;
		mCheckTimeHandler.removeCallbacksAndMessages(null);
		FloatMessageManager.getInstance().mBoxPayUrl = "";
		FloatWindowManager.getInstance().hide();
		/** 登出后重新进入登录流程 **/
		login();
	}

	public void onPayResult(String orderId) {
		LogUtil.e("gameSDK pay success. orderId:" + orderId);
		for (IListener listener : listeners) {
			listener.onPayResult(orderId);
		}
	}

	public void onEnterGameResult() {
		LogUtil.e("gameSDK submitGameData success.");
		for (IListener listener : listeners) {
			listener.onEnterGameResult();
		}
	}

	public void onIDVerification() {
		LogUtil.e("gameSDK IDVerification success.");

		showToast("\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f");

		for (IListener listener : listeners) {
			listener.onIDVerification();
		}
	}

	public void showMenu() {
		// The float menu only appears for a logged-in user.
		if (!isLogin()) {
			return;
		}
		FloatWindowManager.getInstance().show();
	}

	public String requestKefuUrl() {
	 // Uses the static service directly; the constructor has already set it.
	 return mLoginService.getKefuUrl();
	}

	public void reCreatMenu() {
		if (!isLogin()) {
			return;
		}

		if (mContext == null) {
			return;
		}

	}

	public void hideMenu() {
		FloatWindowManager.getInstance().hide();
	}

	public void normalizeMenu() {
		FloatWindowManager.getInstance().updateView();
	}

	public void onActivityResume() {
		// The menu stays hidden while an SDK dialog is on screen.
		if (!ControlUI.getInstance().isShowingDialog()) {
			showMenu();
		}
	}

	public void onActivityPause() {
		hideMenu();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityDestroy() {
		FloatWindowManager.getInstance().hide();
	}

	public void showToast(final String tipString) {
		// Does nothing until inital sets mContext; posting through runOnMainThread lets worker
		// threads show toasts.
		if (mContext == null)
			return;

		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, tipString, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public String getmKefuUrl() {
		return mKefuUrl;
	}

	public void setmKefuUrl(String kefuUrl) {
		this.mKefuUrl = kefuUrl;
	}

	public String getmUserXieyiUrl() {
		return mUserXieyiUrl;
	}

	public void setmUserXieyiUrl(String userXieyiUrl) {
		this.mUserXieyiUrl = userXieyiUrl;
	}

	public String getmPrivacyXieyiUrl() {
		return mPrivacyXieyiUrl;
	}

	public void setmPrivacyXieyiUrl(String privacyXieyiUrl) {
		this.mPrivacyXieyiUrl = privacyXieyiUrl;
	}

	public String getmGameUrl() {
		return mGameUrl;
	}
	public void setmGameUrl(String gameUrl){
		this.mGameUrl = gameUrl;	}

	public void setAccountLoginStatus(int status) {
		accountLoginStatus = status;

	}

	public void setPhoneLoginStatus(int status) {
		 phoneLoginStatus = status;

	}

	public void setQuickLoginStatus(int status) {
		quickLoginStatus = status;

	}

	/**
	 * Set by inital from the ZW_APPKEY metadata, the same key that applicationInit and reInit
	 * store in baseInfo.gAppKey.
	 */
	public String mZwKey;
}

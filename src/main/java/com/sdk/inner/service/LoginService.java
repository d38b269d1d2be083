/*
 * Sends the SDK's initialization, account, payment-report and VIP requests to a remote server and
 * turns the replies into SDK state or return values. Every method reads app and device fields from
 * the ControlCenter BaseInfo and InitInfo singletons, so those must be filled before any call. A
 * request takes one of two shapes: a signed envelope (service name, appid, androidId, the JSON
 * data string and a signature from CommonFunctionUtils.getSignString) posted through
 * HttpConnectionUtil to a shared gateway, or a flat string map posted through BHttpUtil to a
 * per-feature path. Replies are parsed as JSON with a "state" object, whose "code" is 1 on
 * success, and a "data" object. init writes its reply into ControlCenter, BaseInfo and
 * UpdateHelper, while most other methods return a value and swallow exceptions.
 */
package com.sdk.inner.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.UpdateHelper;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.BHttpUtil;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.MD5;
import com.sdk.inner.utils.SimulatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declares no fields, so each call is independent and all shared state lives in the ControlCenter
 * singletons; helpers such as accountLogin, getResult and getAuthCode are inherited through
 * HttpUtility.
 */
public class LoginService extends HttpUtility {
	// 通知SDK初始化
	public void notifyInitSDK() {
		// Reports device and channel details through the signed gateway. When no login list is
		// cached locally, it seeds that list with the username in the reply. appkey only feeds the
		// signature and is never sent itself.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String appkey = baseInfo.gAppKey;
		// The service name is sent in the envelope and is also an input to the signature, so both
		// must use the same string.
		String service = "sdk.game.initsdk";
		String appid = baseInfo.gAppId;
		String channel = baseInfo.gChannnel;
		String udid = baseInfo.UUID;
		String packageName = baseInfo.packageName;

		JSONObject data = new JSONObject();

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();

			// JSONObject.put removes the key when the value is null, so this keeps decryptChannel
			// present in the signed data; any other field that is null is simply absent.
			if (decryptChannel == null) {
				decryptChannel = "";
			}

			data.put("decryptChannel", decryptChannel);
			data.put("unDecryptChannel", unDecryptChannel);
			data.put("androidVersion", androidVersion);
			data.put("manufacturer", manufacturer);
			data.put("phoneModel", phoneModel);
			data.put("oldChannel", oldChannel);
			data.put("channel", channel);
			data.put("udid", udid);
			data.put("packageName", packageName);

			// The signature is built from this exact data object, and data.toString() is sent next
			// to it, so data must not change after this point.
			String sign = CommonFunctionUtils.getSignString(service, appid,
					appkey, data);
			HttpResultData result = new HttpResultData();

			Map<String, String> map = new HashMap();

			map.put("service", service);
			map.put("appid", appid);
			map.put("androidId", baseInfo.androidId);
			map.put("data", data.toString());
			map.put("sign", sign);

			// The body must be JSON; otherwise the JSONObject constructor throws and the catch
			// ends the method with nothing saved.
			String resultStr = HttpConnectionUtil.getHttp()
					.postRequset("https://api.game-sdk.example/", map);

			JSONObject object = new JSONObject(resultStr);
			result.state = object.optJSONObject("state");
			result.data = object.optJSONObject("data");

			Log.i("gameSDK:", "notifyInitSDK:" + result);

			// optInt defaults to 0, so a state object with no code counts as failure; a reply with
			// no state object at all makes result.state null and throws here instead.
			int code = result.state.optInt("code", 0);

			ArrayList<LoginInfo> loginInfos = CommonFunctionUtils
					.getLoginListFromSharePreferences(ControlCenter
							.getInstance().getmContext());
			// 本地无缓存时，把返回的用户保存为默认用户
			if (loginInfos.size() == 0 && code == 1) {
				// Both conditions are needed: an existing cached list is never replaced. Example:
				// on first launch with empty preferences and data {"username":"abc"}, one
				// LoginInfo is stored with setU("abc") and setP("").
				if (result.data != null) {
					String username = result.data.optString("username");
					// optString returns "" rather than null for a missing key, so the emptiness
					// test is the check that decides.
					if (username != null && !TextUtils.isEmpty(username)) {
						LoginInfo info = new LoginInfo();
						info.setU(username);
						info.setP("");
						ArrayList<LoginInfo> list = new ArrayList<LoginInfo>();
						list.add(info);
						// The new one-entry list is written to preferences. baseInfo.login is also
						// set, which fastRegister later falls back to when it gets an empty
						// username.
						CommonFunctionUtils.setLoginListToSharePreferences(
								ControlCenter.getInstance().getmContext(),
								list);
						// 更新用户信息
						baseInfo.login = info;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化
	public void init() {
		// Posts device, channel and identity fields as an unsigned flat map to the init path. On
		// code 1 it copies server settings into ControlCenter, BaseInfo and UpdateHelper. Unlike
		// notifyInitSDK, it also sends oaid, imei, sdkVersion and the user agent.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String appkey = baseInfo.gAppKey;
		String appid = baseInfo.gAppId;
		String channel = baseInfo.gChannnel;
		String udid = baseInfo.UUID;
		String packageName = baseInfo.packageName;
		// The http.agent system property holds the runtime's default HTTP user agent and may be
		// null; HashMap keeps null values, so a null is handed to BHttpUtil as is.
		String ua = System.getProperty("http.agent");

		Map<String, String> data = new HashMap<String, String>();

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();

			if (decryptChannel == null) {
				decryptChannel = "";
			}

			data.put("decryptChannel", decryptChannel);
			data.put("unDecryptChannel", unDecryptChannel);
			data.put("androidVersion", androidVersion);
			data.put("manufacturer", manufacturer);
			data.put("phoneModel", phoneModel);
			data.put("oldChannel", oldChannel);
			data.put("channel", channel);
			data.put("udid", udid);
			data.put("packageName", packageName);
			data.put("oaid", baseInfo.oaId);
			data.put("imei", baseInfo.gIMSI1);
			data.put("sdkVersion", baseInfo.sdkVersion);
			data.put("ua", ua);

			HttpResultData result = new HttpResultData();
			String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/game/init", data);

			JSONObject object = new JSONObject(resultStr);
			result.state = object.optJSONObject("state");
			result.data = object.optJSONObject("data");

			Log.i("gameSDK:", "dataDecrypt init =" + resultStr);

			Log.i("gameSDK:", "init:" + resultStr);

			// getInt throws when code is missing, which ends the method through the catch. Any
			// code other than 1 returns before any setting is applied, so earlier ControlCenter
			// values stay in place.
			int code = object.optJSONObject("state").getInt("code");

			if (!(code == 1)) {
				return;
			}

			// Settings are applied in order, and each step depends on the ones before it
			// finishing. If sdkchannel is missing, the getString below throws. The URLs and login
			// switches set before that point are kept, but platformChannel, purse state, reward
			// report and the update check are skipped.
			if (result.data != null) {
				// 获取客服信息，先保存，用时取
				String custumerUrl = result.data.optString("serviceurl");
				// Because optString never returns null, a missing serviceurl stores an empty
				// string.
				if (custumerUrl != null) {
					ControlCenter.getInstance().setmKefuUrl(custumerUrl);
				}
				// 获取用户协议信息，,先保存，用时取
				String xieyiUrl = result.data.optString("reg_agree_url");
				// 隐私协议url
				String privacy_url = result.data.optString("privacy_url");
				ControlCenter.getInstance().setmUserXieyiUrl(xieyiUrl);
				ControlCenter.getInstance().setmPrivacyXieyiUrl(privacy_url);
				// 游戏url
				String gameUrl = result.data.optString("gameUrl");
				ControlCenter.getInstance().setmGameUrl(gameUrl);
				// 登录方式开关
				ControlCenter.getInstance().setAccountLoginStatus(
						result.data.optInt("user_login"));
				// Each login switch is read with optInt, so an absent key sets that switch to 0.
				ControlCenter.getInstance().setPhoneLoginStatus(
						result.data.optInt("mobile_login"));
				// The quick-login switch takes its value from the user_reg key.
				ControlCenter.getInstance().setQuickLoginStatus(
						result.data.optInt("user_reg"));
				// 获取渠道平台名
				JSONObject sdkchannel = result.data.optJSONObject("sdkchannel");
				String account = sdkchannel.getString("account");
				baseInfo.platformChannel = account;
				LogUtil.d("channel platform = "
						+ ControlCenter.getInstance().getBaseInfo().platformChannel);

				String purseState = result.data.optString("purseState");
				// Only the exact string "open" sets the flag. This method never sets it back to
				// false, so an earlier true survives a later reply.
				if (purseState.equals("open")) {
					ControlCenter.getInstance().mPurseState = true;
				}

				// A missing reward_report becomes 0.
				ControlCenter.getInstance().mRewardReport = result.data.optInt("reward_report");

				LogUtil.d("channel redpack = state = " + ControlCenter.getInstance().mPurseState
						+ " mRewardReport=" + ControlCenter.getInstance().mRewardReport);

				// 版本更新信息
				JSONObject mUpSdkJsonObject = result.data
						.optJSONObject("upsdk");
				// If upsdk is missing, this throws and no update check runs.
				int mLevel = mUpSdkJsonObject.optInt("force_level");
				String mUrl = mUpSdkJsonObject.optString("apk_url");
				UpdateHelper updateHelper = UpdateHelper.getInstance();
				updateHelper.mForceLevel = mLevel;
				updateHelper.mDownloadUrl = mUrl;
				// The level and URL must be stored on the singleton before checkUpdate runs. The
				// cast needs the stored context to be an Activity; otherwise a ClassCastException
				// is swallowed by the catch.
				updateHelper
						.checkUpdate((Activity) ControlCenter.getInstance()
								.getmContext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化渠道
	public void initChannel() {
		// Sends a signed initchannel request to learn the platform channel name. Here the reply's
		// data object is the channel object itself, whereas init finds it nested under sdkchannel.
		// A missing data object or account key throws, and platformChannel stays unchanged.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String appkey = baseInfo.gAppKey;
		String service = "sdk.game.initchannel";
		String appid = baseInfo.gAppId;
		String channel = baseInfo.gChannnel;
		String udid = baseInfo.UUID;

		JSONObject data = new JSONObject();

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();

			if (decryptChannel == null) {
				decryptChannel = "";
			}

			data.put("decryptChannel", decryptChannel);
			data.put("unDecryptChannel", unDecryptChannel);
			data.put("androidVersion", androidVersion);
			data.put("manufacturer", manufacturer);
			data.put("phoneModel", phoneModel);
			data.put("oldChannel", oldChannel);
			data.put("channel", channel);
			data.put("udid", udid);

			String sign = CommonFunctionUtils.getSignString(service, appid,
					appkey, data);
			HttpResultData result = new HttpResultData();

			Map<String, String> map = new HashMap();

			map.put("service", service);
			map.put("appid", appid);
			map.put("androidId", baseInfo.androidId);
			map.put("data", data.toString());
			map.put("sign", sign);

			String resultStr = HttpConnectionUtil.getHttp()
					.postRequset("https://api.game-sdk.example/", map);

			JSONObject object = new JSONObject(resultStr);

			result.state = object.optJSONObject("state");
			result.data = object.optJSONObject("data");

			Log.i("gameSDK:", "initchannel:" + result);

			// 获取渠道平台名
			JSONObject sdkchannel = result.data;
			// getString throws when account is absent, so platformChannel is only overwritten with
			// a real value.
			String account = sdkchannel.getString("account");
			baseInfo.platformChannel = account;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 登陆接口
	public HttpResultData login(String userName, String psd) {
		// Delegates to the inherited accountLogin with the sdk.user.login service, the gateway and
		// three empty trailing arguments. Returns null if that call throws.
		HttpResultData result = null;

		try {

			result = this.accountLogin(userName, psd, "sdk.user.login",
					"https://api.game-sdk.example/", "", "", "");

			LogUtil.e("login:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 手机号登陆,不带短信验证码，携带短信验证码
	public HttpResultData loginMobile(Context context, String mobile,
			String auth,boolean needCheckCode) {
		// Posts a phone-number login as a flat map. Returns a result whose data is the server's
		// data on code 1 and an empty object otherwise, so callers can read fields without a null
		// check on success or failure. Returns null only when building the request fields throws.
		HttpResultData result = new HttpResultData();

		String channel = null;
		String appkey = null;
		String appid = null;
		String udid = null;
		String uid = null;
		String packageName = null;
		String ua = null;
		String androidVersion = null;
		int is_emulator = 0;

		String ttdid = null;
		String ttiid = null;
		String ttssid = null;
		String checkCode = null;

		try {
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
			channel = baseInfo.gChannnel;
			appkey = baseInfo.gAppKey;
			appid = baseInfo.gAppId;
			udid = baseInfo.UUID;
			uid = baseInfo.gSessionId;
			packageName = baseInfo.packageName;
			ua = System.getProperty("http.agent");
			androidVersion = InitInfo.getInstance().getAndroidVersion();
			// is_emulator is sent as the string "1" or "0" depending on the static SimulatorUtils
			// flag.
			if(SimulatorUtils.isEmulator){
				is_emulator = 1;
			}

			ttdid = baseInfo.ttdid;
			ttiid = baseInfo.ttiid;
			ttssid = baseInfo.ttssid;
			// A check code saved in local storage under phone_check_code, when present, decides
			// which credential is sent below.
			checkCode = CommonFunctionUtils.getStringKeyForValue(context, "phone_check_code");

			try {
				Map<String, String> map = new HashMap();
				map.put("mobile", mobile);
				map.put("sid", uid);
				map.put("imei1", baseInfo.gIMSI1);
				map.put("imei2", baseInfo.gIMSI2);
				map.put("packageName", packageName);
				map.put("sdkVersion", baseInfo.sdkVersion);
				map.put("ua", ua);
				map.put("androidVersion", androidVersion);
				map.put("ttdid", ttdid);
				map.put("ttiid", ttiid);
				map.put("ttssid", ttssid);
				map.put("is_emulator", is_emulator + "");
				map.put("codetype", "login");
				// Only one credential is sent: a stored check code goes as "checkcode" and auth is
				// left out; otherwise auth is sent as "code". Example: with no stored value and
				// auth "1234", the map carries code=1234.
				if (!TextUtils.isEmpty(checkCode)) {
				    map.put("checkcode", checkCode);
	            }else{
	                map.put("code", auth);
	            }

				String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/user/mobilelogin", map);
				LogUtil.i("getResult============: " + resultStr);

				JSONObject object = new JSONObject(resultStr);
				result.state = object.optJSONObject("state");

				// A missing code throws into the inner catch, which returns a result with state
				// set and data still null.
				int code = object.optJSONObject("state").getInt("code");
				if (code == 1) {
					result.data = object.optJSONObject("data");
				} else {
					// An empty object rather than null keeps data readable after a rejected login.
					result.data = new JSONObject("{}");
				}

				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after the inner catch, so state or data may be null here.
			return result;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;

	}

	// 注册接口
	public HttpResultData register(String username, String psd) {
		// Wraps fastRegister. That method catches its own request errors, so null comes back only
		// when it throws before its try block, for example when baseInfo.login is null.
		HttpResultData result = null;

		try {

			result = fastRegister(username, psd);
			LogUtil.e("register:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts username, password and device and channel fields to the registration path and returns
	 * state plus data, with data an empty object when code is not 1. The password is passed
	 * through MD5.getMD5String before it goes into the map.
	 */
	private HttpResultData fastRegister(String userName, String psd){
		HttpResultData result = new HttpResultData();

		String channel = null;
		String appkey = null;
		String appid = null;
		String udid = null;
		String uid = null;
		String packageName = null;
		String ua = null;
		String password = null;
		String androidVersion = null;
		int is_emulator = 0;

		String ttdid = null;
		String ttiid = null;
		String ttssid = null;

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		channel = baseInfo.gChannnel;
		appkey = baseInfo.gAppKey;
		appid = baseInfo.gAppId;
		udid = baseInfo.UUID;
		uid = baseInfo.gSessionId;
		password = MD5.getMD5String(psd);
		packageName = baseInfo.packageName;
		ua = System.getProperty("http.agent");
		androidVersion = InitInfo.getInstance().getAndroidVersion();
		if(SimulatorUtils.isEmulator){
			is_emulator = 1;
		}

		ttdid = baseInfo.ttdid;
		ttiid = baseInfo.ttiid;
		ttssid = baseInfo.ttssid;

		String realUserName = userName;

		// The fallback calls baseInfo.login.getU(). This runs outside the try, so a null login
		// throws to register, which returns null.
		if (realUserName == null || TextUtils.isEmpty(realUserName)) {//判断是否自动注册.由内部传参调用接口
			realUserName = baseInfo.login.getU();
		}

		try {
			Map<String, String> map = new HashMap();
			map.put("username", realUserName);
			map.put("passwd", password);
			map.put("channel", channel);
			map.put("sid", uid);
			map.put("imei1", baseInfo.gIMSI1);
			map.put("imei2", baseInfo.gIMSI2);
			map.put("packageName", packageName);
			map.put("androidVersion", androidVersion);
			map.put("ttdid", ttdid);
			map.put("ttiid", ttiid);
			map.put("ttssid", ttssid);
			map.put("is_emulator", is_emulator + "");

			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();
			if (decryptChannel == null) {
				decryptChannel = "";
			}

			map.put("decryptChannel", decryptChannel);
			map.put("unDecryptChannel", unDecryptChannel);
			map.put("manufacturer", manufacturer);
			map.put("phoneModel", phoneModel);
			map.put("oldChannel", oldChannel);

			// 日志中不输出密码
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("passwd");
			LogUtil.i(logMap.toString());

			String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/user/reg", map);
			LogUtil.i("getResult============: " + resultStr);

			JSONObject object = new JSONObject(resultStr);
			result.state = object.optJSONObject("state");

			// Same handling as loginMobile: a missing code throws into the catch and leaves data
			// null.
			int code = object.optJSONObject("state").getInt("code");
			if (code == 1) {
				result.data = object.optJSONObject("data");
			} else {
				result.data = new JSONObject("{}");
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Reached only after an exception, so the returned result may have null state and data.
		return result;

	}

	

	// 短信验证码注册
	public HttpResultData regPhone(String username, String psd, String phone,
			String authNum) {
		// Registers by SMS code through the inherited getResult with the sdk.user.mobileReg
		// service. psd is passed both as a positional argument and in the extra map under "pwd".
		// Returns null if the call throws.
		HttpResultData result = null;

		try {
			HashMap<String, Object> extra = new HashMap();
			extra.put("pwd", psd);

			result = getResult(username, psd, phone, authNum,
					"sdk.user.mobileReg", "https://api.game-sdk.example/", "", "", "",
					extra);
			LogUtil.e("regPhone:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 短信验证码发送
	public String sendAuthMsg(String phoneNum) {
		// Asks for a login-purpose SMS code, passing the phone number as both of the first two
		// arguments. There is no try here, so an exception, or a null result reaching toString,
		// propagates to the caller.
		HttpResultData result = getAuthCode(phoneNum, phoneNum, "login");

		LogUtil.e("sendAuthMsg:" + result);

		return result.toString();
	}
	// 短信验证码发送(绑定手机号)
	public String sendBindAuthMsg(String phoneNum) {
		// Same as sendAuthMsg except for the "bindmobile" purpose string.
		HttpResultData result = getAuthCode(phoneNum, phoneNum, "bindmobile");

		LogUtil.e("sendAuthMsg:" + result);

		return result.toString();
	}
	// 短信验证码发送(找回密码)
	public String sendFindAuthMsg(String phoneNum) {
		// Same as sendAuthMsg except for the "findpwd" purpose string.
		HttpResultData result = getAuthCode(phoneNum, phoneNum, "findpwd");

		LogUtil.e("sendAuthMsg:" + result);

		return result.toString();
	}

	// 验证短信验证码
	public HttpResultData checkAuthMsg(String username, String phone,
			String authNum) {
		// Checks an SMS code through getResult with an empty password. It uses the nine-argument
		// form, with no extra map, unlike regPhone.
		HttpResultData result = null;

		try {
			result = getResult(username, "", phone, authNum,
					"sdk.user.checkUserMobileCode", "https://api.game-sdk.example/", "",
					"", "");
			LogUtil.e("checkAuthMsg:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 绑定手机号
	public HttpResultData bindingPhone(String username, String phone,
			String authNum) {
		// Delegates to the inherited bindMobile and returns null if it throws.
		HttpResultData result = null;

		try {

			result = bindMobile(username, phone, authNum);
			LogUtil.e("bindingPhone:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 重置密码
	public HttpResultData resetPassword(String userName, String newPsd,
			String oldPsd) {
		// Passes the new and old passwords, two empty strings, then the service name and the
		// gateway, followed by three empty strings.
		HttpResultData result = null;

		try {

			result = resetPwd(userName, newPsd, oldPsd, "", "",
					"sdk.user.updatePwd", "https://api.game-sdk.example/", "", "", "");
			LogUtil.e("resetPassword:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 重置密码（通过手机号）
	public HttpResultData resetPasswordByMobile(String phone, String authNum,
			String newPwd) {
		// Argument order differs from resetPwd: phone, new password, SMS code, service name, an
		// empty string, and only then the gateway. Swapping them would send values under the wrong
		// parameters.
		HttpResultData result = null;

		try {

			result = resetPwdByPhone(phone, newPwd, authNum,
					"sdk.user.updatePwdByMobile", "",
					"https://api.game-sdk.example/", "","");
			LogUtil.e("resetPassword:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 找回密码
	public HttpResultData findPasswordByMobile(String account, String phone,
			String checkcode, String newPwd) {
		// findPwdByPhone receives the new password before the check code, the reverse of this
		// method's own parameter order.
		HttpResultData result = null;

		try {

			result = findPwdByPhone(account, phone, newPwd, checkcode);
			LogUtil.e("resetPassword:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 充值专用（by uid上传sdk）
	public boolean checkpayUpload(String price, String orderid, String roleId,
			String serverId){
		// Reports an order through the signed payUpload service. The result starts as true, so
		// network errors, non-JSON bodies, a missing data object or a missing upload key all
		// return true. Only an upload value that parses to false returns false.
		boolean result = true;

		String appkey = null;
		String service = "sdk.game.payUpload";
		String appid = null;
		String channel = null;
		String udid = null;
		String packageName = null;
		String ua = null;

		String uid = null;

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		appkey = baseInfo.gAppKey;
		appid = baseInfo.gAppId;
		channel = baseInfo.gChannnel;
		udid = baseInfo.UUID;
		packageName = baseInfo.packageName;
		ua = System.getProperty("http.agent");

		uid = baseInfo.gUid;

		JSONObject data = new JSONObject();

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();

			if (decryptChannel == null) {
				decryptChannel = "";
			}

			data.put("decryptChannel", decryptChannel);
			data.put("unDecryptChannel", unDecryptChannel);
			data.put("androidVersion", androidVersion);
			data.put("manufacturer", manufacturer);
			data.put("phoneModel", phoneModel);
			data.put("oldChannel", oldChannel);
			data.put("channel", channel);
			data.put("udid", udid);
			data.put("packageName", packageName);
			data.put("oaid", baseInfo.oaId);
			data.put("imei", baseInfo.gIMSI1);
			data.put("sdkVersion", baseInfo.sdkVersion);
			data.put("ua", ua);

			data.put("uid", uid);
			data.put("price", price);
			data.put("orderId", orderid);
			data.put("roleId", roleId);
			data.put("serverId", serverId);

			String sign = CommonFunctionUtils.getSignString(service, appid,
					appkey, data);
			HttpResultData resultData = new HttpResultData();

			Map<String, String> map = new HashMap();

			map.put("service", service);
			map.put("appid", appid);
			map.put("androidId", baseInfo.androidId);
			map.put("data", data.toString());
			map.put("sign", sign);

			String resultStr = HttpConnectionUtil.getHttp()
					.postRequset("https://api.game-sdk.example/", map);

			Log.i("gameSDK:", "checkpayUpload:" + resultStr);

			JSONObject object = new JSONObject(resultStr);
			resultData.state = object.optJSONObject("state");
			resultData.data = object.optJSONObject("data");

			if (resultData.data != null) {
				// Boolean.parseBoolean is true only for "true" in any letter case. Example:
				// "false" gives false, "1" also gives false, and "TRUE" gives true.
				result = Boolean.parseBoolean(resultData.data.getString("upload"));
			}

		} catch (Exception e) {

		}
		return result;
	}


	// SDK 上传检测
		public boolean sdkUploadCheck(){

			// Sends a signed sdkUploadCheck request and logs the raw reply without parsing it;
			// every path returns true. Unlike the other signed builders, its data carries no udid.
			String appkey = null;
			String service = "sdk.game.sdkUploadCheck";
			String appid = null;
			String channel = null;
			String udid = null;
			String packageName = null;
			String ua = null;


			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

			appkey = baseInfo.gAppKey;
			appid = baseInfo.gAppId;
			channel = baseInfo.gChannnel;
			udid = baseInfo.UUID;
			packageName = baseInfo.packageName;
			ua = System.getProperty("http.agent");


			JSONObject data = new JSONObject();

			try {
				/* 各种参数 */
				InitInfo initInfo = InitInfo.getInstance();
				String decryptChannel = initInfo.getChannel_ID();
				String unDecryptChannel = initInfo.getLogicChannel();
				String androidVersion = initInfo.getAndroidVersion();
				String manufacturer = initInfo.getManufacturer();
				String phoneModel = initInfo.getModel();
				String oldChannel = initInfo.getU8OldChannel();

				if (decryptChannel == null) {
					decryptChannel = "";
				}

				data.put("decryptChannel", decryptChannel);
				data.put("unDecryptChannel", unDecryptChannel);
				data.put("androidVersion", androidVersion);
				data.put("manufacturer", manufacturer);
				data.put("phoneModel", phoneModel);
				data.put("oldChannel", oldChannel);
				data.put("channel", channel);
				data.put("packageName", packageName);
				data.put("oaid", baseInfo.oaId);
				data.put("imei", baseInfo.gIMSI1);
				data.put("sdkVersion", baseInfo.sdkVersion);
				data.put("ua", ua);


				String sign = CommonFunctionUtils.getSignString(service, appid,
						appkey, data);
				HttpResultData result = new HttpResultData();

				Map<String, String> map = new HashMap();

				map.put("service", service);
				map.put("appid", appid);
				map.put("androidId", baseInfo.androidId);
				map.put("data", data.toString());
				map.put("sign", sign);

				String resultStr = HttpConnectionUtil.getHttp()
						.postRequset("https://api.game-sdk.example/", map);

				Log.i("gameSDK:", "sdkUploadCheck:" + resultStr);

			} catch (Exception e) {

			}
			return true;
		}


	/**
	 * Posts the username, real name and ID number to the real-name binding path and returns the
	 * raw response body for the caller to parse. Returns "" when the post throws.
	 */
	public String IDVerification(String uname, String name, String idcard) {// 实名认证
		String res = "";

		try {

			Map<String, String> map = new HashMap<>();
			map.put("username", uname);
			map.put("truename", name);
			map.put("idcard", idcard);

			res = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/user/bindreadname", map);
			Log.i("gameSDK:", "idverification:" + res);

		} catch (Exception e) {

		}
		return res;
	}

	public String getKefuUrl() {
		// Fetches the customer-service URL through the signed gateway, sending user and role
		// details. Returns data.service_url on code 1, and "" on any other code or any exception.
		String result = "";
		String appkey = null;
		String service = "sdk.info.getCustomerService";
		String appid = null;
		String channel = null;
		String udid = null;
		String packageName = null;
		String uid = "";
		String username = "";

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		appkey = baseInfo.gAppKey;
		appid = baseInfo.gAppId;
		channel = baseInfo.gChannnel;
		udid = baseInfo.UUID;
		packageName = baseInfo.packageName;
		uid = baseInfo.gUid;
		username = baseInfo.userName;

		JSONObject data = new JSONObject();

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();
			String unDecryptChannel = initInfo.getLogicChannel();
			String androidVersion = initInfo.getAndroidVersion();
			String manufacturer = initInfo.getManufacturer();
			String phoneModel = initInfo.getModel();
			String oldChannel = initInfo.getU8OldChannel();

			if (decryptChannel == null) {
				decryptChannel = "";
			}

			data.put("decryptChannel", decryptChannel);
			data.put("unDecryptChannel", unDecryptChannel);
			data.put("androidVersion", androidVersion);
			data.put("manufacturer", manufacturer);
			data.put("phoneModel", phoneModel);
			data.put("oldChannel", oldChannel);
			data.put("channel", channel);
			data.put("udid", udid);
			data.put("packageName", packageName);
			data.put("uid", uid);
			data.put("username", baseInfo.userName);

			ExtraData extraData = ControlCenter.getInstance().getBaseInfo().extraData;
			// With no role reported yet, every role field is sent as "0". This is the same server
			// id that addVipMember and getShowVipIcon treat as "no server chosen".
			if (extraData != null) {
				data.put("serverid", extraData.getServerID());
				data.put("servername", extraData.getServerName());
				data.put("roleid", extraData.getRoleID());
				data.put("rolename", extraData.getRoleName());
				data.put("rolelevel", extraData.getRoleLV());
			} else {
				data.put("serverid", "0");
				data.put("servername", "0");
				data.put("roleid", "0");
				data.put("rolename", "0");
				data.put("rolelevel", "0");
			}

			// Sends a fixed version string here instead of baseInfo.sdkVersion, which init and the
			// payment methods use.
			data.put("sdkVersion", "3.2.2");

			String sign = CommonFunctionUtils.getSignString(service, appid,
					appkey, data);
			HttpResultData resultData = new HttpResultData();

			Map<String, String> map = new HashMap();

			map.put("service", service);
			map.put("appid", appid);
			map.put("androidId", baseInfo.androidId);
			map.put("data", data.toString());
			map.put("sign", sign);

			String resultStr = HttpConnectionUtil.getHttp()
					.postRequset("https://api.game-sdk.example/", map);

			JSONObject object = new JSONObject(resultStr);

			resultData.state = object.optJSONObject("state");
			resultData.data = object.optJSONObject("data");
			Log.i("gameSDK:", "getCenterUrl:" + resultData.data);
			// A code of 1 with no data object makes optString throw on null, and the catch leaves
			// the result as "".
			int code = resultData.state.optInt("code", 0);
			if (code == 1) {
				result = resultData.data.optString("service_url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the current uid and returns the reply's data object, or null when the request or
	 * parsing fails or no data object is present.
	 */
	public JSONObject getWxPublicInfo() {
		JSONObject data = null;
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String uid = baseInfo.gUid;

		try {
			Map<String, String> map = new HashMap();
			map.put("uid", uid);
			HttpResultData result = new HttpResultData();

			String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/game/getwxinfo", map);
			Log.i("gameSDK:", "checkUpload:" + resultStr);

			JSONObject object = new JSONObject(resultStr);

			result.state = object.optJSONObject("state");
			result.data = object.optJSONObject("data");

			if (result.data != null) {
				data = result.data;
			}

		} catch (Exception e) {

		}

		return data;
	}

	// 充值专用（by uid上传sdk）
	// 上传失败返回 -10，否则返回服务端给出的金额
	public float checkpayUploadV2(float price, String orderid, String roleId,
						 String serverId){
		// uploadPrice starts as the caller's price, so any exception (network, non-JSON body,
		// missing data, upload or price) returns the original price. -10 is returned only when
		// upload parses false. Example: price 6.0 with reply data {"upload":"true","price":"3"}
		// returns 3.0; {"upload":"no"} returns -10; an unparseable body returns 6.0.
		float uploadPrice = price;

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String gAppKey = baseInfo.gAppKey;
		String uid = baseInfo.gUid;
		String username = baseInfo.userName;

		try {
			Map<String, String> map = new HashMap();

			InitInfo initInfo = InitInfo.getInstance();
			initInfo.getChannel_ID();
			initInfo.getU8OldChannel();


			map.put("uid", uid);
			map.put("username", username);
			// A float concatenated with "" gives its decimal form, so 6 is sent as "6.0".
			map.put("price", price + "");

			String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/game/payupload", map);
			HttpResultData resultData = new HttpResultData();

			Log.i("gameSDK:", "checkpayUpload:" + resultStr);

			JSONObject object = new JSONObject(resultStr);
			resultData.state = object.optJSONObject("state");
			resultData.data = object.optJSONObject("data");

			// When data is null this throws, and the original price is returned.
			boolean retStatus = Boolean.parseBoolean(resultData.data.getString("upload"));

			if(!retStatus){
				uploadPrice = -10;
			}else{//充值逻辑
				if (resultData != null && resultData.data != null) {
					LogUtil.d("请求金额：" + Float.parseFloat(resultData.data.getString("price")));
					// Float.parseFloat throws on a non-numeric price, which is caught and leaves
					// the caller's price.
					uploadPrice = Float.parseFloat(resultData.data.getString("price"));
				}
			}

		} catch (Exception e) {

		}
		return uploadPrice;
	}

	public boolean uploadCheck(){
		// Posts channel and device fields with the uid to the upload-check path and returns
		// data.upload parsed as a boolean. It defaults to true when data is missing or when a
		// missing upload key throws. The post call sits outside the try, so anything it throws
		// reaches the caller.
		boolean boolRe = true;

		String channel = null;
		String udid = null;
		String packageName = null;
		String uid = null;
		String ua = System.getProperty("http.agent");

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		channel = baseInfo.gChannnel;
		udid = baseInfo.UUID;
		packageName = baseInfo.packageName;
		uid = baseInfo.gUid;

		Map<String, String> map = new HashMap();

		InitInfo initInfo = InitInfo.getInstance();
		String decryptChannel = initInfo.getChannel_ID();
		String unDecryptChannel = initInfo.getLogicChannel();
		String androidVersion = initInfo.getAndroidVersion();
		String manufacturer = initInfo.getManufacturer();
		String phoneModel = initInfo.getModel();
		String oldChannel = initInfo.getU8OldChannel();

		if (decryptChannel == null) {
			decryptChannel = "";
		}

		map.put("decryptChannel", decryptChannel);
		map.put("unDecryptChannel", unDecryptChannel);
		map.put("androidVersion", androidVersion);
		map.put("manufacturer", manufacturer);
		map.put("phoneModel", phoneModel);
		map.put("oldChannel", oldChannel);
		map.put("uid", uid);


		HttpResultData result = new HttpResultData();
		String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/game/sdkuploadcheck", map);

		Log.i("gameSDK:", "checkUpload:" + resultStr);

		try {
			JSONObject object = new JSONObject(resultStr);

			result.state = object.optJSONObject("state");
			result.data = object.optJSONObject("data");

			if(result.data != null){
				boolRe = Boolean.parseBoolean(result.data.getString("upload"));
			}

		}catch (Exception e){
			e.printStackTrace();
		}


		return boolRe;
	}

	public JSONObject addVipMember(String qq, String birthday, String phone) {
		// Posts VIP sign-up details (qq, birthday, phone) and role fields to the addVip path. The
		// service field is set to that same path string, and no signature is sent. Returns the
		// reply's state object rather than data, or null on any exception.
		JSONObject data = null;

		String appkey = null;
		String service = "https://api.game-sdk.example/activity/vip_condition/addVip";
		String appid = null;
		String channel = null;
		String udid = null;
		String packageName = null;
		String ua = null;

		String uid = null;

		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		appkey = baseInfo.gAppKey;
		appid = baseInfo.gAppId;
		channel = baseInfo.gChannnel;
		udid = baseInfo.UUID;
		packageName = baseInfo.packageName;
		ua = System.getProperty("http.agent");

		uid = baseInfo.gUid;


		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();

			Map<String, String> map = new HashMap();

			map.put("channel", channel);
			map.put("gameId", appid);
			map.put("packageName", packageName);
			map.put("oaid", baseInfo.oaId);
			map.put("imei", baseInfo.gIMSI1);
			map.put("sdkVersion", baseInfo.sdkVersion);
			map.put("ua", ua);

			map.put("uid", uid);
			map.put("userName", baseInfo.userName);
			map.put("qq", qq);
			map.put("phone", phone);
			map.put("birthday", birthday);
			map.put("sid", baseInfo.gSessionId);

			ExtraData extraData = ControlCenter.getInstance().getBaseInfo().extraData;
			if (extraData != null) {
				// A server id of "0" means no server has been chosen, so all four role fields are
				// left out. A null server id throws here and makes the method return null.
				if(extraData.getServerID().equals("0")){

				}else{
					map.put("serverId", extraData.getServerID());
					map.put("roleName", extraData.getRoleName());
					map.put("roleId", extraData.getRoleID());
					map.put("serverName", extraData.getServerName());
				}
			}

			map.put("uid", uid);

			HttpResultData resultData = new HttpResultData();
			map.put("service", service);
			map.put("appid", appid);
			map.put("androidId", baseInfo.androidId);

			String resultStr = HttpConnectionUtil.getHttp()
					.postRequset("https://api.game-sdk.example/activity/vip_condition/addVip", map);

			Log.i("gameSDK:", "checkUpload:" + resultStr);

			JSONObject object = new JSONObject(resultStr);
			resultData.state = object.optJSONObject("state");

			// The caller must read the state object's code itself to learn whether the sign-up
			// succeeded.
			data = resultData.state;

		} catch (Exception e) {

		}

		return data;
	}

	public JSONObject getShowVipIcon() {
		JSONObject data = null;

		// Asks whether to show the VIP icon, but only once a role on a real server is known.
		// Otherwise it returns null without sending any request. On success it returns the reply's
		// data object, or null when data is missing or anything throws.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String appkey = baseInfo.gAppKey;
		String appid = baseInfo.gAppId;
		String channel = baseInfo.gChannnel;
		String udid = baseInfo.UUID;
		String packageName = baseInfo.packageName;
		String ua = System.getProperty("http.agent");

		String uid = baseInfo.gUid;

		try {
			/* 各种参数 */
			InitInfo initInfo = InitInfo.getInstance();
			String decryptChannel = initInfo.getChannel_ID();

			Map<String, String> map = new HashMap();

			map.put("gameId", appid);
			map.put("udid", udid);
			map.put("packageName", packageName);
			map.put("oaid", baseInfo.oaId);
			map.put("imei", baseInfo.gIMSI1);
			map.put("sdkVersion", baseInfo.sdkVersion);
			map.put("ua", ua);

			map.put("uid", uid);
			map.put("userName", baseInfo.userName);
			map.put("sid", baseInfo.gSessionId);

			// 仅在已选择区服时查询
			ExtraData extraData = ControlCenter.getInstance().getBaseInfo().extraData;
			// The null check runs first, so getServerID is only called on an existing ExtraData;
			// "0" is the placeholder server id getKefuUrl also uses.
			if (extraData != null && !extraData.getServerID().equals("0")) {
				map.put("serverId", extraData.getServerID());
				map.put("roleName", extraData.getRoleName());
				map.put("roleId", extraData.getRoleID());

				map.put("uid", uid);

				HttpResultData result = new HttpResultData();
				map.put("appid", appid);
				map.put("androidId", baseInfo.androidId);

				String resultStr = HttpConnectionUtil.getHttp()
						.postRequset("https://api.game-sdk.example/activity/vip_condition/getVipStatus", map);

				Log.i("gameSDK:", "checkUpload:" + resultStr);

				JSONObject object = new JSONObject(resultStr);
				result.state = object.optJSONObject("state");
				result.data = object.optJSONObject("data");

				if (result.data != null) {
					data = result.data;
				}
			}


		} catch (Exception e) {

		}

		return data;
	}

}

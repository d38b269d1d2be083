/*
 * Reports the game's current role to a reward backend as HTTP GET query parameters and reads a few
 * answers back. Each method takes role fields from an ExtraData argument, or from the shared
 * BaseInfo held by the ControlCenter singleton. It adds the app id, device id and channel from
 * BaseInfo and sends the request through BHttpUtil. Replies that are read are JSON, and state.code
 * equal to 1 counts as success. redpackSubmitUserPromotionTask can go on to call hasReceive, which
 * raises ControlCenter's mRedPackRedPoint flag, and it caches the first nonzero server id in
 * mServerId and in preferences.
 */
package com.sdk.inner.service;

import android.text.TextUtils;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.BHttpUtil;
import com.sdk.inner.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps only one field of its own; everything else it reads comes from the ControlCenter singleton
 * at the time of each call.
 */
public class RedPackService {
	
	/**
	 * Starts empty. Within this class, only redpackSubmitUserPromotionTask writes it, and only
	 * while it is still empty, so once set it keeps the first server id that was not "0".
	 */
	public String mServerId = "";
	/**
	 * Sends the role details with extension[type] fixed to "create", whatever extraData.getType()
	 * holds, and vip fixed to "0". The reply string from httpGet is dropped.
	 */
	public void userUpload(ExtraData extraData) {
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("appid", baseInfo.gAppId);
		params.put("udid", baseInfo.UUID);
		params.put("channel", baseInfo.gChannnel);
		params.put("userId", uid);
		params.put("userName", userName);
		params.put("extension[roleName]", roleName);
		params.put("extension[roleID]", roleID);
		params.put("extension[roleLevel]", roleLV);
		params.put("extension[type]", "create");
		params.put("extension[vip]", "0");
		params.put("extension[serverID]", serverID);
		params.put("extension[serverName]", serverName);
		params.put("extension[roleTransLevel]", roleZsLevel);
		params.put("extension[createTime]", roleCreatetime);

		BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/userUpload", params);
	}
	
	/**
	 * Reports a login or level-up to its own endpoint. The reply is dropped.
	 */
	public void userLevelUp(ExtraData extraData) {
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("appid", baseInfo.gAppId);
		params.put("udid", baseInfo.UUID);
		params.put("channel", baseInfo.gChannnel);
		params.put("userId", uid);
		params.put("userName", userName);
		params.put("extension[roleName]", roleName);
		params.put("extension[roleID]", roleID);
		params.put("extension[roleLevel]", roleLV);
		params.put("extension[type]", "login");
		params.put("extension[vip]", "0");
		params.put("extension[serverID]", serverID);
		params.put("extension[serverName]", serverName);
		params.put("extension[roleTransLevel]", roleZsLevel);
		params.put("extension[createTime]", roleCreatetime);
		// This choice replaces the "login" put just above. Type "3" sends "login" and any other
		// value sends "levelup", so type "4" gives "levelup". getType() must not be null here, or
		// equals throws before the request is made.
		if(extraData.getType().equals("3")) {
			params.put("extension[type]", "login");
		}else {
			params.put("extension[type]", "levelup");
		}
		BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/userLevelUp", params);
	}
	
	/**
	 * Asks the server which server id it holds for this role, starting from extraData's own server
	 * id. The local id is returned unchanged unless the reply parses with state.code 1, in which
	 * case data.server_id replaces it. For example, local "12" with a reply of code 1 and
	 * server_id "7" returns "7".
	 */
	public String checkUserSid(ExtraData extraData) {
		String userSid = extraData.getServerID();
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("appid", baseInfo.gAppId);
		params.put("udid", baseInfo.UUID);
		params.put("channel", baseInfo.gChannnel);
		params.put("userId", uid);
		params.put("userName", userName);
		params.put("extension[roleName]", roleName);
		params.put("extension[roleID]", roleID);
		params.put("extension[roleLevel]", roleLV);
		// Unlike userUpload and userLevelUp, no extension[type] is sent to this endpoint.
		params.put("extension[vip]", "0");
		params.put("extension[serverID]", serverID);
		params.put("extension[serverName]", serverName);
		params.put("extension[roleTransLevel]", roleZsLevel);
		params.put("extension[createTime]", roleCreatetime);

		String resultStr =BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/checkUserSid", params);
		// A reply that is not JSON, or that lacks the state or data object, ends up in the catch
		// block, and the local server id is returned.
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			JSONObject state = jsonObject.optJSONObject("state");
			int status = state.getInt("code");
			if (status == 1) {
				JSONObject dataJson = jsonObject.optJSONObject("data");
				userSid = dataJson.getString("server_id");
				LogUtil.d("RedPackService 服务端区服id = " + userSid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userSid;
	}
	
	/**
	 * Builds the query only from BaseInfo, not from an argument, so it reflects whatever role was
	 * last stored in baseInfo.extraData. loginResult must already be set, because the username is
	 * read from it. Returns the raw reply string.
	 */
	public String getActivityIndex() {
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		String gameId = baseInfo.gAppId;
		String udid = baseInfo.UUID;
		String userName = baseInfo.loginResult.getUsername();
		String uid = baseInfo.gUid;
		String roleId;

		// A missing extraData or an empty role id sends "0". The server id below is checked
		// separately, so one can be "0" while the other is real.
		if (baseInfo.extraData == null || TextUtils.isEmpty(baseInfo.extraData.getRoleID())) {
			roleId = "0";
		} else {
			roleId = baseInfo.extraData.getRoleID();
		}
		String serverId;
		if (baseInfo.extraData == null || TextUtils.isEmpty(baseInfo.extraData.getServerID())) {
			serverId = "0";
		} else {
			serverId = baseInfo.extraData.getServerID();
		}

		Map<String, String> params = new HashMap<>();
		params.put("game_id", baseInfo.gAppId);
		params.put("uuid", baseInfo.UUID);
		params.put("channel", baseInfo.gChannnel);
		params.put("userId", uid);
		params.put("user_name", userName);
		params.put("role_id",roleId);
		params.put("server_id",serverId);
		// The session id travels under the name token here, but under sid in getGiftUrl.
		params.put("token", baseInfo.gSessionId);

		return BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/getActivityIndex", params);
	}
	
	
	/**
	 * Uses the same fallbacks as getActivityIndex but different parameter names (uid, username,
	 * sid), with from fixed to "h5". Returns the raw reply of the activeGift request.
	 */
	public String getGiftUrl() {
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		String gameId = baseInfo.gAppId;
		String udid = baseInfo.UUID;
		String userName = baseInfo.loginResult.getUsername();
		String uid = baseInfo.gUid;
		String serverid;
		String rolename;
		String roleid;

		if (baseInfo.extraData == null || TextUtils.isEmpty(baseInfo.extraData.getRoleID())) {
			roleid = "0";
		} else {
			roleid = baseInfo.extraData.getRoleID();
		}

		// The role name's fallback checks the role id, not the name. With a role id present, the
		// stored name passes through even if it is empty; without a role id the name becomes "".
		if (baseInfo.extraData == null || TextUtils.isEmpty(baseInfo.extraData.getRoleID())) {
			rolename = "";
		} else {
			rolename = baseInfo.extraData.getRoleName();
		}
		if (baseInfo.extraData == null || TextUtils.isEmpty(baseInfo.extraData.getServerID())) {
			serverid = "0";
		} else {
			serverid = baseInfo.extraData.getServerID();
		}

		Map<String, String> params = new HashMap<>();
		params.put("game_id", gameId);
		params.put("uid",uid);
		params.put("username",userName );
		params.put("role_id",roleid);
		params.put("server_id", serverid);
		params.put("role_name",rolename);
		params.put("uuid", udid);
		params.put("from", "h5");
		params.put("sid", baseInfo.gSessionId);
		// the session id stays out of the log
		Map<String, String> logParams = new HashMap<>(params);
		logParams.remove("sid");
		Log.e("ttt","||||||||||||||||"+logParams.toString());
		return BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/gift/activeGift", params);
	}

	
	/**
	 * Reports the role to a separate host using flat parameter names. vip and power are fixed at
	 * "0".
	 */
	public void levelSend(ExtraData extraData) {
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("appid", baseInfo.gAppId);
		params.put("serverID", serverID);
		params.put("serverName", serverName);
		params.put("roleName", roleName);
		params.put("roleID", roleID);
		params.put("roleLevel", roleLV);
		params.put("vip", "0");
		params.put("power", "0");
		params.put("createTime", roleCreatetime);
		params.put("roleTransLevel", roleZsLevel);
		params.put("userName", userName);
		params.put("userId", uid);
		params.put("channel", baseInfo.gChannnel);
		// Type "3" sends type=login and "4" sends type=levelup. Any other type sends no type
		// parameter at all, and a null type throws before the request.
		if(extraData.getType().equals("3")) {
			params.put("type", "login");
		}else if(extraData.getType().equals("4")) {
			params.put("type", "levelup");
		}

		BHttpUtil.getInstance().httpGet("https://clicksys.redpack.example/level_send.php", params);
	}
	
	/**
	 * Submits the role to the promotion-task endpoint. It sends baseInfo.gIMSI1 under the key
	 * "imei", and the reply decides the two follow-up steps below.
	 */
	public void redpackSubmitUserPromotionTask(ExtraData extraData) {
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("game_id", baseInfo.gAppId);
		params.put("user_name", userName);
		params.put("server_id", serverID);
		params.put("role_id", roleID);
		params.put("role_name", roleName);
		params.put("role_level", roleLV);
		params.put("trans_level", roleZsLevel);
		params.put("uuid", baseInfo.UUID);
		params.put("channel", baseInfo.gChannnel);
		params.put("imei", baseInfo.gIMSI1);

		String resultStr =BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/submitUserPromotionTask", params);
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			JSONObject state = jsonObject.optJSONObject("state");
			int status = state.getInt("code");
			if (status == 1) {
				//如果玩家等级为1或5的倍数，就请求有没有红包 数据
				int rolelv = Integer.parseInt(roleLV);
				// Levels 1, 5, 10, 15 and so on call hasReceive, while levels 2 and 7 do not.
				// Level 0 also passes, since 0 % 5 is 0.
				if (rolelv == 1 || rolelv % 5 == 0) {
					hasReceive(extraData);
				}
				// Caches the server id only when it is not "0" and mServerId is still empty.
				// Because mServerId is set first, later calls on the same instance never write
				// again, even for another role. The key joins the app id and role id, so app "100"
				// and role "55" give "youyu_100_55".
				if (!serverID.equals("0") && TextUtils.isEmpty(mServerId)) {
					mServerId = serverID;
					PreferenceUtil.putString(ControlCenter.getInstance().getmContext(), "youyu_" + baseInfo.gAppId + "_" +  roleID , serverID);
					LogUtil.d("保存缓存区服id = " + serverID + " key = " + "youyu_" + baseInfo.gAppId + "_" +  roleID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether a red pack can be claimed for this role. The reply is read synchronously right
	 * after the call to httpGet.
	 */
	public void hasReceive(ExtraData extraData) {
		String uid = extraData.getUid();
		String userName = extraData.getUserName();
		String roleName = extraData.getRoleName();
		String roleID = extraData.getRoleID();
		String roleLV = extraData.getRoleLV();
		String serverID = extraData.getServerID();
		String serverName = extraData.getServerName();
		String rechargeLV = extraData.getRechargeLV();
		String UUID = ControlCenter.getInstance().getBaseInfo().UUID;
		String extendstr = extraData.getExtendstr();
		String type = extraData.getType();
		String roleZsLevel = extraData.getRoleZsLevel();
		String roleCreatetime = extraData.getRoleCreateTime();
		Map<String, String> params = new HashMap<>();
		JSONArray jsonArray = new JSONArray();
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		params.put("game_id", baseInfo.gAppId);
		params.put("user_name", userName);
		params.put("server_id", serverID);
		params.put("role_id", roleID);
		params.put("role_name", roleName);
		params.put("role_level", roleLV);
		params.put("trans_level", roleZsLevel);
		params.put("channel", baseInfo.gChannnel);

		String resultStr =BHttpUtil.getInstance().httpGet("https://api.redpack.example/reward/user/hasReceive", params);
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			JSONObject state = jsonObject.optJSONObject("state");
			int status = state.getInt("code");
			// Only code 1 with data 1 sets the flag. This method only ever sets it to true and
			// never back to false.
			if (status == 1) {
				int data = jsonObject.optInt("data");
				// 1 是有红包领取
				if (data == 1) {
					ControlCenter.getInstance().mRedPackRedPoint = true;
				}
			}
		} catch (Exception e) {}
	}

}

/*
 * Copies each ExtraData field into a string map, posts it to the enter-game address through
 * BHttpUtil without signedPost's signing, and turns the reply into HttpResultData with the
 * inherited parse, so a body that is not JSON still yields state code -1 and data is never null.
 */
package com.sdk.inner.service;

import com.sdk.inner.base.ExtraData;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.utils.BHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the role data to the server (encrypted post). Blocking; call it off the main thread.
 */
public class EnterGameService extends HttpUtility {

    public HttpResultData enterGame(ExtraData extraData) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", extraData.getUid());
        map.put("username", extraData.getUserName());
        map.put("type", extraData.getType());
        map.put("serverID", extraData.getServerID());
        map.put("serverName", extraData.getServerName());
        map.put("roleID", extraData.getRoleID());
        map.put("roleName", extraData.getRoleName());
        map.put("roleLV", extraData.getRoleLV());
        // The recharge level goes out under the key payLevel.
        map.put("payLevel", extraData.getRechargeLV());
        map.put("extendstr", extraData.getExtendstr());
        map.put("roleCTime", extraData.getRoleCreateTime());
        map.put("roleZsLevel", extraData.getRoleZsLevel());
        String resultStr = BHttpUtil.getInstance().post("https://api.game-sdk.example/api/user/entergame", map);
        return parse(resultStr);
    }
}

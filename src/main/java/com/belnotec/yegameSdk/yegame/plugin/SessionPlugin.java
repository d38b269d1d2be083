/*
 * Singleton whose only behaviour is writing a log line when onLogout is called; it holds no
 * session state.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.log.LogUtil;

/**
 * 会话插件：渠道账号注销的通知
 */
public class SessionPlugin {

    private static SessionPlugin instance;

    private SessionPlugin() {
    }

    public static SessionPlugin getInstance() {
        if (instance == null) {
            instance = new SessionPlugin();
        }
        return instance;
    }

    public void onLogout() {
        LogUtil.i("SessionPlugin onLogout");
    }
}

/*
 * Singleton for the share entry point; share ignores its ShareParams and only logs that the
 * channel has no sharing.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.ShareParams;

/**
 * 分享插件：渠道没有分享功能，只记录日志
 */
public class SharePlugin {

    private static SharePlugin instance;

    private SharePlugin() {
    }

    public static SharePlugin getInstance() {
        if (instance == null) {
            instance = new SharePlugin();
        }
        return instance;
    }

    public void share(ShareParams params) {
        LogUtil.i("share not supported by the channel");
    }
}

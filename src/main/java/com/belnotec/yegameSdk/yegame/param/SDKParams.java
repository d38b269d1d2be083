/*
 * Read-only view over the loaded properties; getString returns null for an absent key, and
 * contains tells absence apart from presence.
 */
package com.belnotec.yegameSdk.yegame.param;

import java.util.Properties;

/**
 * SDK 配置参数（assets 中 sdk_params.properties 的键值）
 */
public class SDKParams {

    private final Properties props;

    public SDKParams(Properties props) {
        this.props = props;
    }

    public boolean contains(String key) {
        return props.containsKey(key);
    }

    public String getString(String key) {
        return props.getProperty(key);
    }
}

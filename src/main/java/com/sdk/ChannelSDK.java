package com.sdk;

import com.sdk.inner.platform.Commplatform;

/**
 * The public entry point of the channel SDK; every call goes through Commplatform to ControlCenter.
 */
public class ChannelSDK extends Commplatform {

    private static ChannelSDK instance;

    private ChannelSDK() {
    }

    public static synchronized ChannelSDK getInstance() {
        if (instance == null) {
            instance = new ChannelSDK();
        }
        return instance;
    }
}

// Stand-in for the Gism (UC ads) SDK's config (outside SDK, not shipped with this project).
package com.gism.sdk;

import android.app.Application;

/**
 * Builder fills one GismConfig's package-private fields, which GismSDK.init only logs; newBuilder
 * ignores its application.
 */
public class GismConfig {

    String appID;
    String appName;
    String appChannel;

    public static Builder newBuilder(Application application) {
        return new Builder();
    }

    public static class Builder {

        private final GismConfig config = new GismConfig();

        public Builder appID(String appID) {
            config.appID = appID;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return config;
        }
    }
}

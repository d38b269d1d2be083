/*
 * Lazily creates one synchronized singleton that holds the device details callers set (Android
 * version, manufacturer, model) and gives the channel under three names. The channel getters store
 * nothing: each call reads gChannnel from ControlCenter's BaseInfo, so they follow that field as
 * soon as it changes and return null until it is set.
 */
package com.sdk.inner.base;

import com.sdk.inner.platform.ControlCenter;

/**
 * Device and channel details sent with the requests. The channel values all come from the logic
 * channel that ControlCenter.applicationInit reads out of the APK.
 */
public class InitInfo {

    private static InitInfo instance;

    private String androidVersion;
    private String manufacturer;
    private String model;

    private InitInfo() {
    }

    public static synchronized InitInfo getInstance() {
        if (instance == null) {
            instance = new InitInfo();
        }
        return instance;
    }

    public String getLogicChannel() {
        return ControlCenter.getInstance().getBaseInfo().gChannnel;
    }

    /**
     * Returns exactly what getLogicChannel returns, as does getU8OldChannel below.
     */
    public String getChannel_ID() {
        return getLogicChannel();
    }

    public String getU8OldChannel() {
        return getLogicChannel();
    }

    /**
     * Null until setAndroidVersion is called; manufacturer and model work the same way.
     */
    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}

/*
 * Holds the SDK's state as plain public fields with no accessors, so any code that holds the
 * instance reads and writes them directly.
 */
package com.sdk.inner.base;

import java.util.ArrayList;

/**
 * The SDK's shared state: app, device, session and order data, read and written directly.
 */
public class BaseInfo {

    // app
    public String gAppId;
    public String gAppKey;
    /**
     * gChannnel is the value that every channel getter of InitInfo returns, read again on each
     * call.
     */
    public String gChannnel;
    public String packageName;
    public String gameVer;
    public String sdkVersion;
    public String platformChannel;

    // device
    public String UUID;
    public String oaId;
    public String androidId;
    public String gIMSI1;
    public String gIMSI2;
    public String ttdid;
    public String ttiid;
    public String ttssid;

    // account and session
    public boolean gIsAutoLogin;
    public String gSessionId;
    public String gUid;
    public String userName;
    public String nickName;
    public String regName;
    public String phoneNum;
    public String resetPass;
    public boolean isBinding;
    public boolean showRedPoint;
    public LoginInfo login;
    public ArrayList<LoginInfo> loginList;
    public LoginResult loginResult;
    public ExtraData extraData;

    // pay
    public PayParam payParam;
    public String payChannel;
    public boolean WxPayFlag;
}

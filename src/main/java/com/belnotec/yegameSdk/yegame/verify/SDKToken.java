/*
 * Result of a login verification built by VerifyApi.verifyToken: suc becomes true only after a
 * full parse, and then the user ids and token are set; otherwise errorMsg carries the reason and
 * the other fields stay null.
 */
package com.belnotec.yegameSdk.yegame.verify;

/**
 * 登录验证结果；token 是交给游戏页面的登录令牌
 */
public class SDKToken {

    private boolean suc;
    private String errorMsg;
    private String userID;
    private String sdkUserID;
    private String sdkUsername;
    private String token;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    /**
     * The token accessors are named getToken_bg and setbgToken, and both use the token field.
     */
    public String getToken_bg() {
        return token;
    }

    public void setbgToken(String token) {
        this.token = token;
    }
}

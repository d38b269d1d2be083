/*
 * Mutable bean the game fills for one purchase and passes to BelnoTecSDK.sdkPay. PayPlugin.pay
 * turns it into the channel SDK's string arguments and keeps it, so UploadManager can receive it
 * when the channel reports payment success. Price is a float in yuan that PayPlugin writes without
 * trailing zeros, so 6.0 becomes "6" and 6.5 stays "6.5".
 */
package com.belnotec.yegameSdk.yegame.param;

/**
 * 游戏发起的支付参数，price 单位为元
 */
public class PayParams {

    private String productID;
    private String productName;
    /**
     * Stored as a float; PayPlugin goes through Float.toString, so 0.1f is sent as "0.1" rather
     * than its binary expansion.
     */
    private float price;
    private int buyNum;
    /**
     * There is no getter, so in the shown code only toString reads this field.
     */
    private int ratio;
    private String roleID;
    private String roleName;
    /**
     * Sent to the channel as text through String.valueOf, e.g. 30 becomes "30".
     */
    private int roleLevel;
    private String serverID;
    private String serverName;
    private String extension;
    private String orderID;
    private String payNotifyUrl;
    private String sign;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Lists every field in declaration order; fields that were never set print as null, or 0 for
     * numbers.
     */
    @Override
    public String toString() {
        return "PayParams{productID=" + productID + ", productName=" + productName + ", price=" + price
                + ", buyNum=" + buyNum + ", ratio=" + ratio + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName
                + ", extension=" + extension + ", orderID=" + orderID + ", payNotifyUrl=" + payNotifyUrl
                + ", sign=" + sign + "}";
    }
}

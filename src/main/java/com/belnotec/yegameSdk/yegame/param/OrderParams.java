/*
 * Mutable bean holding one order request for VerifyApi.requestOrder, which turns each field into a
 * string parameter. Money and total are floats in fen that requestOrder rounds to whole numbers,
 * so 600.4f is sent as 600 and 600.5f as 601. The int fields uid, nums and roleLevel are sent as
 * decimal text. String fields left null are signed and sent as empty strings by VerifyApi's post
 * step.
 */
package com.belnotec.yegameSdk.yegame.param;

/**
 * 向联运服务器下单的参数，money / total 单位为分
 */
public class OrderParams {

    private int uid;
    /**
     * Kept as text and sent verbatim; nothing here converts it from or checks it as a boolean.
     */
    private String isH5game;
    /**
     * Also sent as the stored text, with no conversion.
     */
    private String isClientPay;
    /**
     * Sent as decimal text through String.valueOf; 0 when it was never set.
     */
    private int nums;
    private float money;
    private float total;
    private String gameOrder;
    private String productID;
    private String productName;
    private String roleID;
    private String roleName;
    private int roleLevel;
    /**
     * A string here, passed to the request as it stands, unlike the int serverID in UserExtraData.
     */
    private String serverID;
    private String serverName;
    private String notifyUrl;
    private String extension;
    /**
     * Uploaded under the parameter name gameSign, never as sign.
     */
    private String sign;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getIsH5game() {
        return isH5game;
    }

    public void setIsH5game(String isH5game) {
        this.isH5game = isH5game;
    }

    public String getIsClientPay() {
        return isClientPay;
    }

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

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

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

/*
 * Holds one order: thirteen values fixed by the constructor as the game passed them, plus payUrl
 * and orderId, which start null and are filled in later through their setters. The constructor
 * assigns arguments by position and renames only userId to uid, so call sites must keep this exact
 * order. Every value, price included, stays a string with no parsing or checks, and nulls are
 * stored as given.
 */
package com.sdk.inner.base;

/**
 * One order as the game asked for it, plus the order id the pay server gives it.
 */
public class PayParam {

    private String uid;
    private String userName;
    /**
     * Kept as text exactly as passed; no unit or number format is checked here.
     */
    private String price;
    private String serverName;
    private String serverId;
    private String roleName;
    private String roleID;
    private String roleLevel;
    private String goodsName;
    private String goodsID;
    private String cpOrder;
    private String extendstr;
    /**
     * Passed in by the game and stored as is; nothing here computes or checks it.
     */
    private String sign;
    private String payUrl;
    private String orderId;

    public PayParam(String userId, String userName, String price, String serverName, String serverId,
                    String roleName, String roleID, String roleLevel, String goodsName, String goodsID,
                    String cpOrder, String extendstr, String sign) {
        this.uid = userId;
        this.userName = userName;
        this.price = price;
        this.serverName = serverName;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleID = roleID;
        this.roleLevel = roleLevel;
        this.goodsName = goodsName;
        this.goodsID = goodsID;
        this.cpOrder = cpOrder;
        this.extendstr = extendstr;
        this.sign = sign;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPrice() {
        return price;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getSign() {
        return sign;
    }

    public String getPayUrl() {
        return payUrl;
    }

    /**
     * getPayUrl returns null until this is called; the same holds for setOrderId and getOrderId.
     */
    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

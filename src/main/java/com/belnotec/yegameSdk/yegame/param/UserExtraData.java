/*
 * Mutable bean of role data the game submits through BelnoTecSDK.sdkSubmit.
 * UserPlugin.submitExtraData sends it to the channel SDK, converting the int and long fields to
 * text, and also reports dataType 2 and 4 to UploadManager. VerifyApi.submitExtraData posts the
 * same fields to the merge server.
 */
package com.belnotec.yegameSdk.yegame.param;

/**
 * 游戏上报的角色数据；dataType 2 创建角色，3 进入游戏，4 角色升级
 */
public class UserExtraData {

    private int dataType;
    private String userID;
    private String userName;
    private String roleID;
    private String roleName;
    /**
     * A string here, unlike the int roleLevel in PayParams and OrderParams, and passed on without
     * conversion.
     */
    private String roleLevel;
    /**
     * Sent as the decimal text of the long; this code fixes no unit for it.
     */
    private long roleCTime;
    private String payLevel;
    /**
     * An int here, while PayParams and OrderParams hold strings; callers convert it with
     * String.valueOf, so 12 becomes "12".
     */
    private int serverID;
    private String serverName;
    private String extension;
    /**
     * Sent as text; it reads 0 when never set.
     */
    private int roleZsLevel;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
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

    public int getRoleZsLevel() {
        return roleZsLevel;
    }

    public void setRoleZsLevel(int roleZsLevel) {
        this.roleZsLevel = roleZsLevel;
    }
}

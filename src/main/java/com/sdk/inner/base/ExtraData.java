/*
 * Carries one role report as strings fixed at construction, except serverID, which setServerID can
 * replace later. The constructor stores its twelve arguments in order and renames three of them:
 * userId becomes uid, payLevel becomes rechargeLV and roleCTime becomes roleCreateTime, so the
 * getters follow the field names and not the parameter names. Levels and the creation time stay as
 * strings, with no parsing or checks, and nulls are stored as given.
 */
package com.sdk.inner.base;

/**
 * Role data the game reports on entering a server, creating or levelling a role.
 */
public class ExtraData {

    private String uid;
    private String type;
    private String userName;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLV;
    private String rechargeLV;
    private String extendstr;
    private String roleCreateTime;
    private String roleZsLevel;

    /**
     * Arguments are assigned by position, so two swapped adjacent strings at a call site still
     * compile; callers must keep this order.
     */
    public ExtraData(String userId, String type, String userName, String serverID, String serverName,
                     String roleID, String roleName, String roleLV, String payLevel, String extendstr,
                     String roleCTime, String roleZsLevel) {
        this.uid = userId;
        this.type = type;
        this.userName = userName;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLV = roleLV;
        this.rechargeLV = payLevel;
        this.extendstr = extendstr;
        this.roleCreateTime = roleCTime;
        this.roleZsLevel = roleZsLevel;
    }

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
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

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public String getRechargeLV() {
        return rechargeLV;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleZsLevel() {
        return roleZsLevel;
    }
}

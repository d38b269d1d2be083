/*
 * Parses the data object of a login reply once, in the constructor. optInt gives 0 when a key is
 * missing or not numeric, so each boolean is true only for an exact value of 1. For example,
 * is_adult of 2 gives false.
 */
package com.sdk.inner.base;

import org.json.JSONObject;

/**
 * The account state from the data object of a login reply.
 */
public class LoginResult {

    private String username;
    private int trueNameSwitch;
    private boolean trueName;
    private boolean adult;
    private boolean heartBeat;

    public LoginResult(JSONObject data) {
        username = data.optString("username");
        trueNameSwitch = data.optInt("truename_switch");
        trueName = data.optInt("is_truename") == 1;
        adult = data.optInt("is_adult") == 1;
        heartBeat = data.optInt("heartbeat") == 1;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the raw truename_switch int, 0 when absent, not a flag.
     */
    public int isTrueNameSwitch() {
        return trueNameSwitch;
    }

    public boolean isTrueName() {
        return trueName;
    }

    /**
     * Only trueName and adult can change after parsing; the other fields stay as read.
     */
    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean getHeartBeat() {
        return heartBeat;
    }
}

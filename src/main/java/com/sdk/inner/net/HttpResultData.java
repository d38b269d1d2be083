package com.sdk.inner.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed reply: state ({"code":..,"msg":..}) and data.
 */
public class HttpResultData {

    public JSONObject state;
    public JSONObject data;

    /** The reply as JSON text: {"state":{...},"data":{...}}. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

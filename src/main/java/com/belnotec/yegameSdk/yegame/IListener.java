/*
 * Results reported to the game: init, result codes, login token, logout, paid order id and exit.
 */
package com.belnotec.yegameSdk.yegame;

import com.belnotec.yegameSdk.yegame.verify.SDKToken;

public interface IListener {

    void onInit();

    void onResult(int code, String msg);

    void onLoginResult(SDKToken token);

    void onLogout();

    void onPayResult(String orderId);

    void onExit();
}

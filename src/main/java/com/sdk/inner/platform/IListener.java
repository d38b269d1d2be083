/*
 * Reports init, login, logout, payment, game entry, ID verification and coded results from the SDK
 * back to the game.
 */
package com.sdk.inner.platform;

import com.sdk.inner.base.LoginResult;

/**
 * Callbacks from ControlCenter to the game.
 */
public interface IListener {

    void onResult(int code, String msg);

    void onInit();

    void onLoginResult(LoginResult result);

    void onLogout();

    void onPayResult(String orderId);

    void onEnterGameResult();

    void onIDVerification();
}

package com.sdk.inner.platform;

/**
 * Told after a successful registration.
 */
public interface RegListener {

    void onRegister();
}

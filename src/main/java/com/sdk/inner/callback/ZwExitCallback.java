package com.sdk.inner.callback;

/**
 * Answers of the exit dialog.
 */
public interface ZwExitCallback {

    void onContinue();

    void onExitGame();
}

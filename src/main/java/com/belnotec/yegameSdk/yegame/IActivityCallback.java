/*
 * Lifecycle hooks registered with YeGameSdk; BelnoTecSDK's implementation forwards some of them to
 * ChannelSDK and UploadManager.
 */
package com.belnotec.yegameSdk.yegame;

import android.app.Activity;
import android.content.Intent;

public interface IActivityCallback {

    void onCreate();

    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

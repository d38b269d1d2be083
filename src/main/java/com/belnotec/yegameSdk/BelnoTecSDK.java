/*
 * Entry point the game shell calls: a lazily created singleton that forwards init, login, logout,
 * account switch, pay, role submission and lifecycle events to YeGameSdk, UserPlugin or
 * ChannelSDK. sdkInit configures YeGameSdk and registers activityCallback, whose handlers send
 * start, resume, pause, destroy and activity-result events on to ChannelSDK and UploadManager. The
 * sdkon* methods only pass the game activity's events into YeGameSdk's dispatch methods. sdkExit
 * and the callback handlers take their activity from YeGameSdk rather than from a field here.
 */
package com.belnotec.yegameSdk;

import android.app.Activity;
import android.content.Intent;

import com.belnotec.yegameSdk.yegame.IActivityCallback;
import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.impl.UploadManager;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.plugin.UserPlugin;
import com.sdk.ChannelSDK;
import com.sdk.inner.callback.ZwExitCallback;

/**
 * 游戏壳调用的 SDK 入口，每个调用都交给 YeGameSdk
 */
public class BelnoTecSDK {

    private static BelnoTecSDK instance;

    /** 把界面生命周期转给渠道 SDK 和上报 **/
    private final IActivityCallback activityCallback = new IActivityCallback() {
        @Override
        public void onCreate() {
        }

        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onStart() {
            // Start is reported only to UploadManager; the channel SDK receives no start event.
            UploadManager.getInstance().onStart(YeGameSdk.getInstance().getActivity());
        }

        @Override
        public void onRestart() {
        }

        @Override
        public void onResume() {
            // Resume and pause go to both receivers, the channel SDK first and UploadManager
            // second.
            ChannelSDK.getInstance().onActivityResume();
            UploadManager.getInstance().onResume(YeGameSdk.getInstance().getActivity());
        }

        @Override
        public void onPause() {
            ChannelSDK.getInstance().onActivityPause();
            UploadManager.getInstance().onPause(YeGameSdk.getInstance().getActivity());
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
            // Destroy reaches only the channel SDK; UploadManager is not told about it.
            ChannelSDK.getInstance().onActivityDestroy();
        }

        @Override
        public void onNewIntent(Intent intent) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code, result code and data are forwarded to the channel SDK unchanged.
            ChannelSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    };

    private BelnoTecSDK() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static BelnoTecSDK getInstance() {
        if (instance == null) {
            instance = new BelnoTecSDK();
        }
        return instance;
    }

    public void setSdkListener(BelnoTecListener listener) {
        // This class keeps no reference to the listener; it is handed straight to
        // YeGameSdk.addListener.
        YeGameSdk.getInstance().addListener(listener);
    }

    /**
     * Runs four steps in a fixed order: parameters read through the activity, then the app id and
     * key, then registering activityCallback, and last setupActivity with the debug flag.
     */
    public void sdkInit(Activity activity, boolean debug, String appId, String appKey) {
        YeGameSdk.getInstance().initSdkParams(activity);
        YeGameSdk.getInstance().setAppInfo(appId, appKey);
        YeGameSdk.getInstance().addActivityCallback(activityCallback);
        YeGameSdk.getInstance().setupActivity(activity, debug);
    }

    public void sdkLogin() {
        YeGameSdk.getInstance().login();
    }

    public void sdkLogout() {
        // Logout is posted to the main thread, whereas sdkSwitch calls UserPlugin directly on the
        // caller's thread.
        YeGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance().logout();
            }
        });
    }

    public void sdkSwitch() {
        // Whether this logs out or opens login depends on the channel's current login state; see
        // UserPlugin.switchLogin.
        UserPlugin.getInstance().switchLogin();
    }

    public void sdkExit() {
        // Only the exit-game branch has an effect; choosing continue just writes a log line.
        ChannelSDK.getInstance().exit(YeGameSdk.getInstance().getActivity(), new ZwExitCallback() {
            @Override
            public void onContinue() {
                LogUtil.i("exit dialog: continue");
            }

            @Override
            public void onExitGame() {
                // Exit is reported to UploadManager before YeGameSdk.notifyExit is called.
                UploadManager.getInstance().onExit();
                YeGameSdk.getInstance().notifyExit();
            }
        });
    }

    public void sdkPay(PayParams params, boolean serverCreated) {
        YeGameSdk.getInstance().pay(params, serverCreated);
    }

    public void sdkSubmit(UserExtraData data) {
        YeGameSdk.getInstance().submitUserExtra(data);
    }

    public void sdkRunOnMainThread(Runnable runnable) {
        YeGameSdk.getInstance().runOnMainThread(runnable);
    }

    /**
     * The sdkon* methods below add nothing of their own; each one calls the matching YeGameSdk
     * dispatch method.
     */
    public void sdkonActivityResult(int requestCode, int resultCode, Intent data) {
        YeGameSdk.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    public void sdkonStart() {
        YeGameSdk.getInstance().dispatchOnStart();
    }

    public void sdkonRestart() {
        YeGameSdk.getInstance().dispatchOnRestart();
    }

    public void sdkonResume() {
        YeGameSdk.getInstance().dispatchOnResume();
    }

    public void sdkonPause() {
        YeGameSdk.getInstance().dispatchOnPause();
    }

    public void sdkonStop() {
        YeGameSdk.getInstance().dispatchOnStop();
    }

    public void sdkonDestroy() {
        YeGameSdk.getInstance().dispatchOnDestroy();
    }

    public void sdkonNewIntent(Intent intent) {
        YeGameSdk.getInstance().dispatchOnNewIntent(intent);
    }
}

/*
 * Connects the game to the channel SDK for login, logout, account switch, role reports and the
 * float menu, and routes the channel's callbacks back into YeGameSdk and UploadManager. init must
 * run first: it initialises ControlCenter with the current activity, fills BaseInfo with the
 * device id, SDK version code and game version name, installs channelListener and a registration
 * hook, and only then calls wdInital. When the channel reports init, the listener notifies
 * YeGameSdk and starts UploadManager on a worker thread. A login result becomes a uid/token JSON
 * string for YeGameSdk.verifyLoginToken, and payment success is reported together with the
 * PayParams that PayPlugin kept.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.impl.UploadManager;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.sdk.ChannelListener;
import com.sdk.ChannelSDK;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.RegListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户插件：把登录、角色上报、悬浮窗交给渠道 SDK，并把渠道的结果交回 YeGameSdk
 */
public class UserPlugin {

    private static UserPlugin instance;

    /**
     * A single listener object used for the plugin's whole lifetime; handlers other than onInit
     * look up the activity from YeGameSdk at the moment they fire.
     */
    private final ChannelListener channelListener = new ChannelListener() {
        @Override
        public void onInit() {
            // YeGameSdk hears about init first, on the callback's own thread, before the upload
            // work is started.
            YeGameSdk.getInstance().onInitSuccess();
            // Captured once, so the worker thread uses the activity that was current when init was
            // reported.
            final Activity activity = YeGameSdk.getInstance().getActivity();
            // UploadManager.init 会请求网络，放到工作线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs before onLaunchApp on the same thread, so the launch report is made
                    // only after UploadManager.init has returned.
                    UploadManager.getInstance().init(activity, ControlCenter.getInstance().getBaseInfo());
                    UploadManager.getInstance().onLaunchApp(activity);
                }
            }).start();
        }

        @Override
        public void onResult(int code, String msg) {
            YeGameSdk.getInstance().notifyResult(code, msg);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            // The channel's LoginResult argument is not read; uid and session id come from
            // ControlCenter's BaseInfo and give text like {"uid":…,"token":…}.
            BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
            JSONObject token = new JSONObject();
            try {
                token.put("uid", baseInfo.gUid);
                token.put("token", baseInfo.gSessionId);
            } catch (JSONException e) {
                // put throws only for a null key or a non-finite number, and neither occurs here;
                // if it ever did, the JSON built so far would still be sent.
                e.printStackTrace();
            }
            // The token text goes to YeGameSdk.verifyLoginToken first, and the login is then
            // reported to UploadManager.
            YeGameSdk.getInstance().verifyLoginToken(token.toString());
            UploadManager.getInstance().onLogin(YeGameSdk.getInstance().getActivity());
        }

        @Override
        public void onLogout() {
            // A channel-side logout is passed to YeGameSdk.logout; SessionPlugin is not called
            // here.
            YeGameSdk.getInstance().logout();
        }

        @Override
        public void onPayResult(String orderId) {
            LogUtil.i("channel pay success, orderId:" + orderId);
            YeGameSdk.getInstance().onPaySuccess(orderId);
            // Uses the PayParams stored by the most recent PayPlugin.pay call, which is null if
            // pay never ran; orderId comes from the channel.
            UploadManager.getInstance().onPay(PayPlugin.getInstance().getPayParams(), YeGameSdk.getInstance().getActivity());
        }

        @Override
        public void onEnterGameResult() {
            LogUtil.i("channel enterGame result");
        }

        @Override
        public void onIDVerification() {
            LogUtil.i("channel IDVerification success");
        }
    };

    private UserPlugin() {
    }

    public static UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    /**
     * sdkChannelId is only logged and has no other effect.
     */
    public void init(int sdkChannelId) {
        LogUtil.i("UserPlugin init, sdkChannelId:" + sdkChannelId);
        final Activity activity = YeGameSdk.getInstance().getActivity();
        // ControlCenter is initialised before getBaseInfo is called, so the fields set below go
        // into the object it returns after setup.
        ControlCenter.getInstance().applicationInit(activity);

        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        baseInfo.UUID = YeGameSdk.getInstance().getDeviceId();
        baseInfo.sdkVersion = YeGameSdk.getInstance().getSdkVersionCode();
        try {
            // If the package lookup fails, gameVer keeps its earlier value and init continues.
            baseInfo.gameVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The listeners are installed before wdInital, so a callback fired during initialisation
        // already has a receiver.
        ChannelSDK.getInstance().wdSetListener(channelListener);
        ControlCenter.getInstance().setRegListener(new RegListener() {
            @Override
            public void onRegister() {
                // Uses the activity captured when init ran, not one looked up when the
                // registration event arrives.
                UploadManager.getInstance().onRegister(activity);
            }
        });
        ChannelSDK.getInstance().wdInital(activity, YeGameSdk.getInstance().getAppId(), YeGameSdk.getInstance().getAppLoginKey());
    }

    public void login() {
        ChannelSDK.getInstance().wdLogin();
    }

    public void logout() {
        ChannelSDK.getInstance().wdLogout();
    }

    /**
     * 切换账号：已登录时注销（渠道注销后会自己打开登录界面），未登录时直接打开登录界面
     */
    public void switchLogin() {
        if (ControlCenter.getInstance().isLogin()) {
            ChannelSDK.getInstance().wdLogout();
        } else {
            ChannelSDK.getInstance().wdLogin();
        }
    }

    public void submitExtraData(UserExtraData data) {
        // Every report goes to the channel SDK first, whatever its dataType; int and long fields
        // become decimal text, e.g. serverID 12 becomes "12".
        ChannelSDK.getInstance().wdSubExtraData(String.valueOf(data.getDataType()),
                String.valueOf(data.getServerID()), data.getServerName(), data.getRoleID(), data.getRoleName(),
                data.getRoleLevel(), data.getPayLevel(), data.getExtension(),
                String.valueOf(data.getRoleCTime()), String.valueOf(data.getRoleZsLevel()));

        // 2: 创建角色，4: 角色升级（与 ControlCenter.enterGame 的类型一致）
        if (data.getDataType() == 2) {
            // Only types 2 and 4 also reach UploadManager; type 3 and any other value go to the
            // channel alone, and the two empty strings are passed as they stand.
            UploadManager.getInstance().onCreateRole(data.getRoleID(), data.getRoleName(), data.getRoleLevel(), "",
                    String.valueOf(data.getServerID()), data.getServerName(), String.valueOf(data.getRoleCTime()), "");
        } else if (data.getDataType() == 4) {
            UploadManager.getInstance().onUpgrade(data.getRoleID(), data.getRoleName(), data.getRoleLevel(), "",
                    String.valueOf(data.getServerID()), data.getServerName(), String.valueOf(data.getRoleCTime()), "");
        }
    }

    public void openFloatWindow() {
        // Uses the same channel call as hideFloatWindow, passing 1 here and 2 there.
        ChannelSDK.getInstance().wdSetFloatMenu(1);
    }

    public void hideFloatWindow() {
        ChannelSDK.getInstance().wdSetFloatMenu(2);
    }

    /**
     * This and the three methods after it only log; nothing reaches the channel SDK.
     */
    public void sendEvent(String event) {
        LogUtil.i("sendEvent not supported by the channel: " + event);
    }

    public void sendGameData(String gameData) {
        LogUtil.i("sendGameData not supported by the channel: " + gameData);
    }

    public void openForum() {
        LogUtil.i("openForum not supported by the channel");
    }

    public void showChannelPanel() {
        LogUtil.i("showChannelPanel not supported by the channel");
    }
}

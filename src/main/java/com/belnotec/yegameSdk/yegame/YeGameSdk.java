/*
 * Acts as a single process-wide entry point that connects a game activity to login, payment,
 * sharing and event plugins, and forwards activity lifecycle calls to one registered callback.
 * setupActivity stores the activity and starts init. Init waits for the device identifier, then
 * gets an init JSON either from the server (when the "mergeswitch" meta-data is true) or from a
 * locally built default. It parses that JSON for the channel and flags, then initializes the user
 * and pay plugins with the channel id. Public operations check the shared flags `initialized` and
 * `loggedIn` and run plugin calls on the main thread. Results go back to the game through the
 * single IListener, which receives negative codes for init, login, order and submit failures.
 */
package com.belnotec.yegameSdk.yegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.belnotec.yegameSdk.yegame.plugin.PayPlugin;
import com.belnotec.yegameSdk.yegame.plugin.SessionPlugin;
import com.belnotec.yegameSdk.yegame.plugin.SharePlugin;
import com.belnotec.yegameSdk.yegame.plugin.UserPlugin;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.SDKParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.verify.SDKToken;
import com.belnotec.yegameSdk.yegame.verify.VerifyApi;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class YeGameSdk {
    /**
     * Created lazily by getInstance, and every later call shares it.
     */
    private static YeGameSdk instance;
    /**
     * The game activity given to setupActivity; dialogs, toasts, meta-data reads and UI-thread
     * posts all go through it, so most methods need setupActivity to have run first.
     */
    private Activity activity;
    /**
     * Holds the OAID when the identifier SDK supplies one, otherwise a generated UUID; it stays
     * null until the OnSupport callback in initOaid has run.
     */
    private String deviceId;
    //SDK参数
    private SDKParams sdkParams;
    /**
     * Meta-data bundle loaded by initSdkParams along with sdkParams.
     */
    private Bundle metaBundle;
    //应用信息
    private String appId, appLoginKey;
    //渠道信息
    private String channelId;
    /**
     * sdkChannelId comes from "sdkChannelID" in the init JSON and is passed to the plugins.
     * isH5Game is 1 when the init extension has a non-empty gameUrl, and it is sent with every
     * server order.
     */
    private int sdkChannelId = 0, isH5Game = 0;
    //用户信息
    private String sdkUserId = "0", userId = "0";
    //sdk Token
    private SDKToken loginToken = null;
    /**
     * Written by signOrder with the raw response of the order request; it is null when the request
     * failed or was interrupted.
     */
    private String orderResult = null;
    /**
     * Shown in the init error dialog and passed with code -10. It is overwritten by the init
     * response's "msg", by setupActivity when there is no network, and by notifyResult(-10, ...).
     */
    String initErrorMsg = "初始化错误";
    //支付平台的订单号
    private String orderId = "";
    private String spareText1 = "", spareText2 = "", spareText3 = "";
    /**
     * Only onInitSuccess sets this to true; notifyResult with code -10 and a failed
     * parseInitResult set it back to false.
     */
    private boolean initialized = false;
    /**
     * The raw init response, stored only when parseInitResult accepted it.
     */
    private String initJson;
    private boolean loggedIn = false;
    private boolean debugMode = false;
    /**
     * Written on a background thread in verifyLoginToken and then read on the UI thread; it is
     * separate from loginToken, which keeps only successful tokens.
     */
    SDKToken sdkToken;
    /**
     * Both come from the init JSON as "0"/"1" strings. checkAccountPwd "1" stops login from
     * starting the automatic flow, and banSimulator "1" blocks emulators.
     */
    private String checkAccountPwd = "0", banSimulator = "0";
    /**
     * Bound to the main looper at construction, so posts made from any thread run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * addListener keeps at most one entry, yet each notification still loops over the list.
     */
    private List<IListener> listeners = new ArrayList<>();
    /**
     * Like listeners, this holds at most one callback because addActivityCallback only adds to an
     * empty list.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<>(1);
    /**
     * Read from the "EmulatorAccess" meta-data at the start of initOaid; a missing value parses as
     * false.
     */
    public boolean emulatorAccess = false;

    private YeGameSdk() {
    }

    /**
     * Filled by setupActivity from the "zhangwan_real_appid" meta-data.
     */
    public String zhangwanAppId;


    /**
     * Starts init by asking the identifier SDK for the OAID; everything after that happens inside
     * its OnSupport callback.
     */
    private void initOaid() {
        emulatorAccess = Boolean.parseBoolean(SDKTools.getMetaData(activity, "EmulatorAccess"));

        try {
            MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    // An empty or null OAID falls back to a UUID from CommonFunctionUtils, so
                    // deviceId is set on every path through the callback.
                    if(!TextUtils.isEmpty(idSupplier.getOAID())) {
                        deviceId = idSupplier.getOAID();
                    }else{
                        deviceId = CommonFunctionUtils.creatUUID(activity);
                    }

                    LogUtil.i("the uuid is " + deviceId);

                    String result;

                    // With mergeswitch true the init data comes from the server; otherwise the
                    // locally built JSON, which always has code 1, is parsed instead, so a missing
                    // or false meta-data value never fails here.
                    if(Boolean.parseBoolean(SDKTools.getMetaData(activity, "mergeswitch"))){
                        result = VerifyApi.requestInit();
                    }else{
                        result = buildInitJson();
                    }


                    // On failure initialized is cleared twice, here and in notifyResult, and the
                    // listener gets -10 with the server's message.
                    if(!parseInitResult(result)){
                        LogUtil.e("init faile." + initErrorMsg);
                        initialized = false;
                        notifyResult(-10, initErrorMsg);
                    }else {

                        initJson = result;

                        // parseChannelConfig also updates checkAccountPwd, banSimulator and
                        // isH5Game, so the emulator check below must come after it.
                        sdkChannelId =  parseChannelConfig(result);
                        // When the init data bans emulators and the device is detected as one, the
                        // plugins are never initialized; the only way out of the non-cancelable
                        // dialog is to finish the activity and end the process.
                        if (banSimulator.equals("1") && EmulatorDetectUtil.isEmulator()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("提示");
                                    builder.setMessage("请使用手机设备进行游戏");
                                    builder.setCancelable(false);
                                    builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                            System.exit(0);
                                        }
                                    });
                                    builder.show();
                                }
                            });

                        } else {
                            // Plugin init is posted to the main thread because the OnSupport
                            // callback may run on another thread.
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyChannel(sdkChannelId);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown by InitSdk itself; exceptions thrown later inside the
            // callback are not caught here.
            notifyResult(-10, initErrorMsg);
        }
    }

    /**
     * Builds an init response with state code 1, sdkChannelID 2, no gameUrl and both flags 0, so
     * it always passes parseInitResult and yields channel 2 with isH5Game 0. appId and appLoginKey
     * must be set through setAppInfo first, or they appear as the text "null".
     */
    private String buildInitJson(){
        String result =
                "{\"state\":{\"code\":1,\"msg\":\"\"},\"data\":{\"extension\":{\"appid\":\"" + appId + "\",\"appLoginKey\":\"" + appLoginKey + "\"},\"sdkChannelID\":2,\"adExtension\":\"\",\"isCheckAccountPwd\":\"0\",\"isBanSimulator\":0}}";
        LogUtil.i(result);

        return  result;
    }

    /**
     * "重试" reruns the whole init path through initSdk; "退出" finishes the activity and ends the
     * process.
     */
    private void showInitErrorDialog(){
        LogUtil.e("context:" +activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("错误");
        builder.setMessage("未初始化成功:" + initErrorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initSdk();
            }
        });
        builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        builder.show();
    }

    //自动登录
    private void autoLogin() {
        // Forces the automatic flow, so a failed verification afterwards reports -60 instead of
        // calling login again.
        checkAccountPwd = "0";
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserPlugin.getInstance().login();
            }
        });
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static YeGameSdk getInstance() {
        if (instance == null)
            instance = new YeGameSdk();

        return instance;
    }

    /**
     * A failure in either plugin's init is only printed. If the user plugin throws, the pay plugin
     * is not initialized.
     */
    private void notifyChannel(int sdkChannelId) {
        try {
            UserPlugin.getInstance().init(sdkChannelId);
            PayPlugin.getInstance().init(sdkChannelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only loggedIn; the stored token and user ids remain until the next successful login.
     */
    public void notifyExit() {
        loggedIn = false;
        for (IListener listener : listeners) {
            listener.onExit();
        }
    }

    public void dispatchOnCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onCreate");
                callback.onCreate();
            }
        }
    }

    public void dispatchOnStart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onStart");
                callback.onStart();
            }
        }
    }

    /**
     * Posted with a Handler on the calling thread's looper and delayed 800 ms, so callbacks see
     * onPause later than the activity does. The list is read when the delay ends, not when the
     * call is made.
     */
    public void dispatchOnPause() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onPause");
                        callback.onPause();
                    }
                }
            }
        }, 800);
    }

    /**
     * Same 800 ms delay as dispatchOnPause, so onResume reaches callbacks after the activity has
     * already resumed.
     */
    public void dispatchOnResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onResume");
                        callback.onResume();
                    }
                }
            }
        }, 800);
    }

    public void dispatchOnStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onStop");
                callback.onStop();
            }
        }
    }

    public void dispatchOnDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onDestroy");
                callback.onDestroy();
            }
        }
    }

    public void dispatchOnRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onRestart");
                callback.onRestart();
            }
        }
    }

    /**
     * Only delegates to launchPay, which moves the plugin call to the main thread.
     */
    private void startPay(final PayParams payParams) {
        launchPay(payParams);
    }

    /**
     * Returns the raw order response, or null when init has not succeeded or the request was
     * interrupted or failed. The calling thread waits for the result, because get() returns
     * doInBackground's value, which is also kept in orderResult.
     */
    public String signOrder(final OrderParams params) {
        String result = null;
        if (!initialized) {
            showInitErrorDialog();
        } else {
            orderResult = null;
            try {
                // userId must be numeric text; before login it is "0", so the order carries uid 0.
                params.setUid(Integer.parseInt(userId));
                orderResult = (String) new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return signInBackground(objects);
                    }

                    protected String signInBackground(Object... objects) {
                        // Runs SDKTools.checkPermission on the background thread before the order
                        // request.
                        SDKTools.checkPermission(activity);
                        return VerifyApi.requestOrder(params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        onSigned((String) o);
                    }

                    // Left empty, so the post-execute step has no effect; the caller gets the
                    // value only through get().
                    protected void onSigned(String result) {
                    }
                }.execute(new Object[]{}).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            result = orderResult;
        }
        return result;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onActivityResult");
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Code -10 marks init as failed and stores the message. Other codes used here are -40 (not
     * logged in), -50 (order failed), and -60 (login verification failed), and every code is
     * forwarded to the listener.
     */
    public void notifyResult(int code, String msg) {
        if (code == -10) {
            initialized = false;
            initErrorMsg = msg;
            LogUtil.e("init faile!!!" + initErrorMsg);
        }
        for (IListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Forwards the activity to callbacks after an 800 ms delay on the calling thread's looper.
     * setupActivity calls it before reading meta-data or starting init.
     */
    public void dispatchOnCreateWithActivity(final Activity act) {
        Log.e("MergeSDK", "onCreate" + act);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onCreate");
                        callback.onCreate(act);
                    }
                }
            }
        }, 800);
    }

    /**
     * A different activity already stored is finished before the new one replaces it; passing the
     * same activity again keeps it.
     */
    public void setupActivity(Activity act, Boolean debug) {
        if (this.activity != null && !this.activity.equals(act)) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            this.activity.finish();
        }
        this.activity = act;
        dispatchOnCreateWithActivity(this.activity);
        String logDebug = SDKTools.getMetaData(act, "LOG_DEBUG");
        zhangwanAppId = SDKTools.getMetaData(act,"zhangwan_real_appid");
        // A LOG_DEBUG meta-data value overrides the debug argument; for example "true" enables
        // debug mode even when false was passed.
        if (logDebug != null)
            debug = Boolean.parseBoolean(logDebug);
        Log.e("MergeSDK", "" + debug);
        debugMode = debug;
        // Without a network the error dialog is shown instead of init; its retry button calls
        // initSdk directly and skips this check.
        if (SDKTools.isNetworkAvailable(act)) {
            initSdk();
        } else {
            initErrorMsg = "网络连接失败";
            showInitErrorDialog();
        }

    }

    /**
     * Must run before setAppInfo and getSdkVersionCode, which read sdkParams and fall back to
     * defaults while it is null.
     */
    public void initSdkParams(Context context) {
        ParamsLoader.getInstance().load(context);
        sdkParams = ParamsLoader.getInstance().getSDKParams(context);
        metaBundle = ParamsLoader.getInstance().getMetaData(context);
    }

    public void dispatchOnNewIntent(Intent intent) {
        if (activityCallbacks != null) {

            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onNewIntent");
                callback.onNewIntent(intent);
            }
        }
    }

    /**
     * A callback is added only when the list is empty, so a second, different callback is ignored.
     * Null and duplicates are ignored too.
     */
    public void addActivityCallback(IActivityCallback callback) {
        if (activityCallbacks.contains(callback))
            return;
        if (activityCallbacks.size() == 0 && callback != null)
            activityCallbacks.add(callback);
    }

    /**
     * Like addActivityCallback, only the first non-null listener is kept, and every later one is
     * dropped.
     */
    public void addListener(IListener listener) {
        if (listeners.contains(listener))
            return;
        if (listeners.size() == 0 && listener != null)
            listeners.add(listener);
    }

    /**
     * Before init succeeds this returns silently instead of showing the error dialog. When already
     * logged in, the stored token is sent again without a new verification.
     */
    public void login() {
        LogUtil.i("cp click login");
        if (!initialized)
            return;

        if (loggedIn) {
            LogUtil.i("islogined");
            for (IListener listener : listeners) {
                listener.onLoginResult(loginToken);
            }
        }else{
            // With checkAccountPwd "1" only a log line is written and no login starts.
            if ("1".equals(checkAccountPwd)) {
                LogUtil.d("showLoginDialog");
            }else{
                // The Timer fires on its own thread after 500 ms, and autoLogin then posts the
                // plugin login to the main thread.
                new Timer().schedule((new TimerTask() {
                    @Override
                    public void run() {
                        autoLogin();
                    }
                }), 500);
            }
        }
    }

    /**
     * With serverCreated and mergeswitch both true, a platform order is created first and payment
     * starts only after that succeeds. Otherwise the params go straight to the pay plugin.
     */
    public void pay(final PayParams params, final boolean serverCreated) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            //自有订单
            if (serverCreated && Boolean.parseBoolean(SDKTools.getMetaData(activity, "mergeswitch"))) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The order request runs on a new thread, and the response is handled back
                        // on the UI thread of the stored activity.
                        final String result = VerifyApi.requestOrder(buildOrderParams(params));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (result == null) {
                                    LogUtil.e("获取订单失败,result:" + result);
                                    notifyResult(-50, "获取订单失败,result:" + result);
                                } else {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        JSONObject state = obj.optJSONObject("state");
                                        JSONObject data = obj.optJSONObject("data");
                                        int code = state.optInt("code", 0);
                                        // Any code other than 1 counts as failure, and the
                                        // listener gets -50 without the server's message.
                                        if (code != 1) {
                                            String msg = state.optString("msg", "获取订单失败");
                                            notifyResult(-50, "获取订单失败");
                                            LogUtil.e("获取订单失败. state = " + code + "; msg = " + msg);
                                            return;
                                        }

                                        LogUtil.e("获取订单成功,result:" + result);
                                        // The platform order id and extension overwrite the values
                                        // the game passed in params, so the pay plugin receives
                                        // the server's values.
                                        orderId = data.optString("orderID");
                                        String extension = data.optString("extension");
                                        params.setOrderID(orderId);
                                        params.setExtension(extension);

                                    } catch (JSONException e) {
                                        LogUtil.e("获取订单异常,result:" + result);
                                        e.printStackTrace();
                                        // A response that is not valid JSON stops payment after
                                        // logging, and no listener result is sent.
                                        return;
                                    }
                                    startPay(params);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                startPay(params);
            }
        }
    }

    /**
     * Copies the game's payment fields into a server order and marks it as a client payment with
     * the current uid and the H5 flag.
     */
    private OrderParams buildOrderParams(PayParams params) {
        OrderParams orderParams = new OrderParams();

        orderParams.setIsH5game(""+ isH5Game);
        orderParams.setIsClientPay("1");
        orderParams.setUid(Integer.parseInt(userId));
        orderParams.setNums(params.getBuyNum());
        // Amounts are sent in fen: price 6 with buyNum 2 gives money 600 and total 1200.
        orderParams.setMoney(params.getPrice() * 100);//价格上传时要转换成分
        orderParams.setTotal(params.getPrice() * params.getBuyNum() * 100);
        orderParams.setGameOrder(params.getOrderID());
        orderParams.setProductID(params.getProductID());
        orderParams.setProductName(params.getProductName());
        orderParams.setRoleID(params.getRoleID());
        orderParams.setRoleName(params.getRoleName());
        orderParams.setRoleLevel(params.getRoleLevel());
        orderParams.setServerID(params.getServerID());
        orderParams.setServerName(params.getServerName());
        orderParams.setNotifyUrl(params.getPayNotifyUrl());
        orderParams.setExtension(params.getExtension());
        orderParams.setSign(params.getSign());
        return orderParams;
    }

    /**
     * The share call is posted to the main thread only after init has succeeded; otherwise the
     * error dialog is shown.
     */
    public void share(final ShareParams params) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SharePlugin.getInstance().share(params);
                }
            });
        }
    }

    private void launchPay(final PayParams params) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("payParams::" + params);
                PayPlugin.getInstance().pay(params);
            }
        });
    }

    /**
     * Needs a logged-in user, or the listener gets -40. The user id and name from the verified
     * token replace the ones the game set.
     */
    public void submitUserExtra(final UserExtraData params) {
        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
        } else {
            params.setUserID(loginToken.getUserID());
            params.setUserName(loginToken.getSdkUsername());
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().submitExtraData(params);
                }
            });
            // With mergeswitch true the same data is also uploaded in the background, and its
            // result is ignored.
            if (Boolean.parseBoolean(SDKTools.getMetaData(activity, "mergeswitch"))) {
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return uploadExtra((Void[]) objects);
                    }

                    protected Void uploadExtra(Void... voids) {
                        VerifyApi.submitExtraData(params);
                        return null;
                    }
                }.execute(new Void[0]);
            }
        }
    }

    /**
     * mainHandler is assigned when the field is declared, so the post branch is taken; the
     * activity branch would only run if it were null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null)
            activity.runOnUiThread(runnable);
    }

    public void sendEvent(final String event) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().sendEvent(event);
                }
            });
        }
    }

    /**
     * channelId uses MERGE_CHANNEL from sdkParams when present, otherwise "2". It is also "2" when
     * initSdkParams has not run yet.
     */
    public void setAppInfo(String appId, String appLoginKey) {
        this.appId = appId;
        this.appLoginKey = appLoginKey;
        channelId = sdkParams != null && sdkParams.contains("MERGE_CHANNEL") ? sdkParams.getString("MERGE_CHANNEL") : "2";
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    /**
     * Does nothing unless mergeswitch is true; the value returned by the verification call is
     * discarded.
     */
    public void submitData(final String data) {
        if (Boolean.parseBoolean(SDKTools.getMetaData(activity, "mergeswitch"))) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return submitDataInBackground((Void[]) objects);
                }

                protected Void submitDataInBackground(Void... aVoid) {
                    VerifyApi.verifyAccount(data);
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    public void sendGameData(final String gameData) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().sendGameData(gameData);
                }
            });
        }
    }

    /**
     * Waits one second in the background, verifies the token through VerifyApi.verifyAccount, and
     * then hands the result to handleLoginToken on the UI thread.
     */
    class TokenVerifyTask extends AsyncTask {

        protected SDKToken verifyToken(String... params) {
            final String token = params[0];
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return VerifyApi.verifyAccount(token);

        }

        protected void onTokenVerified(SDKToken sdkToken) {
            handleLoginToken(sdkToken);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return verifyToken((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onTokenVerified((SDKToken) o);
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getOrderResult() {
        return orderResult;
    }

    /**
     * Produces an SDKToken on a new thread and then handles it on the UI thread of the stored
     * activity, which must not be null.
     */
    public void verifyLoginToken(final String token) {
        new Thread(new Runnable() {
            public void run() {
                if (Boolean.parseBoolean(SDKTools.getMetaData(activity, "mergeswitch"))) {
                    sdkToken = VerifyApi.verifyToken(token);
                } else {
                    // Without mergeswitch, the token string must be JSON with "uid" and "token"
                    // fields, for example {"uid":"12","token":"ab"}. If either field is missing,
                    // this code never marks the token successful and records the exception
                    // message.
                    try {
                        sdkToken = new SDKToken();
                        JSONObject tokenJson = new JSONObject(token);
                        String uid = tokenJson.getString("uid");
                        String bgToken = tokenJson.getString("token");
                        sdkToken.setSuc(true);
                        sdkToken.setbgToken(bgToken);
                        sdkToken.setUserID(uid);
                    } catch (Exception e) {
                        sdkToken.setErrorMsg(e.getMessage());
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        handleLoginToken(sdkToken);
                    }
                });
            }
        }).start();

    }

    /**
     * On success the ids and token are stored, loggedIn is set, and the listener gets the token.
     * On failure the outcome depends on checkAccountPwd.
     */
    private void handleLoginToken(SDKToken token) {
        if (token.isSuc()) {
            sdkUserId = token.getSdkUserID();
            userId = token.getUserID();
            loginToken = token;
            loggedIn = true;
            for (IListener listener : listeners) {
                listener.onLoginResult(token);
            }
        } else {
            // With checkAccountPwd "1", login is called again, and on that path it only logs
            // because the flag is still "1".
            if ("1".equals(checkAccountPwd)) {
                showToast("登录失败:" + token.getErrorMsg());
                login();
            } else {
                LogUtil.e("验证失败:" + token.getErrorMsg());
                notifyResult(-60, "msg:" + token.getErrorMsg());
                showToast("登录失败!");
            }

        }
    }

    public Bundle getMetaBundle() {
        return metaBundle;
    }

    /**
     * Always logs the message, but shows a toast only when an activity is set.
     */
    public void showToast(final String message) {
        LogUtil.e("" + message);
        if (activity != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppLoginKey() {
        return appLoginKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getSdkChannelId() {
        return sdkChannelId;
    }

    /**
     * Returns a new UUID from SDKTools when the OAID callback has not set deviceId yet, so early
     * calls may return a different value than later ones.
     */
    public String getDeviceId() {
        return !TextUtils.isEmpty(deviceId)?deviceId:SDKTools.creatUUID(activity);
    }


    /**
     * Returns an empty string when sdkParams is not loaded or lacks SDK_VERSION_CODE.
     */
    public String getSdkVersionCode() {
        return sdkParams != null && sdkParams.contains("SDK_VERSION_CODE") ? sdkParams.getString("SDK_VERSION_CODE") : "";
    }


    public String getPlatformId() {
        return "2";
    }


    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getUserId() {
        return userId;
    }

    public SDKToken getLoginToken() {
        return loginToken;
    }

    /**
     * Only logs, then starts the OAID step, which runs the rest of init.
     */
    @SuppressLint("StaticFieldLeak")
    public void initSdk() {
        Log.i("MergeSDK", "initSDK");
        initOaid();
    }

    public String getInitJson() {
        return initJson;
    }

    /**
     * openFloatWindow, hideFloatWindow, openForum and showChannelPanel share one pattern: show the
     * init error dialog before init succeeds, otherwise post the plugin call to the main thread.
     */
    public void openFloatWindow() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().openFloatWindow();
                }
            });

        }
    }

    public void hideFloatWindow() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().hideFloatWindow();
                }
            });

        }
    }

    public void openForum() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().openForum();
                }
            });
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void showChannelPanel() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UserPlugin.getInstance().showChannelPanel();
                }
            });

        }
    }

    /**
     * Notifies the listener before telling the session plugin, then clears loggedIn and sets
     * checkAccountPwd back to "0".
     */
    public void logout() {
        for (IListener listener : listeners) {
            listener.onLogout();
        }
        SessionPlugin.getInstance().onLogout();
        loggedIn = false;
        checkAccountPwd = "0";
    }

    /**
     * The only place that sets initialized to true; the empty if changes nothing, and the success
     * log is written once per listener.
     */
    public void onInitSuccess() {
        if (!initialized) {
        }
        initialized = true;
        for (IListener listener : listeners) {
            listener.onInit();
            LogUtil.e("init success!!!");
        }
    }

    // Returns false when the result is empty, not JSON, or its state code is 0
    private boolean parseInitResult(String result){
        boolean isInitOk = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONObject state = obj.optJSONObject("state");
                int code = state.optInt("code", 0);
                initErrorMsg = state.optString("msg");

                // Any non-zero code is accepted, so code 2 passes here even though
                // parseChannelConfig reads the data fields only when the code is 1.
                isInitOk = code == 0 ? false : true;
            } catch (JSONException e) {
                e.printStackTrace();
                isInitOk = false;
            }
        }
        return  isInitOk;
    }


    /**
     * Removes every backslash, and then the quotes around nested objects, so an escaped value such
     * as "extension":"{\"gameUrl\":\"\"}" becomes a real object that optJSONObject can read. It
     * returns the previous sdkChannelId when parsing fails or the code is not 1.
     */
    private int parseChannelConfig(String result) {
        //初始化成功，解析extension.
        String convert = result.replaceAll("\\\\", "")
                .replaceAll("\"\\{", "\\{")
                .replaceAll("\\}\"", "\\}");
        try {
            JSONObject obj = new JSONObject(convert);
            JSONObject state = obj.optJSONObject("state");
            int code = state.optInt("code", 0);
            if (code == 1) {
                JSONObject data = obj.optJSONObject("data");
                // A missing sdkChannelID gives 0, and a missing flag gives "0".
                sdkChannelId = data.optInt("sdkChannelID", 0);
                checkAccountPwd = data.optString("isCheckAccountPwd", "0");
                banSimulator = data.optString("isBanSimulator", "0");
                JSONObject extension = data.optJSONObject("extension");
                String gameUrl = extension.optString("gameUrl", "");
                if(!TextUtils.isEmpty(gameUrl)){//h5游戏
                    isH5Game = 1;
                }else{
                    isH5Game = 0;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sdkChannelId;
    }

    /**
     * Shows a toast, then reports the platform order id from the last server order when there is
     * one, otherwise the id passed in from the channel.
     */
    public void onPaySuccess(String channelOrderId) {
        showToast("充值成功");
        for (IListener listener : listeners) {
            listener.onPayResult(TextUtils.isEmpty(orderId) ? channelOrderId : orderId);
        }
    }
}

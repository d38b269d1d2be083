/*
 * Sends game lifecycle and business events to the attribution tracker that matches the current
 * platform channel; the events are register, login, pay, role creation, level-up, exit, start,
 * launch, resume and pause. Setup on the one shared instance happens in two steps. First,
 * initApplication runs from the application's create hook, keeps the Application, and starts
 * BaiduAction and GismSDK from manifest metadata. Then init asks LoginService whether reporting is
 * on and starts the tracker for the channel. The channel lives in the shared BaseInfo from
 * ControlCenter, and each event method picks a single tracker by comparing that string for
 * equality.
 */
package com.belnotec.yegameSdk.yegame.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.belnotec.yegameSdk.yegame.SDKTools;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.CommonFunctionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state between calls: upload gates most events, gdtInited and appStarted let START_APP be
 * replayed once GDTAction is ready, and resumeContext keeps the last resumed context for that
 * replay.
 */
public class UploadManager {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static UploadManager instance = null;
    /**
     * Channel names that BaseInfo.platformChannel is compared against with String.equals, so a
     * match must be exact and case-sensitive.
     */
    public String juliangChannel = "juliang";//巨量
    public String asgardChannel = "asgardstudio";
    public String gdtChannel = "gdt";//广点通
    public String kuaishouChannel = "kuaishou";//快手
    public String baiduChannel = "baidu";//百度
    public String ucChannel = "uc";//UC

    public String iqiyiChannel = "iqy";//爱奇艺
    private Application application;
    /**
     * Starts true, so any event that arrives before init is let through; init replaces it with the
     * result of the LoginService check.
     */
    private boolean upload = true;
    /**
     * Set only by initGdt; onStart does nothing until it is true.
     */
    private boolean gdtInited = false;
    /**
     * Set by onStart once GDTAction is initialized; initGdt checks it to decide whether to replay
     * onStart.
     */
    private boolean appStarted = false;
    /**
     * Read from metadata in initApplication. GismSDK is initialized only when both values are
     * non-empty, and each UC event branch repeats that test, so events go to GismSDK only after
     * its init has run.
     */
    private String ucAppId;
    private String ucAppName;
    /**
     * The last context passed to onResume, later handed to onStart by initGdt; it is null if no
     * resume has happened yet, and onStart does not use its argument.
     */
    private Context resumeContext;

    private UploadManager() {
    }

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Initializes GDTAction whatever the channel, then replays onStart if it has not yet taken
     * effect, so START_APP can still be logged when the start happened before GDTAction was ready.
     */
    private void initGdt(Application application) {
        Log.i("MergeSDK", "applicationInit=========== gdt");
        GDTAction.init(application,
                SDKTools.getMetaData(application, "gdt_actionId"),
                SDKTools.getMetaData(application, "gdt_actionkey"));
        // Must be set before the onStart call below, because onStart returns without effect while
        // this flag is false.
        gdtInited = true;
        if (!appStarted) {
            onStart(resumeContext);
        }
    }

    /**
     * Must run before init, because init passes the Application stored here to initGdt;
     * GameApplication calls it from onProxyCreate.
     */
    public void initApplication(Application application) {
        this.application = application;
        Log.i("MergeSDK", "applicationInit===========");

        // baidu_actionId is parsed with Long.parseLong, so a value that is not a number throws
        // during application start-up.
        if (!TextUtils.isEmpty(SDKTools.getMetaData(application, "baidu_actionId"))) {
            BaiduAction.setPrintLog(true);
            BaiduAction.init(application, Long.parseLong(SDKTools.getMetaData(application, "baidu_actionId")), SDKTools.getMetaData(application, "baidu_actionkey"));
            BaiduAction.setPrivacyStatus(1);//隐私政策
        }

        ucAppId = SDKTools.getMetaData(application, "uc_appid");
        ucAppName = SDKTools.getMetaData(application, "uc_appname");
        Log.i("MergeSDK", CommonFunctionUtils.getLogicChannel(application, "u8channel_") + "");
        // The logic channel read with the u8channel_ prefix becomes GismSDK's app channel.
        if (!TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {
            //uc初始化
            GismSDK.init(GismConfig.newBuilder(application)
                    .appID(ucAppId)
                    .appName(ucAppName)
                    .appChannel(CommonFunctionUtils.getLogicChannel(application, "u8channel_"))
                    .build()
            );

            Log.i("MergeSDK", "uc init：appid" + ucAppId + " appname :" + ucAppName + " channel:" + CommonFunctionUtils.getLogicChannel(application, "u8channel_"));
        }
        Log.i("MergeSDK", "uc init2：appid" + ucAppId + " appname :" + ucAppName + " channel:" + CommonFunctionUtils.getLogicChannel(application, "u8channel_"));
    }

    /**
     * 注册
     */
    public void onRegister(final Context context) {
        // Returns at once when init found reporting disabled.
        if (!upload) {
            return;
        }

        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

        // When the channel_name metadata is present it overwrites the channel in the shared
        // BaseInfo, so the manifest value wins over a channel set anywhere else.
        String cname = SDKTools.getMetaData(context, "channel_name");
        if (!TextUtils.isEmpty(cname)) {
            ControlCenter.getInstance().getBaseInfo().platformChannel = cname;
        }
        LogUtil.i("uploadmanager register:" + ControlCenter.getInstance().getBaseInfo().platformChannel);
        // The null guard is needed because the branches below call equals on platformChannel
        // itself.
        if (baseInfo.platformChannel != null) {

            // A separate if ahead of the else-if chain; kuaishou matches none of the names in the
            // chain, so at most one tracker gets the event.
            if (baseInfo.platformChannel.equals(kuaishouChannel)) {
                TurboAgent.onRegister();
            }

            if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(gdtChannel)) { //是广点通渠道
                ActionUtils.onRegister("REGISTER", true);
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(juliangChannel)) {//是巨量渠道
                GameReportHelper.onEventRegister("platform", true);
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(baiduChannel)) {//是百度渠道
                BaiduAction.logAction("REGISTER");
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(ucChannel)
                    && !TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {//是uc渠道
                // Reports a successful fast registration; the extra metadata test keeps events
                // away from an uninitialized GismSDK.
                GismSDK.onEvent(GismEventBuilder.onRegisterEvent()//开始注册事件流程
                        .isRegisterSuccess(true)//设置注册是否成功
                        .registerType("fast")//注册方式
                        .build());
                LogUtil.i("uc register");
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(iqiyiChannel)) {//是爱奇艺渠道
                QiLinTrans.uploadTrans("register");       //上报游戏注册行为
                LogUtil.i("uploadmanager register iqy");
            }
        }
    }


    /**
     * 通用初始化
     *
     * @param context
     * @param baseInfo
     */
    public void init(final Context context, final BaseInfo baseInfo) {
        // Sets the reporting switch, then starts the tracker for the current channel.
        LogUtil.i("上报init=================");


        // When this returns false, the rest of init is skipped, and most event methods return
        // early from now on; onPay and onResume do not check the flag.
        upload = new LoginService().uploadCheck();

        // When reporting is enabled, the channel is refreshed from metadata first. Next, GDTAction
        // is initialized with the Application stored by initApplication, whatever the channel.
        // Last, only the tracker for the matching channel is set up.
        if (upload) {
            //开启上报SDK
            String cname = SDKTools.getMetaData(context, "channel_name");
            if (!TextUtils.isEmpty(cname)) {
                // This writes to the baseInfo argument, while the other entry points write to the
                // BaseInfo held by ControlCenter.
                baseInfo.platformChannel = cname;
            }

            //初始化广点通上报
            initGdt(application);
            LogUtil.i("uploadmanager init " + baseInfo.platformChannel);
            if (baseInfo.platformChannel != null) {
                if (baseInfo.platformChannel.equals(kuaishouChannel)) {
                    // The app id and name come from kuaishou metadata, and BaseInfo.gChannnel
                    // becomes the app channel.
                    TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
                            .setAppId(SDKTools.getMetaData(context, "kuaishou_appid"))
                            .setAppName(SDKTools.getMetaData(context, "kuaishou_appname"))
                            .setAppChannel(baseInfo.gChannnel)
                            .setEnableDebug(true).build();
                    TurboAgent.init(config);
                    // Activation is reported right after TurboAgent.init, once per init call.
                    TurboAgent.onAppActive();//上报应用激活

                    TurboAgent.registerOAIDListener(context, new OAIDListener() {
                        @Override
                        public void OnOAIDValid(String oaid) {
                            LogUtil.i("the kuaishou oaid is:" + oaid);
                        }
                    });

                } else if (baseInfo.platformChannel.equals(gdtChannel)) {
                    //do nothing
                } else if (baseInfo.platformChannel.equals(juliangChannel)) {
                    LogUtil.i("juliang:" + SDKTools.getMetaData(context, "juliang_appid"));
                    // Built once and kept final, so the OAID callback below can reuse the same
                    // configuration.
                    final InitConfig initConfig = new InitConfig(SDKTools.getMetaData(context, "juliang_appid"), baseInfo.gChannnel);
                    initConfig.setUriConfig(0);   // 配置数据上报域名
                    initConfig.setAutoStart(true);
                    initConfig.setEnablePlay(true);
                    LogUtil.i("the client uuid is " + baseInfo.UUID);
                    // Set before AppLog.init so the unique id is in place before AppLog starts.
                    AppLog.setUserUniqueID(baseInfo.UUID);
                    AppLog.init(context, initConfig);
                    LogUtil.i("juliang: init success");


                    // When an OAID arrives, AppLog.init runs a second time with the same config; a
                    // null OAID is only logged.
                    AppLog.setOaidObserver(new IOaidObserver() {
                        @Override
                        public void onOaidLoaded(final IOaidObserver.Oaid oaid) {
                            if (oaid != null) {
                                // 获取到oaid后再次初始化
                                AppLog.init(context, initConfig);
                            } else {
                                LogUtil.i("aoid is null");
                            }
                        }
                    });

                    // Copies AppLog's identifiers into the shared BaseInfo right after init; they
                    // hold whatever AppLog returns at this moment, before the OAID callback can
                    // run init again.
                    ControlCenter.getInstance().getBaseInfo().ttiid = AppLog.getIid();
                    ControlCenter.getInstance().getBaseInfo().ttdid = AppLog.getDid();
                    ControlCenter.getInstance().getBaseInfo().ttssid = AppLog.getSsid();
                } else if (baseInfo.platformChannel.equals(baiduChannel)) {
                    // The OAID is passed on only when one is already known.
                    if (!TextUtils.isEmpty(baseInfo.oaId)) {
                        BaiduAction.setOaid(baseInfo.oaId);
                    }
                } else if (baseInfo.platformChannel.equals(iqiyiChannel)) {
                    // Every exception here is swallowed with no log, including substring failing
                    // on a missing aiqiyi_appid or one shorter than seven characters, and
                    // QiLinTrans then stays uninitialized.
                    try {
                        QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG, true, "");
                        // 去掉元数据值的前7个字符
                        String appId = SDKTools.getMetaData(context, "aiqiyi_appid").substring(7);
                        QiLinTrans.init(context, appId, baseInfo.gChannnel, baseInfo.oaId);
                        Log.d("uploadmanager", "uploadmanager init iqy appid=" + appId + " channel = " + baseInfo.gChannnel);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * 支付
     *
     * @param payParams
     */
    public void onPay(PayParams payParams, Context context) {
        // Has no upload check, so purchases go to the channel tracker even when init turned
        // reporting off.
        LogUtil.i("uploadmanager pay price= +" + payParams.getPrice());
        String cname = SDKTools.getMetaData(context, "channel_name");
        if (!TextUtils.isEmpty(cname)) {
            ControlCenter.getInstance().getBaseInfo().platformChannel = cname;
        }

        if (ControlCenter.getInstance().getBaseInfo().platformChannel != null) {
            if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(kuaishouChannel)) {
                TurboAgent.onPay(payParams.getPrice());
            }
            if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(gdtChannel)) { //是广点通渠道
                LogUtil.i("upload " + payParams);
                // Sends one unit in CNY. The cast applies before the multiply, so the amount is
                // the integer part of the price times 100: a price of 6 gives 600.
                ActionUtils.onPurchase(
                        "PURCHASE",
                        payParams.getProductName(),
                        payParams.getProductID(),
                        1,
                        "platform",
                        "CNY",
                        (int) payParams.getPrice() * 100,
                        true);

            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(juliangChannel)) {//是巨量渠道
                // Unlike the GDTAction and BaiduAction branches, this passes the integer price
                // without scaling to hundredths.
                GameReportHelper.onEventPurchase("gift", payParams.getProductName(), payParams.getProductID(), 1, "platform", "rmb", true, (int) payParams.getPrice());
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(baiduChannel)) {//是百度渠道
                try {
                    JSONObject obj = new JSONObject();
                    // The same cast-then-multiply as the GDTAction branch applies here.
                    obj.put("purchase_money", (int) payParams.getPrice() * 100); //支付金额，单位分
                    BaiduAction.logAction("PURCHASE", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(ucChannel)
                    && !TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {//是uc渠道
                // GismSDK gets the price unchanged, with no cast and no scaling.
                GismSDK.onEvent(GismEventBuilder.onPayEvent()//开始支付事件流程
                        .isPaySuccess(true)//设置支付结果是否成功
                        .payAmount(payParams.getPrice())//支付的金额
                        .contentName(payParams.getProductName())//购买的商品名
                        .build());
                LogUtil.d("uc pay " + payParams.getPrice());
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(iqiyiChannel)) {//爱奇艺渠道
                try {
                    JSONObject obj = new JSONObject();
                    // QiLinTrans also gets the unscaled price; any exception from building or
                    // sending the event is swallowed.
                    obj.put("money", payParams.getPrice());
                    QiLinTrans.uploadTrans("purchase", obj);   //上报游戏支付行为
                    LogUtil.i("uploadmanager pay iqy , money= " + payParams.getPrice());
                } catch (Exception e) {
                }
            }
            LogUtil.i("uploadmanager pay +" + payParams);
        }
    }

    /**
     * 升级
     */
    public void onUpgrade(String roleID, String roleName, String roleGrade, String roleType, String serverID, String serverName, String roleCTime, final String imgUrl) {
        // The branches compare the constant to the channel, which is safe when the channel is
        // null: a null channel falls through every branch. Only roleGrade is read from the
        // arguments.
        if (!upload) {
            return;
        }

        if (gdtChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) { //是广点通渠道
            //do nothing
        } else if (juliangChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) { //是巨量渠道
            //do nothing
        } else if (ucChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)
                && !TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {//是uc渠道
            // roleGrade must parse as an int, so "12" becomes level 12; a grade that is not a
            // number throws NumberFormatException from this call, but only on the UC channel.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(Integer.parseInt(roleGrade)).build());
            LogUtil.d("uc levelUp");
        } else if (iqiyiChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//爱奇艺渠道
            QiLinTrans.uploadTrans("upgrade");
            LogUtil.i("uploadmanager levelUp iqy");
        }
        LogUtil.d("uploadmanager upgrade");
    }

    /**
     * 退出
     */
    public void onExit() {
        if (!upload) {
            return;
        }
        // Uses the channel as it stands; unlike onLogin, it does not refresh it from metadata.
        LogUtil.d("uploadmanager onExit");

        if (ucChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)
                && !TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {//是uc渠道
            GismSDK.onExitApp();//退出游戏
            LogUtil.d("uc exit");
        } else if (iqiyiChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//爱奇艺渠道
            // Ends the QiLinTrans session for the iqy channel on exit.
            QiLinTrans.onDestroy();
            LogUtil.i("uploadmanager exit iqy");
        }
    }

    /**
     * 登陆
     */
    public void onLogin(Context context) {
        // Logs the switch before checking it, so the log shows whether the login event below was
        // skipped.
        LogUtil.d("登陆：isUpload = " + upload);

        if (!upload) {
            return;
        }

        String cname = SDKTools.getMetaData(context, "channel_name");
        if (!TextUtils.isEmpty(cname)) {
            ControlCenter.getInstance().getBaseInfo().platformChannel = cname;
        }

        LogUtil.i("uploadmanager login:" + ControlCenter.getInstance().getBaseInfo().platformChannel);
        // There is no kuaishou or UC branch, so those channels report nothing on login.
        if (gdtChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) { //是广点通渠道
            ActionUtils.onLogin("LOGIN", true);

        } else if (juliangChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//是巨量渠道

            // These are the same identifiers init copied into BaseInfo, logged again here for
            // comparison.
            LogUtil.i(AppLog.getSsid() + "======:getSsid");
            LogUtil.i(AppLog.getDid() + "======:getDid");
            LogUtil.i(AppLog.getIid() + "======:getIid");


            GameReportHelper.onEventLogin("login", true);
        } else if (baiduChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//是百度渠道
            BaiduAction.logAction("LOGIN");
        } else if (iqiyiChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//爱奇艺渠道
            QiLinTrans.uploadTrans("login");   //上报游戏登录行为
            LogUtil.i("uploadmanager login iqy");
        }
    }

    /**
     * 创建角色
     */
    public void onCreateRole(String roleID, String roleName, String roleGrade, String roleType, String serverID, String serverName, String roleCTime, String power) {
        // Only the stored channel decides the tracker; none of the role arguments are used.
        if (!upload) {
            return;
        }

        if (gdtChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) { //是广点通渠道
            //do nothing
        } else if (juliangChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//是巨量渠道
            GameReportHelper.onEventCreateGameRole("onEventCreateGameRole");
        } else if (ucChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)
                && !TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {//是uc渠道
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
            LogUtil.d("uc createRole");
        } else if (iqiyiChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {//是爱奇艺渠道
            QiLinTrans.uploadTrans("create_role");   //上报游戏创建角色行为
            LogUtil.i("uploadmanager createRole iqy");
        }
        LogUtil.d("uploadmanager createRole");
    }

    /**
     * The context argument is not used; the result depends only on upload, gdtInited and the
     * channel.
     */
    public void onStart(final Context context) {
        if (!upload) {
            return;
        }
        // Until GDTAction is initialized the call does nothing and appStarted stays false, which
        // lets initGdt replay it later.
        if (gdtInited) {
            appStarted = true;
            // The BaseInfo null check here is the only one in the class; START_APP is logged only
            // for the gdt channel.
            if (ControlCenter.getInstance().getBaseInfo() != null && gdtChannel.equals(ControlCenter.getInstance().getBaseInfo().platformChannel)) {
                GDTAction.logAction("START_APP");
            }
        }
    }

    /**
     * 生命周期
     */
    public void onResume(Context context) {
        // Stores the context before anything else so initGdt can replay onStart later.
        LogUtil.i("上报onResume=================");
        resumeContext = context;

        // There is no upload check here, so resume events still reach the tracker when reporting
        // is off.
        LogUtil.i("onResume=================");
        String cname = SDKTools.getMetaData(context, "channel_name");
        if (!TextUtils.isEmpty(cname)) {
            ControlCenter.getInstance().getBaseInfo().platformChannel = cname;
        }

        if (ControlCenter.getInstance().getBaseInfo().platformChannel != null) {
            if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(kuaishouChannel)) {
                // The kuaishou channel requires an Activity; any other Context makes this cast
                // throw ClassCastException.
                TurboAgent.onPageResume((Activity) context);
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(juliangChannel)) {
                AppLog.onResume(context);
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(iqiyiChannel)) {//爱奇艺渠道
                QiLinTrans.onResume();
                LogUtil.i("uploadmanager onResume iqy");
            }
        }
    }


    /**
     * Mirrors onResume for the kuaishou and juliang trackers, but returns early when reporting is
     * off.
     */
    public void onPause(final Context context) {
        if (!upload) {
            return;
        }
        LogUtil.i("onPause=================");
        String cname = SDKTools.getMetaData(context, "channel_name");
        if (!TextUtils.isEmpty(cname)) {
            ControlCenter.getInstance().getBaseInfo().platformChannel = cname;
        }
        if (ControlCenter.getInstance().getBaseInfo().platformChannel != null) {
            if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(kuaishouChannel)) {
                // As in onResume, the context must be an Activity for this cast to succeed.
                TurboAgent.onPagePause((Activity) context);
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(gdtChannel)) {
                //do nothing
            } else if (ControlCenter.getInstance().getBaseInfo().platformChannel.equals(juliangChannel)) {
                AppLog.onPause(context);
            }
        }
    }


    /**
     * The channel is only logged: GismSDK.onLaunchApp fires whenever both UC metadata values were
     * set, whatever the current channel, which is the same test under which GismSDK was
     * initialized.
     */
    public void onLaunchApp(Context context) {
        if (!upload) {
            return;
        }
        LogUtil.d("onLaunchApp channel= " + ControlCenter.getInstance().getBaseInfo().platformChannel);
        if (!TextUtils.isEmpty(ucAppId) && !TextUtils.isEmpty(ucAppName)) {
            GismSDK.onLaunchApp();
            LogUtil.d("uc onLaunchApp");
        }
    }
}

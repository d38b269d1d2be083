/*
 * Hosts the game's H5 page in a full-screen WebView and connects it to BelnoTecSDK in both
 * directions. onCreate builds the WebView, applies the settings and exposes JsBridge to the page
 * as "youyusdk". It then calls initSdk, either at once or after runtime permissions are granted.
 * initSdk registers the SDK listener and then initializes with the appid and key picked by the
 * "mergeswitch" meta-data. SDK callbacks reach the page through javascript: URLs run on the main
 * thread, while the page drives login, payment, exit and role reporting through JsBridge. gameUrl
 * is set by onInit and reused by onLogout.
 */
package com.belnotec.yegameSdk.yegame.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belnotec.bggameSdk.R;
import com.belnotec.yegameSdk.BelnoTecListener;
import com.belnotec.yegameSdk.BelnoTecSDK;
import com.belnotec.yegameSdk.yegame.SDKTools;
import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.verify.SDKToken;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    private final BelnoTecSDK sdk = BelnoTecSDK.getInstance();
    private YEWebview webView;
    /**
     * Null until onInit receives a successful init result; onLogout reloads whatever value it
     * holds.
     */
    private String gameUrl;

    /**
     * Must run after onCreate has created webView, because every setting is applied to that
     * instance.
     */
    private void initWebSettings() {

        // setSafeBrowsingEnabled exists only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        // JS设置
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 页面缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        webSettings.setDisplayZoomControls(false);//不显示缩放控件
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        //允许Cookie及第三方Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie control exists only from API 21 and is set per WebView instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webSettings.setDomStorageEnabled(true);

        webView.setVerticalScrollbarOverlay(true);

        // Without a WebChromeClient the page's alert() calls are not shown; onJsAlert keeps the
        // default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert( WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view,url,message,result);
            }
        });

    }

    /**
     * The listener is registered before sdkInit, so callbacks raised during initialization reach
     * it.
     */
    private void initSdk() {

        BelnoTecSDK.getInstance().setSdkListener(new BelnoTecListener() {
            @Override
            public void onExit() {
                sdk.sdkRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewActivity.this.finish();
                        // finish alone would leave the process alive; System.exit(0) ends it right
                        // after the activity closes.
                        System.exit(0);
                    }
                });
            }

            @Override
            public void onInit() {
                // parseBoolean is true only for "true" in any letter case, so missing or other
                // meta-data means the non-merge branch.
                boolean isMergeSdk = Boolean.parseBoolean(SDKTools.getMetaData(WebViewActivity.this, "mergeswitch"));

                try {
                    //初始化结果JSON
                    JSONObject initJson = new JSONObject(YeGameSdk.getInstance().getInitJson());
                    // Only state.code == 1 counts as success; a missing code defaults to 0, so no
                    // page is loaded.
                    if (initJson.optJSONObject("state").optInt("code", 0) == 1) {
                        JSONObject extensionJson = initJson.optJSONObject("data").optJSONObject("extension");

                        //联运模式 获取后台配置的url地址gameUrl
                        if (isMergeSdk){
                            // optString yields "" when gameUrl is absent, which the isEmpty check
                            // below treats as nothing to load.
                            gameUrl = extensionJson.optString("gameUrl");
                        }else {
                            gameUrl = ControlCenter.getInstance().mGameUrl;
                        }

                        LogUtil.i(gameUrl + "=========");

                        if (!TextUtils.isEmpty(gameUrl)) {
                            // Listener callbacks may arrive off the UI thread, and WebView calls
                            // must run on the main thread.
                            sdk.sdkRunOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(gameUrl);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginResult(SDKToken sdkToken) {

                // Example: appid 100 and token abc give {"appid":"100","token":"abc"}, passed as
                // one single-quoted string to the page's youyuLoginCallback.
                String json = "{\"appid\":\"" + YeGameSdk.getInstance().getAppId() + "\",\"token\":\"" + sdkToken.getToken_bg() + "\"}";
                Log.d("MergeSDK", "onLoginResult:" + json);

                sdk.sdkRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:youyuLoginCallback('"+ json + "')");
                    }
                });

            }

            @Override
            public void onLogout() {
                sdk.sdkRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //登出后重新加载游戏页面
                        webView.loadUrl(gameUrl);
                    }
                });
            }

            @Override
            public void onPayResult(final String orderId) {
                sdk.sdkRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The order id reaches the page as a quoted string, e.g.
                        // youyuPayResult('A1').
                        webView.loadUrl("javascript:youyuPayResult('" + orderId + "')");
                    }
                });

            }

            @Override
            public void onResult(final int code, String msg) {

                LogUtil.i(code + "==========");

                sdk.sdkRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The code is quoted too, so code 0 becomes youyuResult('0') on the page.
                        webView.loadUrl("javascript:youyuResult('" + code + "')");
                    }
                });

            }
        });

        //联运参数
        String appid;
        String key;
        //联运模式
        boolean isMergeSdk = Boolean.parseBoolean(SDKTools.getMetaData(this, "mergeswitch"));

       // The same meta-data switch read in onInit picks which pair of meta-data keys holds the
       // appid and key.
       if (isMergeSdk){
            //联运
            appid = SDKTools.getMetaData(this, "YESDK_APPID");
            key = SDKTools.getMetaData(this, "YESDK_APPKEY");
        }else {
           //独代
            appid = SDKTools.getMetaData(this, "zhangwan_real_appid");
            key = SDKTools.getMetaData(this, "ZW_APPKEY");
        }

        BelnoTecSDK.getInstance().sdkInit(this, true, appid, key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle forwarder calls the SDK before the framework's super method.
        this.sdk.sdkonActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; closing happens through
        // the SDK's onExit callback.
        BelnoTecSDK.getInstance().sdkExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = new YEWebview(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        this.setContentView(webView);

        initWebSettings();

        // Every navigation is loaded back into this same WebView; returning true stops the default
        // handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.webview_bg);
        // The page reaches the bridge as window.youyusdk, e.g. youyusdk.apkPay(json).
        webView.addJavascriptInterface(new JsBridge(), "youyusdk");

        // Runtime permissions exist only from API 23; on older versions initSdk runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SDKTools.isPermission(this)) {
                initSdk();
            } else {
                // initSdk is then deferred until onRequestPermissionsResult sees every requested
                // permission granted.
                SDKTools.checkPermission(this);
            }
        } else {
            initSdk();
        }

    }

    @Override
    public void onDestroy() {
        sdk.sdkonDestroy();
        super.onDestroy();

    }

    @Override
    public void onNewIntent(Intent intent) {
        sdk.sdkonNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        sdk.sdkonPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult");

        // initSdk runs only when the last index is reached with all earlier ones granted; the
        // first denial finishes the activity. Example: three permissions with the second denied
        // finish at i = 1. An empty array does neither.
        if (requestCode == SDKTools.PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (i == permissions.length - 1) {
                        initSdk();
                    }
                } else {
                    finish();
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onRestart() {
        sdk.sdkonRestart();
        super.onRestart();
    }

    @Override
    public void onResume() {
        sdk.sdkonResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        sdk.sdkonStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        sdk.sdkonStop();
        super.onStop();
    }

    /**
     * JS接口类，供H5调用
     */
    public class JsBridge {

        @JavascriptInterface
        public void apkLogin() {
            LogUtil.i("apkLogin=======");
           BelnoTecSDK.getInstance().sdkLogin();
        }

        //切换账号
        @JavascriptInterface
        public void apkSwitch() {
            // Bridge methods are called on a WebView background thread, so SDK work that needs the
            // UI is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk.sdkSwitch();
                }
            });

        }

        //登出
        @JavascriptInterface
        public void apkLogout() {
            sdk.sdkLogout();
        }

        //退出游戏
        @JavascriptInterface
        public void apkExit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdk.sdkExit();
                }
            });
        }


        //获取设备标识
        @JavascriptInterface
        public String apkgetUdid() {
            // Returns the UUID held in ControlCenter's base info.
            return ControlCenter.getInstance().getBaseInfo().UUID;
        }

        //拉起支付
        @JavascriptInterface
        public void apkPay(String data) {
            LogUtil.d("payjson = " + data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                final PayParams params = new PayParams();
                // Ratio and buy count are fixed at 1 whatever the page sends.
                params.setRatio(1);
                params.setProductID(jsonObject.optString("productID"));
                params.setProductName(jsonObject.optString("productName"));
                // total is divided as an int, so 1999 becomes 19 and a missing total becomes 0.
                params.setPrice(jsonObject.optInt("total") / 100);
                params.setBuyNum(1);
                params.setRoleID(jsonObject.optString("roleID"));
                params.setRoleName(jsonObject.optString("roleName"));
                params.setServerID(jsonObject.optString("serverID"));
                params.setServerName(jsonObject.optString("serverName"));
                params.setExtension(jsonObject.optString("extension"));
                params.setOrderID(jsonObject.optString("gameOrder"));
                params.setRoleLevel(jsonObject.optInt("roleLevel"));
                params.setPayNotifyUrl(jsonObject.optString("notifyUrl"));
                params.setSign(jsonObject.optString("sign"));

                LogUtil.i("start apkpay:" + params.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdk.sdkPay(params, true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void apkCheckRedState(final boolean show) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("gameSDK", "apkCheckRedState:" + show);

                    // The flag is set first so that updateRedState reads the new value.
                    ControlCenter.getInstance().getBaseInfo().showRedPoint = show;
                    ControlUI.getInstance().updateRedState();
                }
            });

        }

        //上报角色信息
        @JavascriptInterface
        public void apkSubmitInfo(final int dataType, String data) {
            Log.d("", "apkSubmitInfo " + data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                UserExtraData submitParams = new UserExtraData();
                // dataType comes from the first JS argument; payLevel and extension are fixed
                // rather than read from data.
                submitParams.setDataType(dataType);
                submitParams.setRoleID(jsonObject.optString("roleID"));
                submitParams.setRoleName(jsonObject.optString("roleName"));
                submitParams.setRoleLevel(jsonObject.optString("roleLevel"));
                submitParams.setRoleCTime(jsonObject.optLong("createTime"));
                submitParams.setPayLevel("0");
                submitParams.setServerID(jsonObject.optInt("serverID"));
                submitParams.setServerName(jsonObject.optString("serverName"));
                submitParams.setExtension("");
                submitParams.setRoleZsLevel(jsonObject.optInt("roleTransLevel"));

                //已使用SDK接口
                sdk.sdkSubmit(submitParams);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @JavascriptInterface
        public String apkVersion() {
            // Returns the platform id from YeGameSdk.
            return YeGameSdk.getInstance().getPlatformId();
        }

        @JavascriptInterface
        public String getRealAppid() {

            String appid="";

                if (TextUtils.isEmpty(YeGameSdk.getInstance().getInitJson())) {
                    // 无初始化数据时返回空串
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(YeGameSdk.getInstance().getInitJson());
                        appid = jsonObject.getJSONObject("data").getJSONObject("extension").getString("appid");

                    }catch (Exception e){

                    }
                }

            return appid;
        }


    }

}

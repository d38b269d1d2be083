/*
 * Public facade of the SDK: each wd-prefixed method and each activity hook fetches the
 * ControlCenter singleton and forwards its arguments unchanged, so this class holds no state of
 * its own. The only exception is exit, which shows the exit dialog itself without going through
 * ControlCenter.
 */
package com.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sdk.ChannelListener;
import com.sdk.inner.callback.ZwExitCallback;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.ui.dialog.ZWExitDoalog;

/***
 * 暴露接口
 * */
public abstract class Commplatform {

    public  void wdRunOnMainThread(Runnable runnable){
        ControlCenter.getInstance().runOnMainThread(runnable);
    }

    /**
     * The application id and key go straight to ControlCenter.inital, with no checking here.
     */
    public  void wdInital(Context context, String appId, String appKey ){
        ControlCenter.getInstance().inital(context,appId,appKey);
    }

    public  void wdSetListener(ChannelListener listener){
        ControlCenter.getInstance().setListener(listener);
    }

    public  void wdLogin(){
        ControlCenter.getInstance().login();
    }
    public  void wdLogout(){
        ControlCenter.getInstance().logout();
    }
    /**
     * This is forwarded to ControlCenter.enterGame with all ten strings in the same order, so
     * argument positions must match that method exactly.
     */
    public  void wdSubExtraData(String type, String serverID, String serverName, String roleID, String roleName,
                                String roleLV, String payLevel,String extendstr,String roleCTime,String roleZsLevel){
        ControlCenter.getInstance().enterGame(type, serverID, serverName, roleID, roleName, roleLV, payLevel, extendstr, roleCTime, roleZsLevel);
    }
    /**
     * All twelve strings, including payurl and sign, reach ControlCenter.pay in the order
     * received, and nothing is validated here.
     */
    public  void wdPay(String price, String serverName, String serverId, String roleName, String roleID, String roleLevel, String goodsName,
                       String goodsId, String cpOrder, String extendstr,String payurl, String sign) {
        ControlCenter.getInstance().pay(price, serverName, serverId, roleName, roleID, roleLevel, goodsName, goodsId, cpOrder, extendstr, payurl, sign);
    }

    // 1: show, 2: hide, 3: normalize the float menu
    public  void wdSetFloatMenu(int flag){
        // Any flag other than 1, 2 or 3, for example 0, matches no case and is silently ignored.
        switch (flag){
            case 1:
                ControlCenter.getInstance().showMenu();
                break;
            case 2:
                ControlCenter.getInstance().hideMenu();
                break;
            case 3:
                ControlCenter.getInstance().normalizeMenu();
                break;
        }
    }

    public  void wdIDVerification(){
        ControlCenter.getInstance().IDVerification();
    }
    public  void onActivityResume() {
        ControlCenter.getInstance().onActivityResume();
    }

    public  void onActivityPause(){
        ControlCenter.getInstance().onActivityPause();
    }
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        ControlCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    public  void onActivityDestroy(){
        ControlCenter.getInstance().onActivityDestroy();
    }

    /**
     * A new ZWExitDoalog bound to the given activity is built and shown on every call, and the
     * callback is handed to that dialog.
     */
    public void exit(Activity activity, ZwExitCallback zwCallback){
        LogUtil.d("退出");
        new ZWExitDoalog(activity, zwCallback).show();
    }


}

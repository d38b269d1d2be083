/*
 * Uploads role data when a player enters the game and reports the outcome. postUserInfo calls
 * EnterGameService on a worker thread. It then reads the state code on the UI thread of the
 * context, which must be an Activity, reporting -5 for any code other than 1 and otherwise calling
 * onEnterGameResult.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;

import com.sdk.inner.base.ExtraData;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.EnterGameService;

public class EnterGameTask {

    /**
     * 外部导入的上下文
     */
    private final Context mContext;

    public EnterGameTask(Context context) {
        this.mContext = context;
    }

    public void postUserInfo(final ExtraData enterGameBean) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                EnterGameService enterGame = new EnterGameService();
                final HttpResultData result = enterGame.enterGame(enterGameBean);

                // 回到主线程更新ui
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                // getInt throws when code is missing or not numeric, and a null
                                // result throws here as well. Both cases land in the catch and
                                // report the same -5 message as a non-1 code.
                                int code = result.state.getInt("code");
                                if (code != 1) {
                                    ControlCenter.getInstance().onResult(-5, "上传游戏角色信息时出错");
                                    return;
                                }
                                // 回调进入游戏结果
                                ControlCenter.getInstance().onEnterGameResult();
                            }catch(Exception e){
                               e.printStackTrace();
                            ControlCenter.getInstance().onResult(-5, "上传游戏角色信息时出错");
                            }
                    }
                });
            }
        }).start();
    }
}

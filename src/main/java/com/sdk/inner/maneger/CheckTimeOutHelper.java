/*
 * Asks the server whether the signed-in account has run past its allowed time and reacts to the
 * answer. checkTimeOut posts device, channel and user fields. When the response state code is 1,
 * it stores timeout and message, shows the message as a centered toast that showMyToast keeps up,
 * and on timeout 1 schedules a logout on ControlCenter's mCheckTimeHandler. Any failure, including
 * a malformed response, is caught and only printed.
 */
package com.sdk.inner.maneger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.sdk.ChannelSDK;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.dialog.ZwIDVerifyForceDialog;
import com.sdk.inner.utils.BHttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckTimeOutHelper {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static CheckTimeOutHelper singleInstance;

    /**
     * Kept so the delayed logout runnable can still build the verification dialog with it.
     */
    private Context mContext;

    private int timeout;
    private String message;

    private CheckTimeOutHelper() {
    }

    public static CheckTimeOutHelper getInstance() {
        if (singleInstance == null) {
            singleInstance = new CheckTimeOutHelper();
        }
        return singleInstance;
    }

    public void checkTimeOut(final Activity context) {
        mContext = context;

        // 调用接口，检查账号是否超时
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String uid = baseInfo.gUid;

        Map<String, String> postMap = new HashMap<>();
        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String decryptChannel = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();
            // Only decryptChannel is replaced by an empty string when null; the other values are
            // put as they are.
            if (decryptChannel == null) {
                decryptChannel = "";
            }

            postMap.put("decryptChannel", decryptChannel);
            postMap.put("unDecryptChannel", unDecryptChannel);
            postMap.put("androidVersion", androidVersion);
            postMap.put("manufacturer", manufacturer);
            postMap.put("phoneModel", phoneModel);
            postMap.put("oldChannel", oldChannel);

            postMap.put("uid", uid);
            postMap.put("username", baseInfo.loginResult.getUsername());

            HttpResultData ret = new HttpResultData();
            // The response string is returned and parsed right here, so the result is handled
            // before checkTimeOut returns.
            String httpret = BHttpUtil.getInstance().post("https://api.sdk.example/api/user/checkusertimeout", postMap);                              // 向账号检查超时服务请求

            JSONObject json = new JSONObject(httpret);
            ret.state = json.optJSONObject("state");
            JSONObject data = json.optJSONObject("data");

            Log.i("gameSDK:", "getCenterUrl:" + data);

            // A missing code counts as 0, so nothing is stored or shown. timeout and message keep
            // the values from the last response with code 1.
            int code = ret.state.optInt("code", 0);
            if (code == 1) {
                timeout = data.optInt("timeout");
                message = data.optString("message");

                if (!TextUtils.isEmpty(message)) {
                    // Any timeout tips dialog still showing is closed before the toast appears.
                    if (ControlUI.getInstance().mZWCheckTimeoutTipsDialog != null && ControlUI.getInstance().mZWCheckTimeoutTipsDialog.isShowing()) {
                        ControlUI.getInstance().mZWCheckTimeoutTipsDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    showMyToast(toast, 5000);
                }

                // A value of 1 forces a logout 1.5 seconds later; any other value leaves the
                // session alone.
                if (timeout == 1) {
                    //退出登录
                    ControlCenter.getInstance().mCheckTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The login result is read from baseInfo when the runnable fires,
                            // before wdLogout runs.
                            LoginResult login = baseInfo.loginResult;
                            ChannelSDK.getInstance().wdLogout();
                            ControlUI.getInstance().closeSDKUI();
                            // Clears every pending callback on the shared handler, not just this
                            // one.
                            ControlCenter.getInstance().mCheckTimeHandler.removeCallbacksAndMessages(null);
                            //弹出完善信息弹框
                            if (login != null && !login.isTrueName()) {
                                ZwIDVerifyForceDialog mDialog = new ZwIDVerifyForceDialog(mContext, login.isTrueNameSwitch());
                                mDialog.show();
                            }
                        }
                    }, 1500);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void showMyToast(final Toast toast, final int cnt) {
        // One task re-shows the toast every 3000 ms starting at once, and a second task cancels
        // both toast and timer after cnt ms. With cnt 5000, the toast shows at 0 and 3000 ms and
        // stops at 5000.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }
}

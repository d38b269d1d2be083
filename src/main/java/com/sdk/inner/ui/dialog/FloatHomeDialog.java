/*
 * Shows the SDK's floating home menu as a dialog pinned to the bottom of the screen. onCreate
 * looks up views by resource name, registers the dialog in ControlUI and fills in the account name
 * and user ID. It then sets the badge dots through setRedPointState and asks LoginService whether
 * to show the VIP entry. A single onClick dispatches each tap by comparing view IDs: it opens
 * sub-dialogs, the support activity, logout, or the wallet flow, which gets a URL from
 * RedPackService and starts a web or gift activity. Badge state comes from per-user keys (a
 * constant prefix plus login.getU()) kept through CommonFunctionUtils, from flags on ControlCenter
 * and from FloatMessageManager, while dismiss and onStop notify FloatWindowManager.
 */
package com.sdk.inner.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.ChannelSDK;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.service.RedPackService;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.Activity.GiftActivity;
import com.sdk.inner.ui.Activity.WebViewActivity;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.login.BindingDialog;
import com.sdk.inner.ui.view.BadgeView;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

import org.json.JSONObject;

public class FloatHomeDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    /**
     * Prefix of the per-user bind-phone counter key; the user's login.getU() value is appended,
     * and the account badge hides once the stored count reaches 3.
     */
    public static final String BINGPHONE_COUNTER = "BINGPHONE_COUNTER";
    private BaseInfo baseInfo;
    private FloatUserDialog floatUserDialog;
    private FloatMessageListDialog floatMessageListDialog;
    private FloatGZHDialog floatGZHDialog;

    private TextView tv_exit;
    /**
     * Prefix of the per-user official-account flag key; a stored true shows that badge, and
     * opening the entry writes false.
     */
    public static final String WX_GONGZHONGHAO = "WX_GONGZHONGHAO";


    private BadgeView walletRed;
    private BadgeView gzhRed;
    private BadgeView messageRed;
    private BadgeView accountRed;
    private TextView mAcount;

    private boolean clickUserInfo = false;

    private TextView tv_uid;
    /**
     * Count of shown badges; setRedPointState resets it to 0 and adds one for each badge it makes
     * visible.
     */
    private int redPointTimes = 0;


    private BindingDialog mBindingDialog;
    private ZwIDVerifyDialog mIDVerifyDialog;

    /**
     * Last value of the bind-phone counter read by setRedPointState; the account click
     * pre-increments it and stores it back, so three taps from 0 store 1, 2 and 3, and the third
     * hides the badge.
     */
    private int bindPhoneState;

    private LinearLayout ll_menu_2;
    private TextView tv_gzh;
    private TextView tv_vip;
    private RelativeLayout mRelativeWallet,mRelativeVIP;
    private BadgeView vipRed;
    private TextView tv_buy_youbi;
    private TextView tv_youbi_balance;
    /**
     * Status from LoginService.getShowVipIcon: 0 hides the VIP entry, 1 shows the entry and its
     * badge, 2 makes a tap open the rules dialog instead of the register dialog.
     */
    private int mVipStatus;

    /**
     * The context is kept because later clicks cast it to Activity for FloatGZHDialog and use it
     * to start activities.
     */
    public FloatHomeDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_home"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Landscape fills the whole window and portrait only wraps the height; any other
        // orientation keeps the style's size, but both are pinned to the bottom.
        Configuration mConfiguration = mContext.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }else if(ori == Configuration.ORIENTATION_PORTRAIT){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        // Every view ID is resolved by name at runtime, so the layout must define each name or
        // findViewById returns null.
        mAcount = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "floatview_title_account"));
        mAcount.setText("账号：" + ControlCenter.getInstance().getBaseInfo().nickName);
        walletRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_wallet_red"));
        gzhRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_gongzhonghao_red"));
        vipRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_vip_red"));
        accountRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_account_red"));
        messageRed = (BadgeView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_message_red"));
        mRelativeWallet = (RelativeLayout) findViewById(ResourceUtil.getIdResIDByName(getContext(),"rl_menu_wallet"));
        tv_exit = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(),"float_btn_exit"));

        ll_menu_2 = (LinearLayout) findViewById(ResourceUtil.getIdResIDByName(getContext(), "ll_menu_2"));
        tv_gzh = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_tv_gzh"));
        tv_vip = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_vip"));
        tv_buy_youbi = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_buy_youbi"));
        tv_youbi_balance = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_youbi_balance"));

        mRelativeVIP = (RelativeLayout) findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_vip_register"));

        tv_uid = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "floatview_title_uid"));

        // Touching outside does not close the menu; only the close button, the exit entry or
        // another caller of dismiss does.
        setCanceledOnTouchOutside(false);
        // Registering here lets other dialogs, such as the message content dialog, show this menu
        // again when they close.
        ControlUI.getInstance().mFloatHomeDialog = this;
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_gzh")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_service")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_wallet")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_message")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_account")).setOnClickListener(this);
        mRelativeVIP.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tv_gzh.setOnClickListener(this);
        tv_vip.setOnClickListener(this);
        tv_gzh.setText(Html.fromHtml("<u>公告：关注公众号，无限活动，无限礼品</u>"));
        tv_uid.setText("用户ID：" + ControlCenter.getInstance().getBaseInfo().gUid);

        // baseInfo must be set before setRedPointState, which reads baseInfo.login for the
        // per-user keys.
        baseInfo = ControlCenter.getInstance().getBaseInfo();
        initData();
        setRedPointState();

        // The VIP check runs on the calling thread during onCreate; if it returns null, the VIP
        // entry keeps its layout visibility and mVipStatus stays 0.
        JSONObject data = new LoginService().getShowVipIcon();
        if(data != null){
            try {
                mVipStatus = data.optInt("status");
                if(mVipStatus == 0){
                    mRelativeVIP.setVisibility(View.GONE);
                }else{
                    mRelativeVIP.setVisibility(View.VISIBLE);
                }
                if(mVipStatus == 1){
                    vipRed.setVisibility(View.VISIBLE);
                }else{
                    vipRed.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        baseInfo = ControlCenter.getInstance().getBaseInfo();
    }

    /**
     * Recomputes every badge from scratch, setting each visibility explicitly, so onClick calls it
     * again after any action that changes one of the sources.
     */
    public void setRedPointState(){

        redPointTimes = 0;

        //账号
        int bindState = CommonFunctionUtils.getIntKeyForValue(mContext, BINGPHONE_COUNTER + baseInfo.login.getU());

        if(bindState >= 3){
            accountRed.setVisibility(View.GONE);
        }else{
            accountRed.setVisibility(View.VISIBLE);
            redPointTimes += 1;
        }

        // Keeps the counter in bindPhoneState so the account click increments the current stored
        // value rather than a stale one.
        bindPhoneState = CommonFunctionUtils.getIntKeyForValue(mContext, BINGPHONE_COUNTER+ baseInfo.login.getU());
        if(bindPhoneState >= 3){
            accountRed.setVisibility(View.GONE);
        }else{
            accountRed.setVisibility(View.VISIBLE);
            redPointTimes += 1;
        }


        //红包
        if(ControlCenter.getInstance().mRedPackRedPoint){
            walletRed.setVisibility(View.VISIBLE);
            redPointTimes += 1;
        }else{
            walletRed.setVisibility(View.GONE);
        }
        //公众号
        boolean gzhstate = CommonFunctionUtils.getStringKeyForBoolValue(mContext, WX_GONGZHONGHAO + baseInfo.login.getU());
        if(gzhstate){
            gzhRed.setVisibility(View.VISIBLE);
            redPointTimes += 1;
        }else{
            gzhRed.setVisibility(View.GONE);
        }
        // The wallet entry itself shows only while ControlCenter.mPurseState is true, whatever its
        // badge says.
        if(ControlCenter.getInstance().mPurseState ){
            mRelativeWallet.setVisibility(View.VISIBLE);
        }else{
            mRelativeWallet.setVisibility(View.GONE);
        }
        // The message badge shows the number of new messages, for example 4 when
        // FloatMessageManager reports 4.
        if(FloatMessageManager.getInstance().getNewMessageSize() > 0){
            redPointTimes += 1;
            messageRed.setVisibility(View.VISIBLE);
            messageRed.setBadgeText(FloatMessageManager.getInstance().getNewMessageSize());
        }else{
            messageRed.setVisibility(View.GONE);
        }

    }

    /**
     * After closing, the floating icon is told to refresh its own dot so it matches what the user
     * has now seen.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        FloatWindowManager.getInstance().updateRedState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FloatWindowManager.getInstance().updateView();

    }

    /**
     * IDs are resolved by name on each tap and tested in order; the first matching branch handles
     * the tap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_gzh") || v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_tv_gzh")){
            if(floatGZHDialog == null){
                floatGZHDialog = new FloatGZHDialog((Activity) mContext);
                floatGZHDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                floatGZHDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            floatGZHDialog.show();
            // Clears this user's official-account flag and redraws the badges, so the dot
            // disappears after the first visit.
            CommonFunctionUtils.setSharePreferences(mContext, WX_GONGZHONGHAO + baseInfo.login.getU(), false);
            setRedPointState();

        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_service")){
            // FLAG_ACTIVITY_NEW_TASK lets the support screen start even when mContext is not an
            // Activity; its address comes from the KEFU_URL string resource.
            Intent intent =  new Intent(mContext, SobotMainActivity.class);
            intent.putExtra("address",mContext.getString(ResourceUtil.getStringResIDByName(getContext(),"KEFU_URL")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_wallet")){
            // The wallet needs a role ID of at least two characters: "7" is refused with a toast,
            // and "12" passes on to the gift or red-pack flow.
            if (baseInfo.extraData == null || baseInfo.extraData.getRoleID().length() < 2) {
                Toast.makeText(mContext, "请先进入游戏再来看我哟", Toast.LENGTH_SHORT).show();
                return;
            }
            // 这两个应用使用礼包系统，其余使用红包
            if (baseInfo.gAppId.equals("200067")||baseInfo.gAppId.equals("200069")) {
                goToGift();
            }else{
                goToHongbao();
            }
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_btn_exit")){
            // Logs out through ChannelSDK and then closes the menu.
            ChannelSDK.getInstance().wdLogout();
            dismiss();
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_message")){
            // A new message list is built on every tap, and the badges are redrawn after it is
            // shown.
            floatMessageListDialog = new FloatMessageListDialog(mContext);
            floatMessageListDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            floatMessageListDialog.getWindow().setGravity(Gravity.BOTTOM);
            floatMessageListDialog.show();
            setRedPointState();
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_account")){
            // Stores the incremented counter before redrawing, so the account badge already
            // reflects this visit.
            CommonFunctionUtils.setSharePreferences(mContext, BINGPHONE_COUNTER+ baseInfo.login.getU(), ++bindPhoneState);
            setRedPointState();
            if(floatUserDialog == null){
                floatUserDialog = new FloatUserDialog(mContext);
                floatUserDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                floatUserDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            floatUserDialog.show();
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "tv_vip")){
            Toast.makeText(mContext,"功能开发中...",Toast.LENGTH_SHORT).show();
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_vip_register")){
            // Status 2 opens the rules dialog; any other status reaching here opens the register
            // dialog.
            if(mVipStatus == 2){
                new ZwVipRegisterRuleDialog(mContext).show();
            }else{
                new ZwVipRegisterDialog(mContext).show();
            }
        }
    }

    public void goToHongbao() {
        ControlCenter.getInstance().mRedPackRedPoint = false;
        String rewardStatus = new RedPackService().getActivityIndex();
        try {
            JSONObject jsonObject = new JSONObject(rewardStatus);
            if(jsonObject.optJSONObject("state").getInt("code") == 1){
                JSONObject data = jsonObject.optJSONObject("data");
                String is_allow = data.getString("is_allow");
                String index = data.getString("index");
                String redPackUrl = "https:" + index +"&uid="+baseInfo.gUid+"&token="+baseInfo.gSessionId;
                LogUtil.d("RedPackService redPackUrl = https:"+index);
                if(is_allow.equals("1")){
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",redPackUrl);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else {
                    Toast.makeText(mContext, "该角色不可以参与活动", Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = jsonObject.optJSONObject("state").optString("msg");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "获取活动信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void goToGift() {
        String resultStatus = new RedPackService().getGiftUrl();
        LogUtil.d("RedPackService giftResult = "+resultStatus);
        try {
            JSONObject jsonObject = new JSONObject(resultStatus);
            int resultCode = jsonObject.optJSONObject("state").getInt("code");
            if(resultCode == 1){
                JSONObject data = jsonObject.optJSONObject("data");
                String is_allow = data.getString("is_allow");
                String index = data.getString("index");
                // If index has no "?", arr[1] throws, and the catch below shows the failure toast.
                String[] arr = index.split("\\?");  //进行字符串分割  并进行转义
                String giftUrl = "https:"+arr[0]+"?";
                String[] other = arr[1].split("&");
                String signStr = null;
                // Any parameter whose text contains "sign" matches, and the last match wins; if
                // none matches, a null sign is passed on.
                for(int i=0;i<other.length;i++) {
                    if(other[i].contains("sign")) {
                        signStr = other[i].split("=")[1];
                    }
                }
                LogUtil.d("RedPackService giftUrl = "+giftUrl+"\n"+signStr+"\n"+index);
                if(is_allow.equals("1")){
                    Intent intent = new Intent(mContext, GiftActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",giftUrl);
                    bundle.putString("sign",signStr);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else {
                    Toast.makeText(mContext, "该角色不可以参与活动", Toast.LENGTH_SHORT).show();
                }
            }else {
                String msg = jsonObject.optJSONObject("state").optString("msg");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "获取活动信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes only the message badge, for callers outside this dialog that learn of new messages
     * while the menu is open.
     */
    public void updateMessageIcon(){
        if(FloatMessageManager.getInstance().getNewMessageSize() > 0){
            redPointTimes += 1;
            messageRed.setVisibility(View.VISIBLE);
            messageRed.setBadgeText(FloatMessageManager.getInstance().getNewMessageSize());
        }else{
            messageRed.setVisibility(View.GONE);
        }
    }
}

/*
 * Fetches the news list and the floating toolbar's pay URL from the backend, and tracks which news
 * items the current user has read. Read ids live in shared preferences under READED_MESSAGE_ID
 * plus the login's getU value, each id followed by "*". requestMessage loads that string and
 * fetches the list. It then rebuilds newsList, and initReadCache marks read items, counts unread
 * ones, rewrites the stored string and refreshes the float home dialog's icon. getCenterUrl sends
 * a signed request and keeps the returned box_pay_url. mContext is set only by these two calls, so
 * the cache accessors need one of them to run first.
 */
package com.sdk.inner.maneger;

import android.content.Context;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.BHttpUtil;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从后台获取消息列表及代充接口地址
 */
public class FloatMessageManager {
    private static FloatMessageManager singleInstance;

    private Context mContext;

    private String readIdCache;
    private int lastMessageSize;
    private String readMessageIdsCache;
    /**
     * Prefix of the per-user preference key; the login's getU value is appended, so each user has
     * a separate read list.
     */
    public static final String READED_MESSAGE_ID = "zw_readed_message_id";
    public static final String FIRST_LOGIN = "zw_message_first_login";
    /**
     * Written after each read id, e.g. "3*7*".
     */
    public static final String READED_MESSAGE_SPLIT = "*";
    /**
     * Replaced only by a response with code 1; otherwise it keeps its previous value, which is
     * null before any success.
     */
    public String mBoxPayUrl;//悬浮工具栏的地址
    public YouBiBalanceBean mUserBalance = new YouBiBalanceBean();

    /**
     * Number of unread items in newsList, recounted on each initReadCache run.
     */
    private int newMessageSize = 0;//新消息的数量

    public String getReadMessageIdsCache() {
        // Reads preferences on every call and overwrites the in-memory copy.
        readMessageIdsCache = CommonFunctionUtils.getStringKeyForValue(mContext, READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
        return readMessageIdsCache;
    }

    public void setReadMessageIdsCache(String readMessageIdsCache) {
        // Writes preferences first, then the field; the value should follow the same "id*" format
        // that initReadCache writes.
        CommonFunctionUtils.setSharePreferences(mContext, READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU(), readMessageIdsCache);
        this.readMessageIdsCache = readMessageIdsCache;
    }


    public int getNewMessageSize() {
        return newMessageSize;
    }

    public void setNewMessageSize(int newMessageSize) {
        this.newMessageSize = newMessageSize;
    }

    private String FLOAT_MESSAGE_RED = "float_message_red";//有新未读消息（显示红点）
    /**
     * Cleared and refilled only when a response with code 1 carries a non-empty list; the getter
     * hands out this list itself.
     */
    private ArrayList<NewsBean> newsList = new ArrayList<>();

    public ArrayList<NewsBean> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<NewsBean> newsList) {
        this.newsList = newsList;
    }

    private FloatMessageManager() {
    }

    public static FloatMessageManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new FloatMessageManager();
        }
        return singleInstance;
    }

    /**
     * 调用接口，获取消息列表
     */
    public void requestMessage(Context context) {
        mContext = context;
        // Loads the read ids before the request, so initReadCache compares against the current
        // user's stored value.
        initCacheMessageId();

        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String channel = baseInfo.gChannnel;
        String deviceId = baseInfo.UUID;
        String packageName = baseInfo.packageName;

        Map<String, String> postMap = new HashMap<>();
        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String decryptChannel = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();
            if (decryptChannel == null) {
                decryptChannel = "";
            }

            postMap.put("decryptChannel", decryptChannel);
            postMap.put("unDecryptChannel", unDecryptChannel);
            postMap.put("androidVersion", androidVersion);
            postMap.put("manufacturer", manufacturer);
            postMap.put("phoneModel", phoneModel);
            postMap.put("oldChannel", oldChannel);

            HttpResultData ret = new HttpResultData();
            String httpret = BHttpUtil.getInstance().post("https://api.sdk.example/api/game/newslist", postMap);

            JSONObject json = new JSONObject(httpret);
            ret.state = json.optJSONObject("state");
            JSONArray data = json.optJSONArray("data");

            Log.i("gameSDK:", "getMessage:" + data);

            int code = ret.state.optInt("code", 0);
            if (code == 1) {
                // An empty or missing list returns early, leaving the previous newsList and unread
                // count untouched.
                if (data == null || data.length() == 0) {
                    return;
                }
                newsList.clear();
                for (int i = 0; i < data.length(); i++) {
                    NewsBean bean = new NewsBean();
                    JSONObject temp = (JSONObject) data.get(i);

                    bean.setId(temp.optString("id"));
                    bean.setTitle(temp.optString("title"));
                    bean.setContent(temp.optString("content"));
                    bean.setGame_id(temp.optString("game_id"));
                    bean.setGame_sub_id(temp.optString("game_sub_id"));
                    bean.setVer_id(temp.optString("ver_id"));
                    bean.setStatus(temp.optString("status"));
                    bean.setCreate_user(temp.optString("create_user"));
                    bean.setCreate_time(temp.optString("create_time"));
                    bean.setWx_public_url(temp.optString("wx_public_url"));
                    newsList.add(bean);
                }
                initReadCache();// 新消息的判断
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取悬浮工具栏的地址
     */
    public String getCenterUrl(Context context) {
        mContext = context;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String appKey = baseInfo.gAppKey;
        String service = "sdk.info.getCenterUrl";
        String appId = baseInfo.gAppId;
        String channel = baseInfo.gChannnel;
        String deviceId = baseInfo.UUID;
        String packageName = baseInfo.packageName;
        String uid = baseInfo.gUid;

        JSONObject data = new JSONObject();

        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String decryptChannel = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();
            if (decryptChannel == null) {
                decryptChannel = "";
            }

            data.put("decryptChannel", decryptChannel);
            data.put("unDecryptChannel", unDecryptChannel);
            data.put("androidVersion", androidVersion);
            data.put("manufacturer", manufacturer);
            data.put("phoneModel", phoneModel);
            data.put("oldChannel", oldChannel);

            data.put("channel", channel);
            data.put("udid", deviceId);
            data.put("packageName", packageName);
            data.put("ver_id", baseInfo.gChannnel);
            data.put("uid", uid);

            // The sign covers service, appId, appKey and the data object; data is then sent in
            // string form next to the sign.
            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, data);

            HttpResultData ret = new HttpResultData();
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("service", service);
            postMap.put("appid", appId);
            postMap.put("androidId", baseInfo.androidId);
            postMap.put("data", data.toString());
            postMap.put("sign", sign);
            String httpret = HttpConnectionUtil.getHttp().postRequset("https://api.sdk.example/", postMap);

            JSONObject json = new JSONObject(httpret);
            ret.state = json.optJSONObject("state");
            JSONObject jsonData = json.optJSONObject("data");

            Log.i("gameSDK:", "getCenterUrl:" + jsonData);

            int code = ret.state.optInt("code", 0);
            if (code == 1) {
                mBoxPayUrl = jsonData.optString("box_pay_url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this still returns the last stored URL.
        return mBoxPayUrl;
    }


    /**
     * 消息列表 - 是否已读设置
     */
    private void initReadCache() {
        newMessageSize = 0;
        readIdCache = "";
        for (int i = 0; i < newsList.size(); i++) {
            NewsBean bean = newsList.get(i);
            // Wrapping both sides in "*" makes each match exact. The cache "3*7*" becomes "*3*7*",
            // so id 7 finds "*7*", while id 17 looks for "*17*" and does not match.
            if ((READED_MESSAGE_SPLIT + readMessageIdsCache).contains(READED_MESSAGE_SPLIT + bean.getId() + READED_MESSAGE_SPLIT)) {
                bean.setRead(true);
                readIdCache = readIdCache + bean.getId() + READED_MESSAGE_SPLIT;
            } else {
                newMessageSize++;
                LogUtil.d("有新消息 newMessageSize =" + newMessageSize);
            }
        }
        // Rewritten with only the ids still in the current list, so ids of items the server no
        // longer returns are dropped.
        CommonFunctionUtils.setSharePreferences(mContext, READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU(), readIdCache);

        LogUtil.d("信息缓存key=" + READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
        // Refreshes the dialog only when it exists and is showing; otherwise the count is just
        // stored.
        if (ControlUI.getInstance().mFloatHomeDialog != null && ControlUI.getInstance().mFloatHomeDialog.isShowing()) {
            ControlUI.getInstance().mFloatHomeDialog.updateMessageIcon();
            LogUtil.d("有新消息 更新界面 newMessageSize =" + newMessageSize);
        }
    }

    private void initCacheMessageId() {
        // Keyed by the current login's getU value, so another account loads a different list.
        readMessageIdsCache = CommonFunctionUtils.getStringKeyForValue(mContext, READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
    }

}

/*
 * Shows the list of payment channels, with an icon, a label, an optional balance line, a recommend
 * badge and a marker on the selected row. The channel type string chooses the row content: "3",
 * "10", "21" and "101" each have their own icon and label. The constructor fetches balances
 * through PayService for the channel types that display one and stores them in mYoubiCoin and
 * mRedBlance, which getView prints. setSeclectedPosition moves the marker and redraws the list.
 */
package com.sdk.inner.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.PayService;
import com.sdk.inner.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayListAdapter extends ArrayAdapter<PayChannelBean> {
    private ArrayList<PayChannelBean> mPayChannelList;
    /**
     * Starts at 0, so the first channel is marked until setSeclectedPosition is called.
     */
    private int selectedPosition = 0;
    private YouBiBalanceBean mYoubiBalance;
    private String mBalanceResult;// 红包余额
    /**
     * Both balances stay 0 until a fetch succeeds, and they stay 0 if a fetch fails or its channel
     * type is absent.
     */
    public int mYoubiCoin = 0;// 游币余额
    public int mRedBlance = 0;// 余额

    public PayListAdapter(@NonNull Context context, int resource,
                          @NonNull List<PayChannelBean> paychannelList) {
        super(context, resource, paychannelList);
        // The cast requires callers to pass an ArrayList, and initBalance must run after this
        // assignment because it walks this list.
        mPayChannelList = (ArrayList<PayChannelBean>) paychannelList;
        initBalance();
    }

    private void initBalance() {
        // A fetch runs once per matching entry, so duplicate channel types fetch again and the
        // last result wins; the calls run on the constructor's thread.
        for (int i = 0; i < mPayChannelList.size(); i++) {
            PayChannelBean payChannelBean = mPayChannelList.get(i);
            if (payChannelBean.getType().equals("101")) {
                getBalance();
            }
            if (payChannelBean.getType().equals("21")) {
                getYoubiBalance();
            }
        }
    }

    @Nullable
    @Override
    public PayChannelBean getItem(int position) {
        return mPayChannelList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayChannelBean payChannelBean = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_pay"), parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_pay_icon"));
            viewHolder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_pay_name"));
            viewHolder.tv_balance = (TextView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_pay_balance"));
            viewHolder.iv_selected = (ImageView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_pay_selecet"));
            viewHolder.tv_recomend = (TextView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_recomend"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (payChannelBean.getType().equals("3")) {
            viewHolder.iv_icon.setImageDrawable(getContext().getResources().getDrawable(ResourceUtil.getDrawableResIDByName(getContext(), "pay_charge_alipay")));
            viewHolder.tv_name.setText("支付宝支付");
            // The balance line is hidden explicitly for types "3" and "10" because a recycled row
            // may still have it visible from a "21" or "101" channel.
            viewHolder.tv_balance.setVisibility(View.GONE);
        } else if (payChannelBean.getType().equals("10")) {
            viewHolder.iv_icon.setImageDrawable(getContext().getResources().getDrawable(ResourceUtil.getDrawableResIDByName(getContext(), "pay_charge_weixin")));
            viewHolder.tv_name.setText("微信支付");
            viewHolder.tv_balance.setVisibility(View.GONE);
        } else if (payChannelBean.getType().equals("21")) {
            viewHolder.iv_icon.setImageDrawable(getContext().getResources().getDrawable(ResourceUtil.getDrawableResIDByName(getContext(), "pay_charge_youbi")));
            viewHolder.tv_name.setText("游币支付");
            viewHolder.tv_balance.setText("当前剩余游币：" + mYoubiCoin + "个");
            viewHolder.tv_balance.setVisibility(View.VISIBLE);
        } else if (payChannelBean.getType().equals("101")){
            viewHolder.iv_icon.setImageDrawable(getContext().getResources().getDrawable(ResourceUtil.getDrawableResIDByName(getContext(), "pay_charge_wallet")));
            viewHolder.tv_name.setText("红包余额支付");
            viewHolder.tv_balance.setText("需足够余额，当前余额：" + mRedBlance + "元");
            viewHolder.tv_balance.setVisibility(View.VISIBLE);
        }
        // Only a recommend value of exactly 1 shows the badge; any other value hides it.
        if (payChannelBean.getRecommend()==1){
            viewHolder.tv_recomend.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_recomend.setVisibility(View.GONE);
        }

        // Only the row at selectedPosition shows the marker, and every other row hides it, so
        // recycled rows never keep an old mark.
        if (position == selectedPosition) {
            viewHolder.iv_selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_selected.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSeclectedPosition(int position) {
        this.selectedPosition = position;
        // notifyDataSetChanged rebinds every visible row, so the old marker disappears at the same
        // time the new one appears.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_icon, iv_selected;
        TextView tv_name, tv_balance, tv_recomend;
    }

    /**
     * 获取红包余额
     */
    private void getBalance() {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        // Uses the extraData of the current BaseInfo and gets back a JSON string, or an empty
        // result when nothing came back.
        mBalanceResult = new PayService().getWalletBalance(baseInfo.extraData);
        if (!TextUtils.isEmpty(mBalanceResult)) {
            try {
                // The expected shape is a "state" object with "code" and "msg", plus a "data"
                // object holding "balance"; only code 1 updates mRedBlance. Any parse exception is
                // swallowed and leaves the previous value. getInt truncates decimals, so a balance
                // of 12.5 shows as 12元.
                JSONObject jsonObject = new JSONObject(mBalanceResult);
                JSONObject stateJo = jsonObject.getJSONObject("state");
                int code = stateJo.getInt("code");
                stateJo.getString("msg");
                if (code == 1) {
                    JSONObject dataJo = jsonObject.getJSONObject("data");
                    int redPacketBalance = dataJo.getInt("balance");
                    mRedBlance = redPacketBalance;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取游币余额
     */
    private void getYoubiBalance() {
        mYoubiBalance = new PayService().getYouBiBalance();
        // A null result leaves mYoubiCoin at its previous value, which is 0 on the first fetch.
        if (mYoubiBalance != null) {
            mYoubiCoin = mYoubiBalance.getCoin();
        }
    }
}

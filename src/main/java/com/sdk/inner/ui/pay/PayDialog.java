/*
 * Shows a payment sheet listing the channels passed in, with the price and product name taken from
 * the current BaseInfo pay parameters. Tapping a row records that channel's type string. The
 * submit button is throttled to one accepted click per second; it copies the type into
 * baseInfo.payChannel and dispatches to a payment task or a balance check by type code. The close
 * button dismisses the dialog through ControlUI and reports code -3. When the window regains focus
 * while baseInfo.WxPayFlag is set, the dialog dismisses itself, queries the server for the order's
 * result and reports it through ControlCenter.
 */
package com.sdk.inner.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.bean.PayChannelBean;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;
import com.sdk.inner.ui.adapter.PayListAdapter;
import com.sdk.inner.ui.dialog.ZwYoubiPayConfirmDialog;
import com.sdk.inner.ui.dialog.ZwYoubiPayTipsDialog;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.task.AliPayTask;
import com.sdk.inner.utils.task.BalanceTask;
import com.sdk.inner.utils.task.TPPayTask;
import com.sdk.inner.utils.task.WechatPayTask;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PayDialog extends Dialog implements View.OnClickListener{

	private int mPayTag = 1;

	public static enum PAYTYPE { WECHAT, ALI, JD, PLATFORM, TICKET, BANK, CREDIT}

	private Button  submit;
	private View line;
	private TextView mPriceTxt;
	private TextView mProductTxt;
	private Context mContext;
	private String mPrice;
	private String mProductName;
	private String mUserName;

	private BaseInfo baseInfo;

	private String mBalanceResult;
	private int mBalance;

	private ArrayList<PayChannelBean> mChannels;

	private ListView mLvPayList;
	private PayListAdapter mPayListAdapter;
	private ArrayList<PayChannelBean> mPayChannelList;

	private YouBiBalanceBean mYoubiBalance;
	// 选择的支付类型 type字段
	private String selectedPayChannel = "3";

	public PayDialog(Context context, ArrayList<PayChannelBean> channels) {
		super(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mContext = context;
		mChannels = channels;
		// mPayChannelList and mChannels refer to the same list, so both sorts reorder the caller's
		// list in place. This requires PayChannelBean to be Comparable.
		mPayChannelList = mChannels;
		Collections.sort(mChannels);
		Collections.sort(mPayChannelList);

		// ControlCenter must already hold the pay parameters when the dialog is constructed,
		// because payParam is dereferenced here and its values are read only once.
		baseInfo = ControlCenter.getInstance().getBaseInfo();
		mUserName = baseInfo.payParam.getUserName();
		mPrice = baseInfo.payParam.getPrice();
		mProductName = baseInfo.payParam.getGoodsName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_charge"));

		// 修改横竖屏
		Configuration mConfiguration = mContext.getResources().getConfiguration();
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// In landscape the window is centred at its default size. In portrait it is stretched to
		// full width and pinned to the bottom. Any other orientation value leaves the window
		// unchanged.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			getWindow().setGravity(Gravity.CENTER);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.BOTTOM);
		}

		mPriceTxt = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "pay_charge_price"));
		mProductTxt = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "pay_charge_productname"));
		// The price string is shown with the 元 suffix, so "6" is displayed as "6元".
		mPriceTxt.setText(mPrice + "元");
		mProductTxt.setText(mProductName);

		submit = (Button) findViewById(ResourceUtil.getIdResIDByName(getContext(), "pay_submit"));

		mLvPayList = (ListView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "lv_paylist"));
		mPayListAdapter = new PayListAdapter(getContext(), ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_pay"), mPayChannelList);
		mLvPayList.setAdapter(mPayListAdapter);
		mLvPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the row's type string, such as "3" or "10", for the switch in onClick,
				// and tells the adapter which row to highlight.
				selectedPayChannel = mPayChannelList.get(position).getType();
				mPayListAdapter.setSeclectedPosition(position);
			}
		});

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		submit.setOnClickListener(this);
		// Defaults the selection to the first channel after sorting, so submit works without a
		// tap. An empty channel list throws IndexOutOfBoundsException here.
		selectedPayChannel = mPayChannelList.get(0).getType();
	}

	/**
	 * Fetches the wallet balance synchronously and parses a JSON object shaped as state{code,msg}
	 * and data{balance}. mBalance changes only when code is 1. Any parse error is swallowed and
	 * mBalance keeps its previous value.
	 */
	private void getBalance() {
		mBalanceResult = new PayService().getWalletBalance(baseInfo.extraData);
		if (!TextUtils.isEmpty(mBalanceResult)) {
			try {
				JSONObject result = new JSONObject(mBalanceResult);
				JSONObject state = result.getJSONObject("state");
				int code = state.getInt("code");
				String msg = state.getString("msg");

				if (code == 1) {
					// 若请求成功，提取返回的data字段的下面信息
					JSONObject data = result.getJSONObject("data");

					mBalance = data.getInt("balance");
				}
			} catch (Exception e) {

			}
		}
	}

	private void getYoubiBalance() {
		mYoubiBalance = new PayService().getYouBiBalance();
		if (mYoubiBalance != null) {

		}
	}

	private void setonClick(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// These are two independent checks rather than an else-if. A close tap dismisses through
		// ControlUI and reports -3 as a cancellation.
		if (view.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			ControlUI.getInstance().dismissPayDialog();
			ControlCenter.getInstance().onResult(-3, "支付取消");
		}

		// Because of the short-circuit &&, isFastClick runs only for the submit button, so close
		// taps never move the throttle timestamp.
		if (view.getId() == ResourceUtil.getIdResIDByName(getContext(), "pay_submit") && !isFastClick()) {
			baseInfo.payChannel = selectedPayChannel;
			Log.e("gameSDK", "channel:"+selectedPayChannel);
			// Routes by type code. "3" uses AliPayTask. "10" uses WechatPayTask if WeChat is
			// installed, otherwise it shows a toast. "6" and "4" use TPPayTask. "21" goes to YouBi
			// balance and "101" goes to wallet balance. Any other code does nothing.
			switch (selectedPayChannel) {
				case "3":
					new AliPayTask(mContext).aliPay("3");
					break;
				case "10":
					// 微信app支付
					if (CommonFunctionUtils.isWXAppInstalled(mContext)) {
						new WechatPayTask(mContext).payOnWechat("10");
					} else {
						ControlCenter.getInstance().showToast("未安装微信");
					}
					LogUtil.d("支付：PAYCHANNEL_WECHAT");
					break;
				case "6":
					// 平台币支付
					new TPPayTask(mContext).payOnPlatform("6");
					break;
				case "4":
					new TPPayTask(mContext).payByTicket("4");
					break;
				case "21":
					payByYouBiBalance();
					break;
				case "101":
					// 平台支付
					payByBalance();
					break;
				default:
					break;
			}

			return;
		}
	}

	private void payByBalance() {
		// The price is truncated to an int before comparing, so "9.9" becomes 9 and an mRedBlance
		// of 9 is enough to proceed to BalanceTask.
		if (mPayListAdapter.mRedBlance < (int) Float.parseFloat(mPrice)) {
			Toast.makeText(mContext, "余额不足", Toast.LENGTH_SHORT).show();
		} else {
			new BalanceTask(mContext).pay("101");
		}
	}

	private void payByYouBiBalance() {
		// The cast happens before multiplying by 10, so "9.9" becomes 9 and then 90 coins. If the
		// coins fall short, the tips dialog is shown and this dialog is dismissed. Otherwise the
		// confirm dialog receives the required amount and this dialog stays open.
		if (mPayListAdapter.mYoubiCoin < (int) Float.parseFloat(mPrice) * 10) {
			ZwYoubiPayTipsDialog dialog = new ZwYoubiPayTipsDialog(mContext);
			dialog.show();
			dismiss();
		} else {
			ZwYoubiPayConfirmDialog dialog = new ZwYoubiPayConfirmDialog(mContext, (int) Float.parseFloat(mPrice) * 10);
			dialog.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.e("pay dialog onWindowFocusChanged:" + hasFocus);
		// The fullscreen flag is set on every focus change, whether focus is gained or lost.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 沉浸式全屏并隐藏底部虚拟按键
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Runs only on KitKat and later and only when focus is gained. Sticky immersive mode
			// hides the status and navigation bars, and it is reapplied each time focus returns.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		// 如果是微信支付，关闭支付页面，查询支付结果
		if (hasFocus && (baseInfo.WxPayFlag)) {
			// Regaining focus while WxPayFlag is set dismisses the dialog and triggers the order
			// check below.
			ControlUI.getInstance().dismissPayDialog();
			checkPayResult();
		}

	}

	@Override
	public void show() {
		super.show();
		LogUtil.e("PayDialog:show()...");
	}

	/**
	 * 检测微信支付的结果
	 */
	public void checkPayResult() {
		LogUtil.d("pay dialog dismiss");
		if (baseInfo.WxPayFlag) {
			PayService payService = new PayService();
			// The order query runs synchronously on the calling thread. A null result reports -3
			// and leaves WxPayFlag set, because the flag is cleared only in the branch below.
			HttpResultData res = payService.checkPayResult( baseInfo.payParam.getOrderId());
			if (res == null) {
				ControlCenter.getInstance().onResult(-3, "微信订单返回为空");
			} else {
				/* 查询完支付结果后，将 微信支付标记 重置 */
				ControlCenter.getInstance().getBaseInfo().WxPayFlag = false;
				try {
					int code = res.state.optInt("code");
					String msg = res.state.optString("msg");
					// Code 1 hands the order id to onPayResult. Any other code reports -3 with the
					// server message, or with "微信支付取消" if the message is empty. Any exception also
					// reports -3.
					if (code == 1) {
						LogUtil.d("pay dialog dismiss" + code);
						ControlCenter.getInstance().onPayResult(baseInfo.payParam.getOrderId());
					} else {
						if (TextUtils.isEmpty(msg)) {
							msg = "微信支付取消";
						}
						ControlCenter.getInstance().onResult(-3, msg);
					}
				} catch (Throwable e) {
					LogUtil.d("pay dialog dismiss" + e);
					e.printStackTrace();
					ControlCenter.getInstance().onResult(-3, "查询微信支付结果出错");
				}
			}
		}
	}

	/** 每次单击之间的时间间隔，大于1000ms，才允许第二次单击 **/
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * This field is static, so the throttle is shared by every PayDialog instance. It starts at 0,
	 * so the first click is never treated as fast.
	 */
	private static long lastClickTime;

	public static boolean isFastClick() {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		// Clicks at t and t+800 ms make the second one fast. The timestamp is updated even for
		// rejected clicks, so taps every 900 ms keep being rejected.
		if (curClickTime - lastClickTime <= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = curClickTime;
		return flag;
	}
}

/*
 * Pays through one server call with no external app. PayService.getOrderInfo runs on a worker
 * thread, and the response is handled on the UI thread of the Activity passed in. Code 1 counts as
 * paid: the dialog closes, a toast is shown and the response's order_id is reported. Any other
 * code shows the server message and reports it as -3.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

public class BalanceTask {

	/**
	 * 外部导入的上下文
	 */
	private Context mContext;

	/**
	 * The context must be an Activity, since pay casts it to reach runOnUiThread.
	 */
	public BalanceTask(Context mContext) {
		this.mContext = mContext;
	}

	public void pay(String paychannel) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求支付订单
				final HttpResultData result = new PayService().getOrderInfo(paychannel,mContext);

				// 回到主线程更新ui
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							ControlUI.getInstance().dismissPayDialog();
							ControlCenter.getInstance().onResult(-3, "支付错误");
							return;
						} else {
							try {
								int code = result.state.optInt("code");
								String msg = result.state.optString("msg");
								if (code == 1) {
									ControlUI.getInstance().dismissPayDialog();
									// The success report uses the order_id from this response, not
									// the one held in the shared payParam.
									Toast.makeText(mContext,"支付成功",Toast.LENGTH_SHORT).show();
									ControlCenter.getInstance().onPayResult(result.data.optString("order_id"));
								} else {
									ControlUI.getInstance().dismissPayDialog();
									Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
									ControlCenter.getInstance().onResult(-3, msg);
								}
							} catch (Exception e) {
								// A malformed response is reported as a generic payment error.
								e.printStackTrace();
								ControlCenter.getInstance().onResult(-3, "支付错误");
							}

						}
					}
				});
			}
		}).start();
	}

}

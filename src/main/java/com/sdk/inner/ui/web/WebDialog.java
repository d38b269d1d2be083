/*
 * A full-screen dialog that builds its own view tree in code: a colored bar with a title and a
 * close label, above a WebView that fills the rest. The type given at construction picks both the
 * title and which ControlCenter address is loaded. Any type other than USER_AGREEMENT is treated
 * as the privacy page. The address is read once in onCreate, so it must be set before the dialog
 * is first shown.
 */
package com.sdk.inner.ui.web;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.uiUtils;

/**
 * Shows the user agreement or the privacy policy page whose address init received.
 */
public class WebDialog extends Dialog {

	private ControlUI.WEB_TYPE mType;

	public WebDialog(Context context, ControlUI.WEB_TYPE type) {
		// Theme_NoTitleBar drops the system title, so the bar built below is the only header.
		super(context, android.R.style.Theme_NoTitleBar);
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = uiUtils.getDipSize(12);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xff2f80ed);
		bar.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setText(mType == ControlUI.WEB_TYPE.USER_AGREEMENT ? "用户协议" : "隐私协议");
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// A width of 0 with weight 1 lets the title take all space the close label leaves, which
		// pushes the label to the right edge.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView close = new TextView(context);
		close.setText("关闭");
		close.setTextColor(0xffffffff);
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bar.addView(close);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 makes the WebView fill all height below the bar.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		// Stretches the dialog window over the whole screen instead of letting it wrap its
		// content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		ControlCenter center = ControlCenter.getInstance();
		String url = mType == ControlUI.WEB_TYPE.USER_AGREEMENT ? center.getmUserXieyiUrl()
				: center.getmPrivacyXieyiUrl();
		// Before init there is no address yet, so the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
}

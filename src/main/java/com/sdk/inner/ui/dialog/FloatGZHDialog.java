/*
 * Shows a full-screen dialog with a name and a QR image taken from LoginService.getWxPublicInfo.
 * requestInfo fetches the reply and downloads the image on one worker thread, then sets both on
 * the views through runOnMainThread. onCreate binds the views before requestInfo starts, which the
 * main-thread step relies on. The close button only dismisses the dialog.
 */
package com.sdk.inner.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.ResourceUtil;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 公众号页：公众号名称和二维码（LoginService.getWxPublicInfo），在子线程里取。
 */
public class FloatGZHDialog extends Dialog implements View.OnClickListener {

    private ImageView mIvQrcode;
    private TextView mTvGzhName;

    public FloatGZHDialog(Activity context) {
        // The style is looked up by name at run time, so a missing dialogFullScreen resource shows
        // up only when the dialog is created.
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_gzh"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        mIvQrcode = (ImageView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_qrcode"));
        mTvGzhName = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_gzh_name"));
        requestInfo();
    }

    private void requestInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null reply ends the thread quietly, and the views keep their layout content.
                JSONObject jobj = new LoginService().getWxPublicInfo();
                if (jobj == null) {
                    return;
                }
                final String gzhName = jobj.optString("wx_public_name");
                // optString gives "" for a missing key, so the empty check covers absent and blank
                // addresses alike.
                String picUrl = jobj.optString("wx_public_url");
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(picUrl)) {
                    // try-with-resources closes the stream even when decoding throws; decodeStream
                    // returns null for data it cannot decode.
                    try (InputStream in = new URL(picUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Copied to a final local so the main-thread Runnable can capture it.
                final Bitmap qrcode = bitmap;
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty name or a failed image leaves that view as it was.
                        if (!TextUtils.isEmpty(gzhName)) {
                            mTvGzhName.setText(gzhName);
                        }
                        if (qrcode != null) {
                            mIvQrcode.setImageBitmap(qrcode);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        }
    }
}

/*
 * Shows an exit prompt with a public account name and a QR image, routing the continue and exit
 * buttons to a ZwExitCallback and copying a string resource to the clipboard. In onCreate it
 * fetches the account info through LoginService, sets the name and starts a background download of
 * the image. The image is decoded on that thread and handed back to the Activity's UI thread for
 * display.
 */
package com.sdk.inner.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.callback.ZwExitCallback;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 显示退出对话框
 */
public class ZWExitDoalog extends Dialog implements android.view.View.OnClickListener {
    private Activity mActivity;
    private ImageView mIvQrcode;
    private TextView mTvGzhName;
    private String gzhName;
    private String picUrl;
    private ZwExitCallback exitCallback;//退出回调
    
    /**
     * The Activity is kept for the clipboard service, string lookup and runOnUiThread. The
     * callback may be null, in which case the buttons only act locally.
     */
    public ZWExitDoalog(Activity context,ZwExitCallback exitCallback) {
        super(context);
        mActivity = context;
        this.exitCallback = exitCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_exit"));
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_continue")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_exit")).setOnClickListener(this);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_copy_gzh")).setOnClickListener(this);
        mIvQrcode = (ImageView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_qrcode"));
        mTvGzhName = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_gzh_name"));
        
        LoginService loginService = new LoginService();
        // Fetched synchronously while the dialog is created. A null result leaves the layout's
        // default name and image.
        JSONObject jobj = loginService.getWxPublicInfo();
        if (jobj != null) {
            try {
                // getString throws if a key is absent, which skips everything after it in this
                // block. A present name stays set even when the URL key is missing.
                gzhName = jobj.getString("wx_public_name");
                picUrl = jobj.getString("wx_public_url");
                if(!TextUtils.isEmpty(gzhName)){
                    mTvGzhName.setText(gzhName);
                }

                if(!TextUtils.isEmpty(picUrl)){
                    // A malformed URL throws here and is caught below, so no download starts.
                    URL picUrlNet = new URL(picUrl);
                    requestImg(picUrlNet);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
    }

    @Override
    public void onClick(View v) {
        // Continue notifies the callback and then closes the dialog. Exit only notifies; this
        // dialog does not dismiss itself on that path.
        if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_exit_continue")){
        	if(exitCallback != null){
        		exitCallback.onContinue();
        	}
        	dismiss();
        }else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_exit_exit")) {
        	if(exitCallback != null){
        		exitCallback.onExitGame();
        	}
        }else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_exit_copy_gzh")){
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the "gzh" string resource, not the name fetched from the server.
            ClipData mClipData = ClipData.newPlainText("Label", mActivity.getString(ResourceUtil.getStringResIDByName(getContext(), "gzh")));
            cm.setPrimaryClip(mClipData);
            Toast.makeText(mActivity,"复制成功",Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The stream is closed by try-with-resources. A failed download is only logged, so the image
     * view keeps its current content.
     */
    private void requestImg(final URL imgUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = imgUrl.openStream()) {
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on to showImg.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    showImg(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Views may only be changed on the UI thread, so the bitmap is posted there through the
     * Activity.
     */
    private void showImg(final Bitmap bitmap){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIvQrcode.setImageBitmap(bitmap);
            }
        });
    }
}

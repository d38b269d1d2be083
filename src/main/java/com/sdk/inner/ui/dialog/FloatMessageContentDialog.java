/*
 * Shows one NewsBean message with its title, content and an optional picture. When the bean has a
 * non-empty image URL, requestImg downloads and decodes the picture on a background thread, and
 * showImg posts the bitmap to the UI thread through the owning Activity. The dialog registers
 * itself in ControlUI, and closing it shows the home menu dialog stored there again.
 */
package com.sdk.inner.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FloatMessageContentDialog extends Dialog implements View.OnClickListener{

    private ImageView mIvPic;
    private TextView tv_date;
    private TextView tv_content;
    private TextView tv_title;

    private Activity mActivity;
    private StringBuilder sb = new StringBuilder();
    private NewsBean newsBean;

    /**
     * An Activity is required because showImg uses runOnUiThread to set the downloaded picture.
     */
    public FloatMessageContentDialog( Activity context, NewsBean newsBean) {
        super(context);
        this.mActivity = context;
        this.newsBean = newsBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(),"dialog_float_message_content"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        tv_title = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(),"zw_message_title"));
        tv_date = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(),"zw_message_date"));
        tv_content = (TextView) findViewById(ResourceUtil.getIdResIDByName(getContext(),"zw_tv_message_content"));
        mIvPic = (ImageView) findViewById(ResourceUtil.getIdResIDByName(getContext(),"iv_pic"));

        // With a null bean, the title, content and picture keep whatever the layout gives them.
        if(newsBean != null){
            tv_title.setText(newsBean.getTitle());
            tv_content.setText(newsBean.getContent());
            // The picture view is shown before the download starts; a malformed URL is only
            // logged, leaving the view visible but empty.
            if(!TextUtils.isEmpty(newsBean.getWx_public_url())){
                mIvPic.setVisibility(View.VISIBLE);
                try {
                    URL url = new URL(newsBean.getWx_public_url());
                    requestImg(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }else {
                mIvPic.setVisibility(View.GONE);
            }
        }

        ControlUI.getInstance().mFloatMessageContentDialog = this;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs the download off the UI thread; try-with-resources closes the stream, and an
     * IOException is only logged, so no picture appears.
     */
    private void requestImg(final URL imgUrl) {
        new Thread(new Runnable(){
            public void run() {
                try (InputStream in = imgUrl.openStream()) {
                    // decodeStream returns null for data it cannot decode, which then clears the
                    // image view.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    showImg(bitmap);
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Views may only be changed on the UI thread, so the bitmap is handed back through the
     * Activity.
     */
    private void showImg(final Bitmap bitmap) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
               mIvPic.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closing the message returns the user to the home menu, if ControlUI still holds one.
        if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")){
            dismiss();
            if(ControlUI.getInstance().mFloatHomeDialog != null){
                ControlUI.getInstance().mFloatHomeDialog.show();
            }
        }
    }
}

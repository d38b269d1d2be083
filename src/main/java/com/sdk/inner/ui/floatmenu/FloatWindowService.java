/*
 * Bound service whose binder adds a menu button to the current game Activity's decor view on the
 * first show, then toggles the button and its red dot. Two flags, mShown and mRedPointOn, hold the
 * requested state, so callers may set it before the view exists. applyState reapplies those flags;
 * updateView uses it to restore the button after the home dialog hid it. Tapping the button hides
 * it and opens FloatHomeDialog. onDestroy detaches the view from its parent.
 */
package com.sdk.inner.ui.floatmenu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.utils.ResourceUtil;

/**
 * 悬浮按钮。按钮加在游戏 Activity（ControlCenter.getmContext()）自己的窗口里（decor view），
 * 所以不需要悬浮窗权限。Binder 的方法只能在主线程调用。
 */
public class FloatWindowService extends Service {

    /**
     * The single binder that every onBind call returns.
     */
    private final FloatWindowBinder mBinder = new FloatWindowBinder();
    /**
     * Null until the first successful show, and null again after onDestroy.
     */
    private View mFloatView;
    private View mRedPoint;
    /** show() 之后、hide() 之前为 true */
    private boolean mShown;
    /**
     * Kept even before mRedPoint exists, and applied once the view is created.
     */
    private boolean mRedPointOn;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The parent check covers a view that was never attached or has already been removed.
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }

    private void createView() {
        // The stored context is cast to Activity. If it is null, no view is created, mFloatView
        // stays null and the next show() tries again.
        final Activity activity = (Activity) ControlCenter.getInstance().getmContext();
        if (activity == null) {
            return;
        }
        // Inflated without a parent; its layout params are supplied when it is added below.
        mFloatView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutResIDByName(activity, "zw_float_menu"), null);
        mRedPoint = mFloatView.findViewById(ResourceUtil.getIdResIDByName(activity, "float_menu_red"));
        mFloatView.findViewById(ResourceUtil.getIdResIDByName(activity, "float_menu_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 菜单打开时按钮让开，FloatHomeDialog 关闭（onStop）时 updateView 恢复
                mFloatView.setVisibility(View.GONE);
                new FloatHomeDialog(activity).show();
            }
        });
        // The button sits at the left edge, vertically centred, in the decor view, which is cast
        // to FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((FrameLayout) activity.getWindow().getDecorView()).addView(mFloatView, lp);
        LogUtil.d("float menu added");
    }

    private void applyState() {
        if (mFloatView == null) {
            return;
        }
        // mRedPoint is assigned together with mFloatView in createView, so it is non-null whenever
        // this line runs.
        mFloatView.setVisibility(mShown ? View.VISIBLE : View.GONE);
        mRedPoint.setVisibility(mRedPointOn ? View.VISIBLE : View.GONE);
    }

    public class FloatWindowBinder extends Binder {

        public void show() {
            mShown = true;
            // Only the first show creates the view; later calls reuse it.
            if (mFloatView == null) {
                createView();
            }
            applyState();
        }

        public void hide() {
            // A hide before any show only records the flag, because applyState returns early with
            // no view.
            mShown = false;
            applyState();
        }

        public void setRedPoint(boolean b) {
            mRedPointOn = b;
            // Before the view exists, only the flag is stored; applyState applies it at creation.
            if (mRedPoint != null) {
                mRedPoint.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }

        /** 恢复常态：按 show/hide 的结果显示或隐藏，红点按当前状态 */
        public void updateView() {
            applyState();
        }
    }
}

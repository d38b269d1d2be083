/*
 * Lists the messages FloatMessageManager holds. A tap marks the message read once, then swaps this
 * list for its content dialog. Read state is a string of ids, each followed by the split mark:
 * openMessage tests membership in it, appends new ids, lowers the new-message count and refreshes
 * the float home dialog's red point. The close button returns to the float home dialog when
 * ControlUI holds one.
 */
package com.sdk.inner.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.adapter.MessageListAdapter;
import com.sdk.inner.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 消息列表。点开一条即记为已读（已读 id 以 "*" 连接存入 FloatMessageManager），并打开消息内容。
 */
public class FloatMessageListDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the cast in openMessage, so it must be the Activity the dialog was created with.
     */
    private Context mContext;
    private MessageListAdapter mAdapter;

    public FloatMessageListDialog(Context context) {
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_message_list"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);

        // The same list object backs the adapter and the click handler, so position maps straight
        // to the tapped bean.
        final ArrayList<NewsBean> newsList = FloatMessageManager.getInstance().getNewsList();
        ListView listView = (ListView) findViewById(ResourceUtil.getIdResIDByName(getContext(), "lv_message"));
        // ListView shows this view whenever the adapter is empty.
        listView.setEmptyView(findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_message_empty")));
        mAdapter = new MessageListAdapter(getContext(), ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_message"), newsList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(newsList.get(position));
            }
        });
    }

    private void openMessage(NewsBean bean) {
        FloatMessageManager manager = FloatMessageManager.getInstance();
        String readIds = manager.getReadMessageIdsCache();
        // Prefixing the mark lets the first id match as well: with readIds "3*12*", id 3 finds
        // "*3*", while id 2 does not match inside "*12*".
        if (!(FloatMessageManager.READED_MESSAGE_SPLIT + readIds).contains(FloatMessageManager.READED_MESSAGE_SPLIT + bean.getId() + FloatMessageManager.READED_MESSAGE_SPLIT)) {
            // Appending id plus mark keeps every id followed by the mark, which the test above
            // depends on.
            manager.setReadMessageIdsCache(readIds + bean.getId() + FloatMessageManager.READED_MESSAGE_SPLIT);
            // The count drops only the first time a message is opened, so reopening it does not
            // lower it again.
            manager.setNewMessageSize(manager.getNewMessageSize() - 1);
            bean.setRead(true);
            mAdapter.notifyDataSetChanged();
            if (ControlUI.getInstance().mFloatHomeDialog != null) {
                ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
            }
        }
        // 内容页关闭时回到悬浮菜单主页
        dismiss();
        // The content dialog takes an Activity, so the cast fails if the dialog was built with any
        // other Context.
        new FloatMessageContentDialog((Activity) mContext, bean).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            // Close goes back to the float home screen when ControlUI holds one; otherwise it only
            // dismisses.
            dismiss();
            if (ControlUI.getInstance().mFloatHomeDialog != null) {
                ControlUI.getInstance().mFloatHomeDialog.show();
            }
        }
    }
}

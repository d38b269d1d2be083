/*
 * Fills message list rows from the zw_item_message layout with each NewsBean's title and creation
 * time. The title is grey when the message id is in FloatMessageManager's read-id cache, and brown
 * otherwise.
 */
package com.sdk.inner.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends ArrayAdapter {

    private ArrayList<NewsBean> newsList;

    public MessageListAdapter(@NonNull Context context, int resource, @NonNull List<NewsBean> messageList) {
        super(context, resource, messageList);
        // The cast requires callers to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        newsList = (ArrayList<NewsBean>) messageList;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsBean newsBean = (NewsBean) getItem(position);
        ViewHolder viewHolder;
        // Rows are inflated once and reused through the ViewHolder kept in the view tag, which
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_message"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.newsContent = (TextView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_tv_message_title"));
            viewHolder.newsDate = (TextView) convertView.findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_tv_message_date"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.newsContent.setText(newsBean.getTitle());
        viewHolder.newsDate.setText(newsBean.getCreate_time());
        // Both branches set a colour because recycled rows keep the colour of their last message,
        // and the read cache is checked again on every bind.
        if (FloatMessageManager.getInstance().getReadMessageIdsCache().contains(newsBean.getId())) {
            viewHolder.newsContent.setTextColor(Color.GRAY);
        } else {
            viewHolder.newsContent.setTextColor(Color.rgb(117, 79, 16));
        }
        return convertView;
    }

    class ViewHolder {
        TextView newsContent, newsDate;
    }
}

/*
 * Binds Message items to the message row layout, using darker text and a visible hongdian view
 * when the message is unread.
 */
package com.velvinex.beidouchonguser.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.Message;

public class MessageListsAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {
    public MessageListsAdapter() {
        super(R.layout.view_item_message, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        helper.setText(R.id.type, item.getTitle());
        helper.setText(R.id.addtime, item.getCreate_time());
        helper.setText(R.id.title, item.getContent());
        // Only 0 counts as unread; every other value takes the read styling. Both branches set all
        // three views, so a recycled row never keeps the previous row's colours.
        if (item.getIs_read() == 0) {
            ((TextView) helper.getView(R.id.type)).setTextColor(Color.parseColor("#333333"));
            ((TextView) helper.getView(R.id.title)).setTextColor(Color.parseColor("#555555"));
            helper.getView(R.id.hongdian).setVisibility(View.VISIBLE);
        } else {
            ((TextView) helper.getView(R.id.type)).setTextColor(Color.parseColor("#777777"));
            ((TextView) helper.getView(R.id.title)).setTextColor(Color.parseColor("#888888"));
            helper.getView(R.id.hongdian).setVisibility(View.GONE);
        }
    }
}

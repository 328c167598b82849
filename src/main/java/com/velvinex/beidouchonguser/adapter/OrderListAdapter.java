/*
 * Binds travel orders to their row layout by copying five text fields from each ChuxingOrder into
 * the row's TextViews, with no formatting, visibility changes or conditional logic.
 */
package com.velvinex.beidouchonguser.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.ChuxingOrder;

public class OrderListAdapter extends BaseQuickAdapter<ChuxingOrder, BaseViewHolder> {

    public OrderListAdapter() {
        super(R.layout.view_item_chuxing_order, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChuxingOrder item) {
        helper.setText(R.id.biz_type, item.getBiz_type_text());
        helper.setText(R.id.shijian, item.getAddtime());
        helper.setText(R.id.zhuangtai, item.getFormat_status());
        helper.setText(R.id.kaishidizhi, item.getSaddress());
        helper.setText(R.id.jieshudizhi, item.getEaddress());
    }
}

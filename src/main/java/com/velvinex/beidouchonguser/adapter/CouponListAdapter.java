/*
 * Binds Coupon items to the coupon row layout through BaseQuickAdapter, which calls convert for
 * each visible row. Description and expiry rows are hidden when their values are empty.
 */
package com.velvinex.beidouchonguser.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.Coupon;

public class CouponListAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

    public CouponListAdapter() {
        super(R.layout.view_item_coupon, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon item) {
        // Formatting with %s turns a null field into the text "null" instead of failing.
        helper.setText(R.id.name, String.format("%s", item.getName()));
        helper.setText(R.id.content, String.format("%s", item.getContent()));
        helper.setText(R.id.price, String.format("%s", item.getMoney()));

        // The expiry date is shown after a fixed label prefix.
        helper.setText(R.id.youxiaoqi, String.format("有效期截止：%s", item.getExp_time()));

        TextView tv_moshi = helper.getView(R.id.content);
        // A null description displays "null" above, but TextUtils.isEmpty treats null as empty, so
        // the row is hidden.
        if (!TextUtils.isEmpty(item.getContent())) {
            tv_moshi.setVisibility(View.VISIBLE);
        } else {
            tv_moshi.setVisibility(View.GONE);
        }

        TextView tv_youxiaoqi = helper.getView(R.id.youxiaoqi);
        if (!TextUtils.isEmpty(item.getExp_time())) {
            tv_youxiaoqi.setVisibility(View.VISIBLE);
        } else {
            tv_youxiaoqi.setVisibility(View.GONE);
        }
    }
}

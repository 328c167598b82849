/*
 * Shows saved passengers through BaseQuickAdapter, which calls convert once for each bound row
 * with that row's passenger.
 */
package com.velvinex.beidouchonguser.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.UserPassenger;

/**
 * Adapter for saved passenger rows: name and mobile.
 */
public class UserPassengerListsAdapter extends BaseQuickAdapter<UserPassenger, BaseViewHolder> {

    public UserPassengerListsAdapter() {
        // Passing null data starts the adapter with no rows.
        super(R.layout.item_user_passenger, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserPassenger item) {
        // Formatting with %s shows a null name or mobile as "null".
        helper.setText(R.id.item_passenger_name, String.format("%s", item.getPassenger_name()));
        helper.setText(R.id.item_passenger_mobile, String.format("%s", item.getPassenger_mobile()));
    }
}

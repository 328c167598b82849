/*
 * Binds phone contacts to the contact row layout, showing the phone number and hiding the name
 * view when the contact has no name.
 */
package com.velvinex.beidouchonguser.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.PhoneContacts;

public class PhoneContactsListAdapter extends BaseQuickAdapter<PhoneContacts, BaseViewHolder> {

    public PhoneContactsListAdapter() {
        super(R.layout.view_item_phone_contacts, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneContacts item) {
        // A null name becomes the text "null" here, but the check below hides the view in that
        // case.
        helper.setText(R.id.username, String.format("%s", item.getName()));
        helper.setText(R.id.number, item.getPhone());
        TextView tv_username = helper.getView(R.id.username);
        // Visibility is set in both branches so a recycled row does not keep a hidden or visible
        // name from its previous contact.
        if (!TextUtils.isEmpty(item.getName())) {
            tv_username.setVisibility(View.VISIBLE);
        } else {
            tv_username.setVisibility(View.GONE);
        }
    }
}

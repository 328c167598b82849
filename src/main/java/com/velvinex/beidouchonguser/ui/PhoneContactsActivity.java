/*
 * Lets the user pick one of the device's phone contacts and hands the choice back to the calling
 * activity. onCreate sets up the list and asks for READ_CONTACTS. Only when it is granted does
 * getData read all contacts through ContactUtils into the adapter; otherwise a toast is shown and
 * the list stays empty. Tapping a row returns its name and phone as a RESULT_OK result and closes
 * the screen.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.PhoneContactsListAdapter;
import com.velvinex.beidouchonguser.model.PhoneContacts;
import com.velvinex.beidouchonguser.ui.view.RecyclerViewEmptySupport;
import com.velvinex.beidouchonguser.utils.ContactUtils;

import java.util.ArrayList;

public class PhoneContactsActivity extends BaseNewActivity {

    private PhoneContactsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);
        initTopBar("联系人");

        RecyclerViewEmptySupport mRecyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mAdapter = new PhoneContactsListAdapter();
        mRecyclerView.setEmptyView(findViewById(R.id.empty));
        mRecyclerView.setAdapter(mAdapter);
        // The tapped row's name and phone go into the "name" and "phone" extras; setResult comes
        // before finish so the caller receives them.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PhoneContacts contacts = (PhoneContacts) adapter.getData().get(position);
                Intent result = new Intent();
                result.putExtra("name", contacts.getName());
                result.putExtra("phone", contacts.getPhone());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        RequestPermission();
    }

    /**
     * requestEachCombined emits one combined result for the listed permissions, so getData runs at
     * most once per request.
     */
    private void RequestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                    if(permission.granted) {

                       getData();
                    } else {
                        showToast("需要授权才能使用，请重新授权。");
                    }
                });
    }

    private void getData() {
        // The contacts are copied into a fresh list before setNewData replaces whatever the
        // adapter held.
        ArrayList<PhoneContacts> data = new ArrayList<>();
        data.addAll(ContactUtils.getAllContacts(this));
        mAdapter.setNewData(data);
    }
}

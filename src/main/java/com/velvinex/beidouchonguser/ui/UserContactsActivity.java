/*
 * Loads the user's saved passenger entries from the server into a swipe list whose header is an
 * entry form, and returns a chosen name and mobile to the calling screen. A tap on an entry copies
 * it into the form, and a phone contact can also fill the form once READ_CONTACTS is granted; the
 * contact comes back through onActivityResult under request code 10099. Submit saves the form on
 * the server and finishes with the saved values, while cancel finishes with empty strings.
 * UserPassengerLists mirrors the adapter's rows, so an adapter position minus one indexes it, and
 * getData rebuilds both together after the first load and after each delete.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.UserPassengerListsAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.UserPassenger;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 紧急联系人
 */
public class UserContactsActivity extends BaseNewActivity
{
    /**
     * The form fields live in the inflated header view, not the activity layout, so they are
     * looked up on headerView in onCreate.
     */
    private EditText passenger_mobile, passenger_name;
    private Button do_submit, do_cancel;
    private TextView btn_select_from_contact;
    /**
     * A copy of the entries shown below the header, in the same order; swipe and tap handlers read
     * it with adapter position minus one. It is replaced, not cleared, on each load.
     */
    private ArrayList<UserPassenger> UserPassengerLists;
    private UserPassengerListsAdapter mAdapter;
    /**
     * Every entry row gets a single right-side delete item, so menu position 0 is the only case
     * the click listener handles. The header (the form) is no entry and gets no menu.
     */
    SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        if (viewType == BaseQuickAdapter.HEADER_VIEW) {
            return;
        }
        // Fixed width of the delete item, as passed to setWidth.
        int width = 250;
        SwipeMenuItem deleteItem = new SwipeMenuItem(UserContactsActivity.this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem);
    };
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener()
    {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge)
        {
            // The menu is closed first so the row slides back whether or not the user confirms the
            // delete.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            final int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            // Only the right menu is populated by mSwipeMenuCreator, so any other direction is
            // ignored.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION)
            {
                switch (menuPosition)
                {
                    case 0:
                        // Nothing is deleted until the OK button of this dialog is pressed;
                        // adapterPosition is final so the listener can still use it after the
                        // dialog opens.
                        MessageDialog.show(UserContactsActivity.this, "提示信息", "确定移除该乘车人信息？", "确定", "取消")
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener()
                                {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v)
                                    {
                                        // adapter position 0 is the header view
                                        NetworkController.delete_user_passenger(UserContactsActivity.this, UserPassengerLists.get(adapterPosition - 1).getId(), new StringCallback()
                                        {
                                            @Override
                                            public void onError(Call call, Exception e, int id)
                                            {
                                                showToast(getString(R.string.network_error));
                                            }

                                            @Override
                                            public void onResponse(String response, int id)
                                            {
                                                // On success the list is reloaded from the server
                                                // rather than edited locally, which keeps
                                                // UserPassengerLists and the adapter in step. A
                                                // failed result changes nothing and shows no
                                                // message.
                                                BaseResponse<String> rsp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>()
                                                {
                                                }.getType());
                                                if (rsp.isResult())
                                                {
                                                    getData();
                                                }
                                            }
                                        });
                                        return false;
                                    }
                                });

                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The list and both action buttons are in this layout; the form is in the separate header
        // layout, which it shares with the passenger screen.
        setContentView(R.layout.activity_user_contacts);
        initTopBar("紧急联系人");

        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_user_passenger_header, null);
        passenger_mobile = headerView.findViewById(R.id.passenger_mobile);
        passenger_name = headerView.findViewById(R.id.passenger_name);
        btn_select_from_contact = headerView.findViewById(R.id.btn_select_from_contact);
        // Starts empty so a tap or swipe before the first load finishes finds no entry rather than
        // a null list.
        UserPassengerLists = new ArrayList<>();

        SwipeMenuRecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserPassengerListsAdapter();
        // Adding the header shifts every entry down by one adapter position, which is why each
        // handler subtracts one, e.g. the first entry sits at position 1 and index 0.
        mAdapter.addHeaderView(headerView);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        recyclerView.addItemDecoration(mDivider);
        // Whole-row swipe-to-dismiss is off, so removal happens only through the swipe menu and
        // its confirm dialog.
        recyclerView.setItemViewSwipeEnabled(false);
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        recyclerView.setSwipeItemClickListener((itemView, position) ->
        {
            // Tapping a saved passenger only fills the form; nothing is sent until submit is
            // pressed. The header (the form) is no entry.
            if (position == 0)
            {
                return;
            }
            // position 3, for example, maps to UserPassengerLists index 2.
            UserPassenger passenger = UserPassengerLists.get(position - 1);
            passenger_mobile.setText(passenger.getPassenger_mobile());
            passenger_name.setText(passenger.getPassenger_name());
        });
        recyclerView.setAdapter(mAdapter);

        do_submit = findViewById(R.id.do_submit);
        do_cancel = findViewById(R.id.do_cancel);
        do_submit.setOnClickListener(v ->
        {
            // Mobile is checked before name, so with both empty only the mobile warning shows.
            if (TextUtils.isEmpty(passenger_mobile.getText()))
            {
                TipDialog.show(this, "请填写乘车人手机号码", TipDialog.TYPE.WARNING);
                return;
            }
            if (TextUtils.isEmpty(passenger_name.getText()))
            {
                TipDialog.show(this, "请填写乘车人姓名", TipDialog.TYPE.WARNING);
                return;
            }
            WaitDialog.show(this, getString(R.string.submitting));
            // Values are trimmed before sending, but the emptiness checks above run on the
            // untrimmed text.
            NetworkController.save_user_passenger(this, passenger_name.getText().toString().trim(), passenger_mobile.getText().toString().trim(), new StringCallback()
            {
                @Override
                public void onError(Call call, Exception e, int id)
                {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response, int id)
                {
                    WaitDialog.dismiss();
                    BaseResponse<UserPassenger> rsp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserPassenger>>()
                    {
                    }.getType());
                    // The caller receives the values the server returned in data, not the raw form
                    // text.
                    if (rsp.isResult())
                    {
                        UserPassenger passenger = rsp.getData();
                        Intent intent = new Intent();
                        intent.putExtra("passenger_name", passenger.getPassenger_name());
                        intent.putExtra("passenger_mobile", passenger.getPassenger_mobile());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        // The server's message is shown and the screen stays open so the form can
                        // be corrected.
                        TipDialog.show(UserContactsActivity.this, rsp.getMessage(), TipDialog.TYPE.ERROR);
                    }
                }
            });
        });
        do_cancel.setOnClickListener(v ->
        {
            // Cancel still reports RESULT_OK; the caller tells it apart from a save only by the
            // empty name and mobile.
            Intent intent = new Intent();
            intent.putExtra("passenger_name", "");
            intent.putExtra("passenger_mobile", "");
            setResult(RESULT_OK, intent);
            finish();
        });
        btn_select_from_contact.setOnClickListener(v ->
                new RxPermissions(this).requestEachCombined(Manifest.permission.READ_CONTACTS).subscribe(permission ->
                {
                    if (permission.granted)
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            // 10099 must match the request code tested in onActivityResult.
                            startActivityForResult(intent, 10099);
                        }
                        catch (Exception e)
                        {
                            showToast("打开通讯录失败，请填写使用。");
                        }
                    }
                    else
                    {
                        showToast("需要授权才能使用，请重新授权。");
                    }
                }));

        // The first load runs after all views and listeners are set up, since its callback fills
        // mAdapter.
        getData();
    }

    private void getData()
    {
        // The loading dialog can be cancelled by the user; the request itself keeps running and
        // its callback still dismisses the dialog.
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.user_passenger(this, new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                // A failed load leaves the current list and adapter as they were and shows no
                // message.
                WaitDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id)
            {
                WaitDialog.dismiss();
                BaseResponse<ArrayList<UserPassenger>> rsp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<UserPassenger>>>()
                {
                }.getType());
                if (rsp.isResult())
                {
                    ArrayList<UserPassenger> passengers = rsp.getData();
                    mAdapter.setNewData(passengers);
                    // A fresh list is built instead of keeping rsp.getData(), so the adapter and
                    // UserPassengerLists hold separate lists with the same entries.
                    UserPassengerLists = new ArrayList<>();
                    UserPassengerLists.addAll(passengers);
                }
                else
                {
                    // On a failed result both the adapter and the mirror list become empty, so
                    // positions stay consistent.
                    mAdapter.setNewData(null);
                    UserPassengerLists = new ArrayList<>();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early, leaving the form untouched.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        if (requestCode == 10099)
        { // 联系人返回
            Uri contactData = data.getData();
            // The picked contact URI yields one row, read after moveToFirst, giving the display
            // name and the id used to find phone numbers.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // Phone numbers are in a separate table, selected by matching CONTACT_ID to the picked
            // contact's id.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            while (phones.moveToNext())
            {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Each number overwrites the previous one, so a contact with several numbers
                // leaves the last row's number in the form; spaces are removed, e.g. "138 0000
                // 0000" becomes "13800000000".
                passenger_mobile.setText(phoneNumber.replace(" ", ""));
            }
            // The name loses its spaces the same way and is set even if the contact has no phone
            // number, in which case the mobile field keeps its earlier text.
            passenger_name.setText(name.replace(" ", ""));
            if (!phones.isClosed())
            {
                phones.close();
            }
        }
    }
}

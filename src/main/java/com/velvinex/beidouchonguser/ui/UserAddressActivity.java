/*
 * Manages the user's saved passengers in a swipe list whose header is an entry form. getData loads
 * the list from the server into both the adapter and UserPassengerLists. The row click and delete
 * handlers index that list with the adapter position minus one to skip the header. Tapping a row
 * copies it into the form, and a swiped row's single delete item asks for confirmation, deletes on
 * the server and reloads. Submit checks both fields, saves through NetworkController and returns
 * the saved name and mobile as the result; cancel returns empty strings. A contact picker behind
 * the READ_CONTACTS permission can also fill the form.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 常用地址
 */
public class UserAddressActivity extends BaseNewActivity {

    /**
     * Submit and cancel come from the activity layout. The two inputs and the contact button live
     * in the inflated header.
     */
    private Button do_submit,do_cancel;
    private EditText passenger_mobile,passenger_name;
    private TextView btn_select_from_contact;
    private UserPassengerListsAdapter mAdapter;
    /**
     * Copy of the rows shown by the adapter, in the same order. Entry i sits at adapter position i
     * + 1, so a tap at position 3 reads index 2.
     */
    private ArrayList<UserPassenger> UserPassengerLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_contacts);
        initTopBar("常用地址");



        // Inflated with no parent and then added as the adapter's header, so adapter position 0 is
        // always the form.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_user_passenger_header,null);
        passenger_mobile = headerView.findViewById(R.id.passenger_mobile);
        passenger_name = headerView.findViewById(R.id.passenger_name);
        btn_select_from_contact = headerView.findViewById(R.id.btn_select_from_contact);

        UserPassengerLists = new ArrayList<>();
        //这里就是跟SwipeRecyclerView相关的操作了
        SwipeMenuRecyclerView swipeRecyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        swipeRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new UserPassengerListsAdapter();
        mAdapter.addHeaderView(headerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        swipeRecyclerView.addItemDecoration(dividerItemDecoration);
        // 设置监听器。
        swipeRecyclerView.setItemViewSwipeEnabled(false);
        swipeRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        swipeRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        swipeRecyclerView.setSwipeItemClickListener((itemView, position) -> {
            //点击选项，将选中的数据填入输入框（位置减去头部）。
            if (position == 0) {
                return; // the header (the form) is no entry
            }
            UserPassenger passenger = UserPassengerLists.get(position - 1);
            passenger_mobile.setText(passenger.getPassenger_mobile());
            passenger_name.setText(passenger.getPassenger_name());
        });//点击
        // The adapter is attached after the header and listeners are set up. It stays empty until
        // getData gets a reply.
        swipeRecyclerView.setAdapter(mAdapter);

        do_submit = findViewById(R.id.do_submit);
        do_cancel = findViewById(R.id.do_cancel);

        // Checks the mobile field before the name and stops at the first empty one with a warning.
        // Only after both checks does it show the wait dialog and send the trimmed name and
        // mobile.
        do_submit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(passenger_mobile.getText())){
                TipDialog.show(UserAddressActivity.this, "请填写乘车人手机号码", TipDialog.TYPE.WARNING);
                return;
            }
            if (TextUtils.isEmpty(passenger_name.getText())){
                TipDialog.show(UserAddressActivity.this, "请填写乘车人姓名", TipDialog.TYPE.WARNING);
                return;
            }

            WaitDialog.show(UserAddressActivity.this,getString(R.string.submitting));
            NetworkController.save_user_passenger(UserAddressActivity.this,passenger_name.getText().toString().trim(), passenger_mobile.getText().toString().trim(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    BaseResponse<UserPassenger> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserPassenger>>() {
                    }.getType());
                    // On success, the result carries the values that the server echoes back in
                    // data, not the text typed into the form, and then the activity closes.
                    if(baseResponse.isResult()){
                        UserPassenger userPassenger = baseResponse.getData();
                        Intent intent=new Intent();
                        intent.putExtra("passenger_name",userPassenger.getPassenger_name());
                        intent.putExtra("passenger_mobile",userPassenger.getPassenger_mobile());
                        setResult(RESULT_OK,intent);//用于返回数据的
                        finish();
                    }else{
                        // On a failed result, the server's message is shown and the form stays
                        // open for another try.
                        TipDialog.show(UserAddressActivity.this, baseResponse.getMessage(), TipDialog.TYPE.ERROR);
                    }
                }
            });
        });
        // Cancel still reports RESULT_OK. Only the empty name and mobile extras set it apart from
        // a save.
        do_cancel.setOnClickListener(v -> {
            Intent intent=new Intent();
            intent.putExtra("passenger_name","");
            intent.putExtra("passenger_mobile","");
            setResult(RESULT_OK,intent);//用于返回数据的
            finish();
        });


        btn_select_from_contact.setOnClickListener(view -> {
            RxPermissions rxPermissions = new RxPermissions(this);
            // The permission is requested on every click, and requestEachCombined emits one
            // combined result. Only a grant opens the picker, with request code 10099, which
            // onActivityResult handles. Starting the picker can throw when nothing handles the
            // pick intent, and the catch turns that into a toast.
            rxPermissions.requestEachCombined(Manifest.permission.READ_CONTACTS)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, 10099);
                            } catch (Exception e) {
                                showToast("打开通讯录失败，请填写使用。");
                            }
                        } else {
                            showToast("需要授权才能使用，请重新授权。");
                        }
                    });
        });

        // The list is fetched once at creation and again after each successful delete.
        getData();

    }
    /**
     * Loads the passenger list behind a wait dialog the user can cancel. A network error only
     * closes the dialog and leaves the list as it was. A successful result replaces the adapter
     * data and rebuilds UserPassengerLists as a fresh copy, which keeps the two in step for index
     * lookups. A failed result empties both.
     */
    private void getData(){
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.user_passenger(UserAddressActivity.this,  new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ArrayList<UserPassenger>> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<UserPassenger>>>() {
                }.getType());
                if(baseResponse.isResult()){
                    ArrayList<UserPassenger> dataLists = baseResponse.getData();
                    mAdapter.setNewData(dataLists);
                    UserPassengerLists = new ArrayList<>();
                    UserPassengerLists.addAll(dataLists);
                }else{
                    mAdapter.setNewData(null);
                    UserPassengerLists = new ArrayList<>();
                }
            }
        });
    }

    /**
     * 菜单创建器。
     */
    SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // The header (the form) is no entry, so it gets no menu.
        if (viewType == BaseQuickAdapter.HEADER_VIEW) {
            return;
        }
        int width = 250;
        // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
        // 2. 指定具体的高，比如80;
        // 3. WRAP_CONTENT，自身高度，不推荐;
        //删除
        SwipeMenuItem deleteItem = new SwipeMenuItem(UserAddressActivity.this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(SwipeMenuLayout.LayoutParams.MATCH_PARENT);
        // Only one right-side item is added, so it is menu position 0, which is what the click
        // listener tests for before deleting.
        rightMenu.addMenuItem(deleteItem);
    };
    private SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {
        // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
        menuBridge.closeMenu();
        int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
        // This position counts the header, so the passenger index used below is this value minus
        // one.
        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
        int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
        // Any other direction or item is ignored once the menu has closed.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION && menuPosition == 0) { // 如果是删除
            MessageDialog.show(UserAddressActivity.this, "提示信息", "确定移除该乘车人信息？", "确定", "取消")
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The header offset applies here too. On success the whole list is
                            // reloaded from the server. A network error is shown; on a failed
                            // result nothing changes and nothing is shown.
                            NetworkController.delete_user_passenger(UserAddressActivity.this, UserPassengerLists.get(adapterPosition-1).getId(), new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    showToast(getString(R.string.network_error));
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                                    }.getType());
                                    if(baseResponse.isResult()){
                                        getData();
                                    }
                                }
                            });
                            return false;
                        }
                    });
        }
    };

    /**
     * Handles only the contact pick with code 10099 and RESULT_OK. Any other code, or a cancelled
     * pick, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10099:
                    // managedQuery ties this cursor to the activity's lifecycle. The first row of
                    // the picked contact gives its display name and _ID.
                    Cursor cursor = this.managedQuery(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    ContentResolver contentResolver = this.getContentResolver();
                    // Phone rows are matched by CONTACT_ID, with the id bound as a selection
                    // argument rather than joined into the query string.
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    // Each phone row overwrites the mobile field, so a contact with several
                    // numbers ends up with the last row's number, and a contact with none leaves
                    // the field untouched. Spaces are stripped, so '123 456' becomes '123456'.
                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        passenger_mobile.setText(phoneNumber.replace(" ", ""));
                    }
                    // The name is written after the numbers and also loses its spaces. Only the
                    // phone cursor is closed here, because the first cursor is managed by the
                    // activity.
                    passenger_name.setText(displayName.replace(" ", ""));
                    if (!phoneCursor.isClosed()) {
                        phoneCursor.close();
                    }
                    break;
            }
        }
    }
}

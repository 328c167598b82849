/*
 * Shows a one-to-one chat with the account passed in the "UserAccount" intent extra. onCreate
 * wires the input box and buttons. LoadUserData then finds the peer's UserChat in the local
 * FinalDb or fetches it over the network. Only once the peer is known does setChatAction build the
 * ChatAdapter and run LoginAndGetHistory, which registers this activity as the MIMC listener, logs
 * in and loads stored history. Live messages arrive on listener callbacks and are posted to the UI
 * thread. There they are appended to mDatas, the list that the history loader, the live listener
 * and the clear action all share.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.ChatAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.model.DbImMessage;
import com.velvinex.beidouchonguser.model.Msg;
import com.velvinex.beidouchonguser.model.UserChat;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.MsgHelper;
import com.velvinex.beidouchonguser.utils.NotificationUtils;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

public class ImChatActivity extends BaseNewActivity implements UserManager.OnHandleMIMCMsgListener {

    /**
     * Peer account from the intent; used to filter incoming messages, look up the peer's UserChat,
     * mark messages read and delete history.
     */
    private String ToUserAccount;
    private TextView send_btn;
    private ImageView more_btn;
    private LinearLayout more_actions;
    private EditText messagetext;
    private RecyclerView mRecyclerView;
    private ChatAdapter mAdapter;
    /**
     * Backing list for mAdapter; every change to it happens on the UI thread, either in
     * runOnUiThread blocks or in dialog and click handlers.
     */
    private List<ChatMsg> mDatas = new ArrayList<>();
    /**
     * Stays null until LoadUserData finds or fetches the peer; sending, getHistory and
     * setChatAction all read it.
     */
    private UserChat toUserChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imchat);

        ToUserAccount = getIntent().getStringExtra("UserAccount");

        send_btn = findViewById(R.id.send_btn);
        more_btn = findViewById(R.id.more_btn);
        more_actions = findViewById(R.id.more_actions);

        messagetext = findViewById(R.id.messagetext);
        messagetext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt = editable.toString();
                if (txt.equals("")) {
                    //显示图标
                    send_btn.setVisibility(View.GONE);
                    more_btn.setVisibility(View.VISIBLE);

                    //禁用按钮
                    send_btn.setEnabled(false);
                } else {
                    //隐藏图标
                    send_btn.setVisibility(View.VISIBLE);
                    more_btn.setVisibility(View.GONE);

                    //启用按钮
                    send_btn.setEnabled(true);
                }
            }
        });
        // Gaining focus closes the more_actions panel, so the panel and the keyboard are not open
        // together.
        messagetext.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                more_actions.setVisibility(View.GONE);
            }
        });

        send_btn.setOnClickListener(v -> {
            // The emptiness check is repeated because send_btn can be re-enabled by
            // onHandleStatusChanged while the box is empty.
            // toUserChat is set only after LoadUserData succeeds. Until then a tap sends nothing and
            // the text stays in the box.
            if (toUserChat != null && !messagetext.getText().toString().equals("")) {
                // The payload is the text encoded in the platform default charset.
                UserManager.getInstance().sendMsg(ImChatActivity.this, toUserChat.getIm_username(), messagetext.getText().toString().getBytes(), "TEXT");
                // Clearing the box fires afterTextChanged, which switches the bar back to the more
                // button.
                messagetext.setText("");
                send_btn.setEnabled(false);
            }
        });

        // The keyboard is hidden and focus cleared before toggling, so the panel opens without the
        // keyboard over it.
        more_btn.setOnClickListener(v -> {
            HideKeyboard(messagetext);
            messagetext.clearFocus();
            if (more_actions.getVisibility() == View.GONE) {
                more_actions.setVisibility(View.VISIBLE);
            } else {
                more_actions.setVisibility(View.GONE);
            }
        });

        mRecyclerView = findViewById(R.id.rv_chat);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        TextView zixun_chat_btn_0 = findViewById(R.id.zixun_chat_btn_0);
        // RxPermissions emits one combined Boolean for the three permissions, true only if all are
        // granted; false shows a toast asking the user to grant them again.
        zixun_chat_btn_0.setOnClickListener(v -> {
            HideKeyboard(messagetext);
            RxPermissions rxPermissions = new RxPermissions(ImChatActivity.this);
            rxPermissions.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe(new Observer<Boolean>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean granted) {
                    if (!granted) {
                        showToast("需要授权才能使用，请重新授权。");
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        });


        // LoadUserData may finish later in a network callback, while updateChatLogin starts right
        // away either way.
        LoadUserData();
        updateChatLogin();
    }

    @Override
    public void onHandleMessage(ChatMsg mchatmsg) {
        runOnUiThread(() -> {
            if (mchatmsg != null) {
                if ((mchatmsg.getFromAccount().equals(ToUserAccount) || mchatmsg.getToAccount().equals(ToUserAccount)) && !mchatmsg.getBizType().equals("COMMAND")) {
                    NotificationUtils.show_notification(this, mchatmsg);
                    mDatas.add(mchatmsg);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

                    //SaveHistory
                    MsgHelper.SaveP2PHistory(ImChatActivity.this, mchatmsg);
                }
            }
        });
    }

    @Override
    public void onHandleServerAck(MIMCServerAck serverAck) {
        runOnUiThread(() -> {
            if (UserManager.getInstance() != null) {
                UserManager.getInstance().getMIMCUser().getToken();
            }
        });
    }

    @Override
    public void onHandleOnlineMessageAck(MIMCOnlineMessageAck accountAck) {

    }

    @Override
    public void onHandleSendMessageTimeout(MIMCMessage message) {
        runOnUiThread(() -> {
            String payload = new String(message.getPayload());
            Toast.makeText(ImChatActivity.this, "Send message timeout: " + payload, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onHandleStatusChanged(MIMCConstant.OnlineStatus status) {
        runOnUiThread(() -> {
            if (status == MIMCConstant.OnlineStatus.ONLINE) {
                send_btn.setEnabled(true);
            } else {
                send_btn.setEnabled(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        HideKeyboard(messagetext);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainActivity.getInstent() == null) {
            Intent gotoact = new Intent(ImChatActivity.this, SplashAcitvity.class);
            gotoact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(gotoact);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().getMIMCUser() != null && UserManager.getInstance().getStatus() != MIMCConstant.OnlineStatus.ONLINE) {
            UserManager.getInstance().getMIMCUser().login();
        }

        //SetRead
        if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
            NetworkController.read_message(this, ToUserAccount, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {

                }
            });
        }

    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Appends stored messages to mDatas without clearing it first, so a caller that reloads must
     * clear the list itself, as the clear action does. Requires toUserChat to be set.
     */
    private void getHistory() {
        runOnUiThread(() -> {
            FinalDb db = FinalDb.create(ImChatActivity.this, "beidouchonguser", true);
            // Matches rows sent in either direction: with peer "p" and self "u" it selects p→u and
            // u→p rows.
            List<DbImMessage> findlist = db.findAllByWhere(DbImMessage.class, String.format("(fromAccount = '%s' AND toAccount = '%s') OR (fromAccount = '%s' AND toAccount = '%s')", escapeSql(toUserChat.getIm_username()), escapeSql(BeidouchonguserApplication.getUserInfo().getUsername()), escapeSql(BeidouchonguserApplication.getUserInfo().getUsername()), escapeSql(toUserChat.getIm_username())));
            if (findlist != null && findlist.size() > 0) {
                for (DbImMessage dbImMessage : findlist) {
                    ChatMsg mchatmsg = new ChatMsg();
                    mchatmsg.setToAccount(dbImMessage.getToAccount());
                    mchatmsg.setBizType(dbImMessage.getBizType());
                    mchatmsg.setFromAccount(dbImMessage.getFromAccount());
                    // Rebuilds each stored row as a one-to-one ChatMsg; the stored payload string
                    // is turned back into bytes with the default charset.
                    mchatmsg.setSingle(true);

                    Msg msg = new Msg();
                    msg.setFromNickname(dbImMessage.getFromNickname());
                    msg.setMsgId(dbImMessage.getFromNickname());
                    msg.setPayload(dbImMessage.getPayload().getBytes());
                    msg.setTimestamp(dbImMessage.getTimestamp());
                    msg.setVersion(dbImMessage.getVersion());
                    mchatmsg.setMsg(msg);

                    mDatas.add(mchatmsg);
                }
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * The listener is set before login so that messages arriving once online reach this activity.
     * A new MIMC user is created from the sharecode when there is no user or its token is null.
     */
    private void LoginAndGetHistory() {
        UserManager.getInstance().setHandleMIMCMsgListener(this);

        if (UserManager.getInstance().getMIMCUser() == null || UserManager.getInstance().getMIMCUser().getToken() == null) {
            //注册当前用户
            UserManager.getInstance().newMIMCUser(BeidouchonguserApplication.getUserInfo().getSharecode());
        }

        if (UserManager.getInstance().getMIMCUser() != null) {
            UserManager.getInstance().getMIMCUser().login();
        }

        getHistory();
    }

    /**
     * A cached UserChat is looked up by im_username, and the first match wins. Otherwise a
     * cancelable wait dialog covers a network fetch. A server failure shows its message and
     * finishes the activity. A network error only shows a toast, which leaves toUserChat null, so
     * sending stays inert.
     */
    private void LoadUserData() {

        FinalDb db = FinalDb.create(ImChatActivity.this, "beidouchonguser", true);
        List<UserChat> userlist = db.findAllByWhere(UserChat.class, String.format("im_username = '%s'", escapeSql(ToUserAccount)));
        if (userlist != null && userlist.size() > 0) {
            toUserChat = userlist.get(0);
            setChatAction();
        } else {
            WaitDialog.show(ImChatActivity.this, getString(R.string.loading)).setCancelable(true);
            NetworkController.getUserChatInfo(this, ToUserAccount, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));

                }

                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    // The TypeToken keeps the generic UserChat type, so getData returns a typed
                    // object.
                    BaseResponse<UserChat> responseModel = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserChat>>() {
                    }.getType());
                    if (responseModel.isResult()) {
                        toUserChat = responseModel.getData();
                        setChatAction();
                    } else {
                        showToast(responseModel.getMessage());
                        finish();
                    }
                }
            });
        }

    }

    private void updateChatLogin() {
        NetworkController.updateChatLogin(this, ToUserAccount, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    /**
     * Must run before LoginAndGetHistory, because the listener and getHistory both use mAdapter.
     * The adapter receives the peer's nickname and avatar for display.
     */
    private void setChatAction() {
        //MessageListAdapter
        initTopBar(toUserChat.getNickname());
        mAdapter = new ChatAdapter(this, mDatas, toUserChat.getNickname(), toUserChat.getAvatar());
        mRecyclerView.setAdapter(mAdapter);

        // Tapping a message hides the keyboard and closes the more panel.
        mAdapter.setOnItemClickListener((view, position) -> {
            HideKeyboard(messagetext);
            messagetext.clearFocus();
            if (more_actions.getVisibility() == View.VISIBLE) {
                more_actions.setVisibility(View.GONE);
            }
        });

        LoginAndGetHistory();
    }

    //Actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // Home works like onDestroy: it opens the splash screen when MainActivity.getInstent()
        // returns null, then finishes. Close only finishes.
        if (menuId == android.R.id.home) {
            HideKeyboard(messagetext);
            messagetext.clearFocus();
            if (MainActivity.getInstent() == null) {
                Intent gotoact = new Intent(this, SplashAcitvity.class);
                gotoact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(gotoact);
            }
            finish();
            return true;
        } else if (menuId == R.id.action_close) {
            HideKeyboard(messagetext);
            messagetext.clearFocus();
            finish();
            return true;
        } else if (menuId == R.id.action_clear) {
            HideKeyboard(messagetext);
            messagetext.clearFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(ImChatActivity.this);
            builder.setMessage("确定清空记录？");
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            // Deletes every row where the peer is sender or receiver, which covers both directions
            // of this chat. It then empties the list and reloads, so the reload finds none of this
            // pair's rows.
            builder.setPositiveButton("确定", (dialog, which) -> {
                FinalDb db = FinalDb.create(ImChatActivity.this, "beidouchonguser", true);
                db.deleteByWhere(DbImMessage.class, String.format("fromAccount = '%s' OR toAccount = '%s'", escapeSql(ToUserAccount), escapeSql(ToUserAccount)));
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                getHistory();
            });
            builder.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}

/*
 * Logs a user in with a phone number and an SMS code. GetCode asks the server for a code and, on
 * success, starts a once-a-second Timer that counts time down from 60; each tick posts to a
 * main-thread Handler that shows the countdown on the getcode button and re-enables it at zero.
 * The submit button checks the number, the code and the agreement checkbox, then calls
 * MobileLogin. On success it stores the user in the local FinalDb, the preferences and the
 * application, updates the device token and closes the screen.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MobileLoginActivity extends BaseNewActivity {
    private EditText mobile,code;
    private TextView getcode;
    private CheckBox CheckBox1;
    /**
     * Seconds left before another code may be requested; lowered on the Timer's thread and read by
     * the Handler on the main thread.
     */
    private int time;
    /**
     * Kept so a running countdown can be cancelled when a new code is requested or the screen is
     * destroyed.
     */
    private Timer timer;
    private MyTask timerTask;
    private static final int MAX_RESEND_TIME = 60 ;
    /**
     * what value of each countdown message; the Handler does not check it and treats every message
     * as a tick.
     */
    private static final int HANDLER_TIMER = 100;
    /**
     * Built without a Looper argument while the activity is constructed, so it runs on the main
     * thread and may touch the button there.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any time below 1 restores the button text and colour and enables it; otherwise the
            // button shows the seconds left and stays disabled.
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));
            } else {
                getcode.setText(String.format("%d 秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
            }
            return true;
        }
    });

    /**
     * One countdown step per run: starting at 60, the first tick shows "59 秒", the 60th tick
     * brings time to 0 and the button is re-enabled, and the 61st drops it to -1 and cancels the
     * task without posting.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            time = time - 1;
            if (time < 0){
                cancel();
            }else{
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("登录");
        setContentView(R.layout.activity_mobilelogin);
        getcode = findViewById(R.id.getcode);
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        TextView xieyi = findViewById(R.id.xieyi);
        // Both links open a fixed page in WebviewActivity with sharing allowed.
        xieyi.setOnClickListener(view -> {
            Intent intent = new Intent(MobileLoginActivity.this, WebviewActivity.class);
            intent.putExtra("title","服务协议");
            intent.putExtra("url","https://api.service.example/portal/page/index/id/2");
            intent.putExtra("canshare",true);
            startActivity(intent);
        });
        TextView yinsizhence = findViewById(R.id.yinsizhence);
        yinsizhence.setOnClickListener(view -> {
            Intent intent = new Intent(MobileLoginActivity.this, WebviewActivity.class);
            intent.putExtra("title","隐私政策");
            intent.putExtra("url","https://api.service.example/portal/page/index/id/18");
            intent.putExtra("canshare",true);
            startActivity(intent);
        });
        CheckBox1 = findViewById(R.id.CheckBox1);
        Button submit = findViewById(R.id.submit);
        getcode.setOnClickListener(v -> GetCode());
        submit.setOnClickListener(view -> {
            HideKeyboard(mobile);
            HideKeyboard(code);
            // Checks run in order and only the first missing item is reported: an empty number,
            // then an empty code, then an unticked agreement box.
            if (TextUtils.isEmpty(mobile.getText())){
                showToast("请填写手机号码");
            }else if(TextUtils.isEmpty(code.getText())){
                showToast("请填写验证码");
            }else if (!CheckBox1.isChecked()){
                showToast("须阅读并同意《服务协议》及《隐私政策》");
            }else{
                WaitDialog.show(MobileLoginActivity.this,getString(R.string.loading)).setCancelable(true);
                // The number and code are sent as typed; any format check is left to the server's
                // reply.
                NetworkController.MobileLogin(MobileLoginActivity.this,mobile.getText().toString(),code.getText().toString(),new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        WaitDialog.dismiss();
                        showToast(getString(R.string.network_error));
                    }
                    @Override
                    public void onResponse(String s, int i) {
                        WaitDialog.dismiss();
                        BaseResponse<User> Result = JsonUtils.fromJson(s, new TypeToken<BaseResponse<User>>() {}.getType());
                        if (Result.isResult()){
                            User user = Result.getData();
                            // On success the user is saved in the local FinalDb database named
                            // "beidouchonguser", its id is kept in preferences, and the
                            // application holds it as the current user before the device token is
                            // updated.
                            FinalDb userdb = FinalDb.create(MobileLoginActivity.this, "beidouchonguser", false);
                            userdb.save(user);
                            PreferencesManager.getInstance(MobileLoginActivity.this).setLoginUserid(user.getUserid());
                            BeidouchonguserApplication.setUserInfo(user);
                            BeidouchonguserApplication.getInstance().DoUpdateDeviceToken();
                            MobileLoginActivity.this.finish();
                        }else{
                            // A failed login keeps the screen open and shows the server's message.
                            showToast(Result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to send a login code to the typed number and starts the resend countdown
     * only if the server reports success.
     */
    private void GetCode(){
        HideKeyboard(mobile);
        HideKeyboard(code);
        String vmobile = mobile.getText().toString();
        // Only an empty number is rejected here.
        if(vmobile.length() == 0){
            showToast("请填写手机号码");
        }
        else
        {
            WaitDialog.show(MobileLoginActivity.this,getString(R.string.loading)).setCancelable(true);
            NetworkController.getLoginCode(MobileLoginActivity.this,vmobile,new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String s, int i) {
                    WaitDialog.dismiss();
                    BaseResponse<String> Result = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {}.getType());
                    if (Result.isResult()){
                        // A new Timer and task are created on each successful request; the
                        // earlier one is cancelled, so only one task lowers time.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timerTask = new MyTask();
                        // A daemon Timer runs on its own background thread and does not keep the
                        // process alive.
                        timer = new Timer(true);
                        // time is set before schedule with zero delay, so the first tick sees it.
                        // The countdown runs 60 times at 1000 ms.
                        time = MAX_RESEND_TIME;
                        timer.schedule(timerTask, 0, 1000);
                        showToast(Result.getMessage());
                    }else{
                        showToast(Result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from posting messages after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}

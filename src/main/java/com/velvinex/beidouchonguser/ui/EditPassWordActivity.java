/*
 * Changes the logged-in account's password with a verification code sent to the account's user
 * name, which is used as the mobile number. GetCode requests a code and, when the server accepts,
 * starts a once-a-second countdown on the code button through tick posted on the main-thread
 * handler. Submit checks the three fields locally, sends the code and both password entries, and
 * closes the screen only when the server reports success. time is shared between GetCode and tick,
 * and onDestroy removes any pending tick.
 */
package com.velvinex.beidouchonguser.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改密码：验证码发到当前登录用户的手机号
 */
public class EditPassWordActivity extends BaseNewActivity {

    /**
     * Seconds the user must wait before another code can be requested.
     */
    private static final int MAX_RESEND_TIME = 60;
    private EditText code, user_pass, confirm_password;
    private TextView getcode;
    private String vmobile;
    /**
     * Seconds left in the countdown; tick lowers it before drawing.
     */
    private int time;
    /**
     * Bound to the main looper so tick can change views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts down once a second on the main thread and redraws the code button.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Trace: GetCode sets time to 61, so the first run lowers it to 60 and shows "60 秒".
            // After 60 runs, one second apart, time reaches 0, the button is enabled again and
            // nothing is reposted.
            time = time - 1;
            if (time < 1) {
                getcode.setEnabled(true);
                getcode.setText("获取验证码");
                getcode.setTextColor(Color.parseColor("#333333"));
            } else {
                getcode.setText(String.format("%d 秒", time));
                getcode.setEnabled(false);
                getcode.setTextColor(Color.parseColor("#999999"));
                // Each run schedules the next one; the chain stops only when time drops below 1 or
                // the callbacks are removed.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        initTopBar("修改密码");
        // The user name of the logged-in account is its mobile number.
        vmobile = BeidouchonguserApplication.getUserInfo().getUsername();
        TextView mobile = findViewById(R.id.mobile);
        mobile.setText(vmobile);
        getcode = findViewById(R.id.getcode);
        code = findViewById(R.id.code);
        user_pass = findViewById(R.id.user_pass);
        confirm_password = findViewById(R.id.confirm_password);
        getcode.setOnClickListener(v -> GetCode());
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> Submit());
    }

    private void GetCode() {
        HideKeyboard(code);
        // Without a number there is nowhere to send the code, so no request is made.
        if (TextUtils.isEmpty(vmobile)) {
            showToast("请先登录");
            return;
        }
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getCode(this, vmobile, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                if (result.isResult()) {
                    // Drops any countdown already running, so a second successful request restarts
                    // the count instead of running two chains that would count down twice a
                    // second.
                    handler.removeCallbacks(tick);
                    // One above the limit because tick lowers time before showing it, so the first
                    // shown value is 60.
                    time = MAX_RESEND_TIME + 1;
                    tick.run();
                }
                // The server message is shown whether the request succeeded or not.
                showToast(result.getMessage());
            }
        });
    }

    private void Submit() {
        HideKeyboard(code);
        HideKeyboard(user_pass);
        HideKeyboard(confirm_password);
        String vcode = code.getText().toString();
        String vpass = user_pass.getText().toString();
        String vconfirm = confirm_password.getText().toString();
        // Fields are checked in this order and only the first problem is reported; nothing is sent
        // until all three are filled in and the two passwords match.
        if (TextUtils.isEmpty(vcode)) {
            showToast("请填写验证码");
        } else if (TextUtils.isEmpty(vpass)) {
            showToast("请填写新密码");
        } else if (TextUtils.isEmpty(vconfirm)) {
            showToast("请再次填写新密码");
        } else if (!vpass.equals(vconfirm)) {
            showToast("两次填写的密码不一致");
        } else {
            WaitDialog.show(this, getString(R.string.submitting)).setCancelable(true);
            // The server message is shown either way, and the screen closes only on success.
            NetworkController.Editpasword(this, vcode, vpass, vconfirm, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                    showToast(result.getMessage());
                    if (result.isResult()) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so it does not touch this screen's views after it is destroyed.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}

/*
 * Complaint screen for one order: the submit button checks the text, posts it with the order id,
 * shows the server's message and closes on success.
 */
package com.velvinex.beidouchonguser.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 订单投诉
 */
public class ChuxingOrderTousuActivity extends BaseNewActivity {

    private int order_id;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuxing_order_tousu);
        initTopBar("投诉");
        // 0 when the launching intent has no order_id.
        order_id = getIntent().getIntExtra("order_id", 0);
        content = findViewById(R.id.content);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            HideKeyboard(content);
            // Text with only whitespace counts as empty and is rejected before any request; the
            // untrimmed text is what gets sent.
            if (TextUtils.isEmpty(content.getText().toString().trim())) {
                showToast("请填写投诉内容");
                return;
            }
            // Dismissing this cancelable dialog leaves the request running.
            WaitDialog.show(ChuxingOrderTousuActivity.this, getString(R.string.submitting)).setCancelable(true);
            NetworkController.ChuxingTijiaoTousu(ChuxingOrderTousuActivity.this, order_id, content.getText().toString(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                    // The server message is shown whether or not the complaint was accepted.
                    showToast(result.getMessage());
                    if (result.isResult()) {
                        // Only success closes the screen, leaving the text in place for another
                        // try.
                        finish();
                    }
                }
            });
        });
    }
}

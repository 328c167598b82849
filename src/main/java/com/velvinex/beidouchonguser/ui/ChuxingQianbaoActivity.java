/*
 * Wallet screen. The account summary is requested again on every onResume, so values changed on
 * pages opened from here show after returning. Each of the four boxes opens a web page whose URL
 * comes from the last fetched account. Before any successful fetch, or when the URL is empty, a
 * tap only shows a toast.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.UserAccount;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 钱包
 */
public class ChuxingQianbaoActivity extends BaseNewActivity {

    private TextView amount, frozen_amount, score, coupon_count;
    /**
     * Null until the first successful fetch; the click handlers read it when tapped, not when they
     * are set up.
     */
    private UserAccount mUserAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuxing_qianbao);
        initTopBar("钱包");
        amount = findViewById(R.id.amount);
        frozen_amount = findViewById(R.id.frozen_amount);
        score = findViewById(R.id.score);
        coupon_count = findViewById(R.id.coupon_count);
        // The null check runs at tap time, so a box starts working as soon as a later fetch
        // completes.
        findViewById(R.id.account_box).setOnClickListener(v -> openPage("账户详情", mUserAccount == null ? null : mUserAccount.getAccount_url()));
        findViewById(R.id.score_box).setOnClickListener(v -> openPage("我的积分", mUserAccount == null ? null : mUserAccount.getScore_url()));
        findViewById(R.id.coupon_box).setOnClickListener(v -> openPage("优惠券", mUserAccount == null ? null : mUserAccount.getCoupon_url()));
        findViewById(R.id.invoice_box).setOnClickListener(v -> openPage("发票", mUserAccount == null ? null : mUserAccount.getInvoice_url()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first display after onCreate.
        getAccount();
    }

    private void getAccount() {
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.get_user_account(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<UserAccount> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<UserAccount>>() {}.getType());
                if (result.isResult() && result.getData() != null) {
                    mUserAccount = result.getData();
                    // Two decimals; for example 12.5 shows as 12.50.
                    amount.setText(String.format("%.2f", mUserAccount.getAmount()));
                    frozen_amount.setText(String.format("冻结金额：%.2f 元", mUserAccount.getFrozen_amount()));
                    // No decimals, rounded; for example 88.6 shows as 89.
                    score.setText(String.format("%.0f", mUserAccount.getScore()));
                    coupon_count.setText(String.format("%d 张", mUserAccount.getCoupon_count()));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void openPage(String title, String url) {
        // Null covers both a missing account and a missing URL.
        if (url == null || url.isEmpty()) {
            showToast("暂无数据");
            return;
        }
        // The page title and URL reach WebviewActivity as the title and url extras.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}

/*
 * Base screen for layouts that have their own back button, plus one reused blocking progress
 * dialog that is dismissed when the screen is destroyed.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velvinex.beidouchonguser.R;

/**
 * 自带顶栏（布局中的返回按钮）的页面基类，带阻塞式进度框
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * 布局中的返回按钮关闭页面；须在 setContentView 之后调用
     */
    protected void initTopBar() {
        // A layout without the button gets no listener instead of failing.
        View back = findViewById(R.id.top_bar_back_btn);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            // Created once and then reused; it is not cancelable, so the user cannot back out
            // while it shows.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
        dismissProgressDialog();
        super.onDestroy();
    }
}

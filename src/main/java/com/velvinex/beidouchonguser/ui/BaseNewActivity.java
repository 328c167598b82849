/*
 * Base screen using the support action bar. It sets the title and up arrow, closes the screen when
 * up is pressed, and offers a short toast and a helper that hides the keyboard.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 页面基类：标题栏（标题与返回）、提示、收起键盘
 */
public class BaseNewActivity extends AppCompatActivity {

    /**
     * 设置标题并显示返回箭头。可在 setContentView 之前调用；没有标题栏的页面之后 setSupportActionBar 时沿用该标题
     */
    protected void initTopBar(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        // Null when the theme gives no action bar; then only the window title is set.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in the window works, since only its window token is used.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up arrow that initTopBar enables.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

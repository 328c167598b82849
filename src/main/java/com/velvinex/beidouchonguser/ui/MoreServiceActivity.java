/*
 * Shows two service entries, each opening WebviewActivity with a fixed title and URL.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velvinex.beidouchonguser.R;

// 更多服务
public class MoreServiceActivity extends BaseNewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("更多");
        setContentView(R.layout.activity_more);
        RelativeLayout cheliangyuding = findViewById(R.id.cheliangyuding);
        RelativeLayout youhuiquan = findViewById(R.id.youhuiquan);
        // The booking page turns sharing off and adds the yuyuecheliang flag for WebviewActivity
        // to read.
        cheliangyuding.setOnClickListener(view -> {
            Intent intent = new Intent(MoreServiceActivity.this, WebviewActivity.class);
            intent.putExtra("title","车辆预定");
            intent.putExtra("canshare",false);
            intent.putExtra("yuyuecheliang",true);
            intent.putExtra("url","https://api.service.example/user/chuxing/yudingcheliang");
            startActivity(intent);
        });
        // The coupon page passes neither canshare nor yuyuecheliang, so WebviewActivity gets
        // whatever it uses when those extras are absent.
        youhuiquan.setOnClickListener(view -> {
            Intent intent = new Intent(MoreServiceActivity.this, WebviewActivity.class);
            intent.putExtra("title","优惠券");
            intent.putExtra("url","https://api.service.example/user/chuxing/coupons");
            startActivity(intent);
        });
    }
}

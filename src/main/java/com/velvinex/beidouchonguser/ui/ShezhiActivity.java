/*
 * Builds the settings screen. Each row does one of three things: it opens another activity, it
 * opens an in-app web page by passing a title and url to WebviewActivity, or it acts locally. The
 * local actions are an update check through AppUpdateUtils, a confirmed wipe of every stored
 * ChuxingAddressInfo row in the FinalDb database, and clearing the app cache. The cache size label
 * is filled once when the screen is created and again after each clear. If computing the size
 * throws, the label is hidden instead.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cretin.www.cretinautoupdatelibrary.interfaces.AppUpdateInfoListener;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.ChuxingAddressInfo;
import com.velvinex.beidouchonguser.utils.CleanMessageUtil;

import net.tsz.afinal.FinalDb;

/**
 * 个人信息设置
 */
public class ShezhiActivity extends BaseNewActivity {

    /**
     * Cache size label. It is kept as a field because the clear-cache click handler rewrites it
     * long after onCreate has returned.
     */
    private TextView huancundaxiao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("设置");
        setContentView(R.layout.activity_gerenshezhi);

        RelativeLayout xiugaimima = findViewById(R.id.xiugaimima);
        RelativeLayout xiugaitouxiang = findViewById(R.id.xiugaitouxiang);
        RelativeLayout jiancegengxin = findViewById(R.id.jiancegengxin);
        RelativeLayout qingkongdizhilishi = findViewById(R.id.qingkongdizhilishi);
        RelativeLayout xiugaiziliao = findViewById(R.id.xiugaiziliao);
        RelativeLayout qinglihuancun = findViewById(R.id.qinglihuancun);
        huancundaxiao = findViewById(R.id.huancundaxiao);
        RelativeLayout falvtiaokuanyuyinsizhengce = findViewById(R.id.falvtiaokuanyuyinsizhengce);
        RelativeLayout yinsizhence = findViewById(R.id.yinsizhence);

        RelativeLayout jinjilianxiren = findViewById(R.id.jinjilianxiren);
        jinjilianxiren.setOnClickListener(v -> startActivity(new Intent(ShezhiActivity.this, UserContactsActivity.class)));

        RelativeLayout chengcheren = findViewById(R.id.chengcheren);
        chengcheren.setOnClickListener(v -> startActivity(new Intent(ShezhiActivity.this, UserPassengerActivity.class)));

        RelativeLayout changyongdizhi = findViewById(R.id.changyongdizhi);
        changyongdizhi.setOnClickListener(v -> startActivity(new Intent(ShezhiActivity.this, UserAddressActivity.class)));



        xiugaimima.setOnClickListener(view -> {
            startActivity(new Intent(ShezhiActivity.this, EditPassWordActivity.class));
        });
        xiugaitouxiang.setOnClickListener(view -> {
            startActivity(new Intent(ShezhiActivity.this, EditAvatarActivity.class));
        });
        jiancegengxin.setOnClickListener(view -> {
            // The listener reacts only when the library reports that the app is already current,
            // and then it shows a toast. When the app is not current this listener does nothing,
            // so any further prompt comes from the library itself.
            AppUpdateUtils.getInstance().addAppUpdateInfoListener(new AppUpdateInfoListener() {
                @Override
                public void isLatestVersion(boolean isLatest) {
                    if (isLatest){
                        ShezhiActivity.this.showToast("已经是最新版了");
                    }
                }
            }).checkUpdate();
        });

        // The three web rows differ only in the title and url extras handed to WebviewActivity.
        xiugaiziliao.setOnClickListener(view ->{
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title","我的资料");
            intent.putExtra("url", "https://api.service.example/user/chuxing/myuserinfo");
            startActivity(intent);
        });

        falvtiaokuanyuyinsizhengce.setOnClickListener(view ->{
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title","服务协议");
            intent.putExtra("url", "https://api.service.example/portal/page/index/id/2");
            startActivity(intent);
        });
        yinsizhence.setOnClickListener(view ->{
            Intent intent = new Intent(ShezhiActivity.this, WebviewActivity.class);
            intent.putExtra("title","隐私政策");
            intent.putExtra("url", "https://admin.portal.example/portal/page/index/id/18.html");
            startActivity(intent);
        });

        // Deletion runs only from the positive button. The negative button has no listener, so it
        // just closes the dialog and the history stays.
        qingkongdizhilishi.setOnClickListener(view -> {
            AlertDialog.Builder builder= new AlertDialog.Builder(ShezhiActivity.this);
            builder.setMessage("确定清空乘车地址历史记录？");
            builder.setTitle("提示信息");
            builder.setNegativeButton("取消",null);
            builder.setPositiveButton("确认", (dialog, which) -> {
                FinalDb fd = FinalDb.create(ShezhiActivity.this, "beidouchonguser", false);
                // deleteAll has no filter and removes every ChuxingAddressInfo row in the
                // database. The success toast follows directly after the call.
                fd.deleteAll(ChuxingAddressInfo.class);
                showToast("清理成功。");
            });
            builder.show();
        });

        qinglihuancun.setOnClickListener(view -> {
            //清除显示缓存大小
            CleanMessageUtil.clearAllCache(getApplicationContext());
            showToast("清理成功。");
            // The size is read again after clearing, so the label shows what is left rather than
            // the old total. Any exception hides the label.
            try {
                huancundaxiao.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
                huancundaxiao.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                huancundaxiao.setVisibility(View.GONE);
            }
        });


        // Initial fill of the label. It uses the same try/catch as the click handler, so the label
        // is hidden when the size can't be computed.
        try {
            huancundaxiao.setText(CleanMessageUtil.getTotalCacheSize(getApplicationContext()));
            huancundaxiao.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            huancundaxiao.setVisibility(View.GONE);
        }
    }
}

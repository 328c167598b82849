/*
 * Shows a waiting screen for a placed ride order: it loads the order's location, pins it on a map
 * that cannot be touched, and then polls the order's status on a timer. Polling stops when a
 * driver accepts, when the server reports a failure, or when the countdown runs out. A Timer
 * thread posts message 1 to handler0, which runs DoGetChuxingOrderJiedanInfo on the main thread.
 * Each tick lowers the shared countdown, updates the label, and then either queries the status or
 * cancels the order. The user can cancel with a reason taken from the app-wide config, or leave
 * after confirming a dialog.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BasicLocation;
import com.velvinex.beidouchonguser.model.OrderAddResult;
import com.velvinex.beidouchonguser.ui.view.CircleWaveView;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class ChuxingAddorderResultsActivity extends BaseNewActivity {

    /**
     * Static reference to the most recently created instance; onDestroy clears it when it still
     * points to the destroyed one.
     */
    private static ChuxingAddorderResultsActivity instent;
    /**
     * Comes from the launching intent. It is 0 when the extra is absent, and it is sent unchanged
     * in every request below.
     */
    private int order_id;
    private MapView mapView;
    private AMap aMap;
    private TextView shengyushijian;//剩余时间
    private TextView paiduirenshu;
    private String cancelreason;//取消理由
    private BasicLocation mBasicLocation;
    /**
     * This counter is static, so every instance of this activity shares it. onCreate resets it to
     * 600, and the location response then overwrites it with the server's value.
     */
    private static int shengyushiiantime;//剩余秒数
    /**
     * Non-null only while polling runs. Every path that stops polling cancels the timer and nulls
     * this field, which the null checks elsewhere rely on.
     */
    private Timer timer0;

    public static ChuxingAddorderResultsActivity getInstent() {
        return instent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("叫车中 ...");
        setContentView(R.layout.activity_chuxing_addorder_results);
        instent = ChuxingAddorderResultsActivity.this;

        Intent intent = this.getIntent();
        order_id = intent.getIntExtra("order_id", 0);

        cancelreason = "";
        shengyushiiantime = 600;
        shengyushijian = findViewById(R.id.shengyushijian);
        paiduirenshu = findViewById(R.id.paiduirenshu);
        mapView = findViewById(R.id.map);
        // The map view needs each lifecycle call forwarded to it, and the matching activity
        // methods below do this.
        mapView.onCreate(savedInstanceState);
        CircleWaveView dengdaijiemian = findViewById(R.id.dengdaijiemian);
        dengdaijiemian.setWaveColor(Color.parseColor("#00a827"));
        dengdaijiemian.setCenterAlign(true);
        dengdaijiemian.setWaveInterval(120);
        init();
    }

    private void init() {
        // The map is configured only once. Gestures and controls are turned off, so it stays a
        // fixed view centred on the marker.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMyLocationEnabled(false);
            aMap.getUiSettings().setAllGesturesEnabled(false);
            aMap.getUiSettings().setCompassEnabled(false);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
        // A network error or an unsuccessful response closes the screen. Polling starts only after
        // a successful response.
        NetworkController.GetChuxingOrderAddLocation(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                showToast(getString(R.string.network_error));
                finish();
            }

            @Override
            public void onResponse(String s, int i) {
                BaseResponse<BasicLocation> res = JsonUtils.fromJson(s, new TypeToken<BaseResponse<BasicLocation>>() {
                }.getType());
                if (res != null && res.isResult()) {
                    mBasicLocation = res.getData();
                    // The server value replaces the default 600 before the first tick, so the
                    // countdown starts from it.
                    shengyushiiantime = mBasicLocation.getTimes();
                    shengyushijian.setText(String.format("%d 秒后自动取消", shengyushiiantime));

                    MapUtils.moveToPosition(aMap, mBasicLocation.getLat(), mBasicLocation.getLng(), 18);

                    addMarker(new LatLng(mBasicLocation.getLat(), mBasicLocation.getLng()), mBasicLocation.getAddress());
                    // task0 is a single TimerTask instance, and a TimerTask can be scheduled only
                    // once. The null check keeps it from being scheduled a second time.
                    if (timer0 == null) {
                        timer0 = new Timer();
                        // The first tick comes 1000 ms after this call, and each later tick comes
                        // 2000 ms after the one before.
                        timer0.schedule(task0, 1000, 2000);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void addMarker(LatLng latLng, String title) {
        //图标
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.loction_now);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // The title is left empty and the address goes into the snippet. The info window is hidden
        // right after the marker is added.
        options.title("");
        options.snippet(title);
        options.icon(descriptor);

        Marker marker = aMap.addMarker(options);
        marker.hideInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancelling here, and dropping a tick already queued, stops ticks from reaching a
        // destroyed activity; the nulling lets the shared null checks see that polling has ended.
        if (timer0 != null) {
            timer0.cancel();
            timer0 = null;
        }
        handler0.removeMessages(1);
        if (instent == this) {
            instent = null;
        }
    }

    /**
     * A Handler built without a Looper argument binds to the thread that constructs it. Field
     * initialisers run while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DoGetChuxingOrderJiedanInfo();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's background thread. It only posts message 1, so all view and network work
     * stays on the main thread.
     */
    TimerTask task0 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler0.sendMessage(message);
        }
    };

    /**
     * Runs on the main thread via handler0, once per timer tick. Ticks come every 2000 ms, so the
     * counter drops by two seconds per tick and a server value of 600 reaches zero after 600 s.
     */
    public void DoGetChuxingOrderJiedanInfo() {
        shengyushiiantime -= 2;
        // The label shows the value after the decrement. For example, a server value of 5 shows 3,
        // then 1, then -1 on the tick that cancels the order.
        shengyushijian.setText(String.format("%d 秒后自动取消", shengyushiiantime));

        // At zero or below, the timer is stopped and the order is cancelled once with a fixed
        // reason.
        if (shengyushiiantime <= 0) {
            if (timer0 != null) {
                timer0.cancel();
                timer0 = null;
            }
            cancelreason = "叫车超时系统自动取消";
            CancelOrder();
        } else {

            // A network error is ignored, and the next tick tries again. A response that fails to
            // parse is ignored in the same way.
            NetworkController.GetChuxingOrderJiedanInfo(ChuxingAddorderResultsActivity.this, order_id, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String s, int i) {
                    BaseResponse<OrderAddResult> res = JsonUtils.fromJson(s, new TypeToken<BaseResponse<OrderAddResult>>() {
                    }.getType());
                    if (res != null) {
                        if (res.isResult()) {
                            OrderAddResult orderInfo = res.getData();
                            // Acceptance is detected only by an exact match on this status text.
                            // Any other status keeps polling and refreshes the queue line.
                            if (orderInfo.getWait_status().equals("已接单")) {
                                if (timer0 != null) {
                                    timer0.cancel();
                                    timer0 = null;
                                }
                                Intent intent = new Intent(ChuxingAddorderResultsActivity.this, ChuxingOrderInfoActivity.class);
                                // If ChuxingOrderInfoActivity is already in the task, the
                                // activities above it are cleared and the existing instance
                                // receives this intent. Otherwise a new instance is created.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("order_id", order_id);
                                startActivity(intent);
                                finish();
                            } else {
                                // The queue line is shown only for a positive count and is hidden
                                // for zero or less.
                                if (orderInfo.getWait_count() > 0) {
                                    paiduirenshu.setText(String.format("前面还有%d人等待", orderInfo.getWait_count()));
                                    paiduirenshu.setVisibility(View.VISIBLE);
                                } else {
                                    paiduirenshu.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The server rejected the status query, so polling stops, the server's
                            // message is shown, and the screen closes.
                            if (timer0 != null) {
                                timer0.cancel();
                                timer0 = null;
                            }
                            showToast(res.getMessage());
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty reason shows a warning and sends nothing. Both callers set cancelreason before
     * calling, either to the timeout text or to the reason the user picked.
     */
    private void CancelOrder() {
        if (cancelreason.equals("")) {
            TipDialog.show(this, "亲，为能够提供更好的服务，请您选择取消原因。", TipDialog.TYPE.WARNING);
        } else {
            WaitDialog.show(this, getString(R.string.submitting));

            // WaitDialog is dismissed on both the error and response paths. Only a successful
            // cancel closes the screen; a failure is shown and the screen stays.
            NetworkController.ChuxingCancelOrder(this, order_id, cancelreason, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onResponse(String s, int i) {
                    WaitDialog.dismiss();
                    // A response that cannot be parsed is reported the same way as a network
                    // error.
                    BaseResponse<String> res = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {
                    }.getType());
                    if (res != null) {
                        if (res.isResult()) {
                            finish();
                        } else {
                            showToast(res.getMessage());
                        }
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chuxing1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {//返回键
            // Tapping the toolbar home button asks for confirmation first. Only the OK button
            // closes the screen, and polling stops in onDestroy.
            MessageDialog.show(ChuxingAddorderResultsActivity.this, "后台叫车", "关闭页面将持续为您进行后台叫车，确定离开？", "确定", "取消")
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
            return false;
        }
        if (id == R.id.quxiao) {
            // Starts as an empty list. It is replaced by the app-wide reason list only when both
            // the config and its list are non-null, so an empty menu is shown otherwise.
            List<String> stringList = new ArrayList<>();
            if (BeidouchonguserApplication.UserChuxingConfig != null) {
                if (BeidouchonguserApplication.UserChuxingConfig.getOrdercancelreason() != null) {
                    stringList = BeidouchonguserApplication.UserChuxingConfig.getOrdercancelreason();
                }
            }
            if (stringList != null) {
                // Picking a reason opens a second confirmation. Only its OK button stores the
                // chosen text and sends the cancel request.
                BottomMenu.show(this, stringList.toArray(new String[0]), (text, index) -> {
                    MessageDialog.show(this, "取消叫车", "确定取消叫车停止派单？", "确定", "取消").setOnOkButtonClickListener((baseDialog, v) -> {
                        cancelreason = text;
                        CancelOrder();
                        return false;
                    });
                });
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when the user confirms
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK
            //用户退出处理
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("关闭页面将持续为您叫车，确定离开？");
            builder.setTitle("提示信息");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确认", (dialogInterface, i) -> {
                finish();
            });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

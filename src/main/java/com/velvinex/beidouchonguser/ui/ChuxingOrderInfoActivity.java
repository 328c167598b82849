/*
 * Shows a ride order in progress to the passenger: it loads the order once, then keeps the map and
 * status in step with the server through two repeating timers. init fetches the order details and
 * starts two timers. timer0 posts message 1 to handler0 after 2 s and then every 10 s, so
 * getOrderStatus runs on the main thread. timer1 posts message 34 to handler1 after 5 s and then
 * every 30 s, so Planningpath runs there too. Status replies update the title, the fee box and the
 * markers, and can hand off to the pay, rating or detail screen, while route results come back in
 * onDriveRouteSearched. mChuxingOrder and chuxingOrderStatus are the shared state, and onDestroy
 * stops the timers and releases listeners.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChuxingOrder;
import com.velvinex.beidouchonguser.model.ChuxingOrderStatus;
import com.velvinex.beidouchonguser.ui.view.DriveRouteColorfulOverLay;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.velvinex.beidouchonguser.utils.PositionEntity;
import com.velvinex.beidouchonguser.utils.RouteTask;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.Call;

/**
 * Implements OnRouteSearchListener so the RouteSearch created in init reports driving routes back
 * here; only the drive callback does any work.
 */
public class ChuxingOrderInfoActivity extends BaseNewActivity implements RouteSearch.OnRouteSearchListener
{
    /**
     * Order id from the launching intent, 0 when the extra is absent; the requests and most
     * follow-on screens here are keyed by it.
     */
    int order_id;
    private MapView mapView;
    /**
     * Configured once in init and kept afterwards, so a repeated init does not reapply the UI
     * settings.
     */
    AMap aMap;
    /**
     * Passenger marker, created by the first setMyLocationMarker call and only moved after that.
     */
    private Marker myMarker = null;
    private RouteSearch mRouteSearch;
    /**
     * Current route overlay; onDriveRouteSearched removes the previous one before drawing a new
     * one, so routes do not pile up on the map.
     */
    private DriveRouteColorfulOverLay drivingRouteOverlay;
    /**
     * Wraps the driver's marker; it is created by the first setDrievrCarMarker call made while the
     * status is in 1..4.
     */
    private MovingPointOverlay movingPointOverlay;
    private Timer timer0;
    /**
     * Set by GetOrderinfo on success and null until then; Planningpath, showLichengInfo and
     * setDrievrCarMarker do nothing while it is null.
     */
    ChuxingOrder mChuxingOrder;
    TextView xingming;
    TextView desc;
    TextView chepaihao;
    TextView chexing;
    ImageView avatar;
    TextView btn_police;
    TextView btn_tel;
    TextView btn_cancel;
    private Timer timer1;
    /**
     * Latest status from the 10 s poll; once set, Planningpath uses its driver position as a
     * waypoint.
     */
    private ChuxingOrderStatus chuxingOrderStatus;
    private ImageView dingweianniu;
    private TextView licheng;
    private LinearLayout feiyong_box;
    /**
     * Remaining distance in kilometres and time in minutes from the last RouteTask result, read
     * only to build the licheng text.
     */
    private float m_distance;
    private int m_duration;
    /**
     * Last zoom level the camera settled at, starting at 16, so re-centering keeps the user's
     * zoom: after the user zooms to 18, the location button and an order reload both center at 18.
     */
    float zoom;
    /**
     * Counts route fits since the last GetOrderinfo, so the 30 s refreshes do not keep pulling the
     * camera back over the whole route.
     */
    private int zoomToSpanTimes;
    private RouteTask.OnRouteCalculateListener routeListener;

    /**
     * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy
     * when it still points to the destroyed one.
     */
    private static ChuxingOrderInfoActivity instent;
    /**
     * Returns null before any onCreate and after the current instance is destroyed, so callers
     * must check it.
     */
    public static ChuxingOrderInfoActivity getInstent(){
        return instent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is shown, so the driver's progress stays visible
        // without the device sleeping.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initTopBar("详情");
        instent=this;
        zoom= 16f;
        m_distance=0f;
        m_duration=0;
        zoomToSpanTimes=0;
        order_id = getIntent().getIntExtra("order_id",0);
        // The layout must be set before the findViewById calls below, and mapView.onCreate needs
        // savedInstanceState so the map view can restore its own state.
        setContentView(R.layout.activity_chuxing_orderinfo);
        this.mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        xingming=findViewById(R.id.xingming);
        desc=findViewById(R.id.desc);
        chepaihao=findViewById(R.id.chepaihao);
        chexing=findViewById(R.id.chexing);
        avatar=findViewById(R.id.avatar);
        btn_police=findViewById(R.id.btn_police);
        btn_tel=findViewById(R.id.btn_tel);
        btn_cancel=findViewById(R.id.btn_cancel);
        dingweianniu=findViewById(R.id.dingweianniu);
        feiyong_box=findViewById(R.id.feiyong_box);
        licheng=findViewById(R.id.licheng);

        // The fee box opens this order's fee page in a web view; getOrderStatus hides or shows the
        // box according to the status.
        feiyong_box.setOnClickListener(view -> {
            Intent intent = new Intent(this, WebviewActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a web view instance already in the task instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("title", "费用详情");
            intent.putExtra("url", String.format("https://api.rideservice.example/user/chuxing/orderfee/order_id/%d",order_id));
            startActivity(intent);
        });

        // init must come after the view lookups, because it attaches a listener to dingweianniu
        // and starts polls that write to these views.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chuxingorderinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The complaint item sends the screen's order_id, so it works before the order has loaded.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.tousu) {
            Intent intent = new Intent(this, ChuxingOrderTousuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("order_id", order_id);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.kefuanniu) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "客服中心");
            intent.putExtra("url", "https://api.rideservice.example/user/chuxing/servicecenter");
            startActivity(intent);
            return true;
        }
        // The toolbar's up arrow closes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds the cancel-reason menu from the app-wide chuxing config, or from an empty list when
     * that config or its reason list is null. Picking a reason asks for confirmation, then sends
     * the chosen reason text s with order_id. A true result closes this screen, and a false one
     * shows the server's message.
     */
    final void CancelOrder(){
        List<String> ordercancelreason = new ArrayList<>();
        if(BeidouchonguserApplication.UserChuxingConfig!=null&&BeidouchonguserApplication.UserChuxingConfig.getOrdercancelreason()!=null){
            ordercancelreason=BeidouchonguserApplication.UserChuxingConfig.getOrdercancelreason();
        }
        if (ordercancelreason != null) {
            BottomMenu.show(this, ordercancelreason.toArray(new String[0]), (s, i) -> {
                MessageDialog.show(this, "提示消息", "确定继续取消该订单？", "确定", "取消").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        WaitDialog.show(ChuxingOrderInfoActivity.this, getString(R.string.submitting));
                        // Both callbacks dismiss the wait dialog first, so it does not stay up
                        // after the request ends.
                        NetworkController.ChuxingCancelOrder(ChuxingOrderInfoActivity.this, order_id, s, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                WaitDialog.dismiss();
                                showToast(getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                WaitDialog.dismiss();
                                BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {
                                }.getType());
                                // A reply that does not parse is reported the same way as a failed
                                // request.
                                if (baseResponse == null) {
                                    showToast(getString(R.string.network_error));
                                } else if (baseResponse.isResult()) {
                                    finish();
                                } else {
                                    showToast(baseResponse.getMessage());
                                }
                            }
                        });
                        return false;
                    }
                });
            }).setTitle("请选择取消原因").setCancelButtonText("暂不取消");
        }
    }

    /**
     * Sets up the map, records camera zoom, wires the location button, loads the order and starts
     * both polls. The timers are created only while null, so a second call adds no extra schedule,
     * though GetOrderinfo runs on each call.
     */
    private void init() {
        if(aMap==null){
            aMap = mapView.getMap();
            aMap.setMyLocationEnabled(false);// 不显示'我的位置'图层。
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);//禁用倾斜手势
            aMap.getUiSettings().setRotateGesturesEnabled(false);//禁用旋转手势
        }
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the finished zoom is stored; each moveToPosition call supplies its own
                // center.
                zoom=cameraPosition.zoom;
            }
        });

        // Centers on the app's last known passenger location at the stored zoom and moves the
        // passenger marker there.
        dingweianniu.setOnClickListener(view -> {
            MapUtils.moveToPosition(this.aMap,  BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(),
                    BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(),zoom);
            setMyLocationMarker();
        });

        // The order request is asynchronous, so the route search and timers below start before it
        // returns; the code the timers run checks mChuxingOrder before using it.
        GetOrderinfo();

        // The listener must be in place before Planningpath's first calculateDriveRouteAsyn, which
        // task1 triggers after 5 s.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

        if(timer0==null)
        {
            timer0 = new Timer();
            // First status poll after 2 s, then every 10 s.
            timer0.schedule(task0, 2000L, 10000L);
        }
        if(timer1==null){
            timer1=new Timer();
            // First route refresh after 5 s, then every 30 s.
            timer1.schedule(task1, 5000L,30000L);
        }
    }

    /**
     * Reloads the order and resets zoomToSpanTimes, so the next route result fits the camera
     * again. On success it fills the driver card, attaches the police, call, cancel and avatar
     * listeners, and centers on the order's start point; until then those buttons have no
     * listener. An unparsable reply shows a load-failure toast, while a parsed reply with a false
     * result changes nothing.
     */
    public void GetOrderinfo(){
        zoomToSpanTimes=0;
        // The loading dialog can be cancelled, so a slow request does not block the screen.
        WaitDialog.show(ChuxingOrderInfoActivity.this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getCurrentOrderInfo(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
            }
            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ChuxingOrder> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrder>>(){}.getType());
                if(baseResponse!=null){
                    if(baseResponse.isResult()){
                        mChuxingOrder=baseResponse.getData();
                        // Precondition: the returned order includes a driver, since each field
                        // below reads from getDriver().
                        xingming.setText(String.format("%s",mChuxingOrder.getDriver().getNickname()));
                        chepaihao.setText(mChuxingOrder.getDriver().getCarnumber());
                        chexing.setText(mChuxingOrder.getDriver().getChexing());
                        desc.setText(String.format("已完成%d单", mChuxingOrder.getDriver().getOrdercount()));
                        GlideApp.with(ChuxingOrderInfoActivity.this).load(mChuxingOrder.getDriver().getAvatar()).transition(DrawableTransitionOptions.withCrossFade()).circleCrop().error(R.drawable.avatar).into(avatar);
                        btn_police=findViewById(R.id.btn_police);
                        btn_tel=findViewById(R.id.btn_tel);
                        btn_cancel=findViewById(R.id.btn_cancel);
                        btn_police.setOnClickListener(view -> {
                            Intent intent = new Intent(ChuxingOrderInfoActivity.this, PoliceActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        });
                        btn_tel.setOnClickListener(view -> {

                            // ACTION_CALL places the call directly and needs CALL_PHONE, so that
                            // permission is requested before anything else.
                            RxPermissions rxPermissions = new RxPermissions(ChuxingOrderInfoActivity.this);
                            rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if (aBoolean) {
                                        WaitDialog.show(ChuxingOrderInfoActivity.this, getString(R.string.loading)).setCancelable(true);
                                        // Asks the server for the driver's number, passing
                                        // order_id and the driver's user id. A true result carries
                                        // the number in its message, which the dialog shows and
                                        // the Call button dials as a tel: URI.
                                        NetworkController.TeltoDriver(ChuxingOrderInfoActivity.this, order_id,mChuxingOrder.getDriver().getUser_id(), new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                WaitDialog.dismiss();
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                WaitDialog.dismiss();
                                                BaseResponse<String> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>(){}.getType());
                                                if(baseResponse==null){
                                                    showToast(getString(R.string.network_error));
                                                }else if(baseResponse.isResult()){
                                                    final AlertDialog.Builder normalDialog =
                                                            new AlertDialog.Builder(ChuxingOrderInfoActivity.this);
                                                    normalDialog.setTitle("提示信息");
                                                    normalDialog.setMessage(String.format("确定拨打司机电话：%s",baseResponse.getMessage()));
                                                    normalDialog.setNegativeButton("取消",
                                                            (dialog, which) -> dialog.dismiss());
                                                    normalDialog.setPositiveButton("呼叫",
                                                            (dialog, which) -> {
                                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s",baseResponse.getMessage())));
                                                                startActivity(intent);
                                                    }
                                                    );
                                                    normalDialog.show();

                                                }else{
                                                    showToast(baseResponse.getMessage());
                                                }
                                            }
                                        });
                                    }else{
                                        showToast("缺少拨打电话权限");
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

                        btn_cancel.setOnClickListener(view -> {
                            CancelOrder();
                        });

                        avatar.setOnClickListener(view -> {
                            Intent intent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                            intent.putExtra("title", "司机信息");
                            // The driver page is keyed by the order's getDuser_id, while the call
                            // request uses getDriver().getUser_id().
                            intent.putExtra("url", String.format("https://api.rideservice.example/user/chuxing/driverinfo/driver_id/%d", mChuxingOrder.getDuser_id()));
                            startActivity(intent);
                        });

                        // Centers on the order's start point at the remembered zoom.
                        MapUtils.moveToPosition(ChuxingOrderInfoActivity.this.aMap, mChuxingOrder.getSlat(), mChuxingOrder.getSlng(),zoom);
                    }
                }else{
                    showToast("获取订单信息失败");
                }

            }
        });
    }

    /**
     * Requests a driving route from the order's start to its end, and the result arrives
     * asynchronously in onDriveRouteSearched. Once a status has arrived, the driver's current
     * position is the single waypoint, so the route bends through where the car is. Before that,
     * the search covers the plain start-to-end route.
     */
    private void Planningpath(){
        if(mChuxingOrder!=null){
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mChuxingOrder.getSlat(), mChuxingOrder.getSlng()), new LatLonPoint(mChuxingOrder.getElat(), mChuxingOrder.getElng()));
            if(chuxingOrderStatus!=null){
                List<LatLonPoint> pointlist = new ArrayList<>();
                pointlist.add(new LatLonPoint(chuxingOrderStatus.getDriverlat(), chuxingOrderStatus.getDriverlng()));
                // The two null arguments give no avoid areas, and the empty string gives no avoid
                // road.
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, pointlist, null, "");
                mRouteSearch.calculateDriveRouteAsyn(query);
            }else{
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
                mRouteSearch.calculateDriveRouteAsyn(query);
            }

        }
    }


    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Any code other than success is shown raw in a toast.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            // When several paths come back, only the first is drawn.
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if (this.drivingRouteOverlay != null) {
                        this.drivingRouteOverlay.removeFromMap();
                    }
                    this.drivingRouteOverlay = new DriveRouteColorfulOverLay(this.aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                    this.drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    this.drivingRouteOverlay.setIsColorfulline(true);//用颜色展示交通拥堵情况
                    this.drivingRouteOverlay.removeFromMap();
                    this.drivingRouteOverlay.addToMap();
                    // Only the first result after each GetOrderinfo fits the camera to the route.
                    // For example, with results at 5 s and 35 s, only the 5 s result moves the
                    // camera and the 35 s one just redraws.
                    if(zoomToSpanTimes==0){
                        this.drivingRouteOverlay.zoomToSpan();
                        zoomToSpanTimes++;
                    }
                } else {
                   showToast("没有规划结果");
                }

            } else {
                showToast("没有规划结果");
            }
        } else {
            showToast(String.valueOf(i));
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Created on the main thread during construction, so this Handler is bound to the main looper
     * and getOrderStatus runs where views may be touched.
     */
    Handler handler0 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getOrderStatus();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on timer0's background thread and only posts message 1, so no UI work happens off the
     * main thread.
     */
    TimerTask task0 = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler0.sendMessage(message);
        }
    };

    /**
     * Polls the order status. A successful reply replaces chuxingOrderStatus and sets the title to
     * its status text, then branches on status. 1..2 hide the fee box and clear the distance text,
     * and 3..4 show the box and refresh the distance. 5 opens payment, 6 opens rating, and any
     * other value, 0 included, opens the order detail page; these last three finish this screen.
     * Failed or unparsed replies are ignored until the next tick.
     */
    private void getOrderStatus(){
        NetworkController.getOrderStatus(ChuxingOrderInfoActivity.this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<ChuxingOrderStatus> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrderStatus>>(){}.getType());
                if(baseResponse!=null&&baseResponse.isResult()){
                    chuxingOrderStatus=baseResponse.getData();
                    initTopBar(chuxingOrderStatus.getStatus_format());
                    if(chuxingOrderStatus.getStatus()>0&&chuxingOrderStatus.getStatus()<3){
                        licheng.setText("");
                        feiyong_box.setVisibility(View.GONE);
                    }else if(chuxingOrderStatus.getStatus()>=3&&chuxingOrderStatus.getStatus()<=4){
                        feiyong_box.setVisibility(View.VISIBLE);
                        // showLichengInfo acts only on status 3, so at status 4 the last distance
                        // text stays as it was.
                        showLichengInfo();
                    }else if(chuxingOrderStatus.getStatus()==5){
                    //弹出支付界面
                        Intent intent = new Intent(ChuxingOrderInfoActivity.this, ChuxingOrderPayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        finish();
                    }else if(chuxingOrderStatus.getStatus()==6){
                        Intent intent = new Intent(ChuxingOrderInfoActivity.this, ChuxingOrderPingjiaActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        finish();
                    }else{
                        //进入订单详情
                        Intent intent = new Intent(ChuxingOrderInfoActivity.this, WebviewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("title", "订单详情");
                        intent.putExtra("url", String.format("https://api.rideservice.example/user/chuxing/orderinfo/order_id/%d",order_id));
                        startActivity(intent);
                        finish();
                    }
                    // The markers are refreshed after each successful poll, and the driver step
                    // itself ignores statuses outside 1..4.
                    setMyLocationMarker();
                    setDrievrCarMarker();
                }
            }
        });
    }

    /**
     * Puts the passenger marker at the application's last stored location. It is created once with
     * the pickup icon, title and address snippet, and only moved after that; hideInfoWindow keeps
     * the bubble closed on each refresh.
     */
    private void setMyLocationMarker(){
            if (this.myMarker==null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng()));
                markerOptions.title("我的位置").snippet(BeidouchonguserApplication.getInstance().getmAmapLocation().getAddress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.global_carpool_confirm_pickup_icon));
                this.myMarker = aMap.addMarker(markerOptions);
                this.myMarker.setClickable(false);
            }else {
                this.myMarker.setPosition(new LatLng(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng()));
            }
            this.myMarker.hideInfoWindow();
    }

    /**
     * Same main-looper arrangement as handler0, here for the 30 s route refresh.
     */
    Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 34) {
                Planningpath();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posts message 34 from timer1's thread, and handler1 then runs Planningpath on the main
     * thread.
     */
    TimerTask task1 = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 34;
            handler1.sendMessage(message);
        }
    };

    /**
     * Only while status is 3 and the order has loaded does this compute the remaining route from
     * the driver's position to the order's end point. distance2 is shown with two decimals in
     * kilometres and duration as whole minutes, for example 3.456 shows as 3.46.
     */
    private void showLichengInfo(){
        if (this.chuxingOrderStatus!=null&&chuxingOrderStatus.getStatus()==3&&mChuxingOrder!=null) {
            PositionEntity start=new PositionEntity();
            start.latitue=chuxingOrderStatus.getDriverlat();
            start.longitude=chuxingOrderStatus.getDriverlng();
            PositionEntity end=new PositionEntity();
            end.latitue=mChuxingOrder.getElat();
            end.longitude=mChuxingOrder.getElng();
            RouteTask.getInstance(getApplicationContext()).search(start,end);
            // The listener is added on each status-3 poll, every 10 s, to the shared RouteTask
            // instance obtained through getApplicationContext(); it replaces the one added before,
            // and onDestroy removes it.
            routeListener = (distance, distance2, duration) -> {
                m_distance=distance2;
                m_duration=duration;
                licheng.setText(Html.fromHtml(String.format("距离终点<font color=#ec6b2c>%.2f</font>公里，", m_distance)+String.format("预计行驶<font color=#ec6b2c>%d</font>分钟", m_duration)));
            };
            RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(routeListener);
        }
    }

    /**
     * Driver marker and smooth movement apply only for statuses 1..4 once the order has loaded.
     * The first call creates the marker at the driver's position. Later calls animate from the
     * marker's current position to the new one over 10 s, matching the 10 s status poll interval.
     */
    private void setDrievrCarMarker(){
        if (this.chuxingOrderStatus!=null&&chuxingOrderStatus.getStatus()>=1&&chuxingOrderStatus.getStatus()<=4&&mChuxingOrder!=null) {
            List<LatLng> points = new ArrayList<LatLng>();
            if (this.movingPointOverlay == null)
            {
                points.add(new LatLng(chuxingOrderStatus.getDriverlat(), chuxingOrderStatus.getDriverlng()));
                Marker marker = MapUtils.addMarker(
                        this.aMap, new LatLng(chuxingOrderStatus.getDriverlat(), chuxingOrderStatus.getDriverlng()),
                        BitmapDescriptorFactory.fromResource(R.drawable.bts_icon_map_driver), mChuxingOrder.getSn(), mChuxingOrder.getSn());
                marker.setObject(mChuxingOrder);
                marker.setClickable(false);
                this.movingPointOverlay = new MovingPointOverlay(this.aMap, marker);
            }
            else {
                points.add(this.movingPointOverlay.getPosition());
                points.add(new LatLng(chuxingOrderStatus.getDriverlat(), chuxingOrderStatus.getDriverlng()));
            }
            // With the marker at A and a new poll at B, points is [A, B] and the marker moves
            // along that segment in 10 s. If a poll lands mid-move, the new segment starts from
            // the marker's current position, not from the old target.
            this.movingPointOverlay.setPoints(points);
            this.movingPointOverlay.setTotalDuration(10);
            this.movingPointOverlay.startSmoothMove();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must receive the activity lifecycle calls; onResume and onPause resume and
        // pause its rendering.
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
        // Lets the map view save its state into the same bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Cancelling the tasks and timers stops the 10 s and 30 s polls; purge drops the cancelled
     * tasks from the timer queues, and removeMessages the ticks already posted. Setting the timers
     * to null lets init create them again. The driver's overlay, the route listener and the static
     * instance are released too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if(task0!=null)
        {
            task0.cancel();
        }
        if(task1!=null)
        {
            task1.cancel();
        }
        if (this.timer0 != null) {
            timer0.cancel();
            timer0.purge();
            timer0 = null;
        }
        if (this.timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
        handler0.removeMessages(1);
        handler1.removeMessages(34);
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
        // routeListener is null here if status 3 was never seen.
        RouteTask.getInstance(getApplicationContext()).removeRouteCalculateListener(routeListener);
        if (instent == this) {
            instent = null;
        }
    }
}

/*
 * Main map screen of the rider app. It finds the user's location, keeps a pickup pin at the map
 * centre and reverse-geocodes wherever the camera settles into the start address. The user then
 * picks a destination, departure time and passenger before placing a ride order. Each location fix
 * is stored in an app-wide object, and the driver poll, the config request and the fare price
 * request all read their region from it. A timer polls nearby drivers every ten seconds through a
 * main-thread handler and animates their markers, and only a poll that returns drivers enables the
 * call button. Once both ends are set, a route search yields distance and time, which go into a
 * price request and later into the order. Each resume also refreshes the drawer header, loads
 * config and a one-time ad, checks for an unfinished order and connects the MIMC messaging user,
 * whose commands open or refresh order screens.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.Ad;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.model.ChuxingAddressInfo;
import com.velvinex.beidouchonguser.model.ChuxingConfig;
import com.velvinex.beidouchonguser.model.ExpPrice;
import com.velvinex.beidouchonguser.model.OptionPickerDay;
import com.velvinex.beidouchonguser.model.OptionPickerHour;
import com.velvinex.beidouchonguser.model.OptionPickerMinute;
import com.velvinex.beidouchonguser.model.SimpleDriver;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.AMapUtil;
import com.velvinex.beidouchonguser.utils.CommonUtils;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.velvinex.beidouchonguser.utils.MsgHelper;
import com.velvinex.beidouchonguser.utils.NotificationUtils;
import com.velvinex.beidouchonguser.utils.PositionEntity;
import com.velvinex.beidouchonguser.utils.PreferencesManager;
import com.velvinex.beidouchonguser.utils.RouteTask;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.ButterKnife;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.FinalDb;

import okhttp3.Call;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * This activity is its own location, camera, info-window, reverse-geocode and MIMC message
 * listener, so all those callbacks land on this one instance and share its trip fields.
 */
public class MainActivity extends BaseNewActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener, UserManager.OnHandleMIMCMsgListener {
    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Set to the newest instance in onCreate and never cleared here; getInstent hands it to other
     * code.
     */
    private static MainActivity instent;
    /**
     * Time in ms of the last back press that showed the exit hint; 0 means there has been none
     * yet.
     */
    private long exitTime = 0;
    private AMapLocationClient mlocationClient;
    private AMap aMap;
    private MapView mapView;
    /**
     * Fare estimate row. The estimate callback shows it, and cleartodata or a refused estimate
     * hides it.
     */
    LinearLayout routecost_box;
    TextView routecost_text;
    private TextView btn_bus, btn_more, user_dengji;
    private LinearLayout reservationtime_box, passenger_box, userinfo_box;
    private TextView reservationtime_text, passenger_name_text, username;
    private Button jiaoche_btn;
    private EditText fromaddress, toaddress;
    /**
     * Point of the latest reverse-geocode query; onRegeocodeSearched reads it back as the start
     * coordinates and as the pin position.
     */
    private LatLonPoint latLonPoint;
    /**
     * The single pickup pin. It stays null until the first successful fix or start pick, and every
     * use checks for that.
     */
    private Marker regeoMarker;
    /**
     * Kept so that onDestroy can remove this activity's listener from the shared RouteTask.
     */
    private RouteTask.OnRouteCalculateListener routeCalculateListener;
    private GeocodeSearch geocoderSearch;
    /**
     * Start fields have the s prefix and destination fields the e prefix. startaddress and
     * endaddress hold the full address, and saddress and eaddress the display name or formatted
     * address. All of them are sent with the order.
     */
    private String sprovince, scity, sdistrict, startaddress, saddress, eprovince, ecity, edistrict, endaddress, eaddress;
    /**
     * Null until first set. cleartodata resets elat and elng to 0.0, and EstimateAmount treats
     * only positive values as set.
     */
    private Double slat, slng, elat, elng;
    /**
     * reservationtime is empty for leave-now, otherwise text such as 明天 08:30 built by the time
     * picker. The passenger pair stays empty until a passenger is chosen.
     */
    private String reservationtime, passenger_name = "", passenger_mobile = "";
    /**
     * isreservation is 1 for a booked time and 0 for leave now. order_id holds the id returned by
     * the last successful order.
     */
    private int isreservation, order_id;
    private ImageView avatar;
    private FloatingActionButton btn_charge;
    /**
     * Current map zoom, updated whenever the camera settles, so addMarker recentres without
     * changing the zoom the user chose.
     */
    private float zoom;
    /**
     * passenger_count, xiaofei and is_share keep these starting values and are sent with every
     * order. exptime is the route time from the latest route result.
     */
    private int biz_type, passenger_count = 1, xiaofei = 0, is_share = 0, exptime;
    /**
     * Fare from the last successful estimate, sent with the order; it drops back to 0 in
     * cleartodata.
     */
    float expectprice;
    private float expdistance;
    /**
     * Set once the ad dialog shows or closes, so that showTopAds, which runs after each config
     * load, returns early afterwards.
     */
    private boolean adDialogShow = false;
    /**
     * Latest driver list from the poll. Each successful response replaces the whole list.
     */
    private ArrayList<SimpleDriver> DriverLists;
    /**
     * One moving overlay per driver marker, matched to drivers by the marker title, which holds
     * the driver sn. Null until the first list arrives.
     */
    private ArrayList<MovingPointOverlay> MovingPointOverlayList;

    /**
     * Created on the main thread while the activity is constructed, so its messages run there. The
     * poll needs that thread because it reads the map camera and then changes markers and the call
     * button.
     */
    Handler handler0 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the tag posted by task0 triggers a driver request; any other message just goes
            // to the default handling.
            if (msg.what == 9978) {
                getDriverLists();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Created once in init and cancelled in onDestroy.
     */
    private Timer timer0;
    /**
     * Runs on the Timer's own thread, so it only posts a message; all map and view work happens in
     * handler0.
     */
    TimerTask task0 = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 9978;
            handler0.sendMessage(message);
        }
    };

    /**
     * Binds the views, wires every click handler, resets the trip state and then calls init to set
     * up the map. The location fix itself starts later, from onResume through the permission
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        instent = this;
        biz_type = 3;//出租车类型
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //导航栏头像
        avatar = navigationView.getHeaderView(0).findViewById(R.id.avatar);
        username = navigationView.getHeaderView(0).findViewById(R.id.username);
        user_dengji = navigationView.getHeaderView(0).findViewById(R.id.user_dengji);
        userinfo_box = navigationView.getHeaderView(0).findViewById(R.id.userinfo_box);
        // Starting trip state: street-level zoom for the first recentre, no route or price, leave
        // now and no order.
        zoom = 17;
        expdistance = 0;
        expectprice = 0;
        isreservation = 0;
        reservationtime = "";
        order_id = 0;
        DriverLists = new ArrayList<>();
        //定位
        ImageView dingwei_btn = findViewById(R.id.dingwei);
        //报警
        ImageView police_btn = findViewById(R.id.baojing);
        //地图
        mapView = findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before init calls getMap. Its other
        // lifecycle calls are passed on in the matching methods further down.
        mapView.onCreate(savedInstanceState);
        btn_bus = findViewById(R.id.btn_bus);
        btn_more = findViewById(R.id.btn_more);
        jiaoche_btn = findViewById(R.id.jiaoche_btn);
        fromaddress = findViewById(R.id.fromaddress);
        toaddress = findViewById(R.id.toaddress);
        routecost_box = findViewById(R.id.routecost_box);
        routecost_text = findViewById(R.id.routecost_text);
        reservationtime_box = findViewById(R.id.reservationtime_box);
        reservationtime_text = findViewById(R.id.reservationtime_text);
        passenger_box = findViewById(R.id.passenger_box);
        passenger_name_text = findViewById(R.id.passenger_name_text);
        btn_charge = findViewById(R.id.btn_charge);
        //初始化状态
        jiaoche_btn.setEnabled(false);
        // The address fields act as buttons. They never take focus or keyboard input, and their
        // click listeners open the pick screens instead.
        fromaddress.setClickable(false);
        fromaddress.setFocusable(false);
        fromaddress.setFocusableInTouchMode(false);
        toaddress.setClickable(false);
        toaddress.setFocusable(false);
        toaddress.setFocusableInTouchMode(false);
        //选择出发地
        fromaddress.setOnClickListener(v -> {
            HideKeyboard(fromaddress);
            HideKeyboard(toaddress);
            Intent intent = new Intent(this, PositionStartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // onActivityResult matches 10090 and stores the returned place as the pickup.
            startActivityForResult(intent, 10090);
        });
        //选择目的地
        toaddress.setOnClickListener(v -> {
            HideKeyboard(fromaddress);
            HideKeyboard(toaddress);
            Intent intent = new Intent(this, PositionEndActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // onActivityResult matches 10091, stores the returned place as the destination and
            // then tries a fare estimate.
            startActivityForResult(intent, 10091);
        });
        jiaoche_btn.setOnClickListener(v -> {
            // The checks run in order: both addresses, then login (userid 0 means logged out),
            // then a nickname. Only a user who passes all of them reaches AddOrder. An empty
            // nickname opens the profile dialog instead, and the user has to tap again afterwards.
            if (fromaddress.getText().toString().equals("")) {
                showToast("请设置出发地");
                return;
            }
            if (toaddress.getText().toString().equals("")) {
                showToast("请设置目的地");
                return;
            }
            if (BeidouchonguserApplication.getInstance().getUserid() == 0) {
                Intent intent = new Intent(this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                if (BeidouchonguserApplication.getUserInfo().getNickname().equals("")) {
                    EditUserInfo();
                } else {
                    //叫车
                    AddOrder();
                }
            }
        });
        // Dropping and rebuilding the client is what forces a new fix. The first successful fix
        // stops the old client, and activate does nothing while a client exists.
        dingwei_btn.setOnClickListener(v -> {
            deactivate();
            activate();
        });
        police_btn.setOnClickListener(v -> {
            Intent intent = new Intent(this, PoliceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        //公交
        btn_bus.setOnClickListener(v -> {
            Intent intent = new Intent(this, BusIndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        //更多
        btn_more.setOnClickListener(v -> {
            Intent intent = new Intent(this, MoreServiceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        //充值
        btn_charge.setOnClickListener(v -> {
            // Opens the released mini program at the given page through the WeChat SDK. Nothing
            // here waits for or reads a result.
            final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINIPROGRAM_ID"; // 小程序原始id
            req.path = "pages/station/station";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            msgApi.sendReq(req);
        });
        //预约时间
        reservationtime_box.setOnClickListener(v -> {
            // The earliest bookable time is now plus 30 minutes, rounded down to a ten-minute
            // slot. Example: at 14:47 the time becomes 15:17, so hh = 15 and mm = 1, and today's
            // first choice is 15:10.
            Calendar mcalendar = Calendar.getInstance();
            mcalendar.setTime(new Date());
            mcalendar.add(Calendar.MINUTE, 30);
            // After 23:30 that time falls on tomorrow, and hh = 24 leaves today without hours.
            int hh = mcalendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? mcalendar.get(Calendar.HOUR_OF_DAY) : 24;
            int mm = mcalendar.get(Calendar.MINUTE) / 10;
            DecimalFormat decimalFormat = new DecimalFormat("00");
            // On confirm, the three columns give the day, hour and minute names. Leave-now clears
            // the booking. Otherwise the 时 and 分 suffixes are stripped and the parts joined, so
            // 明天, 08时 and 30分 give 明天 08:30.
            OptionPicker picker = new OptionPicker.Builder(this, 3, (OptionPicker p, int[] selectedPosition, OptionDataSet[] optionSets) -> {
                p.getSelectedOptions();
                OptionDataSet s1 = optionSets[0];
                OptionDataSet s2 = optionSets[1];
                OptionDataSet s3 = optionSets[2];
                String s1_id = s1.getCharSequence().toString();
                String s2_id = s2.getCharSequence().toString();
                String s3_id = s3.getCharSequence().toString();
                if (s1_id.equals("现在出发")) {
                    reservationtime_text.setText("现在出发");
                    isreservation = 0;
                    reservationtime = "";
                } else {
                    isreservation = 1;
                    reservationtime = String.format("%s %s:%s", s1_id, s2_id.replace("时", ""), s3_id.replace("分", ""));
                    reservationtime_text.setText(reservationtime);
                }
            }).create();
            // The picker data is a tree of days, hours and minutes. Each id is the day id plus
            // hour times 100 plus the slot, so today at 15h, slot 1, is 10000 + 1500 + 1 = 11501.
            List<OptionPickerDay> days = new ArrayList<>();
            OptionPickerDay oTu = new OptionPickerDay();
            oTu.id = 0;
            oTu.name = "现在出发";
            // Leave-now carries one placeholder hour and minute so that all three columns still
            // show an entry.
            oTu.hours = new ArrayList<>();
            {
                OptionPickerHour oHou = new OptionPickerHour();
                oHou.id = 0;
                oHou.name = "--";
                oHou.minutes = new ArrayList<>();
                OptionPickerMinute oMin = new OptionPickerMinute();
                oMin.id = 0;
                oMin.name = "--";
                oHou.minutes.add(oMin);
                oTu.hours.add(oHou);
                days.add(oTu);
            }
            {
                OptionPickerDay oTo = new OptionPickerDay();
                oTo.id = 10000;
                oTo.name = "今天";
                oTo.hours = new ArrayList<>();
                // Hours run from hh to 23. The first hour starts at slot mm and later hours at
                // slot 0, and slot j shows minute 10 × j, so with mm = 1 the 15 o'clock list is 10
                // to 50.
                for (int i = hh; i < 24; i++) {
                    OptionPickerHour oHo = new OptionPickerHour();
                    oHo.id = 10000 + i * 100;
                    oHo.name = String.format("%s时", decimalFormat.format(i));
                    oHo.minutes = new ArrayList<>();
                    if (i == hh) {
                        for (int j = mm; j <= 5; j++) {
                            //自动分割分钟，每隔10分钟区分为一段
                            OptionPickerMinute oMi = new OptionPickerMinute();
                            oMi.id = 10000 + i * 100 + j;
                            oMi.name = String.format("%s分", decimalFormat.format(10 * j));
                            oHo.minutes.add(oMi);
                        }
                    } else {
                        for (int j = 0; j <= 5; j++) {
                            //自动分割分钟，每隔10分钟区分为一段
                            OptionPickerMinute oMi = new OptionPickerMinute();
                            oMi.id = 10000 + i * 100 + j;
                            oMi.name = String.format("%s分", decimalFormat.format(10 * j));
                            oHo.minutes.add(oMi);
                        }
                    }
                    oTo.hours.add(oHo);
                }
                // Today is offered only while it has an hour left.
                if (hh < 24) {
                    days.add(oTo);
                }
            }
            {
                OptionPickerDay oTr = new OptionPickerDay();
                oTr.id = 20000;
                oTr.name = "明天";
                oTr.hours = new ArrayList<>();
                // Tomorrow always lists all 24 hours, each with slots 1 to 5, shown as minutes 10
                // to 50.
                for (int i = 0; i < 24; i++) {
                    OptionPickerHour oHr = new OptionPickerHour();
                    oHr.id = 20000 + i * 100;
                    oHr.name = String.format("%s时", decimalFormat.format(i));
                    oHr.minutes = new ArrayList<>();
                    for (int j = 1; j <= 5; j++) {
                        //自动分割分钟，每隔10分钟区分为一段
                        OptionPickerMinute oMi = new OptionPickerMinute();
                        oMi.id = 20000 + i * 100 + j;
                        oMi.name = String.format("%s分", decimalFormat.format(10 * j));
                        oHr.minutes.add(oMi);
                    }
                    oTr.hours.add(oHr);
                }
                days.add(oTr);
            }
            // The picker data is rebuilt on every tap, so today's hours follow the current time.
            picker.setData(days);
            picker.show();
        });
        //乘坐人
        passenger_box.setOnClickListener(v -> {
            // Logged-in users choose a passenger, and onActivityResult reads the reply under
            // 10095; logged-out users are sent to login first.
            if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
                Intent intent = new Intent(this, UserPassengerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 10095);
            } else {
                Intent intent = new Intent(this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // Runs after the views are bound, because init registers this activity on the map view
        // found above.
        init();
    }

    /**
     * Sends the order with every trip field held in this activity, including the route distance,
     * time and fare from the last estimate. On success the reply message must hold the new order
     * id as a decimal integer, which is passed to the waiting screen. A reply of 未登录 drops the
     * stored session and opens login with the trip kept. Any other refusal clears the destination
     * choices and shows the server text, and an unreadable reply only shows a failure toast.
     */
    private void AddOrder() {
        WaitDialog.show(MainActivity.this, getString(R.string.submitting));
        NetworkController.ChuxingAddorder(MainActivity.this, biz_type, passenger_count, passenger_name, passenger_mobile, xiaofei, is_share, sprovince, scity, sdistrict, startaddress, slat, slng, saddress, eprovince, ecity, edistrict, endaddress, elat, elng, eaddress, expdistance, exptime, expectprice, isreservation, reservationtime, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<String> resp = JsonUtils.fromJson(response,
                        new TypeToken<BaseResponse<String>>() {
                        }.getType());
                if (resp != null) {
                    if (resp.isResult()) {
                        order_id = Integer.parseInt(resp.getMessage());
                        Intent intent = new Intent(MainActivity.this, ChuxingAddorderResultsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        // Order matters here. SynSaveLocalData reads the destination fields
                        // before cleartodata empties them.
                        SynSaveLocalData();
                        cleartodata();
                    } else {
                        //登录失效
                        if (resp.getMessage().equals("未登录")) {
                            BeidouchonguserApplication.setUserInfo(null);
                            PreferencesManager.getInstance(MainActivity.this).setLoginUserid(0);
                            Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            cleartodata();
                            showToast(resp.getMessage());
                        }
                    }
                } else {
                    showToast("下单失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the press go to
        // the default handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every item needs a login. Logged-out users go to the login screen and the drawer stays open.
     * Logged-in users get the chosen screen, and the drawer then closes for every item, logout
     * included.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
            int id = item.getItemId();
            if (id == R.id.nav_1) {
                Intent intent = new Intent(this, OrdersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (id == R.id.nav_2) {
                Intent intent = new Intent(this, MessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (id == R.id.nav_3) {
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "公司资质");
                intent.putExtra("url", "https://api.chuxing.example/user/chuxing/qualifications");
                startActivity(intent);
            } else if (id == R.id.nav_4) {
                Intent intent = new Intent(this, ChuxingQianbaoActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_5) {
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "投诉建议");
                intent.putExtra("url", "https://api.chuxing.example/user/chuxing/mytousu");
                startActivity(intent);
            } else if (id == R.id.nav_6) {
                Intent intent = new Intent(this, ShezhiActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_7) {
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "关于");
                intent.putExtra("url", "https://api.chuxing.example/portal/page/index/id/1");
                startActivity(intent);
            } else if (id == R.id.nav_8) {
                //退出
                MessageDialog.show(MainActivity.this, "提示信息", "确定退出当前登录用户？", "确定", "取消").setOnOkButtonClickListener((dialog, v) -> {
                    NetworkController.Logout(this, new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            BaseResponse<String> resp = JsonUtils.fromJson(response,
                                    new TypeToken<BaseResponse<String>>() {
                                    }.getType());
                            if (resp.isResult()) {
                                BeidouchonguserApplication.setUserInfo(null);
                                PreferencesManager.getInstance(MainActivity.this).setLoginUserid(0);
                                Intent intent = new Intent(MainActivity.this, SplashAcitvity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                showToast(resp.getMessage());
                            }
                        }
                    });
                    return false;
                });
            } else if (id == R.id.nav_9) {
                //永久注销
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", "永久注销");
                intent.putExtra("url", "https://api.chuxing.example/user/chuxing/cancel_account");
                startActivity(intent);
            }
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(this, MobileLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Two back presses within 2000 ms end the process. The first press shows a hint and records
     * its time. Example: presses at t and t+1500 exit, while a second press at t+2500 only repeats
     * the hint and starts a new window. The key is consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the instance created last, or null before any onCreate has run.
     */
    public static MainActivity getInstent() {
        return instent;
    }

    /**
     * One-time map setup, guarded by aMap being null: a north-up map without tilt, rotation or the
     * built-in locate button, this activity as info-window and camera listener, the reverse
     * geocoder, the driver poll starting after 1 s and repeating every 10 s, and an update check.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);    // 禁用倾斜手势
            aMap.getUiSettings().setRotateGesturesEnabled(false);// 禁用旋转手势
            aMap.setMyLocationEnabled(false);
            //自定义信息窗口
            aMap.setInfoWindowAdapter(this);
            aMap.setOnCameraChangeListener(this);        //注册地图移动监听
            //注册逆地理编码监听
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            if (timer0 == null) {
                timer0 = new Timer();
                timer0.schedule(task0, 1000, 10000); // 1s后启动任务，每10s执行一次
            }
            AppUpdateUtils.getInstance().checkUpdate();
        }
    }

    /**
     * The pickup pin is created on the first fix or start pick. Later calls just recentre the
     * camera, and onCameraChange keeps the pin on the centre.
     */
    private void addMarker(LatLng latlng) {
        // Built only once. The empty title and 0辆车 snippet are the marker's starting text, and
        // getInfoWindow supplies the view that is actually drawn.
        if (regeoMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlng);
            markerOption.title("");
            markerOption.snippet("0辆车");
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_search_type_start));
            regeoMarker = aMap.addMarker(markerOption);
            regeoMarker.setAutoOverturnInfoWindow(true);
            regeoMarker.setToTop();
            regeoMarker.setClickable(false);
        }
        MapUtils.moveToPosition(aMap, latlng.latitude, latlng.longitude, zoom);
    }

    /**
     * Called repeatedly while the camera moves. Pinning the marker to the camera target keeps it
     * at the screen centre during a drag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (regeoMarker != null) {
            regeoMarker.setPosition(cameraPosition.target);
        }
    }

    /**
     * When the camera stops, the zoom is kept for later recentres, the info window is shown and
     * the centre may be reverse-geocoded into a new start address.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        zoom = cameraPosition.zoom;
        if (regeoMarker != null) {
            if (!regeoMarker.isInfoWindowShown()) {
                regeoMarker.showInfoWindow();
            }
        }
        // The query is skipped when the centre equals the stored pick point in latitude or in
        // longitude. That happens right after a start is picked and the camera lands on it, so the
        // picked name is not overwritten. onRegeocodeSearched resets the pair to 0 afterwards.
        if (BeidouchonguserApplication.curchuxinglat != cameraPosition.target.latitude && BeidouchonguserApplication.curchuxinglng != cameraPosition.target.longitude) {
            latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * The whole info window is this layout, inflated afresh on each call. getInfoContents returns
     * null because this method already supplies the full window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return getLayoutInflater().inflate(R.layout.view_custom_info_window_chuxing, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Turns the settled centre into the start: province, city, district, full address, short
     * display address and the queried coordinates. Failed or empty results leave the previous
     * start untouched. After storing the start it clears the stored pick point and runs the fare
     * estimate again, which does nothing until a destination is set.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The pin snaps back to the queried point, in case the camera moved again while
                // the query was in flight. Before the first fix or start pick there is no pin yet.
                if (regeoMarker != null) {
                    regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                }
                sprovince = result.getRegeocodeAddress().getProvince();
                scity = result.getRegeocodeAddress().getCity();
                sdistrict = result.getRegeocodeAddress().getDistrict();
                startaddress = result.getRegeocodeAddress().getFormatAddress();
                saddress = result.getRegeocodeAddress().getFormatAddress();
                String shortAddress = AMapUtil.getShortAddress(saddress, result);
                slat = latLonPoint.getLatitude();
                slng = latLonPoint.getLongitude();
                fromaddress.setText(shortAddress);

                BeidouchonguserApplication.curchuxinglat = 0;
                BeidouchonguserApplication.curchuxinglng = 0;

                //估算价格
                EstimateAmount();
            }
        }
    }

    /**
     * Polls drivers around the camera centre for this service type, passing the region from the
     * last location fix. A successful reply replaces the list, redraws the markers and enables the
     * call button only if at least one driver came back. A refused or unreadable reply leaves
     * everything as it was, and network errors are only logged.
     */
    private void getDriverLists() {
        NetworkController.getChuxingDriverLists(this, aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude, biz_type, BeidouchonguserApplication.getInstance().getmAmapLocation().getProvince(), BeidouchonguserApplication.getInstance().getmAmapLocation().getCity(), BeidouchonguserApplication.getInstance().getmAmapLocation().getDistrict(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("getUserListData", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                //处理数据
                BaseResponse<ArrayList<SimpleDriver>> resp = JsonUtils.fromJson(response,
                        new TypeToken<BaseResponse<ArrayList<SimpleDriver>>>() {
                        }.getType());
                if (resp != null) {
                    if (resp.isResult()) {
                        DriverLists = resp.getData();
                        RefreshDriverMarkers();
                        if (DriverLists != null && DriverLists.size() > 0) {
                            jiaoche_btn.setEnabled(true);
                        } else {
                            jiaoche_btn.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Syncs the driver markers with DriverLists by sn. Markers of drivers no longer listed are
     * removed, listed drivers glide from their shown spot to the new position, and the rest get
     * new markers. Example: A and B are shown and the new list is B and C, so A is removed, B
     * moves and C is added. Each move takes 10 s, the same as the poll period.
     */
    private void RefreshDriverMarkers() {
        if (DriverLists != null) {
            // The overlay list is built from scratch only the first time a list arrives. After
            // that it is updated in place, and an empty list removes every marker.
            if (MovingPointOverlayList == null) {
                MovingPointOverlayList = new ArrayList<MovingPointOverlay>();
                for (SimpleDriver driver : DriverLists) {
                    //marker
                    Marker m = MapUtils.addMarker(aMap, new LatLng(driver.getLat(), driver.getLng()), BitmapDescriptorFactory.fromResource(R.drawable.bts_icon_map_driver), driver.getSn(), driver.getSn());
                    m.setObject(driver);
                    MovingPointOverlay MpO = new MovingPointOverlay(aMap, m);
                    // New markers follow the path points supplied with each driver.
                    MpO.setPoints(driver.getPoints());
                    MpO.setTotalDuration(10);
                    MpO.startSmoothMove();
                    MovingPointOverlayList.add(MpO);
                }
            } else {
                try {
                    //移除过期司机（遍历副本，以便在循环中删除）
                    for (MovingPointOverlay MpO : new ArrayList<MovingPointOverlay>(MovingPointOverlayList)) {
                        // exist stays true only when no listed driver has this marker's sn. A true
                        // value means the overlay is stopped, its marker removed from the map and
                        // the overlay dropped from the list.
                        boolean exist = true;
                        for (SimpleDriver driver : DriverLists) {
                            if (MpO.getObject().getTitle().equals(driver.getSn())) {
                                exist = false;
                            }
                        }
                        if (exist) {
                            MpO.stopMove();
                            MpO.removeMarker();
                            MpO.destroy();
                            MovingPointOverlayList.remove(MpO);
                        }
                    }
                    //赋值司机列表到新的数组中
                    ArrayList<SimpleDriver> nDriverLists = new ArrayList<SimpleDriver>(DriverLists);
                    //要移除的已更新车辆
                    ArrayList<SimpleDriver> removeDriverLists = new ArrayList<SimpleDriver>();
                    //更新已有司机位置

                    if (MovingPointOverlayList != null && MovingPointOverlayList.size() > 0) {
                        for (SimpleDriver driver : nDriverLists) {
                            for (MovingPointOverlay MpO : MovingPointOverlayList) {
                                if (MpO.getObject().getTitle().equals(driver.getSn())) {
                                    // A two-point path from the marker's current position to the
                                    // reported one, so the new move starts where the last
                                    // animation left the car.
                                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                                    points.add(MpO.getPosition());
                                    points.add(new LatLng(driver.getLat(), driver.getLng()));
                                    MpO.setPoints(points);
                                    MpO.setTotalDuration(10);
                                    MpO.startSmoothMove();
                                    // Matched drivers are set aside here so that only the
                                    // unmatched ones get new markers below.
                                    removeDriverLists.add(driver);
                                }
                            }
                        }
                    }

                    //更新以后要移除的
                    if (removeDriverLists.size() > 0) {
                        //要移除的车辆
                        nDriverLists.removeAll(removeDriverLists);
                    }
                    //添加新的司机
                    if (nDriverLists.size() > 0) {
                        for (SimpleDriver driver : nDriverLists) {
                            //marker
                            Marker m = MapUtils.addMarker(aMap, new LatLng(driver.getLat(), driver.getLng()), BitmapDescriptorFactory.fromResource(R.drawable.bts_icon_map_driver), driver.getSn(), driver.getSn());
                            m.setObject(driver);
                            MovingPointOverlay MpO = new MovingPointOverlay(aMap, m);
                            MpO.setPoints(driver.getPoints());
                            MpO.setTotalDuration(10);
                            MpO.startSmoothMove();
                            MovingPointOverlayList.add(MpO);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Prepares a fare estimate. Each end counts only when both coordinates are positive, and only
     * when both ends count does it start a route search in the shared RouteTask. The route result
     * stores distance and time for the order. It then asks the server for a price using the last
     * fix's region and coordinates as the origin, together with the destination fields.
     */
    private void EstimateAmount() {
        PositionEntity mStartpoint = null;
        PositionEntity mEndpoint = null;
        if (slat != null && slng != null && slat > 0 && slng > 0) {
            mStartpoint = new PositionEntity();
            mStartpoint.latitue = slat;
            mStartpoint.longitude = slng;
            mStartpoint.city = scity;
            mStartpoint.address = saddress;
            RouteTask.getInstance(getApplicationContext()).setStartPoint(mStartpoint);
        }
        if (elat != null && elng != null && elat > 0 && elng > 0) {
            mEndpoint = new PositionEntity();
            mEndpoint.latitue = elat;
            mEndpoint.longitude = elng;
            mEndpoint.city = ecity;
            mEndpoint.address = eaddress;
            RouteTask.getInstance(getApplicationContext()).setEndPoint(mEndpoint);
        }
        //估计价格
        if (mStartpoint != null && mEndpoint != null) {
            //计算距离
            RouteTask.getInstance(getApplicationContext()).search(mStartpoint, mEndpoint);
            // The listener replaces this code's earlier one in RouteTask and is removed in onDestroy.
            // It writes the route distance and time into the fields used by AddOrder.
            RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(routeCalculateListener = (expct, expdistance, exptime) -> {
                // The lambda's own expdistance and exptime parameters hide the fields, so both
                // stores need this.
                this.expdistance = expdistance;
                this.exptime = exptime;
                // The price request runs only with a positive route distance, route time and
                // destination.
                if (expdistance > 0 && exptime > 0 && elat > 0 && elng > 0) {
                    NetworkController.estimatecost(this, biz_type, expdistance, exptime, BeidouchonguserApplication.getInstance().getmAmapLocation().getProvince(), BeidouchonguserApplication.getInstance().getmAmapLocation().getCity(), BeidouchonguserApplication.getInstance().getmAmapLocation().getDistrict(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(),
                            eprovince, ecity, edistrict, elat, elng, passenger_count,
                            new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    BaseResponse<ExpPrice> data = JsonUtils.fromJson(response,
                                            new TypeToken<BaseResponse<ExpPrice>>() {
                                            }.getType());
                                    if (data != null) {
                                        if (data.isResult()) {
                                            ExpPrice expprice = data.getData();
                                            expectprice = expprice.getCost();
                                            // The cost is shown with two decimals, so 23.456 shows
                                            // as 23.46.
                                            String htmlstr = String.format("预估<font color='#000000'>%.2f</font>元", expectprice);
                                            routecost_text.setText(Html.fromHtml(htmlstr));
                                            routecost_text.setTextColor(Color.parseColor("#333333"));
                                            routecost_box.setVisibility(View.VISIBLE);
                                        } else {
                                            // A meter-fare reply shows grey text and removes the
                                            // row's click handler. Any other refusal hides the row
                                            // and clears the whole trip choice through
                                            // cleartodata.
                                            if (data.getMessage().equals("计价器计费")) {
                                                routecost_text.setText("计价器计费");
                                                routecost_text.setTextColor(Color.parseColor("#999999"));
                                                routecost_box.setVisibility(View.VISIBLE);
                                                routecost_box.setOnClickListener(null);
                                            } else {
                                                routecost_box.setVisibility(View.GONE);
                                                cleartodata();
                                            }
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are read, so a cancelled pick keeps the old values.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10090) {
                // The coordinates arrive as strings and must parse as numbers. The pick is also
                // stored as the app-wide pick point, so the camera move from addMarker skips
                // reverse geocoding and the picked name stays.
                sprovince = data.getStringExtra("pos_province");
                scity = data.getStringExtra("pos_city");
                sdistrict = data.getStringExtra("pos_district");
                startaddress = data.getStringExtra("pos_address");
                slat = Double.valueOf(data.getStringExtra("pos_lat"));
                slng = Double.valueOf(data.getStringExtra("pos_lng"));
                saddress = data.getStringExtra("pos_name");
                fromaddress.setText(saddress);

                //centreMarker
                BeidouchonguserApplication.curchuxinglat = slat;
                BeidouchonguserApplication.curchuxinglng = slng;
                addMarker(new LatLng(slat, slng));
                // Sets the pin at once, because addMarker creates the pin only on its first use
                // and otherwise just moves the camera.
                regeoMarker.setPosition(new LatLng(slat, slng));

            } else if (requestCode == 10091) {
                // For a destination pick, the place is stored and shown, and then an estimate is
                // tried, which runs only if a start with positive coordinates is also set.
                eprovince = data.getStringExtra("pos_province");
                ecity = data.getStringExtra("pos_city");
                edistrict = data.getStringExtra("pos_district");
                endaddress = data.getStringExtra("pos_address");
                elat = Double.valueOf(data.getStringExtra("pos_lat"));
                elng = Double.valueOf(data.getStringExtra("pos_lng"));
                eaddress = data.getStringExtra("pos_name");
                toaddress.setText(eaddress);
                //估算价格
                EstimateAmount();
            } else if (requestCode == 10095) {
                passenger_name = data.getStringExtra("passenger_name");
                passenger_mobile = data.getStringExtra("passenger_mobile");
                // An empty mobile number means no passenger was chosen, so the label goes back to
                // its prompt.
                if (passenger_mobile.equals("")) {
                    passenger_name_text.setText("选乘车人");
                } else {
                    passenger_name_text.setText(passenger_name);
                }
            }
        }
    }

    /**
     * Resets everything except the start: time, passenger, destination, route distance and fare.
     * It also disables the call button until the next driver poll finds drivers. Called after an
     * order succeeds and when an order or an estimate is refused.
     */
    final void cleartodata() {
        isreservation = 0;
        reservationtime = "";
        reservationtime_text.setText("现在出发");
        passenger_name_text.setText("选乘车人");
        passenger_name = "";
        passenger_mobile = "";
        eprovince = "";
        ecity = "";
        edistrict = "";
        endaddress = "";
        elat = 0.0d;
        elng = 0.0d;
        eaddress = "";
        toaddress.setText("");
        expectprice = 0;
        expdistance = 0;
        routecost_box.setVisibility(View.GONE);
        jiaoche_btn.setEnabled(false);
    }

    /**
     * Builds and starts a high-accuracy client with address lookup every 20 s. Does nothing while
     * a client exists, so repeated calls from the permission callback have no effect.
     */
    public void activate() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            //设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒,默认为2000ms
            mLocationOption.setInterval(20000);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each successful fix is copied into the app-wide location that the poll, config and price
        // requests read. It also moves the camera and pin there and stops the client, so each
        // client takes only one fix.
        if (amapLocation != null) {
            // Failed fixes are ignored and the client keeps trying.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //赋值给上次位置
                AmapLocation mAmapLocation = new AmapLocation();
                mAmapLocation.setProvince(amapLocation.getProvince());
                mAmapLocation.setSpeed(amapLocation.getSpeed());
                mAmapLocation.setBearing(amapLocation.getBearing());
                mAmapLocation.setAccuracy(amapLocation.getAccuracy());
                mAmapLocation.setLat(amapLocation.getLatitude());
                mAmapLocation.setLng(amapLocation.getLongitude());
                mAmapLocation.setAddress(amapLocation.getAddress());
                mAmapLocation.setAltitude(amapLocation.getAltitude());
                mAmapLocation.setCity(amapLocation.getCity());
                mAmapLocation.setCitycode(amapLocation.getCityCode());
                mAmapLocation.setDistrict(amapLocation.getDistrict());
                mAmapLocation.setStreetnumber(amapLocation.getStreetNum());
                mAmapLocation.setStreet(amapLocation.getStreet());
                mAmapLocation.setPoi_name(amapLocation.getPoiName());
                //更新追踪点
                mAmapLocation.setIstrace(0);
                //更新marker
                addMarker(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                //停止定位
                mlocationClient.stopLocation();
                BeidouchonguserApplication.getInstance().setmAmapLocation(mAmapLocation);
            }
        }
    }

    /**
     * Stops and frees the client and sets it to null, so the next activate builds a new one.
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * requestEach emits once per permission, so activate may be called up to three times on one
     * resume. Each denied permission shows the same toast, whether or not it can be asked again.
     */
    private void RequestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).subscribe(permission -> { // emits one Permission object per permission
            if (permission.granted) {
                // Permission is granted
                activate();
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Denied without ask never again
                showToast("需要授权才能使用，请重新授权。");
            } else {
                // Denied with ask never again
                // Need to go to the settings
                showToast("需要授权才能使用，请重新授权。");
            }
        });
    }

    /**
     * Loads the service config for the last fix's region and stores it app-wide. On success it
     * offers the top ad, which reads that config. Errors and refusals keep the old config.
     */
    private void getChuxingConfig() {
        NetworkController.getChuxingConfig(this, biz_type, BeidouchonguserApplication.getInstance().getmAmapLocation().getProvince(), BeidouchonguserApplication.getInstance().getmAmapLocation().getCity(), BeidouchonguserApplication.getInstance().getmAmapLocation().getDistrict(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                //处理数据
                BaseResponse<ChuxingConfig> resp = JsonUtils.fromJson(response,
                        new TypeToken<BaseResponse<ChuxingConfig>>() {
                        }.getType());
                if (resp != null && resp.isResult()) {
                    BeidouchonguserApplication.UserChuxingConfig = resp.getData();
                    //广告
                    showTopAds();
                }
            }
        });
    }

    /**
     * Saves the ordered destination in the local address table unless a row with the same name, or
     * the same coordinates as strings, already exists. Example: elat 30.5 is compared as the
     * string 30.5. Rows with an empty name or non-positive coordinates are never saved.
     */
    private void SynSaveLocalData() {
        //本地保存常用地址
        FinalDb db = FinalDb.create(this, "beidouchonguser", false);
        // 把地址写入ChuxingAddressInfo
        boolean eAddressExist = false;
        List<ChuxingAddressInfo> infos = db.findAll(ChuxingAddressInfo.class, "id desc");
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getName().equals(eaddress)) {
                eAddressExist = true;
            } else if (infos.get(i).getLat().equals(String.valueOf(elat)) && infos.get(i).getLng().equals(String.valueOf(elng))) {
                eAddressExist = true;
            }
        }
        //本地去重
        if (!eAddressExist) {
            ChuxingAddressInfo chuxingAddressInfo = new ChuxingAddressInfo();
            chuxingAddressInfo.setProvince(eprovince);
            chuxingAddressInfo.setCity(ecity);
            chuxingAddressInfo.setDistrict(edistrict);
            chuxingAddressInfo.setLat(String.valueOf(elat));
            chuxingAddressInfo.setLng(String.valueOf(elng));
            chuxingAddressInfo.setAddress(endaddress);
            chuxingAddressInfo.setName(eaddress);
            if (!eaddress.equals("") && elat > 0 && elng > 0) {
                db.save(chuxingAddressInfo);
            }
        }
    }

    /**
     * Asks the server for an open order. A success carries its id in the message and offers to
     * open its detail screen. For a logged-in user, a reply of 未登录 forces a new login through a
     * dialog. Other replies and network errors do nothing.
     */
    private void getUnfinishedOrder() {
        NetworkController.getUnfinishedOrder(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<String> resp = JsonUtils.fromJson(response,
                        new TypeToken<BaseResponse<String>>() {
                        }.getType());
                if (resp.isResult()) {
                    int _order_id = Integer.parseInt(resp.getMessage());
                    MessageDialog.show(MainActivity.this, "未完成订单提醒", "有未完成的订单待处理，是否立即处理？", "确定", "取消").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            Intent intent = new Intent(MainActivity.this, ChuxingOrderInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("order_id", _order_id);
                            startActivity(intent);
                            return false;
                        }
                    });
                } else {
                    if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
                        if (resp.getMessage().equals("未登录")) {
                            MessageDialog.show(MainActivity.this, "登录失效", "您的登录信息失效或者在设备已登录，请重新登录", "确定").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    BeidouchonguserApplication.setUserInfo(null);
                                    PreferencesManager.getInstance(MainActivity.this).setLoginUserid(0);
                                    Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    return false;
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The service centre opens for anyone, while the invite page needs a login and otherwise
        // sends the user to login.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_kefu) {
            Intent intent = new Intent(this, WebviewActivity.class);
            //客服中心
            intent.putExtra("title", "客服中心");
            intent.putExtra("url", "https://api.chuxing.example/user/chuxing/servicecenter");
            startActivity(intent);
            return true;
        } else if (id == R.id.action_share) {
            if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
                Intent intent = new Intent(this, WebviewActivity.class);
                //邀请好友
                intent.putExtra("title", "邀请好友");
                intent.putExtra("url", "https://api.chuxing.example/user/index/share_user_client");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer header from the stored user: round avatar, nickname or the username when
     * the nickname is empty, grade, and a header tap that opens settings. When logged out it shows
     * a login prompt, the default avatar and a header tap that opens login.
     */
    final void refreshuserinfo() {
        if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
            GlideApp.with(this)
                    .load(BeidouchonguserApplication.getUserInfo().getAvatar())
                    .transform(new CropCircleTransformation())
                    .fitCenter()
                    .circleCrop()
                    .into(avatar);
            if (BeidouchonguserApplication.getUserInfo().getNickname().equals("")) {
                username.setText(String.format("%s，欢迎回来！", BeidouchonguserApplication.getUserInfo().getUsername()));
            } else {
                username.setText(String.format("%s，欢迎回来！", BeidouchonguserApplication.getUserInfo().getNickname()));
            }
            //等级
            user_dengji.setText(String.format("等级：%s", BeidouchonguserApplication.getUserInfo().getGrade()));
            user_dengji.setVisibility(View.VISIBLE);
            userinfo_box.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, ShezhiActivity.class);
                startActivity(intent);
            });
        } else {
            username.setText("请登录");
            user_dengji.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(R.drawable.avatar)
                    .transform(new CropCircleTransformation())
                    .fitCenter()
                    .circleCrop()
                    .into(avatar);
            userinfo_box.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state, so it is saved along with the activity's.
        mapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen refreshes the user, the config, permissions and the
        // unfinished-order check. Location is fixed once; the stopped client keeps activate idle.
        mapView.onResume();
        //刷新用户信息
        refreshuserinfo();
        //获取配置
        getChuxingConfig();
        //动态请求权限
        RequestPermission();
        //未完成订单
        getUnfinishedOrder();
        InitIm();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the map view pairs with the onResume call that restarts it.
        mapView.onPause();
    }


    @Override
    protected void onDestroy() {
        // Stops the driver poll, frees the location client and removes the route listener, so the
        // shared RouteTask no longer calls back into this activity.
        super.onDestroy();
        mapView.onDestroy();
        if (timer0 != null) {
            timer0.cancel();
            timer0 = null;
        }
        deactivate();
        RouteTask.getInstance(getApplicationContext()).removeRouteCalculateListener(routeCalculateListener);
    }

    /**
     * Asks for a nickname of at least 2 characters and a sex, then saves them on the server. The
     * dialog closes on either button, so a short name only skips the request. Sex is 2 when the
     * second option is checked and 1 otherwise. On success the returned user replaces the session
     * copy and its row in the local table, and the header is refreshed.
     */
    private void EditUserInfo() {
        // 获取布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_userinfo, null);
        // 获取控件
        EditText user_nickname = view.findViewById(R.id.user_nickname);
        RadioButton sex_1 = view.findViewById(R.id.sex_1);
        RadioButton sex_2 = view.findViewById(R.id.sex_2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请完善个人信息");
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton("确定", (DialogInterface di, int i) -> {
            HideKeyboard(user_nickname);
            if (user_nickname.getText().toString().length() < 2) {
                showToast("请填写姓名。");
                return;
            }
            //提交
            int sex = 2;
            if (!sex_2.isChecked()) {
                sex = 1;
            }
            WaitDialog.show(MainActivity.this, getString(R.string.submitting));
            NetworkController.EditUserinfo(MainActivity.this, user_nickname.getText().toString(), sex, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    WaitDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    WaitDialog.dismiss();
                    BaseResponse<User> resp = JsonUtils.fromJson(response,
                            new TypeToken<BaseResponse<User>>() {
                            }.getType());
                    if (resp.isResult()) {
                        User user = resp.getData();
                        BeidouchonguserApplication.setUserInfo(user);
                        FinalDb db = FinalDb.create(MainActivity.this, "beidouchonguser", false);
                        db.update(user, "userid = " + BeidouchonguserApplication.getInstance().getUserid());
                        //刷新用户信息
                        refreshuserinfo();
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                }
            });
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Creates the MIMC user from the share code when there is none or it has no token, logs it in
     * unless it is already online, and registers this activity for its callbacks. Runs on every
     * resume.
     */
    private void InitIm() {
        if (UserManager.getInstance().getMIMCUser() == null || UserManager.getInstance().getMIMCUser().getToken() == null) {
            UserManager.getInstance().newMIMCUser(BeidouchonguserApplication.getUserInfo().getSharecode());
        }
        if (UserManager.getInstance().getMIMCUser() != null && UserManager.getInstance().getStatus() != MIMCConstant.OnlineStatus.ONLINE) {
            UserManager.getInstance().getMIMCUser().login();
        }
        //Handle Message
        UserManager.getInstance().setHandleMIMCMsgListener(this);
    }

    @Override
    public void onHandleMessage(ChatMsg msg) {
        // Moved to the UI thread because handling a message starts activities and calls other
        // screens.
        this.runOnUiThread(() -> {
            if (msg != null) {
                // COMMAND messages carry a text command in the payload. All other messages are
                // chat, shown as a notification and saved to the history.
                if (msg.getBizType().equals("COMMAND")) {
                    String cmd = new String(msg.getMsg().getPayload());
                    if (cmd.equals("REFRESH_CUR_ORDER_INFO")) {
                        if (ChuxingOrderInfoActivity.getInstent() != null && !ChuxingOrderInfoActivity.getInstent().isDestroyed()) {
                            ChuxingOrderInfoActivity.getInstent().GetOrderinfo();
                        }
                    } else if (cmd.contains("OPEN_USER_ORDER_INFO")) {
                        if (ChuxingAddorderResultsActivity.getInstent() != null && !ChuxingAddorderResultsActivity.getInstent().isDestroyed()) {
                            ChuxingAddorderResultsActivity.getInstent().finish();
                        }
                        // What follows the prefix must be a decimal order id:
                        // OPEN_USER_ORDER_INFO&&&&125 gives 125. The waiting screen is closed
                        // first, and then the detail screen opens for that id.
                        cmd = cmd.replace("OPEN_USER_ORDER_INFO&&&&", "");
                        int otherorder_id = Integer.parseInt(cmd);
                        //打开新的订单详情
                        Intent intent = new Intent(MainActivity.this, ChuxingOrderInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("order_id", otherorder_id);
                        startActivity(intent);
                    }
                } else {
                    NotificationUtils.show_notification(this, msg);
                    MsgHelper.SaveP2PHistory(this, msg);
                }
            }
        });
    }

    @Override
    public void onHandleStatusChanged(MIMCConstant.OnlineStatus status) {
        // Going offline while logged in creates the MIMC user again if needed and logs in again;
        // other states are ignored.
        if (status == MIMCConstant.OnlineStatus.OFFLINE) {
            //已登录
            if (BeidouchonguserApplication.getInstance().getUserid() > 0) {
                if (UserManager.getInstance().getMIMCUser() == null) {
                    UserManager.getInstance().newMIMCUser(BeidouchonguserApplication.getUserInfo().getSharecode());
                }
                if (UserManager.getInstance().getMIMCUser() != null) {
                    UserManager.getInstance().getMIMCUser().login();
                }
            }
        }
    }

    @Override
    public void onHandleServerAck(MIMCServerAck mimcServerAck) {

    }

    @Override
    public void onHandleSendMessageTimeout(MIMCMessage mimcMessage) {

    }

    @Override
    public void onHandleOnlineMessageAck(MIMCOnlineMessageAck mimcOnlineMessageAck) {

    }

    public void routecost_text_box_click() {
        // Explains meter fares for service type 3; other types show nothing.
        if (biz_type == 3) {
            //出租车
            MessageDialog.show(MainActivity.this, "计费模式", "出租车为计价器计费方式，请下车时按照车辆计费金额支付！", "确定");
        }
    }

    /**
     * Shows the first configured top ad in a full-screen dialog, once per activity instance.
     * Tapping a url-type ad opens its page and closes the dialog for a logged-in user; a
     * logged-out user is sent to login and the dialog stays. Other ad types do nothing when
     * tapped.
     */
    public void showTopAds() {
        if (adDialogShow) {
            return;
        }
        if (BeidouchonguserApplication.UserChuxingConfig != null && BeidouchonguserApplication.UserChuxingConfig.getIndex_top_ads() != null && !BeidouchonguserApplication.UserChuxingConfig.getIndex_top_ads().isEmpty()) {

            CustomDialog.show(MainActivity.this, R.layout.index_top_dialog, new CustomDialog.OnBindView() {
                @Override
                public void onBind(CustomDialog dialog, View rootView) {
                    Ad ad = BeidouchonguserApplication.UserChuxingConfig.getIndex_top_ads().get(0);
                    ImageView iv = rootView.findViewById(R.id.ad_image);
                    ImageView iv_close = rootView.findViewById(R.id.btn_close);

                    Glide.with(MainActivity.this).load(ad.getThumb()).into(iv);
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // The image is square: screen width minus 20 dp. At a density of 3, 20 dp is
                    // 60 px, so a 1080 px screen gives 1020 × 1020.
                    lp.width = BeidouchonguserApplication.screenWidth - CommonUtils.dip2px(MainActivity.this, 20);
                    lp.height = lp.width;
                    iv.setLayoutParams(lp);

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ad.getType().equals("url")) {
                                if (BeidouchonguserApplication.getInstance().getUserid() == 0) {
                                    Intent intent = new Intent(MainActivity.this, MobileLoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                                    intent.putExtra("title", ad.getTitle());
                                    intent.putExtra("url", ad.getData());
                                    startActivity(intent);
                                    dialog.doDismiss();
                                }
                            }
                        }
                    });
                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.doDismiss();
                        }
                    });
                }
            }).setFullScreen(true).setCancelable(true).setAlign(BaseDialog.ALIGN.TOP)
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            adDialogShow = true;
                        }
                    })
                    .setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(BaseDialog baseDialog) {
                            adDialogShow = true;
                        }
                    });

        }
    }

}

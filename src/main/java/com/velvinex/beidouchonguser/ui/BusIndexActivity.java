/*
 * Shows the bus stops near the user's current position and keeps each stop's line status up to
 * date while the screen is visible. On creation it turns on the swipe spinner and asks for
 * permissions; each granted permission calls activate, which starts an AMap location client. The
 * first successful fix stops the client and calls getData, which loads nearby stops into busSites.
 * While the activity is resumed, a Timer posts a message every 3 s to the main-thread handler,
 * which calls getLineVehicleInfo to fetch vehicle status in one batch and merge it into busSites.
 * busSites is shared by the list adapter, both network callbacks and the polling loop.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.BusLineItemAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusDataItem;
import com.velvinex.beidouchonguser.model.BusDataItemLine;
import com.velvinex.beidouchonguser.model.BusLineVehicleInfo;
import com.velvinex.beidouchonguser.model.BusSite;
import com.velvinex.beidouchonguser.ui.view.MyListView;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class BusIndexActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener, AMapLocationListener {
    /**
     * The polling task and its Timer are created and cancelled together by start_timer and
     * stop_timer.
     */
    private TimerTask task_line_info;
    private Timer timer_line_info;


    private ImageView btn_site_map;
    private TextView search;
    private LinearLayout empty;
    private MyListView site_lists;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DataAdapter dataAdapter;
    /**
     * Replaced wholesale by getData's reply and updated in place by the vehicle-status merge. The
     * adapter reads this field directly, so a notifyDataSetChanged after either change shows the
     * new data.
     */
    private ArrayList<BusSite> busSites;


    //定时刷新线路车辆信息
    Handler handler_line_info = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 9999 is the only code sent here, by the task built in start_timer.
            if (msg.what == 9999) {
                getLineVehicleInfo();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_index);
        initTopBar("公交");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //显示导航键
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            HideKeyboard(search);
            finish();
        });
        empty = findViewById(R.id.empty);
        search = findViewById(R.id.search);
        search.setOnClickListener(v -> startActivity(new Intent(this, BusSearchActivity.class)));
        busSites = new ArrayList<>();
        btn_site_map = findViewById(R.id.btn_site_map);
        site_lists = findViewById(R.id.site_lists);
        btn_site_map.setOnClickListener(v -> startActivity(new Intent(this, BusSiteMapActivity.class)));
        dataAdapter = new DataAdapter();
        site_lists.setAdapter(dataAdapter);

        // No click handling at list level; each row wires its own site button and nested line list
        // in getView.
        site_lists.setOnItemClickListener(null);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is set after the layout is attached, and so the permission request
        // starts once the view is ready.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                RequestPermission();
            }
        });

    }



    private void RequestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits once per permission, so activate may run up to three times, once for
        // each grant. A denial of any of them shows the toast.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        activate();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showToast("需要授权才能使用，请重新授权。");
                    } else {
                        showToast("需要授权才能使用，请重新授权。");
                    }
                });
    }


    /**
     * 激活定位
     */
    public void activate() {
        // The dialog is shown on every call, even when a client already exists. It is dismissed by
        // the next location callback.
        WaitDialog.show(this, getString(R.string.location));
        // A client is only built when none exists. A repeated call while a fix is still pending
        // keeps the running client instead of starting a second one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false    true则点击后执行一次后就不会再定位了，
            mLocationOption.setOnceLocation(false);
            mLocationOption.setMockEnable(false);
            // Fixes are continuous every 20 s, but the client is torn down after the first
            // successful fix. Repeated updates therefore only continue while fixes keep failing.
            mLocationOption.setInterval(20000);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * mlocationClient is null whenever no location request is running. mAmapLocation is one object
     * that is reused and overwritten on each successful fix.
     */
    private AMapLocationClient mlocationClient;
    private AmapLocation mAmapLocation;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Dismissed on every callback, failed ones included.
        WaitDialog.dismiss();
        if (amapLocation != null) {
            try {
                // Failed fixes fall through and leave the client running, so the next interval
                // retries.
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    if (mAmapLocation == null) {
                        mAmapLocation = new AmapLocation();
                    }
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
                    mAmapLocation.setIstrace(0);
                    // The copy is also published through the application instance.
                    BeidouchonguserApplication.getInstance().setmAmapLocation(mAmapLocation);
                    // The client is stopped before loading stops, so each activate yields one fix
                    // and one getData call.
                    deactivate();
                    getData();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Reset even when already null, so the next activate always builds a new client.
        mlocationClient = null;
    }

    private void getData() {
        if (mAmapLocation != null) {
            try {
                NetworkController.getNearSiteLists(this,mAmapLocation.getLat(), mAmapLocation.getLng(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        showToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Reset first, so a reply that fails to parse or reports failure leaves an
                        // empty list. If a successful reply carries null data, busSites becomes
                        // null, which getCount and getLineVehicleInfo both tolerate.
                        busSites = new ArrayList<>();
                        BaseResponse<ArrayList<BusSite>> baseResponse = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<BusSite>>>() {
                        }.getType());
                        if (baseResponse != null) {
                            if (baseResponse.isResult()) {
                                empty.setVisibility(View.GONE);
                                site_lists.setVisibility(View.VISIBLE);
                                busSites = baseResponse.getData();
                                // Vehicle polling restarts only once a site list has arrived. An
                                // earlier timer started in onResume found an empty list and did
                                // nothing. A reply after onPause leaves it to onResume.
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) start_timer();
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                site_lists.setVisibility(View.GONE);
                            }
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            site_lists.setVisibility(View.GONE);
                        }
                        // Runs in every branch, so the list always reflects the new busSites.
                        dataAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception ignored) {

            }
        } else {
            showToast("定位异常，请检查定位权限或刷新重新！");
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reruns the whole chain: a new fix, then getData reloads the stops.
        activate();
    }

    /**
     * Builds one request item per stop, holding that stop's name and the id/direction pair of each
     * of its lines. The items are serialised with Gson and sent as one batch. For example, two
     * stops with 3 and 1 lines produce a JSON array of two items with 3 and 1 lines. Nothing is
     * sent while busSites is null or empty.
     */
    private void getLineVehicleInfo() {
        try {
            if (busSites != null && busSites.size() > 0) {
                ArrayList<BusDataItem> data = new ArrayList<>();
                for (BusSite site : busSites) {
                    BusDataItem busDataItem = new BusDataItem();
                    busDataItem.setSite_name(site.getSitename());
                    ArrayList<BusDataItemLine> busDataItemLines = new ArrayList<>();
                    for (int i = 0; i < site.getLineinfolists().size(); i++) {
                        BusDataItemLine busDataItemLine = new BusDataItemLine();
                        busDataItemLine.setLine_id(site.getLineinfolists().get(i).getLineid());
                        busDataItemLine.setDirection(site.getLineinfolists().get(i).getDirection());
                        busDataItemLines.add(busDataItemLine);
                    }
                    busDataItem.setLines(busDataItemLines);
                    data.add(busDataItem);
                }

                NetworkController.getLineVehicleInfoBatch(this, new Gson().toJson(data), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        BaseResponse<ArrayList<BusLineVehicleInfo>> baseResponse = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<BusLineVehicleInfo>>>() {
                        }.getType());
                        if (null != baseResponse && baseResponse.isResult()) {
                            try {
                                // busSites is read when the reply arrives, so the merge targets
                                // whatever list is current then. Each reply entry is matched first
                                // by stop name, then by line id and direction. Every matching line
                                // takes the reported status and vehicle description.
                                for (BusLineVehicleInfo vehicleInfo : baseResponse.getData()) {
                                    for (int s_index = 0; s_index < busSites.size(); s_index++) {
                                        if (vehicleInfo.getSite_name().equals(busSites.get(s_index).getSitename())) {
                                            for (int l_index = 0; l_index < busSites.get(s_index).getLineinfolists().size(); l_index++) {
                                                if (busSites.get(s_index).getLineinfolists().get(l_index).getLineid() == vehicleInfo.getLineid()
                                                        && busSites.get(s_index).getLineinfolists().get(l_index).getDirection() == vehicleInfo.getDirection()) {
                                                    busSites.get(s_index).getLineinfolists().get(l_index).setLinestatus(vehicleInfo.getLinestatus());
                                                    busSites.get(s_index).getLineinfolists().get(l_index).setVehicledesc(vehicleInfo.getVehicledesc());
                                                }
                                            }
                                        }
                                    }
                                }
                                // Called once after the whole merge. The re-bound rows build new
                                // line adapters over the updated line objects.
                                dataAdapter.notifyDataSetChanged();
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * getCount reports 0 while busSites is null, so getView is only reached for valid positions.
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (busSites != null) {
                return busSites.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (busSites != null) {
                return busSites.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BusSite busSite = busSites.get(position);
            ViewHolder viewHolder;
            // Inflates a row and caches its child views only when no recycled view is offered. A
            // recycled row reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(BusIndexActivity.this).inflate(R.layout.view_item_bus_site, null);
                viewHolder = new ViewHolder();
                viewHolder.btn_site_info = convertView.findViewById(R.id.btn_site_info);
                viewHolder.sitename = convertView.findViewById(R.id.sitename);
                viewHolder.distance = convertView.findViewById(R.id.distance);
                viewHolder.same_name_number = convertView.findViewById(R.id.same_name_number);
                viewHolder.site_line_list = convertView.findViewById(R.id.site_line_list);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // The stop name is parsed as HTML, so any markup in it is rendered, not shown as text.
            viewHolder.sitename.setText(Html.fromHtml(busSite.getSitename()));
            viewHolder.distance.setText(String.format("%s", busSite.getGt_distance()));
            // The count label only appears when more than one stop shares the name. For example, 3
            // shows "3个站台" and 1 hides the label.
            if (busSite.getSame_name_number() > 1) {
                viewHolder.same_name_number.setText(String.format("%s个站台", busSite.getSame_name_number()));
                viewHolder.same_name_number.setVisibility(View.VISIBLE);
            } else {
                viewHolder.same_name_number.setVisibility(View.GONE);
            }

            // Listeners are reattached on every bind, so a recycled row opens the stop it
            // currently shows, not an earlier one.
            viewHolder.btn_site_info.setOnClickListener(v -> {
                Intent intent = new Intent(BusIndexActivity.this,BusSiteInfoActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing BusSiteInfoActivity in the task is
                // brought forward and receives the intent. Activities above it are cleared, and no
                // second copy is created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("siteid",busSite.getId());
                startActivity(intent);
            });

            // A new adapter is built per bind over the stop's own line list, so merged status
            // shows after each refresh.
            BusLineItemAdapter busLineItemAdapter = new BusLineItemAdapter(BusIndexActivity.this,busSite.getLineinfolists());
            viewHolder.site_line_list.setAdapter(busLineItemAdapter);
            viewHolder.site_line_list.setOnItemClickListener((parent1, view, position1, id) -> {
                Intent intent = new Intent(BusIndexActivity.this,BusLineInfoActivity.class);
                // The line id and direction are read from the stop's list at click time, indexed
                // by the clicked position in the nested list.
                intent.putExtra("lineid",busSite.getLineinfolists().get(position1).getLineid());
                intent.putExtra("direction",busSite.getLineinfolists().get(position1).getDirection());
                startActivity(intent);
            });

            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout btn_site_info;
            private TextView sitename;
            private TextView distance;
            private TextView same_name_number;
            private MyListView site_line_list;
        }
    }

    /**
     * Cancels any running timer first, so at most one polling loop exists even when onResume and
     * getData both start one.
     */
    private void start_timer() {
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        task_line_info = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 9999;
                handler_line_info.sendMessage(message);
            }
        };
        timer_line_info = new Timer();
        // First tick after 1000 ms, then one every 3000 ms, each posting message 9999 to
        // handler_line_info.
        timer_line_info.schedule(task_line_info, 1000, 3000);
    }

    /**
     * The same cancel steps as start_timer, without scheduling a new task.
     */
    private void stop_timer() {
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts on every resume. Ticks before the stop list arrives find it empty and
        // send nothing.
        start_timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop_timer();
        // Also releases the location client in case no fix ever arrived.
        deactivate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while hidden. getData's reply only restarts it if the activity is resumed.
        stop_timer();
    }
}

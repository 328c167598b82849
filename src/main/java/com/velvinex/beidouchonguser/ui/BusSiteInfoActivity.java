/*
 * Shows one bus stop on an AMap map with its walking route from the user and the live status of
 * each line serving it. onCreate wires the views and loads the site by id from the intent through
 * getSiteInfo. A successful reply fills the line list, places the site marker, starts the
 * three-second polling timer and starts locating. The first good location fix stops the location
 * client and starts a walking-route search, whose result is drawn as an overlay. The shared fields
 * busSiteInfo, busLineInfoArrayList and siteid are replaced each time the user switches to another
 * stop with the same name.
 */
package com.velvinex.beidouchonguser.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.SameNameSitesItemAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusLineInfo;
import com.velvinex.beidouchonguser.model.BusLineVehicleInfo;
import com.velvinex.beidouchonguser.model.BusSiteInfo;
import com.velvinex.beidouchonguser.ui.view.MyListView;
import com.velvinex.beidouchonguser.utils.AMapUtil;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import overlay.WalkRouteOverlay;

/**
 * Acts as its own location, camera and route-search listener, so the callbacks below run on this
 * instance; only the walk-route callback does any work.
 */
public class BusSiteInfoActivity extends BaseNewActivity implements
        AMapLocationListener, AMap.OnCameraChangeListener, RouteSearch.OnRouteSearchListener {


    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient; // 定位服务
    /**
     * Current map zoom, starting at 15 and kept up to date by onCameraChangeFinish, so recentring
     * on the site keeps the user's zoom.
     */
    private float zoom;

    /**
     * Both markers are created on first use and reused afterwards; null means not yet added to the
     * map.
     */
    private Marker siteMarker;
    private Marker myMarker;

    private TextView sitename;
    private TextView sitedesc;

    private MyListView line_lists;
    private DataAdapter dataAdapter;
    private WalkRouteOverlay walkRouteOverlay;

    /**
     * Timer and task for polling vehicle status; both are replaced by start_timer and cancelled by
     * stop_timer.
     */
    private TimerTask task_line_info;
    private Timer timer_line_info;

    private RouteSearch mRouteSearch;

    /**
     * Id of the site being shown; 0 when the intent carries no "siteid". It changes when the user
     * switches to a same-name site.
     */
    private int siteid;

    /**
     * Last site returned by the server; null until the first successful reply, and every method
     * that reads it checks for that or runs only after it is set.
     */
    private BusSiteInfo busSiteInfo;

    /**
     * Lines at the current site, taken from busSiteInfo and updated in place by each poll; the
     * adapter and the item click handler both index into it.
     */
    private ArrayList<BusLineInfo> busLineInfoArrayList;

    private ImageView btn_map_back;

    private ImageView btn_refresh;

    private TextView qiehuanzhandian;

    private RelativeLayout container;

    /**
     * Popup listing same-name sites; it is set back to null whenever it is dismissed, so each
     * opening builds it again from the current site.
     */
    private PopupWindow SameNameSitesPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_site_info);

        initTopBar("站点详情");

        zoom = 15;
        // The site id must be read before getSiteInfo is called at the end of onCreate.
        siteid = getIntent().getIntExtra("siteid",0);

        container = findViewById(R.id.container);
        mapView = findViewById(R.id.map);
        // MapView needs each activity lifecycle call forwarded to it; this one, plus onResume,
        // onPause, onDestroy and onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        busLineInfoArrayList = new ArrayList<>();
        dataAdapter = new DataAdapter();
        sitename = findViewById(R.id.sitename);
        sitedesc = findViewById(R.id.sitedesc);
        line_lists = findViewById(R.id.line_lists);
        line_lists.setAdapter(dataAdapter);
        // Opens the chosen line with its id and direction, read from busLineInfoArrayList at the
        // clicked position, so that list must match what the adapter shows.
        line_lists.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(BusSiteInfoActivity.this,BusLineInfoActivity.class);
            intent.putExtra("lineid",busLineInfoArrayList.get(position).getLineid());
            intent.putExtra("direction",busLineInfoArrayList.get(position).getDirection());
            startActivity(intent);
        });

        btn_refresh = findViewById(R.id.btn_refresh);
        // activate does nothing while a location client exists; after a fix has stopped the
        // client, this starts a new fix and so a new walking route.
        btn_refresh.setOnClickListener(v -> {
            activate();
        });

        btn_map_back = findViewById(R.id.btn_map_back);
        btn_map_back.setOnClickListener(v -> {
            finish();
        });

        qiehuanzhandian = findViewById(R.id.qiehuanzhandian);
        // Switches to another stop with the same name; it does nothing until a site has loaded.
        qiehuanzhandian.setOnClickListener(v -> {
            if(busSiteInfo != null){
                // With a count of 2 or less the server's single other site id is used directly;
                // with 3 or more the user picks from the popup. The button is hidden when the
                // count is below 2, so in practice a count of 2 toggles and 3 opens the list.
                if(busSiteInfo.getSame_name_number()<=2){
                    siteid = busSiteInfo.getSame_site_id();
                    stop_timer();
                    getSiteInfo();
                    activate();
                }else{
                    OpenSameNameSitesPopupWindow();
                }
            }
        });

        // The map and route search must exist before any reply reaches setSiteMarker or a fix
        // reaches searchRouteResult.
        init();
        getSiteInfo();
    }

    /**
     * Created on the main thread, so messages posted from the Timer thread run getLineVehicleInfo
     * on the UI thread, where the adapter can be notified.
     */
    Handler handler_line_info = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 9999 is the code the timer task posts; other messages are passed on untouched.
            if (msg.what == 9999) {
                getLineVehicleInfo();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the site for the current siteid, sending the location stored in the application object
     * so the server can report a distance.
     */
    private void getSiteInfo(){
        WaitDialog.show(this, getString(R.string.loading));
        NetworkController.getSiteInfo(this, siteid, BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                LogUtil.e("getUserListData", e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<BusSiteInfo> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<BusSiteInfo>>() {
                }.getType());
                // A null or unsuccessful reply leaves the screen as it was, with no timer or
                // locating started; only the wait dialog is closed.
                if (baseResponse != null && baseResponse.isResult()) {
                    busSiteInfo = baseResponse.getData();
                    sitename.setText(busSiteInfo.getSitename());
                    sitedesc.setText(String.format("%s 距您%s",busSiteInfo.getRemark(),busSiteInfo.getGt_distance()));
                    // Hides the switch button when fewer than two stops share the name.
                    if(busSiteInfo.getSame_name_number()<2){
                        qiehuanzhandian.setVisibility(View.GONE);
                    }else{
                        qiehuanzhandian.setVisibility(View.VISIBLE);
                    }
                    setSiteMarker();
                    // The list object is replaced, not copied into, so later polls update the
                    // lines of the newly loaded site.
                    busLineInfoArrayList = busSiteInfo.getLineinfolists();
                    dataAdapter.notifyDataSetChanged();
                    // Polling starts only after a successful site load, because
                    // getLineVehicleInfo() needs the site name and the line list. A reply after
                    // onPause leaves it to onResume.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) start_timer();
                    // Locating starts once the site is known, so the walking route has its end
                    // point; not after onDestroy, which has stopped it.
                    if (!isDestroyed()) activate();
                }
            }
        });
    }

    /**
     * 激活定位
     */
    public void activate() {
        // A non-null client means locating is already running, so repeated calls from the refresh
        // button or a site switch start it at most once.
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            mLocationOption.setNeedAddress(true); //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setOnceLocation(false); //设置是否只定位一次,默认为false
            mLocationOption.setMockEnable(false); //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setInterval(10000); //设置定位间隔,单位毫秒,默认为2000ms
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式为高精度模式
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            mlocationClient.startLocation();//启动定位
        }
    }

    /**
     * Only a successful fix is used; failed fixes are ignored and the client keeps retrying at its
     * interval.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // The first good fix stops locating, so each activate call yields a single route
                // search.
                deactivate();
                setMyMarker(aMapLocation);
            }
        }
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Stops and releases the client; clearing the field afterwards lets activate build a fresh
        // one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Remembers the zoom the user left the map at, for the next camera move in setSiteMarker.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        zoom = cameraPosition.zoom;
    }

    /**
     * Map view state is saved together with the activity's so it can be restored through
     * mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Gets the map, turns off tilt, rotation, zoom buttons and the built-in location layer, and
     * creates the route search that reports back to this activity.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);//倾斜手势是否开启
        aMap.getUiSettings().setRotateGesturesEnabled(false);//旋转手势是否开启
        aMap.getUiSettings().setZoomControlsEnabled(false);//地图上是否启用变焦控制
        aMap.setMyLocationEnabled(false);//是否触发定位并显示当前位置
        aMap.setOnCameraChangeListener(this);
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 更改站点位置标记
     */
    private void setSiteMarker(){
        // Does nothing before a site has loaded.
        if(busSiteInfo == null){
            return;
        }
        if (siteMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(busSiteInfo.getLatitude(), busSiteInfo.getLongitude()));
            markerOptions.title(busSiteInfo.getSitename())
                    .snippet(busSiteInfo.getSitename())
                    .anchor(0.5f, 0);
            // The icon is a bitmap rendered from an inflated layout holding the site name.
            View bounceMarkerView = LayoutInflater.from(this).inflate(R.layout.view_bus_site_marker, null);
            TextView icon_sitename = bounceMarkerView.findViewById(R.id.icon_sitename);
            icon_sitename.setText(busSiteInfo.getSitename());
            markerOptions.icon(BitmapDescriptorFactory.fromView(bounceMarkerView));
            siteMarker = aMap.addMarker(markerOptions);
            siteMarker.setClickable(false);
            siteMarker.setInfoWindowEnable(false);
        } else {
            // Later calls only move the existing marker; its icon keeps the view rendered the
            // first time.
            siteMarker.setPosition(new LatLng(busSiteInfo.getLatitude(), busSiteInfo.getLongitude()));
        }
        // Recentres on the site at the zoom the user last chose, 15 at first.
        MapUtils.moveToPosition(aMap,busSiteInfo.getLatitude(),busSiteInfo.getLongitude(),zoom);
    }

    /**
     * 更改我的位置标记
     *
     * @param aMapLocation 当前地点
     */
    private void setMyMarker(AMapLocation aMapLocation) {
        // Only the first fix creates this marker; later fixes leave it in place and only start a
        // new route search.
        if (myMarker == null) {
            MarkerOptions mMarkerOptions = new MarkerOptions();
            mMarkerOptions.position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            mMarkerOptions.title("我的位置").snippet(aMapLocation.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_my_location));
            myMarker = aMap.addMarker(mMarkerOptions);
            myMarker.setClickable(false);
            myMarker.setInfoWindowEnable(true);
        }

        searchRouteResult(aMapLocation);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(AMapLocation aMapLocation) {
        // Builds a walk query from the fix to the current site; the answer arrives later in
        // onWalkRouteSearched.
        LatLonPoint mStartPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // busSiteInfo is loaded: locating starts only after the site-info response.
        LatLonPoint mEndPoint = new LatLonPoint(busSiteInfo.getLatitude(), busSiteInfo.getLongitude());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        // Any code other than success leaves the previous overlay and text unchanged.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            // Only the first returned path is drawn.
            WalkPath walkPath = walkRouteResult.getPaths().get(0);
            if (walkPath == null) {
                return;
            }

            // The previous overlay is removed first so at most one route is on the map.
            if (walkRouteOverlay != null) {
                walkRouteOverlay.removeFromMap();
            }
            // 步行路径规划方案
            walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(),
                    walkRouteResult.getTargetPos());
            walkRouteOverlay.addToMap();
            // Fits the camera to the route, which can override the site-centred view set in
            // setSiteMarker.
            walkRouteOverlay.zoomToSpan();
            int distance = (int) walkPath.getDistance();
            int duration = (int) walkPath.getDuration();

            AMapUtil.getFriendlyTime(duration);
            AMapUtil.getFriendlyLength(distance);

            // Replaces the server-reported distance with the walking length, shown in the form
            // AMapUtil.getFriendlyLength gives it.
            sitedesc.setText(String.format("%s 距离%s",busSiteInfo.getRemark(),AMapUtil.getFriendlyLength(distance)));

        } else {
            showToast("站点步行路线规划失败！");
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Renders busLineInfoArrayList; a null list shows as empty.
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer field on each call, so after a site switch notifyDataSetChanged
            // alone is enough to show the new lines.
            if (busLineInfoArrayList != null) {
                return busLineInfoArrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (busLineInfoArrayList != null) {
                return busLineInfoArrayList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses row views through a ViewHolder stored in the view tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BusLineInfo busLineInfo = busLineInfoArrayList.get(i);
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(BusSiteInfoActivity.this).inflate(R.layout.view_item_bus_line, null);
                viewHolder = new ViewHolder();
                viewHolder.linename = view.findViewById(R.id.linename);
                viewHolder.linestatus = view.findViewById(R.id.linestatus);
                viewHolder.endsitename = view.findViewById(R.id.endsitename);
                viewHolder.vehicledesc = view.findViewById(R.id.vehicledesc);
                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.linename.setText(String.format("%s", busLineInfo.getLinename()));
            viewHolder.endsitename.setText(String.format("开往 %s", busLineInfo.getEndsitename()));
            viewHolder.vehicledesc.setText(String.format("%s", busLineInfo.getVehicledesc()));
            viewHolder.linestatus.setText(String.format("%s", busLineInfo.getLinestatus()));

            // Every branch below sets both text colours, so a reused row never keeps colours from
            // its previous line.
            if(busLineInfo.getLinestatus().equals("")){
                viewHolder.linestatus.setTextColor(Color.parseColor("#999999"));
                viewHolder.linestatus.setText("--");
                viewHolder.vehicledesc.setTextColor(Color.parseColor("#999999"));
            }else{
                // The two named states, first bus not yet departed and past the last bus, are
                // shown grey; any other status is green with grey-dark vehicle text.
                if (busLineInfo.getLinestatus().equals("首班未发") || busLineInfo.getLinestatus().equals("已过末班")) {
                    viewHolder.linestatus.setTextColor(Color.parseColor("#999999"));
                    viewHolder.vehicledesc.setTextColor(Color.parseColor("#999999"));
                } else {
                    viewHolder.linestatus.setTextColor(Color.parseColor("#00a827"));
                    viewHolder.vehicledesc.setTextColor(Color.parseColor("#666666"));
                }
                viewHolder.linestatus.setText(String.format("%s", busLineInfo.getLinestatus()));
            }
            return view;
        }

        private class ViewHolder {
            private TextView linename;
            private TextView linestatus;
            private TextView endsitename;
            private TextView vehicledesc;
        }

    }

    /**
     * Asks the server for the vehicle status of every line at this site and writes the answers
     * into the shown list; called by the handler every three seconds.
     */
    private void getLineVehicleInfo() {
        try {
            // Ticks that arrive before the site loads, or for a site with no lines, send nothing.
            if (busSiteInfo == null)
                return;
            if (busLineInfoArrayList == null)
                return;
            if (busLineInfoArrayList.size() <= 0)
                return;

            final String[] lineidandphase = new String[busLineInfoArrayList.size()];
            for (int i = 0; i < busLineInfoArrayList.size(); i++) {
                lineidandphase[i] = String.format("%d||%d", busLineInfoArrayList.get(i).getLineid(), busLineInfoArrayList.get(i).getDirection());
            }
           final String sitename = busSiteInfo.getSitename();

            // Failures are silent; the next tick simply tries again.
            NetworkController.getLineVehicleInfo(this, TextUtils.join(",", lineidandphase), sitename, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                    BaseResponse<ArrayList<BusLineVehicleInfo>> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<BusLineVehicleInfo>>>() {
                    }.getType());
                    if (baseResponse != null && baseResponse.isResult()) {
                        try{
                            ArrayList<BusLineVehicleInfo> lineinfolists = baseResponse.getData();
                            // Matches by line id alone, so each list entry sharing that id takes
                            // the status and vehicle text of the last matching record in the
                            // reply; lines missing from the reply keep their old values.
                            for (int j=0;j<busLineInfoArrayList.size();j++) {
                                for (BusLineVehicleInfo vehicleInfo : lineinfolists) {
                                    if (vehicleInfo.getLineid() == busLineInfoArrayList.get(j).getLineid() ) {
                                        busLineInfoArrayList.get(j).setLinestatus(vehicleInfo.getLinestatus());
                                        busLineInfoArrayList.get(j).setVehicledesc(vehicleInfo.getVehicledesc());
                                    }
                                }
                            }
                            // Redraws rows in place; the list order and size are unchanged.
                            dataAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }                    }
                }
            });
        } catch (Exception e){
        }
    }

    /**
     * Polling runs only while the activity is in the foreground; before the site loads the ticks
     * return early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        start_timer();
    }

    /**
     * Stopping here avoids network calls and list updates while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stop_timer();
    }

    /**
     * Releases the map, the location client and the timer; a site reply arriving afterwards does
     * not restart locating.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        deactivate();
        stop_timer();
    }

    /**
     * 开启计时器
     */
    private void start_timer() {
        // Cancelling any earlier timer first keeps a single poller, so repeated calls from
        // onResume and getSiteInfo do not stack.
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        // The task only posts a message; the real work runs on the main thread in
        // handler_line_info.
        task_line_info = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 9999;
                handler_line_info.sendMessage(message);
            }
        };
        timer_line_info = new Timer();
        // First tick after 3000 ms, then one every 3000 ms.
        timer_line_info.schedule(task_line_info, 3000, 3000);
    }

    /**
     * 立即结束计时器
     */
    private void stop_timer() {
        // Safe to call repeatedly; a cancelled task is left in the field and replaced on the next
        // start.
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
    }

    /**
     * Shows the list of same-name stops centred over the whole window and dims the activity behind
     * it.
     */
    private void OpenSameNameSitesPopupWindow() {
        if(busSiteInfo.getSame_name_sites() == null){
            return;
        }
        // The popup is built only when none exists; since dismissal clears the field, this
        // normally runs on every opening.
        if (SameNameSitesPopupWindow == null) {
            SameNameSitesPopupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable, together with a background drawable, let a tap
            // outside or the back key close the popup.
            SameNameSitesPopupWindow.setOutsideTouchable(true);
            SameNameSitesPopupWindow.setFocusable(true);

            View layout = LayoutInflater.from(this).inflate(R.layout.view_bus_same_name_sites_lists, null);
            SameNameSitesPopupWindow.setContentView(layout);
            SameNameSitesPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

            RelativeLayout qiehuanzhandian_box = layout.findViewById(R.id.qiehuanzhandian_box);
            TextView quexiao = layout.findViewById(R.id.quexiao);
            MyListView samesite_lists = layout.findViewById(R.id.samesite_lists);

            quexiao.setOnClickListener(v -> {
                if (SameNameSitesPopupWindow.isShowing()) {
                    SameNameSitesPopupWindow.dismiss();
                }
            });

            qiehuanzhandian_box.setOnClickListener(v -> {
                if (SameNameSitesPopupWindow.isShowing()) {
                    SameNameSitesPopupWindow.dismiss();
                }
            });

            // The adapter receives the list of the site current when the popup is built.
            SameNameSitesItemAdapter sameNameSitesItemAdapter = new SameNameSitesItemAdapter(this,busSiteInfo.getSame_name_sites());
            samesite_lists.setAdapter(sameNameSitesItemAdapter);
            samesite_lists.setOnItemClickListener((parent, view, position, id) -> {
                if (SameNameSitesPopupWindow.isShowing()) {
                    SameNameSitesPopupWindow.dismiss();
                }
                // Reads the id from busSiteInfo at tap time, then reloads the same way as the
                // direct switch button: stop polling, load the site, start locating.
                siteid = busSiteInfo.getSame_name_sites().get(position).getId();
                stop_timer();
                getSiteInfo();
                activate();
            });


        }

        if (SameNameSitesPopupWindow.isShowing()) {
            SameNameSitesPopupWindow.dismiss();
        }

        // On any dismissal the window is made fully opaque again and the popup is dropped, to be
        // rebuilt next time.
        SameNameSitesPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            SameNameSitesPopupWindow = null;
        });
        // Anchored to the root view with CENTER gravity and no offset, then the activity is dimmed
        // to alpha 0.3.
        SameNameSitesPopupWindow.showAtLocation(container.getRootView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.3f);
    }

    /**
     * Sets the alpha of the activity's own window; 1 is fully opaque, and values below it dim the
     * screen behind the popup.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

}

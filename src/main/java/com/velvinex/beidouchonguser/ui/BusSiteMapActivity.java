/*
 * Shows bus stops on an AMap map around the current camera centre and lets the user open a stop's
 * detail screen by tapping its marker. On start and on the location button, location permission is
 * requested, and each grant starts the location client. The first successful fix places the user's
 * marker, stops the client, stores the fix application-wide and moves the map there. Each finished
 * camera move, or the refresh button, fetches stops for the new centre and redraws their markers.
 * The is_complete flag lets only one camera-triggered fetch run at a time.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusSite;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own location listener, info-window adapter and camera listener, so all map and
 * location callbacks arrive on this activity.
 */
public class BusSiteMapActivity extends BaseNewActivity implements AMapLocationListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    private AMap aMap;
    private MapView mapView;
    private ImageView btn_location;
    private ImageView btn_refresh;

    /**
     * Non-null only between activate and deactivate; the null check in activate relies on this.
     */
    private AMapLocationClient mlocationClient;
    private Marker myMarker;
    /**
     * Markers currently drawn for stops, kept so the next redraw can remove them before adding new
     * ones.
     */
    private ArrayList<Marker> busSiteMarkers;
    private ArrayList<BusSite> busSiteArrayList;

    /**
     * Last zoom reported by the camera, reused when recentring on a location fix so the user's
     * zoom is kept; for example, after a pinch to 14.5, the next fix recentres at 14.5 instead of
     * 16.
     */
    private float zoom = 16;
    /**
     * True when no camera-triggered stop request is in flight; cleared by getBusSiteLists and set
     * again on error or after markers are redrawn.
     */
    private boolean is_complete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_site_map);

        initTopBar("站点地图");

        btn_location = findViewById(R.id.btn_location);
        btn_refresh = findViewById(R.id.btn_refresh);

        mapView = findViewById(R.id.map);
        // MapView must receive the activity's lifecycle calls, starting here with the saved state,
        // before getMap is used in init.
        mapView.onCreate(savedInstanceState);

        busSiteArrayList = new ArrayList<>();
        busSiteMarkers = new ArrayList<>();

        btn_location.setOnClickListener((View v) -> {
            RequestPermission();
        });

        btn_refresh.setOnClickListener((View v) -> {
            getBusSiteLists();
        });

        // The map must be configured before the permission request, because a granted permission
        // can start locating and a fix then touches aMap.
        init();
        RequestPermission();
    }

    /**
     * Gets the map once and turns off the built-in location layer, tilt, rotation and zoom
     * buttons, so the custom location marker and buttons are the only controls.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.setMyLocationEnabled(false);

        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(this);
        // Only markers whose title matches the one given to stops carry a BusSite in their object,
        // so the cast is guarded by that title check; the user's marker is also made
        // non-clickable.
        aMap.setOnMarkerClickListener((Marker marker) -> {
            if(marker.getTitle().equals("公交站")) {
                BusSite busSite = (BusSite) marker.getObject();

                Intent intent = new Intent(this, BusSiteInfoActivity.class);
                intent.putExtra("siteid", busSite.getId());
                startActivity(intent);
            }

            // Returning true marks the click as handled by this listener.
            return true;
        });
    }

    /**
     * Creates the user's marker on the first fix and only moves it on later ones, so at most one
     * such marker exists.
     */
    private void addMyMarker(LatLng point) {
        if(myMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();// 在地图上添加marker
            markerOptions.position(point);
            markerOptions.title("我的位置");
            markerOptions.snippet("我的位置");
            // Anchor 0.5, 0.5 centres the icon on the position.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_map_location_ic));
            myMarker = aMap.addMarker(markerOptions);

            myMarker.setClickable(false);
            myMarker.setInfoWindowEnable(false);
        }else {
            myMarker.setPosition(point);
        }
    }

    /**
     * Redraws stop markers from busSiteArrayList; old markers are removed first so stops are not
     * stacked on each redraw.
     */
    private void addBusSiteMarker() {
        if(busSiteMarkers != null && busSiteMarkers.size() > 0) {
            for (Marker marker : busSiteMarkers) {
                marker.remove();
            }
        }

        // A null or empty list leaves the map without stop markers, since the old ones were
        // already removed.
        if(busSiteArrayList != null && busSiteArrayList.size() > 0) {
            busSiteMarkers = new ArrayList<>();

            for (BusSite busSite : busSiteArrayList) {
                MarkerOptions markerOptions = new MarkerOptions();// 在地图上添加marker
                markerOptions.position(new LatLng(busSite.getLatitude(), busSite.getLongitude()));
                markerOptions.title("公交站");
                markerOptions.snippet(busSite.getSitename());
                // Anchor 0.5, 0.1 puts the point at the horizontal centre, a tenth of the way down
                // the view.
                markerOptions.anchor(0.5f, 0.1f);
                View view = LayoutInflater.from(this).inflate(R.layout.view_bus_site_marker, null);
                TextView icon_sitename = view.findViewById(R.id.icon_sitename);
                icon_sitename.setText(busSite.getSitename());
                // Each marker icon is a bitmap rendered from an inflated view holding the stop
                // name.
                markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                Marker marker = aMap.addMarker(markerOptions);

                marker.setInfoWindowEnable(false);
                // The BusSite is attached here so the click listener in init can read its id.
                marker.setObject(busSite);
                marker.setClickable(true);

                busSiteMarkers.add(marker);
            }
        }

        // Ends the in-flight period started in getBusSiteLists, so the next camera move may fetch
        // again.
        is_complete = true;
    }

    /**
     * Builds a custom info window showing the marker's snippet; the markers added here disable
     * info windows, so it is not shown for them.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.view_item_bus_map_info, null);
        TextView icon_sitename = infoWindow.findViewById(R.id.icon_sitename);
        icon_sitename.setText(marker.getSnippet());
        return infoWindow;
    }

    /**
     * Returning null is only consulted when getInfoWindow also returns null, which it does not.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        zoom = cameraPosition.zoom;
        // While a fetch is running, camera moves only update zoom and do not start another
        // request.
        if(is_complete) {
            getBusSiteLists();
        }
    }

    /**
     * Also called by the refresh button, which does not check is_complete, so a refresh can start
     * a second request alongside one in flight.
     */
    private  void getBusSiteLists() {
        is_complete = false;

        // Stops are requested for the map's current centre, not the user's location.
        double latitude = aMap.getCameraPosition().target.latitude;
        double longitude = aMap.getCameraPosition().target.longitude;

        NetworkController.getSiteLists(this, latitude, longitude, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("getUserListData", e.getMessage());
                // Resets the flag on failure so later camera moves can retry.
                is_complete = true;
            }

            @Override
            public void onResponse(String response, int id) {
                // The list is reset before parsing, so a response that fails to parse or reports
                // no result clears the stops shown.
                busSiteArrayList = new ArrayList<>();
                Type listType = new TypeToken<BaseResponse<ArrayList<BusSite>>>(){}.getType();
                BaseResponse<ArrayList<BusSite>> data = JsonUtils.fromJson(response, listType);
                if(data != null && data.isResult()) {
                    busSiteArrayList = data.getData();
                }

                // Runs for every response, which also sets is_complete back to true.
                addBusSiteMarker();
            }
        });
    }

    /**
     * Creates and starts a location client only if none exists; repeated calls while one is active
     * do nothing.
     */
    public void activate() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this); // 初始化定位
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setNeedAddress(true); // 设置定位参数
            mLocationOption.setOnceLocation(false); // 定位模式
            mLocationOption.setWifiActiveScan(true); // 是否强制刷新WIFI
            mLocationOption.setMockEnable(false); // 不允许模拟位置
            // Fixes are requested every 20000 ms, but deactivate after the first successful fix
            // stops further updates.
            mLocationOption.setInterval(20000); // 定位间隔
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation(); // 开始定位
        }
    }

    @Override // 定位回调
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a non-success error code are ignored, leaving the client running to try
        // again.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                AmapLocation amapLocation = new AmapLocation();
                amapLocation.setProvince(aMapLocation.getProvince()); // 省
                amapLocation.setSpeed(aMapLocation.getSpeed()); // 速度
                amapLocation.setBearing(aMapLocation.getBearing()); // 角度
                amapLocation.setAccuracy(aMapLocation.getAccuracy()); // 精度
                amapLocation.setLat(aMapLocation.getLatitude()); // 获取纬度
                amapLocation.setLng(aMapLocation.getLongitude()); // 获取经度
                amapLocation.setAddress(aMapLocation.getAddress()); // 地址信息
                amapLocation.setAltitude(aMapLocation.getAltitude()); // 海拔
                amapLocation.setCity(aMapLocation.getCity()); // 获取城市
                amapLocation.setCitycode(aMapLocation.getCityCode()); // 获取城市码
                amapLocation.setDistrict(aMapLocation.getDistrict()); // 获取县
                amapLocation.setStreetnumber(aMapLocation.getStreetNum()); // 门牌
                amapLocation.setStreet(aMapLocation.getStreet()); // 街道
                amapLocation.setIstrace(0);

                LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                addMyMarker(latlng);

                // Stops locating after the first successful fix; a new fix needs another
                // permission grant via the location button.
                deactivate();

                // 存储地理位置在全局变量
                BeidouchonguserApplication.getInstance().setmAmapLocation(amapLocation);

                // Reads the fix back from the application object, which was just set above, and
                // recentres the map on it.
                MapUtils.moveToPosition(
                        aMap,
                        BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(),
                        BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(),
                        zoom
                );

            }
        }
    }

    // 停止定位
    public void deactivate() {
        // Stops and destroys the client, then clears the field so activate can create a new one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * requestEach emits once per permission, so activate may run for each granted one; its null
     * guard prevents a second client while one exists.
     */
    private void RequestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(permission -> {
            // Both refusal branches show the same toast and do not start locating.
            if (permission.granted) {
                // 用户已经同意该权限
                activate();
            } else if (permission.shouldShowRequestPermissionRationale) {
                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                showToast("需要授权才能使用，请重新授权。");
            } else {
                // 用户拒绝了该权限，并且选中『不再询问』
                showToast("需要授权才能使用，请重新授权。");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding these callbacks keeps the MapView's own state and rendering in step with the
        // activity.
        mapView.onSaveInstanceState(outState);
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client if a fix never arrived to stop it earlier.
        deactivate();
    }

    /**
     * 移动地图视野以显示所有站点
     */
    public void zoomToSpan() {
        // Does nothing with no stops, so getLatLngBounds is never given an empty list here.
        if (busSiteArrayList != null && busSiteArrayList.size() > 0) {
            ArrayList<LatLng> latLngArrayList = new ArrayList<>();
            for (BusSite busSite : busSiteArrayList) {
                latLngArrayList.add(new LatLng(busSite.getLatitude(), busSite.getLongitude()));
            }

            LatLngBounds bounds = getLatLngBounds(latLngArrayList);

            // Fits all stop positions on screen with 50 pixels of padding on each side.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * 根据自定义内容获取显示范围
     */
    private LatLngBounds getLatLngBounds(List<LatLng> latLngs) {
        // Grows one bounding box to include every given point, so the result is the smallest box
        // covering them all.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i)); // 把所有点都include进去（LatLng类型）
        }
        return builder.build();
    }
}

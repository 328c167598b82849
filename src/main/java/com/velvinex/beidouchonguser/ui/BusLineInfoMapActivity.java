/*
 * Shows one bus line on a map: its stations, a driving route through them, and live vehicle
 * markers that glide between polled positions. When the screen opens, it configures the map and
 * starts a location fix. It then fetches the line from the server, using the line id and direction
 * passed in the intent. That reply fills the station list, which feeds the station markers, the
 * camera bounds and an asynchronous drive-route search. After the line loads, a timer repeatedly
 * fetches the vehicle positions, starting when the line reply arrives while resumed, or on resume.
 * The timer is cancelled on pause and destroy.
 */
package com.velvinex.beidouchonguser.ui;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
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
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusLine;
import com.velvinex.beidouchonguser.model.BusSite;
import com.velvinex.beidouchonguser.model.BusVehicle;
import com.velvinex.beidouchonguser.ui.view.StrokeTextView;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.MapUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import overlay.DrivingRouteOverlay;

public class BusLineInfoMapActivity extends BaseNewActivity implements AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private Marker myMarker;
    /**
     * Camera zoom used when centring on the user's fix; onCameraChangeFinish keeps it in step with
     * the user's own zooming, so re-centring does not reset it to 16.
     */
    private float zoom = 16;
    private ImageView btn_location, btn_refresh;
    private ArrayList<BusSite> busSiteArrayList;
    /**
     * Station markers kept so that a refresh can remove the previous set before adding new ones.
     */
    private ArrayList<Marker> busSiteMarkers;
    private BusLine busLine;
    private RouteSearch mRouteSearch;
    /**
     * The route currently drawn; it is removed before a new one is added so refreshes do not stack
     * routes.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Read from the intent in onCreate, with defaults 0 and 1, and sent with both the line request
     * and the vehicle request.
     */
    private int lineid, direction;
    private ArrayList<BusVehicle> busVehicleArrayList;
    /**
     * One overlay per vehicle shown; each wraps a marker whose snippet holds the vehicle licence,
     * which is the key used to match later poll results.
     */
    private ArrayList<MovingPointOverlay> movingPointOverlayArrayList;
    /**
     * The task and the timer are replaced together by start_timer and cancelled together by
     * stop_timer.
     */
    private TimerTask task_bus_location;
    private Timer timer_bus_location;


    /**
     * Created on the UI thread, so it runs getLineVehicles there, away from the Timer's background
     * thread; the code 9999 ties it to the message built in start_timer.
     */
    Handler handler_bus_location = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9999:
                    getLineVehicles();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_map);

        initTopBar("\u8f66\u8f86\u4f4d\u7f6e");

        // Default direction is 1 when the extra is absent.
        lineid = getIntent().getIntExtra("lineid", 0);
        direction = getIntent().getIntExtra("direction", 1);


        btn_location = findViewById(R.id.btn_location);
        btn_refresh = findViewById(R.id.btn_refresh);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before init() calls getMap(); the other lifecycle
        // callbacks below forward to it in the same way.
        mapView.onCreate(savedInstanceState);

        busSiteArrayList = new ArrayList<>();
        busSiteMarkers = new ArrayList<>();


        // Each press re-creates the location client if the last fix has already torn it down,
        // giving one more fix and re-centring.
        btn_location.setOnClickListener(view -> {
            activate();
        });

        // Refresh re-downloads the line, which redraws stations and route and restarts the vehicle
        // timer.
        btn_refresh.setOnClickListener(v -> {
            getLineInfo();
        });


        init();
        getLineInfo();
    }

    private void init() {
        // Guarded so that map settings, listeners and the route search are set up only once;
        // activate() below still runs on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);


            aMap.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath("file:///android_asset/style.data")
                    .setStyleExtraPath("file:///android_asset/style_extra.data"));


            aMap.setMyLocationEnabled(false);


            // Registered so that onCameraChangeFinish can record the user's zoom.
            aMap.setOnCameraChangeListener(this);

            aMap.setInfoWindowAdapter(this);


            // The own-position marker never shows an info window on click
            aMap.setOnMarkerClickListener(marker -> {
                // This title string is the one given to the own-position marker in setMyMarker.
                // Returning true consumes the click, so the map's default click handling does not
                // also run.
                if (!marker.getTitle().equals("\u6211\u7684\u4f4d\u7f6e")) {
                    marker.showInfoWindow();
                }
                return true;
            });



            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }


        activate();

    }


    /**
     * Starts continuous location updates if not already running.
     */
    public void activate() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setMockEnable(false);
            // Interval is in milliseconds, so updates arrive every 10 seconds, but
            // onLocationChanged stops the client after the first success.
            mLocationOption.setInterval(10 * 1000);

            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }

    }

    /**
     * Stops locating after the first successful fix and centers the map on it.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Stopping first means later fixes do not keep yanking the camera; the client is
                // destroyed and rebuilt on the next activate().
                deactivate();
                setMyMarker(aMapLocation);
                MapUtils.moveToPosition(aMap, aMapLocation.getLatitude(), aMapLocation.getLongitude(), zoom);
            }
        }
    }


    /**
     * Safe to call repeatedly: the null check skips the calls, and the field is reset either way.
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private void setMyMarker(AMapLocation aMapLocation) {

        // The first fix creates the marker with the address as its snippet; later fixes only move
        // it, and the snippet is not updated.
        if (myMarker == null) {
            MarkerOptions option = new MarkerOptions();
            option.position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            option.title("\u6211\u7684\u4f4d\u7f6e");
            option.snippet(aMapLocation.getAddress());
            option.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.map_my_location));
            myMarker = aMap.addMarker(option);
            // Not clickable, so the click listener's own-position check is a second guard.
            myMarker.setClickable(false);
            myMarker.setInfoWindowEnable(true);
        } else {
            myMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        }
    }


    /**
     * Replaces the station markers with ones for the current line's stations.
     */
    private void addBusSiteMarker() {
        // The old markers are removed from the map before the list is replaced.
        if (busSiteMarkers != null && busSiteMarkers.size() > 0) {
            for (Marker busSiteMarker : busSiteMarkers) {
                busSiteMarker.remove();
            }
        }
        if (busSiteArrayList != null && busSiteArrayList.size() > 0) {
            busSiteMarkers = new ArrayList<>();
            for (BusSite busSite : busSiteArrayList) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(busSite.getLatitude(), busSite.getLongitude()));
                options.title("\u516c\u4ea4\u7ad9");
                options.snippet(busSite.getSitename());
                // Anchor (0.5, 0) puts the top-centre of the name label on the station coordinate.
                options.anchor(0.5f, 0.f);
                // The marker image is rendered from an inflated layout, so the station name is
                // drawn into the icon itself.
                View view = LayoutInflater.from(this).inflate(R.layout.view_bus_site_marker, null);
                StrokeTextView icon_sitename = view.findViewById(R.id.icon_sitename);
                icon_sitename.setText(busSite.getSitename());
                options.icon(BitmapDescriptorFactory.fromView(view));
                Marker marker = aMap.addMarker(options);

                marker.setInfoWindowEnable(false);
                // The BusSite is attached so a marker can be traced back to its station.
                marker.setObject(busSite);
                marker.setClickable(true);
                busSiteMarkers.add(marker);
            }
            // Runs only when there is at least one station, so zoomToSpan never builds bounds from
            // an empty list.
            zoomToSpan();
        }
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Ignored by the map, because getInfoWindow always returns a full view.
        return null;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // The window shows only the marker's snippet: a licence for vehicle markers, a station
        // name for stations, or the address for the own-position marker.
        View view = getLayoutInflater().inflate(R.layout.view_item_bus_map_info, null);
        TextView icon_sitename = view.findViewById(R.id.icon_sitename);
        icon_sitename.setText(marker.getSnippet());
        return view;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only the final zoom of each gesture is stored; onCameraChange is left empty.
        zoom = cameraPosition.zoom;
    }

    private void getLineInfo() {
        WaitDialog.show(BusLineInfoMapActivity.this, getString(R.string.loading));

        // The user's position is read from the application's stored location object, not from this
        // screen's own fix.
        NetworkController.getLineInfo(BusLineInfoMapActivity.this, lineid, direction, BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                WaitDialog.dismiss();
                LogUtil.e("getUserListData", e.getMessage());
            }


            @Override
            public void onResponse(String s, int i) {
                WaitDialog.dismiss();
                // Reset before parsing, so a failed or empty reply leaves no stations for
                // zoomToSpan or the route search to reuse.
                busSiteArrayList = new ArrayList<>();

                BaseResponse<BusLine> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<BusLine>>() {
                }.getType());
                if (response != null && response.isResult()) {
                    busLine = response.getData();
                    // The top bar title switches from the initial text to the line name once the
                    // line is known.
                    initTopBar(String.format("%s", busLine.getLinename()));

                    if (busLine.getSites() != null) {
                        busSiteArrayList.addAll(busLine.getSites());
                        // The route search is asynchronous, and its result arrives in
                        // onDriveRouteSearched. addBusSiteMarker runs straight after and moves the
                        // camera to the stations.
                        searchRouteResult();
                        addBusSiteMarker();
                        // A reply after onPause leaves polling to onResume.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) start_timer();
                    }


                }
            }
        });
    }


    /**
     * Plans a driving route from the first to the last station through the stations in between.
     */
    public void searchRouteResult() {
        // Start and end are the first and last stations in list order, so the list order defines
        // the route direction.
        if (busSiteArrayList != null && busSiteArrayList.size() > 0) {
            final LatLonPoint mStartPoint = new LatLonPoint(busSiteArrayList.get(0).getLatitude(), busSiteArrayList.get(0).getLongitude());
            final LatLonPoint mEndPoint = new LatLonPoint(busSiteArrayList.get(busSiteArrayList.size() - 1).getLatitude(), busSiteArrayList.get(busSiteArrayList.size() - 1).getLongitude());

            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);


            // Longer lines use only every second or third station as a waypoint, always keeping the named one
            ArrayList<LatLonPoint> mPassedByPoints = new ArrayList<LatLonPoint>();
            // With 2 or fewer stations, no waypoints are added. With 3 to 18, every inner station
            // is a waypoint, so 18 stations give 16.
            if (busSiteArrayList.size() > 2) {
                if (busSiteArrayList.size() <= 18) {
                    for (int i = 1; i < busSiteArrayList.size() - 1; i++) {
                        mPassedByPoints.add(new LatLonPoint(busSiteArrayList.get(i).getLatitude(), busSiteArrayList.get(i).getLongitude()));
                    }
                } else if (busSiteArrayList.size() <= 34) {
                    for (int i = 1; i < busSiteArrayList.size() - 1; i++) {
                        if (i % 2 == 0 || busSiteArrayList.get(i).getSitename().equals("\u9ad8\u94c1\u7ad9")) {
                            mPassedByPoints.add(new LatLonPoint(busSiteArrayList.get(i).getLatitude(), busSiteArrayList.get(i).getLongitude()));
                        }
                    }
                } else {
                    // Example: 40 stations have inner indices 1 to 38, and the multiples of 3,
                    // from 3 to 36, give 12 waypoints.
                    for (int i = 1; i < busSiteArrayList.size() - 1; i++) {
                        if (i % 3 == 0 || busSiteArrayList.get(i).getSitename().equals("\u9ad8\u94c1\u7ad9")) {
                            mPassedByPoints.add(new LatLonPoint(busSiteArrayList.get(i).getLatitude(), busSiteArrayList.get(i).getLongitude()));
                        }
                    }
                }
            }

            // The two nulls pass no avoid-areas and no avoid-road to the query.
            RouteSearch.DriveRouteQuery mDriveQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 10, mPassedByPoints, null, null);

            mRouteSearch.calculateDriveRouteAsyn(mDriveQuery);
        }


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    private void getLineVehicles() {
        // Polls do nothing until getLineInfo has stored a line with stations, so a timer started
        // in onResume before the reply is harmless.
        if (busLine != null && busLine.getSites() != null && busLine.getSites().size() > 0) {
            NetworkController.getLineVehicles(BusLineInfoMapActivity.this, lineid, direction, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {

                }

                @Override
                public void onResponse(String s, int i) {
                    BaseResponse<ArrayList<BusVehicle>> response = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<BusVehicle>>>() {
                    }.getType());
                    if (response != null && response.isResult()) {
                        busVehicleArrayList = response.getData();
                        // An empty or failed reply leaves the existing vehicle markers untouched.
                        if (busVehicleArrayList != null && busVehicleArrayList.size() > 0) {
                            setBusMarkers();
                        }
                    }
                }
            });
        }
    }


    /**
     * Creates a marker for each vehicle not yet shown, then animates each to its vehicle's latest position.
     */
    private void setBusMarkers() {
        if (movingPointOverlayArrayList == null) {
            movingPointOverlayArrayList = new ArrayList<>();
        }
        for (int i = 0; i < busVehicleArrayList.size(); i++) {
            boolean shown = false;
            for (MovingPointOverlay overlay : movingPointOverlayArrayList) {
                // A vehicle counts as shown when any overlay's marker snippet equals its licence.
                if (busVehicleArrayList.get(i).getVehiclelicense().equals(overlay.getObject().getSnippet())) shown = true;
            }
            if (!shown) {
                // New vehicles start at their reported position; the first smooth move, with
                // duration 0, only places them before the animated pass below.
                Marker icon = MapUtils.addMarker(aMap, new LatLng(busVehicleArrayList.get(i).getLatitude(), busVehicleArrayList.get(i).getLongitude()), BitmapDescriptorFactory.fromResource(R.drawable.map_icon_bus), busVehicleArrayList.get(i).getVehiclelicense(), busVehicleArrayList.get(i).getVehiclelicense());
                icon.setObject(busVehicleArrayList.get(i));
                icon.setTitle("\u516c\u4ea4\u8f66");
                icon.setAnchor(0.5f, 0.5f);
                icon.setSnippet(busVehicleArrayList.get(i).getVehiclelicense());
                icon.setClickable(true);
                icon.setInfoWindowEnable(true);

                MovingPointOverlay movingPointOverlay = new MovingPointOverlay(aMap, icon);
                movingPointOverlay.setTotalDuration(0);
                movingPointOverlay.startSmoothMove();
                movingPointOverlayArrayList.add(movingPointOverlay);
            }
        }
        // Each overlay's path runs from where its marker sits now to each matching vehicle
        // position in this poll. For example, a marker at A whose vehicle now reports B gets the
        // path [A, B]. An overlay with no match keeps only its current position.
        if (movingPointOverlayArrayList != null) {
            for (int i = 0; i < movingPointOverlayArrayList.size(); i++) {
                List<LatLng> points = new ArrayList<>();
                points.add(movingPointOverlayArrayList.get(i).getPosition());
                for (int j = 0; j < busVehicleArrayList.size(); j++) {
                    if (busVehicleArrayList.get(j).getVehiclelicense().equals(movingPointOverlayArrayList.get(i).getObject().getSnippet())) {
                        points.add(new LatLng(busVehicleArrayList.get(j).getLatitude(), busVehicleArrayList.get(j).getLongitude()));
                    }
                }
                movingPointOverlayArrayList.get(i).setPoints(points);
                // Ten seconds of animation matches the 10000 ms polling period, so each glide ends
                // about when the next poll arrives.
                movingPointOverlayArrayList.get(i).setTotalDuration(10);
                movingPointOverlayArrayList.get(i).startSmoothMove();
            }
        }
    }


    /**
     * Polls the vehicle positions every 10 seconds.
     */
    private void start_timer() {
        // Cancelling any earlier timer and task first means that calls from both getLineInfo and
        // onResume leave only one polling timer running.
        if (timer_bus_location != null) {
            timer_bus_location.cancel();
            timer_bus_location = null;
        }
        if (task_bus_location != null) {
            task_bus_location.cancel();
        }

        task_bus_location = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 9999;
                handler_bus_location.sendMessage(message);
            }
        };
        timer_bus_location = new Timer();
        // Delay 0 fires the first poll at once, then every 10000 ms.
        timer_bus_location.schedule(task_bus_location, 0, 10000);
    }


    /**
     * Called on pause and destroy; the fields may already be cleared, hence the null checks.
     */
    private void stop_timer() {
        if (task_bus_location != null) {
            task_bus_location.cancel();
        }
        if (timer_bus_location != null) {
            timer_bus_location.cancel();
            timer_bus_location = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Resumes polling after a pause; getLineVehicles skips the request until the line has
        // loaded.
        start_timer();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stop_timer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        stop_timer();
        // Releases the location client if the first fix never arrived.
        deactivate();
    }


    /**
     * Moves the camera so that all stations of the line are visible.
     */
    public void zoomToSpan() {
        if (busSiteArrayList != null && busSiteArrayList.size() > 0) {
            List<LatLng> points = new ArrayList<>();
            for (BusSite busSite : busSiteArrayList) {
                points.add(new LatLng(busSite.getLatitude(), busSite.getLongitude()));
            }

            LatLngBounds latLngBounds = getLatLngBounds(points);
            // The 50 is padding, in pixels, kept between the outermost stations and the map edge.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
        }

    }

    /**
     * Grows a bounds box to include every point; callers pass a non-empty list.
     */
    private LatLngBounds getLatLngBounds(List<LatLng> points) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            b.include(points.get(i));
        }
        return b.build();
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Non-success codes are ignored, so the previous route, if any, stays drawn.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            DrivePath drivePath = driveRouteResult.getPaths().get(0);

            if (drivePath == null) {
                return;
            }

            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
            drivingRouteOverlay = new DrivingRouteOverlay(
                    this, aMap, drivePath,
                    driveRouteResult.getStartPos(),
                    driveRouteResult.getTargetPos(), null);
            drivingRouteOverlay.setRouteWidth(20f);
            drivingRouteOverlay.setIsColorfulline(true);
            // addToMapBus draws the path with the width and colourful-line settings set just
            // before, and the removal above ensures only one route is shown.
            drivingRouteOverlay.addToMapBus();

        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
}

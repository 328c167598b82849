/*
 * Runs walking navigation in AMap's navigation view in north-up mode. onCreate reads the
 * coordinate extras, each defaulting to 0, and registers this activity as the view's listener.
 * Once the navigation engine reports it is ready, a walking route is calculated from the app's
 * current location to elat and elng, and guidance starts when that route succeeds.
 */
package com.velvinex.beidouchonguser.ui;

import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;

public class BusRouteWalkNavActivity extends BaseNavActivity {
    private double slat, slng, elat, elng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_walk_nav);
        slat = getIntent().getDoubleExtra("slat", 0);
        slng = getIntent().getDoubleExtra("slng", 0);
        elat = getIntent().getDoubleExtra("elat", 0);
        elng = getIntent().getDoubleExtra("elng", 0);
        /**
         * 导航view控件
         */
        mAMapNaviView = findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.setNaviMode(AMapNaviView.NORTH_UP_MODE);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // slat and slng are not used here; the route begins at the current location.
        mAMapNavi.calculateWalkRoute(new NaviLatLng(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng()), new NaviLatLng(elat, elng));
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        super.onCalculateRouteSuccess(ids);
        // Guidance starts once the route is ready.
        mAMapNavi.startNavi(1);
    }
}

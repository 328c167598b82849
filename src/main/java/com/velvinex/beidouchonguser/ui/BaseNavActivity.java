/*
 * Base screen for turn-by-turn navigation. onCreate gets the shared navigation instance and
 * registers this screen as its listener. The subclass must assign mAMapNaviView after
 * setContentView, because onResume, onPause and onDestroy forward to it. Most listener callbacks
 * are empty, so subclasses override only what they need; init and route failures show a toast, and
 * spoken guidance text is logged.
 */
package com.velvinex.beidouchonguser.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.velvinex.beidouchonguser.utils.LogUtil;

/**
 * 导航页面基类：持有导航实例与导航视图（由子类在 setContentView 后赋值），转发视图生命周期
 */
public class BaseNavActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {
    private static final String TAG = "BaseNavActivity";

    /**
     * Must be assigned by the subclass before onResume runs, because every lifecycle forward here
     * dereferences it.
     */
    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the shared instance does not hold on to this screen.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // Stops any running guidance first, then releases the navigation instance.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    @Override
    public void onInitNaviFailure() {
        Toast.makeText(this, "导航初始化失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // The error code is shown raw in the toast.
        Toast.makeText(this, "路线规划失败：" + errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        LogUtil.d(TAG, text);
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        // Cancelling navigation closes the screen.
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returning false does not consume the back click.
        return false;
    }

    @Override
    public void onNaviMapMode(int mode) {
    }

    @Override
    public void onNaviViewLoaded() {
    }
}

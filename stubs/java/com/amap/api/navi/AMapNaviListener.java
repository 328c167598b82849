// Stand-in for Amap's AMapNaviListener (navigation): the navigation events the stand-in AMapNavi reports.
package com.amap.api.navi;

/**
 * The real interface declares many more callbacks than these.
 */
public interface AMapNaviListener {
    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStartNavi(int naviType);

    void onGetNavigationText(int type, String text);

    void onArriveDestination();

    void onEndEmulatorNavi();
}

// Stand-in for Amap's AMapNaviViewListener (navigation): events of the navigation view.
package com.amap.api.navi;

/**
 * The real interface declares more events than these.
 */
public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviViewLoaded();
}

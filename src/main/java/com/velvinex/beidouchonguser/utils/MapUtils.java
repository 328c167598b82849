/*
 * Small helpers that act directly on an AMap instance: they jump the camera to a coordinate at a
 * chosen zoom level and place a single marker.
 */
package com.velvinex.beidouchonguser.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 地图操作
 */
public class MapUtils {

    /**
     * 把地图中心移到该点并设为给定缩放级别
     */
    public static void moveToPosition(AMap aMap, double lat, double lng, float zoom) {
        // moveCamera changes the view at once, without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    /**
     * The title and snippet are what the marker's info window shows; the returned Marker is the
     * handle the caller needs to move or remove the marker later.
     */
    public static Marker addMarker(AMap aMap, LatLng latLng, BitmapDescriptor icon, String title, String snippet) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(icon);
        options.title(title);
        options.snippet(snippet);
        return aMap.addMarker(options);
    }
}

package com.velvinex.beidouchonguser.ui.view;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

import overlay.DrivingRouteOverlay;

/**
 * The driving route of a live order on the map, coloured by traffic: the shared driving overlay,
 * made without a Context.
 */
public class DriveRouteColorfulOverLay extends DrivingRouteOverlay {

    public DriveRouteColorfulOverLay(AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                                     List<LatLonPoint> throughPointList) {
        // The Context is passed as null; only the map, path, endpoints and via points are given.
        super(null, amap, path, start, end, throughPointList);
    }
}

// Stand-in for Amap's TMC (a map-data server): traffic on a stretch of a driving step. The stand-in has no
// traffic data, so each step is one stretch with status 未知.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class TMC {
    private final String status;
    private final int distance;
    private final List<LatLonPoint> polyline;

    TMC(String status, int distance, List<LatLonPoint> polyline) {
        this.status = status;
        this.distance = distance;
        this.polyline = polyline;
    }

    public String getStatus() {
        return status;
    }

    public int getDistance() {
        return distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}

// Stand-in part of Amap's route model (a map-data server): one straight leg shared by DriveStep and WalkStep
// (not a class of the real SDK).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

abstract class Step {
    private final List<LatLonPoint> polyline;
    private final float distance, duration;
    private final String orientation;

    Step(LatLonPoint a, LatLonPoint b, double metresPerSecond) {
        polyline = Arrays.asList(a, b);
        distance = RouteSearch.distance(a, b);
        duration = (float) (distance / metresPerSecond);
        orientation = RouteSearch.orientation(a, b);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * Road and action are always empty here, unlike real steps.
     */
    public String getRoad() {
        return "";
    }

    public String getAction() {
        return "";
    }

    /** e.g. 向东北行驶320米 */
    public String getInstruction() {
        return "向" + orientation + (this instanceof WalkStep ? "步行" : "行驶") + Math.round(distance) + "米";
    }
}

// Stand-in for Amap's Path (a map-data server): length in metres, time in seconds and the line of a path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Path {
    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    /**
     * Length, time and line come from legs computed on the device, whereas the real class carries
     * what the route server returned.
     */
    Path(float distance, long duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    static List<LatLonPoint> join(List<? extends Step> steps) {
        List<LatLonPoint> line = new ArrayList<>();
        for (Step s : steps) {
            for (LatLonPoint p : s.getPolyline()) {
                if (line.isEmpty() || !line.get(line.size() - 1).equals(p)) {
                    line.add(p);
                }
            }
        }
        return line;
    }

    static float length(List<? extends Step> steps) {
        float d = 0;
        for (Step s : steps) {
            d += s.getDistance();
        }
        return d;
    }

    static long time(List<? extends Step> steps) {
        float t = 0;
        for (Step s : steps) {
            t += s.getDuration();
        }
        return Math.round(t);
    }
}

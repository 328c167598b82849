// Stand-in for Amap's BusPath (a map-data server): walk, one bus ride, walk; fare by Beijing's bus tariff
// (2 yuan up to 10 km, 1 yuan more per further 5 km).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusPath extends Path {
    private final List<BusStep> steps;
    private final float walkDistance, busDistance, cost;

    BusPath(List<BusStep> steps, RouteBusLineItem line, RouteBusWalkItem w1, RouteBusWalkItem w2) {
        super(walked(w1) + walked(w2) + line.getDistance(),
                walkTime(w1) + walkTime(w2) + Math.round(line.getDuration()), line(w1, line, w2));
        this.steps = steps;
        walkDistance = walked(w1) + walked(w2);
        busDistance = line.getDistance();
        // The fare is computed here from bus distance alone, not taken from the server; for
        // example, 17 km gives 2 + ceil(7/5) = 4.
        cost = 2 + (float) Math.max(0, Math.ceil((busDistance / 1000 - 10) / 5));
    }

    private static List<LatLonPoint> line(RouteBusWalkItem w1, RouteBusLineItem ride, RouteBusWalkItem w2) {
        List<LatLonPoint> l = new ArrayList<>();
        if (w1 != null) {
            l.addAll(w1.getPolyline());
        }
        l.addAll(ride.getPolyline());
        if (w2 != null) {
            l.addAll(w2.getPolyline());
        }
        return l;
    }

    private static float walked(RouteBusWalkItem w) {
        return w == null ? 0 : w.getDistance();
    }

    private static long walkTime(RouteBusWalkItem w) {
        return w == null ? 0 : w.getDuration();
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public float getCost() {
        return cost;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public float getBusDistance() {
        return busDistance;
    }

    /**
     * Always false, not the server's flag.
     */
    public boolean isNightBus() {
        return false;
    }
}

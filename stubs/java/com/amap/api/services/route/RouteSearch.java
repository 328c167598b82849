// Stand-in for Amap's RouteSearch (a map-data server): routes are computed, not fetched. A path runs in
// straight legs from the start through any waypoints to the end (haversine metres); time comes from a fixed
// speed per mode (drive 30 km/h, walk 5, bus 20). A bus path walks to the place of PlaceList nearest
// the start, rides one line to the place nearest the end and walks on; every strategy gives that same path,
// and trips under 500 m (or with one stop for both ends) get no bus path. Answers are posted on the main
// looper with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0, WalkDefault = 0;
    public static final int BUS_DEFAULT = 0, BUS_SAVE_MONEY = 1, BUS_LEASE_CHANGE = 2, BUS_LEASE_WALK = 3,
            BUS_COMFORTABLE = 4, BUS_NO_SUBWAY = 5;
    static final double DRIVE_MPS = 30 / 3.6, WALK_MPS = 5 / 3.6, BUS_MPS = 20 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /**
         * Mode, avoid polygons and avoid road are ignored, whereas the real service honours them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;
        final String city;

        /**
         * Mode and the night flag are ignored.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is unused.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery q) {
        List<LatLonPoint> pts = new ArrayList<>();
        pts.add(q.fromAndTo.getFrom());
        if (q.passedBy != null) {
            pts.addAll(q.passedBy);
        }
        pts.add(q.fromAndTo.getTo());
        List<DriveStep> steps = new ArrayList<>();
        for (int i = 1; i < pts.size(); i++) {
            steps.add(new DriveStep(pts.get(i - 1), pts.get(i), DRIVE_MPS));
        }
        DrivePath path = new DrivePath(steps);
        DriveRouteResult r = new DriveRouteResult(q.fromAndTo, taxiCost(path.getDistance()),
                Collections.singletonList(path));
        // Never reports an error code, unlike the real service, which can fail.
        handler.post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(r, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery q) {
        WalkRouteResult r = new WalkRouteResult(q.fromAndTo,
                Collections.singletonList(new WalkPath(q.fromAndTo.getFrom(), q.fromAndTo.getTo())));
        handler.post(() -> {
            if (listener != null) {
                listener.onWalkRouteSearched(r, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void calculateBusRouteAsyn(BusRouteQuery q) {
        LatLonPoint from = q.fromAndTo.getFrom(), to = q.fromAndTo.getTo();
        float straight = distance(from, to);
        List<BusPath> paths = new ArrayList<>();
        PlaceList.Place a = PlaceList.nearest(from.getLatitude(), from.getLongitude());
        PlaceList.Place b = PlaceList.nearest(to.getLatitude(), to.getLongitude());
        if (straight >= 500 && a != b && PlaceList.knowsCity(q.city)) {
            paths.add(busPath(from, to, a, b));
        }
        // The taxi fare uses the straight-line distance; for example, 8 km gives 13 + 5 × 2.3 =
        // 24.5, where the real result gives the server's estimate.
        BusRouteResult r = new BusRouteResult(q.fromAndTo, taxiCost(straight), paths);
        handler.post(() -> {
            if (listener != null) {
                listener.onBusRouteSearched(r, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static BusPath busPath(LatLonPoint from, LatLonPoint to, PlaceList.Place a, PlaceList.Place b) {
        BusStationItem dep = station(a), arr = station(b);
        // Stops on the way: places within 500 m of the straight ride, in riding order.
        double ky = 110540, kx = 111320 * Math.cos(Math.toRadians(a.lat));
        double vx = (b.lng - a.lng) * kx, vy = (b.lat - a.lat) * ky, len2 = vx * vx + vy * vy;
        List<PlaceList.Place> between = new ArrayList<>();
        List<Double> ts = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.PLACES) {
            double px = (p.lng - a.lng) * kx, py = (p.lat - a.lat) * ky, t = (px * vx + py * vy) / len2;
            if (p != a && p != b && t > 0 && t < 1 && Math.abs(px * vy - py * vx) / Math.sqrt(len2) < 500) {
                int i = 0;
                while (i < ts.size() && ts.get(i) < t) {
                    i++;
                }
                ts.add(i, t);
                between.add(i, p);
            }
        }
        List<BusStationItem> pass = new ArrayList<>();
        List<LatLonPoint> line = new ArrayList<>();
        line.add(dep.getLatLonPoint());
        for (PlaceList.Place p : between) {
            BusStationItem s = station(p);
            pass.add(s);
            line.add(s.getLatLonPoint());
        }
        line.add(arr.getLatLonPoint());
        float busDist = 0;
        for (int i = 1; i < line.size(); i++) {
            busDist += distance(line.get(i - 1), line.get(i));
        }
        boolean eastWest = Math.abs(vx) >= Math.abs(vy);
        // The line name and id are one of two fixed values, chosen only by whether the ride runs
        // more east–west than north–south, not real route data.
        RouteBusLineItem item = new RouteBusLineItem(eastWest ? "1路(老山公交场站--四惠枢纽站)" : "5路(德胜门--刘家窑桥东)",
                eastWest ? "110100013110" : "110100013510", dep, arr, pass, line, busDist, (float) (busDist / BUS_MPS));
        RouteBusWalkItem w1 = walk(from, dep.getLatLonPoint()), w2 = walk(arr.getLatLonPoint(), to);
        List<BusStep> steps = new ArrayList<>();
        steps.add(new BusStep(w1, Collections.singletonList(item)));
        if (w2 != null) {
            steps.add(new BusStep(w2, new ArrayList<>()));
        }
        return new BusPath(steps, item, w1, w2);
    }

    private static RouteBusWalkItem walk(LatLonPoint a, LatLonPoint b) {
        return distance(a, b) < 1 ? null : new RouteBusWalkItem(a, b);
    }

    private static BusStationItem station(PlaceList.Place p) {
        return new BusStationItem(p.id, p.name, new LatLonPoint(p.lat, p.lng));
    }

    /** Beijing taxi fare: 13 yuan for the first 3 km, 2.3 yuan per km after. */
    static float taxiCost(float metres) {
        return (float) (13 + Math.max(0, metres / 1000.0 - 3) * 2.3);
    }

    static float distance(LatLonPoint a, LatLonPoint b) {
        return (float) PlaceList.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** Compass direction of the leg a → b, e.g. 东北. */
    static String orientation(LatLonPoint a, LatLonPoint b) {
        double dx = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        double dy = b.getLatitude() - a.getLatitude();
        int sector = (int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360 / 45) % 8;
        return Arrays.asList("北", "东北", "东", "东南", "南", "西南", "西", "西北").get(sector);
    }
}

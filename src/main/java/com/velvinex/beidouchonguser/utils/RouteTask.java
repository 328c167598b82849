/*
 * Requests a driving route between two points from the AMap route search service and reports the
 * taxi cost, kilometres and minutes to registered listeners. One process-wide instance owns a
 * RouteSearch bound to the application context and registers itself as its callback. search starts
 * an asynchronous query, and onDriveRouteSearched later converts the first path and notifies a
 * copy of the listener list. The listeners are kept in a list guarded by its own lock, so
 * registration and notification can happen on different threads.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线计算（起点到终点的里程与用时），结果交给每个已登记的监听器
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {
    private static final String TAG = "RouteTask";
    /**
     * Created lazily in getInstance and never cleared.
     */
    private static RouteTask mRouteTask;

    private final RouteSearch mRouteSearch;
    private PositionEntity mFromPoint;
    private PositionEntity mToPoint;
    /**
     * Every access, whether adding, removing or copying, synchronizes on this list itself.
     */
    private final List<OnRouteCalculateListener> mListeners = new ArrayList<>();

    public interface OnRouteCalculateListener {
        /**
         * @param cost     打车费用（元），路线没有时为 0
         * @param distance 里程（公里）
         * @param duration 用时（分钟，不足一分钟按一分钟）
         */
        void onRouteCalculate(float cost, float distance, int duration);
    }

    public static synchronized RouteTask getInstance(Context context) {
        if (mRouteTask == null) {
            // The application context is used so that the long-lived singleton does not hold on to
            // an activity.
            mRouteTask = new RouteTask(context.getApplicationContext());
        }
        return mRouteTask;
    }

    private RouteTask(Context context) {
        mRouteSearch = new RouteSearch(context);
        // Only onDriveRouteSearched does any work; the bus, walk and ride callbacks are empty
        // because this class sends only drive queries.
        mRouteSearch.setRouteSearchListener(this);
    }

    public void setStartPoint(PositionEntity fromPoint) {
        mFromPoint = fromPoint;
    }

    public void setEndPoint(PositionEntity toPoint) {
        mToPoint = toPoint;
    }

    public void search(PositionEntity from, PositionEntity to) {
        mFromPoint = from;
        mToPoint = to;
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(from.latitue, from.longitude), new LatLonPoint(to.latitue, to.longitude));
        // Uses the DrivingDefault strategy with no through points, no avoid areas and an empty
        // avoid-road name.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        // Returns immediately; the result arrives later in onDriveRouteSearched.
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * 同一处代码（同一个 lambda 类）再次登记时替换旧的监听器，不重复累加
     */
    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
        synchronized (mListeners) {
            for (int i = 0; i < mListeners.size(); i++) {
                // Matching is by runtime class, so two different listener objects of the same
                // class cannot both be registered, and the newer one wins.
                if (mListeners.get(i).getClass() == listener.getClass()) {
                    mListeners.set(i, listener);
                    return;
                }
            }
            mListeners.add(listener);
        }
    }

    public void removeRouteCalculateListener(OnRouteCalculateListener listener) {
        synchronized (mListeners) {
            // Removal uses equals, which for lambdas is identity, so the exact registered object
            // must be passed.
            mListeners.remove(listener);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int code) {
        // A failure code, a missing result or an empty path list is only logged, and no listener
        // is called in any of these cases.
        if (code != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            LogUtil.e(TAG, "drive route failed: " + code);
            return;
        }
        DrivePath path = result.getPaths().get(0);
        // The taxi cost comes from the whole result, not from the chosen path.
        float cost = result.getTaxiCost();
        // The SDK reports metres and seconds: 5300 m and 610 s become 5.3 km and ceil(10.17) = 11
        // minutes.
        float distance = path.getDistance() / 1000f;
        int duration = (int) Math.ceil(path.getDuration() / 60.0);
        List<OnRouteCalculateListener> listeners;
        synchronized (mListeners) {
            // The list is copied under the lock and notified outside it, so a listener can add or
            // remove listeners from its callback without a ConcurrentModificationException or a
            // deadlock.
            listeners = new ArrayList<>(mListeners);
        }
        for (OnRouteCalculateListener listener : listeners) {
            listener.onRouteCalculate(cost, distance, duration);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int code) {
    }
}

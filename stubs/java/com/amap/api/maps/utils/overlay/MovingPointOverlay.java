// Stand-in for Amap's MovingPointOverlay (a renderer): moves its marker along the points at an even speed
// over the total duration, in steps posted on the main looper. setPoints with fewer than two points is
// ignored; otherwise it stops any move and puts the marker on the first point.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    public interface MoveListener {
        /** Metres still to go. */
        void move(double distance);
    }

    private static final long FRAME_MS = 100;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private List<LatLng> points = new ArrayList<>();
    private long totalMs = 10000, startedAt;
    private MoveListener moveListener;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            return;
        }
        stopMove();
        this.points = new ArrayList<>(points);
        marker.setPosition(this.points.get(0));
    }

    public void setTotalDuration(int seconds) {
        totalMs = seconds * 1000L;
    }

    public void startSmoothMove() {
        if (points.size() < 2) {
            return;
        }
        stopMove();
        startedAt = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void stopMove() {
        handler.removeCallbacks(frame);
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public Marker getObject() {
        return marker;
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public void removeMarker() {
        stopMove();
        marker.remove();
    }

    public void destroy() {
        stopMove();
        moveListener = null;
    }

    private void frame() {
        double f = totalMs <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startedAt) / (double) totalMs);
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
        }
        double left = f * total;
        LatLng at = points.get(points.size() - 1);
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            double seg = AMapUtils.calculateLineDistance(a, b);
            if (left <= seg && seg > 0) {
                double t = left / seg;
                at = new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
                break;
            }
            left -= seg;
        }
        marker.setPosition(at);
        if (moveListener != null) {
            moveListener.move((1 - f) * total);
        }
        if (f < 1) {
            handler.postDelayed(frame, FRAME_MS);
        }
    }
}

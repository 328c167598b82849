// Stand-in for Amap's Projection (a renderer): Web-Mercator mapping between coordinates and MapView pixels
// for the camera at the time it was taken (256 px world at zoom 0, camera target at the view's centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final double cx, cy, scale, halfW, halfH;

    Projection(CameraPosition camera, int width, int height) {
        scale = 256 * Math.pow(2, camera.zoom);
        cx = x(camera.target.longitude);
        cy = y(camera.target.latitude);
        halfW = width / 2.0;
        halfH = height / 2.0;
    }

    /** 0..1 across the world, west to east. */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    /** 0..1 across the world, north to south. */
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round((x(p.longitude) - cx) * scale + halfW),
                (int) Math.round((y(p.latitude) - cy) * scale + halfH));
    }

    public LatLng fromScreenLocation(Point p) {
        return fromScreen(p.x, p.y);
    }

    LatLng fromScreen(double sx, double sy) {
        double wx = cx + (sx - halfW) / scale, wy = cy + (sy - halfH) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }
}

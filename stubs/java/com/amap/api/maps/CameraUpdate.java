// Stand-in for Amap's CameraUpdate (a renderer): a camera change to apply to the stand-in map.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update; a null target or NaN zoom keeps the current one. Bounds centre the
     *  camera on the box and, once the view has a size, zoom so the box fits inside the padding. */
    CameraPosition apply(CameraPosition c, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : c.target, Float.isNaN(zoom) ? c.zoom : zoom,
                    c.tilt, c.bearing);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        float z = c.zoom;
        if (width > 2 * padding && height > 2 * padding) {
            double dx = Math.max(1e-9, Projection.x(ne.longitude) - Projection.x(sw.longitude)) * 256;
            double dy = Math.max(1e-9, Projection.y(sw.latitude) - Projection.y(ne.latitude)) * 256;
            z = (float) (Math.log(Math.min((width - 2 * padding) / dx, (height - 2 * padding) / dy)) / Math.log(2));
        }
        return new CameraPosition(centre, z, c.tilt, c.bearing);
    }
}

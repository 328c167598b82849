// Stand-in for Amap's DriveStep (a map-data server): one straight driving leg, traffic unknown.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveStep extends Step {
    DriveStep(LatLonPoint a, LatLonPoint b, double metresPerSecond) {
        super(a, b, metresPerSecond);
    }

    public List<TMC> getTMCs() {
        return Collections.singletonList(new TMC("未知", Math.round(getDistance()), getPolyline()));
    }
}

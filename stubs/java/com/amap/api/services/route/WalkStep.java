// Stand-in for Amap's WalkStep (a map-data server): one straight walking leg.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkStep extends Step {
    WalkStep(LatLonPoint a, LatLonPoint b) {
        super(a, b, RouteSearch.WALK_MPS);
    }
}

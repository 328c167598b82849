// Stand-in for Amap's RouteBusWalkItem (a map-data server): the walk before or after a bus ride.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteBusWalkItem extends WalkPath {
    private final LatLonPoint origin, destination;

    RouteBusWalkItem(LatLonPoint origin, LatLonPoint destination) {
        super(origin, destination);
        this.origin = origin;
        this.destination = destination;
    }

    public LatLonPoint getOrigin() {
        return origin;
    }

    public LatLonPoint getDestination() {
        return destination;
    }
}

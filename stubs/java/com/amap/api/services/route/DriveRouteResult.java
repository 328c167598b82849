// Stand-in for Amap's DriveRouteResult (a map-data server): the computed driving paths and the taxi fare.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult extends RouteResult {
    private final float taxiCost;
    private final List<DrivePath> paths;

    DriveRouteResult(RouteSearch.FromAndTo fromAndTo, float taxiCost, List<DrivePath> paths) {
        super(fromAndTo);
        this.taxiCost = taxiCost;
        this.paths = paths;
    }

    public float getTaxiCost() {
        return taxiCost;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}

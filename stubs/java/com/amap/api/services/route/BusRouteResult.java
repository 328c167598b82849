// Stand-in for Amap's BusRouteResult (a map-data server): the computed bus paths and the taxi fare.
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult extends RouteResult {
    private final float taxiCost;
    private final List<BusPath> paths;

    BusRouteResult(RouteSearch.FromAndTo fromAndTo, float taxiCost, List<BusPath> paths) {
        super(fromAndTo);
        this.taxiCost = taxiCost;
        this.paths = paths;
    }

    public float getTaxiCost() {
        return taxiCost;
    }

    public List<BusPath> getPaths() {
        return paths;
    }
}

// Stand-in for Amap's BusStep (a map-data server): a walk and the bus lines taken after it.
package com.amap.api.services.route;

import java.util.List;

public class BusStep {
    private final RouteBusWalkItem walk;
    private final List<RouteBusLineItem> busLines;

    BusStep(RouteBusWalkItem walk, List<RouteBusLineItem> busLines) {
        this.walk = walk;
        this.busLines = busLines;
    }

    /** null when the step starts at the stop. */
    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    public RouteBusLineItem getBusLine() {
        return busLines.isEmpty() ? null : busLines.get(0);
    }

    /** Always null: computed paths take no train. */
    public RouteRailwayItem getRailway() {
        return null;
    }

    /** Always null: computed paths take no taxi. */
    public TaxiItem getTaxi() {
        return null;
    }
}

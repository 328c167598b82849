// Stand-in for Amap's RouteRailwayItem (a map-data server): named by BusStep.getRailway(), never produced.
package com.amap.api.services.route;

public class RouteRailwayItem {
    private RouteRailwayItem() {
    }
}

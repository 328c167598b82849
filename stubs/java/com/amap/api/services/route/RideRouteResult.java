// Stand-in for Amap's RideRouteResult (a map-data server): only named by the route listener; ride routes
// are never searched.
package com.amap.api.services.route;

public class RideRouteResult extends RouteResult {
    RideRouteResult(RouteSearch.FromAndTo fromAndTo) {
        super(fromAndTo);
    }
}

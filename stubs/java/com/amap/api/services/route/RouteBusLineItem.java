// Stand-in for Amap's RouteBusLineItem (a map-data server): the ride on one bus line between two stops.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem extends BusLineItem {
    private final BusStationItem departure, arrival;
    private final List<BusStationItem> passStations;
    private final List<LatLonPoint> polyline;
    private final float distance, duration;

    /**
     * Distance and duration come from straight stop-to-stop legs computed on the device, not from
     * the bus routing server.
     */
    RouteBusLineItem(String name, String id, BusStationItem departure, BusStationItem arrival,
                     List<BusStationItem> passStations, List<LatLonPoint> polyline, float distance, float duration) {
        super(name, id);
        this.departure = departure;
        this.arrival = arrival;
        this.passStations = passStations;
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public BusStationItem getDepartureBusStation() {
        return departure;
    }

    public BusStationItem getArrivalBusStation() {
        return arrival;
    }

    public List<BusStationItem> getPassStations() {
        return passStations;
    }

    public int getPassStationNum() {
        return passStations.size();
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    /** Metres ridden. */
    public float getDistance() {
        return distance;
    }

    /** Seconds ridden. */
    public float getDuration() {
        return duration;
    }
}

// Stand-in for Amap's BusLineItem (a map-data server): name and id of a bus line.
package com.amap.api.services.busline;

public class BusLineItem {
    private final String busLineName, busLineId;

    protected BusLineItem(String busLineName, String busLineId) {
        this.busLineName = busLineName;
        this.busLineId = busLineId;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getBusLineId() {
        return busLineId;
    }
}

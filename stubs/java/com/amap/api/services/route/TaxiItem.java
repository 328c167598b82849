// Stand-in for Amap's TaxiItem (a map-data server): named by BusStep.getTaxi(), never produced.
package com.amap.api.services.route;

public class TaxiItem {
    private TaxiItem() {
    }
}

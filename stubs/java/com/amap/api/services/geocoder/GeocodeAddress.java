// Stand-in for Amap's GeocodeAddress (a map-data server): one geocoded place.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

public class GeocodeAddress {
    private final PlaceList.Place place;

    GeocodeAddress(PlaceList.Place place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getFormatAddress() {
        return PlaceList.PROVINCE + place.district + place.address() + place.name;
    }

    public String getDistrict() {
        return place.district;
    }
}

// Stand-in for Amap's RegeocodeAddress (a map-data server): the address of the place nearest the queried
// point, plus the places within the query radius.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final PlaceList.Place place;
    private final List<PoiItem> pois;

    RegeocodeAddress(PlaceList.Place place, List<PoiItem> pois) {
        this.place = place;
        this.pois = pois;
    }

    /** e.g. 北京市东城区东华门街道天安门 */
    public String getFormatAddress() {
        return PlaceList.PROVINCE + place.district + place.township + place.name;
    }

    public String getProvince() {
        return PlaceList.PROVINCE;
    }

    public String getCity() {
        return PlaceList.CITY;
    }

    public String getCityCode() {
        return PlaceList.CITY_CODE;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getAdCode() {
        return place.adCode;
    }

    public String getTownship() {
        return place.township;
    }

    public String getNeighborhood() {
        // Always empty in this stub; the real class gives the neighbourhood that the server
        // reports for the point.
        return "";
    }

    public String getBuilding() {
        return place.name;
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber(place.street, place.number);
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}

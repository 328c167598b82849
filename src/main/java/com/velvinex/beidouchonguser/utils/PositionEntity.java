/*
 * Mutable holder for one location: latitude, longitude, address, city and district. The empty
 * constructor leaves the numbers 0.0 and the strings null.
 */
package com.velvinex.beidouchonguser.utils;

public class PositionEntity {
    public double latitue;  //纬度
    public double longitude;  //经度
    public String address;
    public String city;
    public String district;

    public PositionEntity() {
    }

    public PositionEntity(double latitue, double longitude, String address, String city, String district) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.district = district;
    }
}

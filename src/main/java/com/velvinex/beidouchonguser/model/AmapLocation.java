/*
 * Holds one location fix with its address parts, coordinates and motion values. Strings start as
 * "" and numbers as 0, so an empty instance, like the one getmAmapLocation creates before any fix,
 * reads as blank text at 0,0. The application's one-shot fix fills province, city, district, city
 * code, coordinates, address and POI name, and leaves the other fields at their defaults.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 定位信息
 */
public class AmapLocation {
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	private String streetnumber = "";
	private String citycode = "";
	private String address = "";
	private String poi_name = "";
	/**
	 * Latitude and longitude stay 0 until a fix is stored.
	 */
	private double lat;
	private double lng;
	private float accuracy;
	private double altitude;
	private float bearing;
	private float speed;
	private int istrace;
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getStreetnumber() {
		return streetnumber;
	}
	public void setStreetnumber(String streetnumber) {
		this.streetnumber = streetnumber;
	}
	public String getCitycode() {
		return citycode;
	}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPoi_name() {
		return poi_name;
	}
	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public float getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
	public double getAltitude() {
		return altitude;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	public float getBearing() {
		return bearing;
	}
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public int getIstrace() {
		return istrace;
	}
	public void setIstrace(int istrace) {
		this.istrace = istrace;
	}
}

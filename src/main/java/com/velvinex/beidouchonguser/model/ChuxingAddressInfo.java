/*
 * A saved destination row for the local FinalDb store, with address parts, name and coordinates;
 * every field but id has a getter and a setter. Coordinates are strings here, unlike the doubles
 * in AmapLocation, so they must be parsed before use as numbers.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 历史目的地（FinalDb）
 */
public class ChuxingAddressInfo {
	private int id;//本地库主键（自增）
	private String province;
	private String city;
	private String district;
	private String lat;
	private String lng;
	private String address;
	private String name;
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
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

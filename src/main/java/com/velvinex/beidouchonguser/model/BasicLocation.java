/*
 * A read-only order location holding coordinates, an address and a times count, filled by
 * deserialization.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 下单位置
 */
public class BasicLocation {
	private int times;
	private double lat;
	private double lng;
	private String address;
	public int getTimes() {
		return times;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public String getAddress() {
		return address;
	}
}

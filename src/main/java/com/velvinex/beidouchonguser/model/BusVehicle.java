/*
 * A vehicle's position and licence text on a line, read-only and filled by deserialization.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 线路上的车辆
 */
public class BusVehicle {
	private double latitude;
	private double longitude;
	private String vehiclelicense;
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getVehiclelicense() {
		return vehiclelicense;
	}
}

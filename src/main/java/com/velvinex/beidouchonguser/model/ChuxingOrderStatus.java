/*
 * Read-only order status with a numeric code, a server-formatted label and the driver's latitude
 * and longitude; having no setters, it is filled only by JSON parsing.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 订单状态
 */
public class ChuxingOrderStatus {
	private int status;
	private String status_format;
	private double driverlat;
	private double driverlng;
	public int getStatus() {
		return status;
	}
	public String getStatus_format() {
		return status_format;
	}
	public double getDriverlat() {
		return driverlat;
	}
	public double getDriverlng() {
		return driverlng;
	}
}

/*
 * A live arrival result identified by stop name, line id and direction, carrying the status and
 * vehicle text that BusLineInfo holds for display. No field has a default, so any can be null.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 线路车辆到站信息
 */
public class BusLineVehicleInfo {
	private String site_name;
	private int lineid;
	private int direction;
	private String linestatus;
	private String vehicledesc;
	public String getSite_name() {
		return site_name;
	}
	public int getLineid() {
		return lineid;
	}
	public int getDirection() {
		return direction;
	}
	public String getLinestatus() {
		return linestatus;
	}
	public String getVehicledesc() {
		return vehicledesc;
	}
}

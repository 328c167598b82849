/*
 * Read-only nearby driver: a position as latitude and longitude, an sn string and a list of map
 * points, all filled by JSON parsing.
 */
package com.velvinex.beidouchonguser.model;

import com.amap.api.maps.model.LatLng;
import java.util.List;

/**
 * 附近司机
 */
public class SimpleDriver {
	private double lat;
	private double lng;
	private String sn;
	private List<LatLng> points;
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public String getSn() {
		return sn;
	}
	public List<LatLng> getPoints() {
		return points;
	}
}

/*
 * One stop with id, name, coordinates, distance, same-name count and the lines it serves. The
 * distance is held as a string. lineinfolists may be null, which SameNameSitesItemAdapter handles
 * by hiding the line text.
 */
package com.velvinex.beidouchonguser.model;

import java.util.ArrayList;

/**
 * 公交站点
 */
public class BusSite {
	private int id;
	private String sitename;
	private String gt_distance;
	private int same_name_number;
	private ArrayList<BusLineInfo> lineinfolists;
	private int isnearest;
	private double latitude;
	private double longitude;
	public int getId() {
		return id;
	}
	public String getSitename() {
		return sitename;
	}
	public String getGt_distance() {
		return gt_distance;
	}
	public int getSame_name_number() {
		return same_name_number;
	}
	public ArrayList<BusLineInfo> getLineinfolists() {
		return lineinfolists;
	}
	public int getIsnearest() {
		return isnearest;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
}

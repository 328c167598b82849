/*
 * Details for one stop: name, remark, distance, coordinates, the lines serving it and the other
 * stops sharing its name. same_name_sites has the ArrayList of BusSite type that
 * SameNameSitesItemAdapter takes, and lineinfolists the ArrayList of BusLineInfo type that
 * BusLineItemAdapter takes. All fields are read-only.
 */
package com.velvinex.beidouchonguser.model;

import java.util.ArrayList;

/**
 * 站点详情
 */
public class BusSiteInfo {
	private String sitename;
	private String remark;
	private String gt_distance;
	private int same_name_number;
	private int same_site_id;
	private double latitude;
	private double longitude;
	private ArrayList<BusLineInfo> lineinfolists;
	private ArrayList<BusSite> same_name_sites;
	public String getSitename() {
		return sitename;
	}
	public String getRemark() {
		return remark;
	}
	public String getGt_distance() {
		return gt_distance;
	}
	public int getSame_name_number() {
		return same_name_number;
	}
	public int getSame_site_id() {
		return same_site_id;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public ArrayList<BusLineInfo> getLineinfolists() {
		return lineinfolists;
	}
	public ArrayList<BusSite> getSame_name_sites() {
		return same_name_sites;
	}
}

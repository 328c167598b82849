/*
 * A bus line with row id, line id, name, ordered stops, start and end times and a remark, all
 * read-only. Times are kept as strings, and sites stays null when absent.
 */
package com.velvinex.beidouchonguser.model;

import java.util.List;

/**
 * 公交线路
 */
public class BusLine {
	private int id;
	private int lineid;
	private String linename;
	private List<BusSite> sites;
	private String starttime;
	private String endtime;
	private String remark;
	public int getId() {
		return id;
	}
	public int getLineid() {
		return lineid;
	}
	public String getLinename() {
		return linename;
	}
	public List<BusSite> getSites() {
		return sites;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getRemark() {
		return remark;
	}
}

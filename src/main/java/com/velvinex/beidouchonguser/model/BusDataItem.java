/*
 * Has setters only, so site_name and lines are read just by serialization when each stop of a
 * batch query is written out.
 */
package com.velvinex.beidouchonguser.model;

import java.util.ArrayList;

/**
 * 批量查询车辆信息的站点（序列化后上传）
 */
public class BusDataItem {
	private String site_name;
	private ArrayList<BusDataItemLine> lines;
	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}
	public void setLines(ArrayList<BusDataItemLine> lines) {
		this.lines = lines;
	}
}

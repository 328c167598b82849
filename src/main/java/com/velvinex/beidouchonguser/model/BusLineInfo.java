/*
 * One line passing a stop. Line id, direction, name and destination are read-only, while status
 * and vehicle text start as "" and have setters so live updates are written into the same object;
 * BusLineItemAdapter shows an empty status as "--".
 */
package com.velvinex.beidouchonguser.model;

/**
 * 站点经过的线路
 */
public class BusLineInfo {
	private int lineid;
	private int direction;
	private String linename;
	private String endsitename;
	private String linestatus = "";
	private String vehicledesc = "";
	public int getLineid() {
		return lineid;
	}
	public int getDirection() {
		return direction;
	}
	public String getLinename() {
		return linename;
	}
	public String getEndsitename() {
		return endsitename;
	}
	public String getLinestatus() {
		return linestatus;
	}
	public void setLinestatus(String linestatus) {
		this.linestatus = linestatus;
	}
	public String getVehicledesc() {
		return vehicledesc;
	}
	public void setVehicledesc(String vehicledesc) {
		this.vehicledesc = vehicledesc;
	}
}

/*
 * Latest release details; onCreate passes the code, name, download URL and description to the
 * update library in that order.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 最新版本信息
 */
public class AppVersion {
	private int versioncode;
	private String versionname;
	private String url;
	private String description;
	public int getVersioncode() {
		return versioncode;
	}
	public String getVersionname() {
		return versionname;
	}
	public String getUrl() {
		return url;
	}
	public String getDescription() {
		return description;
	}
}

/*
 * A place hit whose name and address both default to "".
 */
package com.velvinex.beidouchonguser.model;

/**
 * 搜索到的地点
 */
public class BusPoi {
	private String name = "";
	private String address = "";
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
}

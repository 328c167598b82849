/*
 * Read-only saved passenger with a server id, a name and a mobile number, filled by JSON parsing.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 常用乘车人 / 联系人
 */
public class UserPassenger {
	private int id;
	private String passenger_name;
	private String passenger_mobile;
	public int getId() {
		return id;
	}
	public String getPassenger_name() {
		return passenger_name;
	}
	public String getPassenger_mobile() {
		return passenger_mobile;
	}
}

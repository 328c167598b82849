/*
 * Read-only dispatch result; wait_status starts as an empty string, not null.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 派单结果
 */
public class OrderAddResult {
	private String wait_status = "";
	private int wait_count;
	public String getWait_status() {
		return wait_status;
	}
	public int getWait_count() {
		return wait_count;
	}
}

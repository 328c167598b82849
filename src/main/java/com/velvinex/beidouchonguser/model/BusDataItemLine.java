/*
 * One line in a batch query, given by line id and direction; setters only, read by serialization.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 批量查询车辆信息的线路（序列化后上传）
 */
public class BusDataItemLine {
	private int line_id;
	private int direction;
	public void setLine_id(int line_id) {
		this.line_id = line_id;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
}

/*
 * Read-only notification message filled by JSON parsing; is_read is an int flag and create_time a
 * string as sent, and neither is interpreted here.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 消息
 */
public class Message {
	private int id;
	private String title;
	private String create_time;
	private String content;
	private int is_read;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getContent() {
		return content;
	}
	public int getIs_read() {
		return is_read;
	}
}

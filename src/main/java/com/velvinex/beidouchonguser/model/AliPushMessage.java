/*
 * Carries one push message. Every string field starts as "", so its getter returns an empty string
 * rather than null when no value was set, and chat_to_userid is 0 when absent.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 推送消息
 */
public class AliPushMessage {
	private String bizType = "";
	/**
	 * URL / CHAT / ORDER / ACCOUNT / MESSAGE，没有时为空串
	 */
	private String type = "";
	private String data = "";
	private String title = "";
	private String content = "";
	/**
	 * The chat target's name and id have no setters here and come only from deserialization.
	 */
	private String chat_to_username = "";
	private int chat_to_userid;
	public void setBizTpye(String bizType) {
		this.bizType = bizType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getChat_to_username() {
		return chat_to_username;
	}
	public int getChat_to_userid() {
		return chat_to_userid;
	}
}

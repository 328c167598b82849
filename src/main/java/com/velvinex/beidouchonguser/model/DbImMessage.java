/*
 * Mutable one-to-one chat message row for local storage. It holds the sender and receiver
 * accounts, the sender nickname, a business type, a text payload, and two long values for
 * timestamp and version. No getter or setter exposes id, so nothing in this class reads or assigns
 * it.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 本地保存的单聊消息（FinalDb）
 */
public class DbImMessage {
	private int id;//本地库主键（自增）
	private String fromAccount;
	private String toAccount;
	private String fromNickname;
	private String bizType;
	/**
	 * The payload is held as text here, while Msg holds it as a byte array.
	 */
	private String payload;
	private long timestamp;
	private long version;
	public String getFromAccount() {
		return fromAccount;
	}
	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}
	public String getToAccount() {
		return toAccount;
	}
	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}
	public String getFromNickname() {
		return fromNickname;
	}
	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}
	public String getBizType() {
		return bizType;
	}
	public void setBizType(String bizType) {
		this.bizType = bizType;
	}
	public String getPayload() {
		return payload;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
}

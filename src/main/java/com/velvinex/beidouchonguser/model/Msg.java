/*
 * Mutable chat message content whose payload is raw bytes; msgId has a setter but no getter.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 聊天消息内容
 */
public class Msg {
	private String msgId;
	private long version;
	private long timestamp;
	private String fromNickname;
	/**
	 * The array is stored and returned as given, so a caller that changes it afterwards changes
	 * this message too.
	 */
	private byte[] payload;
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getFromNickname() {
		return fromNickname;
	}
	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}
	public byte[] getPayload() {
		return payload;
	}
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}

/*
 * Chat partner profile read from JSON and also kept locally; no accessor exposes the local id.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 聊天对象信息（服务器返回，也存于本地 FinalDb）
 */
public class UserChat {
	private int id;//本地库主键（自增）
	private String im_username;
	private String nickname;
	private String avatar;
	public String getIm_username() {
		return im_username;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
}

/*
 * Logged-in user parsed from the server and also kept locally; the string fields start empty, so
 * readers get empty text rather than null unless the parsed data holds null.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 登录用户（服务器返回，也存于本地 FinalDb；id 为本地主键，userid 为服务器用户编号）
 */
public class User {
	private int id;//本地库主键（自增）
	private int userid;
	private String nickname = "";
	private String username = "";
	private String avatar = "";
	private String grade = "";
	private String sharecode = "";
	private String token = "";
	public int getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getUsername() {
		return username;
	}
	public String getAvatar() {
		return avatar;
	}
	/**
	 * Avatar is the only field with a setter, so it alone can change after parsing.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getGrade() {
		return grade;
	}
	public String getSharecode() {
		return sharecode;
	}
	public String getToken() {
		return token;
	}
}

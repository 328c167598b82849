/*
 * Read-only coupon filled by JSON parsing; the payment screen sends its id with the bill request
 * and shows its name.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 优惠券
 */
public class Coupon {
	private int id;
	private String name;
	private String content;
	private String money;
	private String exp_time;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getMoney() {
		return money;
	}
	public String getExp_time() {
		return exp_time;
	}
}

/*
 * Read-only bill for one order, filled by JSON parsing since it has no setters; amounts are kept
 * as the strings the server sends.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 订单支付信息（账单）
 */
public class ChuxingOrderPayInfo {
	private String sn;
	private String title;
	private String goods_amount;
	private String discount;
	private String amount;
	public String getSn() {
		return sn;
	}
	public String getTitle() {
		return title;
	}
	public String getGoods_amount() {
		return goods_amount;
	}
	public String getDiscount() {
		return discount;
	}
	public String getAmount() {
		return amount;
	}
}

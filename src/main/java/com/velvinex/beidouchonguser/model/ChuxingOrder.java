/*
 * A ride order with its number, status, addresses, start and end coordinates and driver. The
 * nested Driver groups that driver's id, name, avatar, plate, car type and order count. All fields
 * are read-only and come from deserialization.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 出行订单
 */
public class ChuxingOrder {
	private int id;
	private String sn;
	/**
	 * 0 等待接单，1-4 行程中，5 待支付，6 已完成
	 */
	private float status;
	/**
	 * The status as display text, kept apart from the numeric status.
	 */
	private String format_status;
	private String biz_type_text;
	private String addtime;
	private String saddress;
	private String eaddress;
	private double slat;
	private double slng;
	private double elat;
	private double elng;
	/**
	 * A driver user id at the order's top level; Driver also carries a user_id of its own.
	 */
	private int duser_id;
	private Driver driver;
	public int getId() {
		return id;
	}
	public String getSn() {
		return sn;
	}
	/**
	 * Returns a float, so a whole state such as 5 comes back as 5.0.
	 */
	public float getStatus() {
		return status;
	}
	public String getFormat_status() {
		return format_status;
	}
	public String getBiz_type_text() {
		return biz_type_text;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getSaddress() {
		return saddress;
	}
	public String getEaddress() {
		return eaddress;
	}
	public double getSlat() {
		return slat;
	}
	public double getSlng() {
		return slng;
	}
	public double getElat() {
		return elat;
	}
	public double getElng() {
		return elng;
	}
	public int getDuser_id() {
		return duser_id;
	}
	public Driver getDriver() {
		return driver;
	}

	/**
	 * 接单司机
	 */
	public static class Driver {
		private int user_id;
		private String nickname;
		private String avatar;
		private String carnumber;
		private String chexing;
		private int ordercount;
		public int getUser_id() {
			return user_id;
		}
		public String getNickname() {
			return nickname;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getCarnumber() {
			return carnumber;
		}
		public String getChexing() {
			return chexing;
		}
		public int getOrdercount() {
			return ordercount;
		}
	}
}

/*
 * Immutable phone contact built from a name and a number, with no parsing or checking of either.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 手机通讯录联系人
 */
public class PhoneContacts {
	private String name;
	private String phone;
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public PhoneContacts(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}
}

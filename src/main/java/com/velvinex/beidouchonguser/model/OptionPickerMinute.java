/*
 * Leaf level of the reservation time picker; getSubs returns null to mark that no further column
 * follows a minute.
 */
package com.velvinex.beidouchonguser.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * 预约时间选择：分钟（10 分钟一段）
 */
public class OptionPickerMinute implements OptionDataSet {
	public int id;
	public String name;
	@Override
	public CharSequence getCharSequence() {
		return name;
	}
	@Override
	public String getValue() {
		return String.valueOf(id);
	}
	@Override
	public List<? extends OptionDataSet> getSubs() {
		return null;
	}
}

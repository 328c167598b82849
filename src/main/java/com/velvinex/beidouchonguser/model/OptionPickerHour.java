/*
 * Middle level of the reservation time picker; the picker shows name, gets id back as its string
 * form, and descends into minutes for the next column.
 */
package com.velvinex.beidouchonguser.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * 预约时间选择：小时
 */
public class OptionPickerHour implements OptionDataSet {
	public int id;
	public String name;
	public List<OptionPickerMinute> minutes;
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
		return minutes;
	}
}

/*
 * Per-city settings held in the application's UserChuxingConfig: cancel reasons, top adverts and
 * bus line text. buslines starts as "", while the two lists stay null when absent.
 */
package com.velvinex.beidouchonguser.model;

import java.util.List;

/**
 * 出行配置（按城市）
 */
public class ChuxingConfig {
	private List<String> ordercancelreason;
	private List<Ad> index_top_ads;
	private String buslines = "";
	public List<String> getOrdercancelreason() {
		return ordercancelreason;
	}
	public List<Ad> getIndex_top_ads() {
		return index_top_ads;
	}
	public String getBuslines() {
		return buslines;
	}
}

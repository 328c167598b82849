/*
 * Groups the stop, line and place hits from one bus search; no list has a default, so one missing
 * from the data stays null.
 */
package com.velvinex.beidouchonguser.model;

import java.util.List;

/**
 * 公交搜索结果
 */
public class BusSearchResult {
	private List<BusSite> sites;
	private List<BusLine> lines;
	private List<BusPoi> pois;
	public List<BusSite> getSites() {
		return sites;
	}
	public List<BusLine> getLines() {
		return lines;
	}
	public List<BusPoi> getPois() {
		return pois;
	}
}

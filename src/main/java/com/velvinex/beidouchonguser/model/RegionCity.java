package com.velvinex.beidouchonguser.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热门城市  城市区域
 */
public class RegionCity {
	/**
	 * Both fields stay null until their setters run, so callers must handle a null list or map.
	 */
	private ArrayList<City> hot;
	/**
	 * The region key is kept as given; HashMap keeps no key order, so a display order must be
	 * imposed by the reader.
	 */
	private HashMap<String, ArrayList<City>> regions;
	/**
	 * @return the hot
	 */
	public ArrayList<City> getHot() {
		return hot;
	}
	/**
	 * @param hot the hot to set
	 */
	public void setHot(ArrayList<City> hot) {
		this.hot = hot;
	}
	/**
	 * @return the regions
	 */
	public HashMap<String, ArrayList<City>> getRegions() {
		return regions;
	}
	/**
	 * @param regions the regions to set
	 */
	public void setRegions(HashMap<String, ArrayList<City>> regions) {
		this.regions = regions;
	}
	
}

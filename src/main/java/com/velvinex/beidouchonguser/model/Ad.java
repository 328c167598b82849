/*
 * One advert's image, type, title and payload, read-only and filled by deserialization.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 广告
 */
public class Ad {
	private String thumb;
	private String type;
	private String title;
	private String data;
	public String getThumb() {
		return thumb;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getData() {
		return data;
	}
}

/*
 * Single-string image; being Serializable, it can be put into an Intent or Bundle extra.
 */
package com.velvinex.beidouchonguser.model;

import java.io.Serializable;

/**
 * 图片
 */
public class Image implements Serializable {
	private String bigImg;
	public String getBigImg() {
		return bigImg;
	}
}

/*
 * Read-only city that holds only a name, filled by JSON parsing.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 城市
 */
public class City {
	private String name;
	public String getName() {
		return name;
	}
}

/*
 * Read-only estimated fare as one float, filled by JSON parsing.
 */
package com.velvinex.beidouchonguser.model;

/**
 * 预估价格
 */
public class ExpPrice {
	private float cost;
	public float getCost() {
		return cost;
	}
}

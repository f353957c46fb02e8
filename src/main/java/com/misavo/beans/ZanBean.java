/*
 * Holds only one read-only name string.
 */
package com.misavo.beans;

/** 点赞的人 */
public class ZanBean {

	private String Name;

	public String getName() {
		return Name;
	}

}

/*
 * City entry holding only an id and a display name, both read-only.
 */
package com.misavo.beans;

public class CityBean {

	private int Id;
	private String Name;

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}

}

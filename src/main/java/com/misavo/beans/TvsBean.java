/*
 * Record holding only a read-only int id.
 */
package com.misavo.beans;

public class TvsBean {

	private int Id;

	public int getId() {
		return Id;
	}

}

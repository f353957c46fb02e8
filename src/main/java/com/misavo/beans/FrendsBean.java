/*
 * Read-only friend profile: an int id plus name, icon, sex, position and signature strings,
 * reachable only through getters.
 */
package com.misavo.beans;

/** 好友 */
public class FrendsBean {

	private int Id;
	private String Name;
	private String icon;
	private String Sex;
	private String Position;
	private String Signature;

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getIcon() {
		return icon;
	}
	public String getSex() {
		return Sex;
	}
	public String getPosition() {
		return Position;
	}
	public String getSignature() {
		return Signature;
	}

}

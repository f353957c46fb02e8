/*
 * Read-only team entry with an id, a name and an icon address.
 */
package com.misavo.beans;

/** 杯赛报名的球队 */
public class MatchDetailTeamsBean {

	private int Id;
	private String Name;
	private String Icon;

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getIcon() {
		return Icon;
	}

}

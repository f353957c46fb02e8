/*
 * Read-only play-by-play entry: the player's icon and name, a number, the action text and its time
 * string.
 */
package com.misavo.beans;

/** 直播中的一条技术动作 */
public class CurrentDetailTVBean {

	private String Icon;
	private String Name;
	private int num;
	private String Action;
	private String Time;

	public String getIcon() {
		return Icon;
	}
	public String getName() {
		return Name;
	}
	public int getNum() {
		return num;
	}
	public String getAction() {
		return Action;
	}
	public String getTime() {
		return Time;
	}

}

/*
 * Team member profile read through getters. Number is the only field with a setter, so the shirt
 * number can be changed on the object after it is built while every other field stays as it was.
 */
package com.misavo.beans;

/** 我的球队成员 */
public class MyTeamMembers {

	private int Id;
	private String icon;
	private String Sex;
	private String Name;
	private String Position;
	private String Height;
	private String Weight;
	// 球衣号码
	private String Number;

	public int getId() {
		return Id;
	}
	public String getIcon() {
		return icon;
	}
	public String getSex() {
		return Sex;
	}
	public String getName() {
		return Name;
	}
	public String getPosition() {
		return Position;
	}
	public String getHeight() {
		return Height;
	}
	public String getWeight() {
		return Weight;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}

}

/*
 * Immutable member record that is set only through its constructor, which takes six strings in the
 * order icon, nickName, type, height, weight, number. Because all six are String, passing them in
 * the wrong order silently swaps fields.
 */
package com.misavo.beans;

/** 球队成员（演示数据） */
public class TeamMembersBean {

	private String icon;
	private String nickName;
	private String type;
	private String height;
	private String weight;
	private String number;

	public TeamMembersBean(String icon, String nickName, String type,
			String height, String weight, String number) {
		super();
		this.icon = icon;
		this.nickName = nickName;
		this.type = type;
		this.height = height;
		this.weight = weight;
		this.number = number;
	}

	public String getNickName() {
		return nickName;
	}
	public String getType() {
		return type;
	}
	public String getHeight() {
		return height;
	}
	public String getWeight() {
		return weight;
	}
	public String getNumber() {
		return number;
	}

}

/*
 * Read-only match record: an id, the time, the venue name, the type, and an id, name and icon for
 * each team.
 */
package com.misavo.beans;

/** 我的比赛 */
public class MatchMatchesBean {

	private int Id;
	// 日期和时间用空格分开
	private String Time;
	private String SpaceName;
	private String Type;
	private int TeamOneId;
	private String TeamOneName;
	private String TeamOneIcon;
	private int TeamTwoId;
	private String TeamTwoName;
	private String TeamTwoIcon;

	public int getId() {
		return Id;
	}
	/**
	 * For example, Time.split(" ") on a "date time" value gives the date at index 0 and the time
	 * at index 1.
	 */
	public String getTime() {
		return Time;
	}
	public String getSpaceName() {
		return SpaceName;
	}
	public String getType() {
		return Type;
	}
	public int getTeamOneId() {
		return TeamOneId;
	}
	public String getTeamOneName() {
		return TeamOneName;
	}
	public String getTeamOneIcon() {
		return TeamOneIcon;
	}
	public int getTeamTwoId() {
		return TeamTwoId;
	}
	public String getTeamTwoName() {
		return TeamTwoName;
	}
	public String getTeamTwoIcon() {
		return TeamTwoIcon;
	}

}

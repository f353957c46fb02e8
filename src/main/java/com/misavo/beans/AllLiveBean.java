/*
 * Read-only live match record carrying both teams, their scores, the venue and a state code; it is
 * Serializable, so a whole instance can be put into a Bundle.
 */
package com.misavo.beans;

import java.io.Serializable;

/** 直播赛事，点击时放进 Bundle 传给直播界面 */
public class AllLiveBean implements Serializable {

	/**
	 * The version id is fixed, so an instance written to a Bundle is read back as the same class.
	 */
	private static final long serialVersionUID = 1L;

	private int Id;
	private String Name;
	private String Time;
	private String Address;
	private String SpaceName;
	private String TeamOneName;
	private String TeamOneIcon;
	private String TeamTwoName;
	private String TeamTwoIcon;
	/**
	 * The scores are plain ints, so a score that was never assigned reads as 0.
	 */
	private int ScoreOne;
	private int ScoreTwo;
	// 赛事状态：0未开始，1进行中，2已结束
	private int State;

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getTime() {
		return Time;
	}
	public String getAddress() {
		return Address;
	}
	public String getSpaceName() {
		return SpaceName;
	}
	public String getTeamOneName() {
		return TeamOneName;
	}
	public String getTeamOneIcon() {
		return TeamOneIcon;
	}
	public String getTeamTwoName() {
		return TeamTwoName;
	}
	public String getTeamTwoIcon() {
		return TeamTwoIcon;
	}
	public int getScoreOne() {
		return ScoreOne;
	}
	public int getScoreTwo() {
		return ScoreTwo;
	}
	public int getState() {
		return State;
	}

}

/*
 * Read-only finished match for a team's history: the time, venue and type, and a name, icon and
 * score for each side. Unlike DateMatchBean it carries no ids, so a row cannot be traced back to a
 * match or team record from this object alone.
 */
package com.misavo.beans;

/** 球队历史比赛 */
public class HistoryMatchesBean {

	private String Time;
	private String SpaceName;
	private String Type;
	private String TeamOneName;
	private String TeamOneIcon;
	private int ScoreOne;
	private String TeamTwoName;
	private String TeamTwoIcon;
	private int ScoreTwo;

	public String getTime() {
		return Time;
	}
	public String getSpaceName() {
		return SpaceName;
	}
	public String getType() {
		return Type;
	}
	public String getTeamOneName() {
		return TeamOneName;
	}
	public String getTeamOneIcon() {
		return TeamOneIcon;
	}
	public int getScoreOne() {
		return ScoreOne;
	}
	public String getTeamTwoName() {
		return TeamTwoName;
	}
	public String getTeamTwoIcon() {
		return TeamTwoIcon;
	}
	public int getScoreTwo() {
		return ScoreTwo;
	}

}

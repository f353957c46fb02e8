/*
 * Read-only record of an open match request from one team: the time, the venue id and name, the
 * match type, and the host team's id, name and icon. Unlike DateMatchBean it has no second team.
 */
package com.misavo.beans;

import java.io.Serializable;

/** 球队待约，挑战时传给 ActivityChallengeMatch */
public class Date2MatchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Time;
	private int SpaceId;
	private String SpaceName;
	private String Type;
	private int TeamOneId;
	private String TeamOneName;
	private String TeamOneIcon;

	public String getTime() {
		return Time;
	}
	public int getSpaceId() {
		return SpaceId;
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

}

/*
 * Holds one match record: the two teams' ids, names, icons and scores, the venue's id, name,
 * address and coordinates, plus type, state, cup, referee and confirmation values. Accessors read
 * and write each field unchanged, with no checks between related fields.
 */
package com.misavo.beans;

public class MatchMessagesBean {
	
	/**
	 * Int fields default to 0 when unset, so this class cannot tell an id of 0 apart from a
	 * missing one.
	 */
	private int Id;
	private String Time;
	private int SpaceId;
	private int TeamOneId;
	private int TeamTwoId;
	/**
	 * ScoreOne goes with TeamOneId and ScoreTwo with TeamTwoId; only the names tie them together.
	 */
	private int ScoreOne;
	private int ScoreTwo;
	private String  Type;
	/**
	 * State and Confirm are plain ints whose meanings are decided by their users; no value range
	 * is enforced.
	 */
	private int State;
	private String  Name;
	private String  SpaceName;
	private String  Address;
	private String TeamTwoName;
	private String TeamTwoIcon;
	private String TeamOneName;
	private String TeamOneIcon;
	/**
	 * Coordinates are kept as strings and never parsed here, so callers convert them and must
	 * allow for null or non-numeric text.
	 */
	private String  Lat;
	private String  Lon;
	private int CupId;
	private int RefereeId;
	private int ConfirmTeamId;
	private int Confirm;
	
	
	
	
	public int getConfirm() {
		return Confirm;
	}
	public void setConfirm(int confirm) {
		Confirm = confirm;
	}
	public int getRefereeId() {
		return RefereeId;
	}
	public void setRefereeId(int refereeId) {
		RefereeId = refereeId;
	}
	public int getConfirmTeamId() {
		return ConfirmTeamId;
	}
	public void setConfirmTeamId(int confirmTeamId) {
		ConfirmTeamId = confirmTeamId;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public int getSpaceId() {
		return SpaceId;
	}
	public void setSpaceId(int spaceId) {
		SpaceId = spaceId;
	}
	public int getTeamOneId() {
		return TeamOneId;
	}
	public void setTeamOneId(int teamOneId) {
		TeamOneId = teamOneId;
	}
	public int getTeamTwoId() {
		return TeamTwoId;
	}
	public void setTeamTwoId(int teamTwoId) {
		TeamTwoId = teamTwoId;
	}
	public int getCupId() {
		return CupId;
	}
	public void setCupId(int cupId) {
		CupId = cupId;
	}
	public int getScoreOne() {
		return ScoreOne;
	}
	public void setScoreOne(int scoreOne) {
		ScoreOne = scoreOne;
	}
	public int getScoreTwo() {
		return ScoreTwo;
	}
	public void setScoreTwo(int scoreTwo) {
		ScoreTwo = scoreTwo;
	}
	/**
	 * getType and setType are separated by the team-one accessors but work on the same field.
	 */
	public String getType() {
		return Type;
	}
	public String getTeamOneName() {
		return TeamOneName;
	}
	public void setTeamOneName(String teamOneName) {
		TeamOneName = teamOneName;
	}
	public String getTeamOneIcon() {
		return TeamOneIcon;
	}
	public void setTeamOneIcon(String teamOneIcon) {
		TeamOneIcon = teamOneIcon;
	}
	public void setType(String type) {
		Type = type;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSpaceName() {
		return SpaceName;
	}
	public void setSpaceName(String spaceName) {
		SpaceName = spaceName;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getTeamTwoName() {
		return TeamTwoName;
	}
	public void setTeamTwoName(String teamTwoName) {
		TeamTwoName = teamTwoName;
	}
	public String getTeamTwoIcon() {
		return TeamTwoIcon;
	}
	public void setTeamTwoIcon(String teamTwoIcon) {
		TeamTwoIcon = teamTwoIcon;
	}
	public String getLat() {
		return Lat;
	}
	public void setLat(String lat) {
		Lat = lat;
	}
	public String getLon() {
		return Lon;
	}
	public void setLon(String lon) {
		Lon = lon;
	}
	
	
	
}

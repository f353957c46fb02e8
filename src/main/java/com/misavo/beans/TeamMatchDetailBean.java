/*
 * Holds one match between two teams as plain strings: each side's name, logo and score, plus a
 * count, an address and a time. The constructor fills every field at once, and each of the nine
 * fields has a getter and setter with no checks or conversion, so scores and time stay text
 * exactly as passed.
 */
package com.misavo.beans;

public class TeamMatchDetailBean {

	private String myTeamName;
	private String myLogo;
	private String myScore;

	/**
	 * Kept as a String like the scores; nothing in this class parses or counts with it.
	 */
	private String count;

	private String otherTeamName;
	private String otherLogo;
	private String otherScore;
	private String address;
	private String time;
	
	/**
	 * The order is own side's name, logo and score, then count, then the other side, then address
	 * and time; all are String, so swapped arguments still compile.
	 */
	public TeamMatchDetailBean(String myTeamName, String myLogo,
			String myScore, String count, String otherTeamName,
			String otherLogo, String otherScore, String address, String time) {
		super();
		this.myTeamName = myTeamName;
		this.myLogo = myLogo;
		this.myScore = myScore;
		this.count = count;
		this.otherTeamName = otherTeamName;
		this.otherLogo = otherLogo;
		this.otherScore = otherScore;
		this.address = address;
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMyTeamName() {
		return myTeamName;
	}

	public void setMyTeamName(String myTeamName) {
		this.myTeamName = myTeamName;
	}

	public String getMyLogo() {
		return myLogo;
	}

	public void setMyLogo(String myLogo) {
		this.myLogo = myLogo;
	}

	public String getMyScore() {
		return myScore;
	}

	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOtherTeamName() {
		return otherTeamName;
	}

	public void setOtherTeamName(String otherTeamName) {
		this.otherTeamName = otherTeamName;
	}

	public String getOtherLogo() {
		return otherLogo;
	}

	public void setOtherLogo(String otherLogo) {
		this.otherLogo = otherLogo;
	}

	public String getOtherScore() {
		return otherScore;
	}

	public void setOtherScore(String otherScore) {
		this.otherScore = otherScore;
	}

}

/*
 * Holds a pair of side-by-side entries, suffixed A and B. Each entry has identifiers, an icon and
 * a name, three action counts, a number, a time string and a match id. Every field has a getter
 * and setter that store and return the value unchanged, with no validation and no link between the
 * two sides.
 */
package com.misavo.beans;

public class CurrentDataTVBean {
	
	/**
	 * Side A fields; the B fields below mirror them one for one, so a field added to one side must
	 * be added to the other to keep the pair aligned.
	 */
	private int IdA;
	private int UserIdA;
	private int TeamIdA;
	/**
	 * Unset string fields read null, so callers that show icons or names must handle null.
	 */
	private String IconA;
	private String NameA;
	/**
	 * Action counts are plain ints with no range check; an unset count reads 0, the same as a real
	 * count of zero.
	 */
	private int ActionScoreA;
	private int ActionAssistA;
	private int ActionBackboardA;
	private int numA;
	/**
	 * Kept as a string; no parsing or format check happens here.
	 */
	private String TimeA;
	private int MatchIdA;
	
	private int IdB;
	private int UserIdB;
	private int TeamIdB;
	private String IconB;
	private String NameB;
	private int ActionScoreB;
	private int ActionAssistB;
	private int ActionBackboardB;
	private int numB;
	private String TimeB;
	private int MatchIdB;
	/**
	 * Accessors for the action counts come first and the rest follow without a strict A-then-B
	 * order; each pair simply mirrors its field.
	 */
	public int getActionScoreA() {
		return ActionScoreA;
	}
	public void setActionScoreA(int actionScoreA) {
		ActionScoreA = actionScoreA;
	}
	public int getActionScoreB() {
		return ActionScoreB;
	}
	public void setActionScoreB(int actionScoreB) {
		ActionScoreB = actionScoreB;
	}
	public int getActionAssistA() {
		return ActionAssistA;
	}
	public void setActionAssistA(int actionAssistA) {
		ActionAssistA = actionAssistA;
	}
	public int getActionBackboardA() {
		return ActionBackboardA;
	}
	public void setActionBackboardA(int actionBackboardA) {
		ActionBackboardA = actionBackboardA;
	}
	public int getActionAssistB() {
		return ActionAssistB;
	}
	public void setActionAssistB(int actionAssistB) {
		ActionAssistB = actionAssistB;
	}
	public int getActionBackboardB() {
		return ActionBackboardB;
	}
	public void setActionBackboardB(int actionBackboardB) {
		ActionBackboardB = actionBackboardB;
	}
	
	public int getIdA() {
		return IdA;
	}
	public void setIdA(int idA) {
		IdA = idA;
	}
	public int getUserIdA() {
		return UserIdA;
	}
	public void setUserIdA(int userIdA) {
		UserIdA = userIdA;
	}
	public String getIconA() {
		return IconA;
	}
	public void setIconA(String iconA) {
		IconA = iconA;
	}
	public String getNameA() {
		return NameA;
	}
	public void setNameA(String nameA) {
		NameA = nameA;
	}
	public int getNumA() {
		return numA;
	}
	public void setNumA(int numA) {
		this.numA = numA;
	}
	public String getTimeA() {
		return TimeA;
	}
	public void setTimeA(String timeA) {
		TimeA = timeA;
	}
	public int getTeamIdA() {
		return TeamIdA;
	}
	public void setTeamIdA(int teamIdA) {
		TeamIdA = teamIdA;
	}
	public int getMatchIdA() {
		return MatchIdA;
	}
	public void setMatchIdA(int matchIdA) {
		MatchIdA = matchIdA;
	}
	public int getIdB() {
		return IdB;
	}
	public void setIdB(int idB) {
		IdB = idB;
	}
	public int getUserIdB() {
		return UserIdB;
	}
	public void setUserIdB(int userIdB) {
		UserIdB = userIdB;
	}
	public String getIconB() {
		return IconB;
	}
	public void setIconB(String iconB) {
		IconB = iconB;
	}
	public String getNameB() {
		return NameB;
	}
	public void setNameB(String nameB) {
		NameB = nameB;
	}
	public int getNumB() {
		return numB;
	}
	public void setNumB(int numB) {
		this.numB = numB;
	}
	public String getTimeB() {
		return TimeB;
	}
	public void setTimeB(String timeB) {
		TimeB = timeB;
	}
	public int getTeamIdB() {
		return TeamIdB;
	}
	public void setTeamIdB(int teamIdB) {
		TeamIdB = teamIdB;
	}
	public int getMatchIdB() {
		return MatchIdB;
	}
	public void setMatchIdB(int matchIdB) {
		MatchIdB = matchIdB;
	}
	
}

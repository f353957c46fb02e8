/*
 * Read-only ranking row for a team: id, name, icon, points, and win and loss counts as ints, so
 * unset values read as 0.
 */
package com.misavo.beans;

/** 球队排行 */
public class TeamBean {

	private int Id;
	private String Name;
	private String Icon;
	// 积分
	private int Integral;
	private int Win;
	private int Lose;

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getIcon() {
		return Icon;
	}
	public int getIntegral() {
		return Integral;
	}
	public int getWin() {
		return Win;
	}
	public int getLose() {
		return Lose;
	}

}

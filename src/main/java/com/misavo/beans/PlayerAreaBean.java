/*
 * Holds a player's profile, team record and location in private fields that are exposed only
 * through getters.
 */
package com.misavo.beans;

public class PlayerAreaBean {

	/**
	 * There are no setters and no constructor that takes values, so these fields change only
	 * through reflection or deserialization. A plain new instance holds nulls and zeros.
	 */
	private String LoginName;
	private String Password;
	private int Id;
	private String Name;
	private String Signature;
	/**
	 * Age, height, weight and number are strings, so any arithmetic or numeric sorting on them
	 * needs parsing first.
	 */
	private String Age;
	private String Sex;
	private String Height;
	private String Weight;
	private String BlackgroundImage;
	private String icon;
	private String Position;
	private int TeamId;
	private int Win;
	private int Lose;
	private String Number;
	/**
	 * Coordinates stay strings here, as in MatchMessagesBean.
	 */
	private String  lat;
	private String  lon;
	private String AreaId;
	private String Token;
	private int SpaceId;

	
	
	public String getLoginName() {
		return LoginName;
	}
	public String getPassword() {
		return Password;
	}
	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getSignature() {
		return Signature;
	}
	public String getAge() {
		return Age;
	}
	public String getSex() {
		return Sex;
	}
	public String getHeight() {
		return Height;
	}
	public String getWeight() {
		return Weight;
	}
	public String getBlackgroundImage() {
		return BlackgroundImage;
	}
	public String getIcon() {
		return icon;
	}
	public String getPosition() {
		return Position;
	}
	public int getTeamId() {
		return TeamId;
	}
	public int getWin() {
		return Win;
	}
	public int getLose() {
		return Lose;
	}
	public String getNumber() {
		return Number;
	}
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public String getAreaId() {
		return AreaId;
	}
	public String getToken() {
		return Token;
	}
	public int getSpaceId() {
		return SpaceId;
	}
	
	
	
}

/*
 * Read-only court list row: id, pictures, name, address, nearby player count and distance.
 */
package com.misavo.beans;

/** 球场列表项 */
public class FieldBean {

	private int Id;
	// 多张图片用 | 分隔
	private String PicUrl;
	private String Name;
	private String Address;
	// 附近球友人数
	private int Count;
	// 距离，单位 km
	private double Distance;

	public int getId() {
		return Id;
	}
	/**
	 * String.split takes a regex, so split this value on "\\|"; a bare "|" splits between every
	 * character.
	 */
	public String getPicUrl() {
		return PicUrl;
	}
	public String getName() {
		return Name;
	}
	public String getAddress() {
		return Address;
	}
	public int getCount() {
		return Count;
	}
	public double getDistance() {
		return Distance;
	}

}

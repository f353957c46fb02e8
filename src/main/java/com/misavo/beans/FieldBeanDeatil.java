/*
 * Full court details held as strings, including phone, court count, type, price, hours, surface,
 * pictures and two position values. It is Serializable, so a whole instance can travel in an
 * Intent or a Bundle.
 */
package com.misavo.beans;

import java.io.Serializable;

/** 球场详情，修改球场时传给 ActivityUpField */
public class FieldBeanDeatil implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Name;
	private String Address;
	private String Tel;
	// 场地数
	private String Num;
	private String Type;
	/**
	 * Price, like Num, is a String, so any arithmetic needs parsing first.
	 */
	private String Price;
	// 营业时间
	private String bTime;
	// 场地材质
	private String Ground;
	// 多张图片用 | 分隔
	private String PicUrl;
	private String Lat;
	private String Lon;

	public String getName() {
		return Name;
	}
	public String getAddress() {
		return Address;
	}
	public String getTel() {
		return Tel;
	}
	public String getNum() {
		return Num;
	}
	public String getType() {
		return Type;
	}
	public String getPrice() {
		return Price;
	}
	public String getbTime() {
		return bTime;
	}
	public String getGround() {
		return Ground;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public String getLat() {
		return Lat;
	}
	public String getLon() {
		return Lon;
	}

}

/*
 * Read-only carousel ad with an id, a picture address and a link, readable only through getters.
 */
package com.misavo.beans;

/** 首页轮播广告 */
public class AdBean {

	private int Id;
	private String PicUrl;
	private String LinkUrl;

	public int getId() {
		return Id;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}

}

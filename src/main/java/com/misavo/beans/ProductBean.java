/*
 * Read-only shop item: a picture address, a name, the price as text and the link to the item's
 * page.
 */
package com.misavo.beans;

/** 商城商品 */
public class ProductBean {

	private String PicUrl;
	private String Name;
	private String Price;
	// 商品页面地址
	private String LinkUrl;

	public String getPicUrl() {
		return PicUrl;
	}
	public String getName() {
		return Name;
	}
	public String getPrice() {
		return Price;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}

}

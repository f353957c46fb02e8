/*
 * Minimal cup record with an id and an icon address, serializable under a fixed version id.
 */
package com.misavo.beans;

import java.io.Serializable;

/** 杯赛列表项，传给杯赛详情 */
public class CupListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Id;
	private String Icon;

	public int getId() {
		return Id;
	}
	public String getIcon() {
		return Icon;
	}

}

/*
 * Read-only court review: the court id, the reviewer's name, a time string, and the text held in
 * the field named Common.
 */
package com.misavo.beans;

/** 球场评论 */
public class SpaceCommentBean {

	private int SpaceId;
	private String UserName;
	private String Time;
	// 评论内容
	private String Common;

	public int getSpaceId() {
		return SpaceId;
	}
	public String getUserName() {
		return UserName;
	}
	public String getTime() {
		return Time;
	}
	public String getCommon() {
		return Common;
	}

}

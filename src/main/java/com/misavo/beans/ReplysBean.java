/*
 * Read-only comment on a post: the post id, the sender's id and name, an optional recipient id and
 * name, and the text.
 */
package com.misavo.beans;

/** 动态的评论，ToId 为空时是直接评论，否则是回复某人 */
public class ReplysBean {

	private int SpeakId;
	private int FromId;
	private String FromName;
	private String ToId;
	private String ToName;
	private String Reply;

	public int getSpeakId() {
		return SpeakId;
	}
	public int getFromId() {
		return FromId;
	}
	public String getFromName() {
		return FromName;
	}
	public String getToId() {
		return ToId;
	}
	public String getToName() {
		return ToName;
	}
	public String getReply() {
		return Reply;
	}

}

/*
 * Holds one posted item with its author, text, pictures and time, keeping replies and zan data as
 * raw JSON strings.
 */
package com.misavo.beans;

public class SpeaksBean  {

	private int Id;
	private String Content;
	private String Pics;
	private int UserId;
	private String time;
	private String name;
	private String icon;
	private String replysJson;
	private String zanJson;

	/**
	 * Sets all nine fields at once; afterwards only content, replysJson and zanJson have setters,
	 * so the other fields stay fixed.
	 */
	public SpeaksBean(int id, String content, String pics, int userId,
			String time, String name, String icon, String replysJson,
			String zanJson) {
		super();
		Id = id;
		Content = content;
		Pics = pics;
		UserId = userId;
		this.time = time;
		this.name = name;
		this.icon = icon;
		this.replysJson = replysJson;
		this.zanJson = zanJson;
	}
	
	public int getId() {
		return Id;
	}
	public String getPics() {
		return Pics;
	}
	public int getUserId() {
		return UserId;
	}
	public String getTime() {
		return time;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	/**
	 * Returned unparsed, so the caller decodes the JSON itself, and any update must replace the
	 * whole string through setReplysJson.
	 */
	public String getReplysJson() {
		return replysJson;
	}
	public void setReplysJson(String replysJson) {
		this.replysJson = replysJson;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getZanJson() {
		return zanJson;
	}
	public void setZanJson(String zanJson) {
		this.zanJson = zanJson;
	}
	
}

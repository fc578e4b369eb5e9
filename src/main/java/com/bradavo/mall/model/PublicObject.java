/*
 * Plain holder for an activity record. id, name and lines can be read, while type, stime, etime
 * and dateline can only be set.
 */
package com.bradavo.mall.model;

/**
 * 活动信息（getmessages 的 activityInfo）
 */
public class PublicObject {

	private String id;
	private String name;
	private String type;
	private String stime;
	private String etime;
	/** 满多少元可参加 */
	private String lines;
	private String dateline;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	/**
	 * Returned as the raw string, so callers must parse it before comparing it with an order
	 * amount.
	 */
	public String getLines() {
		return lines;
	}

	public void setLines(String lines) {
		this.lines = lines;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}

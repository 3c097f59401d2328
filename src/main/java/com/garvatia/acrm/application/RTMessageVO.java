/*
 * Value object for one pending-message entry shown to an online user; its setters store values
 * exactly as given.
 */
package com.garvatia.acrm.application;

import java.io.Serializable;

/**
 * 实时消息对象: 定时刷新任务为在线用户计算的待办消息(类型、标题、数量、查询链接)
 */
public class RTMessageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息类型(定时任务名) */
	private String type = null;

	/** 消息标题 */
	private String title = null;

	/** 消息数量 */
	private int count = 0;

	/** 查询链接 */
	private String searchUrl = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The count is a plain int, so it reads 0 rather than null when never set, unlike the three
	 * string fields.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
}

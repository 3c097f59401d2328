/*
 * Serializable bean for one campaign program: its name, goal, description, start and end times,
 * and who created and last changed it and when. It only stores values. No field is required, and
 * nothing checks that startTime comes before endTime.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import java.io.Serializable;
import java.util.Date;

// 活動項目 資料庫 javabean
public class CamProgram implements Serializable {

	/**
	 * Fixed so that serialized programs stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = 8917463057325290632L;

	/**
	 * A Long, so a program not yet saved has a null id.
	 */
	private Long id; //資料id
	private String progName; //項目名稱
	private String progTarget; //項目目標
	private String progDesc; //項目描述
	private Date startTime; //起始時間
	private Date endTime; //終止時間
	/**
	 * The class never fills the audit fields itself; all four stay null until their setters run.
	 */
	private Date createTime; //建立日
	private String createBy; //建立者
	private Date updateTime; //修改日
	private String updateBy; //修改者

	//無參數建構子
	public CamProgram() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProgName() {
		return this.progName;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	public String getProgTarget() {
		return this.progTarget;
	}

	public void setProgTarget(String progTarget) {
		this.progTarget = progTarget;
	}

	public String getProgDesc() {
		return this.progDesc;
	}

	public void setProgDesc(String progDesc) {
		this.progDesc = progDesc;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	/**
	 * The Date is stored by reference, so changing that Date object later also changes this
	 * program's start time; the other Date setters work the same way.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return this.createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return this.updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
}

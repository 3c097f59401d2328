package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import java.io.Serializable;
import java.util.Date;

// 分群計算規則執行模式 資料庫 javabean
public class CamSegcRuleRunmode implements Serializable {

	private static final long serialVersionUID = -4471205936128820417L;

	private long id; //資料id
	private Date createTime; //建立日
	private String createBy; //建立者
	private Date updateTime; //修改日
	private String updateBy; //修改者
	private String campaignId; //活動id
	private String launchMode; //執行模式: manual, schedule, cycle
	/**
	 * schedule: a date time; cycle: a minute ("15") for hourly, "HH:mm" for daily,
	 * "<weekday> HH:mm" for weekly and "<day of month> HH:mm" for monthly.
	 */
	private String launchTime; //執行時間
	private String launchFreq; //執行頻率: hourly, daily, weekly, monthly

	//無參數建構子
	public CamSegcRuleRunmode() {
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getCampaignId() {
		return this.campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getLaunchMode() {
		return this.launchMode;
	}

	public void setLaunchMode(String launchMode) {
		this.launchMode = launchMode;
	}

	public String getLaunchTime() {
		return this.launchTime;
	}

	public void setLaunchTime(String launchTime) {
		this.launchTime = launchTime;
	}

	public String getLaunchFreq() {
		return this.launchFreq;
	}

	public void setLaunchFreq(String launchFreq) {
		this.launchFreq = launchFreq;
	}
}

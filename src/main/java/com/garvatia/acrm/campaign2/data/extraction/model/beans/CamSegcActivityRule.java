/*
 * Holds one activity rule of a campaign's segmentation as a Serializable bean read and written
 * through getters and setters. Beyond the plain accessors, getTimeStr picks the stored time text
 * when the rule uses time format "2". getTimeAround, getTimeVal and getTimeUnit each return one
 * dot-separated part of that text. A campaign's rules are read sorted by seqNum, saved and deleted
 * through CamSegcDaoHibernate.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import com.garvatia.acrm.commons.util.Tools;

import java.io.Serializable;
import java.util.Date;

// 活動規則 資料庫 javabean
public class CamSegcActivityRule implements Serializable {

	private static final long serialVersionUID = 7705050192581455239L;

	private long id; //資料id
	private Date createTime; //建立日
	private String createBy; //建立者
	private Date updateTime; //修改日
	private String updateBy; //修改者
	/**
	 * seqNum is an Integer and may be null; the DAO queries sort a campaign's rules by it.
	 */
	private Integer seqNum; //排列順序號
	private String campaignId; //活動id
	private String refCcampaignId; //關聯活動
	private String timeFormat; //相對或一般時間格式:1.一般時間2.相對時間
	private String fromTime; //起始時間
	private String toTime; //終止時間
	private String interChan; //互動管道
	private String interDir; //互動方向
	private String interStatus; //互動狀態
	private String connector; //下一欄連結子
    private String runSQL;//執行語法
    private String isAttended; //是否有認購
    
	//時間
	public String getTimeAround(){
		// Returns the first dot-separated part of getTimeStr, so "a.7.b" gives "a"; it returns an
		// empty string when getTimeStr is empty.
		String timeStr = getTimeStr();
		if(timeStr.length()>0)
			return timeStr.split("\\.")[0];
		else
			return timeStr;
	}
	/**
	 * Returns the second part, "7" for "a.7.b"; a non-empty time text must hold at least two parts
	 * here.
	 */
	public String getTimeVal(){
		String timeStr = getTimeStr();
		if(timeStr.length()>0)
			return timeStr.split("\\.")[1];
		else
			return timeStr;
	}
	/**
	 * Returns the third part, "b" for "a.7.b", so a non-empty time text needs three parts here.
	 */
	public String getTimeUnit(){
		String timeStr = getTimeStr();
		if(timeStr.length()>0)
			return timeStr.split("\\.")[2];
		else
			return timeStr;
	}
	/**
	 * Text is returned only when timeFormat is "2": fromTime if it is not blank, else toTime if
	 * that is not blank, else an empty string. Any other format, including null, gives an empty
	 * string, so the three part getters return empty for it too.
	 */
	public String getTimeStr(){
		if("2".equals(timeFormat)){
			if(Tools.isBlank(fromTime)){
				if(Tools.isBlank(toTime)){
					return "";
				}else{
					return toTime;
				}
			}else{
				return fromTime;
			}
		}else{
			return "";
		}
	}
    
	//無參數建構子
	public CamSegcActivityRule() {
	}

    
	//有參數建構子
	public CamSegcActivityRule(long id, Date createTime, String createBy,
			Date updateTime, String updateBy) {
		// Sets only the id and audit fields; all rule content stays null.
		this.id = id;
		this.createTime = createTime;
		this.createBy = createBy;
		this.updateTime = updateTime;
		this.updateBy = updateBy;
	}

	//有參數建構子
	public CamSegcActivityRule(long id, Date createTime, String createBy,
			Date updateTime, String updateBy, Integer seqNum, String campaignId,
			String timeFormat, String fromTime, String toTime,
			String interChan, String interDir, String interStatus,
			String connector, String isAttended) {
		// Sets every rule field except refCcampaignId and runSQL, which stay null until their
		// setters run.
		this.id = id;
		this.createTime = createTime;
		this.createBy = createBy;
		this.updateTime = updateTime;
		this.updateBy = updateBy;
		this.seqNum = seqNum;
		this.campaignId = campaignId;
		this.timeFormat = timeFormat;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.interChan = interChan;
		this.interDir = interDir;
		this.interStatus = interStatus;
		this.connector = connector;
		this.isAttended = isAttended;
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

	public Integer getSeqNum() {
		return this.seqNum;
	}

	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}

	public String getCampaignId() {
		return this.campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}


	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getFromTime() {
		return fromTime;
	}
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}
	
	public String getToTime() {
		return toTime;
	}
	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
	
	public String getInterChan() {
		return this.interChan;
	}

	public void setInterChan(String interChan) {
		this.interChan = interChan;
	}

	public String getInterDir() {
		return this.interDir;
	}

	public void setInterDir(String interDir) {
		this.interDir = interDir;
	}

	public String getInterStatus() {
		return this.interStatus;
	}

	public void setInterStatus(String interStatus) {
		this.interStatus = interStatus;
	}

	public String getConnector() {
		return this.connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public String getIsAttended() {
		return this.isAttended;
	}

	public void setIsAttended(String isAttended) {
		this.isAttended = isAttended;
	}
	public void setRefCcampaignId(String refCcampaignId) {
		this.refCcampaignId = refCcampaignId;
	}
	public String getRefCcampaignId() {
		return refCcampaignId;
	}
	public void setRunSQL(String runSQL) {
		this.runSQL = runSQL;
	}
	public String getRunSQL() {
		return runSQL;
	}

}

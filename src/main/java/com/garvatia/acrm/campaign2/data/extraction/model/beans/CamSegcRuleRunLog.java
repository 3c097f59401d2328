/*
 * Records one segmentation run of a campaign as a Serializable bean. It holds when and by whom the
 * run happened, its mode, the group size, the state and error message, and the list of
 * CamSegcRuleRunSql records for that run. CamSegcDaoHibernate.segcRunLogSave saves this log first
 * and then every record in runSqls.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

// 分群計算規則執行紀錄 資料庫 javabean
public class CamSegcRuleRunLog implements Serializable {

	private static final long serialVersionUID = 3327101330873198265L;

	private long id; // id
	private Date runTime; //執行時間
	private String runMode; //執行模式
	private String runBy; //執行人員
	private String campaignId; //活動id
	private Integer groupSize; //執行數量
	private String runState; //執行狀態
	private String errorMsg; //錯誤訊息
	
	/**
	 * Package-private and set by no constructor, so it stays null until setRunSqls is called; a
	 * null or empty list makes segcRunLogSave store the log alone.
	 */
	List<CamSegcRuleRunSql> runSqls;	
    
	//無參數建構子
	public CamSegcRuleRunLog() {
	}

    
	//有參數建構子
	public CamSegcRuleRunLog(long id, Date runTime, String runMode) {
		this.id = id;
		this.runTime = runTime;
		this.runMode = runMode;
	}

	//有參數建構子
	public CamSegcRuleRunLog(long id, Date runTime, String runMode,
			String runBy, String campaignId, int groupSize) {
		// The int groupSize is boxed into the Integer field; runState and errorMsg stay null.
		this.id = id;
		this.runTime = runTime;
		this.runMode = runMode;
		this.runBy = runBy;
		this.campaignId = campaignId;
		this.groupSize = groupSize;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getRunTime() {
		return this.runTime;
	}

	public void setRunTime(Date runTime) {
		this.runTime = runTime;
	}

	public String getRunMode() {
		return this.runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public String getRunBy() {
		return this.runBy;
	}

	public void setRunBy(String runBy) {
		this.runBy = runBy;
	}

	public String getCampaignId() {
		return this.campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public Integer getGroupSize() {
		return this.groupSize;
	}

	public void setGroupSize(Integer groupSize) {
		this.groupSize = groupSize;
	}
	public void setRunSqls(List<CamSegcRuleRunSql> runSqls) {
		this.runSqls = runSqls;
	}
	public List<CamSegcRuleRunSql> getRunSqls() {
		return runSqls;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setRunState(String runState) {
		this.runState = runState;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getRunState() {
		return runState;
	}

}

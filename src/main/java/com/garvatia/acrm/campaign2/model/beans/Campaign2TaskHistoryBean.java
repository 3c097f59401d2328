/*
 * Serializable bean for one task generation attempt, recording the batch, campaign, customer and
 * source data it came from along with the outcome. It has no logic. Callers set genState, taskID
 * and errorMsg, and nothing here ties taskID to a success or errorMsg to a failure.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One task generation attempt: genState is "successed" with the new taskID, or "failed" with
 * errorMsg.
 */
public class Campaign2TaskHistoryBean implements Serializable {
	private static final long serialVersionUID = 2291845306711745620L;
	
	/**
	 * Long, so it stays null until set.
	 */
	private Long id = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	/**
	 * Same String type as Campaign2TaskBean.batchNum, so values copy across without conversion.
	 */
	private String batchNum = null;
	private String campaignID = null;
	private String taskID = null;
	private String custID = null;
	/**
	 * Long here but String in Campaign2TaskBean, so copying between them needs a conversion.
	 * Long.valueOf("42") gives 42, while a non-numeric id throws NumberFormatException.
	 */
	private Long dataID = null;
	private String tableCode = null;
	/**
	 * Any string is accepted; only the two values named in the class comment carry meaning.
	 */
	private String genState = null;
	private String errorMsg = null;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public String getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public String getCustID() {
		return custID;
	}
	public void setCustID(String custID) {
		this.custID = custID;
	}
	public Long getDataID() {
		return dataID;
	}
	public void setDataID(Long dataID) {
		this.dataID = dataID;
	}
	public String getTableCode() {
		return tableCode;
	}
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	public String getGenState() {
		return genState;
	}
	public void setGenState(String genState) {
		this.genState = genState;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}

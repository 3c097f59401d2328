/*
 * Holds one call task and has accessors only, apart from two methods with logic. compareTo gives a
 * total order on nextCallTime and then taskID, so task lists can be sorted and tasks can be kept
 * in sorted collections. cloneMe lets callers change a copy through its setters without touching
 * the original. Since equals is not overridden, two different task objects with the same
 * nextCallTime and taskID compare as 0 yet are not equal, so a TreeSet keeps only one of them.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of CAMPAIGN2_TASK. taskStatusDesc and campaign are display fields filled by callers, not
 * columns. Tasks sort by nextCallTime, then taskID, as the appointment queries order them; a task
 * with no nextCallTime sorts last.
 */
public class Campaign2TaskBean implements Serializable, Cloneable, Comparable<Campaign2TaskBean> {
	private static final long serialVersionUID = 5873049927612180357L;
	
	private String taskID = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private String campaignID = null;
	private String custID = null;
	private String dataID = null;
	private String userID = null;
	private String taskStatus = null;
	private String taskType = null;
	private String isEnabled = null;
	private String quotaKey = null;
	private String batchNum = null;
	/**
	 * Integer, so a task that was never counted holds null rather than 0.
	 */
	private Integer callCount = null;
	/**
	 * The first sort key used by compareTo.
	 */
	private Date nextCallTime = null;
	private Date lastCallTime = null;
	private Date lastStartTime = null;
	private String qaResult = null;
	private String remark = null;
	private String interactionID = null;
	private String taskStatusDesc = null;
	private Campaign2Bean campaign = null;
	
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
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
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getCustID() {
		return custID;
	}
	public void setCustID(String custID) {
		this.custID = custID;
	}
	public String getDataID() {
		return dataID;
	}
	public void setDataID(String dataID) {
		this.dataID = dataID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}
	public String getQuotaKey() {
		return quotaKey;
	}
	public void setQuotaKey(String quotaKey) {
		this.quotaKey = quotaKey;
	}
	public String getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}
	public Integer getCallCount() {
		return callCount;
	}
	public void setCallCount(Integer callCount) {
		this.callCount = callCount;
	}
	public Date getNextCallTime() {
		return nextCallTime;
	}
	public void setNextCallTime(Date nextCallTime) {
		this.nextCallTime = nextCallTime;
	}
	public Date getLastCallTime() {
		return lastCallTime;
	}
	public void setLastCallTime(Date lastCallTime) {
		this.lastCallTime = lastCallTime;
	}
	public Date getLastStartTime() {
		return lastStartTime;
	}
	public void setLastStartTime(Date lastStartTime) {
		this.lastStartTime = lastStartTime;
	}
	public String getQaResult() {
		return qaResult;
	}
	public void setQaResult(String qaResult) {
		this.qaResult = qaResult;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getInteractionID() {
		return interactionID;
	}
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}
	public String getTaskStatusDesc() {
		return taskStatusDesc;
	}
	public void setTaskStatusDesc(String taskStatusDesc) {
		this.taskStatusDesc = taskStatusDesc;
	}
	public Campaign2Bean getCampaign() {
		return campaign;
	}
	public void setCampaign(Campaign2Bean campaign) {
		this.campaign = campaign;
	}
	
	/**
	 * Object.clone gives a shallow copy, so the Date fields and campaign are shared with the
	 * original.
	 */
	public Campaign2TaskBean cloneMe(){
		try {
			// Object.clone does not throw while the class implements Cloneable, so the catch path
			// and the null return below are reached only if that interface is dropped.
			return (Campaign2TaskBean)this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int compareTo(Campaign2TaskBean o) {
		// Entered when at least one date is null; two null dates fall through to the taskID
		// comparison.
		if(this.nextCallTime == null || o.nextCallTime == null){
			// Comparing references is enough here. With at least one side null, the two differ
			// only when exactly one is null, and the null side sorts after the other. For example,
			// a task with no date compared with one due at 09:00 returns 1.
			if(this.nextCallTime != o.nextCallTime)
				return this.nextCallTime == null ? 1 : -1;
		}
		else if(!this.nextCallTime.equals(o.nextCallTime)){
			// Date.compareTo orders by milliseconds, so a task due at 09:00 comes before one due
			// at 10:00 on the same day.
			return this.nextCallTime.compareTo(o.nextCallTime);
		}
		// Same rule as for dates: a null taskID sorts after a non-null one, and two null ids
		// compare as 0.
		if(this.taskID == null || o.taskID == null)
			return this.taskID == o.taskID ? 0 : (this.taskID == null ? 1 : -1);
		// String.compareTo is lexicographic, so "T10" sorts before "T9"; numeric ids sort in
		// numeric order only when they are zero-padded to the same length.
		return this.taskID.compareTo(o.taskID);
	}
}

/*
 * Serializable record of one logged action on a task: ten fields that all start null, each with a
 * getter and setter that return and store the value as given, with no checks or conversions.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;
import java.util.Date;

public class Campaign2TaskLogBean implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3519082660472519834L;
	
	private String logID = null;
	private String taskID = null;
	/**
	 * The setter keeps the caller's Date object itself, so later changes to that object, or to the
	 * one the getter returns, change this log entry too; nextCallTime behaves the same way.
	 */
	private Date actionTime = null;
	private String actionType = null;
	private String actionBy = null;
	/**
	 * beforeState and afterState are independent free strings; nothing here checks or relates
	 * them.
	 */
	private String beforeState = null;
	private String afterState = null;
	private String remark = null;
	private Date nextCallTime = null;
	private String interactionID = null;
	
	public String getLogID() {
		return logID;
	}
	public void setLogID(String logID) {
		this.logID = logID;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public Date getActionTime() {
		return actionTime;
	}
	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getActionBy() {
		return actionBy;
	}
	public void setActionBy(String actionBy) {
		this.actionBy = actionBy;
	}
	public String getBeforeState() {
		return beforeState;
	}
	public void setBeforeState(String beforeState) {
		this.beforeState = beforeState;
	}
	public String getAfterState() {
		return afterState;
	}
	public void setAfterState(String afterState) {
		this.afterState = afterState;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getNextCallTime() {
		return nextCallTime;
	}
	public void setNextCallTime(Date nextCallTime) {
		this.nextCallTime = nextCallTime;
	}
	public String getInteractionID() {
		return interactionID;
	}
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}
}

package com.garvatia.acrm.bpm2.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程实例轨迹.
 */
public class BPM2InstanceLogPO implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 4590724139075553623L;
	//日志ID
	private String logID = null;
	//流程实例ID
	private String instID = null;
	//任务ID
	private String taskID = null;
	//交互ID
	private String interactionID = null;
	//行为时间
	private Date actionTime = null;
	//执行者
	private String actionBy = null;
	//执行动作类型
	private String actionType = null;
	//执行动作类型显示
	private String actionTypeDesc = null;
	//执行结果说明
	private String actionMemo = null;
	//任务状态
	private String taskStatus = null;
	//任务截止日期
	private Date dueTime = null;
	
	
	/**
	 * 构造
	 */
	public BPM2InstanceLogPO() {
		
	}


	/**
	 * @return the logID
	 */
	public String getLogID() {
		// This is a plain holder with no derived fields. Every field stays null until set.
		return logID;
	}


	/**
	 * @param logID the logID to set
	 */
	public void setLogID(String logID) {
		this.logID = logID;
	}


	/**
	 * @return the instID
	 */
	public String getInstID() {
		return instID;
	}


	/**
	 * @param instID the instID to set
	 */
	public void setInstID(String instID) {
		this.instID = instID;
	}


	/**
	 * @return the taskID
	 */
	public String getTaskID() {
		return taskID;
	}


	/**
	 * @param taskID the taskID to set
	 */
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}


	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return interactionID;
	}


	/**
	 * @param interactionID the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}


	/**
	 * @return the actionTime
	 */
	public Date getActionTime() {
		return actionTime;
	}


	/**
	 * @param actionTime the actionTime to set
	 */
	public void setActionTime(Date actionTime) {
		// The Date object is stored by reference, so later changes to the caller's Date also
		// change this log entry. The same applies to dueTime.
		this.actionTime = actionTime;
	}


	/**
	 * @return the actionBy
	 */
	public String getActionBy() {
		return actionBy;
	}


	/**
	 * @param actionBy the actionBy to set
	 */
	public void setActionBy(String actionBy) {
		this.actionBy = actionBy;
	}


	/**
	 * @return the actionType
	 */
	public String getActionType() {
		return actionType;
	}


	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}


	/**
	 * @return the actionTypeDesc
	 */
	public String getActionTypeDesc() {
		return actionTypeDesc;
	}


	/**
	 * @param actionTypeDesc the actionTypeDesc to set
	 */
	public void setActionTypeDesc(String actionTypeDesc) {
		// This is not computed from actionType; callers set both fields separately.
		this.actionTypeDesc = actionTypeDesc;
	}


	/**
	 * @return the actionMemo
	 */
	public String getActionMemo() {
		return actionMemo;
	}


	/**
	 * @param actionMemo the actionMemo to set
	 */
	public void setActionMemo(String actionMemo) {
		this.actionMemo = actionMemo;
	}


	/**
	 * @return the taskStatus
	 */
	public String getTaskStatus() {
		return taskStatus;
	}


	/**
	 * @param taskStatus the taskStatus to set
	 */
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}


	/**
	 * @return the dueTime
	 */
	public Date getDueTime() {
		return dueTime;
	}


	/**
	 * @param dueTime the dueTime to set
	 */
	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}
	
}

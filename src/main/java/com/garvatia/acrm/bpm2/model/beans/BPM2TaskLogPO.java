package com.garvatia.acrm.bpm2.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程任务日志.
 */
public class BPM2TaskLogPO implements Serializable {

	private static final long serialVersionUID = 6906113823401977245L;
	//日志ID
	private String id = null;
	//任务ID
	private String taskID = null;
	//行为时间
	private Date actionTime = null;
	//执行者
	private String actionBy = null;
	//执行动作类型
	private String actionType = null;
	//执行前任务状态
	private String beforeState = null;
	//执行后任务状态
	private String afterState = null;
	//执行说明
	private String taskMemo = null;
	//任务截止日期
	private Date dueTime = null;

	/**
	 * 构造
	 */
	public BPM2TaskLogPO() {
		
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @return the actionTime
	 */
	public Date getActionTime() {
		return actionTime;
	}

	/**
	 * @param actionTime the actionTime to set
	 */
	public void setActionTime(Date actionTime) {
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
	 * @return the beforeState
	 */
	public String getBeforeState() {
		return beforeState;
	}

	/**
	 * @param beforeState the beforeState to set
	 */
	public void setBeforeState(String beforeState) {
		this.beforeState = beforeState;
	}

	/**
	 * @return the afterState
	 */
	public String getAfterState() {
		return afterState;
	}

	/**
	 * @param afterState the afterState to set
	 */
	public void setAfterState(String afterState) {
		this.afterState = afterState;
	}

	/**
	 * @return the taskMemo
	 */
	public String getTaskMemo() {
		return taskMemo;
	}

	/**
	 * @param taskMemo the taskMemo to set
	 */
	public void setTaskMemo(String taskMemo) {
		this.taskMemo = taskMemo;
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

/*
 * Holds one log entry for an interaction: who acted, when, the type of action, the state before
 * and after, and a remark. It has no behaviour beyond storing these values. Every field starts as
 * null, and the identifiers are kept as Strings, not numbers.
 */
package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 联系处理日志实体类（TBL_INTERACTION_LOG）.
 */
public class InteractionLogBean implements Serializable {
	private static final long serialVersionUID = -2201948216351337260L;

	/** 日志ID，由TBL_INTERACTION_LOG序列生成. */
	private String logID = null;

	/** 联系ID. */
	private String interactionID = null;

	/** 动作时间. */
	private Date actionTime = null;

	/** 动作执行人. */
	private String actionBy = null;

	/** 动作类型. */
	private String actionType = null;

	/** 动作前状态. */
	private String beforeState = null;

	/** 动作后状态. */
	private String afterState = null;

	/** 备注. */
	private String remark = null;

	public String getLogID() {
		return logID;
	}

	public void setLogID(String logID) {
		this.logID = logID;
	}

	public String getInteractionID() {
		return interactionID;
	}

	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}

	public String getActionBy() {
		return actionBy;
	}

	public void setActionBy(String actionBy) {
		this.actionBy = actionBy;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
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
}

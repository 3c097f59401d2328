package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 服务联系与事务主流程关联表主键类.
 */
public class InteractionCaseRelaPK implements Serializable {
	/**
	 * Changing this value makes keys serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6326088822976546446L;

	/** 事务流程实例ID. */
	private String caseID = null;

	/** 联系号. */
	private String interactionID = null;

	public InteractionCaseRelaPK() {
	}

	/**
	 * Arguments are case ID first, then interaction ID, the reverse of the order in
	 * InteractionCaseRelaBean's constructor.
	 */
	public InteractionCaseRelaPK(String caseID, String interactionID) {
		this.caseID = caseID;
		this.interactionID = interactionID;
	}

	/**
	 * @return the caseID
	 */
	public String getCaseID() {
		return caseID;
	}

	/**
	 * @param caseID
	 *            the caseID to set
	 */
	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return interactionID;
	}

	/**
	 * @param interactionID
	 *            the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}
}

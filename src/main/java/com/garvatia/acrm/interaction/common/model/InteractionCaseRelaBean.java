package com.garvatia.acrm.interaction.common.model;

import java.io.Serializable;

/**
 * 服务联系与事务主流程关联表bean
 *
 */
public class InteractionCaseRelaBean implements Serializable {
	private static final long serialVersionUID = 7493941560265786296L;
	/**
	 * Every accessor below delegates to pk, so it must not be set to null. Both constructors
	 * create it.
	 */
	public InteractionCaseRelaPK pk = null;

	/**
	 * The instID argument is stored as the case ID. Here the interaction comes first, while the
	 * key's two-argument constructor takes the case first.
	 */
	public InteractionCaseRelaBean(String interactionID, String instID) {
		pk = new InteractionCaseRelaPK();
		pk.setInteractionID(interactionID);
		pk.setCaseID(instID);
	}

	public InteractionCaseRelaBean() {
		pk = new InteractionCaseRelaPK();
	}

	/**
	 * @return the pk
	 */
	public InteractionCaseRelaPK getPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(InteractionCaseRelaPK pk) {
		this.pk = pk;
	}

	/**
	 * @return the caseID
	 */
	public String getCaseID() {
		return pk.getCaseID();
	}

	/**
	 * @param caseID
	 *            the caseID to set
	 */
	public void setCaseID(String caseID) {
		pk.setCaseID(caseID);
	}

	/**
	 * @return the interactionID
	 */
	public String getInteractionID() {
		return pk.getInteractionID();
	}

	/**
	 * @param interactionID
	 *            the interactionID to set
	 */
	public void setInteractionID(String interactionID) {
		pk.setInteractionID(interactionID);
	}
}

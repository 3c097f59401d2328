/*
 * Serializable two-part key made of an interaction ID and a campaign ID, filled either through the
 * two-argument constructor or field by field after the no-argument one, which leaves both null.
 */
package com.garvatia.acrm.interaction.post.model;

import java.io.Serializable;

public class InteractionDMRelaPK implements Serializable {
	private static final long serialVersionUID = 5468051303654677724L;
	private String interactionID = null; // 工单号
	private String campaignID = null; // 活动ID

	public InteractionDMRelaPK() {
	}

	public InteractionDMRelaPK(String interactionID, String campaignID) {
		this.interactionID = interactionID;
		this.campaignID = campaignID;
	}

	public String getInteractionID() {
		return interactionID;
	}
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getCampaignID() {
		return campaignID;
	}

}

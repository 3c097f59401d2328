/*
 * Pairs an interaction with a campaign through a composite key object; each ID accessor reads or
 * writes that key, so both constructors create one and setPk replaces it whole.
 */
package com.garvatia.acrm.interaction.post.model;

// 工单与营销案关联表
public class InteractionDMRelaBean {
	private InteractionDMRelaPK pk = null;

	public InteractionDMRelaBean() {
		pk = new InteractionDMRelaPK();
	}

	public InteractionDMRelaBean(String interactionID, String campaignID) {
		pk = new InteractionDMRelaPK(interactionID, campaignID);
	}

	public InteractionDMRelaPK getPk() {
		return pk;
	}

	/**
	 * A null key makes every ID getter and setter below fail.
	 */
	public void setPk(InteractionDMRelaPK pk) {
		this.pk = pk;
	}

	public String getInteractionID() {
		return pk.getInteractionID();
	}
	public void setInteractionID(String interactionID) {
		pk.setInteractionID(interactionID);
	}
	public String getCampaignID() {
		return pk.getCampaignID();
	}
	public void setCampaignID(String campaignID) {
		pk.setCampaignID(campaignID);
	}
	
}

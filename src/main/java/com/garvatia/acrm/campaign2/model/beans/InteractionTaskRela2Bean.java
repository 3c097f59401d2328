/*
 * Exposes the interaction ID and task ID of a held InteractionTaskRelaPK directly on this bean;
 * every ID accessor delegates to that key, which both constructors create, so replacing it with
 * null via setPk makes them throw.
 */
package com.garvatia.acrm.campaign2.model.beans;

public class InteractionTaskRela2Bean {
	
	private InteractionTaskRelaPK pk = null;

	public InteractionTaskRela2Bean()
	{
		this.pk = new InteractionTaskRelaPK();
	}
	
	public InteractionTaskRela2Bean(String interactionID,String taskID)
	{
		this.pk = new InteractionTaskRelaPK(interactionID,taskID);
	}
	
	public InteractionTaskRelaPK getPk() {
		return pk;
	}

	public void setPk(InteractionTaskRelaPK pk) {
		this.pk = pk;
	}

	public String getInteractionID() {
		return this.pk.getInteractionID();
	}
	
	public void setInteractionID(String interactionID) {
		this.pk.setInteractionID(interactionID);
	}
	
	public String getTaskID() {
		return this.pk.getTaskID();
	}

	public void setTaskID(String taskID) {
		this.pk.setTaskID(taskID);
	}
	
	
	
}

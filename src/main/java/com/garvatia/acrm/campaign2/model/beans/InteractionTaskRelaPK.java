/*
 * Composite key of an interaction ID and a task ID, both null until set; it is Serializable but
 * does not override equals or hashCode, so two keys with the same IDs compare by identity.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;

public class InteractionTaskRelaPK implements Serializable {
	
	private static final long serialVersionUID = 5468051303654677724L;
	
	private String interactionID = null;
	private String taskID = null;
	
	public InteractionTaskRelaPK()
	{
		
	}
	
	public InteractionTaskRelaPK(String interactionID,String taskID)
	{
		this.interactionID = interactionID;
		this.taskID = taskID;
	}
	
	public String getInteractionID() {
		return interactionID;
	}
	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	
	
	
}

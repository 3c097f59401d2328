/*
 * Serializable data holder for one call record, carrying call identifiers, phone numbers, agent,
 * skill group, timing, duration, transfer and status values, plus a nested InteractionBean for the
 * interaction the call belongs to. The constructor always creates that nested bean so it can be
 * filled in straight away. CallService.addCall reads the call fields to fill the nested bean, then
 * copies IDs back into this one. Equality and hashing depend only on callLogID.
 */
package com.garvatia.acrm.interaction.call.model;

import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.io.Serializable;
import java.util.Date;

public class CallBean implements Serializable {

	/**
	 * Fixed stream version ID; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long		serialVersionUID	= -734754512394315170L;
	/**
	 * The only field read by equals and hashCode, so two beans with the same callLogID count as
	 * the same call whatever their other fields hold; CallService.addCall fills it from a sequence
	 * when it is still null.
	 */
	private String					callLogID			= null;
	/**
	 * Filled by CallService.addCall with the ID of the nested interaction after that interaction
	 * has been inserted.
	 */
	private String					interactionID		= null;
	private String					callID				= null;
	private String					ucid				= null;
	/**
	 * Copied by CallService.addCall into the nested interaction's direction.
	 */
	private String					callDir				= null;
	private String					skillGroup			= null;
	private String					callerNum			= null;
	private String					calledNum			= null;
	/**
	 * Used by CallService.addCall as both the creator and the processor of the nested interaction.
	 */
	private String					agentID				= null;
	private String					agentExt			= null;
	/**
	 * Copied by CallService.addCall into the interaction's create time, while endTime becomes its
	 * process time.
	 */
	private Date					startTime			= null;
	private Date					endTime				= null;
	private Date					connTime			= null;
	/**
	 * Boxed so that null can mean no value, in contrast to a primitive defaulting to zero.
	 */
	private Long					talkDuration		= null;
	private Long					holdDuration		= null;
	/**
	 * Held as a String, not a boolean; nothing in this class limits which values it may take.
	 */
	private String					isConnected			= null;
	private String					isTransferred		= null;
	private String					transferredNum		= null;
	private String					droppedDevice		= null;
	private String					userData			= null;
	private String					recordAddr			= null;
	private String					statusCode			= null;
	private String					statusDesc			= null;

	/** interaction information **/
	private InteractionBean			interactionBean		= null;

	/** other information **/
	private String					skillGroupDesc		= null;

	/**
	 * default constructor
	 */
	public CallBean() {
		super();
		// Pre-creating the nested bean lets callers such as CallService.addCall call setters on
		// getInteractionBean() without a null check; calling setInteractionBean(null) later
		// removes that guarantee.
		this.interactionBean = new InteractionBean();
	}

	public String getCallLogID() {
		return callLogID;
	}

	public void setCallLogID(String callLogID) {
		this.callLogID = callLogID;
	}

	public String getInteractionID() {
		return interactionID;
	}

	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	public String getCallID() {
		return callID;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	public String getUcid() {
		return ucid;
	}

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}

	public String getCallDir() {
		return callDir;
	}

	public void setCallDir(String callDir) {
		this.callDir = callDir;
	}

	public String getSkillGroup() {
		return skillGroup;
	}

	public void setSkillGroup(String skillGroup) {
		this.skillGroup = skillGroup;
	}

	public String getCallerNum() {
		return callerNum;
	}

	public void setCallerNum(String callerNum) {
		this.callerNum = callerNum;
	}

	public String getCalledNum() {
		return calledNum;
	}

	public void setCalledNum(String calledNum) {
		this.calledNum = calledNum;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getAgentExt() {
		return agentExt;
	}

	public void setAgentExt(String agentExt) {
		this.agentExt = agentExt;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getConnTime() {
		return connTime;
	}

	public void setConnTime(Date connTime) {
		this.connTime = connTime;
	}

	public Long getTalkDuration() {
		return talkDuration;
	}

	public void setTalkDuration(Long talkDuration) {
		this.talkDuration = talkDuration;
	}

	public Long getHoldDuration() {
		return holdDuration;
	}

	public void setHoldDuration(Long holdDuration) {
		this.holdDuration = holdDuration;
	}

	public String getIsTransferred() {
		return isTransferred;
	}

	public void setIsTransferred(String isTransferred) {
		this.isTransferred = isTransferred;
	}

	public String getIsConnected() {
		return isConnected;
	}

	public void setIsConnected(String isConnected) {
		this.isConnected = isConnected;
	}

	public String getTransferredNum() {
		return transferredNum;
	}

	public void setTransferredNum(String transferredNum) {
		this.transferredNum = transferredNum;
	}

	public String getDroppedDevice() {
		return droppedDevice;
	}

	public void setDroppedDevice(String droppedDevice) {
		this.droppedDevice = droppedDevice;
	}

	public InteractionBean getInteractionBean() {
		return interactionBean;
	}

	public void setInteractionBean(InteractionBean interactionBean) {
		this.interactionBean = interactionBean;
	}

	public String getSkillGroupDesc() {
		return skillGroupDesc;
	}

	public void setSkillGroupDesc(String skillGroupDesc) {
		this.skillGroupDesc = skillGroupDesc;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setRecordAddr(String recordAddr) {
		this.recordAddr = recordAddr;
	}

	public String getRecordAddr() {
		return recordAddr;
	}

	@Override
	public int hashCode() {
		// With a null callLogID the result is 31 * 1 + 0 = 31, so every unsaved bean hashes alike
		// and, through equals, counts as equal to every other unsaved bean in a hash set.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((callLogID == null) ? 0 : callLogID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals a
		// plain CallBean even with the same callLogID.
		if (getClass() != obj.getClass())
			return false;
		CallBean other = (CallBean) obj;
		// A null callLogID matches only another null; otherwise String.equals decides.
		if (callLogID == null) {
			if (other.callLogID != null)
				return false;
		}
		else if (!callLogID.equals(other.callLogID))
			return false;
		return true;
	}

}

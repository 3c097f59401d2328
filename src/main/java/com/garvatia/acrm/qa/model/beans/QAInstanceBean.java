/*
 * Holds one QA instance as a serializable bean, with display-name fields beside the raw ID fields.
 * Setting the creator, updater or agent ID also resolves a user name through the application
 * context and stores it in the matching name field. Equality and hashing depend on qaID alone, so
 * two beans with the same qaID count as the same instance in sets and maps.
 */
package com.garvatia.acrm.qa.model.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.util.Tools;

import java.io.Serializable;

public class QAInstanceBean implements Serializable{

	private static final long serialVersionUID = 1439705434921459583L;
	
	/**
	 * Sole identity field for equals and hashCode; QAService fills it from the QA_INSTANCE
	 * sequence when it is blank before saving.
	 */
	private String qaID = null;
	private java.util.Date createTime = null;
	private String createBy = null;
	private java.util.Date updateTime = null;
	private String updateBy = null;
	private Long formID = null;
	private String agentID = null;
	private String qaSrc = null;
	private String srcID = null;
	private Float totalScore = null;
	private String generalRemark = null;
	
	//===冗余字段===
	private String qaSrcDesc = null;
	/**
	 * agentName, createByName and updateByName are filled as a side effect of the matching ID
	 * setters, while qaSrcDesc and formName change only through their own setters.
	 */
	private String agentName = null;
	private String createByName = null;
	private String updateByName = null;
	private String formName = null;
	
	public QAInstanceBean() {
		
	}
	
	public String getQaID() {
		return qaID;
	}
	public void setQaID(String qaID) {
		this.qaID = qaID;
	}
	public java.util.Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
		// The name is resolved once, when the ID is set, so a user renamed later keeps the old
		// name in this bean until the setter runs again.
		String createByName = SmartCRMAppContext.getAppContext().getUserName(createBy);
		// A blank lookup falls back to the raw ID, so an unknown user "u17" gives createByName
		// "u17" rather than an empty name; the name ends up null only when the ID and the lookup
		// are both null.
		if(Tools.isBlank(createByName))
			createByName = createBy;
		this.setCreateByName(createByName);
	}
	public java.util.Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(java.util.Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
		// Same lookup and fallback as setCreateBy, applied to the updater.
		String updateByName = SmartCRMAppContext.getAppContext().getUserName(updateBy);
		if(Tools.isBlank(updateByName))
			updateByName = updateBy;
		this.setUpdateByName(updateByName);
	}
	public Long getFormID() {
		return formID;
	}
	public void setFormID(Long formID) {
		this.formID = formID;
	}
	public String getAgentID() {
		return agentID;
	}
	public void setAgentID(String agentID) {
		this.agentID = agentID;
		// Same lookup and fallback as setCreateBy, applied to the agent; QAService calls none of
		// these ID setters except setUpdateBy.
		String agentName = SmartCRMAppContext.getAppContext().getUserName(agentID);
		if(Tools.isBlank(agentName))
			agentName = agentID;
		this.setAgentName(agentName);
	}
	public String getQaSrc() {
		return qaSrc;
	}
	public void setQaSrc(String qaSrc) {
		this.qaSrc = qaSrc;
	}
	public String getSrcID() {
		return srcID;
	}
	public void setSrcID(String srcID) {
		this.srcID = srcID;
	}
	public Float getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(Float totalScore) {
		this.totalScore = totalScore;
	}
	public String getGeneralRemark() {
		return generalRemark;
	}
	public void setGeneralRemark(String generalRemark) {
		this.generalRemark = generalRemark;
	}
	public String getQaSrcDesc() {
		return qaSrcDesc;
	}
	public void setQaSrcDesc(String qaSrcDesc) {
		this.qaSrcDesc = qaSrcDesc;
	}
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public String getCreateByName() {
		return createByName;
	}
	public void setCreateByName(String createByName) {
		this.createByName = createByName;
	}
	public String getUpdateByName() {
		return updateByName;
	}
	public void setUpdateByName(String updateByName) {
		this.updateByName = updateByName;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses qaID only, to stay consistent with equals; every bean with a null qaID
		// hashes to 31 (31 * 1 + 0).
		result = prime * result + ((qaID == null) ? 0 : qaID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain
		// QAInstanceBean, even with the same qaID.
		if (getClass() != obj.getClass())
			return false;
		QAInstanceBean other = (QAInstanceBean) obj;
		// Two beans that both have a null qaID are treated as equal, so unsaved instances collapse
		// into one entry in a set.
		if (qaID == null) {
			if (other.qaID != null)
				return false;
		} else if (!qaID.equals(other.qaID))
			return false;
		return true;
	}
	
}

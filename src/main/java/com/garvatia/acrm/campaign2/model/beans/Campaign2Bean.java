/*
 * Holds one campaign's configuration together with display labels for result pages. Identity rests
 * on campaignID alone through equals and hashCode. Natural ordering sorts by priority from highest
 * to lowest, then by numeric id from lowest to highest. fillDesc turns the status and launch-type
 * codes into labels from the application parameter context. Campaign2TaskUtil reads the type, id
 * and pack fields to decide what records to create.
 */
package com.garvatia.acrm.campaign2.model.beans;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.config.model.ParamBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Campaign2Bean implements Serializable, Cloneable, Comparable<Object>{
	/**
	 * Fixed so that serialized beans stay readable as long as the class shape stays compatible.
	 */
	private static final long serialVersionUID = -7202706400561875087L;
	/**
	 * Sole basis of equals and hashCode and the tie-breaker in compareTo, where it must parse as
	 * an int.
	 */
	private String campaignID = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private String campaignName = null;
	private String campaignDesc = null;
	/**
	 * Code that fillDesc resolves into campaignStatusDesc.
	 */
	private java.lang.String campaignStatus = null;
	/**
	 * Primary sort key in compareTo, where it is unboxed to int, so both compared beans need a
	 * non-null value.
	 */
	private Integer campaignPriority = null;
	private String dataLoadConditions = null;
	private Integer avoidHarassInterval = null;
	private java.lang.String avoidHarassStatus = null;
	private String excludeCampaigns = null;
	private String isAutoDedupTask = null;
	/**
	 * Code that fillDesc resolves into launchTypeDesc.
	 */
	private java.lang.String launchType = null;
	private Integer quotaPercent = null;
	private java.lang.String quotaStatus = null;
	private String quotaColumns = null;
	private java.lang.String isAutoAssignTask = null;
	private Long campaignProgramID = null;
	private Long surveyFormID = null;
	private Long qaFormID = null;
	private Long dataFormID = null;
	private Long layoutID = null;
	private Long exportConfigID = null;
	private java.lang.String surveyExpandCls = null;
	private java.lang.String preGenTaskExpandCls = null;//过程字段
	private java.lang.String postGenTaskExpandCls = null;//结果字段
	private Integer maxCallTimes = null;
	/**
	 * Campaign2TaskUtil.work compares this value with "OB", "DM" and "SMS" to pick what to create.
	 */
	private java.lang.String campaignType = null;
	private java.lang.String templateID = null;
	/**
	 * createDMTask requires a value above zero, together with a non-blank dmPackName, before it
	 * writes anything.
	 */
	private Long dmPackID = null;
	private String haveRight = null;
	private String groupCode = null;

	/*结果页面用到的字段*/
	private String campaignStatusDesc = null;
	/**
	 * Written by fillDesc; the other label fields are only set through their setters.
	 */
	private String launchTypeDesc = null;
	private String campaignProgramDesc = null;
	private String surveyFormDesc = null;
	private String qaFormDesc = null;
	private String dataFormDesc = null;
	private String layoutDesc = null;
	private String avoidHarassStatusDesc =null;
	private String excludeCampaignsDesc = null;
	private String quotaStatusDesc = null;
	private String quotaColumnsDesc = null;
	private String templateName = null;
	/**
	 * Must be non-blank for createDMTask to proceed past its pack check.
	 */
	private String dmPackName = null;
	/**
	 * Shared rather than copied by cloneMe, since Object.clone makes a shallow copy.
	 */
	private List<Map<String, Object>> goodList = null;
	
	/**
	 * Fills only the status and launch-type labels. Each code is looked up in its own parameter
	 * group, and the raw code is kept as the label when no parameter comes back; for example, a
	 * status "X" with no entry yields campaignStatusDesc "X".
	 */
	public void fillDesc() {
		ParamBean param = null;
		
		// A null or empty code leaves the matching label untouched, so a label set by an earlier
		// call or a setter survives.
		if( this.campaignStatus != null && this.campaignStatus.length() > 0){
			param = SmartCRMAppContext.getAppContext().getParam("24", this.campaignStatus);
			if(param != null){
				campaignStatusDesc = param.getNodeName();
			}else{
				campaignStatusDesc = this.campaignStatus;
			}
		}
		
		// Reuses the param variable from the status lookup; it is reassigned here before it is
		// read.
		if( this.launchType != null && this.launchType.length() > 0){
			param = SmartCRMAppContext.getAppContext().getParam("22", this.launchType);
			if(param != null){
				launchTypeDesc = param.getNodeName();
			}else{
				launchTypeDesc = this.launchType;
			}
		}
	}	
	
	public String getCampaignID() {
		return campaignID;
	}
	/**
	 * Changing the id changes equals and hashCode, so a bean should not be re-keyed while it sits
	 * in a hash set or used as a map key.
	 */
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public String getCampaignName() {
		return campaignName;
	}
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	public String getCampaignDesc() {
		return campaignDesc;
	}
	public void setCampaignDesc(String campaignDesc) {
		this.campaignDesc = campaignDesc;
	}
	public java.lang.String getCampaignStatus() {
		return campaignStatus;
	}
	public void setCampaignStatus(java.lang.String campaignStatus) {
		this.campaignStatus = campaignStatus;
	}
	public Integer getCampaignPriority() {
		return campaignPriority;
	}
	public void setCampaignPriority(Integer campaignPriority) {
		this.campaignPriority = campaignPriority;
	}

	public String getDataLoadConditions() {
		return dataLoadConditions;
	}
	public void setDataLoadConditions(String dataLoadConditions) {
		this.dataLoadConditions = dataLoadConditions;
	}
	public Integer getAvoidHarassInterval() {
		return avoidHarassInterval;
	}
	public void setAvoidHarassInterval(Integer avoidHarassInterval) {
		this.avoidHarassInterval = avoidHarassInterval;
	}
	public java.lang.String getAvoidHarassStatus() {
		return avoidHarassStatus;
	}
	public void setAvoidHarassStatus(java.lang.String avoidHarassStatus) {
		this.avoidHarassStatus = avoidHarassStatus;
	}
	public String getExcludeCampaigns() {
		return excludeCampaigns;
	}
	public void setExcludeCampaigns(String excludeCampaigns) {
		this.excludeCampaigns = excludeCampaigns;
	}
	public String getIsAutoDedupTask() {
		return isAutoDedupTask;
	}
	public void setIsAutoDedupTask(String isAutoDedupTask) {
		this.isAutoDedupTask = isAutoDedupTask;
	}
	public java.lang.String getLaunchType() {
		return launchType;
	}
	public void setLaunchType(java.lang.String launchType) {
		this.launchType = launchType;
	}
	public Integer getQuotaPercent() {
		return quotaPercent;
	}
	public void setQuotaPercent(Integer quotaPercent) {
		this.quotaPercent = quotaPercent;
	}
	public java.lang.String getQuotaStatus() {
		return quotaStatus;
	}
	public void setQuotaStatus(java.lang.String quotaStatus) {
		this.quotaStatus = quotaStatus;
	}
	public String getQuotaColumns() {
		return quotaColumns;
	}
	public void setQuotaColumns(String quotaColumns) {
		this.quotaColumns = quotaColumns;
	}
	public java.lang.String getIsAutoAssignTask() {
		return isAutoAssignTask;
	}
	public void setIsAutoAssignTask(java.lang.String isAutoAssignTask) {
		this.isAutoAssignTask = isAutoAssignTask;
	}
	public Long getCampaignProgramID() {
		return campaignProgramID;
	}
	public void setCampaignProgramID(Long campaignProgramID) {
		this.campaignProgramID = campaignProgramID;
	}
	public Long getSurveyFormID() {
		return surveyFormID;
	}
	public void setSurveyFormID(Long surveyFormID) {
		this.surveyFormID = surveyFormID;
	}
	public Long getQaFormID() {
		return qaFormID;
	}
	public void setQaFormID(Long qaFormID) {
		this.qaFormID = qaFormID;
	}
	public Long getDataFormID() {
		return dataFormID;
	}
	public void setDataFormID(Long dataFormID) {
		this.dataFormID = dataFormID;
	}
	public Long getLayoutID() {
		return layoutID;
	}
	public void setLayoutID(Long layoutID) {
		this.layoutID = layoutID;
	}
	public Long getExportConfigID() {
		return exportConfigID;
	}
	public void setExportConfigID(Long exportConfigID) {
		this.exportConfigID = exportConfigID;
	}
	public java.lang.String getSurveyExpandCls() {
		return surveyExpandCls;
	}
	public void setSurveyExpandCls(java.lang.String surveyExpandCls) {
		this.surveyExpandCls = surveyExpandCls;
	}
	public Integer getMaxCallTimes() {
		return maxCallTimes;
	}
	public void setMaxCallTimes(Integer maxCallTimes) {
		this.maxCallTimes = maxCallTimes;
	}
	public java.lang.String getCampaignType() {
		return campaignType;
	}
	/**
	 * Values other than the three checked by Campaign2TaskUtil.work make that method create
	 * nothing.
	 */
	public void setCampaignType(java.lang.String campaignType) {
		this.campaignType = campaignType;
	}
	
	public java.lang.String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(java.lang.String templateID) {
		this.templateID = templateID;
	}
	public Long getDmPackID() {
		return dmPackID;
	}
	public void setDmPackID(Long dmPackID) {
		this.dmPackID = dmPackID;
	}
	
	
	public String getHaveRight() {
		return haveRight;
	}
	public void setHaveRight(String haveRight) {
		this.haveRight = haveRight;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	/**
	 * Null until fillDesc or the setter runs; fillDesc leaves it null when campaignStatus is null
	 * or empty.
	 */
	public java.lang.String getCampaignStatusDesc() {
		return campaignStatusDesc;
	}
	public void setCampaignStatusDesc(java.lang.String campaignStatusDesc) {
		this.campaignStatusDesc = campaignStatusDesc;
	}
	public String getCampaignProgramDesc() {
		return campaignProgramDesc;
	}
	public void setCampaignProgramDesc(String campaignProgramDesc) {
		this.campaignProgramDesc = campaignProgramDesc;
	}
	public String getSurveyFormDesc() {
		return surveyFormDesc;
	}
	public void setSurveyFormDesc(String surveyFormDesc) {
		this.surveyFormDesc = surveyFormDesc;
	}
	public String getQaFormDesc() {
		return qaFormDesc;
	}
	public void setQaFormDesc(String qaFormDesc) {
		this.qaFormDesc = qaFormDesc;
	}

	public String getDataFormDesc() {
		return dataFormDesc;
	}
	public void setDataFormDesc(String dataFormDesc) {
		this.dataFormDesc = dataFormDesc;
	}
	public String getLayoutDesc() {
		return layoutDesc;
	}
	public void setLayoutDesc(String layoutDesc) {
		this.layoutDesc = layoutDesc;
	}
	
	public java.lang.String getLaunchTypeDesc() {
		return launchTypeDesc;
	}
	public void setLaunchTypeDesc(java.lang.String launchTypeDesc) {
		this.launchTypeDesc = launchTypeDesc;
	}
	public String getAvoidHarassStatusDesc() {
		return avoidHarassStatusDesc;
	}
	public void setAvoidHarassStatusDesc(String avoidHarassStatusDesc) {
		this.avoidHarassStatusDesc = avoidHarassStatusDesc;
	}
	public String getExcludeCampaignsDesc() {
		return excludeCampaignsDesc;
	}
	public void setExcludeCampaignsDesc(String excludeCampaignsDesc) {
		this.excludeCampaignsDesc = excludeCampaignsDesc;
	}
	public String getQuotaStatusDesc() {
		return quotaStatusDesc;
	}
	public void setQuotaStatusDesc(String quotaStatusDesc) {
		this.quotaStatusDesc = quotaStatusDesc;
	}
	public String getQuotaColumnsDesc() {
		return quotaColumnsDesc;
	}
	public void setQuotaColumnsDesc(String quotaColumnsDesc) {
		this.quotaColumnsDesc = quotaColumnsDesc;
	}
	
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getDmPackName() {
		return dmPackName;
	}
	public void setDmPackName(String dmPackName) {
		this.dmPackName = dmPackName;
	}
	public List<Map<String, Object>> getGoodList() {
		return goodList;
	}
	public void setGoodList(List<Map<String, Object>> goodList) {
		this.goodList = goodList;
	}

	/**
	 * Returns a shallow field-by-field copy typed as Object; because this class implements
	 * Cloneable, Object.clone does not throw for it.
	 */
	public Object cloneMe(){
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Orders by priority descending, then by numeric id ascending. For example, priority 5 against
	 * 3 gives -1, so the 5 sorts first. With equal priorities, ids "9" and "10" compare as 9 < 10
	 * and give -1, so "9" sorts before "10", unlike plain string order.
	 */
	public int compareTo(Object o) {
		int value = this.campaignPriority;
		// The cast throws ClassCastException when o is not a Campaign2Bean.
		int _value = ((Campaign2Bean)o).getCampaignPriority();
		
		if(value == _value){
			
			// Integer.valueOf throws NumberFormatException for an id that is not a whole number,
			// such as "C1".
			int thisCampaignID = Integer.valueOf(this.campaignID );
			int nextCampaignID =Integer.valueOf(((Campaign2Bean)o).getCampaignID());
			return thisCampaignID<nextCampaignID?-1:thisCampaignID==nextCampaignID?0:1;
			}
		// The comparison is reversed: the larger priority returns -1 so that it comes first.
		return value>_value?-1:value == _value?0:1;
	}
	/**
	 * Uses only campaignID, matching equals, so beans with the same id hash alike whatever their
	 * other fields hold; a null id contributes 0, giving 31 * 1 + 0 = 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.campaignID == null) ? 0 : this.campaignID.hashCode());
		return result;
	}
	/**
	 * Two beans are equal when both ids are null or the ids are equal strings; all other fields
	 * are ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This is an exact class check, so a subclass instance never equals a plain Campaign2Bean,
		// even with the same id.
		if (this.getClass() != obj.getClass())
			return false;
		final Campaign2Bean other = (Campaign2Bean) obj;
		if (this.campaignID == null) {
			if (other.campaignID != null)
				return false;
		} else if (!this.campaignID.equals(other.campaignID))
			return false;
		return true;
	}
	
	public java.lang.String getPreGenTaskExpandCls() {
	    return preGenTaskExpandCls;
	}
	public void setPreGenTaskExpandCls(java.lang.String preGenTaskExpandCls) {
	    this.preGenTaskExpandCls = preGenTaskExpandCls;
	}
	public java.lang.String getPostGenTaskExpandCls() {
	    return postGenTaskExpandCls;
	}
	public void setPostGenTaskExpandCls(java.lang.String postGenTaskExpandCls) {
	    this.postGenTaskExpandCls = postGenTaskExpandCls;
	}
}

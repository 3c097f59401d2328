/*
 * Holds one data-load rule of a campaign: the rule ID, the owning campaign's ID plus an optional
 * Campaign2Bean reference, a description, and a duration type with an integer value. The
 * scheduling task reads getRuleID() from each rule to fetch its load conditions.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;

public class Campaign2DataLoadRuleBean implements Serializable {
	private static final long serialVersionUID = -990415044797093035L;
	
	private String ruleID = null;
	private String campaignID = null;
	private String ruleDesc = null;
	private String duraType = null;
	private Integer duraValue = null;
	
	/**
	 * Set separately from campaignID, so nothing here keeps the two in step.
	 */
	private Campaign2Bean campaign = null;
	
	public String getRuleID() {
		return ruleID;
	}
	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getRuleDesc() {
		return ruleDesc;
	}
	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}
	public String getDuraType() {
		return duraType;
	}
	public void setDuraType(String duraType) {
		this.duraType = duraType;
	}
	public Integer getDuraValue() {
		return duraValue;
	}
	public void setDuraValue(Integer duraValue) {
		this.duraValue = duraValue;
	}
	public Campaign2Bean getCampaign() {
		return campaign;
	}
	public void setCampaign(Campaign2Bean campaign) {
		this.campaign = campaign;
	}
	
	
}

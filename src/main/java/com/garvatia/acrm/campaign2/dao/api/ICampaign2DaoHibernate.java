/*
 * Declares the Hibernate-backed data access for campaign programs, campaigns, task statuses,
 * quotas, campaign tasks with their logs and history, links between interactions and tasks, and
 * data load rules with their conditions. getCampaignTaskCount is the only method that declares no
 * checked exception; every other method declares throws Exception. In Campaign2DaoHibernate, the
 * single-row lookups by name or key return the first match or null, and the list methods return
 * whatever the query finds.
 */
package com.garvatia.acrm.campaign2.dao.api;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadConditionBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadRuleBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2QuotaBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskHistoryBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.model.beans.InteractionTaskRela2Bean;

import java.util.Date;
import java.util.List;

public interface ICampaign2DaoHibernate {

	/**
	 * progName is matched as a substring. A blank name returns every program.
	 */
	public List<CamProgram> getCamProgramList(String progName) throws Exception;
	public CamProgram getCamProgram(Long camProgID) throws Exception;
	/**
	 * Returns the first program whose name equals progName exactly, or null when none does.
	 */
	public CamProgram getCamProgramByProgName(String progName) throws Exception;
	public void saveOrUpdateCamProgram(CamProgram camProg) throws Exception;
	public void deleteCamProgram(CamProgram camProg) throws Exception;
	
	/**
	 * Lists campaigns whose status is "1" and whose data load conditions are set.
	 */
	public List<Campaign2Bean> getAutoLaunchCampaignList() throws Exception;
	
	/**
	 * Both filters are optional, and a blank argument drops that filter. The name is trimmed and
	 * matched as a substring, while the status must match exactly.
	 */
	public List<Campaign2Bean> getCampaignList(String campaignName, String campaignStatus) throws Exception;
	
	public List<Campaign2Bean> getCampaignListByProgramID(Long camProgramID) throws Exception;
	
	public Campaign2Bean getCampaign(String campaignID) throws Exception;
	
	public void addCampaign(Campaign2Bean campaign) throws Exception;
	
	public void modifyCampaign(Campaign2Bean campaign) throws Exception;
	
	public void deleteCampaign(Campaign2Bean campaign) throws Exception;
	
	public List<Campaign2TaskStatusBean> getTaskStatusList() throws Exception;
	
	public Campaign2TaskStatusBean getTaskStatus(String statusCode) throws Exception;

	/**
	 * Returns the campaign's quotas whose remaining amount (amount minus finished) is above zero
	 * and no larger than the reserved amount.
	 */
	public List<Campaign2QuotaBean> getNotMeetQuotaList(String campaignID) throws Exception;
	
	/**
	 * Deletes, in one bulk statement, every quota that has this campaign and batch number.
	 */
	public void clearQuotaList(String campaignID, String batchNum) throws Exception;
	
	public Campaign2QuotaBean getQuota(String quotaID) throws Exception;
	
	//得到指定名额
	public Campaign2QuotaBean getQuota(String campaignID, String dataLoadConditions, String quotaKey) throws Exception;
	/**
	 * Returns the first quota with that campaign and key. It returns null when quotaKey is null or
	 * when nothing matches.
	 */
	public Campaign2QuotaBean getQuota(String campaignID, String quotaKey) throws Exception;
	
	public void addQuota(Campaign2QuotaBean quotaBean) throws Exception;
	
	public void modifyQuota(Campaign2QuotaBean quotaBean) throws Exception;
	
	public void deleteQuota(Campaign2QuotaBean quotaBean) throws Exception;
	
	public Campaign2TaskBean getCampaignTask(String taskID) throws Exception;
	
	public void addCampaignTask(Campaign2TaskBean taskBean) throws Exception;
	
	public void modifyCampaignTask(Campaign2TaskBean taskBean) throws Exception;
	
	public void deleteCampaignTask(Campaign2TaskBean taskBean) throws Exception;
	
	/**
	 * Counts the tasks of one campaign. taskStatus may be a comma-separated list, and each blank
	 * or null filter is skipped.
	 */
	public int getCampaignTaskCount(String campaignID, String taskStatus, String userID, Date lastCallTimeFrom, Date lastCallTimeTo, String custID, String dataID );
	
	/**
	 * Log entries are returned oldest first, ordered by action time.
	 */
	public List<Campaign2TaskLogBean> getCampaignTaskLog(String taskID, String actionType) throws Exception;
	
	public List<Campaign2TaskLogBean> getCampaignTaskLog(String taskID) throws Exception;
	
	public void addCampaignTaskLog(Campaign2TaskLogBean taskLogBean) throws Exception;
	
	public void addCampaignTaskHistory(Campaign2TaskHistoryBean taskHistoryBean) throws Exception;
	
	/**
	 * Uses saveOrUpdate, so the same call stores a new link or updates an existing one.
	 */
	public void saveInteractionTaskRelaBean(InteractionTaskRela2Bean relaBean) throws Exception;
	
	/**
	 * 加载活动加载名单规则
	 * @param ruleID 规则ID
	 */
	public Campaign2DataLoadRuleBean getCampaignDataLoadRule(String ruleID) throws Exception;
	
	/**
	 * 加载指定活动的名单筛选规则。
	 * 
	 * @param campaignID  活动ID
	 */
	public List<Campaign2DataLoadRuleBean> getCampaignDataLoadRules(String campaignID) throws Exception;
	
	/**
	 * 加载指定活动筛选规则的条件。
	 * 
	 * @param ruleID
	 */
	public List<Campaign2DataLoadConditionBean> getCampaignDataLoadConsitions(String ruleID) throws Exception;
	
}

/*
 * Declares the JDBC-side queries that work across a list of campaigns, filter by form items, sort,
 * or return one page through a Pager. Every method declares throws Exception. Most list methods
 * take the campaigns to search as a List of Campaign2Bean, so one call can cover several campaigns
 * at once.
 */
package com.garvatia.acrm.campaign2.dao.api;

import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2QuotaBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ICampaign2DaoJdbc {

	/**
	 * Counts a customer's tasks across several campaigns with a single last call time. The
	 * Hibernate getCampaignTaskCount counts within one campaign and takes a time range.
	 */
	public int getCustTaskCount(List<Campaign2Bean> listCampaigns, String taskStatus, String custID, Date lastCallTime) throws Exception;

	//获到指定活动任务列表
	public List<Campaign2TaskBean> getCampaignTaskList(List<Campaign2Bean> listCampaigns, String taskStatus, String isEnabled, String userID,
													   Date dateCreateTimeFrom, Date dateCreateTimeTo, Date dateCallTimeFrom, Date dateCallTimeTo, String custID, String qaResult, String quotaKey, String batchNum,
													   Integer callCount,List<DFL2FormItemBean> queryDataItemList, List<DFL2FormSortItemBean> orderItemList, Map<String,Campaign2QuotaBean> quotaMap,Pager pager ) throws Exception;
	
	//得到关联互动任务的活动任务列表
	public List<Campaign2TaskBean> getCampaignTaskListByInteractionID(String interactionID) throws Exception;
	
	//得到用户待操作的预约任务列表
	public List<Campaign2TaskBean> getUserAppointCampaignTasks(List<Campaign2Bean> listCampaigns, String userID, String dueTime, Pager pager) throws Exception;
	
	//得到到期提醒的预约任务
	public List<Campaign2TaskBean> getDueTimeCampaignTasks(List<Campaign2Bean> listCampaigns, String userID, String dueTime, Pager pager) throws Exception;

	/**
	 * Does the reverse of getCampaignTaskListByInteractionID: it goes from one task to its
	 * interactions.
	 */
	public List<InteractionBean> getInteractionsByTaskID(String taskID) throws Exception;
	
	
	//删除指定活动相应得数据
	public void deleteCampaign(String campaignID) throws Exception;

	/**
	 * Quotas limited to the listed campaigns, filtered by batch number, quota key and whether the
	 * quota is finished, and paged.
	 */
	public List<Campaign2QuotaBean> getQuotaList(List<Campaign2Bean> listCampaigns, String batchNum, String quotaKey, String isFinished,
		Pager pager) throws Exception;


}

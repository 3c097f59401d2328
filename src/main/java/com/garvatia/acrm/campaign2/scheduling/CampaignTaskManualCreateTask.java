/*
 * Scheduled job that turns rows of configured data tables into campaign tasks. run() loads enabled
 * campaigns and calls createTask for each data-load rule of each. createTask builds a SELECT from
 * the rule's conditions and checks each returned customer for open or recently handled tasks. For
 * each allowed row it inserts a task and a "create" log entry, and it writes the outcome back to
 * the source row. The three services are fetched from the Spring context when the object is
 * constructed, so the context must be ready first.
 */
package com.garvatia.acrm.campaign2.scheduling;

import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.Campaign2Constants;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadConditionBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2DataLoadRuleBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskLogBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CampaignTaskManualCreateTask extends ScheduleTask {
	private static Log logger = LogFactory.getLog(CampaignTaskManualCreateTask.class);
	
	private ICampaign2Service campaign2Service = (ICampaign2Service) SpringContextUtil.getBean("campaign2Service");
	private IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
	private ISequenceService sequenceService = (ISequenceService)SpringContextUtil.getBean("sequenceService");
	
	public CampaignTaskManualCreateTask()
	{
		
	}
	
	@Override
	public boolean run(ScheduleTaskBean scheduleTask) throws Exception {
		String strErrMsg = null;
		
		List<Campaign2Bean> campaignList = this.campaign2Service.getCampaignList(null, Campaign2Constants.Campaign_Status_enabled);
		if (campaignList == null || campaignList.size() == 0)
		{
			strErrMsg = String.format("no campaign found");
			logger.info(strErrMsg);
			return false;
		}
		
		
		for(int iCamIdx = 0; iCamIdx < campaignList.size(); iCamIdx++)
		{
			Campaign2Bean campaign = campaignList.get(iCamIdx);
			
			List<Campaign2DataLoadRuleBean> dataLoadRuleList = campaign2Service.getCampaignDataLoadRules(campaign.getCampaignID());
			if (dataLoadRuleList == null || dataLoadRuleList.size() == 0)
			{
				strErrMsg = String.format("no campaign dataload rule found");
				logger.info(strErrMsg);
				continue;
			}
			
			for(int iRuleIdx = 0; iRuleIdx < dataLoadRuleList.size(); iRuleIdx++)
			{
				Campaign2DataLoadRuleBean dataLoadRuleBean = dataLoadRuleList.get(iRuleIdx);
				this.createTask(campaign, dataLoadRuleBean, "system");
			}
			
		}
		
		return true;
	}
	
	/**
	 * Returns the number of tasks created for one rule, or 0 when the rule yields no table or no
	 * matching rows; any exception is logged and rethrown wrapped in a new Exception.
	 */
	public int createTask(Campaign2Bean campaign,Campaign2DataLoadRuleBean dataLoadRuleBean,String userID)throws Exception
	{
		// Wrapped in a list because getCustTaskCount takes a campaign list; only this campaign is
		// passed to the duplicate checks.
		List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>();
		campaignList.add(campaign);
		try
		{
			String quotaColumns = "";
			// Quota columns apply only when quotaPercent is strictly between 0 and 100; entries
			// are trimmed and blanks dropped, so " AGE, ,CITY" becomes "AGE,CITY". Otherwise the
			// string stays empty and each row gets an empty quota key.
			if(campaign.getQuotaPercent() != null && campaign.getQuotaPercent().intValue() > 0 && campaign.getQuotaPercent().intValue() < 100)
			{
				if (campaign.getQuotaColumns() != null && campaign.getQuotaColumns().length() > 0 && !"null".equals(campaign.getQuotaColumns()))
				{
					String[] arrQuotaColumn = campaign.getQuotaColumns().split(",");
					for(int iColIdx = 0; iColIdx < arrQuotaColumn.length; iColIdx++)
					{
						String qutotaColumn = arrQuotaColumn[iColIdx].trim();
						if (qutotaColumn.length() > 0)
						{
							if (quotaColumns.length() > 0)
							{
								quotaColumns = quotaColumns + ",";
							}
							
							quotaColumns = quotaColumns + qutotaColumn;
						}
					}
				}
			}
			
			int nTotalTaskCount = 0;
			
			String dataTableCode = null;
			String strLimits = "";
			
			List<Campaign2DataLoadConditionBean> dataLoadConditionList = this.campaign2Service.getCampaignDataLoadConsitions(dataLoadRuleBean.getRuleID());
			if (dataLoadConditionList != null && dataLoadConditionList.size() > 0)
			{
				// The table comes from the first condition only; table codes of later conditions
				// are ignored.
				dataTableCode = dataLoadConditionList.get(0).getTableCode();
				
				for(int IConditionIdx = 0; IConditionIdx < dataLoadConditionList.size(); IConditionIdx++)
				{
					Campaign2DataLoadConditionBean dataLoadConditionBean = dataLoadConditionList.get(IConditionIdx);
					// Each condition adds " connSymbol column operator value", so (AND, AGE, >,
					// 30) then (OR, CITY, =, 'X') give " AND AGE > 30 OR CITY = 'X'"; null parts
					// appear as the text "null".
					strLimits = strLimits + " " + 
							dataLoadConditionBean.getConnSymbol() + " " +
							dataLoadConditionBean.getColumnCode() + " " +
							dataLoadConditionBean.getOperator() + " " +
							dataLoadConditionBean.getColumnValue();
				}
			}
			
			String strSQL = null;
			if (dataTableCode != null && dataTableCode.length() > 0)
			{
				
				// TBL_CUSTOMER rows are selected without ID and are not written back afterwards;
				// any other table is read by ID, CUST_ID and BATCH_NUM and later updated through
				// TASK_CREATED, TASK_ID and TASK_ERRCODE.
				if ("TBL_CUSTOMER".equals(dataTableCode))
				{
					strSQL = "SELECT CUST_ID,BATCH_NUM";
				}
				else
				{
					strSQL = "SELECT ID,CUST_ID,BATCH_NUM";
				}
				
				if (quotaColumns.length() > 0)
				{
					strSQL = strSQL + "," +quotaColumns;
				}
				
				strSQL = strSQL + " FROM " + dataTableCode;
				
				if (strLimits != null && strLimits.length() > 0)
				{
					strLimits = strLimits.trim();
					// A clause starting with the whole word AND or and is appended after "1=1" as
					// is; otherwise " AND " is inserted, so "AGE > 30" and "AND AGE > 30" both end
					// as "WHERE 1=1 AND AGE > 30". (?s) lets .* span line breaks.
					if (strLimits.matches("(?s)(AND|and)\\b.*"))
					{
						strSQL = strSQL + " WHERE 1=1 " + strLimits;
					}
					else
					{
						strSQL = strSQL + " WHERE 1=1 AND " + strLimits;
					}
				}
			}
			
			if (strSQL == null || strSQL.length() == 0)
			{
				return 0;
			}
			
			List<Map<String, Object>> retList = this.jdbcService.selectForList(strSQL);
			if (retList == null || retList.size() == 0)
			{
				return 0;
			}
			
			for(int iRecIdx = 0; iRecIdx < retList.size(); iRecIdx++)
			{
				Map<String,Object> recordMap = retList.get(iRecIdx);
				
				Object objCustID = recordMap.get("CUST_ID");
				Object objDataID = recordMap.get("ID");
				Object objBatchNum = recordMap.get("BATCH_NUM");
				
				String dataID = null;
				String batchNum =null;
				if (objDataID != null)
				{
					dataID = objDataID.toString();
				}
				if (objBatchNum != null)
				{
					batchNum = objBatchNum.toString();
				}
				
				String quotaKey = "";
				// Joins each quota column's value in column order with the separator; one null
				// value makes the whole key null, so AGE=30 with CITY=null gives null rather than
				// "30".
				if (quotaColumns.length() > 0)
				{
					String[] arrQuotaColumn = quotaColumns.split(",");
					
					for(int iQuotaColNo = 0; iQuotaColNo < arrQuotaColumn.length; iQuotaColNo++)
					{
						Object objValue = recordMap.get(arrQuotaColumn[iQuotaColNo]);
						if (objValue == null)
						{
							quotaKey = null;
							break;
						}
						
						if (quotaKey.length() > 0) 
						{
							quotaKey = quotaKey + "\u32a3"; //加入一个特殊字符作为间隔符
						}
						
						quotaKey = quotaKey + objValue.toString();
					}
				}
				
				String custID = null;
				boolean bCanCreateTask = true;
				String createErrCode = Campaign2Constants.Task_create_err_noError;
				// A row without CUST_ID skips both duplicate checks and always gets a task with a
				// null custID.
				if (objCustID != null)
				{
					custID = objCustID.toString();
					String strTaskStatus = "1,2";//已生产、分配，视为任务一轮未联系
					
					int unContactedTaskCount = campaign2Service.getCustTaskCount(campaignList,strTaskStatus,custID,null);
					
					if (unContactedTaskCount > 0)
					{
						bCanCreateTask = false;
						createErrCode = Campaign2Constants.Task_create_err_deduplicateUncontactTask;
					}
					
					// Runs only if the first check passed and the campaign sets a positive
					// interval: the date passed is now minus that many days in GMT+8, so an
					// interval of 7 passes the moment exactly seven days ago, together with the
					// campaign's avoid statuses.
					if (bCanCreateTask && campaign.getAvoidHarassInterval() != null && campaign.getAvoidHarassInterval().intValue() > 0)
					{
						
						Calendar gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
						gmtlocal.setTime(new Date());
						gmtlocal.add(Calendar.DATE, -campaign.getAvoidHarassInterval());
						
						// Strips one leading and one trailing comma, so ",3,4," becomes "3,4"; a
						// null status list becomes "".
						String strAvoidStatus = campaign.getAvoidHarassStatus() == null ? "" : campaign.getAvoidHarassStatus();
						if (strAvoidStatus.startsWith(","))
						{
							strAvoidStatus = strAvoidStatus.substring(1);
						}
						
						if (strAvoidStatus.endsWith(","))
						{
							strAvoidStatus = strAvoidStatus.substring(0,strAvoidStatus.length()-1);
						}
						
						int unExcludeTaskCount = campaign2Service.getCustTaskCount(campaignList, strAvoidStatus, custID, gmtlocal.getTime());
						if (unExcludeTaskCount > 0)
						{
							bCanCreateTask = false;
							createErrCode = Campaign2Constants.Task_create_err_deduplicateAvoidStatus;
						}
					}
				}
				
				String taskID = null;
				
				if (bCanCreateTask) //可以产生任务
				{
	
					Campaign2TaskBean taskBean = new Campaign2TaskBean();
					
					taskID = sequenceService.getNewSeq("CAMPAIGN2_TASK", 1);
					taskBean.setTaskID(taskID);
					
					taskBean.setBatchNum(batchNum);//从数据记录中带出
					taskBean.setCreateTime(new Date());
					taskBean.setCreateBy(userID);
					taskBean.setUpdateTime(new Date());
					taskBean.setUpdateBy(userID);
					taskBean.setCampaignID(campaign.getCampaignID());
					taskBean.setDataID(dataID);
		
					taskBean.setCustID(custID);
					
					taskBean.setTaskStatus(Campaign2Constants.Task_Status_NotAssigned);//初始状态
					taskBean.setCallCount(0);
					
					taskBean.setQuotaKey(quotaKey);
					taskBean.setIsEnabled("1");
					
					this.campaign2Service.addCampaignTask(taskBean);
					
					nTotalTaskCount ++;
					
					//add task log
					Campaign2TaskLogBean logBean = new Campaign2TaskLogBean();
					
					logBean.setLogID(sequenceService.getNewSeq("CAMPAIGN2_TASK_LOG", 1));
					logBean.setTaskID(taskBean.getTaskID());
					logBean.setActionTime(new Date());
					logBean.setActionType("create");
					logBean.setActionBy(userID);
					logBean.setBeforeState("");
					logBean.setAfterState(Campaign2Constants.Task_Status_NotAssigned);
					
					this.campaign2Service.addCampaignTaskLog(logBean);
				}
				
				String strSql = null;
				// Every processed row of a non-customer table is marked: created rows get
				// TASK_CREATED '1', the new task ID and error code '0'; blocked rows get '0' and
				// the reason code chosen above.
				if (!"TBL_CUSTOMER".equals(dataTableCode))
				{
					if (bCanCreateTask)
					{
						strSql = "UPDATE "+dataTableCode+" SET "+ 
										 "TASK_CREATED='1',TASK_ID='"+taskID+"',TASK_ERRCODE='0' WHERE ID='"+ dataID +"'";
					}
					else
					{
						strSql = "UPDATE "+dataTableCode+" SET "+ 
										 "TASK_CREATED='0',TASK_ERRCODE='"+createErrCode+"' WHERE ID='"+ dataID +"'";
					}
					
					this.jdbcService.executeSQL(strSql);
				}
			}
			
			logger.info("活动"+campaign.getCampaignName()+"生成任务数量:"+ nTotalTaskCount);
			
			return nTotalTaskCount;
		}
		catch(Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}
}

/*
 * Manages marketing campaigns, their call-task lists, quotas, task logs and data-load rules. It
 * does this by delegating to a Hibernate DAO, a JDBC DAO, a generic JDBC service, a sequence
 * service and a DFL2 data service, all injected through setters before any method runs. Most
 * methods forward one call and rethrow any failure wrapped in a plain Exception after logging it.
 * createCampaignTaskDFL turns form records into tasks and writes one history row per record. Along
 * the way it stores a QUOTA_KEY on each task. createOrRefreshQuotaList later groups the enabled
 * tasks of a batch by that key, writes one quota row per key, disables tasks whose key received
 * zero quota and updates a report log.
 */
package com.garvatia.acrm.campaign2.services;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.campaign2.dao.api.ICampaign2DaoHibernate;
import com.garvatia.acrm.campaign2.dao.api.ICampaign2DaoJdbc;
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
import com.garvatia.acrm.campaign2.util.TaskPostProcHandler;
import com.garvatia.acrm.campaign2.util.TaskPreProcHandler;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.sequence.model.SequenceBean;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Every collaborator field starts null and is never checked here, so each must be injected before
 * a method that uses it is called, otherwise the call fails with a NullPointerException.
 */
public class Campaign2Service implements ICampaign2Service{
	private Logger logger = Logger.getLogger(Campaign2Service.class);
	private ICampaign2DaoHibernate campaign2DaoHibernate = null;
	public ICampaign2DaoHibernate getCampaign2DaoHibernate() {
		return campaign2DaoHibernate;
	}
	public void setCampaign2DaoHibernate(ICampaign2DaoHibernate campaign2DaoHibernate) {
		this.campaign2DaoHibernate = campaign2DaoHibernate;
	}

	private ICampaign2DaoJdbc campaign2DaoJdbc = null;
	public ICampaign2DaoJdbc getCampaign2DaoJdbc() {
		return campaign2DaoJdbc;
	}
	public void setCampaign2DaoJdbc(ICampaign2DaoJdbc campaign2DaoJdbc) {
		this.campaign2DaoJdbc = campaign2DaoJdbc;
	}
	
	private IJDBCService jdbcService = null;
	public IJDBCService getJdbcService() {
		return jdbcService;
	}
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}
	
	private ISequenceService sequenceService = null;
	public ISequenceService getSequenceService() {
		return sequenceService;
	}
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	private IDFL2DataService dfl2DataService = null;
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	
	@Override
	public List<CamProgram> getCamProgramList(String progName)
			throws Exception {
		// Like most methods below, any DAO failure is logged and rethrown as a new Exception whose
		// cause is the original, so callers must unwrap getCause() to see the real error type.
		try{
			return campaign2DaoHibernate.getCamProgramList(progName);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public CamProgram getCamProgram(Long camProgID)
			throws Exception {
		try{
			return campaign2DaoHibernate.getCamProgram(camProgID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public CamProgram getCamProgramByProgName(String progName) throws Exception{
		try{
			return campaign2DaoHibernate.getCamProgramByProgName(progName);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void saveOrUpdateCamProgram(CamProgram camProg) throws Exception{
		try{
			campaign2DaoHibernate.saveOrUpdateCamProgram(camProg);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteCamProgram(Long camProgID) throws Exception{
		try{
			// Loading first means an unknown id is a silent no-op rather than a delete call on
			// null.
			CamProgram camProg = campaign2DaoHibernate.getCamProgram(camProgID);
			if(camProg != null)
				campaign2DaoHibernate.deleteCamProgram(camProg);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public void deleteCamProgram(CamProgram camProg) throws Exception{
		try{
			campaign2DaoHibernate.deleteCamProgram(camProg);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<Campaign2Bean> getAutoLaunchCampaignList() throws Exception {
		try{
			return campaign2DaoHibernate.getAutoLaunchCampaignList();
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public List<Campaign2Bean> getCampaignList(String campaignName, String campaignStatus) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignList(campaignName, campaignStatus);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<Campaign2Bean> getCampaignListByProgramID(Long camProgramID) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignListByProgramID(camProgramID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public Campaign2Bean getCampaign(String campaignID) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaign(campaignID);
		}
		catch(Exception ex){
			// Passing the exception as the second argument makes log4j print the stack trace,
			// unlike logger.error(ex), which logs only its string form.
			logger.error("" , ex);
			throw new Exception(ex);
		}		
	}
	
	/**
	 * Fills display names on the given campaign and returns that same instance; unlike its
	 * neighbours it has no try block, so query failures propagate unwrapped and unlogged.
	 */
	@Override
    public Campaign2Bean setCampaignProperty(Campaign2Bean campaign) throws Exception{
		List<Map<String, Object>> result = null;
		// The pack id is numeric, so it is concatenated without quotes; a null or non-positive id
		// skips the lookup and leaves the pack name as it was.
		if(campaign.getDmPackID() != null && campaign.getDmPackID() > 0){
			result = jdbcService.selectForList(
					"SELECT PACK_NAME  FROM DM_GOOD_PACK WHERE PACK_ID  = " + campaign.getDmPackID());
			// Only the first row is used; no match leaves the existing name unchanged rather than
			// clearing it.
			if(result != null && result.size() > 0){
				campaign.setDmPackName((String) result.get(0).get("PACK_NAME"));
			}
		}
			
		if(!Tools.isBlank(campaign.getTemplateID()) ){
			// The template id is a string literal, so single quotes in it are doubled by
			// escapeSqlLiteral before it is embedded in the SQL.
			result = jdbcService.selectForList(
					"SELECT TEMPLATE_NAME FROM TBL_CONFIG_TEMPLATE WHERE TEMPLATE_ID = '" + escapeSqlLiteral(campaign.getTemplateID()) + "'");
			if(result != null && result.size() > 0){
				campaign.setTemplateName((String) result.get(0).get("TEMPLATE_NAME"));
			}
		}	
		
	    return campaign;
	}

	@Override
	public void addCampaign(Campaign2Bean campaign) throws Exception {
		try{
			campaign2DaoHibernate.addCampaign(campaign);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void modifyCampaign(Campaign2Bean campaign) throws Exception {
		try{
			campaign2DaoHibernate.modifyCampaign(campaign);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public void deleteCampaign(String campaignID) throws Exception {
		try{
			// Deletion goes through the JDBC DAO, not the Hibernate one used for adding and
			// modifying campaigns.
			campaign2DaoJdbc.deleteCampaign(campaignID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public List<Campaign2TaskStatusBean> getTaskStatusList() throws Exception {
		try{
			return campaign2DaoHibernate.getTaskStatusList(); 
		}
		catch(Exception ex){
			// This method and getTaskStatus also print the stack trace to standard error in
			// addition to logging it.
			ex.printStackTrace();
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public Campaign2TaskStatusBean getTaskStatus(String statusCode) throws Exception {
		try{
			return campaign2DaoHibernate.getTaskStatus(statusCode);
		}
		catch(Exception ex){
			ex.printStackTrace();
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public List<Campaign2QuotaBean> getNotMeetQuotaList(String campaignID) throws Exception {
		try{
			return campaign2DaoHibernate.getNotMeetQuotaList(campaignID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public List<Campaign2QuotaBean> getQuotaList(List<Campaign2Bean> campaignList, String batchNum, String quotaKey, String isFinished, Pager pager) throws Exception{
		try{
			return campaign2DaoJdbc.getQuotaList(campaignList, batchNum, quotaKey, isFinished, pager);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}	
	
	@Override
	public Campaign2QuotaBean getQuota(String campaignID, String dataLoadConditions, String quotaKey) throws Exception{
		try{
			return campaign2DaoHibernate.getQuota(campaignID, dataLoadConditions, quotaKey);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	@Override
	public Campaign2QuotaBean getQuota(String campaignID, String quotaKey) throws Exception{
		try{
			return campaign2DaoHibernate.getQuota(campaignID, quotaKey);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}

	@Override
	public Campaign2QuotaBean getQuota(String quotaID) throws Exception {
		try{
			return campaign2DaoHibernate.getQuota(quotaID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	/**
	 * Builds quota rows for one campaign batch from the tasks already generated, then disables
	 * tasks whose key earned no quota. A blank or all-empty quota column setting makes it return
	 * without any database access.
	 */
	@Override
	public void createOrRefreshQuotaList(Campaign2Bean campaign, String batchNum, String userID)throws Exception{
		//获取配额字段
		String strQuotaColumns = "";
		if(campaign.getQuotaColumns() != null && campaign.getQuotaColumns().length() > 0){
			// Empty entries are dropped when rejoining, e.g. ",A,,B" becomes "A,B"; the result
			// only decides whether to continue, since grouping uses the QUOTA_KEY already stored
			// on each task.
			String[] arrQuotaColum = campaign.getQuotaColumns().split(",");
			for(int iColIdx=0; iColIdx<arrQuotaColum.length; iColIdx++){
				if(arrQuotaColum[iColIdx].length() == 0)
					continue;
				if(strQuotaColumns.length() > 0)
					strQuotaColumns += ",";
				strQuotaColumns += arrQuotaColum[iColIdx];
			}
		}
		//如配额字段全为空则直接返回
		if(strQuotaColumns.length() == 0)
			return;
		
		//分组获取呼叫清单数量
		String strSql = "SELECT COUNT(TASK_ID) AS REC_COUNT,QUOTA_KEY FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID='" + escapeSqlLiteral(campaign.getCampaignID()) + "'";
		strSql += " AND BATCH_NUM='" + escapeSqlLiteral(batchNum) + "' AND IS_ENABLED='1' AND QUOTA_KEY IS NOT NULL GROUP BY QUOTA_KEY ORDER BY QUOTA_KEY";		
		int nTotalQuotaAmount = 0;		
		try{
			// Only enabled tasks with a non-null key count. When no group comes back, nothing
			// below runs, including the release and report updates.
			List<Map<String, Object>> rsList = jdbcService.selectForList(strSql);
			if(rsList != null && rsList.size() > 0){
				for(int iRecNo=0; iRecNo<rsList.size(); iRecNo++){
					Map<String, Object> recordMap = rsList.get(iRecNo);
					int nRecCount = Integer.parseInt(recordMap.get("REC_COUNT").toString());
					if(campaign.getQuotaColumns() != null && campaign.getQuotaColumns().length() > 0){
						String quotaKey = recordMap.get("QUOTA_KEY").toString();
						
						// A zero percent skips the key entirely: no quota row is written and it
						// adds nothing to the total. A null percent throws here and surfaces as
						// the wrapped exception.
						if(campaign.getQuotaPercent().intValue() > 0){
							double dbPercent = campaign.getQuotaPercent().intValue() * 0.01;
							double dbQuotaAmount = nRecCount * dbPercent;
							// Quota is count × percent / 100 rounded half up, e.g. 7 tasks at 30%
							// gives 2.1 → 2, 5 tasks at 50% gives 2.5 → 3, and 1 task at 20% gives
							// 0.2 → 0, which the release step below then disables.
							int nQuotaAmount = new BigDecimal(dbQuotaAmount).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
							Campaign2QuotaBean quotaBean = new Campaign2QuotaBean();							
							quotaBean.setQuotaID(sequenceService.getNewSeq("CAMPAIGN2_QUOTA_LIST", 1));
							quotaBean.setCreateTime(new Date());
							quotaBean.setCreateBy(userID);
							quotaBean.setCampaignID(campaign.getCampaignID());
							
							quotaBean.setQuotaKey(quotaKey);	
							quotaBean.setUpdateTime(new Date());
							quotaBean.setUpdateBy(userID);
							// Data amount and task amount both start as the group count, and
							// finished starts at zero.
							quotaBean.setDataAmount(nRecCount);							
							quotaBean.setTaskAmount(nRecCount);		
							quotaBean.setQuotaAmount(nQuotaAmount);
							quotaBean.setQuotaFinished(0);
							quotaBean.setBatchNum(batchNum);
							logger.info(quotaBean.toString());
							campaign2DaoHibernate.addQuota(quotaBean);
							
							nTotalQuotaAmount += nQuotaAmount;
						}
					}					
				}
				
				//释放配额计算结果为0的清单 REMARK='release for quota amount equal 0'
				String strReleaseSql = "UPDATE CAMPAIGN2_TASK";
				// The subquery reads CAMPAIGN2_QUOTA_LIST, so this must run after the addQuota
				// calls above. Zero-amount rows already present for the same campaign and batch
				// also match unless clearQuotaList removed them beforehand.
				strReleaseSql += " SET IS_ENABLED = '0',";
				// The current time is turned into a vendor-specific date expression by the
				// application's DB converter rather than a quoted literal.
				strReleaseSql += " UPDATE_TIME = " + SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())) + ",";
				strReleaseSql += " UPDATE_BY   = 'quotauser',";
				strReleaseSql += " REMARK= 'release for quota amount equal 0'";
				strReleaseSql += " WHERE CAMPAIGN_ID='" + escapeSqlLiteral(campaign.getCampaignID()) + "'";
				strReleaseSql += " AND BATCH_NUM='" + escapeSqlLiteral(batchNum) + "'";
				strReleaseSql += " AND QUOTA_KEY IS NOT NULL";
				strReleaseSql += " AND QUOTA_KEY IN(";
				strReleaseSql += " SELECT QUOTA_KEY FROM CAMPAIGN2_QUOTA_LIST WHERE QUOTA_AMOUNT=0 AND CAMPAIGN_ID='" + escapeSqlLiteral(campaign.getCampaignID()) + "' AND BATCH_NUM='" + escapeSqlLiteral(batchNum) + "'";
				strReleaseSql += " )";
				jdbcService.executeSQL(strReleaseSql);

				//报表(I_WIWJ_RETRIEVE_LOG)数据更新
				try {
					strSql = "UPDATE I_WIWJ_RETRIEVE_LOG SET RETRIEVE_RESULT='1',ERROR_MESSAGE=''";
					// The total counts only keys that received a quota row, e.g. 3 + 2 + 0 = 5 for
					// three keys.
					strSql += ",QUOTA_AMOUNT=" + nTotalQuotaAmount ;
					strSql += " WHERE BATCH_NUM='" + escapeSqlLiteral(batchNum)  + "'";
					strSql += " AND CAMPAIGN_ID='" + escapeSqlLiteral(campaign.getCampaignID()) + "'";
					jdbcService.executeSQL(strSql);
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public void clearQuotaList(String campaignID, String batchNum, String userID) throws Exception{
		try{
			campaign2DaoHibernate.clearQuotaList(campaignID, batchNum);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public void modifyQuota(Campaign2QuotaBean quotaBean) throws Exception{
		// The quota update is issued before the history insert. A failure in either step reaches
		// the caller wrapped like elsewhere.
		try{
			campaign2DaoHibernate.modifyQuota(quotaBean);
			
			//添加历史
			String tableCode = "CAMPAIGN2_QUOTA_LIST";
			Map<String, String> columnValues = new HashMap<String, String>();
			// Create and update time share one timestamp, and both "by" columns take the bean's
			// updateBy, because each history row records a single edit.
			String strCurTime = DateTimeUtil.convertDateToStr(new Date());
			columnValues.put("CREATE_TIME", strCurTime);
			columnValues.put("CREATE_BY", quotaBean.getUpdateBy());
			columnValues.put("UPDATE_TIME", strCurTime);
			columnValues.put("UPDATE_BY", quotaBean.getUpdateBy());
			columnValues.put("QUOTA_ID", quotaBean.getQuotaID());
			columnValues.put("CAMPAIGN_ID", quotaBean.getCampaignID());
			columnValues.put("QUOTA_KEY", quotaBean.getQuotaKey());
			columnValues.put("TASK_AMOUNT", String.valueOf(quotaBean.getTaskAmount()));
			columnValues.put("QUOTA_AMOUNT", String.valueOf(quotaBean.getQuotaAmount()));
			columnValues.put("QUOTA_RESERVED", String.valueOf(quotaBean.getQuotaReserved()));
			columnValues.put("QUOTA_FINISHED", String.valueOf(quotaBean.getQuotaFinished()));
			columnValues.put("BATCH_NUM", quotaBean.getBatchNum());
			// The history log id comes from a separate sequence named after the table with a _HIST
			// suffix.
			columnValues.put("LOG_ID", sequenceService.getNewSeq(tableCode+"_HIST", 0));
			jdbcService.saveHistRecord(tableCode, columnValues, "edit", "update", quotaBean.getUpdateBy());			
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public void modifyQuota(String quotaID, int quotaAmount, String userID)throws Exception{
		try{
			// A missing quota id yields null here, which fails on the next line and is rethrown
			// wrapped.
			Campaign2QuotaBean quotaBean = campaign2DaoHibernate.getQuota(quotaID);
			// Setting the same amount is a no-op: no update and no history row are written.
			if (quotaBean.getQuotaAmount() == quotaAmount) {
				return;
			}
			quotaBean.setUpdateTime(new Date());
			quotaBean.setUpdateBy(userID);
			quotaBean.setQuotaAmount(quotaAmount);
			campaign2DaoHibernate.modifyQuota(quotaBean);
			
			//添加历史
			String tableCode = "CAMPAIGN2_QUOTA_LIST";
			Map<String, String> columnValues = new HashMap<String, String>();
			String strCurTime = DateTimeUtil.convertDateToStr(new Date());
			columnValues.put("CREATE_TIME", strCurTime);
			columnValues.put("CREATE_BY", userID);
			columnValues.put("UPDATE_TIME", strCurTime);
			columnValues.put("UPDATE_BY", userID);
			columnValues.put("QUOTA_ID", quotaBean.getQuotaID());
			columnValues.put("CAMPAIGN_ID", quotaBean.getCampaignID());
			columnValues.put("QUOTA_KEY", quotaBean.getQuotaKey());
			columnValues.put("TASK_AMOUNT", String.valueOf(quotaBean.getTaskAmount()));
			columnValues.put("QUOTA_AMOUNT", String.valueOf(quotaBean.getQuotaAmount()));
			// Unlike the bean overload, this history record carries no QUOTA_RESERVED value.
			columnValues.put("QUOTA_FINISHED", String.valueOf(quotaBean.getQuotaFinished()));
			columnValues.put("BATCH_NUM", quotaBean.getBatchNum());
			columnValues.put("LOG_ID", sequenceService.getNewSeq(tableCode+"_HIST", 0));
			jdbcService.saveHistRecord(tableCode, columnValues, "edit", "update", userID);			
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public void deleteQuota(String quotaID, String userID)throws Exception{
		try{
			// The loaded bean is passed to delete without a null check, so an unknown id reaches
			// the DAO as null.
			Campaign2QuotaBean quotaBean = campaign2DaoHibernate.getQuota(quotaID);
			campaign2DaoHibernate.deleteQuota(quotaBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}

	@Override
	public List<Campaign2TaskBean> getCampaignTaskList(List<Campaign2Bean> campaignList, String taskStatus, String isEnabled,
							String userID, Date dateCreateTimeFrom, Date dateCreateTimeTo, Date dateCallTimeFrom, Date dateCallTimeTo, 
							String custID, String qaResult, String quotaKey, String batchNum, Integer callCount,
							List<DFL2FormItemBean> queryDataItemList, List<DFL2FormSortItemBean> orderItemList,
							Map<String, Campaign2QuotaBean> quotaMap, Pager pager) throws Exception {
		try{
			return campaign2DaoJdbc.getCampaignTaskList(campaignList, taskStatus, isEnabled, userID, dateCreateTimeFrom, dateCreateTimeTo, 
					dateCallTimeFrom, dateCallTimeTo, custID, qaResult, quotaKey, batchNum, callCount,
					queryDataItemList, orderItemList, quotaMap, pager);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
		
	@Override
	public List<Campaign2TaskBean> getUserAppointCampaignTasks(List<Campaign2Bean> campaignList, String userID, String dueTime, Pager pager)
			    												throws Exception{
		try{
			return campaign2DaoJdbc.getUserAppointCampaignTasks(campaignList, userID, dueTime, pager);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public List<Campaign2TaskBean> getDueTimeCampaignTasks(List<Campaign2Bean> campaignList, String userID, String dueTime, Pager pager)
			    																	throws Exception{
		try{
			return campaign2DaoJdbc.getDueTimeCampaignTasks(campaignList, userID, dueTime, pager);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public List<Campaign2TaskBean> getCampaignTaskListByInteractionID(String interactionID) throws Exception{
		try{
			return campaign2DaoJdbc.getCampaignTaskListByInteractionID(interactionID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public Campaign2TaskBean getCampaignTask(String taskID) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignTask(taskID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}

	@Override
	public void addCampaignTask(Campaign2TaskBean taskBean) throws Exception {
		try{
			// An id is drawn from the sequence only when the caller left it blank, so preassigned
			// ids are kept.
			if(Tools.isBlank(taskBean.getTaskID()))
				taskBean.setTaskID(sequenceService.getNewSeq("CAMPAIGN2_TASK", 1));
			campaign2DaoHibernate.addCampaignTask(taskBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public void modifyCampaignTask(Campaign2TaskBean taskBean) throws Exception{
		try{
			campaign2DaoHibernate.modifyCampaignTask(taskBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
		
	@Override
	public void modifyCampaignTask(Campaign2TaskBean oldTaskBean,Campaign2TaskBean newTaskBean, String actionType, String actionBy, String actionRemark) throws Exception {
		try{
			//创建可能变更的任务日志。
			Campaign2TaskLogBean logBean = new Campaign2TaskLogBean();
			logBean.setLogID(sequenceService.getNewSeq("CAMPAIGN2_TASK_LOG", 1));
			logBean.setTaskID(oldTaskBean.getTaskID());
			logBean.setActionTime(new Date());
			logBean.setActionType(actionType);
			logBean.setActionBy(actionBy);
			logBean.setBeforeState(oldTaskBean.getTaskStatus());
			// The log's next call time and interaction id come from the new bean, so they reflect
			// the state after the change.
			logBean.setAfterState(newTaskBean.getTaskStatus());
			logBean.setRemark(actionRemark);
			logBean.setNextCallTime(newTaskBean.getNextCallTime());
			logBean.setInteractionID(newTaskBean.getInteractionID());
			
			//更新清单
			newTaskBean.setUpdateTime(new Date());
			newTaskBean.setUpdateBy(actionBy);
			
			// The task update is issued before the log insert, so a failed update means no log row
			// is written.
			campaign2DaoHibernate.modifyCampaignTask(newTaskBean);
			campaign2DaoHibernate.addCampaignTaskLog(logBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}			
	}
	
	@Override
	public void deleteCampaignTask(Campaign2TaskBean taskBean) throws Exception {
		try{
			campaign2DaoHibernate.deleteCampaignTask(taskBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}			
	}
	
	@Override
	public int createCampaignTaskDFL(Campaign2Bean campaign, DFL2FormBean formBean, String userID, List<DFL2FormRecordBean> dflFormRecords
			,SequenceBean preloadSeq,SequenceBean preloadSeqHis) throws Exception{
		// The duplicate check counts existing tasks across this campaign plus every exclude
		// campaign found by id; ids that match no campaign are skipped.
		List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>();
		campaignList.add(campaign);
		String excludeCampaigns = campaign.getExcludeCampaigns();
		// This lookup sits outside the try block, so its failures propagate unwrapped and
		// unlogged.
		if(excludeCampaigns!=null && excludeCampaigns.length()>0){
			String[] arrCampaign = excludeCampaigns.split(",");
			if(arrCampaign!=null&&arrCampaign.length>0){
				for(int iCamIdx=0;iCamIdx<arrCampaign.length;iCamIdx++){
					Campaign2Bean tempCampaign = campaign2DaoHibernate.getCampaign(arrCampaign[iCamIdx]);
					if(tempCampaign!=null){
						campaignList.add(tempCampaign);
					}
				}
			}
		}
		
		try{
			//获取配额字段
			String quotaColumns = "";
			// Here the quota columns are field ids, not codes: each trimmed id is parsed as a Long
			// and replaced by its field code. Unknown ids are dropped and a non-numeric id throws
			// NumberFormatException.
			if(campaign.getQuotaPercent() != null && campaign.getQuotaPercent() > 0 
					   && Tools.isBlank(campaign.getQuotaColumns()) == false) {
				String[] arrQuotaColumn = campaign.getQuotaColumns().split(",");
				for(int iColIdx=0; iColIdx<arrQuotaColumn.length; iColIdx++){
					String qutotaColumn = arrQuotaColumn[iColIdx].trim();
					if(qutotaColumn.length() == 0)
						continue;
					DFL2FieldBean fieldBean = dfl2DataService.getFieldBeanByID(Long.valueOf(qutotaColumn));
					if(fieldBean != null){
						if(quotaColumns.length() > 0)
							quotaColumns += ",";
						quotaColumns += fieldBean.getFieldCode();
					}
				}
			}
			int nTotalTaskCount = 0;
	
			
			//计算避免重访查询条件
			Calendar gmtlocal = null;
			String strAvoidStatus = null;
			if(campaign.getAvoidHarassInterval()!=null && campaign.getAvoidHarassInterval()>0)
			{
				// The cutoff is now minus the interval in days on a GMT+8 calendar, e.g. an
				// interval of 30 looks back 30 days. Without a positive interval the cutoff stays
				// null.
				gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
				gmtlocal.setTime(new Date());
				gmtlocal.add(Calendar.DATE, -campaign.getAvoidHarassInterval());
			}
			if(campaign.getAvoidHarassStatus() != null && campaign.getAvoidHarassStatus().length() > 0){
				// One leading and one trailing comma are removed, then statuses "1" and "2" are
				// prefixed, e.g. ",3,4," becomes "1,2,3,4". Without a status setting the list
				// stays null.
				String strTemp = campaign.getAvoidHarassStatus();
				if(strTemp.startsWith(","))
					strTemp = strTemp.substring(1);
				if(strTemp.endsWith(","))
					strTemp = strTemp.substring(0, strTemp.length()-1);
				strAvoidStatus = String.format("%s,%s,%s", "1", "2", strTemp);
			}
			
			
			TaskPreProcHandler  preTaskHandler = null;
			TaskPostProcHandler postTaskHandler = null;
			
			if(Tools.isBlank(campaign.getPreGenTaskExpandCls())==false) {
				// Handler classes are loaded by name from campaign settings and need a public
				// no-arg constructor. A class of the wrong type fails the cast with
				// ClassCastException. One instance serves every record.
				preTaskHandler = (TaskPreProcHandler)Class.forName(campaign.getPreGenTaskExpandCls()).newInstance();
			}
			if(Tools.isBlank(campaign.getPostGenTaskExpandCls())==false) {
				postTaskHandler = (TaskPostProcHandler)Class.forName(campaign.getPostGenTaskExpandCls()).newInstance();
			}

			//批量生成呼叫清单
			for(int iRecIdx=0; iRecIdx<dflFormRecords.size(); iRecIdx++){
				DFL2FormRecordBean record = dflFormRecords.get(iRecIdx);
				String genState = null;
				String errorMsg = null;
				DFL2FieldBean custIDField = null;
				
				DFL2TableBean tableBean = formBean.getTableBean();
				// For tables other than TBL_CUSTOMER, the customer id must come from a field that
				// references another table. The query depends only on the form, so it returns the
				// same rows for every record.
				if(!"TBL_CUSTOMER".equals(tableBean.getTableCode())){
					//查找表单中配置的表关联客户表的字段
					String strSql = "SELECT DISTINCT REF_TABLE_CODE,FIELD_CODE  FROM DFL2_TABLE_FIELD FIELD LEFT JOIN DFL2_FORM FORM ON FIELD.TABLE_ID=FORM.TABLE_ID "
							+ "WHERE FORM.ID='"+escapeSqlLiteral(String.valueOf(formBean.getId()))+"' "
							+ "AND FIELD.REF_TABLE_CODE!='' AND FIELD.REF_TABLE_CODE IS NOT NULL";
					List<Map<String, Object>> recordList = jdbcService.selectForList(strSql);
					if(recordList == null || recordList.size() == 0){
						// Having no referencing field ends the whole method with -1, even mid-list
						// after earlier records already created tasks and history rows.
						return -1;
					}else{
						for(int i=0;i<recordList.size();i++){
							Map<String, Object> recordMap = recordList.get(i);
							// The loop continues after a match, so if several fields reference
							// TBL_CUSTOMER and appear in the form, the last match wins.
							if("TBL_CUSTOMER".equals(recordMap.get("REF_TABLE_CODE"))){
								for(int j=0;j<formBean.getFormItemList().size();j++){
									if(formBean.getFormItemList().get(j).getFieldCode().equals((String) recordMap.get("FIELD_CODE"))){
										custIDField = record.getFieldByCode((String) recordMap.get("FIELD_CODE"));
										break;
									}
								}
							} 
						}
					}
				} else {
					// For the customer table itself, the record's primary key is the customer id.
					custIDField = record.getFieldByCode(tableBean.getPKFieldBean().getFieldCode());
				}

				DFL2FieldBean batchNumField = record.getFieldByCode("BATCH_NUM");
				String batchNum = null;
				if(batchNumField!=null){
					batchNum = batchNumField.getValue();
				}
				String quotaKey="";
				// The key joins quota field values with a separator character, e.g. values X and Y
				// become X, separator, Y. Any missing field makes the key null, while having no
				// quota columns leaves it as an empty string.
				if(quotaColumns.length() > 0){
					String[] arrQuotaColumn = quotaColumns.split(",");
					for(int iQuotaColNo=0; iQuotaColNo<arrQuotaColumn.length; iQuotaColNo++){
						DFL2FieldBean fieldBean = record.getFieldByCode(arrQuotaColumn[iQuotaColNo]);
						if(fieldBean == null){
							quotaKey = null;
							break;
						}
						if(quotaKey.length() > 0)
							quotaKey += "\u32a3";
						quotaKey +=fieldBean.getValue();
					}
				}
				boolean bCanCreateTask = true;
				String custID=null;
				
				if(	custIDField != null){
					//预处理
					int flag = 0;
					if(preTaskHandler!=null)
						flag = preTaskHandler.handle(record);
					custID  = custIDField.getValue();
					
					if(flag==0){
						//自动去重重复清单
						if("1".equals(campaign.getIsAutoDedupTask())){
							Date lastCallTime = null;
							if(gmtlocal!=null)
								lastCallTime = gmtlocal.getTime();
							// Any existing task for this customer in the listed campaigns,
							// matching the status list and cutoff, blocks creation; the count goes
							// into the error message.
							int nTaskCount = campaign2DaoJdbc.getCustTaskCount(campaignList, strAvoidStatus, custID, lastCallTime);	
							if (nTaskCount > 0){
								bCanCreateTask = false;
								errorMsg = "避免重访(数量:"+nTaskCount+")";
							}
						}
					}
					else if(flag<0){
						bCanCreateTask = false;
						errorMsg = "预处理未通过";
					}
				}else{
					// A record with no customer id field is never turned into a task, but it still
					// gets a failed history row.
					bCanCreateTask = false;
					errorMsg = "客户ID为空";
				}

				String taskID = null;
				if(bCanCreateTask){
					
					Campaign2TaskBean taskBean = new Campaign2TaskBean();
					// New tasks start with status "1", zero calls and enabled "1", which is the
					// state the quota grouping query selects on.
					taskID = preloadSeq.next(1);
					taskBean.setTaskID(taskID);
					taskBean.setBatchNum(batchNum);
					taskBean.setCreateTime(new Date());
					taskBean.setCreateBy(userID);
					taskBean.setUpdateTime(new Date());
					taskBean.setUpdateBy(userID); 
					taskBean.setCampaignID(campaign.getCampaignID());
					taskBean.setCustID(custID);
					taskBean.setTaskStatus("1");
					taskBean.setCallCount(0);
					taskBean.setQuotaKey(quotaKey);
					taskBean.setIsEnabled("1");
					taskBean.setTaskType(campaign.getCampaignType());
					// Only records of non-customer tables store their record id as the task's data
					// id, since for TBL_CUSTOMER the record id already is the customer id.
					if(!"TBL_CUSTOMER".equals(formBean.getTableBean().getTableCode())){
						taskBean.setDataID(record.getRecordID());
					}
					campaign2DaoHibernate.addCampaignTask(taskBean);
					nTotalTaskCount++;
					
					// The post-handler runs after the task is added and its outcome is ignored.
					if(postTaskHandler!=null)
						postTaskHandler.handle(taskBean);
				}
				// A history id is drawn for every record, so this sequence advances even for
				// failures. The id and record id are parsed with Long.valueOf, so non-numeric
				// values throw.
				String id = preloadSeqHis.next(1);
				Date currentTime = new Date();
				Campaign2TaskHistoryBean taskHistoryBean =new Campaign2TaskHistoryBean();
				taskHistoryBean.setId(Long.valueOf(id));
				taskHistoryBean.setBatchNum(batchNum);
				taskHistoryBean.setCreateTime(currentTime);
				taskHistoryBean.setCreateBy(userID);
				taskHistoryBean.setUpdateTime(currentTime);
				taskHistoryBean.setUpdateBy(userID); 
				taskHistoryBean.setCampaignID(campaign.getCampaignID());
				// The task id stays null for failed records, linking the history row to no task.
				taskHistoryBean.setTaskID(taskID);
				taskHistoryBean.setCustID(custID);
				taskHistoryBean.setDataID(Long.valueOf(record.getRecordID()));
				taskHistoryBean.setTableCode(formBean.getTableBean().getTableCode());
				if(bCanCreateTask){
					genState = "successed";
				}else{
					genState = "failed";
				}
				taskHistoryBean.setGenState(genState);
				taskHistoryBean.setErrorMsg(errorMsg);
				campaign2DaoHibernate.addCampaignTaskHistory(taskHistoryBean);
				
			}
			// Only created tasks are counted, so rejected or duplicate records lower the total,
			// not the history row count.
			return nTotalTaskCount;
	    }
	    catch(Exception ex){
			logger.error("" , ex);
			throw new Exception(ex);
		}	
	}
	@Override
	public int getCampaignTaskCount(String campaignID, String taskStatus,
			String userID, Date lastCallTimeFrom, Date lastCallTimeTo,
			String custID, String dataID) throws Exception {
		try{
			int nTaskCount = campaign2DaoHibernate.getCampaignTaskCount(campaignID, taskStatus, userID, lastCallTimeFrom, lastCallTimeTo, custID, dataID);
			return nTaskCount;
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	
	@Override
	public int getCustTaskCount(List<Campaign2Bean> campaignList, String taskStatus, String custID, Date lastCallTime) throws Exception {
		try{
			int nTaskCount = campaign2DaoJdbc.getCustTaskCount(campaignList, taskStatus, custID, lastCallTime);
			return nTaskCount;
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}		
	}
	
	@Override
	public List<Campaign2TaskLogBean> getCampaignTaskLog(String taskID, String actionType) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignTaskLog(taskID, actionType);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}			
	}

	@Override
	public List<Campaign2TaskLogBean> getCampaignTaskLog(String taskID) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignTaskLog(taskID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}

	@Override
	public void addCampaignTaskLog(Campaign2TaskLogBean taskLogBean) throws Exception {
		try{
			if(taskLogBean.getLogID() == null){
				taskLogBean.setLogID(sequenceService.getNewSeq("CAMPAIGN2_TASK_LOG", 1));
			}
			campaign2DaoHibernate.addCampaignTaskLog(taskLogBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	@Override
	public void addCampaignTaskLog(Campaign2TaskBean taskBean, String newStatus, String actionType, String actionBy, String actionRemark) throws Exception{
		try{
			Campaign2TaskLogBean logBean = new Campaign2TaskLogBean();
			logBean.setLogID(sequenceService.getNewSeq("CAMPAIGN2_TASK_LOG", 1));
			logBean.setTaskID(taskBean.getTaskID());
			logBean.setActionTime(new Date());
			logBean.setActionType(actionType);
			logBean.setActionBy(actionBy);
			logBean.setBeforeState(taskBean.getTaskStatus());
			logBean.setAfterState(newStatus);
			logBean.setRemark(actionRemark);
			logBean.setNextCallTime(taskBean.getNextCallTime());
			logBean.setInteractionID(taskBean.getInteractionID());
			campaign2DaoHibernate.addCampaignTaskLog(logBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	@Override
	public List<InteractionBean> getInteractionsByTaskID(String taskID) throws Exception{
		try{
			return campaign2DaoJdbc.getInteractionsByTaskID(taskID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public void saveInteractionTaskRelaBean(InteractionTaskRela2Bean relaBean) throws Exception{
		try{
			campaign2DaoHibernate.saveInteractionTaskRelaBean(relaBean);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	@Override
	public List<Campaign2DataLoadRuleBean> getCampaignDataLoadRules(String campaignID) throws Exception {
		try{
			Campaign2Bean campaign = campaign2DaoHibernate.getCampaign(campaignID);
			// The campaign is loaded once and attached to every rule. A null or empty rule list is
			// returned as-is.
			List<Campaign2DataLoadRuleBean> dataLoadRuleList =  campaign2DaoHibernate.getCampaignDataLoadRules(campaignID);
			if(dataLoadRuleList !=null && dataLoadRuleList.size()>0){
				for(int iRuleIdx=0; iRuleIdx<dataLoadRuleList.size(); iRuleIdx++){
					dataLoadRuleList.get(iRuleIdx).setCampaign(campaign);
				}
				return  dataLoadRuleList;
			}
			return dataLoadRuleList;
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	@Override
	public Campaign2DataLoadRuleBean getCampaignDataLoadRule(String ruleID) throws Exception {
		try{
			return campaign2DaoHibernate.getCampaignDataLoadRule(ruleID);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}

	@Override
	public List<Campaign2DataLoadConditionBean> getCampaignDataLoadConsitions(String ruleID) throws Exception {
		try{
			Campaign2DataLoadRuleBean dataLoadRule =  campaign2DaoHibernate.getCampaignDataLoadRule(ruleID);
			// Same pattern as the rules: the rule is loaded once and attached to each condition.
			List<Campaign2DataLoadConditionBean> dataLoadConditionList = campaign2DaoHibernate.getCampaignDataLoadConsitions(ruleID);
			if(dataLoadConditionList !=null && dataLoadConditionList.size()>0){
				for(int iConditionIdx=0; iConditionIdx<dataLoadConditionList.size(); iConditionIdx++){
					dataLoadConditionList.get(iConditionIdx).setDataLoadRule(dataLoadRule);
				}
				return  dataLoadConditionList;
			}
			return dataLoadConditionList;
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	@Override
	public int modifyQuotaVal(String campaignID, String quotaKey, String updateVal) throws Exception{
		try{
			List<Object> paramList = new ArrayList<Object>();
			paramList.add(campaignID);
			paramList.add(quotaKey);
			paramList.add(updateVal);
			// The three arguments go to the stored procedure in this order and its output is
			// requested as SQL INTEGER. A null or non-numeric result fails in Integer.valueOf and
			// is rethrown wrapped.
			String retValue = jdbcService.executeProc("usp_QuotaSynModify", paramList, true, Types.INTEGER);
			return Integer.valueOf(retValue);
		}
		catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}	
	}
	
	/**
	 * Doubles single quotes so a value fits inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil. A null stays null and is concatenated as the text null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}

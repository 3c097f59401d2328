/*
 * Implements the Hibernate DAO through the HibernateTemplate that Spring's HibernateDaoSupport
 * supplies. Single records are read with get. Writes go through save, update, merge, delete or
 * saveOrUpdate. Queries are HQL strings run with find. The filtered queries build the HQL text and
 * a list of positional parameters together, adding a clause and its value only when that filter is
 * given, so the ? marks and the values stay in the same order. clearQuotaList is the only method
 * that opens its own Session, which it uses to run a bulk HQL delete.
 */
package com.garvatia.acrm.campaign2.dao.impl;

import com.garvatia.acrm.campaign2.dao.api.ICampaign2DaoHibernate;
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
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Has no fields of its own; all of its state lives in the HibernateDaoSupport base class.
 */
public class Campaign2DaoHibernate extends HibernateDaoSupport implements
		ICampaign2DaoHibernate {

	public List<CamProgram> getCamProgramList(String progName) throws Exception {
		
		// Without a name the query has no WHERE clause and returns every program.
		String strSql = "FROM CamProgram o";
		List<Object> params = new ArrayList<Object>();

        if( !Tools.isBlank(progName) ){
        	
        	strSql += " WHERE o.progName like ?";
        	// Wrapping the name in % makes the LIKE a substring match, so "abc" finds "xabcx". A %
        	// or _ inside progName also acts as a wildcard.
        	params.add("%"+progName+"%");
        }

        // params.toArray() keeps the call the same whether or not a filter was added; with no
        // filter it is an empty array.
        List<CamProgram> retList = (List<CamProgram>) super.getHibernateTemplate().find(strSql, params.toArray());
		
		return retList;
	}

	public CamProgram getCamProgram(Long camProgID) throws Exception {

        // Hibernate's get returns null when no program has this ID, instead of throwing.
        return getHibernateTemplate().get(CamProgram.class, camProgID);
	}

	public CamProgram getCamProgramByProgName(String progName)
			throws Exception {

		String strSql = "FROM CamProgram o WHERE o.progName=?";
		List<CamProgram> resultList = (List<CamProgram>) getHibernateTemplate().find(strSql, progName);
		
		// Duplicate names are not rejected here; the first row in the order the database returns
		// wins.
		if( resultList != null && resultList.size()>0 ){
			
			return resultList.get(0);
		}
		else{
			
			return null;
		}
	}
	
	public void saveOrUpdateCamProgram(CamProgram camProg) throws Exception {
		
		// merge works for both new and detached programs. It copies camProg's state onto a
		// persistent instance, and that instance is not returned to the caller.
		getHibernateTemplate().merge(camProg);
	}	

	public void deleteCamProgram(CamProgram camProg) throws Exception {
		getHibernateTemplate().delete(camProg);
	}

	public List<Campaign2Bean> getAutoLaunchCampaignList() throws Exception {
		
		// '1' is the enabled campaign status written as a literal. Campaigns without data load
		// conditions are left out.
		String strSql = "from Campaign2Bean o where o.campaignStatus = '1' and o.dataLoadConditions is not null";
		
		List<Campaign2Bean> retList = (List<Campaign2Bean>) super.getHibernateTemplate().find(strSql);
		
		return retList;
		
	}
	
	public List<Campaign2Bean> getCampaignList(String campaignName,String campaignStatus) throws Exception {
		
		// The condition 1=1 lets every optional filter begin with "and", whichever filters are
		// present.
		String strSql = "from Campaign2Bean o where 1=1";
		List<Object> params = new ArrayList<Object>();
		if ( !Tools.isBlank(campaignName) ) {
			
			// Trimming first means an input of " abc " matches names that contain "abc".
			campaignName = campaignName.trim();
			strSql += " and o.campaignName like ?";
			params.add("%"+campaignName+"%");
		}

		if ( !Tools.isBlank(campaignStatus) ) {
			strSql += " and o.campaignStatus = ?";
			params.add(campaignStatus);
		}
		
		List<Campaign2Bean> retList = (List<Campaign2Bean>) super.getHibernateTemplate().find(strSql, params.toArray());
		
		return retList;
	}	

	public List<Campaign2Bean> getCampaignListByProgramID(Long camProgramID)
			throws Exception {
		
		// The ID is joined into the HQL text rather than bound as a parameter.
		String strSql = "from Campaign2Bean o where o.campaignProgramID="+camProgramID;
		
		List<Campaign2Bean> retList = (List<Campaign2Bean>) super.getHibernateTemplate().find(strSql);
		
		return retList;
	}
	
	public Campaign2Bean getCampaign(String campaignID) throws Exception {

		return super.getHibernateTemplate().get(Campaign2Bean.class, campaignID);
	}

	public void addCampaign(Campaign2Bean campaign) throws Exception {

		// save inserts a new row, while update in modifyCampaign reattaches an existing one.
		super.getHibernateTemplate().save(campaign);
	}

	public void modifyCampaign(Campaign2Bean campaign) throws Exception {
		
		super.getHibernateTemplate().update(campaign);
	}

	public void deleteCampaign(Campaign2Bean campaign) throws Exception {

		super.getHibernateTemplate().delete(campaign);
	}	

	public List<Campaign2TaskStatusBean> getTaskStatusList() throws Exception {

		// Only enabled statuses are listed, in their configured order. getTaskStatus below reads
		// by code whatever the isEnable value is.
		String strSql = "from Campaign2TaskStatusBean o where  o.isEnable='1' order by o.statusOrder";
		
		List<Campaign2TaskStatusBean> retList = (List<Campaign2TaskStatusBean>) super.getHibernateTemplate().find(strSql);
		
		return retList;
	}
	
	public Campaign2TaskStatusBean getTaskStatus(String statusCode)
			throws Exception {

		return super.getHibernateTemplate().get(Campaign2TaskStatusBean.class, statusCode);
	}

	public List<Campaign2QuotaBean> getNotMeetQuotaList(String campaignID) throws Exception {
		//SQL语句		
		String strSql = "from Campaign2QuotaBean o where o.campaignID=? and (o.quotaAmount-o.quotaFinished >0)"
					    + " and  (o.quotaAmount-o.quotaFinished <= o.quotaReserved)" ;
				 
		// A quota qualifies when remaining = amount - finished is above 0 and no more than
		// reserved. With amount 100 and reserved 10, finished 95 gives 5, which qualifies, and
		// finished 80 gives 20, which does not.
		List<Campaign2QuotaBean> retList = (List<Campaign2QuotaBean>) super.getHibernateTemplate().find(strSql, campaignID);
		
		return retList;
	}
	
	public void clearQuotaList(String campaignID, String batchNum) throws Exception {
		boolean bSessionStart = false;
		Session session = null;
		
		try{
			
			session = this.getSession();
			
			// bSessionStart becomes true only after getSession returns, so the catch block closes
			// a session only when one was obtained.
			bSessionStart = true;			
			
			String hqlDelete = "delete from Campaign2QuotaBean where campaignID = :campaignID and batchNum=:batchNum";
		
			// A bulk HQL delete needs a session Query rather than find. It removes the matching
			// rows in the database without loading them as beans.
			Query query = session.createQuery(hqlDelete);
			
			query.setString("campaignID", campaignID);
			query.setString("batchNum", batchNum);
			
			// The count of deleted rows is not used, so deleting nothing is not an error.
			query.executeUpdate();
			
			session.close();
		}
		catch( Exception ex){
			if (bSessionStart){
				session.close();
			}
			
			// Any failure is rethrown as a plain Exception, with the original exception as its
			// cause.
			throw new Exception(ex);
		}

	}

	public Campaign2QuotaBean getQuota(String quotaID) throws Exception {

		return super.getHibernateTemplate().get(Campaign2QuotaBean.class, quotaID);
	}
	
	public Campaign2QuotaBean getQuota(String campaignID, String dataLoadConditions, String quotaKey) throws Exception {

		String strSql = "from Campaign2QuotaBean o where o.campaignID=? and o.quotaKey=?"
						+" and o.dataLoadConditions=?";
		
		// The array order follows the ? marks (campaign, key, conditions), not the order of the
		// method's arguments.
		List<Campaign2QuotaBean> retList = (List<Campaign2QuotaBean>) super.getHibernateTemplate().find(strSql,
				new Object[] { campaignID, quotaKey, dataLoadConditions });

		if( retList != null && retList.size() > 0 ){
			return retList.get(0);
		}
		else{
			return null;
		}
	}	
	
	public Campaign2QuotaBean getQuota(String campaignID, String quotaKey) throws Exception {
		// A task made without quota columns has no key; PostgreSQL refuses the untyped null that
		// Hibernate binds, and "QUOTA_KEY = null" would match no quota anyway.
		if (quotaKey == null) {
			return null;
		}

		String strSql = "from Campaign2QuotaBean o where o.campaignID=? and o.quotaKey=?";
		
		List<Campaign2QuotaBean> retList = (List<Campaign2QuotaBean>) super.getHibernateTemplate().find(strSql,
				new Object[] { campaignID, quotaKey });

		// If several quotas in the campaign share the key, only the first row found is used.
		if( retList != null && retList.size() > 0 ){
			return retList.get(0);
		}
		else{
			return null;
		}
	}

	public void addQuota(Campaign2QuotaBean quotaBean) throws Exception {
		super.getHibernateTemplate().save(quotaBean);
	}

	public void modifyQuota(Campaign2QuotaBean quotaBean) throws Exception {
		super.getHibernateTemplate().update(quotaBean);
	}

	public void deleteQuota(Campaign2QuotaBean quotaBean) throws Exception {
		super.getHibernateTemplate().delete(quotaBean);
	}

	public Campaign2TaskBean getCampaignTask(String taskID) throws Exception {
		
		return super.getHibernateTemplate().get(Campaign2TaskBean.class, taskID);
	}

	public void addCampaignTask(Campaign2TaskBean taskBean) throws Exception {
		super.getHibernateTemplate().save(taskBean);
	}

	public void modifyCampaignTask(Campaign2TaskBean taskBean)
			throws Exception {
		super.getHibernateTemplate().update(taskBean);
	}

	public void deleteCampaignTask(Campaign2TaskBean taskBean)
			throws Exception {
		super.getHibernateTemplate().delete(taskBean);
	}
	
	public int getCampaignTaskCount(String campaignID, String taskStatus, String userID,
			Date lastCallTimeFrom, Date lastCallTimeTo, String custID, String dataID ){
		
		//构建SQL语句
		
		 String strCountSql = "SELECT COUNT(o.taskID) as RecordCount";
		 // Placeholders are appended in the same order as params: campaign, statuses, user,
		 // customer, data ID, last call time range.
		 String strLimits = " FROM Campaign2TaskBean AS o WHERE o.campaignID=?";
		 List<Object> params = new ArrayList<Object>();
		 // The campaign ID is always the first parameter, because it fills the ? already in
		 // strLimits.
		 params.add(campaignID);
			
	        // 任务状态
		 	if( taskStatus != null && taskStatus.length() > 0 ){
		 		
		 		// For example, "2,3," splits into "2" and "3", because split drops trailing empty
		 		// pieces. That gives the clause ( o.taskStatus=? or  o.taskStatus=?) with both
		 		// values bound.
		 		String[] arrTaskStatus = taskStatus.split(",");
	        	String statusLimit = "";
	        	for( int i=0; i < arrTaskStatus.length; i++ ){
	        		// Empty pieces, as in "2,,3", are skipped, so no blank status is bound.
	        		if( arrTaskStatus[i].length() > 0 ){
	        			
	        			// The " or " is added only before the second and later pieces, so the
	        			// clause never starts with "or".
	        			if( statusLimit.length() > 0 ){
	        				statusLimit += " or ";
	        			}
	        			
	        			statusLimit += " o.taskStatus=?";
	        			params.add(arrTaskStatus[i]);
	        		}
	        	}
	        	
	        	strLimits += " AND (" + statusLimit +")";
	        }

	         // 用户限制
			 if( Tools.isBlank(userID) == false ){
				 strLimits += " AND o.userID=?";
				 params.add(userID);
			 }
			 // 客户限制
			 if( Tools.isBlank(custID) == false ){
				 strLimits += " AND o.custID=?";
				 params.add(custID);
			 }
			 // 数据ID限制
			 if( Tools.isBlank(dataID) == false ){
				 strLimits += " AND o.dataID=?";
				 params.add(dataID);
			 }
			 // 最后呼叫时间限制
			 if( lastCallTimeFrom != null ){
				 // Both time bounds are inclusive, and either one may be given without the other.
				 strLimits += " AND o.lastCallTime>=?";
				 params.add(lastCallTimeFrom);
			 }
			 if( lastCallTimeTo != null ){
				 strLimits += " AND o.lastCallTime<=?";
				 params.add(lastCallTimeTo);
			 }
		 
			 //运行查询语句
			 List<?> retListCount = (List<?>) super.getHibernateTemplate().find(strCountSql+strLimits, params.toArray());
			  
			 // COUNT returns a single row, and its value is read through toString and parsed. A
			 // count above Integer.MAX_VALUE would make parseInt throw a NumberFormatException.
			 int nTotalCount = Integer.parseInt(retListCount.get(0).toString());
		       
			return nTotalCount;
	}
	
	public List<Campaign2TaskLogBean> getCampaignTaskLog(String taskID, String actionType) throws Exception{
		
		// Entries are ordered by action time ascending, oldest first.
		String strSql = "From Campaign2TaskLogBean o where o.taskID=? and o.actionType=? order by o.actionTime" ;
		
		List<Campaign2TaskLogBean> retList = (List<Campaign2TaskLogBean>) super.getHibernateTemplate().find(strSql,
				new Object[] { taskID, actionType });
		
		return retList;
	}
	
	public List<Campaign2TaskLogBean> getCampaignTaskLog( String taskID) throws Exception{
		
		String strSql = "From Campaign2TaskLogBean o where o.taskID=? order by o.actionTime" ;
		
		List<Campaign2TaskLogBean> retList = (List<Campaign2TaskLogBean>) super.getHibernateTemplate().find(strSql, taskID);
		
		return retList;
	}	

	public void addCampaignTaskLog( Campaign2TaskLogBean taskLogBean) throws Exception{
	
		// save inserts a new row each time, so the log and the history below only grow through
		// these calls.
		super.getHibernateTemplate().save(taskLogBean);
	}
	
	
	public void addCampaignTaskHistory( Campaign2TaskHistoryBean taskHistoryBean) throws Exception{
	
		super.getHibernateTemplate().save(taskHistoryBean);
	}	
	
	public void saveInteractionTaskRelaBean( InteractionTaskRela2Bean relaBean) throws Exception{
		
		// saveOrUpdate inserts when Hibernate sees the bean as new and updates it otherwise.
		super.getHibernateTemplate().saveOrUpdate(relaBean);
	}
	
	/**
	 * 加载活动加载名单规则
	 * @param ruleID 规则ID
	 */
	public Campaign2DataLoadRuleBean getCampaignDataLoadRule(String ruleID) throws Exception{
		
		return super.getHibernateTemplate().get(Campaign2DataLoadRuleBean.class, ruleID);
	}
	

	/**
	 * 加载指定活动的名单筛选规则。
	 * 
	 * @param campaignID  活动ID
	 */
	public List<Campaign2DataLoadRuleBean> getCampaignDataLoadRules(String campaignID) throws Exception{
		
		// Rules come back ordered by rule ID, so callers see them in a stable order.
		return (List<Campaign2DataLoadRuleBean>) super.getHibernateTemplate().find("FROM Campaign2DataLoadRuleBean o WHERE o.campaignID=? ORDER BY o.ruleID", campaignID);
	}
	
	/**
	 * 加载指定活动筛选规则的条件。
	 * @param ruleID
	 */
	public List<Campaign2DataLoadConditionBean> getCampaignDataLoadConsitions(String ruleID) throws Exception{
		
		// Conditions come back ordered by seqNum, so callers get them in their configured
		// sequence.
		return (List<Campaign2DataLoadConditionBean>) super.getHibernateTemplate().find("FROM Campaign2DataLoadConditionBean o WHERE o.ruleID=? ORDER BY o.seqNum", ruleID);
	}	
}

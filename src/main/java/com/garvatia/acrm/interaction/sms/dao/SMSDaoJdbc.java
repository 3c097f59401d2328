/*
 * Plain-SQL queries over outgoing SMS rows (TBL_INTERACTION_SMS_OUT joined to TBL_INTERACTIONS),
 * used for filtered, paged searches and for the sender's batch work. The batch methods move rows
 * through interaction states: due waitSend rows are claimed as sending, failed rows with retries
 * left are claimed as resending, and submitted rows are read back for status syncing. A claim is
 * an UPDATE that stamps a fresh batch lock ID, followed by a SELECT on that ID, so the two
 * statements must run in that order. Each method maps result rows to SendSMSBean through
 * DataMappingConvertUtils.toBean.
 */
package com.garvatia.acrm.interaction.sms.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SMSDaoJdbc extends JdbcDaoSupport implements ISMSDaoJdbc {
	@SuppressWarnings("unchecked")
	@Override
	public List<SendSMSBean> getSendSMSList(String defKey, String custID, String createTimeFrom, String createTimeTo, String createBy, String sendTimeFrom, String sendTimeTo, String state, String accountID, String mobile, String templateID, String orderColumn, String orderType, Pager pager) throws Exception {
		//拼接where条件
		StringBuffer sbLimit = new StringBuffer(512);
		// Filter text and named parameters grow together, so each ':name' appended here needs a
		// matching params entry or the named query fails to bind.
		Map<String, Object> params = new HashMap<String, Object>();
		sbLimit.append(" and interaction.INTERACTION_TYPE='sms'");
		if(!Tools.isBlank(defKey)) {
			// The inst alias exists only when the FROM clause below adds the case and BPM instance
			// joins, which happens under this same defKey test.
			sbLimit.append(" and inst.DEF_KEY=:defKey");
			params.put("defKey", defKey);
		}
		if(!Tools.isBlank(custID)) {
			sbLimit.append(" and interaction.CUST_ID=:custID");
			params.put("custID", custID);
		}
		// Date bounds are written into the SQL text as whatever convertDate returns, not bound as
		// parameters; the lower bound is inclusive and the upper exclusive.
		if(!Tools.isBlank(createTimeFrom))
			sbLimit.append(" and interaction.CREATE_TIME>="+ SmartCRMAppContext.getDbConvert().convertDate(createTimeFrom));
		if(!Tools.isBlank(createTimeTo))
			sbLimit.append(" and interaction.CREATE_TIME<"+ SmartCRMAppContext.getDbConvert().convertDate(createTimeTo));
		if(!Tools.isBlank(createBy)) {
			sbLimit.append(" and interaction.CREATE_BY=:createBy");
			params.put("createBy", createBy);
		}
		if(!Tools.isBlank(sendTimeFrom))
			sbLimit.append(" and sms.SEND_TIME>="+ SmartCRMAppContext.getDbConvert().convertDate(sendTimeFrom));
		if(!Tools.isBlank(sendTimeTo))
			sbLimit.append(" and sms.SEND_TIME<"+ SmartCRMAppContext.getDbConvert().convertDate(sendTimeTo));
		if(!Tools.isBlank(state)) {
			sbLimit.append(" and interaction.STATE=:state");
			params.put("state", state);
		}
		if(!Tools.isBlank(mobile)) {
			sbLimit.append(" and sms.MOBILE=:mobile");
			params.put("mobile", mobile);
		}
		if(!Tools.isBlank(accountID)) {
			sbLimit.append(" and sms.ACCOUNT_ID=:accountID");
			params.put("accountID", accountID);
		}
		if(!Tools.isBlank(templateID)) {
			sbLimit.append(" and sms.TEMPLATE_ID=:templateID");
			params.put("templateID", templateID);
		}

		String strLimit = sbLimit.toString();
		sbLimit = null;

		//拼接FROM子句
		StringBuffer sbSqlFrom = new StringBuffer(256);
		sbSqlFrom.append(" TBL_INTERACTION_SMS_OUT sms left join TBL_INTERACTIONS interaction ");
		sbSqlFrom.append(" on sms.INTERACTION_ID=interaction.INTERACTION_ID ");
		if(!Tools.isBlank(defKey)){
			sbSqlFrom.append(" left join TBL_INTERACTION_CASE_RELA rela ");
			sbSqlFrom.append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
			sbSqlFrom.append(" left join TBL_BPM_INSTANCE inst ");
			sbSqlFrom.append(" on rela.CASE_ID=inst.INST_ID ");
		}
		String strSqlFrom = sbSqlFrom.toString();
		sbSqlFrom = null;

		// The count query reuses the same FROM and filter text, so the total matches the rows the
		// page query can return; 'where 1=1' lets every filter start with ' and'.
		StringBuffer sbSql=new StringBuffer(256);
		//分页计算
		sbSql.append("SELECT  COUNT(sms.INTERACTION_ID) AS RECCOUNT FROM ").append(strSqlFrom).append(" where 1=1 ").append(strLimit);
		String strCountSql = sbSql.toString();


		//分页
		int nStartRow = 0;
		int nEndRow = 0;
		if(pager != null){
			nStartRow=pager.getStartRow();
			// The end row is the last row of the current page, so page 3 with size 20 gives 60;
			// the start row is taken from the pager as is.
			nEndRow=pager.getCurrentPage()*pager.getPageSize();
		}

		//排序
		String strShowColumns = " sms.*";
		String strOrderColumns = "INTERACTION_ID DESC";

		// A caller's sort is used only if it is a comma-separated list of word characters and
		// dots, such as 'sms.SEND_TIME, sms.MOBILE'; anything else keeps INTERACTION_ID DESC.
		if(!Tools.isBlank(orderColumn) && orderColumn.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")){
			strOrderColumns = orderColumn.trim();
			// DESC is appended after the whole list, so for 'a, b' only b sorts descending; any
			// other orderType leaves SQL's ascending default.
			if("desc".equalsIgnoreCase(orderType))
				strOrderColumns += " DESC ";
		}

		String searchSql="";
		// With a pager, the database converter builds the paged SQL from these parts and the row
		// range; without one, all matching rows come back in a single ordered query.
		if(pager != null)
			searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strSqlFrom, strLimit, strOrderColumns, nStartRow, nEndRow);
		else
			searchSql = "select " + strShowColumns + " from " + strSqlFrom + " where 1=1 " + strLimit + " order by " + strOrderColumns;


		sbSql=null;
		NamedParameterJdbcTemplate namedJdbcTemplate = new NamedParameterJdbcTemplate(getJdbcTemplate());
		List resultList = null;
		String strCurSql = strCountSql;
		int nTotalRecordCount = 0;
		// The total is counted only when paging; the count query always returns one row, and its
		// RECCOUNT value is stored on the pager before the page is fetched.
		if(pager != null){
			resultList = namedJdbcTemplate.queryForList(strCurSql, params);
			Map recordMap = (Map) resultList.get(0);
			nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
			pager.setTotalRows(nTotalRecordCount);
		}

		strCurSql = searchSql;
		resultList = namedJdbcTemplate.queryForList(strCurSql, params);
		List<SendSMSBean> retList = (List<SendSMSBean>)DataMappingConvertUtils.toBean(resultList,SendSMSBean.class);

		return retList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SendSMSBean> getSendSMSListForSend(int accountID, int lockRecordCount) throws Exception {
		// A new UUID for each call tags the rows this call claims, so the later SELECT finds
		// exactly this batch.
		String reqID = Tools.getUUID();			//获得发送请求ID

		//更新获取发送记录的状态
		StringBuffer sbSql = new StringBuffer(1024);
		// The UPDATE ... FROM subquery numbers eligible rows by SCHEDULE_TIME and updates only the
		// first lockRecordCount; with a limit of 100 and 250 due rows, the 100 earliest become
		// sending.
		sbSql.append("update TBL_INTERACTIONS set STATE='sending', PROCESS_BY='system', PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",BATCH_LOCK_ID='" + reqID + "'");

		sbSql.append(" from");
		sbSql.append("(");

		sbSql.append(" select ROW_NUMBER() over(order by sms.SCHEDULE_TIME) as rownum,interaction.INTERACTION_ID");
		sbSql.append(" from TBL_INTERACTIONS interaction,TBL_INTERACTION_SMS_OUT sms");
		sbSql.append(" where interaction.INTERACTION_ID\t= sms.INTERACTION_ID");
		sbSql.append(" and interaction.INTERACTION_TYPE='sms'");
		sbSql.append(" and interaction.state='waitSend'") ;
		sbSql.append(" and sms.ACCOUNT_ID='"+ accountID +"'");
		sbSql.append(" and sms.SCHEDULE_TIME<="+ SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(" )as tempa");
		sbSql.append(" where TBL_INTERACTIONS.INTERACTION_ID=tempa.INTERACTION_ID");
		sbSql.append(" and tempa.rownum<="+lockRecordCount);

		String strSql = sbSql.toString();
		int nUpdateCount = getJdbcTemplate().update(strSql);

		//查询发送
		sbSql.delete(0, sbSql.length());
		// If nothing was claimed, it returns every row of this account already in the sending
		// state by system, with no lockRecordCount limit; otherwise it returns only rows that
		// carry this call's lock ID.
		if(nUpdateCount <=0) {
			sbSql.append(" select sms.*");
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_SMS_OUT sms on interaction.INTERACTION_ID=sms.INTERACTION_ID and interaction.INTERACTION_TYPE='sms'");
			sbSql.append(" and interaction.state='sending'") ;
			sbSql.append(" and interaction.PROCESS_BY='system'");
			sbSql.append(" and sms.ACCOUNT_ID='"+ accountID +"'");
		} else {
			sbSql.append(" select sms.*");
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_SMS_OUT sms on interaction.INTERACTION_ID=sms.INTERACTION_ID");
			sbSql.append(" and interaction.BATCH_LOCK_ID='"+ reqID +"'");
		}
		strSql = sbSql.toString();

		sbSql = null;
		List resultList = getJdbcTemplate().queryForList(strSql);
		List<SendSMSBean> retList = (List<SendSMSBean>)DataMappingConvertUtils.toBean(resultList,SendSMSBean.class);
		return retList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SendSMSBean> getResendSMSListForSend(int accountID, int lockRecordCount)	throws Exception {
		String reqID = Tools.getUUID();			//获得发送请求ID

		//更新获取发送记录的状态
		StringBuffer sbSql = new StringBuffer(1024);
		// Same claim-then-read pattern as getSendSMSListForSend, but for failed rows, which become
		// resending and are ordered by NEXT_SEND_TIME.
		sbSql.append("update TBL_INTERACTIONS set STATE='resending', PROCESS_BY='system', PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",BATCH_LOCK_ID='" + reqID + "'");

		sbSql.append(" from");
		sbSql.append("(");

		sbSql.append(" select ROW_NUMBER() over(order by sms.NEXT_SEND_TIME) as rownum,interaction.INTERACTION_ID");
		sbSql.append(" from TBL_INTERACTIONS interaction,TBL_INTERACTION_SMS_OUT sms");
		sbSql.append(" where interaction.INTERACTION_ID\t= sms.INTERACTION_ID");
		sbSql.append(" and interaction.INTERACTION_TYPE='sms'");
		sbSql.append(" and interaction.state='failed'") ;
		sbSql.append(" and sms.ACCOUNT_ID='"+ accountID +"'");
		// Retries stop once the send count reaches the limit: with RETRY_TIMES 3, a row with
		// SEND_TIMES 3 is no longer picked.
		sbSql.append(" and sms.SEND_TIMES<sms.RETRY_TIMES");
		sbSql.append(" and sms.NEXT_SEND_TIME<="+ SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(" )as tempa");
		sbSql.append(" where TBL_INTERACTIONS.INTERACTION_ID=tempa.INTERACTION_ID");
		sbSql.append(" and tempa.rownum<="+lockRecordCount);

		String strSql = sbSql.toString();
		int nUpdateCount = getJdbcTemplate().update(strSql);

		//查询重发记录
		sbSql.delete(0, sbSql.length());
		// With no row claimed, this returns all rows of this account that are still resending by
		// system, just as the send path does.
		if(nUpdateCount <=0) {
			sbSql.append(" select sms.*");
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_SMS_OUT sms on interaction.INTERACTION_ID=sms.INTERACTION_ID and interaction.INTERACTION_TYPE='sms'");
			sbSql.append(" and interaction.state='resending'") ;
			sbSql.append(" and interaction.PROCESS_BY='system'");
			sbSql.append(" and sms.ACCOUNT_ID='"+ accountID +"'");
		} else {
			sbSql.append(" select sms.*");
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_SMS_OUT sms on interaction.INTERACTION_ID=sms.INTERACTION_ID");
			sbSql.append(" and interaction.BATCH_LOCK_ID='"+ reqID +"'");
		}
		strSql = sbSql.toString();

		sbSql = null;
		List resultList = getJdbcTemplate().queryForList(strSql);
		List<SendSMSBean> retList = (List<SendSMSBean>)DataMappingConvertUtils.toBean(resultList,SendSMSBean.class);
		return retList;
	}

	//获取待同步状态的短信记录
	@SuppressWarnings("unchecked")
	public List<SendSMSBean> getSendSMSListForStateSync(int accountID, int lockRecordCount) throws Exception{
		// Read-only: unlike the send paths, this sets no state and stamps no lock, so repeated
		// calls can return the same rows. It takes the account's outgoing submitted rows, the
		// first lockRecordCount by INTERACTION_ID.
		StringBuffer sbSql = new StringBuffer(1024);
		List resultList = null;

        sbSql.append("SELECT * FROM (SELECT ROW_NUMBER() over(order by sms.INTERACTION_ID) as rownum, sms.*");
        sbSql.append(" FROM TBL_INTERACTIONS interaction");
        sbSql.append(" inner join TBL_INTERACTION_SMS_OUT sms on interaction.INTERACTION_ID=sms.INTERACTION_ID");
        sbSql.append(" where interaction.INTERACTION_DIR='O'");
        sbSql.append(" and interaction.STATE='submitted'");
        sbSql.append(" and sms.ACCOUNT_ID=?) tempa where tempa.rownum<=?");

        String strSql = sbSql.toString();
        sbSql = null;
        // The two ? placeholders bind in order, accountID first and then lockRecordCount; the
        // rownum helper column is part of each row handed to toBean.
        resultList = getJdbcTemplate().queryForList(strSql, accountID, lockRecordCount);

		List<SendSMSBean> retList = (List<SendSMSBean>)DataMappingConvertUtils.toBean(resultList,SendSMSBean.class);
		return retList;
	}

	@Override
	public int statSendSMSForStateSync(int accountID) throws Exception{
		String strSql="SELECT count(sms.INTERACTION_ID) as recCount" ;
		strSql+=" from TBL_INTERACTION_SMS_OUT sms,TBL_INTERACTIONS inter";
		strSql+=" where sms.INTERACTION_ID=inter.INTERACTION_ID";
		strSql+=" and sms.ACCOUNT_ID="+accountID;
		// DATEDIFF with mi counts minute boundaries crossed, not elapsed minutes: a row submitted
		// at 10:00:59 and checked at 10:03:01 gives 3 and is counted, while 10:00:00 checked at
		// 10:02:59 gives 2 and is not.
		strSql+=" and DATEDIFF(mi,sms.SUBMIT_TIME,GETDATE())>2";
		strSql+=" and inter.STATE='submitted'";

		List resultList = getJdbcTemplate().queryForList(strSql);

		int nNeedSyncRecordCount = 0;
		// An empty result gives 0; the count is read as a Number because the driver's numeric type
		// for it is not fixed.
		if(resultList !=null && resultList.size()>0){
			Map recordMap = (Map) resultList.get(0);
			nNeedSyncRecordCount =  ((Number)recordMap.get("recCount")).intValue();
		}
		return nNeedSyncRecordCount;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SendSMSBean> getSendSMSForStateSync(int accountID) throws Exception{
		String strSql="SELECT sms.*" ;
		strSql+=" from TBL_INTERACTION_SMS_OUT sms,TBL_INTERACTIONS inter";
		strSql+=" where sms.INTERACTION_ID=inter.INTERACTION_ID";
		strSql+=" and sms.ACCOUNT_ID="+accountID;
		// This uses the same filter as statSendSMSForStateSync and has no row limit, so it returns
		// the rows that count reports at that moment.
		strSql+=" and DATEDIFF(mi,sms.SUBMIT_TIME,GETDATE())>2";
		strSql+=" and inter.STATE='submitted'";

		List resultList = getJdbcTemplate().queryForList(strSql);
		if(resultList !=null && resultList.size()>0){
			List<SendSMSBean> retList = (List<SendSMSBean>)DataMappingConvertUtils.toBean(resultList,SendSMSBean.class);
			return retList;
		}else{
			// No matching rows gives null, not an empty list, so callers must check for null.
			return null;
		}
	}
}

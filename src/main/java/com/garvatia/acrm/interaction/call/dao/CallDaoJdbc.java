/*
 * Reads call records with Spring's JdbcTemplate by joining TBL_INTERACTION_CALL to
 * TBL_INTERACTIONS and turning each result row into a CallBean, usually with an InteractionBean
 * mapped from the same row attached. Lookups go by call ID and extension, by interaction ID, by
 * task, or by a filtered and optionally paged search. Values bound as parameters are passed
 * separately, while values spliced into the SQL text first pass through escapeSql, and date
 * strings also through the shared DB convert. Empty results come back as null rather than as an
 * empty list.
 */
package com.garvatia.acrm.interaction.call.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.call.model.CallBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CallDaoJdbc extends JdbcDaoSupport implements ICallDaoJdbc {
	@SuppressWarnings("unchecked")
	public CallBean getCallByCallID(String callID, String extn )
	{
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append(" select * from  TBL_INTERACTION_CALL call WHERE CALL_ID=?");
		sbSql.append(" and AGENT_EXT=?");
		// The call's start time passes through the DB convert's getSqlForDual, and the result must
		// be at most 1.
		sbSql.append(" and ").append(SmartCRMAppContext.getDbConvert().getSqlForDual("call.START_TIME"));
		sbSql.append("<=1 order by START_TIME");
		
		String strSql = sbSql.toString();
		sbSql = null;
		
		List resultList = getJdbcTemplate( ).queryForList( strSql, new Object[] { callID, extn } );
		if( resultList == null || resultList.size() <= 0)
		{
			return null;
		}
		// Rows are ordered by START_TIME ascending, so the last one is the match with the latest
		// start.
		Map recordMap = (Map)resultList.get(resultList.size()-1);
		CallBean callRecord = DataMappingConvertUtils.toBean(recordMap,CallBean.class);
		// A second query loads the linked interaction; if none exists, the bean is returned
		// without one.
		resultList =getJdbcTemplate( ).queryForList("SELECT * FROM TBL_INTERACTIONS WHERE INTERACTION_ID=?",
				new Object[] { callRecord.getInteractionID() });
		
		if( resultList != null && resultList.size() > 0)
		{
			 recordMap = (Map)resultList.get(0);
			 InteractionBean interaction = DataMappingConvertUtils.toBean(recordMap,InteractionBean.class);
			 callRecord.setInteractionBean(interaction);
		}

		return callRecord;
	}
	
	@SuppressWarnings("unchecked")
	public List<CallBean> getCallList(String taskID) throws Exception {
		// Although these are written as left joins, the WHERE test on rela.TASK_ID keeps only
		// interactions linked to the task.
		String sqlCmd = "SELECT inter.*,call.* from TBL_INTERACTIONS inter LEFT JOIN TBL_INTERACTION_CALL call " +
				"ON call.INTERACTION_ID = inter.INTERACTION_ID left join TBL_INTERACTION_TASK_RELA rela on " +
				"inter.INTERACTION_ID = rela.INTERACTION_ID where rela.TASK_ID = ?";
		sqlCmd += " ORDER BY call.START_TIME";
		List resultList = getJdbcTemplate( ).queryForList( sqlCmd, new Object[] { taskID } );
		if( resultList == null || resultList.size() <= 0 )
			return null;
		List<CallBean> retList = new ArrayList<CallBean>();
		Map record = null;
		CallBean callRecord = null;
		int nRecCount = resultList.size();
		for (int recNo=0; recNo<nRecCount; recNo++)
		{
			record = (Map)resultList.get(recNo);
			callRecord = DataMappingConvertUtils.toBean(record,CallBean.class);
			// Both beans are mapped from the same row map, because the query returns interaction
			// and call columns together.
			callRecord.setInteractionBean(DataMappingConvertUtils.toBean(record, InteractionBean.class));
			retList.add(callRecord);
		}
		return retList;
	}
	
	public CallBean getCallByInteractionID(String interactionID){
		StringBuffer sbSql = new StringBuffer(512);
		// call.INTERACTION_ID is not listed, so any INTERACTION_ID in the row comes from
		// interaction.*, and it is null when the left join finds no interaction.
		sbSql.append("SELECT call.CALL_LOGID,call.CALL_ID,call.UCID,call.CALL_DIR,call.SKILL_GROUP,call.CALLER_NUM,call.CALLED_NUM,");
		sbSql.append("call.AGENT_ID,call.AGENT_EXT,call.START_TIME,call.END_TIME,call.CONN_TIME,call.TALK_DURATION,");
		sbSql.append("call.HOLD_DURATION,call.IS_CONNECTED,call.IS_TRANSFERRED,call.TRANSFERRED_NUM,call.USER_DATA,");
		sbSql.append("interaction.* ");
		sbSql.append(" From TBL_INTERACTION_CALL call left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on call.INTERACTION_ID=interaction.INTERACTION_ID ");
		sbSql.append(" where call.INTERACTION_ID=?");
		String strSql = sbSql.toString();
		sbSql = null;
		List resultList = getJdbcTemplate( ).queryForList( strSql, new Object[] { interactionID } );
		if( resultList == null || resultList.size() <= 0)
		{
			return null;
		}
		
		// Only the first row is used if several match.
		Map recordMap = (Map)resultList.get(0);
		CallBean callRecord = DataMappingConvertUtils.toBean(recordMap,CallBean.class);
		InteractionBean interaction = DataMappingConvertUtils.toBean(recordMap,InteractionBean.class);
		callRecord.setInteractionBean(interaction);
		return callRecord;
	}
	
	
	/**
	 * 按任务获取语音记录信息
	 * @param taskID          任务ID
	 * @param startCallTime   拨打时间
	 * @return                正确返回语音记录信息， 否则返回null
	 */
	public CallBean getCallByTask(String taskID, String startCallTime) 
	{
		String sqlCmd = "select * from TBL_INTERACTION_TASK_RELA tr LEFT JOIN TBL_INTERACTION_CALL ic ON tr.INTERACTION_ID = ic.INTERACTION_ID ";
		sqlCmd += "where tr.TASK_ID  = ? and START_TIME = ";
		// startCallTime is escaped and wrapped by convertDate into the SQL text, while taskID
		// stays a bound parameter.
		sqlCmd += SmartCRMAppContext.getDbConvert().convertDate(escapeSql(startCallTime));			
		List resultList = getJdbcTemplate( ).queryForList( sqlCmd, new Object[] { taskID } );
		if( resultList == null || resultList.size() <= 0)
		{
			return null;
		}
			
		Map recordMap = (Map)resultList.get(0);
		// Unlike the other lookups, this one attaches no InteractionBean.
		CallBean callRecord = DataMappingConvertUtils.toBean(recordMap,CallBean.class);
		return callRecord;
	}
	
	
	@SuppressWarnings("unchecked")
	public List<CallBean> getCallList(String fromTime, String toTime,String callDir,
			 String custID,Integer priority,String createBy,String skillGroup,
			 String callerID,String calledID,List<GroupBean> userGroups,Pager pager) throws Exception 
	{	
		StringBuffer sbSqlLimit = new StringBuffer(512);
		// Each non-blank filter adds an " and ..." clause that is later appended after "where
		// 1=1"; blank filters add nothing.
		if (!Tools.isBlank(callDir)) {
			sbSqlLimit.append(" and interaction.INTERACTION_DIR='").append(escapeSql(callDir)).append("'");
		}
		if (!Tools.isBlank(fromTime)) {
			sbSqlLimit.append(" and call.START_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(escapeSql(fromTime)));
		}
		if (!Tools.isBlank(toTime)) {
			sbSqlLimit.append(" and call.START_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(escapeSql(toTime)));
		}
		if (!Tools.isBlank(custID)) {
			sbSqlLimit.append(" and interaction.CUST_ID='").append(escapeSql(custID)).append("'");
		}
		if (priority != null) {
			// priority is an Integer, so it is appended without quotes.
			sbSqlLimit.append(" and interaction.PRIORITY=").append(priority);
		}
		if (!Tools.isBlank(createBy)) {
			sbSqlLimit.append(" and interaction.CREATE_BY='").append(escapeSql(createBy)).append("'");
		}
		if (!Tools.isBlank(skillGroup)) {
			sbSqlLimit.append(" and call.SKILL_GROUP='").append(escapeSql(skillGroup)).append("'");
		}
		if (!Tools.isBlank(callerID)) {
			sbSqlLimit.append(" and call.CALLER_NUM='").append(escapeSql(callerID)).append("'");
		}
		if (!Tools.isBlank(calledID)) {
			sbSqlLimit.append(" and call.CALLED_NUM='").append(escapeSql(calledID)).append("'");
		}
		
		String strGroupLimit = "";
		if (userGroups != null 
				&& userGroups.size() > 0) {
			// Groups are joined with OR and wrapped in parentheses; e.g. group IDs 5 and 9 give "
			// and (usergroups.GROUP_ID ='5' OR usergroups.GROUP_ID ='9')".
			for (int i=0; i<userGroups.size(); i++) {
				if (strGroupLimit.length() > 0) {
					strGroupLimit += " OR ";
				}
				strGroupLimit += "usergroups.GROUP_ID ='"+escapeSql(String.valueOf(userGroups.get(i).getNodeID()))+"'";
			}
		}
		if (strGroupLimit.length() > 0) {
			sbSqlLimit.append(" and (").append(strGroupLimit).append(")");
		}
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow();
			// The end row is the last row of the current page; e.g. page 3 with 20 rows per page
			// gives 60.
			nEndRow = pager.getCurrentPage() * pager.getPageSize();
		}
		String strLimit = sbSqlLimit.toString();
		sbSqlLimit = null;
		
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("SELECT ");
		// Counting DISTINCT CALL_LOGID keeps a call whose creator belongs to several groups from
		// being counted once per group.
		sbSql.append(" COUNT(DISTINCT call.CALL_LOGID) AS RECCOUNT ");
		sbSql.append(" From TBL_INTERACTION_CALL call left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on (call.INTERACTION_ID=interaction.INTERACTION_ID ");
		// The type test sits in the left join's ON clause, so it limits which interaction rows
		// join rather than which calls are counted.
		sbSql.append("  and interaction.INTERACTION_TYPE='").append(InteractionConstants.INTERACTION_TYPE_Call).append("')");
		// The user-groups join is added only when a group filter exists, because only then does
		// strLimit refer to usergroups.
		if (strGroupLimit.length() > 0) {
			sbSql.append(" left join tbl_sys_user_groups usergroups on interaction.CREATE_BY=usergroups.USER_ID");
		}
		sbSql.append(" where 1=1 ").append(strLimit);
		String countSql = sbSql.toString();
		
		sbSql.delete(0, sbSql.length());
		String searchSql = "";
		if (pager != null)
		{
			String strShowColumns = " DISTINCT(call.CALL_LOGID),call.CALL_ID,call.UCID,call.CALL_DIR,call.SKILL_GROUP,"
					+"call.CALLER_NUM,call.CALLED_NUM,call.AGENT_ID,call.AGENT_EXT,call.START_TIME,call.END_TIME,"
					+"call.CONN_TIME,call.TALK_DURATION,call.HOLD_DURATION,call.IS_CONNECTED,call.IS_TRANSFERRED,"
					+ "call.TRANSFERRED_NUM,call.USER_DATA,interaction.*";
			
			String strForms = "TBL_INTERACTION_CALL call left join TBL_INTERACTIONS interaction on "
					+ "call.INTERACTION_ID=interaction.INTERACTION_ID ";
			if (strGroupLimit.length() > 0) {
				strForms += " left join tbl_sys_user_groups usergroups on interaction.CREATE_BY=usergroups.USER_ID";
			}
			String strOrderColumns = " START_TIME desc";
			sbSql.delete(0, sbSql.length());
			// The DB convert builds the paging SQL from the columns, the FROM clause, the filters,
			// START_TIME descending order and the row range; the unpaged query below has no ORDER
			// BY.
			searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns,strForms,strLimit,
					strOrderColumns,nStartRow,nEndRow);
			sbSql = null;
		}
		else
		{
			sbSql.append("SELECT DISTINCT (call.CALL_LOGID),call.CALL_ID,call.UCID,call.CALL_DIR,call.SKILL_GROUP,call.CALLER_NUM,call.CALLED_NUM,");
			sbSql.append("call.AGENT_ID,call.AGENT_EXT,call.START_TIME,call.END_TIME,call.CONN_TIME,call.TALK_DURATION,");
			sbSql.append("call.HOLD_DURATION,call.IS_CONNECTED,call.IS_TRANSFERRED,call.TRANSFERRED_NUM,call.USER_DATA,");
			sbSql.append("interaction.* ");
			sbSql.append(" From TBL_INTERACTION_CALL call left join TBL_INTERACTIONS interaction ");
			sbSql.append(" on call.INTERACTION_ID=interaction.INTERACTION_ID ");
			if (strGroupLimit.length() > 0) {
				sbSql.append(" left join tbl_sys_user_groups usergroups on interaction.CREATE_BY=usergroups.USER_ID");
			}
			sbSql.append(" where 1=1 ").append(strLimit);
			searchSql = sbSql.toString();
		}
		sbSql = null;
		
		//得到记录总数
		List resultList = null;
		Map recordMap = null;
		String strCurSql = countSql;
		int nTotalRecordCount = 0;
		if( pager != null ) 
		{		
			// The total is fetched only when paging, and it is stored on the pager before the data
			// query runs.
			resultList = getJdbcTemplate( ).queryForList( strCurSql );
			recordMap = (Map)resultList.get(0);
			// Going through toString lets the count be parsed whatever numeric type the driver
			// returns.
			nTotalRecordCount = Integer.parseInt( recordMap.get("RECCOUNT").toString( ) );		
			pager.setTotalRows( nTotalRecordCount );
		}
		
		//得到记录数据
		strCurSql = searchSql;
		resultList = null;
		resultList = getJdbcTemplate( ).queryForList( strCurSql );			
		List<CallBean> retList = null;
		if( resultList == null || resultList.size() <= 0)
		{
			// retList is still null here, so callers get null, not an empty list, when nothing
			// matches.
			return retList;
		}
		retList = new ArrayList<CallBean>();
		
		Map record = null;
		CallBean callRecord = null;
		int nRecCount = resultList.size();
		for (int recNo=0; recNo<nRecCount; recNo++)
		{
			record = (Map)resultList.get(recNo);
			callRecord = DataMappingConvertUtils.toBean(record,CallBean.class);
			callRecord.setInteractionBean(DataMappingConvertUtils.toBean(record, InteractionBean.class));
			retList.add(callRecord);
		}
	
		return retList;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Null passes through; e.g. it's becomes it''s, which SQL reads back as a single quote.
		return value == null ? null : value.replace("'", "''");
	}
}

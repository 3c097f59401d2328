/*
 * Runs JDBC queries and state changes on TBL_INTERACTIONS. The boolean lock and cancel methods
 * each issue one conditional UPDATE whose WHERE clause lists the states the row may be in. A true
 * result means this call moved the row; false means the row was missing or already in another
 * state. Queries filter on optional criteria or on a process-instance link, and map rows to
 * InteractionBean through DataMappingConvertUtils. Dates are inlined as literals built by the
 * application's DB converter, and other caller values are bound as parameters.
 */
package com.garvatia.acrm.interaction.common.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class InterationDaoJdbc extends JdbcDaoSupport implements IInteractionDaoJdbc {

	@Override
	public boolean lockInteraction(String interactionID, String userID,
			String curStates, String afterState) throws Exception {
		// Placeholders run in this order: new state, user, each current state, then the ID, and
		// args is filled in the same order. Example: curStates "waitAudit,waitSend" gives where (
		// state=? or  state=?) and INTERACTION_ID=? with args [afterState, userID, waitAudit,
		// waitSend, interactionID].
		StringBuffer sbSql=new StringBuffer(128);
		List<Object> args=new ArrayList<Object>();
		args.add(afterState);
		args.add(userID);
		String curStateLimit="";
		// A null curStates throws here. An empty string splits to one empty element, so then only
		// rows whose state is the empty string match.
		String[] arrStates=curStates.split(",");
		for(int i=0;i<arrStates.length;i++){
			if(curStateLimit.length()>0)
				curStateLimit+=" or ";
			curStateLimit+=" state=?";
			args.add(arrStates[i]);
		}
		args.add(interactionID);
		sbSql.append("update TBL_INTERACTIONS set state=?");
		// The current JVM time is formatted and inlined as a database date expression rather than
		// bound as a parameter.
		sbSql.append(",PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",PROCESS_BY=?");
		// The parentheses keep the OR of states from absorbing the INTERACTION_ID condition.
		sbSql.append(" where ("+curStateLimit+")");
		sbSql.append(" and INTERACTION_ID=?");
		String strSql=sbSql.toString();sbSql=null;
		
		int nUpdateCount=this.getJdbcTemplate().update(strSql, args.toArray());
		
		// A count above zero means the row was in an allowed state and now has userID as
		// PROCESS_BY. A call that runs after the state has already changed updates nothing and
		// gets false.
		return (nUpdateCount > 0);
	}

	@Override
	public List<InteractionBean> queryInteractions(String longInteractionID,
			String custID, String interactionType, String interactionDir,
			String createTimeFrom, String createTimeTo, String createBy,Pager pager)
			throws Exception {
		StringBuffer sbLimits=new StringBuffer(1024);
		List<Object> args=new ArrayList<Object>();
		
		// Any non-null longInteractionID, even an empty string, replaces every other filter with
		// an exact ID match.
		if(longInteractionID==null){
			// Each optional filter is skipped when it is null, empty or the literal text "null".
			if(custID!=null && custID.length()>0 && !"null".equals(custID)){
				sbLimits.append(" and CUST_ID=?");
				args.add(custID);
			}
			if(interactionType!=null && interactionType.length()>0 && !"null".equals(interactionType)){
				sbLimits.append(" and INTERACTION_TYPE=?");
				args.add(interactionType);
			}
			if(interactionDir!=null && interactionDir.length()>0 && !"null".equals(interactionDir)){
				sbLimits.append(" and INTERACTION_DIR=?");
				args.add(interactionDir);
			}
			// Time bounds are not bound parameters. escapeLiteral doubles quotes and backslashes,
			// then convertDate wraps the text as a date expression. Both bounds are inclusive.
			if(createTimeFrom!=null && createTimeFrom.length()>0 && !"null".equals(createTimeFrom))
				sbLimits.append(" and CREATE_TIME>="+SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(createTimeFrom)));
			if(createTimeTo!=null && createTimeTo.length()>0 && !"null".equals(createTimeTo))
				sbLimits.append(" and CREATE_TIME<="+SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(createTimeTo)));
			if(createBy!=null && createBy.length()>0 && !"null".equals(createBy)){
				sbLimits.append(" and CREATE_BY=?");
				args.add(createBy);
			}
		}
		else{
			sbLimits.append(" and INTERACTION_ID=?");
			args.add(longInteractionID);
		}
		
		String strLimits=sbLimits.toString();
		sbLimits=null;
		
		// where 1=1 lets every filter begin with " and". The count query and the row query share
		// strLimits and args, so their placeholders line up.
		String strCountSql="select COUNT(INTERACTION_ID) AS recCount from TBL_INTERACTIONS where 1=1"+strLimits;
		String strOrderColumns = "CREATE_TIME DESC,INTERACTION_ID";
		String strSearchSql="select * from TBL_INTERACTIONS where 1=1"+strLimits+
					" ORDER BY "+ strOrderColumns;
		if(pager != null) {
			int nStartRow = pager.getStartRow();
			// The end row is the last row of the current page, e.g. page 3 of size 10 gives 30.
			// The start row comes from the pager.
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();
			// With a pager, the plain select is replaced by converter-built paged SQL over the
			// same limits and ordering. Without one, every matching row is returned.
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(null,
		    				"TBL_INTERACTIONS", strLimits, strOrderColumns, nStartRow, nEndRow);
		}
		
		String strCurSql=strCountSql;
		if(pager != null){
		    // The count runs before the page query so the pager's total covers all matches, not
		    // only the page shown. The total is read from the alias under the key RECCOUNT.
		    List resultList = this.getJdbcTemplate().queryForList(strCurSql, args.toArray());
		    Map recordMap = (Map)resultList.get(0);  
		    int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());  
		    pager.setTotalRows(nTotalRecordCount);
		}
		
		List<InteractionBean> retList=null;
		
		strCurSql=strSearchSql;
		List resultList = this.getJdbcTemplate().queryForList(strCurSql, args.toArray());
		retList=DataMappingConvertUtils.toBean(resultList, InteractionBean.class);
		
		return retList;
	}

	/**
	 * Doubles each backslash and single quote so the value cannot end the quoted literal early,
	 * e.g. it's becomes it''s.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public List<InteractionBean> getInteractionsByInstID(String instID)
			throws Exception {
		StringBuffer sbSql=new StringBuffer(1024);
		// With the right join, a relation row that has no matching interaction still yields a row,
		// with every interaction column null.
		sbSql.append("SELECT inter.* from TBL_INTERACTIONS inter");
		sbSql.append(" right join TBL_INTERACTION_CASE_RELA rela on inter.INTERACTION_ID=rela.INTERACTION_ID");
		sbSql.append(" where rela.CASE_ID=?");
		String strSql=sbSql.toString();sbSql=null;
		
		List<InteractionBean> retList=null;
		
		List resultList = this.getJdbcTemplate().queryForList(strSql, new Object[]{instID});
		retList=DataMappingConvertUtils.toBean(resultList, InteractionBean.class);
		
		return retList;
	}
	
	@Override
	public List<InteractionBean> getInteractionsByInstID(String instID,
			String interactionType, String interactionDir) throws Exception {
		StringBuffer sbSql=new StringBuffer(1024);
		List<Object> args=new ArrayList<Object>();
		sbSql.append("SELECT inter.* from TBL_INTERACTIONS inter");
		sbSql.append(" right join TBL_INTERACTION_CASE_RELA rela on inter.INTERACTION_ID=rela.INTERACTION_ID");
		sbSql.append(" where rela.CASE_ID=?");
		args.add(instID);
		// Filtering on inter columns in WHERE also drops relation rows that have no matching
		// interaction, since their null columns never equal the bound value.
		if(interactionType!=null && interactionType.length()>0 && !"null".equals(interactionType)){
			sbSql.append(" and inter.INTERACTION_TYPE=?");
			args.add(interactionType);
		}
		if(interactionDir!=null && interactionDir.length()>0 && !"null".equals(interactionDir)){
			sbSql.append(" and inter.INTERACTION_DIR=?");
			args.add(interactionDir);
		}
		String strSql=sbSql.toString();sbSql=null;
		
		List<InteractionBean> retList=null;
		
		List resultList = this.getJdbcTemplate().queryForList(strSql, args.toArray());
		retList=DataMappingConvertUtils.toBean(resultList, InteractionBean.class);
		
		return retList;
	}

	@Override
	public boolean lockAInteractionForEdit(String interactionID, String userID)
			throws Exception {
		StringBuffer sbSql=new StringBuffer(128);
		// Editing may start from waitAudit, or from waitSend only when NEED_AUDIT is '0'. Any
		// other state leaves the row unchanged and returns false.
		sbSql.append("update TBL_INTERACTIONS set state='editing'");
		sbSql.append(",PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",PROCESS_BY=?");
		sbSql.append(" where INTERACTION_ID=?");
		sbSql.append(" and (STATE='waitAudit");
		sbSql.append("' OR (STATE='waitSend' AND NEED_AUDIT='0'))");
		String strSql=sbSql.toString();sbSql=null;
		
		// The arguments follow placeholder order, PROCESS_BY first and then INTERACTION_ID, as in
		// the audit, process and cancel updates below.
		int nUpdateCount=this.getJdbcTemplate().update(strSql, new Object[]{userID, interactionID});
		return (nUpdateCount > 0);
	}

	@Override
	public boolean lockAInteractionForAudit(String interactionID, String userID)
			throws Exception {
		StringBuffer sbSql=new StringBuffer(128);
		sbSql.append("update TBL_INTERACTIONS set state='auditing'");
		sbSql.append(",PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",PROCESS_BY=?");
		sbSql.append(" where INTERACTION_ID=?");
		// Only a row in waitAudit can be taken for audit.
		sbSql.append(" and STATE='waitAudit'");
		String strSql=sbSql.toString();sbSql=null;
		
		int nUpdateCount=this.getJdbcTemplate().update(strSql, new Object[]{userID, interactionID});
		return (nUpdateCount > 0);
	}

	@Override
	public boolean lockAInteractionForProcess(String interactionID,
			String userID) throws Exception {
		StringBuffer sbSql=new StringBuffer(128);
		sbSql.append("update TBL_INTERACTIONS set state='processing'");
		sbSql.append(",PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",PROCESS_BY=?");
		sbSql.append(" where INTERACTION_ID=?");
		// Only a waitProc row can be taken by ID. lockNewInteractionForProcess reaches the same
		// processing state by choosing the row itself.
		sbSql.append(" and STATE='waitProc'");
		String strSql=sbSql.toString();sbSql=null;
		
		int nUpdateCount=this.getJdbcTemplate().update(strSql, new Object[]{userID, interactionID});
		return (nUpdateCount > 0);
	}

	@Override
	public boolean cancelSend(String interactionID, String userID)
			throws Exception {
		StringBuffer sbSql=new StringBuffer(128);
		sbSql.append("update TBL_INTERACTIONS set state='canceled'");
		sbSql.append(",PROCESS_TIME="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",PROCESS_BY=?");
		sbSql.append(" where INTERACTION_ID=?");
		// Cancelling is allowed only before sending, from waitAudit or waitSend, and the canceller
		// is recorded as PROCESS_BY.
		sbSql.append(" and (STATE='waitAudit'");
		sbSql.append(" or STATE='waitSend')");
		String strSql=sbSql.toString();sbSql=null;
		
		int nUpdateCount=this.getJdbcTemplate().update(strSql, new Object[]{userID, interactionID});
		return (nUpdateCount > 0);
	}

	@Override
	public String lockNewInteractionForProcess(String userID,
			String interactionType, String interactionDir) throws Exception {
		// The fresh UUID tags the row this call takes, so it can be found again after the UPDATE.
		String lockID=Tools.getUUID();
		// Candidates are unassigned waitProc rows of the requested type and direction. The
		// converter is asked for them ordered by create_time with row bounds 0 and 1.
		String strLimits="state='waitProc' and interaction_type=? and interaction_dir=? and assign_expr is null";
		String updateExpr = SmartCRMAppContext.getDbConvert().getSqlForQuery("interaction_id",
				"tbl_interactions", strLimits, "create_time", 0, 1);
		// wrap the subquery in a derived table so the updated table can be referenced in its own WHERE clause
		String updateExprFormat = String.format("select interaction_id from(%s) as tempa", updateExpr);
		
		StringBuffer sbSql=new StringBuffer(256);
		sbSql.append("UPDATE tbl_interactions SET STATE='processing");
		sbSql.append("',assign_expr=?");
		sbSql.append(",process_by=?");
		sbSql.append(",process_time="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",BATCH_LOCK_ID=?");
		sbSql.append(" where interaction_id=(");
		sbSql.append(updateExprFormat);
		sbSql.append(")");
		String strSql=sbSql.toString();sbSql=null;
		
		String retInteactionID=null;
		
		// Values fill the SET placeholders (assign_expr, process_by, BATCH_LOCK_ID) first, then
		// the two in the subquery limits, matching the SQL text order.
		int nUpdateCount=this.getJdbcTemplate().update(strSql, new Object[]{userID, userID, lockID, interactionType, interactionDir});
		if(nUpdateCount > 0){
			// The UPDATE does not say which row it took, so the row is found again by the unique
			// lock ID just written.
			strSql="select interaction_id from tbl_interactions where BATCH_LOCK_ID=?";
			List retList=this.getJdbcTemplate().queryForList(strSql, new Object[]{lockID});
			if(retList!=null && retList.size()>0){
				Map recordMap = (Map)retList.get(0);
				retInteactionID=recordMap.get("interaction_id").toString();
			}
		}

		// The result is null when no candidate row was updated or the read-back found nothing.
		return retInteactionID;
	}

}

/*
 * Builds and runs read-only SQL queries over workflow process instances and tasks through Spring's
 * JdbcTemplate, and maps each result row into BPM2InstancePO or BPM2TaskPO objects. The filtered
 * searches add a condition for each non-blank argument, collect the matching bind values in the
 * same order as their placeholders, and may join a form table named by the cached process
 * definition. Dates and times are inserted into the SQL as literals from the application's DB
 * converter instead of being bound. When a Pager is given, a count query sets its total rows and
 * the page query comes from getSqlForQuery. The shared helpers appendFormValue and
 * formatGroupLimit build pieces of the WHERE clause.
 */
package com.garvatia.acrm.bpm2.dao.impl;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.dao.api.IBPM2DataDaoJdbc;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Uses the JdbcTemplate that JdbcDaoSupport exposes, so getJdbcTemplate only works after a
 * DataSource or template has been set on this bean.
 */
public class BPM2DataDaoJdbc extends JdbcDaoSupport implements IBPM2DataDaoJdbc{

	/**
	 * Reads the INST_-prefixed aliases that both instance queries select into a new
	 * BPM2InstancePO. A column that is missing or NULL leaves that field at its default. Time
	 * columns are cast straight to java.util.Date. CUST_REQ_TIMES goes through toString and
	 * Integer.parseInt, so its text must be a plain integer or a NumberFormatException is thrown.
	 */
	private BPM2InstancePO getInstRecord(Map<String, Object> recordMap)
	{
		BPM2InstancePO instPO = new BPM2InstancePO();

		Object objValue = recordMap.get("INST_INST_ID");                         
		if( objValue != null ) instPO.setInstID( objValue.toString() );
		objValue = recordMap.get("INST_DEF_KEY");                         
		if( objValue != null ) instPO.setDefKey( objValue.toString() );
		objValue = recordMap.get("INST_CUST_ID");                         
		if( objValue != null ) instPO.setCustID( objValue.toString() );
		
		objValue = recordMap.get("INST_INST_STATE");                         
		if( objValue != null ) instPO.setInstState( objValue.toString() );
		objValue = recordMap.get("INST_START_TIME");                         
		if( objValue != null ) instPO.setStartTime( (java.util.Date)objValue );
		objValue = recordMap.get("INST_CREATE_BY");                         
		if( objValue != null ) instPO.setCreateBy( objValue.toString() );
		objValue = recordMap.get("INST_END_TIME");                         
		if( objValue != null ) instPO.setEndTime( (java.util.Date)objValue );
		objValue = recordMap.get("INST_CUR_NODE_NAME");                         
		if( objValue != null ) instPO.setCurNodeName( objValue.toString() );
		objValue = recordMap.get("INST_SUPER_INSTID");                         
		if( objValue != null ) instPO.setSuperInstID( objValue.toString() );
		objValue = recordMap.get("INST_INST_SOURCE");                         
		if( objValue != null ) instPO.setInstSource( objValue.toString() );
		objValue = recordMap.get("INST_CUST_REQ_TIMES");                         
		// Parses the column's text rather than casting it, so any numeric type the driver returns
		// works as long as its text has no fraction or exponent.
		if( objValue != null ) instPO.setCustReqTimes( Integer.parseInt(objValue.toString()) );
		objValue = recordMap.get("INST_UPDATE_TIME");                         
		if( objValue != null ) instPO.setUpdateTime( (java.util.Date)objValue );
		objValue = recordMap.get("INST_UPDATE_BY");                         
		if( objValue != null ) instPO.setUpdateBy( objValue.toString() );
		objValue = recordMap.get("INST_QA_RESULT");                         
		if( objValue != null ) instPO.setQaResult( objValue.toString() );
		                      
		return instPO;
	}

	/**
	 * Returns the instances linked to one interaction through the relation table. The result is
	 * null, not an empty list, when nothing matches.
	 */
	@Override
	public List<BPM2InstancePO> getProcessInstsByInteractionID(String interactionID) throws Exception
	{
		StringBuffer sbSearchSql = new StringBuffer(255);
		sbSearchSql.append("select ");
		sbSearchSql.append("inst.INST_ID\t\t\tas INST_INST_ID,");
		sbSearchSql.append("inst.DEF_KEY\t\t\tas INST_DEF_KEY,");
		sbSearchSql.append("inst.CUST_ID\t\t\tas INST_CUST_ID,");
		sbSearchSql.append("inst.PRIORITY\t\t\tas INST_PRIORITY,");
		sbSearchSql.append("inst.INST_STATE\t\tas INST_INST_STATE,");
		sbSearchSql.append("inst.START_TIME\t\tas INST_START_TIME,");
		sbSearchSql.append("inst.CREATE_BY\t\tas INST_CREATE_BY,");
		sbSearchSql.append("inst.END_TIME\t\tas INST_END_TIME,");
		sbSearchSql.append("inst.CUR_NODE_NAME\tas INST_CUR_NODE_NAME,");
		sbSearchSql.append("inst.SUPER_INSTID\t\t\tas INST_SUPER_INSTID,");
		sbSearchSql.append("inst.INST_SOURCE\t\t\tas INST_INST_SOURCE,");
		sbSearchSql.append("inst.CUST_REQ_TIMES\t\tas INST_CUST_REQ_TIMES,");
		sbSearchSql.append("inst.UPDATE_TIME\tas INST_UPDATE_TIME,");
		sbSearchSql.append("inst.UPDATE_BY\t\tas INST_UPDATE_BY,");
		sbSearchSql.append("inst.QA_RESULT\t\tas INST_QA_RESULT");
		// The interaction filter sits in the inner-join condition. With an inner join this matches
		// exactly as a WHERE clause would, and it leaves a single placeholder for interactionID.
		sbSearchSql.append(" FROM TBL_BPM_INSTANCE inst inner join TBL_INTERACTION_CASE_RELA rela on inst.INST_ID=rela.CASE_ID");
		sbSearchSql.append(" AND rela.INTERACTION_ID=?");
		
		String strCurSql = sbSearchSql.toString();
		sbSearchSql = null;
		
		List<BPM2InstancePO> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strCurSql, interactionID);
		// Callers must handle null here, because the list is only created when at least one row
		// came back.
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2InstancePO>(resultList.size());
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				Map<String, Object> recordMap = resultList.get(iRecNo);
				retList.add( getInstRecord(recordMap) );
			}
		}
		return retList;		
	}
	
	/**
	 * Searches process instances with optional filters, access rules, group restrictions and form
	 * columns. The SQL is assembled in separate pieces: access table, instance conditions, form
	 * conditions, group join, column list, table list and ordering. Bind values are kept in two
	 * lists so they can be combined in the order their placeholders appear in the final text. With
	 * a pager, the total row count is stored on it and only one page of rows is returned. The
	 * method returns null when no row matches.
	 */
	@Override
	public List<BPM2InstancePO> getProcessInsts(String defKey
			, String userID
			, String taskNodeName
			, String instState
			, String processFromTime
			, String processToTime
			, String processBy
			, String custID
			, String custLevel
			, String instID
			, String createFromTime
			, String createToTime
			, String createBy
			, String qaResult
			, List<BPM2ItemDefineBean> queryItemList
			, List<BPM2ItemDefineBean> displayItemList
			, List<GroupBean> userGroups
			, Pager pager) throws Exception
	{
		//计算出权限表达式
		String strDefAuthTab = null;
		// Holds the join condition that ties an instance to the access table; it is only set when
		// defKey is blank.
		String strDefLimit = null;
		// tableArgs collects the values for placeholders in the FROM part (access subquery and
		// group join). limitArgs collects the values for the WHERE part. tableArgs must come first
		// when they are merged.
		List<Object> tableArgs = new ArrayList<Object>();
		List<Object> limitArgs = new ArrayList<Object>();
		// With no process chosen, instances are limited to process definitions the user may use.
		// The allowed keys are the union of keys granted to the user directly and keys granted to
		// any group the user belongs to, both filtered to the 'bpm2' business type. Each branch
		// binds userID once, which is why it is added twice.
		if( Tools.isBlank(defKey) )  //选取所有流程时
		{
			//拼写流程定义权限范围
			strDefAuthTab = "(SELECT DISTINCT BUSI_KEY FROM(";

			//个人授权定义
			strDefAuthTab += " SELECT BUSI_KEY from TBL_SYS_USER_BUSINESSES  WHERE  BUSI_TYPE='"+"bpm2"+"' and USER_ID=? union ";
			tableArgs.add(userID);
			//工作组授权定义
			strDefAuthTab += " SELECT DISTINCT BUSI_KEY from TBL_SYS_GROUP_BUSINESSES,(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?) curUserGroups WHERE  BUSI_TYPE='"+"bpm2"+"' and TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID";
			tableArgs.add(userID);
			
			// The inner union is aliased mytab and the outer DISTINCT wrapper mytab1. The WHERE
			// condition built below refers to mytab1.BUSI_KEY.
			strDefAuthTab += " ) mytab)mytab1";
			
			// The access table joins the instance table with a comma in FROM, so this condition
			// does the real join. Without it, every instance would pair with every allowed key.
			strDefLimit = " and inst.DEF_KEY=mytab1.BUSI_KEY";
		}
		
		//1、计算流程实例查询条件表达式
		String strInstLimit = null;
		StringBuffer sqInstLimit = new StringBuffer(256);
		// defKey has three cases. Blank limits to the allowed keys through the access table. "all"
		// adds no definition filter and no access check. Any other value binds an exact DEF_KEY
		// match.
		if( Tools.isBlank(defKey) )
			sqInstLimit.append(strDefLimit);
		else if( !"all".equals(defKey) )
		{
			sqInstLimit.append(" and inst.DEF_KEY=?");
			limitArgs.add(defKey);
		}
		
		if( !Tools.isBlank(taskNodeName) )
		{
			sqInstLimit.append(" and inst.CUR_NODE_NAME=?");
			limitArgs.add(taskNodeName);
		}
		// An explicit state matches exactly. Otherwise only instances that are active, canceled or
		// ended are returned, so rows in any other state never appear by default.
		if( !Tools.isBlank(instState) )
		{
			sqInstLimit.append(" and inst.INST_STATE=?");
			limitArgs.add(instState);
		}
		else
		{
			sqInstLimit.append(" and (inst.INST_STATE='").append("active").append("'");
			sqInstLimit.append(" or inst.INST_STATE='").append("canceled").append("'");
			sqInstLimit.append(" or inst.INST_STATE='").append("ended").append("')");
		}
		
		// The process range filters on UPDATE_TIME. Day strings get start-of-day and end-of-day
		// times appended so both end days are fully included. The converted value is placed into
		// the SQL text as a literal, not bound, so it adds nothing to limitArgs.
		if(!Tools.isBlank(processFromTime)) {
			sqInstLimit.append(" AND inst.UPDATE_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(processFromTime+" 00:00:00"));
		}
		if(!Tools.isBlank(processToTime)) {
			sqInstLimit.append(" AND inst.UPDATE_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(processToTime+" 23:59:59"));
		}
		if(!Tools.isBlank(processBy)) {
			sqInstLimit.append(" AND inst.UPDATE_BY=?");
			limitArgs.add(processBy);
		}
		
		if( !Tools.isBlank(custID) )
		{
			sqInstLimit.append(" and inst.CUST_ID=?");
			limitArgs.add(custID);
		}
		if( !Tools.isBlank(custLevel) )
		{
			sqInstLimit.append(" and inst.PRIORITY=?");
			limitArgs.add(custLevel);
		}
		if( !Tools.isBlank(instID) )
		{
			sqInstLimit.append(" and inst.INST_ID=?");
			limitArgs.add(instID);
		}
		//当选定流程后，流程发起时间，发起人做表达式查询条件处理
		if(!Tools.isBlank(createFromTime)) {
			sqInstLimit.append(" AND inst.START_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(createFromTime+" 00:00:00"));
		}
		if(!Tools.isBlank(createToTime)) {
			sqInstLimit.append(" AND inst.START_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(createToTime+" 23:59:59"));
		}
		if(!Tools.isBlank(createBy)) {
			sqInstLimit.append(" AND inst.CREATE_BY=?");
			limitArgs.add(createBy);
		}
		// "1" matches that exact QA result. "0" also matches an empty string or NULL, so instances
		// never assessed count as "0". Any other non-blank value adds no condition.
		if( !Tools.isBlank(qaResult) )
		{
		    if("1".equals(qaResult))
		    	sqInstLimit.append(" AND inst.QA_RESULT='").append(qaResult).append("'");
		    else if("0".equals(qaResult))
			    sqInstLimit.append(" AND ((inst.QA_RESULT='").append(qaResult).append("') or (inst.QA_RESULT = '') or (inst.QA_RESULT is null))");	    
		}
	
		strInstLimit = sqInstLimit.toString();
		
		//2、计算出应用表单的查询条件表达式
		String bpmTable = null;
		String strFormLimit = "";
		//当选中某一流程时，且该流程定义已绑定表单，则取出对应的表单名
		if( defKey != null && defKey.length() > 0 && !"all".equals(defKey) && !"null".equals(defKey) )
		{
		    BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
		    if(definition != null && definition.getFormDefine() != null)
		    {
		    	bpmTable = definition.getDataFormCode();
			    if( queryItemList != null && queryItemList.size() > 0 )
				{
			    	StringBuffer sbFormLimit = new StringBuffer(256);
					for( int i=0; i<queryItemList.size(); i++ )
					{
						BPM2ItemDefineBean column = queryItemList.get(i);
						// Query items with a blank value add no condition, so an empty search
						// field does not narrow the results.
						if( Tools.isBlank(column.getValue()) ) continue;

						// "include" is a prefix match: the value gets a trailing % and is bound.
						// For example, "AB" becomes "AB%" and matches values that start with AB.
						if("include".equals(column.getSearchOperator()))
						{
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" like ?");
							limitArgs.add(column.getValue()+"%");
						}
						else if("between".equals(column.getSearchOperator()))
						{
							String startValue = column.getValue();
							String endValue = column.getEndValue();
							// For datetime items, a start value of 10 characters or fewer is
							// treated as a bare day and gets " 00:00:00"; an end value gets "
							// 23:59:59". Both are then converted to SQL date expressions. A
							// non-blank end value adds the upper bound; otherwise the range is
							// open-ended.
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
							{
								if(startValue.length() <= 10) startValue += " 00:00:00";
								startValue = SmartCRMAppContext.getDbConvert().convertDate(startValue); 
								if(!Tools.isBlank(endValue))
								{
									if(endValue.length() <= 10) endValue += " 23:59:59";
									endValue = SmartCRMAppContext.getDbConvert().convertDate(endValue);
								}
							}
							
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" >= ");
							appendFormValue(sbFormLimit, startValue, bDateTime, limitArgs);
							if(!Tools.isBlank(endValue))
							{
								sbFormLimit.append(" AND form.").append(column.getCode()).append(" <= ");
								appendFormValue(sbFormLimit, endValue, bDateTime, limitArgs);
							}
						}
						else
						{	
							// Any other operator is an equality test. For datetime items the value
							// is converted without adding a time of day.
							String strValue = column.getValue();
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
								strValue = SmartCRMAppContext.getDbConvert().convertDate(strValue);
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" = ");
							appendFormValue(sbFormLimit, strValue, bDateTime, limitArgs);
						}
					}
			    	strFormLimit = sbFormLimit.toString();
			    	sbFormLimit = null;
				}
		    }
		}


		//3、组织权限组的SQL过滤条件
		String strGroupLimit = "";
		// Adds one bound GROUP_ID test per group, joined with OR. The values go into tableArgs
		// because the test ends up inside the FROM-clause subquery.
		if(userGroups != null && userGroups.size() > 0 )
		{
			for( int i = 0; i < userGroups.size(); i++ )
			{
				if(strGroupLimit.length() > 0) strGroupLimit += " OR ";
				strGroupLimit += "usergroups.GROUP_ID =?";
				tableArgs.add(userGroups.get(i).getNodeID());
			}
		}
		//4、处理总表达式
		String strAllLimit = "1=1";
		// Every piece starts with " and" or " AND", so prefixing "1=1" gives valid WHERE text even
		// when no filter was added.
		if( !Tools.isBlank(strInstLimit) ) strAllLimit += strInstLimit;
		if( !Tools.isBlank(strFormLimit) ) strAllLimit += strFormLimit;
		// The group subquery is left-joined on the instance creator, and this keeps only rows
		// where the join matched. The result is instances created by a member of one of the
		// groups. DISTINCT in the subquery stops a creator who is in several groups from repeating
		// rows.
		if( !Tools.isBlank(strGroupLimit) ) strAllLimit += " AND usergroups.USER_ID is not null";
		// The order of values matches the placeholders in the final SQL. First the FROM part
		// (access subquery, then group subquery), then the WHERE part in the order the conditions
		// were appended.
		List<Object> queryArgs = new ArrayList<Object>(tableArgs);
		queryArgs.addAll(limitArgs);
		

		//5、组织需要显示的字段
		StringBuffer sbShowColumnSql = new StringBuffer(256);
		sbShowColumnSql.append(" inst.INST_ID as INST_INST_ID,");
		sbShowColumnSql.append("inst.DEF_KEY as INST_DEF_KEY,");
		sbShowColumnSql.append("inst.CUST_ID as INST_CUST_ID,");
		sbShowColumnSql.append("inst.PRIORITY as INST_PRIORITY,");
		sbShowColumnSql.append("inst.INST_STATE as INST_INST_STATE,");
		sbShowColumnSql.append("inst.START_TIME as INST_START_TIME,");
		sbShowColumnSql.append("inst.CREATE_BY as INST_CREATE_BY,");
		sbShowColumnSql.append("inst.END_TIME as INST_END_TIME,");
		sbShowColumnSql.append("inst.CUR_NODE_NAME as INST_CUR_NODE_NAME,");
		sbShowColumnSql.append("inst.SUPER_INSTID as INST_SUPER_INSTID,");
		sbShowColumnSql.append("inst.INST_SOURCE as INST_INST_SOURCE,");
		sbShowColumnSql.append("inst.CUST_REQ_TIMES as INST_CUST_REQ_TIMES,");
		sbShowColumnSql.append("inst.UPDATE_TIME as INST_UPDATE_TIME,");
		sbShowColumnSql.append("inst.UPDATE_BY as INST_UPDATE_BY,");
		sbShowColumnSql.append("inst.QA_RESULT as INST_QA_RESULT");
		
		// Form columns are only selected when a form table is joined. They keep their bare codes
		// as keys in the row map, and the reading loop below looks them up by those codes.
		if(bpmTable!=null && displayItemList != null && displayItemList.size()>0)
		{
			for(int i=0; i<displayItemList.size(); i++)
			{
				BPM2ItemDefineBean column = displayItemList.get(i);	
				sbShowColumnSql.append(",form."+column.getCode());
			}
		}
		String strShowColumns = sbShowColumnSql.toString();
		sbShowColumnSql = null;
		
		//6、流程查询表
		StringBuffer sbTableNameSql = new StringBuffer(256);
		sbTableNameSql.append(" TBL_BPM_INSTANCE inst");
		// The access table is only present when defKey was blank, which is exactly when
		// strDefLimit added its matching join condition.
		if(strDefAuthTab != null)
			sbTableNameSql.append(",").append(strDefAuthTab);
		// A left join keeps instances that have no form row yet; their form columns come back
		// NULL.
		if(bpmTable != null)
			sbTableNameSql.append(" left join ").append(bpmTable).append(" form on inst.INST_ID=form.INST_ID ");
		// This join adds no instance rows of its own: the DISTINCT subquery returns at most one
		// row per user. Its placeholders are the group IDs already in tableArgs.
		if(strGroupLimit.length() > 0)
			sbTableNameSql.append(" left join (select distinct USER_ID from tbl_sys_user_groups usergroups where ").append(strGroupLimit).append(") usergroups on inst.CREATE_BY=usergroups.USER_ID");
		String strTableName = sbTableNameSql.toString();
		sbTableNameSql = null;
		
		//7、最后处理好排序表达式
		String strOrderColumns = " INST_PRIORITY,INST_INST_ID ";
		
		//8、处理返回查询的结果
		String strSearchSql = null;
		// With a pager, the count query runs first with the same tables, conditions and values,
		// and its total is stored on the pager. The page query is then built by the DB converter
		// from the same pieces.
		if(pager!=null)
		{
			StringBuffer sbSql = new StringBuffer(256);
			sbSql.append("SELECT COUNT(inst.INST_ID) AS recCount");
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);

			String strCountSql = sbSql.toString();
			sbSql = null;
			int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql, queryArgs.toArray());
			pager.setTotalRows(nTotalRecordCount);
			
			int nStartRow = pager.getStartRow();
			// The end row is the last row of the current page; for example, page 3 with page size
			// 20 gives 60.
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strTableName, strAllLimit, strOrderColumns, nStartRow, nEndRow);
		}
		else
		{
			StringBuffer sbSql = new StringBuffer(256);
			sbSql.append("SELECT ").append(strShowColumns);
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);
			sbSql.append(" ORDER BY ").append(strOrderColumns);
			strSearchSql = sbSql.toString();
			sbSql = null;
		}
		
		List<BPM2InstancePO> retList = null;
		// Both branches bind the same merged values, because the paged and unpaged queries share
		// the table and WHERE text.
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql, queryArgs.toArray());
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2InstancePO>(resultList.size());
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				Map<String, Object> recordMap = resultList.get(iRecNo);
				BPM2InstancePO instPO = getInstRecord(recordMap);
				// The form record is filled whenever display items were passed, even when no form
				// table was joined. In that case the codes are missing from the row and every item
				// gets an empty value.
				if( displayItemList != null && displayItemList.size() > 0 )
				{
					BPM2FormRecordBean formRecord = new BPM2FormRecordBean(bpmTable, (String)recordMap.get("ID"));

					List<BPM2ItemDefineBean> recordColumList = new ArrayList<BPM2ItemDefineBean>();
					for( int iItemIdx=0; iItemIdx<displayItemList.size(); iItemIdx++ )
					{
						// Each row sets values on the bean returned by cloneMe, never on the entry
						// in displayItemList, so rows do not overwrite each other's values.
						BPM2ItemDefineBean itemBean = displayItemList.get(iItemIdx).cloneMe();
						Object valueObj = recordMap.get(itemBean.getCode());
						if( valueObj != null )
						{
						    // Date values are turned into text with DateTimeUtil. Other types use
						    // toString, and NULL becomes an empty string, so every item ends up
						    // with a non-null value.
						    if( valueObj instanceof Date )
						    	itemBean.setValue(DateTimeUtil.convertDateToStr((Date)valueObj));
							else
							itemBean.setValue(valueObj.toString());
						}
						else
							itemBean.setValue("");
						recordColumList.add(itemBean);
					}
					formRecord.setColumnList(recordColumList);
					instPO.setFormRecord(formRecord);
				}
				retList.add(instPO);
			}
		}
		return retList;
	}
	
	/**
	 * Lists tasks held by one acceptor, within active instances, with optional task, instance and
	 * form filters. Conditions are appended as task, then instance, then form, and values go into
	 * one args list in the same order, so placeholders and values stay aligned. A non-null pager
	 * receives the total count and limits the rows to one page.
	 */
	@Override
	public List<BPM2TaskPO> getPersonnalActiveTasks(String defKey
			, String taskNodeName
			, java.util.Date fromTime
			, java.util.Date toTime
			, java.util.Date fromAcceptTime
			, java.util.Date toAcceptTime
			, String taskState
			, String acceptor
			, String createBy
			, List<BPM2ItemDefineBean> queryItemList
			, List<BPM2ItemDefineBean> visibleItemList
			, String custID
			, Integer custLevel
			, String instID
			, Pager pager) throws Exception
	{
		// Without an acceptor there is nothing to match, so null is returned before any query
		// runs.
		if( Tools.isBlank(acceptor) )
			return null;

		//1、计算流程任务查询条件表达式
		List<Object> args = new ArrayList<Object>();
		StringBuffer sbTaskLimit = new StringBuffer(512);
		sbTaskLimit.append(" and task.ACCEPTOR=?");
		args.add(acceptor);
		
		if(!Tools.isBlank(createBy)){
			sbTaskLimit.append(" and task.CREATE_BY=?");
			args.add(createBy);
		}
		
		if(!Tools.isBlank(defKey))
		{
			sbTaskLimit.append(" and ").append("task.DEF_KEY = ?");
			args.add(defKey);
		}
		
		if( !Tools.isBlank(taskNodeName) )
		{
			sbTaskLimit.append(" and task.NODE_NAME=?");
			args.add(taskNodeName);
		}
		if( !Tools.isBlank(taskState) )
		{
			sbTaskLimit.append(" and task.TASK_STATE=?");
			args.add(taskState);
		}
		else
		{
			// With no explicit state, the default covers backed, processing, waiting and appoint
			// tasks. It also hides tasks whose DUE_TIME is still in the future. An explicit
			// taskState skips the due-time check entirely.
			sbTaskLimit.append(" and (task.TASK_STATE='").append("backed").append("'");
			sbTaskLimit.append(" or task.TASK_STATE='").append("processing").append("'");
			sbTaskLimit.append(" or task.TASK_STATE='").append("waiting").append("'");
			sbTaskLimit.append(" or task.TASK_STATE='").append("appoint").append("')");
			// The current time is formatted by DateTimeUtil and converted to a SQL date literal,
			// so "now" is fixed when the SQL text is built.
			sbTaskLimit.append(" and ((task.DUE_TIME is null ) or (task.DUE_TIME is not null and task.DUE_TIME<="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date()))+"))");
		}
		// The start and accept time bounds are inclusive on both ends and placed into the SQL as
		// literals, so they add no values to args.
		if( fromTime != null )
			sbTaskLimit.append(" and task.START_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(fromTime)));
		if( toTime != null )
			sbTaskLimit.append(" and task.START_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(toTime)));
		
		if (fromAcceptTime!=null) {
			sbTaskLimit.append(" and task.ACCEPT_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(fromAcceptTime)));
		}
		if (toAcceptTime!=null) {
			sbTaskLimit.append(" and task.ACCEPT_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(toAcceptTime)));
		}
		
		String strTaskLimit = sbTaskLimit.toString();
		sbTaskLimit = null;
		
		//2、计算流程实例查询条件表达式
		StringBuffer sbInstLimit = new StringBuffer(512);
		// Only tasks of active instances are listed, whatever other filters are given.
		sbInstLimit.append(" and inst.INST_STATE = '").append("active").append("'");
		if( !Tools.isBlank(custID) )
		{
			sbInstLimit.append(" and inst.CUST_ID=?");
			args.add(custID);
		}

		if( custLevel != null )
		{
			sbInstLimit.append(" and inst.PRIORITY=?");
			args.add(custLevel);
		}
		
		if( !Tools.isBlank(instID) )
		{
			sbInstLimit.append(" and inst.INST_ID=?");
			args.add(instID);
		}
		
		String strInstLimit = sbInstLimit.toString();
		sbInstLimit = null;
		
		//3、计算出应用表单的绑定的表
		StringBuffer sbFormLimit = new StringBuffer(512);
		String bpmTable = null;
		// Unlike getProcessInsts, "all" is not treated specially here. The form lookup is only
		// skipped for an empty key or the text "null".
		if( defKey != null && defKey.length() > 0 && !"null".equals(defKey) )
		{
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if( definition != null && definition.getFormDefine()!= null )
			{
				bpmTable = definition.getDataFormCode();
				//4、任务实例的应用表单的查询表达式
				if( queryItemList != null && queryItemList.size() > 0 )
				{
					for( int i=0; i<queryItemList.size(); i++ )
					{
						BPM2ItemDefineBean column = queryItemList.get(i);
						if( Tools.isBlank(column.getValue()) ) continue;

						if("include".equals(column.getSearchOperator()))
						{
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" like ?");
							args.add(column.getValue()+"%");
						}
						else if("between".equals(column.getSearchOperator()))
						{
							String startValue = column.getValue();
							String endValue = column.getEndValue();
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
							{
								if(startValue.length() <= 10) startValue += " 00:00:00";
								startValue = SmartCRMAppContext.getDbConvert().convertDate(startValue); 
								if(!Tools.isBlank(endValue))
								{
									if(endValue.length() <= 10) endValue += " 23:59:59";
									endValue = SmartCRMAppContext.getDbConvert().convertDate(endValue);
								}
							}
							
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" >= ");
							appendFormValue(sbFormLimit, startValue, bDateTime, args);
							if(!Tools.isBlank(endValue))
							{
								sbFormLimit.append(" AND form.").append(column.getCode()).append(" <= ");
								appendFormValue(sbFormLimit, endValue, bDateTime, args);
							}
						}
						else
						{	
							String strValue = column.getValue();
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
								strValue = SmartCRMAppContext.getDbConvert().convertDate(strValue);
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" = ");
							appendFormValue(sbFormLimit, strValue, bDateTime, args);
						}
					}
				}
			}
		}
		String strFormLimit = sbFormLimit.toString();
		sbFormLimit = null;
		
		//5、处理查询的总表条件
		String strAllLimit = "1=1 ";
		// The task limit always contains at least the acceptor condition, and the instance limit
		// always contains the active-state condition, so the WHERE text is never just "1=1".
		if( !Tools.isBlank(strTaskLimit) ) strAllLimit += strTaskLimit;
		if( !Tools.isBlank(strInstLimit) ) strAllLimit += strInstLimit;
		if( !Tools.isBlank(strFormLimit) ) strAllLimit += strFormLimit;

		//6、组织需要显示的字段
		StringBuffer sbShowColumnSql = new StringBuffer(512);
		sbShowColumnSql.append(" task.*");
		// task.* fills the task bean. The instance columns get INST_ aliases so they can be read
		// apart from task columns of the same name, such as START_TIME.
		sbShowColumnSql.append(",inst.CUST_ID"+"  as INST_CUST_ID");
		sbShowColumnSql.append(",inst.PRIORITY as INST_PRIORITY");
		sbShowColumnSql.append(",inst.START_TIME as INST_START_TIME");

		// Form columns are aliased with a "_FORM_" prefix so they cannot clash in the row map with
		// task.* columns of the same name. The reading loop looks them up with the same prefix.
		if(bpmTable!=null && visibleItemList != null && visibleItemList.size()>0)
		{
			for(int i=0; i<visibleItemList.size(); i++)
			{
				BPM2ItemDefineBean column = visibleItemList.get(i);	
				//7、把自定义表单中的每个字段加到查询字段上
				sbShowColumnSql.append(",form.").append(column.getCode()).append(" AS ").append("_FORM_"+column.getCode());
			}
		}
		String strShowColumn = sbShowColumnSql.toString();
		sbShowColumnSql = null;
		
		//8、流程任务关联查询
		StringBuffer sbTableNameSql = new StringBuffer(512);
		sbTableNameSql.append(" TBL_BPM_TASK task");
		sbTableNameSql.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ");
		// Unlike the instance search, this is an inner join. Tasks whose instance has no row in
		// the form table are excluded whenever a form table is bound.
		if(bpmTable != null)
			sbTableNameSql.append(" inner join ").append(bpmTable).append(" form on inst.INST_ID=form.INST_ID");
		String strTableName = sbTableNameSql.toString();
		sbTableNameSql = null;
		
		//9、最后处理好排序表达式
		String strOrderColumns = " EXP_TIME,INST_PRIORITY DESC,TASK_ID ";
		
		//10、处理返回查询的结果
		String strSearchSql = null;
		// The count query and the page query share the table and WHERE text and bind the same args
		// list, so the pager total matches the rows that can be paged through.
		if(pager!=null)
		{
			StringBuffer sbSql = new StringBuffer(512);
			sbSql.append("SELECT COUNT(task.TASK_ID) as RECCOUNT");
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);
			
			String strCountSql = sbSql.toString();
			sbSql = null;
			
			int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql, args.toArray());
			pager.setTotalRows(nTotalRecordCount);
			
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumn, strTableName, strAllLimit, strOrderColumns, nStartRow, nEndRow);
		}
		else
		{
			StringBuffer sbSql = new StringBuffer(512);
			sbSql.append("SELECT ").append(strShowColumn);
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);
			sbSql.append(" ORDER BY ").append(strOrderColumns);
			strSearchSql = sbSql.toString();
			sbSql = null;
		}
		
		List<BPM2TaskPO> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql, args.toArray());
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2TaskPO>(resultList.size());
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				Map<String, Object> recordMap = resultList.get(iRecNo);
				// DataMappingConvertUtils fills the task bean from the row. The instance values
				// are then copied from their aliases.
				BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

				Object objValue = recordMap.get("INST_CUST_ID");
				// The customer ID is set without a null check, so a NULL column gives a null
				// custID.
				taskPO.setCustID((String)objValue);
				objValue = recordMap.get("INST_PRIORITY");
				if( objValue != null ) taskPO.setPriority(objValue.toString());
				objValue = recordMap.get("INST_START_TIME");
				taskPO.setInstStartTime((java.util.Date)objValue);

				if(visibleItemList != null && visibleItemList.size() > 0 )
				{
					BPM2FormRecordBean formRecord = new BPM2FormRecordBean(bpmTable, (String)recordMap.get("ID"));

					List<BPM2ItemDefineBean> recordColumList = new ArrayList<BPM2ItemDefineBean>();
					for( int iItemIdx=0; iItemIdx<visibleItemList.size(); iItemIdx++ )
					{
						BPM2ItemDefineBean itemBean = visibleItemList.get(iItemIdx).cloneMe();
						// Values are read back with the same "_FORM_" prefix that the column list
						// used.
						Object valueObj = recordMap.get("_FORM_"+itemBean.getCode());
						if( valueObj != null )
						{
							if( valueObj instanceof Date )
								itemBean.setValue(DateTimeUtil.convertDateToStr((Date)valueObj));
							else
								itemBean.setValue(valueObj.toString());
						}
						else
							itemBean.setValue("");
						recordColumList.add(itemBean);
					}
					formRecord.setColumnList(recordColumList);
					taskPO.setFormRecord(formRecord);
				}
				retList.add(taskPO);
			}
		}
		return retList;
	}
	
	/**
	 * Lists the user's tasks in the appoint state, within active instances, whose DUE_TIME has
	 * already passed. The results are not ordered, and the method returns null when nothing
	 * matches.
	 */
	@Override
	public List<BPM2TaskPO> getPersonnalDuetimeTasks(String userID) throws Exception
	{
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("SELECT task.*,inst.CUST_ID as INST_CUST_ID,inst.PRIORITY as INST_PRIORITY,inst.START_TIME as INST_START_TIME FROM TBL_BPM_TASK task");
		sbSql.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ");
		sbSql.append(" WHERE task.ACCEPTOR=? and inst.INST_STATE='").append("active").append("'");
		sbSql.append(" and task.TASK_STATE='").append("appoint").append("'");
		// The comparison is strict, so a task due at exactly the moment the SQL is built is not
		// listed. The default in getPersonnalActiveTasks uses <= and does list it.
		sbSql.append(" and task.DUE_TIME is not null and task.DUE_TIME<"+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date())));
		String strSql = sbSql.toString();
		sbSql = null;
		
		try
		{
			List<BPM2TaskPO> retList = null;
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, userID);
			if( resultList != null && resultList.size() > 0 )
			{
				retList = new ArrayList<BPM2TaskPO>(resultList.size());
				for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
				{
					Map<String, Object> recordMap = resultList.get(iRecNo);
					BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

					Object objValue = recordMap.get("INST_CUST_ID");
					if( objValue != null ) taskPO.setCustID(objValue.toString());
					objValue = recordMap.get("INST_PRIORITY");
					if( objValue != null ) taskPO.setPriority(objValue.toString());
					objValue = recordMap.get("INST_START_TIME");
					if( objValue != null ) taskPO.setInstStartTime((java.util.Date)objValue);
					
					retList.add(taskPO);
				}
			}
			return retList;
		}
		catch(Exception ex)
		{
			// Any failure is rethrown wrapped in a plain Exception, with the original kept as the
			// cause.
			throw new Exception(ex);
		}
	}

	/**
	 * Lists the user's tasks in any of the four open states, within active instances, whose
	 * EXP_TIME is before the current time. The results are not ordered, and the method returns
	 * null when nothing matches.
	 */
	@Override
	public List<BPM2TaskPO> getPersonnalOvertimeTasks(String userID) throws Exception
	{
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("SELECT task.*,inst.CUST_ID as INST_CUST_ID,inst.PRIORITY as INST_PRIORITY,inst.START_TIME as INST_START_TIME FROM TBL_BPM_TASK task");
		// The active-instance test is in the inner-join condition; for an inner join this filters
		// exactly as it would in WHERE.
		sbSql.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ").append(" and inst.INST_STATE='").append("active").append("'");
		sbSql.append(" WHERE task.ACCEPTOR=?");
		sbSql.append(" and (task.TASK_STATE='").append("backed").append("'");
		sbSql.append(" or task.TASK_STATE='").append("processing").append("'");
		sbSql.append(" or task.TASK_STATE='").append("waiting").append("'");
		sbSql.append(" or task.TASK_STATE='").append("appoint").append("')");
		// A task with a NULL EXP_TIME fails this comparison, so only tasks with an expiry time can
		// be listed.
		sbSql.append(" and task.EXP_TIME<"+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date())));
		String strSql = sbSql.toString();
		sbSql = null;
		
		try
		{
			List<BPM2TaskPO> retList = null;
			List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, userID);
			if( resultList != null && resultList.size() > 0 )
			{
				retList = new ArrayList<BPM2TaskPO>(resultList.size());
				for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
				{
					Map<String, Object> recordMap = resultList.get(iRecNo);
					BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

					Object objValue = recordMap.get("INST_CUST_ID");
					if( objValue != null ) taskPO.setCustID((String)objValue);
					objValue = recordMap.get("INST_PRIORITY");
					if( objValue != null ) taskPO.setPriority(objValue.toString());
					objValue = recordMap.get("INST_START_TIME");
					if( objValue != null ) taskPO.setInstStartTime((java.util.Date)objValue);
					
					retList.add(taskPO);
				}
			}
			return retList;
		}
		catch(Exception ex)
		{
			throw new Exception(ex);
		}
	}
	
	/**
	 * Lists unclaimed group tasks that the given groups can pick up, with optional task, instance
	 * and form filters. Task conditions come first, then instance conditions, then form
	 * conditions, and args receives values in that same order. userID is not read in this method.
	 * A non-null pager receives the total count and limits the rows to one page.
	 */
	@Override
	public List<BPM2TaskPO> getPoolActiveTasks(String defKey
			, String taskNodeName
			, java.util.Date fromTime
			, java.util.Date toTime
			, String taskState
			, String userID
			, Integer userLevel
			, String upgradeFlag
			, List<String> userGroupIDs
			, List<BPM2ItemDefineBean> queryItemList
			, List<BPM2ItemDefineBean> visibleItemList
			, String custID
			, Integer custLevel
			, String instID
			, Pager pager) throws Exception
	{
		//1、组织权限过滤(工作组)
		String groupIDLimit = formatGroupLimit(userGroupIDs);
		
		List<Object> args = new ArrayList<Object>();
		//2、计算流程任务查询条件表达式
		StringBuffer sbTaskLimit = new StringBuffer(512);
		
		// Pool tasks are group-assigned tasks that nobody has taken yet: ACCEPTOR is NULL.
		sbTaskLimit.append(" and task.ASSIGN_TYPE='").append("group").append("'");
		sbTaskLimit.append(" and task.ACCEPTOR is null");
		
		if( !Tools.isBlank(taskState) )
		{
			sbTaskLimit.append(" and task.TASK_STATE=?");
			args.add(taskState);
		}
		else
		{
			// With no explicit state, the default is waiting or appoint tasks whose due time is
			// missing or not in the future. An explicit state drops the due-time check.
			sbTaskLimit.append(" and (task.TASK_STATE='").append("waiting").append("'");
			sbTaskLimit.append(" or task.TASK_STATE='").append("appoint").append("')");
			sbTaskLimit.append(" and ((task.DUE_TIME is null ) or (task.DUE_TIME is not null and task.DUE_TIME<="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date()))+"))");
		}
			
		// With no usable group ID, only tasks that have no assignment expression at all are
		// visible.
		if( !Tools.isBlank(groupIDLimit) )
			sbTaskLimit.append(" and (").append(groupIDLimit).append(")");
		else
			sbTaskLimit.append(" and task.ASSIGN_EXPR is null");

		if(!Tools.isBlank(defKey))
		{
			sbTaskLimit.append(" and task.DEF_KEY=?");
			args.add(defKey);
		}
		
		// With upgradeFlag "1", tasks are limited to the caller's USER_LEVEL. The value is placed
		// into the SQL as a number, and userLevel must be non-null or intValue throws.
		if( "1".equals(upgradeFlag) )
			sbTaskLimit.append(" and task.USER_LEVEL=").append(userLevel.intValue());

		if( !Tools.isBlank(taskNodeName) )
		{
			sbTaskLimit.append(" and task.NODE_NAME=?");
			args.add(taskNodeName);
		}

		if( fromTime != null )
			sbTaskLimit.append(" and task.START_TIME>=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(fromTime)));
		if( toTime != null )
			sbTaskLimit.append(" and task.START_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(toTime)));

		String strTaskLimit = sbTaskLimit.toString();
		sbTaskLimit = null;

		//3、计算流程实例查询条件表达式
		StringBuffer sbInstLimit = new StringBuffer(512);
		sbInstLimit.append(" and inst.INST_STATE = '").append("active").append("'");
		if( !Tools.isBlank(custID) )
		{
			sbInstLimit.append(" and inst.CUST_ID=?");
			args.add(custID);
		}
		
		if( !Tools.isBlank(instID) )
		{
			sbInstLimit.append(" and inst.INST_ID=?");
			args.add(instID);
		}

		// Here the instance conditions add instID before custLevel, so the args order follows this
		// order, not the parameter order.
		if( custLevel != null )
		{
			sbInstLimit.append(" and inst.PRIORITY=?");
			args.add(custLevel);
		}

		String strInstLimit = sbInstLimit.toString();
		sbInstLimit = null;
		
		//4、计算出应用表单的查询条件表达式
		String bpmTable = null;
		String strFormLimit = "";
		//当选中某一流程时，且该流程定义已绑定表单，则取出对应的表单名
		if( defKey != null && defKey.length() > 0 && !"null".equals(defKey) )
		{
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if( definition != null && definition.getFormDefine()!= null )
			{
				bpmTable = definition.getDataFormCode();
				if( queryItemList != null && queryItemList.size() > 0 )
				{
					StringBuffer sbFormLimit = new StringBuffer(512);
					
					for( int i=0; i<queryItemList.size(); i++ )
					{
						BPM2ItemDefineBean column = queryItemList.get(i);
						if( Tools.isBlank(column.getValue()) ) continue;

						if("include".equals(column.getSearchOperator()))
						{
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" like ?");
							args.add(column.getValue()+"%");
						}
						else if("between".equals(column.getSearchOperator()))
						{
							String startValue = column.getValue();
							String endValue = column.getEndValue();
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
							{
								if(startValue.length() <= 10) startValue += " 00:00:00";
								startValue = SmartCRMAppContext.getDbConvert().convertDate(startValue); 
								if(!Tools.isBlank(endValue))
								{
									if(endValue.length() <= 10) endValue += " 23:59:59";
									endValue = SmartCRMAppContext.getDbConvert().convertDate(endValue);
								}
							}
							
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" >= ");
							appendFormValue(sbFormLimit, startValue, bDateTime, args);
							if(!Tools.isBlank(endValue))
							{
								sbFormLimit.append(" AND form.").append(column.getCode()).append(" <= ");
								appendFormValue(sbFormLimit, endValue, bDateTime, args);
							}
						}
						else
						{	
							String strValue = column.getValue();
							boolean bDateTime = "datetime".equals(column.getDataType());
							if(bDateTime)
								strValue = SmartCRMAppContext.getDbConvert().convertDate(strValue);
							sbFormLimit.append(" AND form.").append(column.getCode()).append(" = ");
							appendFormValue(sbFormLimit, strValue, bDateTime, args);
						}
					}
					strFormLimit = sbFormLimit.toString();
					sbFormLimit = null;
				}
			}
		}

		//5、组织需要显示的字段
		StringBuffer sbShowColumns = new StringBuffer(256);
		sbShowColumns.append(" task.*");
		sbShowColumns.append(",inst.CUST_ID    as INST_CUST_ID");
		sbShowColumns.append(",inst.PRIORITY   as INST_PRIORITY");
		sbShowColumns.append(",inst.START_TIME as INST_START_TIME");
		if(bpmTable!=null && visibleItemList != null && visibleItemList.size()>0)
		{
			for(int i=0; i<visibleItemList.size(); i++)
			{
				BPM2ItemDefineBean column = visibleItemList.get(i);	
				sbShowColumns.append(",form.").append(column.getCode()).append(" AS ").append("_FORM_"+column.getCode());
			}
		}		
		String strShowColumns = sbShowColumns.toString();
		sbShowColumns = null;
		
		//6、流程任务关联查询
		StringBuffer sbTableNames = new StringBuffer(256);
		sbTableNames.append(" TBL_BPM_TASK task");
		sbTableNames.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ");
		if(bpmTable != null)
			sbTableNames.append(" inner join ").append(bpmTable).append(" form on inst.INST_ID=form.INST_ID");

		//7、处理查询的总表条件
		String strAllLimit = "1=1 "+strTaskLimit;
		if( !Tools.isBlank(strInstLimit) ) strAllLimit += strInstLimit;
		if( !Tools.isBlank(strFormLimit) ) strAllLimit += strFormLimit;

		String strTableName = sbTableNames.toString();
		sbTableNames = null;
		//8、最后处理好排序表达式
		String strOrderColumns = " EXP_TIME,INST_PRIORITY DESC,TASK_ID ";
		
		//处理返回查询的结果
		String strSearchSql = null;
		// The page SQL is built before the count runs. Both read the same pieces and bind the same
		// args, so the order of the two steps does not change either query.
		if(pager!=null)
		{
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strTableName, strAllLimit, strOrderColumns, nStartRow, nEndRow);

			StringBuffer sbSql = new StringBuffer(256);
			sbSql.append("SELECT COUNT(task.TASK_ID) as RECCOUNT");
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);

			String strCountSql = sbSql.toString();
			int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql, args.toArray());
			pager.setTotalRows(nTotalRecordCount);
		}
		else
		{
			StringBuffer sbSql = new StringBuffer(256);
			// No space is written after SELECT because strShowColumns already begins with one.
			sbSql.append("SELECT").append(strShowColumns);
			sbSql.append(" FROM ").append(strTableName);
			sbSql.append(" WHERE ").append(strAllLimit);
			sbSql.append(" ORDER BY ").append(strOrderColumns);
			strSearchSql = sbSql.toString();
			sbSql = null;
		}
		
		List<BPM2TaskPO> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql, args.toArray());
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2TaskPO>(resultList.size());
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				Map<String, Object> recordMap = resultList.get(iRecNo);
				BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

				Object objValue = recordMap.get("INST_CUST_ID");
				if( objValue != null ) taskPO.setCustID((String)objValue);
				objValue = recordMap.get("INST_PRIORITY");
				if( objValue != null ) taskPO.setPriority(objValue.toString());
				objValue = recordMap.get("INST_START_TIME");
				if( objValue != null ) taskPO.setInstStartTime((java.util.Date)objValue);
				
				if(visibleItemList != null && visibleItemList.size() > 0 )
				{
					BPM2FormRecordBean formRecord = new BPM2FormRecordBean(bpmTable, (String)recordMap.get("ID"));

					List<BPM2ItemDefineBean> recordColumList = new ArrayList<BPM2ItemDefineBean>();
					for( int iItemIdx=0; iItemIdx<visibleItemList.size(); iItemIdx++ )
					{
						BPM2ItemDefineBean itemBean = visibleItemList.get(iItemIdx).cloneMe();
						Object valueObj = recordMap.get("_FORM_"+itemBean.getCode());
						if( valueObj != null )
						{
							if( valueObj instanceof Date )
								itemBean.setValue(DateTimeUtil.convertDateToStr((Date)valueObj));
							else
							itemBean.setValue(valueObj.toString());
						}
						else
							itemBean.setValue("");
						recordColumList.add(itemBean);
					}
					formRecord.setColumnList(recordColumList);
					taskPO.setFormRecord(formRecord);
				}
				retList.add(taskPO);
			}
		}
		return retList;
	}
	
	/**
	 * Lists unclaimed group tasks in the appoint state, within active instances, whose DUE_TIME
	 * has been reached. Every condition is written into the SQL text, so both queries run without
	 * bind values. userID is not read in this method.
	 */
	@Override
	public List<BPM2TaskPO> getPoolDuetimeTasks(String userID, Integer userLevel, String upgradeFlag, List<String> userGroupIDs, Pager pager) throws Exception
	{
		//组织SQL过滤条件
		String groupIDLimit = formatGroupLimit(userGroupIDs);
		
		StringBuffer sbLimit = new StringBuffer(512);
		sbLimit.append(" and task.ASSIGN_TYPE='").append("group").append("'");
		if( !Tools.isBlank(groupIDLimit) )
			sbLimit.append(" and (").append(groupIDLimit).append(")");
		else
			sbLimit.append(" and task.ASSIGN_EXPR is null");
			
		sbLimit.append(" and task.ACCEPTOR is null");

		sbLimit.append(" and task.TASK_STATE='").append("appoint").append("'");
		// A NULL DUE_TIME is excluded, and a due time equal to the moment the SQL is built counts
		// as reached.
		sbLimit.append(" and ((task.DUE_TIME is not null) and (task.DUE_TIME<="+SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date()))+"))");
		if( "1".equals(upgradeFlag) )
			sbLimit.append(" and task.USER_LEVEL=").append(userLevel.intValue());
		
		String strLimit = sbLimit.toString();
		sbLimit = null;
		StringBuffer sbCountSql = new StringBuffer(256);
		StringBuffer sbSearchSql = new StringBuffer(256);

		// The count query puts the active-state test and every filter in the inner-join condition,
		// while the unpaged search puts the filters in WHERE. For an inner join both select the
		// same rows.
		sbCountSql.append("select count(task.TASK_ID) as reccount FROM TBL_BPM_TASK task ");
		sbCountSql.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ");
		sbCountSql.append(" and inst.INST_STATE='").append("active").append("'").append(strLimit);

		String strShowColumns = " task.*,inst.CUST_ID as INST_CUST_ID,inst.PRIORITY as INST_PRIORITY,inst.START_TIME as INST_START_TIME ";
		String strTableName = " TBL_BPM_TASK task inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID and inst.INST_STATE='active'";
		String strOrderColumns = " EXP_TIME,INST_PRIORITY DESC,TASK_ID ";

		sbSearchSql.append("SELECT ").append(strShowColumns).append(" FROM ").append(strTableName);
		sbSearchSql.append(" WHERE 1=1").append(strLimit).append(" ORDER BY ").append(strOrderColumns);
		
		String strCountSql = sbCountSql.toString();
		String strSearchSql = sbSearchSql.toString();
		sbCountSql = null;
		sbSearchSql = null;

		// With a pager, the page query replaces the unpaged search. It is built from the same
		// column and table text, with strLimit passed as the condition.
		if(pager!=null)
		{
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strTableName, strLimit, strOrderColumns, nStartRow, nEndRow);
		}
		
		// The count query runs even without a pager, and its result is then discarded.
		int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql);
		if(pager!=null)
			pager.setTotalRows(nTotalRecordCount);
		
		List<BPM2TaskPO> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql);
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2TaskPO>(resultList.size());
			Map<String, Object> recordMap = null;
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				recordMap = resultList.get(iRecNo);
				BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

				Object objValue = recordMap.get("INST_CUST_ID");
				if( objValue != null ) taskPO.setCustID(objValue.toString());
				objValue = recordMap.get("INST_PRIORITY");
				if( objValue != null ) taskPO.setPriority(objValue.toString());
				objValue = recordMap.get("INST_START_TIME");
				if( objValue != null ) taskPO.setInstStartTime((java.util.Date)objValue);
				
				retList.add(taskPO);
			}
		}
		return retList;
	}
	
	/**
	 * Lists unclaimed group tasks in the waiting or appoint state, within active instances, whose
	 * EXP_TIME has been reached. It builds its queries and maps its rows the same way as
	 * getPoolDuetimeTasks, with no bind values. userID is not read in this method.
	 */
	@Override
	public List<BPM2TaskPO> getPoolOvertimeTasks(String userID, Integer userLevel, String upgradeFlag, List<String> userGroupIDs, Pager pager) throws Exception
	{
		//组织SQL过滤条件
		String groupIDLimit = formatGroupLimit(userGroupIDs);
		
		StringBuffer sbLimit = new StringBuffer(512);
		sbLimit.append(" and task.ASSIGN_TYPE='").append("group").append("'");
	
		if( !Tools.isBlank(groupIDLimit) )
			sbLimit.append(" and (").append(groupIDLimit).append(")");
		else
			sbLimit.append(" and task.ASSIGN_EXPR is null");
		
		sbLimit.append(" and task.ACCEPTOR is null");

		sbLimit.append(" and (task.TASK_STATE='").append("waiting").append("'");
		sbLimit.append(" or task.TASK_STATE='").append("appoint").append("')");
		// The comparison is <=, so a task expiring at the moment the SQL is built is listed; a
		// NULL EXP_TIME never matches.
		sbLimit.append(" and task.EXP_TIME<=").append(SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new java.util.Date())));
		if( "1".equals(upgradeFlag) )
			sbLimit.append(" and task.USER_LEVEL=").append(userLevel.intValue());
		
		String strLimit = sbLimit.toString();
		sbLimit = null;
		StringBuffer sbCountSql = new StringBuffer(256);
		StringBuffer sbSearchSql = new StringBuffer(256);

		sbCountSql.append("select count(task.TASK_ID) as reccount FROM TBL_BPM_TASK task ");
		sbCountSql.append(" inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID ");
		sbCountSql.append(" and inst.INST_STATE='").append("active").append("'").append(strLimit);

		String strShowColumns = " task.*,inst.CUST_ID as INST_CUST_ID,inst.PRIORITY as INST_PRIORITY,inst.START_TIME as INST_START_TIME ";
		String strTableName = " TBL_BPM_TASK task inner join TBL_BPM_INSTANCE inst on task.INST_ID=inst.INST_ID and inst.INST_STATE='active'";
		String strOrderColumns = " EXP_TIME,INST_PRIORITY DESC,TASK_ID ";

		sbSearchSql.append("SELECT ").append(strShowColumns).append(" FROM ").append(strTableName);
		sbSearchSql.append(" WHERE 1=1").append(strLimit).append(" ORDER BY ").append(strOrderColumns);
		String strSearchSql = sbSearchSql.toString();
		
		String strCountSql = sbCountSql.toString();
		sbCountSql = null;
		sbSearchSql = null;

		if(pager!=null)
		{
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage()*pager.getPageSize();
			strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strTableName, strLimit, strOrderColumns, nStartRow, nEndRow);
		}
		
		int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql);
		if(pager!=null)
			pager.setTotalRows(nTotalRecordCount);
		
		List<BPM2TaskPO> retList = null;
		List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql);
		
		if( resultList != null && resultList.size() > 0 )
		{
			retList = new ArrayList<BPM2TaskPO>(resultList.size());
			Map<String, Object> recordMap = null;
			for( int iRecNo = 0; iRecNo < resultList.size(); iRecNo++ )
			{
				recordMap = resultList.get(iRecNo);
				BPM2TaskPO taskPO = DataMappingConvertUtils.toBean(recordMap, BPM2TaskPO.class);

				Object objValue = recordMap.get("INST_CUST_ID");
				if( objValue != null ) taskPO.setCustID(objValue.toString());
				objValue = recordMap.get("INST_PRIORITY");
				if( objValue != null ) taskPO.setPriority(objValue.toString());
				objValue = recordMap.get("INST_START_TIME");
				if( objValue != null ) taskPO.setInstStartTime((java.util.Date)objValue);
				
				retList.add(taskPO);
			}
		}
		return retList;
	}
	
	/**
	 * Adds the right-hand side of a form comparison. Converted datetime expressions are written
	 * into the SQL directly. Any other value becomes a "?" and its value is added to args right
	 * away, which keeps args in the same order as the placeholders.
	 */
	private void appendFormValue(StringBuffer sbLimit, String value, boolean isExpression, List<Object> args)
	{
		if( isExpression )
			sbLimit.append(value);
		else
		{
			sbLimit.append("?");
			args.add(value);
		}
	}
	
	/**
	 * 获取特定组的Where Like过滤条件
	 * @param userGroupIDs
	 * @return
	 */
	private String formatGroupLimit(List<String> userGroupIDs)
	{
		//组织SQL过滤条件
		String groupIDLimit = "";
		// Builds an OR-joined list of LIKE tests on ASSIGN_EXPR, one for each distinct group ID.
		// The map stops the same ID from producing two tests. A null or empty list gives an empty
		// string, which callers read as "no usable group".
		if(userGroupIDs != null && userGroupIDs.size() > 0 )
		{
			Map<String, String> groupMapKeyByGroupID = new HashMap<String, String>();
			for( int i=0; i < userGroupIDs.size(); i++ )
			{
				String groupID = userGroupIDs.get(i);
				//分配任务允许被分配到根部
				if( groupID.equals("0")  )
				{
					// Group "0" returns at once with only its own test and drops any tests already
					// built for earlier IDs. IDs shorter than two characters are skipped.
					groupIDLimit = "task.ASSIGN_EXPR LIKE ',"+groupID+"%,'";
					return 	groupIDLimit;
				}
				else if( groupID.length() < 2 ) 
					continue;
				
				// The loop takes ever longer two-character prefixes until the prefix equals the
				// whole ID, so it only ends for IDs of even length. An odd-length ID makes
				// substring run past the end and throw StringIndexOutOfBoundsException. For
				// example, "0102" fails at level 1 ("01") and is added at level 2, giving
				// "task.ASSIGN_EXPR LIKE ',0102%,'".
				int nTreeLevel = 1;
				while( true )
				{
					String parentID = groupID.substring(0,2*nTreeLevel );
					// 已处理过的组直接跳过
					if( groupMapKeyByGroupID.get(groupID) != null ) break;
					// Each pattern matches assignment expressions that start with a comma followed
					// by the group ID and end with a comma.
					if( parentID.equals(groupID) )
					{
						groupMapKeyByGroupID.put(groupID, groupID);
						if( groupIDLimit.length() > 0 ) groupIDLimit += " OR ";
						groupIDLimit += "task.ASSIGN_EXPR LIKE ',"+groupID+"%,'";
						break;
					}
					else
						nTreeLevel++;
				}
			}
		}
		
		// With no special "0" group, the result joins the tests in input order, or is an empty
		// string when no ID had two or more characters.
		return groupIDLimit;
	}
	
}

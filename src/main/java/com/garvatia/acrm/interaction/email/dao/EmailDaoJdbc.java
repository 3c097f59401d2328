/*
 * Builds SQL text and runs it through Spring's JdbcTemplate for two jobs: listing outgoing and
 * incoming email interactions, and claiming a batch of outgoing emails for sending. Lists can be
 * filtered by optional criteria, by personal assignment or by group pool. Each list method first
 * builds one condition string in which every clause starts with " and " after a fixed "where 1=1".
 * That string feeds both a COUNT query and a data query. When a pager is given, the count runs
 * first and its total is stored on the pager, then the page is fetched through SQL that the
 * application's database converter builds from the columns, FROM clause, conditions, ordering and
 * row bounds. String values go into quoted literals after escapeSql doubles their single quotes,
 * and sort columns chosen by the caller must pass isOrderColumn.
 */
package com.garvatia.acrm.interaction.email.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 邮件交互DAO
 */
public class EmailDaoJdbc extends JdbcDaoSupport implements IEmailDaoJdbc {
	/**
	 * 排序列名格式
	 */
	private static final Pattern ORDER_COLUMN_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
	/**
	 * 查询发送邮件列表
	 * @param defKey-流程定义Key
	 * @param custID-客户ID
	 * @param createTimeFrom-交互时间(起始值)
	 * @param createTimeTo-交互时间(终止值)
	 * @param createBy-交互创建信息
	 * @param processTimeFrom-处理时间(起始值)
	 * @param processTimeTo-处理时间(终止值)
	 * @param processBy-处理人
	 * @param state-处理状态
	 * @param accountID-发件人ID
	 * @param receiver-邮件收件人
	 * @param templateID-邮件内容模板ID
	 * @param orderColumn-排序列
	 * @param orderType-排序类型:ASC/DESC
	 * @param pager-分页信息
	 * @return 发送邮件邮件列表
	 * @throws Exception
	 */	
	@Override
	public List<SendEmailBean> getSendMailList(String defKey,
										String custID,
										String createTimeFrom,
										String createTimeTo,
										String createBy,
										String processTimeFrom,
										String processTimeTo,
										String processBy,
										String state,
										String accountID,
										String receiver,
										String templateID,
										String orderColumn,
										String orderType,
										Pager pager) throws Exception{
		
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(512);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");

		//流程定义Key
		if (!Tools.isBlank(defKey)) {
			// The inst alias exists only because the FROM clause below adds the case-relation and
			// process-instance joins under the same defKey test. The two checks must stay in step,
			// or this condition names an alias the query does not have.
			sbLimit.append(" and inst.DEF_KEY='" + escapeSql(defKey) + "'");
		}
		
		//客户ID
		if (!Tools.isBlank(custID)) {
			sbLimit.append(" and interaction.CUST_ID='" + escapeSql(custID) + "'");
		}
		
		//创建时间(起始值)
		if (!Tools.isBlank(createTimeFrom)) {
			// Each date bound is escaped, then handed to the database converter, and the result is
			// appended with no quotes added here. From bounds are inclusive (>=) and To bounds
			// exclusive (<), so back-to-back ranges never count a row twice.
			sbLimit.append(" and interaction.CREATE_TIME>=" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(createTimeFrom)));
		}
		
		//创建时间(终止值)
		if (!Tools.isBlank(createTimeTo)) {
			sbLimit.append(" and interaction.CREATE_TIME<" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(createTimeTo)));
		}
		
		//创建信息
		if (!Tools.isBlank(createBy)) {
			sbLimit.append(" and interaction.CREATE_BY='" + escapeSql(createBy) + "'");
		}
		
		//处理时间(起始值)
		if (!Tools.isBlank(processTimeFrom)) {
			sbLimit.append(" and interaction.PROCESS_TIME>=" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(processTimeFrom)));
		}
		
		//处理时间(终止值)
		if (!Tools.isBlank(processTimeTo)) {
			sbLimit.append(" and interaction.PROCESS_TIME<" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(processTimeTo)));
		}
		
		//处理人
		if (!Tools.isBlank(processBy)) {
			sbLimit.append(" and interaction.PROCESS_BY='" + escapeSql(processBy) + "'");
		}
		
		//处理状态
		if (!Tools.isBlank(state)) {
			sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		}
		
		//收件人
		if (!Tools.isBlank(receiver)) {
			// Receiver is a substring match. The value is wrapped in % on both sides, so "abc"
			// matches any RECEIVER text that contains abc anywhere.
			sbLimit.append(" and email.RECEIVER like '%" + escapeSql(receiver) + "%'");
		}
		
		//发件人ID
		if (!Tools.isBlank(accountID)) {
			sbLimit.append(" and email.ACCOUNT_ID='" + escapeSql(accountID) + "'");
		}
		//邮件内容模板ID
		if (!Tools.isBlank(templateID)) {
			sbLimit.append(" and email.TEMPLATE_ID='" + escapeSql(templateID) + "'");
		}
		
		// The finished condition string is used unchanged by both the count query and the data
		// query, so the pager total and the fetched rows come from the same filter.
		String strLimit = sbLimit.toString();
		sbLimit = null;

		//拼写查询的FROM句
		StringBuffer sbSqlFrom = new StringBuffer(256);
		// Outgoing emails drive the join. Every condition string starts with
		// interaction.INTERACTION_TYPE='email', so an email row with no matching interaction can
		// never pass the WHERE clause despite the left join.
		sbSqlFrom.append(" TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction ");
		sbSqlFrom.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
		// These joins are added only when defKey is given, which is exactly when the inst.DEF_KEY
		// condition above is present.
		if (!Tools.isBlank(defKey)) {
			sbSqlFrom.append(" left join TBL_INTERACTION_CASE_RELA rela ");
			sbSqlFrom.append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
			sbSqlFrom.append(" left join TBL_BPM_INSTANCE inst ");
			sbSqlFrom.append(" on rela.CASE_ID=inst.INST_ID ");
		}
		String strSqlFrom = sbSqlFrom.toString();
		sbSqlFrom = null;
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		// The count uses the same FROM clause and conditions as the data query, so it equals the
		// number of rows that paging walks through.
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT FROM ");
		sbSql.append(strSqlFrom).append(" where 1=1 ").append(strLimit);
		String strCountSql = sbSql.toString();
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		// Both bounds stay 0 when there is no pager, and they are then never used. The end row is
		// the last row of the current page: page 3 with page size 20 gives 60.
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//获取查询记录的输出字段
		String strShowColumns = " email.ACCOUNT_ID," + 
								"email.RECEIVER," +
								"email.CC," +
								"email.BCC," +
								"email.MAIL_SUBJECT," +
								"email.MAIL_BODY," +
								"email.MAIL_SIZE," +
								"email.SCHEDULE_TIME," +
								"email.RETRY_TIMES," +
								"email.SEND_TIMES," +
								"interaction.*";
		
		// The default is newest interaction first. A caller column replaces it only if
		// isOrderColumn accepts it, and only the exact lowercase "desc" appends DESC, so "DESC" or
		// "asc" sort ascending. Example: " PROCESS_TIME " with "desc" becomes "PROCESS_TIME DESC
		// ".
		String strOrderColumns = "CREATE_TIME DESC";
		if (isOrderColumn(orderColumn)) {
			strOrderColumns = orderColumn.trim();
			if ("desc".equals(orderType)) {
				strOrderColumns += " DESC ";
			}
		}
		
		String searchSql = "";
        if (pager != null) {
        	// With a pager, the converter receives the pieces separately (columns, FROM,
        	// conditions, order, start row, end row) rather than a finished statement, and returns
        	// the page query.
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strSqlFrom, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	// Without a pager, every matching row comes back in one query, still ordered by the
        	// same order columns.
        	searchSql = "select " + strShowColumns + " from " + strSqlFrom + " where 1=1 " + strLimit + " order by " + strOrderColumns;
        }
		
        sbSql = null;
        
        //获取符合条件的记录数量
        String strCurSql = strCountSql;
        if (pager != null) {
        	// The count runs only when paging, and before the data query, so the pager's total
        	// rows are set by the time the caller reads the returned page.
        	List resultList = getJdbcTemplate().queryForList(strCurSql);

        	// A COUNT without GROUP BY always yields exactly one row, so index 0 exists. RECCOUNT
        	// is read through toString and parsed, whatever numeric type the driver hands back.
        	Map recordMap = (Map)resultList.get(0);
        	int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
        	pager.setTotalRows(nTotalRecordCount);
        }
        
        //获取符合条件的数据列表
        strCurSql = searchSql;
        List resultList = getJdbcTemplate().queryForList(strCurSql);

        // Each row map from queryForList becomes a SendEmailBean. interaction.* adds all
        // interaction columns next to the listed email columns.
        List<SendEmailBean> retList = DataMappingConvertUtils.toBean(resultList, SendEmailBean.class);

        return retList;
	}
	
	/**
	 * 查询个人待处理邮件交互列表
	 * @param userID-当前用户ID
	 * @param state-处理状态
	 * @param pager-分页信息
	 * @return 个人任务邮件列表
	 * @throws Exception
	 */
	@Override
	public List<SendEmailBean> getPersonnalSendMailTaskList(String userID, String state, Pager pager) throws Exception{	
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(128);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		//处理状态
		sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		//个人任务
		if ("waitAudit".equals(state)
			||"waitSend".equals(state)
			||"backed".equals(state)) {
			// The waiting states waitAudit, waitSend and backed belong to a user by direct
			// assignment: ASSIGN_TYPE must be assignee and ASSIGN_EXPR must equal the user ID.
			sbLimit.append(" and interaction.ASSIGN_TYPE='" + "assignee" + "'");
			sbLimit.append(" and interaction.ASSIGN_EXPR='" + escapeSql(userID) + "'");
		}
		
		//交互处理人
		if ("auditing".equals(state)
			||"sending".equals(state)) {
			// The in-progress states auditing and sending belong to whoever is processing them.
			// For any other state neither branch runs, and only the type and the state filter the
			// rows.
			sbLimit.append(" and interaction.PROCESS_BY='" + escapeSql(userID) + "'");
		}
		
		// This condition string has no optional criteria and never references inst, so the fixed
		// two-table FROM clause below is enough.
		String strLimit = sbLimit.toString();
		sbLimit = null;
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT ");
		sbSql.append(" From TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
		sbSql.append(" where 1=1 ").append(strLimit);
		String countSql = sbSql.toString();
		// Clearing the buffer lets the unpaged branch reuse it for the data query. The count text
		// has already been copied into countSql, so clearing does not affect it.
		sbSql.delete(0, sbSql.length());
		
		String searchSql = "";
        if (pager != null) {
    		String strShowColumns = " email.ACCOUNT_ID," + 
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"email.SCHEDULE_TIME," +
									"email.RETRY_TIMES," +
									"email.SEND_TIMES," +
									"interaction.*";
    		String strForms = " TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction on " +
    						"email.INTERACTION_ID=" + "interaction.INTERACTION_ID ";
    		// Paged results are ordered by INTERACTION_ID. The unpaged query below has no ORDER
    		// BY, so its rows come back in whatever order the database returns.
    		String strOrderColumns = "INTERACTION_ID";
    		
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	sbSql.append("SELECT email.ACCOUNT_ID," + 
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"email.SCHEDULE_TIME," +
									"email.RETRY_TIMES," +
									"email.SEND_TIMES," +
         							"interaction.*");
        	sbSql.append(" From TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction ");
        	sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
        	sbSql.append(" where 1=1 ").append(strLimit);
        	searchSql = sbSql.toString();
        }
        
        sbSql = null;
        
        //获取符合条件的记录数量
        String strCurSql = countSql;
        if (pager != null) {
        	// As in the other lists, the total is stored on the pager before the page itself is
        	// fetched.
        	List resultList = getJdbcTemplate().queryForList(strCurSql);

        	Map recordMap = (Map)resultList.get(0);
        	int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
        	pager.setTotalRows(nTotalRecordCount);
        }
        
        //获取符合条件的数据列表
        strCurSql = searchSql;
        List resultList = getJdbcTemplate().queryForList(strCurSql);

        List<SendEmailBean> retList = DataMappingConvertUtils.toBean(resultList, SendEmailBean.class);

        return retList;
	}	
	
	/**
	 * 查询群组待处理邮件交互列表
	 * @param userGroups-当前用户所属群组列表
	 * @param state-处理状态
	 * @param pager-分页信息
	 * @return 群组邮件交互列表
	 * @throws Exception
	 */
	@Override
	public List<SendEmailBean> getPoolSendMailTaskList(List<GroupBean> userGroups, String state, Pager pager) throws Exception{
		// Builds one ASSIGN_EXPR LIKE test per group of the user and joins them with OR. For two
		// groups the result reads "test1 OR test2"; for none it stays empty.
		String groupIDLimit = "";
		if (userGroups != null && userGroups.size() > 0) {
			for (int i = 0; i < userGroups.size(); i++) {
				if (groupIDLimit.length() > 0) {
					groupIDLimit += " OR ";
				}
				groupIDLimit += "interaction.ASSIGN_EXPR LIKE '%," + userGroups.get(i).getNodeID() + "%,'";
			}
		}
		
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(128);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		//处理类型
		sbLimit.append(" and interaction.ASSIGN_TYPE='" + "group" + "'");
		// The OR list is wrapped in parentheses so it acts as one test among the AND conditions.
		// With a null or empty group list it becomes 1=0, so the query matches nothing and the
		// pager total is 0.
		sbLimit.append(" and ("+ (groupIDLimit.length() > 0 ? groupIDLimit : "1=0") +")");
		//处理状态
		sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		
		String strLimit = sbLimit.toString();
		sbLimit = null;
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		// The count shares the pool condition string, so a user with no groups gets a zero count
		// and an empty page.
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT ");
		sbSql.append(" From TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
		sbSql.append(" where 1=1 ").append(strLimit);
		String countSql = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		String searchSql = "";
        if (pager != null) {
    		String strShowColumns = " email.ACCOUNT_ID," + 
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"email.SCHEDULE_TIME," +
									"email.RETRY_TIMES," +
									"email.SEND_TIMES," +
									"interaction.*";
    		String strForms = " TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction on " +
    						"email.INTERACTION_ID=" + "interaction.INTERACTION_ID ";
    		// As in the personal list, only the paged query is ordered, by INTERACTION_ID.
    		String strOrderColumns = "INTERACTION_ID";
    		
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	sbSql.append("SELECT email.ACCOUNT_ID," + 
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"email.SCHEDULE_TIME," +
									"email.RETRY_TIMES," +
									"email.SEND_TIMES," +
       							   "interaction.*");
        	sbSql.append(" From TBL_INTERACTION_EMAIL_OUT email left join TBL_INTERACTIONS interaction ");
        	sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
        	sbSql.append(" where 1=1 ").append(strLimit);
        	searchSql = sbSql.toString();
        }
        
        sbSql = null;
        
        //获取符合条件的记录数量
        String strCurSql = countSql;
        if (pager != null) {
        	List resultList = getJdbcTemplate().queryForList(strCurSql);

        	Map recordMap = (Map)resultList.get(0);
        	int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
        	pager.setTotalRows(nTotalRecordCount);
        }
        
        //获取符合条件的数据列表
        strCurSql = searchSql;
        List resultList = getJdbcTemplate().queryForList(strCurSql);

        List<SendEmailBean> retList = DataMappingConvertUtils.toBean(resultList, SendEmailBean.class);

        return retList;
	}
	/**
	 * 批量获取发送邮件
	 * @param accountID-发件人ID
	 * @param lockRecordCount-邮件数量
	 * @return 记录列表
	 * @throws Exception
	 */
	@Override
	public List<SendEmailBean> getSendMailListForSend(String accountID, int lockRecordCount) throws Exception{

		StringBuffer sbSql = new StringBuffer(1024);
		// A fresh UUID tags the rows this call claims, so the select after the update can find
		// exactly those rows.
		String reqID = Tools.getUUID(); //批量加锁标识
		
		//更新发送邮件交互状态
		sbSql.delete(0, sbSql.length());
		// One UPDATE moves each chosen interaction to sending, sets the processor to system and
		// the process time to now, and stamps the batch ID, so the state change and the tag are
		// written together.
		sbSql.append("update TBL_INTERACTIONS set STATE='" + "sending" + "', " + 
						                           "PROCESS_BY='system', " + 
						                           "PROCESS_TIME=" + SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date())));
		sbSql.append(",BATCH_LOCK_ID='" + reqID + "'");
		sbSql.append(" from");
		// The derived table tempa picks which interactions are claimed. The outer WHERE ties each
		// TBL_INTERACTIONS row to it by INTERACTION_ID.
		sbSql.append("(");
		
		// The subquery numbers this account's waitSend email interactions by SCHEDULE_TIME,
		// earliest first, so the earliest-scheduled ones are claimed first.
		sbSql.append(" select ROW_NUMBER() over(order by email.SCHEDULE_TIME) " +
							  "as rownum" + ",interaction.INTERACTION_ID");
		sbSql.append(" from TBL_INTERACTIONS interaction,TBL_INTERACTION_EMAIL_OUT email");
		sbSql.append(" where interaction.INTERACTION_ID\t= email.INTERACTION_ID") ;
		sbSql.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		sbSql.append(" and interaction.state='" + "waitSend" + "'");
		sbSql.append(" and email.ACCOUNT_ID='").append(escapeSql(accountID)).append("'");
		sbSql.append(" )as tempa");
		sbSql.append(" where TBL_INTERACTIONS.INTERACTION_ID=tempa.INTERACTION_ID");
		// Example: lockRecordCount 50 with 120 waiting rows claims the rows numbered 1 to 50; with
		// 30 waiting rows it claims all 30. A count of 0 or below claims nothing and leads to the
		// fallback select.
		sbSql.append(" and tempa.rownum<=").append(lockRecordCount);
		String strSql = sbSql.toString();

		// update returns how many interaction rows changed, and that number decides which select
		// follows.
		int nUpdateCount = getJdbcTemplate().update(strSql);

		sbSql.delete(0, sbSql.length());
		// When nothing new was claimed, the method returns the account's emails already in sending
		// by system, so emails claimed earlier and still sending come back instead of an empty
		// list.
		if (nUpdateCount <= 0) {
			//未锁定新记录时，取出系统正在发送中的邮件
			sbSql.append(" select email.*"); 
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_EMAIL_OUT email on interaction.INTERACTION_ID=email.INTERACTION_ID");
			// These filters sit in the inner join's ON clause. For an inner join they exclude rows
			// exactly as a WHERE clause would.
			sbSql.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
			sbSql.append(" and interaction.state='" + "sending" + "'");
			sbSql.append(" and interaction.PROCESS_BY='system'");
			sbSql.append(" and email.ACCOUNT_ID='").append(escapeSql(accountID)).append("'");
		} else {
			sbSql.append(" select email.*"); 
			sbSql.append(" from TBL_INTERACTIONS interaction");
			sbSql.append(" inner join TBL_INTERACTION_EMAIL_OUT email on interaction.INTERACTION_ID=email.INTERACTION_ID");
			// Rows are matched on the batch ID alone, so exactly the rows stamped by the UPDATE
			// above come back.
			sbSql.append(" and interaction.BATCH_LOCK_ID='" + reqID + "'");
		}
		strSql = sbSql.toString();
		sbSql = null;

		List resultList = getJdbcTemplate().queryForList(strSql);
		
		List<SendEmailBean> retList = DataMappingConvertUtils.toBean(resultList, SendEmailBean.class);

		return retList;
	}
	
	/**
	 * 查询接收邮件列表
	 * @param accountID-发件人ID
	 * @param fromTime-交互时间(起始值)
	 * @param toTime-交互时间(终止值)
	 * @param sender-邮件发件人
	 * @param sendTimeFrom-发送时间(起始值)
	 * @param sendTimeTo-发送时间(终止值)
	 * @param processBy-处理人
	 * @param processTimeFrom-处理时间(起始值)
	 * @param processTimeTo-处理时间(终止值)
	 * @param state-处理状态
	 * @param subject-邮件主题
	 * @param mailContent-邮件正文
	 * @param custID-客户ID
	 * @param orderColumn-排序列
	 * @param orderType-排序类型:ASC/DESC
	 * @param pager-分页信息
	 * @return 接收邮件列表 
	 * @throws Exception
	 */	
	@Override
	public List<RecvEmailBean> getRecvMailList(String accountID,
										String fromTime,
										String toTime,
										String sender,
										String sendTimeFrom,
										String sendTimeTo,
										String processBy,
										String processTimeFrom,
										String processTimeTo,
										String state,
										String subject,
										String mailContent,
										String custID,
										String orderColumn,
										String orderType,
										Pager pager) throws Exception{
		
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(512);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		//交互方向
		sbLimit.append(" and interaction.INTERACTION_DIR='" + "I" + "'");
		//发件人ID
		if (!Tools.isBlank(accountID)) {
			sbLimit.append(" and email.ACCOUNT_ID='" + escapeSql(accountID) + "'");
		}
		//交互时间(起始值)
		if (!Tools.isBlank(fromTime)) {
			sbLimit.append(" and interaction.CREATE_TIME>=" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(fromTime)));
		}
		
		//交互时间(终止值)
		if (!Tools.isBlank(toTime)) {
			sbLimit.append(" and interaction.CREATE_TIME<" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(toTime)));
		}
		
		//邮件发件人
		if (!Tools.isBlank(sender)) {
			// Sender, subject and body are all substring matches. The body is searched in
			// PLAIN_TEXT, not MAIL_BODY.
			sbLimit.append(" and email.SENDER like '%" + escapeSql(sender) + "%'");
		}
		
		//邮件发送时间(起始值)
		if (!Tools.isBlank(sendTimeFrom)) {
			// SEND_TIME bounds filter on the mail's own send time, separate from the interaction
			// CREATE_TIME bounds above. They follow the same rule: From inclusive, To exclusive.
			sbLimit.append(" and email.SEND_TIME>=" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(sendTimeFrom)));
		}
		
		//邮件发送时间(终止值)
		if (!Tools.isBlank(sendTimeTo)) {
			sbLimit.append(" and email.SEND_TIME<" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(sendTimeTo)));
		}
		
		//处理人
		if (!Tools.isBlank(processBy)) {
			sbLimit.append(" and interaction.PROCESS_BY='" + escapeSql(processBy) + "'");
		}
		
		//处理时间(起始值)
		if (!Tools.isBlank(processTimeFrom)) {
			sbLimit.append(" and interaction.PROCESS_TIME>=" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(processTimeFrom)));
		}
		
		//处理时间(终止值)
		if (!Tools.isBlank(processTimeTo)) {
			sbLimit.append(" and interaction.PROCESS_TIME<" + SmartCRMAppContext.getDbConvert().convertDate(escapeSql(processTimeTo)));
		}
		
		//处理状态
		if (!Tools.isBlank(state)) {
			sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		}
		
		//邮件主题
		if (!Tools.isBlank(subject)) {
			sbLimit.append(" and email.MAIL_SUBJECT like '%" + escapeSql(subject) + "%'");
		}

		//邮件内容
		if (!Tools.isBlank(mailContent)) {
			sbLimit.append(" and email.PLAIN_TEXT like '%" + escapeSql(mailContent) + "%'");
		}
		
		//客户ID
		if (!Tools.isBlank(custID)) {
			sbLimit.append(" and interaction.CUST_ID='" + escapeSql(custID) + "'");			
		}
		
		String strLimit = sbLimit.toString();
		sbLimit = null;

		//拼写查询的FROM句
		StringBuffer sbSqlFrom = new StringBuffer(256);
		// Incoming mail comes from TBL_INTERACTION_EMAIL_IN, joined to its interaction the same
		// way outgoing mail is. No process-instance join is needed because no condition here uses
		// inst.
		sbSqlFrom.append(" TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction ");
		sbSqlFrom.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");

		String strSqlFrom = sbSqlFrom.toString();
		sbSqlFrom = null;
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT FROM ");
		sbSql.append(strSqlFrom).append(" where 1=1 ").append(strLimit);
		String strCountSql = sbSql.toString();
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//获取查询记录的输出字段
		String strShowColumns = "email.ACCOUNT_ID," + 
								"email.MAIL_ID," +
								"email.SENDER," +
								"email.SEND_TIME," +
								"email.RECEIVER," +
								"email.CC," +
								"email.BCC," +
								"email.MAIL_SUBJECT," +
								"email.MAIL_BODY," +
								"email.MAIL_SIZE," +
								"email.PLAIN_TEXT," +
								"interaction.*";
		
		// Same rule as the outgoing list: the default is CREATE_TIME DESC, a caller column is used
		// only if isOrderColumn accepts it, and DESC is added only for lowercase "desc".
		String strOrderColumns = "CREATE_TIME DESC";
		if (isOrderColumn(orderColumn)) {
			strOrderColumns = orderColumn.trim();
			if ("desc".equals(orderType)) {
				strOrderColumns += " DESC ";
			}
		}
		
		String searchSql = "";
        if (pager != null) {
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strSqlFrom, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	searchSql = "select " + strShowColumns + " from " + strSqlFrom + " where 1=1 " + strLimit + " order by " + strOrderColumns;
        }
		
		sbSql = null;

		//获取符合条件的记录数量
		String strCurSql = strCountSql;
		// The total is set on the pager before the page query runs, matching the other list
		// methods.
		if (pager != null) {
			List resultList = getJdbcTemplate().queryForList(strCurSql);
			
			Map recordMap = (Map)resultList.get(0);
			int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
			pager.setTotalRows(nTotalRecordCount);
		}
		
		//获取符合条件的数据列表
		strCurSql = searchSql;
		List resultList = getJdbcTemplate().queryForList(strCurSql);

		// Rows map to RecvEmailBean. Unlike the personal and pool incoming lists, this column list
		// includes PLAIN_TEXT.
		List<RecvEmailBean> retList = DataMappingConvertUtils.toBean(resultList, RecvEmailBean.class);

		return retList;
		}
		
	/**
	 * 查询个人邮件交互列表
	 * @param userID-当前用户ID
	 * @param state-处理状态
	 * @param pager-分页信息
	 * @return 个人邮件交互列表
	 * @throws Exception
	 */
	@Override
	public List<RecvEmailBean> getPersonnalRecvMailTaskList(String userID, String state, Pager pager)  throws Exception{
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(128);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		//处理状态
		sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		//个人任务
		if ("waitProc".equals(state)) {
			// waitProc mail belongs to the user by direct assignment. Every other state, including
			// any unlisted one, is matched on PROCESS_BY equal to the user ID.
			sbLimit.append(" and interaction.ASSIGN_TYPE='" + "assignee" + "'");
			sbLimit.append(" and interaction.ASSIGN_EXPR='" + escapeSql(userID) + "'");
		} else {
			sbLimit.append(" and interaction.PROCESS_BY='" + escapeSql(userID) + "'");
		}
		
		String strLimit = sbLimit.toString();
		sbLimit = null;
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT ");
		sbSql.append(" From TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
		sbSql.append(" where 1=1 ").append(strLimit);
		String countSql = sbSql.toString();
		// Clearing the buffer here lets the unpaged branch rebuild the data query in it, after the
		// count text has been taken.
		sbSql.delete(0, sbSql.length());
		
		String searchSql = "";
        if (pager != null) {
    		String strShowColumns = "email.ACCOUNT_ID," + 
									"email.MAIL_ID," +
									"email.SENDER," +
									"email.SEND_TIME," +
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"interaction.*";
    		String strForms = 	"TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction on " +
    							"email.INTERACTION_ID=" + "interaction.INTERACTION_ID";
    		// Only the paged query is ordered, by INTERACTION_ID; the unpaged one has no ORDER BY.
    		String strOrderColumns = "INTERACTION_ID";
    		
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	sbSql.append("SELECT email.ACCOUNT_ID," + 
									"email.MAIL_ID," +
									"email.SENDER," +
									"email.SEND_TIME," +
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
         							"interaction.*");
        	sbSql.append(" From TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction ");
        	sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
        	sbSql.append(" where 1=1 ").append(strLimit);
        	searchSql = sbSql.toString();
        }
        
        sbSql = null;
        
        //获取符合条件的记录数量
        String strCurSql = countSql;
        if (pager != null) {
        	List resultList = getJdbcTemplate().queryForList(strCurSql);

        	Map recordMap = (Map)resultList.get(0);
        	int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
        	pager.setTotalRows(nTotalRecordCount);
        }
        
        //获取符合条件的数据列表
        strCurSql = searchSql;
        List resultList = getJdbcTemplate().queryForList(strCurSql);

        List<RecvEmailBean> retList = DataMappingConvertUtils.toBean(resultList, RecvEmailBean.class);

        return retList;
	}	
	
	/**
	 * 查询群组邮件交互列表
	 * @param userGroups-当前用户所属群组列表
	 * @param state-处理状态
	 * @param pager-分页信息
	 * @return 群组邮件交互列表
	 * @throws Exception
	 */
	@Override
	public List<RecvEmailBean> getPoolRecvMailTaskList(List<GroupBean> userGroups, String state, Pager pager) throws Exception{
		// Same group handling as the pool send list: one LIKE test per group, joined with OR, and
		// empty when there are no groups.
		String groupIDLimit = "";
		if (userGroups != null && userGroups.size() > 0) {
			for (int i = 0; i < userGroups.size(); i++) {
				if (groupIDLimit.length() > 0) {
					groupIDLimit += " OR ";
				}
				groupIDLimit += "interaction.ASSIGN_EXPR LIKE '%," + userGroups.get(i).getNodeID() + "%,'";
			}
		}
		
		//拼写共通查询条件
		StringBuffer sbLimit = new StringBuffer(128);
		//交互类型
		sbLimit.append(" and interaction.INTERACTION_TYPE='" + "email" + "'");
		//处理类型
		sbLimit.append(" and interaction.ASSIGN_TYPE='" + "group" + "'");
		// Parentheses keep the OR list together under the AND chain. No groups gives 1=0, so the
		// count and the page are both empty.
		sbLimit.append(" and ("+ (groupIDLimit.length() > 0 ? groupIDLimit : "1=0") +")");
		//处理状态
		sbLimit.append(" and interaction.STATE='" + escapeSql(state) + "'");
		
		String strLimit = sbLimit.toString();
		sbLimit = null;
		
		//临时表获取数据查询的起始记录和结束记录
		int nStartRow = 0;
		int nEndRow = 0;
		if (pager != null) {
			nStartRow = pager.getStartRow(); //起始记录
			nEndRow = pager.getCurrentPage() * pager.getPageSize(); //结束记录
        }
		
		//计算临时表记录数量
		StringBuffer sbSql = new StringBuffer(256);
		sbSql.append("SELECT " + " COUNT(email.INTERACTION_ID) AS RECCOUNT ");
		sbSql.append(" From TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction ");
		sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
		sbSql.append(" where 1=1 ").append(strLimit);
		String countSql = sbSql.toString();
		sbSql.delete(0, sbSql.length());
		
		String searchSql = "";
        if (pager != null) {
    		String strShowColumns = "email.ACCOUNT_ID," + 
									"email.MAIL_ID," +
									"email.SENDER," +
									"email.SEND_TIME," +
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
									"interaction.*";
    		String strForms = 	"TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction on " +
    							"email.INTERACTION_ID=" + "interaction.INTERACTION_ID";
    		String strOrderColumns = "INTERACTION_ID";
    		
        	searchSql =  SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms, strLimit, strOrderColumns, nStartRow, nEndRow);
        } else {
        	sbSql.append("SELECT email.ACCOUNT_ID," + 
									"email.MAIL_ID," +
									"email.SENDER," +
									"email.SEND_TIME," +
									"email.RECEIVER," +
									"email.CC," +
									"email.BCC," +
									"email.MAIL_SUBJECT," +
									"email.MAIL_BODY," +
									"email.MAIL_SIZE," +
       							   "interaction.*");
        	sbSql.append(" From TBL_INTERACTION_EMAIL_IN email left join TBL_INTERACTIONS interaction ");
        	sbSql.append(" on email.INTERACTION_ID=interaction.INTERACTION_ID ");
        	sbSql.append(" where 1=1 ").append(strLimit);
        	searchSql = sbSql.toString();
        }
        
        sbSql = null;
        
        //获取符合条件的记录数量
        String strCurSql = countSql;
        if (pager != null) {
        	List resultList = getJdbcTemplate().queryForList(strCurSql);

        	Map recordMap = (Map)resultList.get(0);
        	int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
        	pager.setTotalRows(nTotalRecordCount);
        }
        
        //获取符合条件的数据列表
        strCurSql = searchSql;
        List resultList = getJdbcTemplate().queryForList(strCurSql);

        List<RecvEmailBean> retList = DataMappingConvertUtils.toBean(resultList, RecvEmailBean.class);

        return retList;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value-字符串值
	 * @return 转义后的字符串
	 */
	private static String escapeSql(String value) {
		// Doubling every single quote keeps the value inside its quoted SQL literal: O'Neil
		// becomes O''Neil. A null value comes back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 判断排序列是否为列名
	 * @param column-排序列
	 * @return 是否为列名
	 */
	private static boolean isOrderColumn(String column) {
		// Only a non-blank identifier passes, checked after trimming: it must start with a letter
		// or underscore, then use letters, digits, underscores or dots. " email.SEND_TIME "
		// passes; "1abc", "a b" and "a;b" fail, and the caller then keeps its default order.
		return !Tools.isBlank(column) && ORDER_COLUMN_PATTERN.matcher(column.trim()).matches();
	}
}

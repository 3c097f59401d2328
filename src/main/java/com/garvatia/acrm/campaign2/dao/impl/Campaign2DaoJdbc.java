/*
 * Builds and runs SQL through Spring's JdbcTemplate to read campaign tasks, the interactions
 * linked to them and campaign quotas, and to drop a campaign through a stored procedure. Most
 * queries share one pattern. Each filter is appended as an " AND ..." clause after a "WHERE 1=1"
 * base, and each bound value goes into an args list in the same order as its placeholder. Date
 * values are turned into SQL text by the application's database converter and written straight
 * into the clause, so they add no args. With a Pager, a COUNT query runs first to fill in the
 * totals, then the converter's paged query fetches rows, which DataMappingConvertUtils.toBean maps
 * onto beans.
 */
package com.garvatia.acrm.campaign2.dao.impl;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.campaign2.dao.api.ICampaign2DaoJdbc;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2QuotaBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Extends JdbcDaoSupport, which supplies the getJdbcTemplate() every method here uses, so a
 * DataSource or JdbcTemplate must be set on this bean before any query runs.
 */
public class Campaign2DaoJdbc extends JdbcDaoSupport implements
        ICampaign2DaoJdbc {
    /**
     * Used only by getCustTaskCount, which reports a nonzero count and the SQL that produced it at
     * warn level.
     */
    private Logger logger = Logger.getLogger(Campaign2DaoJdbc.class);

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal built by the date
     * converter or the find function; for example it's becomes it''s. Null passes through
     * unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts the tasks of one customer, optionally limited to the given campaigns, to tasks called
     * at or after lastCallTime (or never called), and to a comma-separated set of statuses. An
     * empty campaignList adds no campaign clause, so tasks of every campaign are counted.
     */
    @Override
    public int getCustTaskCount(List<Campaign2Bean> campaignList,String taskStatus,String custID,Date lastCallTime)throws Exception{
        // Status values are kept apart from args because the status clause is appended last, after
        // the customer ID, and bound values must follow placeholder order.
        List<Object> args = new ArrayList<Object>();
        List<Object> statusArgs = new ArrayList<Object>();
        String taskStatusLimits = "";
        if(taskStatus!=null){
            // Empty pieces are skipped, so "1,,2" yields two OR-ed status checks bound to "1" and
            // "2", and "" yields no status clause at all.
            String[] arrTaskStatus = taskStatus.split(",");
            for(int iStatIdx=0;iStatIdx<arrTaskStatus.length;++iStatIdx){
                if(arrTaskStatus[iStatIdx].length()>0){
                    if(taskStatusLimits.length()>0)taskStatusLimits += " OR ";
                    taskStatusLimits += " TASK_STATUS=?";
                    statusArgs.add(arrTaskStatus[iStatIdx]);
                }
            }
        }

        String campaignLimits="";
        for(int iCamIdx=0;iCamIdx<campaignList.size();++iCamIdx){
            if(campaignLimits.length()>0)campaignLimits += " OR ";
            campaignLimits += " CAMPAIGN_ID=?";
            args.add(campaignList.get(iCamIdx).getCampaignID());
        }

        String strLimits = "";
        if(campaignLimits.length()>0){
            strLimits+= " AND (" + campaignLimits + ")";
        }
        // The customer clause is always added, and custID is always bound; a null custID makes
        // CUST_ID=? match no row under SQL null comparison rules.
        strLimits += " AND CUST_ID=?";
        args.add(custID);

        // The converted date is concatenated rather than bound, so it adds nothing to args; rows
        // with a null LAST_CALLTIME are kept as well.
        if(lastCallTime!=null){
            strLimits+=" AND (LAST_CALLTIME IS NULL OR LAST_CALLTIME>="+
                    SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(lastCallTime)) +")";
        }

        if(taskStatusLimits.length()>0){
            strLimits += " AND (" + taskStatusLimits + ")";
            args.addAll(statusArgs);
        }

        // "WHERE 1=1" lets every collected limit begin with " AND " whether or not an earlier
        // limit exists.
        String strCountSql="SELECT COUNT(TASK_ID) AS RECCOUNT from CAMPAIGN2_TASK WHERE 1=1 "+strLimits;
        
        int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql, args.toArray());

        // Only a nonzero result is logged, together with the SQL text; the bound values themselves
        // do not appear in that log.
        if(nTotalRecordCount > 0) {
        	logger.warn("获取重复任务数量:" + nTotalRecordCount);
        	logger.warn("获取重复任务SQL:" + strCountSql);
        }
        
        return nTotalRecordCount;
    }
    
    /**
     * Lists tasks for the given campaigns filtered by task columns, by optional conditions on one
     * joined data table and by a quota check, sorted by configurable columns and optionally paged.
     * Values bound through '?' go into args in the same order in which their clauses are appended.
     * Date bounds, the call count and datetime data filters are written into the SQL directly.
     */
    @Override
    public List<Campaign2TaskBean> getCampaignTaskList(List<Campaign2Bean> campaignList,
                                                                              String taskStatus,
                                                                              String isEnabled,
                                                                              String userID,
                                                                              Date dateCreateTimeFrom,
                                                                              Date dateCreateTimeTo,
                                                                              Date dateCallTimeFrom,
                                                                              Date dateCallTimeTo,
                                                                              String custID,
                                                                              String qaResult,
                                                                              String quotaKey,
                                                                              String batchNum,
                                                                              Integer callCount,
                                                                              List<DFL2FormItemBean> queryDataItemList,
                                                                              List<DFL2FormSortItemBean> orderItemList,
                                                                              Map<String, Campaign2QuotaBean> quotaMap,
                                                                              Pager pager
    ) throws Exception {
    	
        // Each date bound is converted to SQL text once here; a null date leaves its string null,
        // and that later suppresses the matching clause.
        String strCreateTimeFrom = null;
        String strCreateTimeTo = null;
        String strCallTimeFrom = null;
        String strCallTimeTo = null;
        
        if(dateCreateTimeFrom!=null){
            strCreateTimeFrom = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(dateCreateTimeFrom));
        }
        if(dateCreateTimeTo!=null){
            strCreateTimeTo = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(dateCreateTimeTo));
        }
        if(dateCallTimeFrom!=null){
            strCallTimeFrom = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(dateCallTimeFrom));
        }
        if(dateCallTimeTo!=null){
            strCallTimeTo = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(dateCallTimeTo));
        }

        // The order of args.add calls below must match the order in which clauses are appended to
        // strLimits. Moving a clause without moving its args.add shifts every later bound value
        // onto the wrong placeholder.
        List<Object> args = new ArrayList<Object>();
        List<Object> statusArgs = new ArrayList<Object>();
        String taskStatusLimits = "";
        // Unlike getCustTaskCount, an empty string is rejected before splitting; both then skip
        // empty pieces.
        if(taskStatus!=null&&taskStatus.length()>0){
            String[] arrTaskStatus = taskStatus.split(",");
            for(int iStatIdx=0;iStatIdx<arrTaskStatus.length;++iStatIdx){
                if(arrTaskStatus[iStatIdx].length()>0){
                    if(taskStatusLimits.length()>0)taskStatusLimits += " OR ";
                    taskStatusLimits += " task.TASK_STATUS=?";
                    statusArgs.add(arrTaskStatus[iStatIdx]);
                }
            }
        }

        // campaignList is dereferenced here without a null check, so callers must pass a list,
        // though it may be empty.
        String campaignLimits="";
        for(int iCamIdx=0;iCamIdx<campaignList.size();++iCamIdx){
            if(campaignLimits.length()>0)campaignLimits += " OR ";
            campaignLimits += " task.CAMPAIGN_ID=?";
            args.add(campaignList.get(iCamIdx).getCampaignID());
        }
        
        String strLimits = "";
        if(campaignLimits.length()>0){
            strLimits+= " AND (" + campaignLimits + ")";
        }
        
        if(taskStatusLimits.length()>0){
            strLimits+= " AND (" + taskStatusLimits + ")";
            args.addAll(statusArgs);
        }
        
        if(!Tools.isBlank(isEnabled)){
            strLimits += " AND task.IS_ENABLED=?";
            args.add(isEnabled);
        }
        
        if(!Tools.isBlank(userID)){
            strLimits += " AND task.USER_ID=?";
            args.add(userID);
        }
        
        // These four bounds are inclusive and inline the converted date text, so they add no
        // entries to args.
        if(strCreateTimeFrom!=null) {
            strLimits += " AND task.CREATE_TIME>=" + strCreateTimeFrom;
        }
        
        if(strCreateTimeTo!=null) {
            strLimits += " AND task.CREATE_TIME<=" + strCreateTimeTo;
        }
        
        if(strCallTimeFrom!=null) {
            strLimits += " AND task.LAST_CALLTIME>=" + strCallTimeFrom;
        }
        
        if(strCallTimeTo!=null) {
            strLimits += " AND task.LAST_CALLTIME<=" + strCallTimeTo;
        }
        
        if(!Tools.isBlank(custID)){
            strLimits += " AND task.CUST_ID=?";
            args.add(custID);
        }
        
        // "1" matches only QA_RESULT '1'. "0" also matches an empty or null QA_RESULT, so
        // unchecked tasks count as 0. Any other non-blank value adds no clause.
        if(!Tools.isBlank(qaResult)){
            if("1".equals(qaResult)) {
                strLimits+=" AND task.QA_RESULT=?";
                args.add(qaResult);
            }
            else if("0".equals(qaResult)) {
                strLimits += " AND ((task.QA_RESULT=?) or (task.QA_RESULT = '') or (task.QA_RESULT is null))";
                args.add(qaResult);
            }
        }
        
        // Substring match: quotaKey "A1" is bound as "%A1%".
        if(!Tools.isBlank(quotaKey)){
            strLimits += " AND task.QUOTA_KEY LIKE ?";
            args.add("%" + quotaKey + "%");
        }
        
        // Only the map's size is looked at, not its contents. With exactly one campaign, tasks are
        // kept only when their quota key belongs to that campaign's quota rows that have a
        // positive amount and are not yet filled (QUOTA_FINISHED below QUOTA_AMOUNT).
        if(quotaMap!=null && quotaMap.size()>0 && campaignList!=null && campaignList.size()==1){
            strLimits += " AND  task.QUOTA_KEY IN" +
                    "(SELECT QUOTA_KEY FROM CAMPAIGN2_QUOTA_LIST WHERE" +
                    " CAMPAIGN_ID=? AND QUOTA_FINISHED<QUOTA_AMOUNT AND QUOTA_AMOUNT>0)";
            args.add(campaignList.get(0).getCampaignID());
        }
        
        // callCount is an Integer, so its decimal text is concatenated directly; null adds no
        // clause.
        if(callCount!=null){
            strLimits += " AND task.CALL_COUNT="+callCount;
        }
        
        if(!Tools.isBlank(batchNum)){
            strLimits += " AND task.BATCH_NUM=?";
            args.add(batchNum);
        }
        
        // bDataTableValid switches on the join to the table named by strDataTableCode. Query items
        // or data-table sort items may set both, and a sort item runs later and overwrites the
        // table code.
        boolean bDataTableValid = false;
        String strDataTableCode = null;

        // Data-item filters apply only when exactly one campaign is given; with several campaigns,
        // queryDataItemList is ignored.
        if(campaignList!=null&&campaignList.size()==1){
            if(queryDataItemList!=null && queryDataItemList.size()>0){
                bDataTableValid=true;
                // The joined table is taken from the first query item only. Every item's field
                // code is then prefixed with the alias "data", so all items are expected to belong
                // to that same table.
                strDataTableCode = queryDataItemList.get(0).getFieldBean().getTableBean().getTableCode();

                for(int nDataItemIdx=0; nDataItemIdx<queryDataItemList.size(); nDataItemIdx++) {
                    DFL2FormItemBean queryItem = queryDataItemList.get(nDataItemIdx);

                    // Items whose value is null or blank after trimming add no clause.
                    if (queryItem.getFieldBean().getValue()!=null){
                        String itemValue = queryItem.getFieldBean().getValue().trim();
                        if (!Tools.isBlank(itemValue)) {
                            // Operators are tested in a fixed order, equal, notEqual, greaterThan,
                            // greaterEqual, lessThan, between, include, in, and only the first
                            // match adds a clause. An item matching none of them adds nothing.
                            if (queryItem.getFilterOperators().contains("equal")) {
                                // Number fields bind a BigDecimal parsed from the trimmed value; a
                                // non-numeric value makes new BigDecimal throw
                                // NumberFormatException, and the whole query fails.
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " =?";
                                    args.add(new BigDecimal(itemValue));
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + "=" + itemValueHadled;
                                } else {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " =?";
                                    args.add(itemValue);
                                }
                            } else if (queryItem.getFilterOperators().contains("notEqual")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <>?";
                                    args.add(new BigDecimal(itemValue));
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <> " + itemValueHadled;
                                } else {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <>?";
                                    args.add(itemValue);
                                }
                            } else if (queryItem.getFilterOperators().contains("greaterThan")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >?";
                                    args.add(new BigDecimal(itemValue));
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " > " + itemValueHadled;
                                } else {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >?";
                                    args.add(itemValue);
                                }
                            } else if (queryItem.getFilterOperators().contains("greaterEqual")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=?";
                                    args.add(new BigDecimal(itemValue));
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=" + itemValueHadled;
                                } else {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=?";
                                    args.add(itemValue);
                                }
                            } else if (queryItem.getFilterOperators().contains("lessThan")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <?";
                                    args.add(new BigDecimal(itemValue));
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <" + itemValueHadled;
                                } else {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <?";
                                    args.add(itemValue);
                                }
                            } else if (queryItem.getFilterOperators().contains("between")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=?";
                                    args.add(new BigDecimal(itemValue));
                                    if (!Tools.isBlank(queryItem.getFieldBean().getEndValue())) {
                                        strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <=?";
                                        args.add(new BigDecimal(queryItem.getFieldBean().getEndValue().trim()));
                                    }
                                } else if (queryItem.getFieldBean().getDataType().equals("datetime")) {
                                    // A value of ten characters or fewer is treated as a bare
                                    // date. The start gets " 00:00:00" and the end gets "
                                    // 23:59:59", so the whole end day falls inside the range.
                                    if(itemValue.length()<=10)itemValue+=" 00:00:00";
                                    String itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(itemValue));
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=" + itemValueHadled;
                                    String endValue = queryItem.getFieldBean().getEndValue();
                                    if (!Tools.isBlank(endValue)) {
                                        if(endValue.length()<=10)endValue+=" 23:59:59";
                                        itemValueHadled = SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(endValue));
                                        strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <=" + itemValueHadled;
                                    }
                                } else {
                                    // For other data types both bounds are bound as strings, so
                                    // the comparison follows the database's string ordering. The
                                    // end value is bound untrimmed.
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " >=?";
                                    args.add(itemValue);
                                    String endValue = queryItem.getFieldBean().getEndValue();
                                    if (!Tools.isBlank(endValue)) {
                                        strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " <=?";
                                        args.add(endValue);
                                    }
                                }
                            } else if (queryItem.getFilterOperators().contains("include")) {
                                // The dialect-specific find expression locates the escaped value
                                // inside the field, and only rows where it returns a value above
                                // zero are kept, which gives a substring match with no bound arg.
                                strLimits += " AND "+SmartCRMAppContext.getDbConvert().getFindFun("data." + queryItem.getFieldBean().getFieldCode(), escapeLiteral(itemValue)) + ">0";
                            } else if (queryItem.getFilterOperators().contains("in")) {
                                if (queryItem.getFieldBean().getDataType().equals("number")) {
                                    String[] arrNumValue = itemValue.split(",");
                                    String numValueHandled = "";
                                    // Each piece appends "?," and binds its trimmed BigDecimal;
                                    // the trailing comma is then cut off, so "1, 2,3" gives
                                    // in(?,?,?) bound to 1, 2 and 3.
                                    for (int idx = 0; idx < arrNumValue.length; idx++) {
                                        numValueHandled += "?,";
                                        args.add(new BigDecimal(arrNumValue[idx].trim()));
                                    }
                                    if (numValueHandled.endsWith(",")) {
                                        numValueHandled = numValueHandled.substring(0, numValueHandled.length() - 1);
                                    }
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " in(" + numValueHandled + ")";
                                } else {
                                    // bind each comma-separated value
                                    String[] arrItemValue = itemValue.split(",");
                                    String itemValueHandled = "";
                                    for (int idx = 0; idx < arrItemValue.length; idx++) {
                                        itemValueHandled += "?,";
                                        args.add(arrItemValue[idx]);
                                    }
                                    if (itemValueHandled.endsWith(",")) {
                                        itemValueHandled = itemValueHandled.substring(0, itemValueHandled.length() - 1);
                                    }
                                    strLimits += " AND data." + queryItem.getFieldBean().getFieldCode() + " in(" + itemValueHandled + ")";
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // orderColumns holds ORDER BY entries named by result-column aliases. dataColumns holds
        // the extra select entries that expose data-table fields under those aliases.
        String orderColumns="";
        String dataColumns="";
        
        if(orderItemList!=null && orderItemList.size()>0){
        	for(int nDataItemIdx=0; nDataItemIdx<orderItemList.size(); nDataItemIdx++) {
                DFL2FormSortItemBean itemBean=orderItemList.get(nDataItemIdx);
                // Sort items on the task table order by "TASK_" plus the field code and add no
                // select column, so that name must already be a task column returned by task.*.
                if("CAMPAIGN2_TASK".equals(itemBean.getFieldBean().getTableBean().getTableCode())){
                    if(orderColumns.length()>0)orderColumns+=",";
                    orderColumns+="TASK_"+itemBean.getFieldBean().getFieldCode();
                    if("desc".equals(itemBean.getSortType()))orderColumns+=" "+"desc";
                }
                else{
                    bDataTableValid=true;
                    strDataTableCode = itemBean.getFieldBean().getTableBean().getTableCode();
   
                    if(orderColumns.length()>0)orderColumns+=",";
                    orderColumns+="DATA_"+itemBean.getFieldBean().getFieldCode();

                    if(dataColumns.length()>0)dataColumns+=",";
                    dataColumns+="data."+itemBean.getFieldBean().getFieldCode()+" as DATA_"+itemBean.getFieldBean().getFieldCode();
                    
                    if("desc".equals(itemBean.getSortType()))orderColumns+=" "+"desc";
                }
        	}
        }
        
        // TBL_CUSTOMER is joined on the task's CUST_ID. Any other data table is joined on
        // task.DATA_ID = data.ID. The left join keeps tasks that have no data row.
        String allTables=" CAMPAIGN2_TASK task ";
        if(bDataTableValid){
            if("TBL_CUSTOMER".equals(strDataTableCode)){
                allTables+=" left join "+
                        "TBL_CUSTOMER" + " data on task.CUST_ID=data."+"CUST_ID";
            }
            else{
                allTables += " left join " +
                        strDataTableCode + " data on task.DATA_ID=data." + "ID";
            }
        }
        
        // Without sort items, results are ordered by TASK_ID, which gives paging a fixed order.
        if(orderColumns.length()==0){
            orderColumns="TASK_ID";
        }
        
    	String strListColumns="task.*";
        if(dataColumns.length()>0){
            strListColumns += ","+dataColumns;
        }
        
        String strCountSql = "";
        String searchSql = "";
        
        // Paging needs pageSize above zero, since it is the divisor for the page count.
        if(pager!=null){
            int nStartRow = pager.getStartRow();
            // The end row is currentPage times pageSize; page 3 with size 20 gives 60, with the
            // start row taken from the pager itself.
            int nEndRow = pager.getCurrentPage()*pager.getPageSize();

            strCountSql="SELECT COUNT(task.TASK_ID) AS RECCOUNT from "+allTables+" WHERE 1=1 "+strLimits;
            int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql, args.toArray());
            // The page count is rounded up: 45 rows at size 20 gives 45/20 = 2, and remainder 5
            // raises it to 3.
            int nTotalPages = nTotalRecordCount/pager.getPageSize();
            if(nTotalRecordCount % pager.getPageSize()>0)nTotalPages++;
            pager.setTotalRows(nTotalRecordCount);
            pager.setTotalPages(nTotalPages);
            
            // The converter builds the paged statement from the columns, tables, limits, order and
            // row range. The limits carry the same placeholders as the count query, so the same
            // args are bound.
            searchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strListColumns, allTables,strLimits,orderColumns, nStartRow, nEndRow);
        }
        else
        {
            // Without a pager, every matching row is returned in one unpaged query.
            searchSql = "SELECT "+strListColumns+" FROM " + allTables + " WHERE 1=1"+strLimits+" ORDER BY "+ orderColumns;
        }
        // Unlike the methods below, this list query runs even when the count is zero, so the
        // result here is a list, not null.
        List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(searchSql, args.toArray());
        List<Campaign2TaskBean> retList = DataMappingConvertUtils.toBean(resultList, Campaign2TaskBean.class);
        return retList;
    }

    /**
     * Returns tasks linked to one interaction through TBL_INTERACTION_TASK_RELA. SELECT * returns
     * columns of both tables, and toBean maps them onto Campaign2TaskBean.
     */
    @Override
    public List<Campaign2TaskBean> getCampaignTaskListByInteractionID
            (String interactionID)throws Exception{
        
    	String strSql = "SELECT * FROM CAMPAIGN2_TASK task,TBL_INTERACTION_TASK_RELA rela WHERE" +
                " task.TASK_ID=rela.TASK_ID and rela.INTERACTION_ID=?";

        List<Map<String, Object>> resultList =getJdbcTemplate().queryForList(strSql, interactionID);
        List<Campaign2TaskBean> retList=DataMappingConvertUtils.toBean(resultList,Campaign2TaskBean.class);
        
        return retList;
    }
    
    /**
     * Lists one user's enabled tasks in status '11' whose NEXT_CALLTIME is set and already due,
     * for the given campaigns or for all of them when the list is null or empty. The pager is
     * mandatory. The result is null when no row matches.
     */
    @Override
    public List<Campaign2TaskBean> getUserAppointCampaignTasks(List<Campaign2Bean> campaignList,
                                                              String userID,
                                                              String dueTime,
                                                              Pager pager)throws Exception{
        String strCampaignIDs="";
        
        List<Object> args = new ArrayList<Object>();
        if(campaignList!=null&&campaignList.size()>0){
            for(int iCampaignIdx=0; iCampaignIdx<campaignList.size(); iCampaignIdx++){
                if(strCampaignIDs.length()>0)strCampaignIDs += " OR ";
                strCampaignIDs += " task.CAMPAIGN_ID=?";
                args.add(campaignList.get(iCampaignIdx).getCampaignID());
            }
        }
        
        String strLimits="";
        // Enabled flag and status are fixed literals, so they take no args.
        strLimits += " AND  task.IS_ENABLED= '1'";
        strLimits += " AND  task.TASK_STATUS='11'";
        
        if(strCampaignIDs.length()>0){
            strLimits+=" AND  ("+strCampaignIDs+")";
        }
        
        strLimits += " AND  task.USER_ID=?";
        args.add(userID);
        strLimits += " AND  task.NEXT_CALLTIME IS NOT NULL";
        // A given dueTime string is escaped and converted as is. Otherwise the current time,
        // formatted by DateTimeUtil, is the cutoff, which selects tasks due now or earlier.
        if(dueTime!=null){
            strLimits+=" AND NEXT_CALLTIME <= "+SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(dueTime));
        }
        else{
            String strCurDate = DateTimeUtil.convertDateToStr(new Date());
            strLimits+=" AND NEXT_CALLTIME <= "+SmartCRMAppContext.getDbConvert().convertDate(strCurDate);
        }
        
        // Only task.* is selected, so the joined campaign definition adds no columns to the
        // result.
        String strTables = "CAMPAIGN2_TASK task "
        + "LEFT JOIN "
        + "CAMPAIGN2_DEFINITION campaign "
        + "ON task.campaign_id= campaign.campaign_id";
        
        // pager is dereferenced without a null check, and its page size must be above zero for the
        // page-count division.
        int nStartRow = pager.getStartRow();
        int nEndRow = pager.getCurrentPage()*pager.getPageSize();
        
        String strCountSql="SELECT COUNT(task.TASK_ID) AS RECCOUNT FROM "+strTables+" WHERE 1=1 "+strLimits;
        // Earliest due time first, with TASK_ID breaking ties so pages keep a fixed order.
        String searchSql= SmartCRMAppContext.getDbConvert().getSqlForQuery("task.*", strTables,strLimits,"NEXT_CALLTIME,TASK_ID", nStartRow, nEndRow);
        String strCurSql="";
        
        strCurSql = strCountSql;
        int nTotalRecordCount = getJdbcTemplate().queryForInt(strCurSql, args.toArray());
        
        int nTotalPages = nTotalRecordCount/pager.getPageSize();
        if(nTotalRecordCount % pager.getPageSize()>0)nTotalPages++;
        
        pager.setTotalRows(nTotalRecordCount);
        pager.setTotalPages(nTotalPages);
        
        List<Campaign2TaskBean> retList=null;
        
        // The list query is skipped when the count is zero, and retList stays null, so callers
        // must handle a null result as well as a list.
        if(nTotalRecordCount>0){
            strCurSql = searchSql;
            List<Map<String, Object>> resultList =getJdbcTemplate().queryForList(strCurSql, args.toArray());
            retList=DataMappingConvertUtils.toBean(resultList,Campaign2TaskBean.class);
        }
        return retList;
    }
    
    /**
     * Same as getUserAppointCampaignTasks except for the status rule: any status that
     * CAMPAIGN2_TASK_STATUS marks as enabled and not final qualifies, instead of status '11'
     * alone.
     */
    @Override
    public List<Campaign2TaskBean> getDueTimeCampaignTasks(List<Campaign2Bean> campaignList,
                                                           String userID,
                                                           String dueTime,
                                                           Pager pager)throws Exception{
        
        String strCampaignIDs="";
        List<Object> args = new ArrayList<Object>();
        if(campaignList!=null&&campaignList.size()>0){
        	
            for(int iCampaignIdx=0; iCampaignIdx<campaignList.size(); iCampaignIdx++){
            	
                if(strCampaignIDs.length()>0)strCampaignIDs += " OR ";

                strCampaignIDs += " task.CAMPAIGN_ID=?";
                args.add(campaignList.get(iCampaignIdx).getCampaignID());
            }
        }
        
        String strLimits="";
        strLimits += " AND  task.IS_ENABLED= '1'";
        // The EXISTS subquery is correlated on task.TASK_STATUS, so a status missing from
        // CAMPAIGN2_TASK_STATUS excludes the task.
        strLimits += " AND  exists (SELECT STATUS_CODE FROM CAMPAIGN2_TASK_STATUS WHERE STATUS_CODE=task.TASK_STATUS AND IS_FINAL='0' AND IS_ENABLED='1')";
        
        if(strCampaignIDs.length()>0){
            strLimits+=" AND  ("+strCampaignIDs+")";
        }
        
        strLimits += " AND  task.USER_ID=?";
        args.add(userID);
        strLimits += " AND  task.NEXT_CALLTIME IS NOT NULL";

        if(dueTime!=null){
            strLimits+=" AND NEXT_CALLTIME <= "+SmartCRMAppContext.getDbConvert().convertDate(escapeLiteral(dueTime));
        }
        else{
            String strCurDate = DateTimeUtil.convertDateToStr(new Date());
            strLimits+=" AND NEXT_CALLTIME <= "+SmartCRMAppContext.getDbConvert().convertDate(strCurDate);
        }
        
        String strTables = "CAMPAIGN2_TASK task "
        + "LEFT JOIN "
        + "CAMPAIGN2_DEFINITION campaign "
        + "ON task.campaign_id= campaign.campaign_id";

        int nStartRow = pager.getStartRow();
        int nEndRow = pager.getCurrentPage()*pager.getPageSize();
        
        String strCountSql="SELECT COUNT(task.TASK_ID) AS RECCOUNT FROM "+strTables+" WHERE 1=1 "+strLimits;

        String searchSql= SmartCRMAppContext.getDbConvert().getSqlForQuery("task.*", strTables,strLimits,"NEXT_CALLTIME,TASK_ID", nStartRow, nEndRow);
        String strCurSql="";
        
        strCurSql = strCountSql;
        int nTotalRecordCount = getJdbcTemplate().queryForInt(strCurSql, args.toArray());

        int nTotalPages = nTotalRecordCount/pager.getPageSize();
        if(nTotalRecordCount % pager.getPageSize()>0)nTotalPages++;
        
        pager.setTotalRows(nTotalRecordCount);
        pager.setTotalPages(nTotalPages);
        
        List<Campaign2TaskBean> retList=null;
        
        if(nTotalRecordCount>0){
            strCurSql = searchSql;
            List<Map<String, Object>> resultList =getJdbcTemplate().queryForList(strCurSql, args.toArray());
            retList=DataMappingConvertUtils.toBean(resultList,Campaign2TaskBean.class);
        }
        return retList;
    }
    
    /**
     * Returns the interactions linked to a task. The WHERE condition on rela.TASK_ID drops
     * interactions with no relation row, so the left join behaves like an inner join here.
     */
    @Override
    public List<InteractionBean> getInteractionsByTaskID(String taskID)throws Exception{

    	String strSql = "SELECT inter.* from TBL_INTERACTIONS inter left join " +
                "TBL_INTERACTION_TASK_RELA rela  " +
                "on inter.INTERACTION_ID = rela.INTERACTION_ID " +
                "WHERE rela.TASK_ID=?";
        List<Map<String, Object>> resultList =getJdbcTemplate().queryForList(strSql, taskID);
        List<InteractionBean> retList=DataMappingConvertUtils.toBean(resultList,InteractionBean.class);
        
        return retList;
    }
    
    /**
     * Runs the stored procedure drop_campaign_table with the campaign ID as its only input
     * parameter. The boolean from execute() is returned to the callback and then ignored.
     */
    @Override
    public void deleteCampaign(final String campaignID) throws Exception {
        try{
            getJdbcTemplate().execute("{call drop_campaign_table(?)}", new CallableStatementCallback<Object>() {
                public Object doInCallableStatement(CallableStatement cs) throws SQLException {
                    cs.setString(1, campaignID);
                    return cs.execute();
                }
            });
        }catch(Exception ex){
            // Any failure, SQL or otherwise, is rethrown as a plain Exception with the original as
            // its cause.
            throw new Exception(ex);
        }
    }

    /**
     * Lists quota rows for the given campaigns, filtered by batch prefix, quota key substring and
     * finished state, one page at a time. Each row carries two task counts computed by subqueries.
     * The pager is mandatory, and the result is null when nothing matches.
     */
    @Override
    public List<Campaign2QuotaBean> getQuotaList(List<Campaign2Bean>campaignList,
                                                 String batchNum,
                                                 String quotaKey,
                                                 String isFinished,
                                                 Pager pager
                                                ) throws Exception {

        String campaignIDLimits="";
        List<Object> args = new ArrayList<Object>();
        
        // campaignList must hold at least one campaign, because the loop's OR-ed conditions are
        // placed inside the parentheses built below with no fallback.
        for(int iCamIdx=0; iCamIdx<campaignList.size(); ++iCamIdx) {
            if(campaignIDLimits.length()>0) campaignIDLimits+= " OR ";
            campaignIDLimits += "CAMPAIGN_ID=?";
            args.add(campaignList.get(iCamIdx).getCampaignID());
        }

        String strLimits =" AND ("+campaignIDLimits+")";
        
        // Prefix match: batchNum "B7" is bound as "B7%".
        if(!Tools.isBlank(batchNum)){
            strLimits += " AND BATCH_NUM LIKE ?";
            args.add(batchNum + "%");
        }

        if(!Tools.isBlank(quotaKey)){
            strLimits += " AND QUOTA_KEY LIKE ?";
            args.add("%" + quotaKey + "%");
        }
        
        // "1" keeps filled quotas and any other non-blank value keeps unfilled ones. A null
        // QUOTA_FINISHED counts as 0, so amount 50 with nothing finished gives 0 < 50, which is
        // unfilled.
        if(!Tools.isBlank(isFinished)){
            if("1".equals(isFinished)) {
                strLimits+=" AND ISNULl(QUOTA_FINISHED,0)"+" >= QUOTA_AMOUNT";
            }
            else{
                strLimits+=" AND ISNULl(QUOTA_FINISHED,0)"+" < QUOTA_AMOUNT";
            }
        }

        int nStartRow = pager.getStartRow();
        int nEndRow = pager.getCurrentPage()*pager.getPageSize();

        String strCountSql="SELECT COUNT(QUOTA_ID) AS RECCOUNT FROM CAMPAIGN2_QUOTA_LIST WHERE 1=1 "+strLimits;
        // Two correlated subqueries count tasks sharing each quota row's campaign and quota key:
        // taskAmount counts all of them, and taskAbleAmount counts those that are enabled with
        // status '1', '2' or '11'. The trailing * adds every quota column. The column text has no
        // placeholders, so args still lines up with strLimits.
        String columnSql = "(select count(*) from CAMPAIGN2_TASK task " +
                " left join TBL_CUSTOMER cust on task.CUST_ID = cust.CUST_ID " +
        		"where task.CAMPAIGN_ID = CAMPAIGN2_QUOTA_LIST.CAMPAIGN_ID and QUOTA_KEY = CAMPAIGN2_QUOTA_LIST.QUOTA_KEY) as taskAmount," +
        		" (select count(*) from CAMPAIGN2_TASK task left join TBL_CUSTOMER cust " +
        		"on task.CUST_ID = cust.CUST_ID where task.CAMPAIGN_ID = CAMPAIGN2_QUOTA_LIST.CAMPAIGN_ID and QUOTA_KEY = CAMPAIGN2_QUOTA_LIST.QUOTA_KEY and IS_ENABLED='1' and (TASK_STATUS='1' or TASK_STATUS='2' or TASK_STATUS='11')) as taskAbleAmount, * ";
        String searchSql= SmartCRMAppContext.getDbConvert().getSqlForQuery(columnSql, "CAMPAIGN2_QUOTA_LIST",strLimits,"BATCH_NUM,QUOTA_KEY", nStartRow, nEndRow);
        String strCurSql="";
        
        strCurSql = strCountSql;
        int nTotalRecordCount = getJdbcTemplate().queryForInt(strCurSql, args.toArray());
        
        int nTotalPages = nTotalRecordCount/pager.getPageSize();
        if(nTotalRecordCount % pager.getPageSize()>0)nTotalPages++;
        pager.setTotalRows(nTotalRecordCount);
        pager.setTotalPages(nTotalPages);
        List<Campaign2QuotaBean> retList=null;
        
        if(nTotalRecordCount>0){
            strCurSql = searchSql;
            List<Map<String, Object>> resultList =getJdbcTemplate().queryForList(strCurSql, args.toArray());
            retList=DataMappingConvertUtils.toBean(resultList, Campaign2QuotaBean.class);
            Campaign2QuotaBean qb = null;
            // Counts are copied by index, which relies on toBean returning one bean per row in row
            // order. The keys must match the aliases exactly, and the cast requires the driver to
            // return each count as an Integer.
            for(int i = 0;i < retList.size();i++){
            	qb = retList.get(i);
            	qb.setTaskAmount((Integer) resultList.get(i).get("taskAmount"));
            	qb.setTaskAbleAmount((Integer) resultList.get(i).get("taskAbleAmount"));
            }
            return retList;
        }
        return retList;
    }
}

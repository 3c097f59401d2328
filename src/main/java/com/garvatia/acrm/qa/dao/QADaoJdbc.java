/*
 * Runs hand-built SQL through Spring's JdbcTemplate for three QA reads: the QA forms a user may
 * see, a filtered and optionally paged list of QA instances, and a field-to-remark map for one QA
 * record. The first two build their FROM and WHERE pieces one after another in a single
 * StringBuffer, clearing it between pieces. Meanwhile a params list collects values in the order
 * their ? placeholders appear in the final SQL. Result rows come back as column maps and are
 * turned into beans by DataMappingConvertUtils.
 */
package com.garvatia.acrm.qa.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * QA操作Dao实现类（jdbc实现）
 * 
 * @ClassName: QADaoJdbc
 * 
 */

public class QADaoJdbc extends JdbcDaoSupport implements IQADaoJdbc {

    /**
     * 获得用户对应的QA表单列表
     * 
     * @param userID
     * @param formType
     * @param isEnabled
     * @return
     * @throws Exception
     */
    public List<DFL2FormBean> getUserAllQAFormList(String userID, String formType, String isEnabled) throws Exception {
        // A blank user or form type returns null rather than an empty list, with no query run.
        if (Tools.isBlank(userID) || Tools.isBlank(formType)) {
            return null;
        }
        // SQL参数，按占位符顺序
        List<Object> params = new ArrayList<Object>();
        StringBuffer sbSql = new StringBuffer(256);
        // FROM part: forms left-joined to their groups, plus a derived table auth holding the
        // form-group keys granted to the user directly or through any of the user's groups; UNION
        // merges the two sources without repeats.
        sbSql.append(" DFL2_FORM form LEFT JOIN DFL2_FORM_GROUP formGroup ON formGroup.ID=form.FORM_GROUP_ID,");
        sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM");
        sbSql.append(" (SELECT DISTINCT BUSI_KEY FROM TBL_SYS_USER_BUSINESSES  WHERE  BUSI_TYPE='formGroup' AND USER_ID=?");
        // First placeholder: the user for direct grants.
        params.add(userID);
        sbSql.append(" union");
        sbSql.append(" SELECT DISTINCT BUSI_KEY FROM TBL_SYS_GROUP_BUSINESSES,(SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?");
        // Second placeholder: the same user, for group membership; both must be added before
        // formType to keep placeholder order.
        params.add(userID);
        sbSql.append(") curUserGroups WHERE  BUSI_TYPE='formGroup' AND TBL_SYS_GROUP_BUSINESSES.GROUP_ID=curUserGroups.GROUP_ID");
        sbSql.append(" )AS auth1");
        sbSql.append(" )AS auth");
        String strTableName = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        // BUSI_KEY is converted to a numeric type in the current database's syntax so it can be
        // compared with the group ID; this condition joins auth to the forms.
        sbSql.append(SmartCRMAppContext.getDbConvert().convertDataTypeToLong("auth.BUSI_KEY") + "=formGroup.ID");
        sbSql.append(" AND form.RESOLVE_TYPE='qa'");
        sbSql.append(" AND form.FORM_TYPE=?");
        params.add(formType);
        // A blank isEnabled drops the filter, so forms are returned whatever their enabled flag.
        if (!Tools.isBlank(isEnabled)) {
            sbSql.append(" AND form.IS_ENABLED=?");
            params.add(isEnabled);
        }
        String strLimits = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        // 组合SQL
        String searchSql = "SELECT DISTINCT form.* FROM " + strTableName + " WHERE " + strLimits + " ORDER BY form.SEQ_NUM";
        try {
            // 执行SQL查询
            List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(searchSql, params.toArray());
            // 结果集转换为Java对象
            List<DFL2FormBean> retList = DataMappingConvertUtils.toBean(resultList, DFL2FormBean.class);
            return retList;
        } catch (Exception ex) {
            // Any failure is rethrown as a checked Exception carrying the original as its cause.
            throw new Exception(ex);
        }
    }

    /**
     * 按条件查询QA调查结果
     * 
     * @param qaFormList
     * @param qaSrc
     * @param busiKey
     * @param agentID
     * @param fromTime
     * @param toTime
     * @param tableList
     * @param queryItemMapByTableID
     * @param pager
     * @return
     * @throws Exception
     */
    public List<QAInstanceBean> getQAInstances(List<DFL2FormBean> qaFormList, String qaSrc, String busiKey, String agentID, String fromTime, String toTime,
            List<DFL2TableBean> tableList, Map<Long, List<DFL2FormItemBean>> queryItemMapByTableID, Pager pager) throws Exception {
        // A null or empty form list returns null without querying, since the form IDs are the one
        // filter always applied.
        if (qaFormList == null || qaFormList.size() == 0) {
            return null;
        }
        // Renders the date bounds below as SQL date expressions for the current database.
        DataBaseConvert dbConvert = (DataBaseConvert) SpringContextUtil.getBean("dbConvert");
        // SQL参数，按占位符顺序
        List<Object> params = new ArrayList<Object>();
        // 字符型StringBuffer
        StringBuffer sbSql = new StringBuffer(512);
        /**
         * 1. 组织SQL Table部分
         */
        // 构造待查询表集合
        sbSql.append(" " + "QA_INSTANCE" + " AS qaInst");
        // The source table joined depends on qaSrc: campaign tasks for "task", BPM instances for
        // "inst"; any other value joins neither, and the table and busiKey joins below are then
        // skipped too.
        if ("task".equals(qaSrc)) {
            sbSql.append(" LEFT JOIN " + "CAMPAIGN2_TASK" + " AS task ON task.TASK_ID=qaInst.SRC_ID");
        } else if ("inst".equals(qaSrc)) {
            sbSql.append(" LEFT JOIN " + "TBL_BPM_INSTANCE" + " AS inst ON inst.INST_ID=qaInst.SRC_ID");
        }
        // 表代号和它所对应的别名
        Map<String, String> aliasTableCodeMap = new HashMap<String, String>();
        // Each configured table gets a LEFT JOIN: TBL_CUSTOMER as cust through the source row's
        // CUST_ID, any other table as data through TASK_ID or INST_ID. aliasTableCodeMap records
        // table code to alias, for the query-item filters later.
        if (tableList != null && tableList.size() > 0) {
            String strAliasName = "";
            for (int iTabIdx = 0; iTabIdx < tableList.size(); iTabIdx++) {
                DFL2TableBean tableBean = tableList.get(iTabIdx);
                if ("TBL_CUSTOMER".equals(tableBean.getTableCode())) {
                    if ("task".equals(qaSrc)) {
                        sbSql.append(" LEFT JOIN " + tableBean.getTableCode() + " AS cust ON cust.CUST_ID=task.CUST_ID");
                    } else if ("inst".equals(qaSrc)) {
                        sbSql.append(" LEFT JOIN " + tableBean.getTableCode() + " AS cust ON cust.CUST_ID=inst.CUST_ID");
                    }
                    strAliasName = "cust";
                    aliasTableCodeMap.put(tableBean.getTableCode(), strAliasName);
                } else {
                    if ("task".equals(qaSrc)) {
                        sbSql.append(" LEFT JOIN " + tableBean.getTableCode() + " AS data ON data.TASK_ID=task.TASK_ID");
                    } else if ("inst".equals(qaSrc)) {
                        sbSql.append(" LEFT JOIN " + tableBean.getTableCode() + " AS data ON data.INST_ID=inst.INST_ID");
                    }
                    strAliasName = "data";
                    aliasTableCodeMap.put(tableBean.getTableCode(), strAliasName);
                }
            }
        }
        // The same FROM text serves both the count query and the row query.
        String strTabs = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        /**
         * 2. 组合SQL Where部分
         */
        if (qaFormList != null && qaFormList.size() > 0) {
            String strQaFormID = "";
            // Form IDs are written into the SQL text, not bound; forms 3 and 7 give " AND
            // (qaInst.FORM_ID='3' OR qaInst.FORM_ID='7')".
            for (int iIdx = 0; iIdx < qaFormList.size(); iIdx++) {
                DFL2FormBean qaFormBean = qaFormList.get(iIdx);
                if (strQaFormID.length() > 0) {
                    strQaFormID += " OR ";
                }
                strQaFormID += "qaInst.FORM_ID='" + qaFormBean.getId() + "'";
            }
            if (strQaFormID.length() > 0) {
                sbSql.append(" AND (" + strQaFormID + ")");
            }
        }
        // Each WHERE fragment starts with " AND ", so the final SQL prefixes it with "WHERE 1=1".
        if (!Tools.isBlank(qaSrc)) {
            sbSql.append(" AND qaInst.QA_SRC=?");
            params.add(qaSrc);
        }
        // busiKey filters by campaign for tasks or by process definition key for instances; with
        // any other qaSrc it is ignored and not added to params.
        if (!Tools.isBlank(busiKey)) {
            if ("task".equals(qaSrc)) {
                sbSql.append(" AND task.CAMPAIGN_ID=?");
                params.add(busiKey);
            } else if ("inst".equals(qaSrc)) {
                sbSql.append(" AND inst.DEF_KEY=?");
                params.add(busiKey);
            }
        }
        if (!Tools.isBlank(agentID)) {
            sbSql.append(" AND qaInst.AGENT_ID=?");
            params.add(agentID);
        }
        // Times are added to the given dates so the range covers whole days inclusively; equal
        // from and to values select that entire day. These bounds are inlined, so the params order
        // is unaffected.
        if (!Tools.isBlank(fromTime)) {
            sbSql.append(" AND qaInst.CREATE_TIME>=" + dbConvert.convertDate(fromTime + " 00:00:00"));
        }
        if (!Tools.isBlank(toTime)) {
            sbSql.append(" AND qaInst.CREATE_TIME<=" + dbConvert.convertDate(toTime + " 23:59:59"));
        }
        // 查询条件
        if (queryItemMapByTableID != null && queryItemMapByTableID.size() > 0) {
            // Each table's query items become extra conditions through DFL2Util.formatQueryString,
            // which uses the aliases recorded above; tables are taken in the map's key order.
            List<Long> tableIDList = new ArrayList<Long>(queryItemMapByTableID.keySet());
            for (int iTabIdx = 0; iTabIdx < tableIDList.size(); iTabIdx++) {
                List<DFL2FormItemBean> filterItemList = queryItemMapByTableID.get(tableIDList.get(iTabIdx));
                sbSql.append(DFL2Util.formatQueryString(filterItemList, aliasTableCodeMap));
            }
        }

        String strWhere = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        /**
         * 3. 组合SQL Select部分
         */
        sbSql.append(" qainst.*");
        // Selects every QA instance column, sorted by CREATE_TIME.
        String strShow = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        sbSql.append(" CREATE_TIME");
        String strSort = sbSql.toString();
        sbSql.delete(0, sbSql.length());
        String strSearchSql = "";
        // With a pager the total is counted first and one page is fetched; without one every
        // matching row is returned.
        if (pager != null) {// 指定记录起止行
            // 起始行号
            int nStartRow = pager.getStartRow();
            // 结束行号
            int nEndRow = (pager.getCurrentPage() * pager.getPageSize());
            // 计算总行数与总页数
            String strCountSql = "SELECT COUNT(" + "QA_ID" + ") AS RECCOUNT FROM " + strTabs + " WHERE 1=1 " + strWhere;
            // The count uses the same FROM, WHERE and params, so the total matches the rows that
            // can be paged.
            int nTotalRecordCount = this.getJdbcTemplate().queryForInt(strCountSql, params.toArray());
            // 计算总页数
            int nTotalPages = (nTotalRecordCount / pager.getPageSize());
            // Ceiling division: 45 rows with page size 20 gives 45/20 = 2, remainder 5, so 3
            // pages; a page size of 0 throws ArithmeticException.
            if ((nTotalRecordCount % pager.getPageSize()) > 0) {
                nTotalPages++;
            }
            // 设置总行数、总页数
            pager.setTotalRows(nTotalRecordCount);
            pager.setTotalPages(nTotalPages);
            // The end row is currentPage times pageSize, e.g. page 3 of size 20 ends at row 60;
            // the converter builds the database-specific paged query from the select, table, where
            // and sort parts.
            strSearchSql = SmartCRMAppContext.getDbConvert().getSqlForQuery(strShow, strTabs, strWhere, strSort, nStartRow, nEndRow);
        } else {
            strSearchSql = "SELECT " + strShow + " FROM " + strTabs + " WHERE 1=1 " + strWhere + " ORDER BY " + strSort;
        }
        // Only the busiKey, qaSrc and agentID values are bound here, in the order their
        // placeholders were appended.
        List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSearchSql, params.toArray());
        // 结果集转换为Java对象
        List<QAInstanceBean> retList = DataMappingConvertUtils.toBean(resultList, QAInstanceBean.class);
        return retList;
    }

    /**
     * 按问卷ID获取QAQuestionRemark对象
     * 
     * @param recordID
     * @return
     * @throws Exception
     */
    public Map<Long, String> getQAQuestionRemark(String recordID) throws Exception {
        // A blank ID returns null; otherwise the trimmed ID must parse as a long, or
        // NumberFormatException is thrown.
        if (Tools.isBlank(recordID)) {
            return null;
        }
        String strSql = "SELECT ID,QA_ID,FIELD_ID,REMARK FROM QA_QUESTION_REMARK WHERE QA_ID=?";
        // 执行SQL查询
        List<Map<String, Object>> resultList = this.getJdbcTemplate().queryForList(strSql, Long.valueOf(recordID.trim()));
        // 结果集转换为Java对象
        Map<Long, String> questionRemarkMap = new HashMap<Long, String>();
        // Each row maps its FIELD_ID to its REMARK; if a field appears twice, the later row's
        // remark wins.
        if (resultList != null && resultList.size() > 0) {
            for (int iIdx = 0; iIdx < resultList.size(); iIdx++) {
                Map<String, Object> resultMap = resultList.get(iIdx);
                // The cast requires the driver to return FIELD_ID as a Long; another numeric type
                // throws ClassCastException.
                Long fieldID = (Long) resultMap.get("FIELD_ID");
                String remark = (String) resultMap.get("REMARK");
                questionRemarkMap.put(fieldID, remark);
            }
            return questionRemarkMap;
        }
        // No rows gives an empty map rather than null.
        return questionRemarkMap;
    }
}

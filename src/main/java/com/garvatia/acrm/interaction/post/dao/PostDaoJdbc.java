/*
 * Builds and runs SQL queries that list outgoing mail ("post") interactions for send lists,
 * personal task lists and group-pool task lists, each returned as SendPostBean objects. Every
 * public method follows the same path: it builds one " and ..." filter string, appends it after
 * WHERE 1=1 in a COUNT query and in a row query, and sets the pager's total from the count. The
 * row query is then run and each result map is turned into a SendPostBean that carries an
 * InteractionBean read from the same row. With a pager, the row SQL is assembled by the
 * application's database converter from columns, tables, filter, order and row bounds; without
 * one, it is a plain SELECT with no paging.
 */
package com.garvatia.acrm.interaction.post.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 邮件交互Dao层
 * 
 */
public class PostDaoJdbc extends JdbcDaoSupport implements IPostDaoJdbc {

  /**
   * 转义SQL字符串常量中的单引号
   */
  private static String escapeSql(String value) {
    // A null value comes back as null, and StringBuffer.append then writes the text "null" into
    // the SQL.
    if (value == null)
      return null;
    // Doubling each single quote lets SQL read it as one quote inside the literal, so O'Brien
    // becomes 'O''Brien'.
    return value.replace("'", "''");
  }

  /**
   * 每行转换为邮寄Bean, 其工单Bean取自同一行的TBL_INTERACTIONS列
   */
  private static List<SendPostBean> toSendPostBeans(List<Map<String, Object>> resultList) {
    // Each row is mapped twice, once as a SendPostBean and once as an InteractionBean, because the
    // select lists pull post columns together with interaction.* into one flat row.
    List<SendPostBean> retList = DataMappingConvertUtils.toBean(resultList, SendPostBean.class);
    for (int i = 0; i < retList.size(); i++) {
      // Beans are paired with rows by index, so this relies on the list conversion returning one
      // bean per row in row order.
      retList.get(i).setInteractionBean(DataMappingConvertUtils.toBean(resultList.get(i), InteractionBean.class));
    }
    return retList;
  }

  /**
   * 将日期字符串规范为yyyy-mm-dd格式
   */
  private static String normalizeDate(String value) {
    // Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise;
    // toString pads a one-digit month or day with a zero. A null value throws here, so every
    // caller checks for blank input first.
    return Date.valueOf(value.trim()).toString();
  }

  /**
   * 获取邮寄发送列表
   * 
   * @param params:查询条件,createTimeFrom:创建时间开始;createTimeTo:创建时间结束;createBy:创建人;defKey:活动ID;state:状态
   * @param pager:分页
   * @return 返回满足条件的发送邮件列表
   * @throws Exception
   */
  @Override
  public List<SendPostBean> getSendPostList(Map<String, Object> params, Pager pager)
      throws Exception {
    // Every condition in this fragment starts with " and", so it can follow WHERE 1=1 directly.
    // The same string is used by both the count and the row query, so the total matches the rows.
    StringBuffer sbLimit = new StringBuffer(512);
    sbLimit.append(" and interaction.INTERACTION_TYPE='").append("post").append("'");
    String createTimeFrom = (String) params.get("createTimeFrom");
    String createTimeTo = (String) params.get("createTimeTo");
    String createBy = (String) params.get("createBy");
    String defKey = (String) params.get("defKey");
    String state = (String) params.get("state");
    // The start date gets 00:00:00 and the end date gets 23:59:59, so the whole end day is
    // included. The converter's result is appended as-is, with no quotes added here.
    if (!Tools.isBlank(createTimeFrom))
      sbLimit
          .append(" and interaction.CREATE_TIME>=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(createTimeFrom) + " 00:00:00"));
    if (!Tools.isBlank(createTimeTo))
      sbLimit
          .append(" and interaction.CREATE_TIME<=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(createTimeTo) + " 23:59:59"));
    if (!Tools.isBlank(createBy))
      sbLimit.append(" and interaction.CREATE_BY='").append(escapeSql(createBy)).append("'");
    if (!Tools.isBlank(state))
      sbLimit.append(" and interaction.STATE='").append(escapeSql(state)).append("'");
    // In this overload defKey is compared with the campaign ID from the campaign definition join,
    // not with a process key.
    if (!Tools.isBlank(defKey))
      sbLimit.append(" and define.CAMPAIGN_ID='").append(escapeSql(defKey)).append("'");
    String strLimit = sbLimit.toString();
    sbLimit = null;

    StringBuffer sbSql = new StringBuffer(256);
    // The joins are left joins, but the filter tests interaction.INTERACTION_TYPE, so post rows
    // without a matching interaction never count.
    sbSql.append("SELECT  COUNT(post.INTERACTION_ID) AS RECCOUNT ");
    sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
    sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
    sbSql.append(" left join TBL_INTERACTION_DM_RELA rela ")
        .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
    sbSql.append(" left join CAMPAIGN2_DEFINITION define ")
        .append(" on rela.CAMPAIGN_ID=define.CAMPAIGN_ID ");
    sbSql.append(" WHERE 1=1");
    sbSql.append(strLimit);
    String countSql = sbSql.toString();
    sbSql.delete(0, sbSql.length());
    String searchSql = "";

    // In the paged branch, columns, tables and order are passed as separate pieces with no SELECT,
    // FROM or ORDER BY keyword, and getSqlForQuery puts them together.
    if (pager != null) {
      int nStartRow = pager.getStartRow();
      // The end row is currentPage times pageSize, so page 3 with 20 rows per page gives 60. The
      // start row comes from the pager itself.
      int nEndRow = pager.getCurrentPage() * pager.getPageSize();
      sbSql
          .append(
              " post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,define.CAMPAIGN_ID,interaction.*");
      String strShowColumns = sbSql.toString();
      sbSql.delete(0, sbSql.length());

      sbSql.append(" TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      sbSql.append(" left join TBL_INTERACTION_DM_RELA rela ")
          .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
      sbSql.append(" left join CAMPAIGN2_DEFINITION define ")
          .append(" on rela.CAMPAIGN_ID=define.CAMPAIGN_ID ");
      String strForms = sbSql.toString();
      sbSql.delete(0, sbSql.length());
      // These order columns have no table prefix and go to getSqlForQuery unchanged.
      String strOrderColumns = "CREATE_TIME desc,INTERACTION_ID ";
      searchSql =
          SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms,
              strLimit, strOrderColumns, nStartRow, nEndRow);
    } else {
      // The unpaged query has no ORDER BY, so the database chooses the row order.
      sbSql
          .append(
              "SELECT post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,define.CAMPAIGN_ID,interaction.* ");
      sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      sbSql.append(" left join TBL_INTERACTION_DM_RELA rela ")
          .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
      sbSql.append(" left join CAMPAIGN2_DEFINITION define ")
          .append(" on rela.CAMPAIGN_ID=define.CAMPAIGN_ID ");
      sbSql.append(" where 1=1 ").append(strLimit);
      searchSql = sbSql.toString();
    }
    sbSql = null;

    String strCurSql = countSql;
    // The count query runs only when there is a pager. COUNT returns exactly one row, so index 0
    // exists. Calling toString and then parseInt accepts whichever Number type the driver returns
    // for RECCOUNT.
    if (pager != null) {
      List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
      Map<String, Object> recordMap = resultList.get(0);
      int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
      pager.setTotalRows(nTotalRecordCount);
    }
    strCurSql = searchSql;
    List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
    List<SendPostBean> retList = new ArrayList<SendPostBean>();
    if (resultList != null && resultList.size() > 0) {
      SendPostBean dmObj = null;
      InteractionBean interactionBean = null;
      ParamBean param = null;
      for (int i = 0; i < resultList.size(); i++) {
        // This loop does not use toSendPostBeans, because it also sets the state description and
        // the campaign ID on each bean.
        dmObj = DataMappingConvertUtils.toBean(resultList.get(i), SendPostBean.class);
        interactionBean =
            DataMappingConvertUtils.toBean(resultList.get(i), InteractionBean.class);
        // The interaction's state code is looked up in the application parameters under the "0K"
        // key, and that node's name becomes the readable state description.
        param =
            SmartCRMAppContext.getAppContext().getParam("0K", interactionBean.getState());
        interactionBean.setStateDesc(param.getNodeName());
        // CAMPAIGN_ID comes from the define join and is copied by hand onto the post bean.
        dmObj.setCampaignID((String) resultList.get(i).get("CAMPAIGN_ID"));
        dmObj.setInteractionBean(interactionBean);
        retList.add(dmObj);
      }
      // Both branches return the same list object, so the caller gets an empty list, never null,
      // when no rows match.
      return retList;
    } else
      return retList;
  }

  /**
   * 获取邮寄发送列表
   * 
   * @param defKey:流程模板key,查询为空
   * @param custID:客户ID
   * @param priority:优先级
   * @param createTimeFrom:创建时间(格式:yyyy-mm-dd),查询为空
   * @param createTimeTo:创建时间(格式:yyyy-mm-dd),查询为空
   * @param createBy:创建人,查询为空
   * @param processTimeFrom:处理时间(格式:yyyy-mm-dd),查询为空
   * @param processTimeTo:处理时间(格式:yyyy-mm-dd),查询为空
   * @param processBy:处理人
   * @param state:状态
   * @param province:省
   * @param city:市
   * @param county:区县
   * @param receiver:收件人
   * @param pager:分页
   * @return 返回满足条件的发送邮件列表
   * @throws Exception
   */
  @Override
  public List<SendPostBean> getSendPostList(String defKey, String custID, Integer priority,
      String createTimeFrom, String createTimeTo, String createBy, String processTimeFrom,
      String processTimeTo, String processBy, String state, String province, String city,
      String county, String receiver, Pager pager) throws Exception {
    // This overload takes each filter as its own argument. A string filter counts as absent when
    // it is null, empty or the literal text "null".
    StringBuffer sbLimit = new StringBuffer(512);
    sbLimit.append(" and interaction.INTERACTION_TYPE='").append("post").append("'");

    if (defKey != null && defKey.length() > 0 && !"null".equals(defKey))
      sbLimit.append(" and inst.DEF_KEY='").append(escapeSql(defKey)).append("'");
    if (custID != null && custID.length() > 0 && !"null".equals(custID))
      sbLimit.append(" and interaction.CUST_ID='").append(escapeSql(custID)).append("'");
    // The priority is written as a quoted literal of its integer value, so 3 becomes PRIORITY='3'.
    if (priority != null)
      sbLimit.append(" and interaction.PRIORITY='").append(priority).append("'");
    if (createTimeFrom != null && createTimeFrom.length() > 0 && !"null".equals(createTimeFrom))
      sbLimit
          .append(" and interaction.CREATE_TIME>=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(createTimeFrom) + " 00:00:00"));
    if (createTimeTo != null && createTimeTo.length() > 0 && !"null".equals(createTimeTo))
      sbLimit
          .append(" and interaction.CREATE_TIME<=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(createTimeTo) + " 23:59:59"));
    if (createBy != null && createBy.length() > 0 && !"null".equals(createBy))
      sbLimit.append(" and interaction.CREATE_BY='").append(escapeSql(createBy)).append("'");

    // The processing-time range follows the same day-boundary rule as the creation-time range.
    if (processTimeFrom != null && processTimeFrom.length() > 0 && !"null".equals(processTimeFrom))
      sbLimit
          .append(" and interaction.PROCESS_TIME>=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(processTimeFrom) + " 00:00:00"));
    if (processTimeTo != null && processTimeTo.length() > 0 && !"null".equals(processTimeTo))
      sbLimit
          .append(" and interaction.PROCESS_TIME<=")
          .append(
              SmartCRMAppContext.getDbConvert().convertDate(normalizeDate(processTimeTo) + "  23:59:59"));
    if (processBy != null && processBy.length() > 0 && !"null".equals(processBy))
      sbLimit.append(" and interaction.PROCESS_BY='").append(escapeSql(processBy)).append("'");

    if (state != null && state.length() > 0 && !"null".equals(state))
      sbLimit.append(" and interaction.STATE='").append(escapeSql(state)).append("'");

    // Receiver and address filters test the post table's own columns with exact equality.
    if (receiver != null && receiver.length() > 0 && !"null".equals(receiver))
      sbLimit.append(" and post.RECEIVER='").append(escapeSql(receiver)).append("'");

    if (province != null && province.length() > 0 && !"null".equals(province))
      sbLimit.append(" and post.PROVINCE='").append(escapeSql(province)).append("'");

    if (city != null && city.length() > 0 && !"null".equals(city))
      sbLimit.append(" and post.CITY='").append(escapeSql(city)).append("'");

    if (county != null && county.length() > 0 && !"null".equals(county))
      sbLimit.append(" and post.COUNTY='").append(escapeSql(county)).append("'");

    String strLimit = sbLimit.toString();
    sbLimit = null;

    // Without a pager the bounds stay 0 and are not used, because the unpaged branch never passes
    // them on.
    int nStartRow = 0;
    int nEndRow = 0;
    if (pager != null) {
      nStartRow = pager.getStartRow();
      nEndRow = pager.getCurrentPage() * pager.getPageSize();
    }
    StringBuffer sbSql = new StringBuffer(256);

    sbSql.append("SELECT  COUNT(post.INTERACTION_ID) AS RECCOUNT ");
    sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
    sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
    // The case-relation and BPM-instance joins are added only when defKey is given, because only
    // the inst.DEF_KEY filter refers to the inst alias. With the joins, an interaction linked to
    // several cases gives one row per case, both in the count and in the list.
    if (defKey != null && defKey.length() > 0 && !"null".equals(defKey)) {
      sbSql.append(" left join TBL_INTERACTION_CASE_RELA rela ")
          .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
      sbSql.append(" left join TBL_BPM_INSTANCE inst ").append(" on rela.CASE_ID=inst.INST_ID ");
    }
    sbSql.append(" WHERE 1=1");
    sbSql.append(strLimit);
    String countSql = sbSql.toString();
    sbSql.delete(0, sbSql.length());
    String searchSql = "";

    if (pager != null) {
      /**
       * 由于post表中含有INTERACTION_ID这个字段也需要每个表都查询，默认是最后一个的INTERACTION_ID
       * ，因加inst拼接的话就报没有明确指定列，所以需要拆分拼接去掉post.INTERACTION_ID
       */
      sbSql
          .append(
              " post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.*");
      String strShowColumns = sbSql.toString();
      sbSql.delete(0, sbSql.length());

      sbSql.append(" TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      // The FROM part must repeat the same conditional joins as the count query, or the inst
      // filter in strLimit would name an alias that is missing.
      if (defKey != null && defKey.length() > 0 && !"null".equals(defKey)) {
        sbSql.append(" left join TBL_INTERACTION_CASE_RELA rela ")
            .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
        sbSql.append(" left join TBL_BPM_INSTANCE inst ").append(
            " on rela.CASE_ID=inst.INST_ID ");
      }
      String strForms = sbSql.toString();
      sbSql.delete(0, sbSql.length());
      String strOrderColumns = "CREATE_TIME desc,INTERACTION_ID ";
      searchSql =
          SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms,
              strLimit, strOrderColumns, nStartRow, nEndRow);
    } else {
      sbSql
          .append(
              "SELECT post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.* ");
      sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      if (defKey != null && defKey.length() > 0 && !"null".equals(defKey)) {
        sbSql.append(" left join TBL_INTERACTION_CASE_RELA rela ")
            .append(" on interaction.INTERACTION_ID=rela.INTERACTION_ID ");
        sbSql.append(" left join TBL_BPM_INSTANCE inst ").append(
            " on rela.CASE_ID=inst.INST_ID ");
      }
      sbSql.append(" where 1=1 ").append(strLimit);
      searchSql = sbSql.toString();
    }
    sbSql = null;

    // The count query runs before the row query, so the pager's total is set before the page of
    // rows is read.
    String strCurSql = countSql;
    if (pager != null) {
      List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
      Map<String, Object> recordMap = resultList.get(0);
      int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
      pager.setTotalRows(nTotalRecordCount);
    }
    strCurSql = searchSql;
    List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);

    // Unlike the map-based overload, rows here get no state description or campaign ID.
    List<SendPostBean> retList = toSendPostBeans(resultList);
    return retList;
  }

  /**
   * 获取本人待办任务
   * 
   * @param userID:登录用户
   * @param state:状态
   * @param pager:分页
   * @return 本人待办任务
   * @throws Exception
   */
  @Override
  public List<SendPostBean> getPersonnalSendPostTaskList(String userID, String state, Pager pager)
      throws Exception {

    // These are the tasks of a single user.
    StringBuffer sbLimit = new StringBuffer(256);
    sbLimit.append(" and interaction.INTERACTION_TYPE='").append("post").append("'");
    // The state filter is always added, so a null state produces STATE='null'.
    sbLimit.append(" and interaction.STATE='").append(escapeSql(state)).append("'");
    // For waitAudit, waitSend and backed, the task must be assigned directly to this user: assign
    // type assignee and an assignment expression equal to userID.
    if ("waitAudit".equals(state) || "waitSend".equals(state)
        || "backed".equals(state)) {
      sbLimit.append(" and interaction.ASSIGN_TYPE='").append("assignee")
          .append("'");
      sbLimit.append(" and interaction.ASSIGN_EXPR='").append(escapeSql(userID)).append("'");
    }
    // For auditing, sending and editing, the task must be one this user is processing. Any other
    // state gets no user condition, so it lists that state's post tasks for every user.
    if ("auditing".equals(state) || "sending".equals(state)
        || "editing".equals(state))
      sbLimit.append(" and interaction.PROCESS_BY='").append(escapeSql(userID)).append("'");
    String strLimit = sbLimit.toString();
    sbLimit = null;

    int nStartRow = 0;
    int nEndRow = 0;
    if (pager != null) {
      nStartRow = pager.getStartRow();
      nEndRow = pager.getCurrentPage() * pager.getPageSize();
    }
    StringBuffer sbSql = new StringBuffer(256);

    sbSql.append("SELECT  COUNT(post.INTERACTION_ID) AS RECCOUNT ");
    sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
    sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
    sbSql.append(" WHERE 1=1");
    sbSql.append(strLimit);
    String countSql = sbSql.toString();
    sbSql.delete(0, sbSql.length());
    String searchSql = "";

    if (pager != null) {
      sbSql
          .append(
              " post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.*");
      String strShowColumns = sbSql.toString();
      sbSql.delete(0, sbSql.length());

      sbSql.append(" TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      String strForms = sbSql.toString();
      sbSql.delete(0, sbSql.length());
      // Personal and pool task lists are ordered by interaction ID only, not by creation time.
      String strOrderColumns = "INTERACTION_ID";
      searchSql =
          SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms,
              strLimit, strOrderColumns, nStartRow, nEndRow);
    } else {
      sbSql
          .append(
              "SELECT post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.*");
      sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      sbSql.append(" where 1=1 ").append(strLimit);
      searchSql = sbSql.toString();
    }
    sbSql = null;

    String strCurSql = countSql;
    if (pager != null) {
      List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
      Map<String, Object> recordMap = resultList.get(0);
      int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
      pager.setTotalRows(nTotalRecordCount);
    }
    strCurSql = searchSql;
    List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
    List<SendPostBean> retList = toSendPostBeans(resultList);
    return retList;
  }

  /**
   * 获取用户所属组池中的待办任务
   * 
   * @param userGroups :登录用户的直属组列表
   * @param state :状态
   * @param pager:分页
   * @return 组池待办任务
   * @throws Exception
   */
  @Override
  public List<SendPostBean> getPoolSendPostTaskList(List<GroupBean> userGroups,
      String state, Pager pager) throws Exception {
    // Builds one LIKE test per group, joined with OR. For groups g1 and g2 it gives
    // interaction.ASSIGN_EXPR LIKE '%,g1%,' OR interaction.ASSIGN_EXPR LIKE '%,g2%,'.
    String groupIDLimit = "";
    if (userGroups != null && userGroups.size() > 0) {
      for (int i = 0; i < userGroups.size(); i++) {
        if (groupIDLimit.length() > 0)
          groupIDLimit += " OR ";
        groupIDLimit +=
            "interaction.ASSIGN_EXPR LIKE '%," + userGroups.get(i).getNodeID()
                + "%,'";
      }
    }
    StringBuffer sbLimit = new StringBuffer(128);
    sbLimit.append(" and interaction.INTERACTION_TYPE='").append("post").append("'");
    /** 池子中的记录assign_type为group,assign_expr中包含组ID */
    sbLimit.append(" and interaction.ASSIGN_TYPE='").append("group")
        .append("'");
    // The parentheses keep the OR chain from splitting the surrounding AND conditions. With no
    // groups, 1=0 is used instead, so the query matches nothing rather than every group task.
    sbLimit.append(" and (").append(groupIDLimit.length() > 0 ? groupIDLimit : "1=0").append(")");
    // As in the personal list, the state is always added; a null state becomes the text null.
    sbLimit.append(" and interaction.STATE='").append(escapeSql(state)).append("'");
    String strLimit = sbLimit.toString();
    sbLimit = null;

    int nStartRow = 0;
    int nEndRow = 0;
    if (pager != null) {
      nStartRow = pager.getStartRow();
      nEndRow = pager.getCurrentPage() * pager.getPageSize();
    }
    StringBuffer sbSql = new StringBuffer(256);

    sbSql.append("SELECT  COUNT(post.INTERACTION_ID) AS RECCOUNT ");
    sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
    sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
    sbSql.append(" WHERE 1=1");
    sbSql.append(strLimit);
    String countSql = sbSql.toString();
    sbSql.delete(0, sbSql.length());
    String searchSql = "";

    if (pager != null) {
      sbSql
          .append(
              " post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.*");
      String strShowColumns = sbSql.toString();
      sbSql.delete(0, sbSql.length());

      sbSql.append(" TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      String strForms = sbSql.toString();
      sbSql.delete(0, sbSql.length());
      String strOrderColumns = "INTERACTION_ID";
      searchSql =
          SmartCRMAppContext.getDbConvert().getSqlForQuery(strShowColumns, strForms,
              strLimit, strOrderColumns, nStartRow, nEndRow);
    } else {
      sbSql
          .append(
              "SELECT post.ZIP_CODE,post.PROVINCE,post.CITY,post.COUNTY,post.ADDRESS,post.RECEIVER,post.RECEIVER_GENDER,post.CONTACT_PHONE,post.POST_TAG,interaction.*");
      sbSql.append(" From TBL_INTERACTION_POST_OUT post left join TBL_INTERACTIONS interaction ");
      sbSql.append(" on post.INTERACTION_ID=interaction.INTERACTION_ID ");
      sbSql.append(" where 1=1 ").append(strLimit);
      searchSql = sbSql.toString();
    }
    sbSql = null;

    String strCurSql = countSql;
    // The pager total comes from the same filter as the list, including the group condition.
    if (pager != null) {
      List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
      Map<String, Object> recordMap = resultList.get(0);
      int nTotalRecordCount = Integer.parseInt(recordMap.get("RECCOUNT").toString());
      pager.setTotalRows(nTotalRecordCount);
    }
    strCurSql = searchSql;
    List<Map<String, Object>> resultList = getJdbcTemplate().queryForList(strCurSql);
    // An empty result gives whatever the list conversion returns for no rows; this method adds no
    // null check.
    List<SendPostBean> retList = toSendPostBeans(resultList);
    return retList;
  }
}

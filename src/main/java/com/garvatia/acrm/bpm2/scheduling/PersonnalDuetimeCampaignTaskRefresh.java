/*
 * Scheduled job that tells each online user how many of their enabled campaign tasks are due for a
 * call. A task is due when its NEXT_CALLTIME is at or before the moment the job runs. One grouped
 * query counts due tasks per USER_ID. Each row replaces or clears that user's real-time message
 * stored under the schedule task's name.
 */
package com.garvatia.acrm.bpm2.scheduling;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersonnalDuetimeCampaignTaskRefresh extends ScheduleTask {

  @Override
  public boolean run(ScheduleTaskBean scheduleTask) throws Exception {
    List<AuthorToken> userList = SmartCRMAppContext.getAppContext().getOnlineUsers();
    // With no online users the query is not run.
    if ( userList == null || userList.size() == 0 )
      return true;
    DataBaseConvert dbConvert = (DataBaseConvert) SpringContextUtil.getBean("dbConvert");
    // The current time is formatted as yyyy-MM-dd HH:mm:ss and turned by dbConvert into a date
    // expression that is appended directly to the SQL.
    String dueTime = dbConvert.convertDate(DateTimeUtil.FormatDate("yyyy-MM-dd HH:mm:ss", new Date()));
    StringBuffer sbSql = new StringBuffer(512);
    
    sbSql.append("SELECT COUNT(TASK_ID) AS REC_COUNT,USER_ID FROM CAMPAIGN2_TASK ");
    // Rows with no next call time are excluded, so unscheduled tasks never count as due.
    sbSql.append(" WHERE NEXT_CALLTIME IS NOT NULL AND NEXT_CALLTIME<=").append(dueTime);
    sbSql.append(" AND IS_ENABLED='1'");
    sbSql.append(" GROUP BY USER_ID");
    
    String strSql = sbSql.toString();
    sbSql = null;

    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
    List<Map<String, Object>> resultList = jdbcService.selectForList(strSql);
    // No due tasks at all: every online user's message for this job is cleared.
    if ( resultList == null || resultList.size() == 0 ) {
      for ( int iUserIdx=0; iUserIdx<userList.size(); iUserIdx++ ) {
        AuthorToken user = userList.get(iUserIdx);
        user.clearUserMsg(scheduleTask.getTaskName());
      }
      return true;
    }
    // Users absent from the result are not touched and keep any earlier message.
    for ( int i=0; i<resultList.size(); i++ ) {
      Map<String, Object> recordMap = resultList.get(i);
      Integer iRecCount = Integer.parseInt(recordMap.get("REC_COUNT").toString());
      Object objValue = recordMap.get("USER_ID");
      if ( objValue == null )
        continue;
      String strUserID = objValue.toString();
      
      AuthorToken user = SmartCRMAppContext.getAppContext().getOnlineUser(strUserID);
      // Rows for users who are not online are skipped.
      if ( user == null )
        continue;
      
      // A count of zero or less clears the message instead of showing an empty one.
      if ( iRecCount.intValue() <= 0 )
        user.clearUserMsg(scheduleTask.getTaskName());
      else {
        RTMessageVO message = new RTMessageVO();
        message.setType(scheduleTask.getTaskName());
        message.setTitle(scheduleTask.getTaskText());
        message.setCount(iRecCount);
        message.setSearchUrl(scheduleTask.getSearchUrl());
        user.setUserMsg(scheduleTask.getTaskName(), message);
      }
    }
    
    return true;
  }

}

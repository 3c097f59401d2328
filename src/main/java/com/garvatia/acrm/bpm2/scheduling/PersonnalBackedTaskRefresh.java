/*
 * Scheduled job that publishes, to each online user, a real-time message counting backed tasks
 * they accept in active instances. The message is stored on the user's token under the schedule
 * task's name, carrying its title and search URL. One grouped query counts backed tasks per
 * acceptor, and each row updates only the matching online user.
 */
package com.garvatia.acrm.bpm2.scheduling;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.List;
import java.util.Map;

public class PersonnalBackedTaskRefresh extends ScheduleTask {

  @Override
  public boolean run(ScheduleTaskBean scheduleTask) throws Exception {
    
    List<AuthorToken> userList = SmartCRMAppContext.getAppContext().getOnlineUsers();
    // With nobody online there is nothing to update.
    if ( userList == null || userList.size() == 0 )
      return true;
    
    //按接收人统计被退回的任务数
    StringBuffer sbSql = new StringBuffer(512);
    sbSql.append("SELECT COUNT(task.TASK_ID) AS REC_COUNT,task.ACCEPTOR FROM TBL_BPM_TASK task");
    // Only backed tasks of active instances are counted.
    sbSql.append(" INNER JOIN TBL_BPM_INSTANCE inst ON task.INST_ID=inst.INST_ID ");
    sbSql.append(" AND inst.INST_STATE='").append("active").append("'");
    sbSql.append(" WHERE task.TASK_STATE='").append("backed").append("'");
    sbSql.append(" GROUP BY task.ACCEPTOR");
    String strSql = sbSql.toString();
    sbSql = null;

    IJDBCService jdbcService = (IJDBCService) SpringContextUtil.getBean("jdbcService");
    List<Map<String, Object>> resultList = jdbcService.selectForList(strSql);
    // No backed tasks anywhere: every online user's message for this job is cleared.
    if ( resultList == null || resultList.size() == 0 ) {
      for ( int iUserIdx=0; iUserIdx<userList.size(); iUserIdx++ ) {
        AuthorToken user = userList.get(iUserIdx);
        user.clearUserMsg(scheduleTask.getTaskName());
      }
      return true;
    }
    // Online users with no row in the result keep whatever message they had from an earlier run.
    for ( int i=0; i<resultList.size(); i++ ) {
      Map<String, Object> recordMap = resultList.get(i);
      // REC_COUNT is read through its text form, so any numeric type the driver returns parses.
      Integer iRecCount = Integer.parseInt(recordMap.get("REC_COUNT").toString());
      Object objValue = recordMap.get("ACCEPTOR");
      if ( objValue == null )
        continue;
      String strUserID = objValue.toString();
      
      AuthorToken user = SmartCRMAppContext.getAppContext().getOnlineUser(strUserID);
      // Counts for acceptors who are not online are dropped.
      if ( user == null )
        continue;
      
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

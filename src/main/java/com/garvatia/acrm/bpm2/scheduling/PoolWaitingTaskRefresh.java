/*
 * Counts the pool tasks that nobody has claimed and shows each online user a real-time count for
 * their groups. It counts tasks that are group-assigned, in the 'waiting' state, with no acceptor
 * and no due time, and that belong to active instances, grouping them by assignment expression.
 * Each expression is split on commas into group IDs, and the counts are summed per group. Each
 * user's total over their groups is stored as a message keyed by the schedule task's name, or that
 * message is cleared when the total is zero. The method returns true whenever it completes.
 */
package com.garvatia.acrm.bpm2.scheduling;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作池任务定时刷新
 */
public class PoolWaitingTaskRefresh extends ScheduleTask
{
	@Override
	public boolean run(ScheduleTaskBean scheduleTask) throws Exception
	{
		List<AuthorToken> userList = SmartCRMAppContext.getAppContext().getOnlineUsers();
		// With no online users there is no message to update, so the query is skipped.
		if(userList==null || userList.size()==0) return true;
		StringBuffer sbSql=new StringBuffer(512);
		sbSql.append("SELECT COUNT(task.TASK_ID) AS REC_COUNT,task.ASSIGN_EXPR FROM tbl_bpm_task task");
		sbSql.append(" INNER JOIN TBL_BPM_INSTANCE inst ON task.INST_ID=inst.INST_ID AND inst.INST_STATE='").append("active").append("'");
		sbSql.append(" WHERE task.ASSIGN_TYPE='").append("group").append("'");
		sbSql.append(" AND task.ACCEPTOR is null");
		sbSql.append(" AND task.TASK_STATE='").append("waiting").append("'");
		sbSql.append(" AND task.DUE_TIME is null");
		sbSql.append(" GROUP BY task.ASSIGN_EXPR");
		String strSql=sbSql.toString();
		sbSql=null;
		IJDBCService jdbcService=(IJDBCService)(SpringContextUtil.getBean("jdbcService"));
		List<Map<String, Object>> resultList=jdbcService.selectForList(strSql);
		// When no pool tasks match, every online user's message is cleared so old counts do not
		// remain.
		if(resultList==null || resultList.size()==0)
		{
			for(int iUserIdx=0;iUserIdx<userList.size();iUserIdx++)
			{
				AuthorToken user=userList.get(iUserIdx);
				user.clearUserGroupMsg(scheduleTask.getTaskName());
			}
			return true;
		}
		Map<String,Integer> msgCountKeyByGroupID=new HashMap<String,Integer>();
		for(int i=0;i<resultList.size();i++)
		{
			Map<String, Object> recordMap=resultList.get(i);
			Integer iRecCount=Integer.parseInt(recordMap.get("REC_COUNT").toString());
			Object objValue=recordMap.get("ASSIGN_EXPR");
			if(objValue==null) continue;
			String strGroupID=objValue.toString().trim();
			// One expression may name several groups, and each of them gets the whole row count;
			// rows "G1,G2"=3 and "G2"=2 give G1=3 and G2=5.
			String[] groupIDs=strGroupID.split(",");
			for(int iGroupIdx=0;iGroupIdx<groupIDs.length;iGroupIdx++)
			{
				String groupID=groupIDs[iGroupIdx].trim();
				// Entries shorter than two characters are skipped, such as the empty entry left by
				// a trailing comma.
				if(groupID.length()<2)continue;
				Integer msgCount=msgCountKeyByGroupID.get(groupID);
				if(msgCount!=null) msgCount+=iRecCount;
				else msgCount=iRecCount;
				msgCountKeyByGroupID.put(groupID, msgCount);
			}
		}
		for(int iUserIdx=0;iUserIdx<userList.size();iUserIdx++)
		{
			AuthorToken user=userList.get(iUserIdx);
			// Users without a group list keep their previous message, which is neither updated nor
			// cleared.
			if(user.getUserGroups()==null) continue;
			int nTotalPoolTaskCount=0;
			for(int iUserGroupIdx=0;iUserGroupIdx<user.getUserGroups().size();iUserGroupIdx++)
			{
				GroupBean userGroup=user.getUserGroups().get(iUserGroupIdx);
				// A user's group is matched by its node ID against the split group IDs.
				Integer msgCount=msgCountKeyByGroupID.get(userGroup.getNodeID());
				if(msgCount!=null)
					nTotalPoolTaskCount+=msgCount;
			}
			if(nTotalPoolTaskCount<=0)
			{
				user.clearUserGroupMsg(scheduleTask.getTaskName());
				continue;
			}
			RTMessageVO message=new RTMessageVO();
			message.setType(scheduleTask.getTaskName());
			message.setTitle(scheduleTask.getTaskText());
			message.setCount(nTotalPoolTaskCount);
			message.setSearchUrl(scheduleTask.getSearchUrl());
			user.setUserGroupMsg(scheduleTask.getTaskName(), message);
		}
		return true;
	}

}

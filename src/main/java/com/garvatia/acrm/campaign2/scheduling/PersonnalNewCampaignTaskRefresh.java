/*
 * Counts the campaign tasks with status '2' for each user and posts that count as a real-time
 * message on each online user's token, under the schedule task's name. It follows the same steps
 * as the due-time refresh. It exits early when no one is online, runs one grouped count query and
 * builds a user-ID-to-count map. It then clears and resets each online user's message.
 */
package com.garvatia.acrm.campaign2.scheduling;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新活动任务刷新定时任务
 *
 */
public class PersonnalNewCampaignTaskRefresh extends ScheduleTask {

	@Override
	public boolean run(ScheduleTaskBean scheduleTask) throws Exception {

		List<AuthorToken> userList = SmartCRMAppContext.getAppContext()
				.getOnlineUsers();
		if (userList == null || userList.size() == 0)
			return true;

		// 获取用户任务总数
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("SELECT COUNT(TASK_ID) AS REC_COUNT,USER_ID FROM CAMPAIGN2_TASK ");
		// No enabled or call-time filter applies here, so every status '2' task counts toward its
		// user.
		sbSql.append(" WHERE TASK_STATUS='2' ");
		sbSql.append(" GROUP BY USER_ID");
		String strSql = sbSql.toString();

		sbSql = null;

		IJDBCService jdbcService = (IJDBCService) SpringContextUtil
				.getBean("jdbcService");
		List resultList = jdbcService
				.selectForList(strSql);
		// A null result becomes an empty list, so the loop below is skipped and every user ends up
		// with no message.
		if (resultList == null)
			resultList = new ArrayList();

		Map<String, Integer> taskCountMapKeyByUserID = new HashMap<String, Integer>();

		for (int i = 0; i < resultList.size(); i++) {
			Map recordMap = (Map) resultList.get(i);
			// 任务数量
			Integer iRecCount = Integer.parseInt(recordMap.get("REC_COUNT")
					.toString());
			// 用户ID
			String strUserID = recordMap.get("USER_ID").toString();

			taskCountMapKeyByUserID.put(strUserID, iRecCount);
		}

		for (int iUserIdx = 0; iUserIdx < userList.size(); iUserIdx++) {
			AuthorToken user = userList.get(iUserIdx);

			// Clearing first removes a stale message when a user's count has dropped to zero since
			// the last run.
			user.clearUserMsg(scheduleTask.getTaskName());

			// 新任务数量
			Integer nTaskCount = taskCountMapKeyByUserID
					.get(user.getUserID());
			if (nTaskCount != null && nTaskCount.intValue() > 0) {
				RTMessageVO message = new RTMessageVO();
				message.setType(scheduleTask.getTaskName());
				message.setTitle(scheduleTask.getTaskText());
				message.setCount(nTaskCount);
				message.setSearchUrl(scheduleTask.getSearchUrl());
				user.setUserMsg(scheduleTask.getTaskName(), message);
			}

		}

		return true;
	}

}

/*
 * Counts, for each user, the enabled campaign tasks whose next call time has already passed, and
 * posts that count as a real-time message on every online user's token. The run exits at once if
 * nobody is online. Otherwise it builds the current time as a database date literal, runs one
 * grouped count query and turns its rows into a user-ID-to-count map. Each online user's earlier
 * message under the task name is cleared before a new one is set, so a count that falls to zero
 * stops showing.
 */
package com.garvatia.acrm.campaign2.scheduling;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.RTMessageVO;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.config.model.ScheduleTaskBean;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待解任务刷新定时任务
 * 
 * 
 */
public class PersonnalDuetimeCampaignTaskRefresh extends ScheduleTask {

	/**
	 * Returns true on every path; any query or parse failure propagates to the caller as an
	 * exception.
	 */
	@Override
	public boolean run(ScheduleTaskBean scheduleTask) throws Exception {

		List<AuthorToken> userList = SmartCRMAppContext.getAppContext()
				.getOnlineUsers();
		if (userList == null || userList.size() == 0)
			return true;

		DataBaseConvert dbConvert = (DataBaseConvert) SpringContextUtil
				.getBean("dbConvert");

		// The timestamp is taken once and spliced into the SQL as text, so convertDate must yield
		// a literal the database accepts, and every user is measured against the same instant.
		String dueTime = dbConvert.convertDate(DateTimeUtil.FormatDate(
				"yyyy-MM-dd HH:mm:ss", new Date()));

		// 获取用户任务总数
		StringBuffer sbSql = new StringBuffer(512);
		sbSql.append("SELECT COUNT(TASK_ID) AS REC_COUNT,USER_ID FROM CAMPAIGN2_TASK ");
		// The <= comparison includes tasks that fall due at exactly this instant.
		sbSql.append(" WHERE NEXT_CALLTIME IS NOT NULL AND NEXT_CALLTIME <= ").append(dueTime);
		sbSql.append(" AND IS_ENABLED='1'");
		sbSql.append(" GROUP BY USER_ID");
		String strSql = sbSql.toString();

		sbSql = null;

		IJDBCService jdbcService = (IJDBCService) SpringContextUtil
				.getBean("jdbcService");
		List<Map<String, Object>> resultList = jdbcService
				.selectForList(strSql);
		if (resultList == null || resultList.size() == 0)
			resultList = Collections.emptyList();

		Map<String, Integer> taskCountMapKeyByUserID = new HashMap<String, Integer>();

		for (int i = 0; i < resultList.size(); i++) {
			Map<String, Object> recordMap = resultList.get(i);
			// 任务数量
			Integer iRecCount = Integer.parseInt(recordMap.get("REC_COUNT")
					.toString());
			// 用户ID
			// A pool task with a call back time has none and counts for no user.
			Object objUserID = recordMap.get("USER_ID");
			if (objUserID == null)
				continue;
			String strUserID = objUserID.toString();

			// GROUP BY USER_ID yields one row per user, so each put adds a new key rather than
			// overwriting an earlier one.
			taskCountMapKeyByUserID.put(strUserID, iRecCount);
		}

		for (int iUserIdx = 0; iUserIdx < userList.size(); iUserIdx++) {
			AuthorToken user = userList.get(iUserIdx);

			user.clearUserMsg(scheduleTask.getTaskName());

			// 待解数量
			Integer nTaskCount = taskCountMapKeyByUserID
					.get(user.getUserID());
			// An online user with no overdue tasks has no row, so the lookup returns null and no
			// message is set.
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

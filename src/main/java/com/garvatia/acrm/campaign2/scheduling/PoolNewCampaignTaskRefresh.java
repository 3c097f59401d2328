/*
 * Totals, for each online user, the status '1' tasks in the campaigns that user has, and posts the
 * total as a group message on the user's token. One grouped query gives a count per campaign. Each
 * user then walks the same list of campaign IDs and adds the count of every campaign for which
 * getUserCampaign2 returns non-null. A message is set only when the sum is above zero, through
 * clearUserGroupMsg and setUserGroupMsg rather than the per-user message methods.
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
 * 公共任务池中新活动任务刷新定时任务
 *
 */
public class PoolNewCampaignTaskRefresh extends ScheduleTask {

	@Override
	public boolean run(ScheduleTaskBean scheduleTask) throws Exception {

		List<AuthorToken> userList = SmartCRMAppContext.getAppContext()
				.getOnlineUsers();
		if (userList == null || userList.size() == 0)
			return true;

		// 获取活动任务数
		String strSql = "SELECT COUNT(TASK_ID) AS REC_COUNT ,CAMPAIGN_ID FROM CAMPAIGN2_TASK where TASK_STATUS='1' GROUP BY CAMPAIGN_ID";

		IJDBCService jdbcService = (IJDBCService) SpringContextUtil
				.getBean("jdbcService");

		Map<String, Integer> taskCountByCampaignID = new HashMap<String, Integer>();

		List<Map<String, Object>> resultList = jdbcService
				.selectForList(strSql);
		// With no rows the map stays empty, so every user's total is 0 and no message is set.
		if (resultList != null && resultList.size() > 0) {
			for (int iRecIdx = 0; iRecIdx < resultList.size(); iRecIdx++) {
				Map<String, Object> recordMap = resultList.get(iRecIdx);

				Integer nTaskCount = Integer.parseInt(recordMap
						.get("REC_COUNT").toString());
				String campaignID = recordMap.get("CAMPAIGN_ID").toString();

				taskCountByCampaignID.put(campaignID, nTaskCount);
			}
		}

		// The keys are copied once so that all users iterate the same list; each key maps to a
		// non-null count, so the unboxing below cannot meet null.
		List<String> campaignIDList = new ArrayList<String>(
				taskCountByCampaignID.keySet());

		for (int iUserIdx = 0; iUserIdx < userList.size(); iUserIdx++) {
			AuthorToken user = userList.get(iUserIdx);

			user.clearUserGroupMsg(scheduleTask.getTaskName());

			int nAllCount = 0;

			// 循环处理活动ID
			for (int iCamIdx = 0; iCamIdx < campaignIDList.size(); iCamIdx++) {
				String campaignID = campaignIDList.get(iCamIdx);
				// 判断该用户是否有对应活动，有才累计该活动的任务数
				if (user.getUserCampaign2(campaignID) != null) {
					// 统计用户活动池中的任务数量
					Integer nTaskCount = taskCountByCampaignID.get(campaignID);
					// Example: with campaign A counting 3 and B counting 5, a user having both
					// gets 8, and a user having only A gets 3.
					nAllCount = nAllCount + nTaskCount;
				}
			}

			if (nAllCount > 0) {
				RTMessageVO message = new RTMessageVO();
				message.setType(scheduleTask.getTaskName());
				message.setTitle(scheduleTask.getTaskText());
				message.setSearchUrl(scheduleTask.getSearchUrl());
				message.setCount(nAllCount);
				user.setUserGroupMsg(scheduleTask.getTaskName(), message);
			}

		}

		return true;
	}

}

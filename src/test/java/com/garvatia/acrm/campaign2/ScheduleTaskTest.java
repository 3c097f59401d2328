package com.garvatia.acrm.campaign2;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.ScheduleTask;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;

/** The scheduled tasks, run from their schedule-task rows as RefreshTimerTask and ScheduleTaskRunner run them. */
public class ScheduleTaskTest extends Campaign2TestCase {

	private void runTasks(String isRealTimeTask) throws Exception {
		IConfigService configService = (IConfigService) SpringContextUtil.getBean("configService");
		for (ScheduleTaskBean row : configService.getScheduleTaskList("1", isRealTimeTask)) {
			if (row.getTaskClassName().startsWith("com.garvatia.acrm.campaign2.")) {
				((ScheduleTask) Class.forName(row.getTaskClassName()).newInstance()).run(row);
			}
		}
	}

	/** The online user's counts of new, pooled and due tasks of their campaigns; a due task in the pool counts for nobody. */
	public void testTaskCounters() throws Exception {
		String campaignID = campaign("Counted calls", "DM", "1");
		startTask(campaignID, "N1");
		call("/campaign2/taskUnAssign.action", "taskID", startTask(campaignID, "N2"));
		call("/campaign2/taskSave.action", "taskID", startTask(campaignID, "N3"), "taskStatus", "11",
				"remark", "later", "nextCallTime", "2000-01-01 09:00:00");
		String pooled = startTask(campaignID, "N4");
		call("/campaign2/taskUnAssign.action", "taskID", pooled);
		call("/campaign2/taskSave.action", "taskID", pooled, "taskStatus", "11", "remark", "pool call back",
				"nextCallTime", "2000-01-01 09:00:00");

		relogin();
		AuthorToken user = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		SmartCRMAppContext.getAppContext().addOnlineUser(user);
		try {
			runTasks("1");
		} finally {
			SmartCRMAppContext.getAppContext().removeOnlineUser("admin");
		}
		assertTrue(user.getUserMsgCache("campaign2PersonnalNewTask").getCount() >= 1);
		assertTrue(user.getUserMsgCache("campaign2PersonnalDuetimeTask").getCount() >= 1);
		assertTrue(user.getGroupMsgMap().get("campaign2PoolNewTask").getCount() >= 1);
	}

	/** A data load rule of the campaign that takes the customers of one city. */
	private void cityRule(String ruleID, String campaignID, String city) {
		db.update("INSERT INTO CAMPAIGN2_DATALOAD_RULE (RULE_ID, CAMPAIGN_ID, RULE_DESC) VALUES (?, ?, ?)", ruleID, campaignID, city);
		db.update("INSERT INTO CAMPAIGN2_DATALOAD_CONDITION (CONDITION_ID, RULE_ID, SEQ_NUM, TABLE_CODE, CONN_SYMBOL, COLUMN_CODE, OPERATOR, COLUMN_VALUE)"
				+ " VALUES (?, ?, 1, 'TBL_CUSTOMER', 'AND', 'CITY', '=', ?)", ruleID + "C", ruleID, "'" + city + "'");
	}

	/** The runner's task makes tasks of an active campaign from its data load rule, past an active campaign without one. */
	public void testCampaignTaskManualCreateTask() throws Exception {
		campaign("Calls without rules", "OB", "1");
		String campaignID = campaign("Rule loaded calls", "OB", "1");
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, CITY, BATCH_NUM) VALUES ('L1', 'Lhasa', 'B7'), ('L2', 'Lhasa', 'B7'), ('L3', 'Hefei', 'B7')");
		cityRule("LR1", campaignID, "Lhasa");
		runTasks("0");
		assertEquals("[L1, L2]", column("SELECT CUST_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND BATCH_NUM='B7' ORDER BY CUST_ID", campaignID).toString());
	}

	/** An avoid-harass interval without statuses to avoid does not stop the runner's task. */
	public void testCampaignTaskManualCreateTaskWithoutAvoidStatuses() throws Exception {
		String campaignID = campaign("Rule loaded quiet calls", "OB", "1");
		db.update("UPDATE CAMPAIGN2_DEFINITION SET AVOID_HARASS_INTERVAL=5, AVOID_HARASS_STATUS=NULL WHERE CAMPAIGN_ID=?", campaignID);
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, CITY, BATCH_NUM) VALUES ('Q1', 'Xining', 'B8')");
		cityRule("QR1", campaignID, "Xining");
		runTasks("0");
		assertEquals("[Q1]", column("SELECT CUST_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=?", campaignID).toString());
	}
}

/*
 * Covers task handling on the campaign screens. A started task is saved with status 11 and a
 * call-back time, shows in the due list after a new login, is unassigned to the pool and is handed
 * out again by the campaign's task controller. Other tests keep a cancelled task out of the due
 * list, take back and assign tasks in bulk, limit the call time reset to the searched customer,
 * create tasks from a data form search, and follow a survey task from start to finish. Each test
 * builds its own campaign through the base-case helper.
 */
package com.garvatia.acrm.campaign2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;

/** Campaign tasks: started, saved with a call back, listed as due, returned to the pool and handed out again. */
public class TaskActionTest extends Campaign2TestCase {

	public void testTaskSaveDueUnassignAndPool() throws Exception {
		String campaignID = campaign("Task calls", "DM", "1");
		String taskID = startTask(campaignID, "T1");

		// Status 11 with an empty remark and call time is expected to be refused back to the task
		// load page, with an error for each of the two fields.
		assertEquals("/acrm/campaign2/TaskLoad.jsp", call("/campaign2/taskSave.action", "taskID", taskID,
				"taskStatus", "11", "remark", "", "nextCallTime", ""));
		assertTrue(((Map<?, ?>) attr("errorMessage")).containsKey("remark"));
		assertTrue(((Map<?, ?>) attr("errorMessage")).containsKey("nextCallTime"));

		// The call time lies in the past, so the task is due at once.
		call("/campaign2/taskSave.action", "taskID", taskID, "taskStatus", "11", "remark", "call back",
				"nextCallTime", "2000-01-02 10:00:00");
		// A fresh session is needed before the due list, so that the campaign made in this test is
		// among the user's.
		relogin();
		call("/campaign2/personnalDueTimeTaskList.action");
		boolean due = false;
		// The list may hold other due tasks, so the loop only looks for this task's ID rather than
		// checking the list's size.
		for (Object task : (List<?>) attr("taskList")) {
			due |= taskID.equals(((Campaign2TaskBean) task).getTaskID());
		}
		assertTrue(due);

		// Unassigning returns the task to status 1 and writes one log entry, which can be read
		// with actionType unassign.
		call("/campaign2/taskUnAssign.action", "taskID", taskID);
		assertEquals("1", column("SELECT TASK_STATUS FROM CAMPAIGN2_TASK WHERE TASK_ID=?", taskID).get(0));
		call("/campaign2/taskLogList.action", "taskID", taskID, "actionType", "unassign");
		assertEquals(1, ((List<?>) attr("taskLogList")).size());

		ICampaign2Service service = (ICampaign2Service) SpringContextUtil.getBean("campaign2Service");
		// The controller, fetched with the second argument true, hands the pooled task to admin,
		// and handing it out sets status 2.
		Campaign2TaskBean handed = SmartCRMAppContext.getAppContext()
				.getTaskController2(service.getCampaign(campaignID), true).getPoolNewTask("admin");
		assertEquals(taskID, handed.getTaskID());
		assertEquals("2", column("SELECT TASK_STATUS FROM CAMPAIGN2_TASK WHERE TASK_ID=?", taskID).get(0));
	}

	/** A cancelled task whose call time a reset moved into the past is not due: only open statuses are. */
	public void testCancelledTaskIsNotDue() throws Exception {
		String campaignID = campaign("Task cancelled", "DM", "1");
		String taskID = startTask(campaignID, "C1");
		// Status 0 cancels the task without a call time. The reset then gives it a past call time,
		// which the query confirms before the due list is read.
		call("/campaign2/taskSave.action", "taskID", taskID, "taskStatus", "0", "remark", "no more calls", "nextCallTime", "");
		call("/campaign2/taskAppointReset.action", "campaignID", campaignID, "taskStatus", "", "custID", "C1",
				"taskListSize", "1", "nextCallTime", "2000-01-02 09:00:00");
		assertEquals("0", column("SELECT TASK_STATUS FROM CAMPAIGN2_TASK WHERE TASK_ID=? AND NEXT_CALLTIME IS NOT NULL", taskID).get(0));
		relogin();
		call("/campaign2/personnalDueTimeTaskList.action");
		List<?> due = (List<?>) attr("taskList");
		// The due list can be null when nothing is due, so the loop then runs over an empty list.
		for (Object task : due == null ? Arrays.asList() : due) {
			assertFalse(taskID.equals(((Campaign2TaskBean) task).getTaskID()));
		}
	}

	/** Tasks taken back in bulk go to the pool; bulk assignment spreads the pool's tasks over the users. */
	public void testTaskBatchUnAssignAndAssign() throws Exception {
		String campaignID = campaign("Task batch", "DM", "1");
		startTask(campaignID, "B1");
		startTask(campaignID, "B2");
		// Assigned tasks (status 2) are taken back, up to 10. Both started tasks qualify, so the
		// count is 2 and both lose their user.
		call("/campaign2/taskBatchUnAssign.action", "campaignID", campaignID, "taskStatus", "2", "batchUnAssignNum", "10");
		assertEquals(2, attr("unAssignSuccessCount"));
		assertEquals(2, column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND USER_ID IS NULL", campaignID).size());

		// Pooled tasks (status 1) are given to admin, up to 10. userAssignStat maps each user to a
		// count, 2 here, and the tasks return to status 2 under admin.
		call("/campaign2/taskBatchAssignSave.action", "campaignID", campaignID, "taskStatus", "1",
				"batchAssignNum", "10", "assignUserID", "admin");
		assertEquals(2, ((Map<?, ?>) attr("userAssignStat")).get("admin"));
		assertEquals(2, column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND USER_ID='admin' AND TASK_STATUS='2'", campaignID).size());
	}

	/** The call time reset of a list searched by customer moves that customer's task, not another task of the campaign. */
	public void testTaskAppointResetKeepsTheSearch() throws Exception {
		String campaignID = campaign("Task reset", "DM", "1");
		String first = startTask(campaignID, "R1");
		String second = startTask(campaignID, "R2");
		// With custID R2 and a list size of 1, only R2's task may get the new call time; the first
		// task keeps a null one.
		call("/campaign2/taskAppointReset.action", "campaignID", campaignID, "taskStatus", "", "custID", "R2",
				"taskListSize", "1", "nextCallTime", "2030-01-02 09:00:00");
		assertEquals(Arrays.asList(second), column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND NEXT_CALLTIME IS NOT NULL", campaignID));
		assertEquals(1, column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE TASK_ID=? AND NEXT_CALLTIME IS NULL", first).size());
	}

	/** Tasks made from the records a data form finds skip the customers that still hold a task of the campaign. */
	public void testTaskCreateMenualDFLSkipsCustomersWithTasks() throws Exception {
		// Customers 9101 and 9102 share batch F1. The rows below build a search form on table
		// 50001 whose one item filters with equal on field 50009, and the action call passes
		// BATCH_NUM F1.
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME, BATCH_NUM) VALUES ('9101', 'Dee', 'F1'), ('9102', 'Eve', 'F1')");
		db.update("INSERT INTO DFL2_FORM_GROUP (ID, IS_ENABLED, SEQ_NUM, GROUP_NAME, GROUP_TYPE, TABLE_ID) VALUES (59101, '1', 1, 'Customers', 'form', 50001)");
		db.update("INSERT INTO DFL2_FORM (ID, IS_ENABLED, SEQ_NUM, FORM_NAME, FORM_TYPE, RESOLVE_TYPE, ROW_COLS, PAGE_SIZE, FORM_GROUP_ID, TABLE_ID)"
				+ " VALUES (59101, '1', 1, 'Customers of a batch', 'search', 'form', 1, 20, 59101, 50001)");
		db.update("INSERT INTO DFL2_FORM_ITEM (ID, SEQ_NUM, ITEM_NAME, ACCESS_TYPE, SHOW_TYPE, ITEM_TYPE, FILTER_OPERATORS, FORM_ID)"
				+ " VALUES (59101, 1, 'Batch', 'write', 'text', 'single', 'equal', 59101)");
		db.update("INSERT INTO DFL2_FORM_ITEM_FIELD (ID, SEQ_NUM, FORM_ITEM_ID, FIELD_ID) VALUES (59101, 1, 59101, 50009)");
		String campaignID = campaign("Task form calls", "OB", "1");
		// 9101 already holds a task, so the form run must skip it: one task per customer, with
		// history ordered by customer giving failed for 9101 and successed for 9102.
		startTask(campaignID, "9101");

		call("/campaign2/taskCreateMenualDFL.action", "campaignID", campaignID, "formID", "59101", "totalRows", "2",
				"BATCH_NUM", "F1");
		assertNull(attr("PAGE_ERROR_MESSAGE"));
		assertEquals("[9101, 9102]", column("SELECT CUST_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? ORDER BY CUST_ID", campaignID).toString());
		assertEquals("[failed, successed]", column("SELECT GEN_STATE FROM CAMPAIGN2_TASK_HISTORY WHERE CAMPAIGN_ID=? ORDER BY CUST_ID", campaignID).toString());
	}

	/** A task of a quota campaign with a layout and a questionnaire opens the layout; the finished survey closes the task, which has no quota key. */
	public void testStartTaskSurveyFinish() throws Exception {
		// Builds a whole-survey form with one mandatory radio question and the option Y, then
		// enables it. The question's field code is read through the item field link, so the answer
		// can be posted under that name.
		call("/survey2/formSave.action", "operFlag", "add", "formName", "Call survey", "resolveType", "surveyWhole");
		String form = column("SELECT CAST(ID AS VARCHAR) FROM DFL2_FORM WHERE FORM_NAME='Call survey'").get(0);
		call("/survey2/itemSave.action", "operFlag", "add", "formID", form, "itemName", "Satisfied?", "questionType", "1",
				"showType", "radio", "isMandatory", "1", "rowOptionNum", "1", "isRemarkRequire", "0");
		String code = column("SELECT f.FIELD_CODE FROM DFL2_TABLE_FIELD f, DFL2_FORM_ITEM_FIELD i, DFL2_FORM_ITEM t"
				+ " WHERE f.ID=i.FIELD_ID AND i.FORM_ITEM_ID=t.ID AND t.FORM_ID=?", Long.valueOf(form)).get(0);
		call("/survey2/optionSave.action", "operFlag", "add", "parentID", "0", "optionID", "Y", "optionName", "Yes", "seqNum", "1",
				"optionType", "1", "isRandom", "0", "isExclusive", "0", "itemID", column("SELECT CAST(ID AS VARCHAR) FROM DFL2_FORM_ITEM"
				+ " WHERE FORM_ID=?", Long.valueOf(form)).get(0));
		call("/survey2/formEnable.action", "formID", form);
		// The extra pairs link the survey form, allow at most 3 calls and set the quota to 90
		// percent.
		String campaignID = campaign("Survey calls", "OB", "1", "surveyFormID", form, "maxCallTimes", "3", "quotaPercent", "90");
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME) VALUES ('9201', 'Fay')");
		// The call passes no executeUrl, and the expected forwardPath opens the campaign's layout
		// with the campaign, task and record IDs and an empty dataID.
		call("/campaign2/startTask.action", "campaignID", campaignID, "custID", "9201");
		String taskID = column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=?", campaignID).get(0);
		assertEquals("/acrm/dfl2/view/layout/layoutView.action?layoutID=" + column("SELECT CAST(LAYOUT_ID AS VARCHAR)"
				+ " FROM CAMPAIGN2_DEFINITION WHERE CAMPAIGN_ID=?", campaignID).get(0) + "&campaignID=" + campaignID
				+ "&taskID=" + taskID + "&recordID=9201&dataID=", attr("forwardPath"));

		call("/survey2/surveyLoad.action", "campaignID", campaignID, "taskID", taskID);
		// Answers Y to the only question, marks it as the last one and finishes.
		call("/survey2/surveySubmit.action", "taskID", taskID, "campaignID", campaignID, code, "Y", "lastQuestionCode", code,
				"submitType", "finish");
		// Splitting at ?, & and = gives the action path followed by name/value pairs, for example
		// "/a.action?x=1&y=2" becomes "/a.action", "x", "1", "y", "2". Calling it runs the step
		// the survey hands over to.
		String[] to = ((String) attr("forwardPath")).split("[?&=]");
		call(to[0], Arrays.copyOfRange(to, 1, to.length));
		// The task is expected to end with status 10 and IS_ENABLED 0, read back as the single
		// string "10:0".
		assertEquals("10:0", column("SELECT TASK_STATUS || ':' || IS_ENABLED FROM CAMPAIGN2_TASK WHERE TASK_ID=?", taskID).get(0));
	}
}

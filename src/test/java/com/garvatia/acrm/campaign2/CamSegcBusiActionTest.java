/*
 * Drives segment extraction end to end through the screens. runRules links table 50001 and field
 * 50006, saves one city criterion with one campaign history rule, sets manual run mode, starts a
 * manual run and polls the run log until the background run records a state. The tests then read
 * the target campaign's tasks to see how the city criterion combines with the history rule under
 * OR and AND. Another test checks that an incomplete cycle run mode and a campaign without a run
 * mode are refused.
 */
package com.garvatia.acrm.campaign2;

import java.util.List;
import java.util.Map;

/** Data extraction: tables, columns, rules and run mode set on the screens; a run by hand fills the campaign. */
public class CamSegcBusiActionTest extends Campaign2TestCase {

	/**
	 * Every rule field once, each empty; runRules sends it ahead of the real rule, so each rule
	 * parameter name arrives twice, the blank value first.
	 */
	private static final String[] TEMPLATE_ROW = { "custRuleId", "", "field_connector", "", "criteriaId", "", "operator", "",
			"refValues", "", "activityRuleId", "", "connector", "", "campID", "", "interChan", "", "interDir", "",
			"interStatus", "", "isAttended", "", "timeFormat", "", "fromTime", "", "toTime", "", "timeAround", "",
			"timeVal", "", "timeUnit", "" };

	public void testManualRunTaskFillsCampaign() throws Exception {
		// R1 and R2 match the city; R3 does not, but is given a task of the source campaign just
		// below.
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME, CITY) VALUES ('R1', 'Ann', 'Xian'), ('R2', 'Bo', 'Xian'), ('R3', 'Cy', 'Wuhan')");
		String source = campaign("Segc source", "DM", "1");
		startTask(source, "R3");

		String target = campaign("Segc calls", "OB", "1");
		// With OR and isAttended "1", the expected set is the city's customers plus those who took
		// part in the source campaign: R1 and R2 from Xian, and R3 through its source task.
		runRules(target, "Xian", "OR", source, "1");
		assertEquals("[R1, R2, R3]", column("SELECT CUST_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND TASK_STATUS='1' ORDER BY CUST_ID", target).toString());
		// The column saved in runRules is expected as the single City entry in CamSegcIL.
		call("/campaign2/queryConfig.action", "operFlag", "list", "segcVal", "City");
		assertEquals(1, ((List<?>) attr("CamSegcIL")).size());
	}

	/** Customers of the city AND not in a campaign nobody took part in: all of the city's customers. */
	public void testManualRunTaskNotAttendedOfEmptyCampaign() throws Exception {
		db.update("INSERT INTO TBL_CUSTOMER (CUST_ID, NAME, CITY) VALUES ('A1', 'Al', 'Lanzhou'), ('A2', 'Di', 'Lanzhou'), ('A3', 'Jo', 'Harbin')");
		String empty = campaign("Segc empty", "DM", "1");
		String target = campaign("Segc absent", "OB", "1");
		// AND with isAttended "0" against a campaign that has no tasks: the history part holds for
		// everyone, so only the city narrows the result, giving A1 and A2 but not A3.
		runRules(target, "Lanzhou", "AND", empty, "0");
		assertEquals("[A1, A2]", column("SELECT CUST_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? ORDER BY CUST_ID", target).toString());
	}

	/** Saves a city rule and a history rule on the screens, runs them by hand and waits for the run. */
	private void runRules(String target, String city, String connector, String campID, String isAttended) throws Exception {
		// The saved table row gets a generated ID, which is read back because columnsSave takes it
		// together with field 50006.
		call("/campaign2/relationTableSave.action", "busiIds", ",50001,");
		String segcTable = column("SELECT CAST(ID AS VARCHAR) FROM CAM_SEGC_TABLE WHERE TABLE_ID=50001").get(0);
		call("/campaign2/columnsSave.action", "fieldId", segcTable + ",50006");
		String cityItem = column("SELECT CAST(ID AS VARCHAR) FROM CAM_SEGC_ITEM WHERE FIELD_ID=50006").get(0);
		String[] rules = { "campaignID", target, "custRuleId", "", "field_connector", "AND", "criteriaId", cityItem,
				"operator", "equal", "refValues", city, "activityRuleId", "", "connector", connector, "campID", campID,
				"interChan", "", "interDir", "", "interStatus", "", "isAttended", isAttended, "timeFormat", "", "fromTime", "",
				"toTime", "", "timeAround", "", "timeVal", "", "timeUnit", "" };
		// The blank template comes first, then the real rule; campaignID appears only in the real
		// part.
		String[] params = new String[TEMPLATE_ROW.length + rules.length];
		System.arraycopy(TEMPLATE_ROW, 0, params, 0, TEMPLATE_ROW.length);
		System.arraycopy(rules, 0, params, TEMPLATE_ROW.length, rules.length);
		call("/campaign2/dataLoadRuleSave.action", params);
		call("/campaign2/ruleRunModeSave.action", "campaignID", target, "launchMode", "manual");

		call("/campaign2/manualRunTask.action", "campaignID", target);
		assertNull(attr("PAGE_ERROR_MESSAGE"));
		// The run finishes later than the request, so the log is polled up to 50 times at 200 ms
		// (about 10 seconds). Polling stops as soon as a row appears, and the next assertion
		// expects exactly one row with state 1.
		for (int i = 0; i < 50 && column("SELECT RUN_STATE FROM CAM_SEGC_RULE_RUN_LOG WHERE CAMPAIGN_ID=?", target).isEmpty(); i++) {
			Thread.sleep(200);
		}
		assertEquals("[1]", column("SELECT RUN_STATE FROM CAM_SEGC_RULE_RUN_LOG WHERE CAMPAIGN_ID=?", target).toString());
	}

	/** A cycle needs its times, and a campaign without a run mode is not run. */
	public void testRunModeAndRunRefused() throws Exception {
		String id = campaign("Segc refused", "OB", "1");
		// Cycle mode with weekly frequency but an empty daily field is expected to report a daily
		// error and store no run mode row.
		call("/campaign2/ruleRunModeSave.action", "campaignID", id, "launchMode", "cycle", "launchFreq", "weekly",
				"weekly", "3", "daily", "", "hourly", "30");
		assertTrue(((Map<?, ?>) attr("errorList")).containsKey("daily"));
		assertEquals(0, column("SELECT LAUNCH_MODE FROM CAM_SEGC_RULE_RUNMODE WHERE CAMPAIGN_ID=?", id).size());

		call("/campaign2/manualRunTask.action", "campaignID", id);
		assertNotNull(attr("PAGE_ERROR_MESSAGE"));
		// The 1.5 second pause gives a run started despite the refusal time to write its log row;
		// none may appear.
		Thread.sleep(1500);
		assertEquals(0, column("SELECT RUN_STATE FROM CAM_SEGC_RULE_RUN_LOG WHERE CAMPAIGN_ID=?", id).size());

		call("/campaign2/ruleRunModeSave.action", "campaignID", id, "launchMode", "cycle", "launchFreq", "weekly",
				"weekly", "3", "daily", "8", "hourly", "30");
		// The launch time is built as weekday, space, hour, colon, minute: weekly 3, daily 8 and
		// hourly 30 give "3 8:30".
		assertEquals("3 8:30", column("SELECT LAUNCH_TIME FROM CAM_SEGC_RULE_RUNMODE WHERE CAMPAIGN_ID=?", id).get(0));
	}
}

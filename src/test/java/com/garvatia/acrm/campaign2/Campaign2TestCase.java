package com.garvatia.acrm.campaign2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.mock.web.MockHttpSession;

import com.garvatia.acrm.AcrmTestCase;

/** The administrator logged in; each call is one request of the browser with the given name/value pairs. */
public abstract class Campaign2TestCase extends AcrmTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin123");
	}

	/** Logs in again in a new session: the user's campaigns are read at login. */
	protected void relogin() throws Exception {
		request.setSession(new MockHttpSession(servletContext));
		login("admin", "admin123");
	}

	protected List<String> column(String sql, Object... args) {
		return db.queryForList(sql, String.class, args);
	}

	/** Saves a campaign of the type with the campaign form (outbound ones get a layout) and more fields, sent first; returns its ID. */
	protected String campaign(String name, String type, String status, String... more) throws Exception {
		call("/campaign2/camProgramSave.action", "operFlag", "add", "progName", "Program of " + name,
				"startTime", "2026-01-01", "endTime", "2027-01-01");
		String program = column("SELECT CAST(ID AS VARCHAR) FROM CAM_PROGRAM WHERE PROG_NAME=?", "Program of " + name).get(0);
		long layout = System.nanoTime();
		db.update("INSERT INTO DFL2_LAYOUT (ID, LAYOUT_NAME, IS_ENABLED, SEQ_NUM) VALUES (?, ?, '1', 1)", layout, "Layout of " + name);
		String[] fields = { "operFlag", "add", "campaignProgramID", program, "campaignType", type,
				"campaignName", name, "campaignStatus", status, "layoutID", String.valueOf(layout), "launchType", "none",
				"isAutoDedupTask", "1", "avoidHarassInterval", "0", "quotaPercent", "100", "quotaStatus", "10",
				"isAutoAssignTask", "0" };
		List<String> all = new ArrayList<String>(Arrays.asList(more));
		all.addAll(Arrays.asList(fields));
		call("/campaign2/campaignSave.action", all.toArray(new String[0]));
		return column("SELECT CAMPAIGN_ID FROM CAMPAIGN2_DEFINITION WHERE CAMPAIGN_NAME=?", name).get(0);
	}

	/** Starts a task of the campaign for the customer as the user's own; returns its ID. */
	protected String startTask(String campaignID, String custID) throws Exception {
		call("/campaign2/startTask.action", "campaignID", campaignID, "custID", custID,
				"executeUrl", "/campaign2/taskLogList.action?actionType=create");
		return column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=? AND CUST_ID=?", campaignID, custID).get(0);
	}
}

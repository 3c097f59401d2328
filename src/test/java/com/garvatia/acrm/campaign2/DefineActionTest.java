/*
 * Tests the campaign screens through the shared campaign and startTask helpers: save, filtered
 * list, enable, detail, copy and delete. Further tests cover the form checks for outbound
 * campaigns and the option list handlers that turn stored IDs or status codes into names.
 * Assertions read either the request attributes the actions set or the tables directly.
 */
package com.garvatia.acrm.campaign2;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.util.Campaign2ListHandler;
import com.garvatia.acrm.campaign2.util.Campaign2StatusListHandler;

/** Campaigns: the campaign screens and the option lists of campaigns and call results. */
public class DefineActionTest extends Campaign2TestCase {

	public void testCampaignSaveEnableCopyDelete() throws Exception {
		String id = campaign("Define mail", "DM", "0");
		// The campaign was saved with status 0, so filtering on its name and that status must
		// return exactly this campaign.
		call("/campaign2/campaignList.action", "campaignName", "Define mail", "campaignStatus", "0");
		List<?> list = (List<?>) attr("campaignList");
		assertEquals(1, list.size());
		assertEquals(id, ((Campaign2Bean) list.get(0)).getCampaignID());

		// After enabling, the detail shows status 1, and the query below expects the campaign's
		// export config to have CAMPAIGN2_TASK as its only primary table.
		call("/campaign2/campaignEnable.action", "campaignID", id);
		call("/campaign2/campaignDetail.action", "campaignID", id);
		Campaign2Bean campaign = (Campaign2Bean) attr("campaign");
		assertEquals("1", campaign.getCampaignStatus());
		assertEquals("Program of Define mail", campaign.getCampaignProgramDesc());
		assertEquals("[CAMPAIGN2_TASK]", column("SELECT b.TABLE_CODE FROM DATA2_DEXPORT_TABLE t, DFL2_TABLE b, CAMPAIGN2_DEFINITION d"
				+ " WHERE t.TABLE_ID=b.ID AND t.IS_PRIMARY='1' AND t.CONFIG_ID=d.EXPORT_CONFIG_ID AND d.CAMPAIGN_ID=?", id).toString());

		// A copy of the now enabled campaign is expected to start with status 0.
		call("/campaign2/campaignCopy.action", "campaignID", id, "campaignName", "Define mail copy");
		assertEquals("0", column("SELECT CAMPAIGN_STATUS FROM CAMPAIGN2_DEFINITION WHERE CAMPAIGN_NAME='Define mail copy'").get(0));

		// The campaign gets a task first, so the delete must also remove that task and still raise
		// no page error.
		startTask(id, "D1");
		call("/campaign2/campaignDelete.action", "campaignID", id);
		assertNull(attr("PAGE_ERROR_MESSAGE"));
		assertEquals(0, column("SELECT CAMPAIGN_ID FROM CAMPAIGN2_DEFINITION WHERE CAMPAIGN_ID=?", id).size());
		assertEquals(0, column("SELECT TASK_ID FROM CAMPAIGN2_TASK WHERE CAMPAIGN_ID=?", id).size());
	}

	/** A campaign's detail still shows when a campaign it excludes was deleted. */
	public void testCampaignDetailPastDeletedExcludedCampaign() throws Exception {
		String gone = campaign("Define gone", "DM", "0");
		// The extra pair is sent ahead of the form fields and makes this campaign exclude the
		// first one. Deleting that campaign leaves the reference dangling, which the detail must
		// tolerate by showing an empty description.
		String id = campaign("Define excluding", "OB", "0", "excludeCampaigns", gone);
		call("/campaign2/campaignDelete.action", "campaignID", gone);
		call("/campaign2/campaignDetail.action", "campaignID", id);
		assertNull(attr("PAGE_ERROR_MESSAGE"));
		assertEquals("", ((Campaign2Bean) attr("campaign")).getExcludeCampaignsDesc());
	}

	/** An outbound campaign goes back to the form while its name and layout are missing. */
	public void testCampaignSaveRejectsIncompleteOutbound() throws Exception {
		// Only program, type OB and an empty name are sent, so the save returns to the load page
		// with errors for the name and the missing layout.
		assertEquals("/acrm/campaign2/CampaignLoad.jsp", call("/campaign2/campaignSave.action", "operFlag", "add",
				"campaignProgramID", "1", "campaignType", "OB", "campaignName", ""));
		Map<?, ?> errors = (Map<?, ?>) attr("errorMessage");
		assertTrue(errors.containsKey("campaignName"));
		assertTrue(errors.containsKey("layoutID"));
	}

	public void testOptionListHandlers() throws Exception {
		String id = campaign("Define options", "DM", "0");
		// parseOptionName takes a comma-wrapped ID list and returns campaign names, while
		// loadOptionList takes an SQL condition. The status handler maps codes 1 and 2 to
		// "Reached" and "No answer", joined by a comma.
		assertEquals("Define options", new Campaign2ListHandler().parseOptionName("," + id + ",", null));
		assertEquals(1, new Campaign2ListHandler().loadOptionList("CAMPAIGN_ID='" + id + "'").size());
		assertEquals("Reached,No answer", new Campaign2StatusListHandler().parseOptionName("1,2", null));
	}
}

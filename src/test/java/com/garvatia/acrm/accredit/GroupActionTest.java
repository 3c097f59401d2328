/*
 * Drives the department actions through run(), each call a fresh request in the session that
 * admin() opens at the start of every test. Departments are created under "01" by newGroup. Each
 * test then checks the attributes the action put on the request, or reads the stored rows back
 * with value(). Saving a department also links the saving user to it, which is why a later member
 * count includes admin. One test swaps in a new session to act as a user placed in a lower
 * department.
 */
package com.garvatia.acrm.accredit;

import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpSession;

import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.commons.tree.model.TreeNode;

/** Departments: the tree, list, save, view, delete, their users and business grants. */
public class GroupActionTest extends AccreditTestCase {

	/**
	 * Adds department id under parent "01" and reuses the id as its code; only id and name vary,
	 * so two calls with one name collide.
	 */
	private void newGroup(String id, String name) throws Exception {
		run("/acrm/accredit/group/save.action", "operFlag", "add", "parentID", "01", "groupID", id, "groupName", name, "groupCode", id);
	}

	public void testLoadGroupTree() throws Exception {
		admin();
		run("/acrm/accredit/group/loadGroupTree.action");
		assertTrue(((String) request.getAttribute("treeXML")).contains("id=\"01\""));
	}

	public void testSaveListViewAndDelete() throws Exception {
		admin();
		run("/acrm/accredit/group/load.action", "operFlag", "add", "parentID", "01");
		assertEquals("01", ((TreeNode) request.getAttribute("parentGroup")).getNodeID());
		// Besides storing the department, the save makes it the current group and links admin to
		// it, as the next two checks show.
		newGroup("0191", "Sales");
		assertEquals("Sales", ((TreeNode) request.getAttribute("currentGroup")).getNodeName());
		assertEquals("0191", value("SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID='admin' AND GROUP_ID='0191'"));
		// This has the same name as 0191, so the save is refused with an error keyed on groupName.
		newGroup("0192", "Sales");
		assertTrue(((Map<?, ?>) request.getAttribute("errorMessage")).containsKey("groupName"));
		run("/acrm/accredit/group/save.action", "operFlag", "modify", "parentID", "01", "groupID", "0191", "groupName", "Sales east", "groupCode", "0191");
		assertEquals("Sales east", value("SELECT GROUP_NAME FROM TBL_SYS_GROUPS WHERE GROUP_ID='0191'"));
		run("/acrm/accredit/group/list.action", "parentID", "01");
		// The flag is OR-ed over the whole list, so the check holds wherever 0191 sits in it.
		boolean listed = false;
		for (Object g : (List<?>) request.getAttribute("subGroupList")) {
			listed |= "0191".equals(((TreeNode) g).getNodeID());
		}
		assertTrue(listed);
		run("/acrm/accredit/group/load.action", "operFlag", "modify", "parentID", "01", "groupID", "0191");
		assertEquals("Sales east", ((TreeNode) request.getAttribute("currentGroup")).getNodeName());
		// Deleting removes the department row and its user links, and names the removed node in
		// delNodeID.
		run("/acrm/accredit/group/delete.action", "groupID", "0191", "parentID", "01");
		assertEquals("0191", request.getAttribute("delNodeID"));
		assertNull(value("SELECT GROUP_ID FROM TBL_SYS_GROUPS WHERE GROUP_ID='0191'"));
		assertNull(value("SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE GROUP_ID='0191'"));
	}

	@SuppressWarnings("unchecked")
	public void testUsersOfAGroup() throws Exception {
		admin();
		newGroup("0193", "Service");
		// Placing the user in 01 is what makes it show up in the search of 01 below.
		newUser("accguser", "groupID", "01");
		run("/acrm/accredit/group/assignUsersLoad.action", "groupID", "0193", "searchGroupID", "01");
		boolean offered = false;
		for (UserBean u : (List<UserBean>) request.getAttribute("validUsers")) {
			offered |= "accguser".equals(u.getUserID());
		}
		assertTrue(offered);
		run("/acrm/accredit/group/assignUsersSave.action", "groupID", "0193", "groupUserIDs", "accguser");
		run("/acrm/accredit/group/viewUsers.action", "groupID", "0193");
		// There are two members: admin, linked when it saved 0193, and accguser.
		assertEquals(2, ((List<?>) request.getAttribute("groupUsers")).size());
		run("/acrm/accredit/group/removeUser.action", "groupID", "0193", "userID", "accguser");
		assertNull(value("SELECT USER_ID FROM TBL_SYS_USER_GROUPS WHERE GROUP_ID='0193' AND USER_ID='accguser'"));
	}

	public void testBusinessGrantsOfAGroup() throws Exception {
		admin();
		run("/acrm/accredit/group/groupBusinessSave.action", "groupID", "01", "busiType", "bpm2", "busiKeys", "gp1,gp2");
		assertEquals("2", value("SELECT COUNT(*) FROM TBL_SYS_GROUP_BUSINESSES WHERE GROUP_ID='01' AND BUSI_TYPE='bpm2'"));
		// Each row names a load action, the business type it is called with and the attribute it
		// must set; the action name is the assertion message, so a failure tells which load broke.
		for (String[] load : new String[][] { { "reportGrantLoad", "report", "groupReportList" }, { "processGrantLoad", "bpm2", "groupProcessList" },
				{ "campaignGrantLoad", "campaign2", "groupCampaignList" }, { "formGroupGrantLoad", "formGroup", "groupFormGroupList" },
				{ "repositoryClassGrantLoad", "repoClass", "repositoryTreeXML" } }) {
			run("/acrm/accredit/group/" + load[0] + ".action", "groupID", "01", "busiType", load[1]);
			assertNotNull(load[0], request.getAttribute(load[2]));
		}
		// An empty groupID yields a page error instead of a list.
		run("/acrm/accredit/group/reportGrantLoad.action", "groupID", "", "busiType", "report");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
	}

	public void testGroupsOfAGrant() throws Exception {
		admin();
		run("/acrm/accredit/group/assignGroupsSave.action", "busiType", "campaign2", "busiKey", "cg1", "assignedGroups", "01");
		assertEquals("01", value("SELECT GROUP_ID FROM TBL_SYS_GROUP_BUSINESSES WHERE BUSI_KEY='cg1'"));
		run("/acrm/accredit/group/assignGroupsLoad.action", "busiType", "campaign2", "busiKey", "cg1");
		// The pattern needs checked="1" after id="01" with no > between them, that is, inside the
		// same node tag.
		assertTrue(((String) request.getAttribute("groupTreeXML")).matches(".*id=\"01\"[^>]*checked=\"1\".*"));
	}

	public void testListOfAManagerBelowTheTop() throws Exception {
		admin();
		newGroup("0194", "Branch");
		String pass = newUser("accmanager", "groupID", "0194");
		// Clearing FORCE_NEWPASS lets the login below finish instead of stopping at the
		// first-login password change.
		sql("UPDATE TBL_SYS_USERS SET FORCE_NEWPASS='0' WHERE USER_ID=?", "accmanager");
		// A fresh session drops admin's token, so the next login stands alone.
		request.setSession(new MockHttpSession(servletContext));
		run("/login.action", "userID", "accmanager", "pass", pass);
		// Listed without parentID, the manager sees 0194 under 01, and 01's own parent is "0"; the
		// listing starts at the parent of the user's department.
		run("/acrm/accredit/group/list.action");
		assertEquals("0194", ((TreeNode) ((List<?>) request.getAttribute("subGroupList")).get(0)).getNodeID());
		assertEquals("01", ((TreeNode) request.getAttribute("currentGroup")).getNodeID());
		assertEquals("0", ((TreeNode) request.getAttribute("parentGroup")).getNodeID());
		run("/acrm/accredit/group/assignGroupsLoad.action", "busiType", "campaign2", "busiKey", "cg2");
		// The key set is the failure message, so a wrong size shows which groups the token holds.
		assertEquals(token().getUserGroupMap().keySet().toString(), 1, token().getUserGroupMap().size());
	}

	public void testViewShowsParent() throws Exception {
		admin();
		run("/acrm/accredit/group/view.action", "groupID", "01", "parentID", "0");
		assertEquals("Head office", ((TreeNode) request.getAttribute("currentGroup")).getNodeName());
	}
}

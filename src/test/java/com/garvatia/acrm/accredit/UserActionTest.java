/*
 * Checks the user actions through run() as admin: listing with filters and paging, saving, detail,
 * deletion, and the assignment of roles, departments, functions and business grants. Users come
 * from newUser, whose extra name-value pairs go ahead of its defaults. Results are read from
 * request attributes, or straight from the user tables with value(). The grant tests save first
 * and then load the same page to see the saved keys marked.
 */
package com.garvatia.acrm.accredit;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.util.AccreditUtil;

/** Users: list, save, detail, delete, their roles, departments, functions and business grants. */
public class UserActionTest extends AccreditTestCase {

	/**
	 * Returns the user list the last request set, or null when the action built none.
	 */
	@SuppressWarnings("unchecked")
	private List<UserBean> users() {
		return (List<UserBean>) request.getAttribute("userList");
	}

	public void testListSearchesAndPages() throws Exception {
		admin();
		newUser("accl1");
		newUser("accl2");
		// accl3 is level 2, so the level 1 filter below leaves only accl1 and accl2.
		newUser("accl3", "userLevel", "2");
		// Page size 1 returns one row, accl1 first; the next call asks for the page after page 1
		// and gets accl2.
		run("/acrm/accredit/user/list.action", "userID", "accl", "userLevel", "1", "pageSize", "1");
		assertEquals("accl1", users().get(0).getUserID());
		assertEquals(1, users().size());
		run("/acrm/accredit/user/list.action", "userID", "accl", "userLevel", "1", "pageSize", "1", "currentPage", "1", "pagerMethod", "next");
		assertEquals("accl2", users().get(0).getUserID());
		// The init call only opens the search and sets no list.
		run("/acrm/accredit/user/list.action", "operFlag", "init");
		assertNull(users());
	}

	public void testLoad() throws Exception {
		admin();
		run("/acrm/accredit/user/load.action", "operFlag", "modify", "userID", "admin");
		assertEquals("Administrator", ((UserBean) request.getAttribute("user")).getUserName());
	}

	public void testSaveNewAndExisting() throws Exception {
		admin();
		String pass = newUser("accsave", "groupID", "01", "email", "a@b.cn");
		// The stored hash is encodePass of the user id and the shown password, so the prompt
		// carries the password in clear.
		assertEquals(AccreditUtil.encodePass("accsave", pass), value("SELECT HASH_PASS FROM TBL_SYS_USERS WHERE USER_ID=?", "accsave"));
		assertEquals("01", value("SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?", "accsave"));
		// Modify takes the same parameters without a password; only the name change is checked.
		run("/acrm/accredit/user/save.action", "operFlag", "modify", "userID", "accsave", "userName", "Renamed", "userLevel", "3", "pwdPolicy", "-1");
		assertEquals("Renamed", value("SELECT USER_NAME FROM TBL_SYS_USERS WHERE USER_ID=?", "accsave"));
		// Adding accsave a second time is refused on userID.
		newUser("accsave");
		assertTrue(((Map<?, ?>) request.getAttribute("errorMessage")).containsKey("userID"));
		// An empty user name blocks the add entirely: there is an error on userName and no row.
		run("/acrm/accredit/user/save.action", "operFlag", "add", "userID", "accempty", "userName", "", "userLevel", "1", "pwdPolicy", "-1");
		assertTrue(((Map<?, ?>) request.getAttribute("errorMessage")).containsKey("userName"));
		assertNull(value("SELECT USER_ID FROM TBL_SYS_USERS WHERE USER_ID=?", "accempty"));
	}

	public void testDetail() throws Exception {
		admin();
		run("/acrm/accredit/user/detail.action", "userID", "admin");
		// Admin's first role is role 1.
		assertEquals(1L, ((List<RoleBean>) request.getAttribute("userRoles")).get(0).getRoleID().longValue());
		assertFalse(((List<?>) request.getAttribute("userGroups")).isEmpty());
	}

	public void testDeleteDropsLinks() throws Exception {
		admin();
		newUser("accdel", "groupID", "01");
		// A business grant is added first so that the delete has to remove it too.
		run("/acrm/accredit/user/userAssignSave.action", "userID", "accdel", "busiType", "bpm2", "busiKeys", "p1");
		run("/acrm/accredit/user/delete.action", "userID", "accdel");
		assertNull(value("SELECT USER_ID FROM TBL_SYS_USERS WHERE USER_ID=?", "accdel"));
		assertEquals("0", value("SELECT COUNT(*) FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?", "accdel"));
		assertEquals("0", value("SELECT COUNT(*) FROM TBL_SYS_USER_BUSINESSES WHERE USER_ID=?", "accdel"));
	}

	public void testRefreshCache() throws Exception {
		admin();
		newUser("acccache");
		run("/acrm/accredit/user/refreshCache.action");
		assertNotNull(request.getAttribute("PAGE_PROMPT_MESSAGE"));
	}

	public void testAssignRoles() throws Exception {
		admin();
		newUser("accroles");
		run("/acrm/accredit/user/assignRolesLoad.action", "userID", "accroles");
		// A new user is offered role 1 first; once it holds role 1 the offer list is empty, so
		// held roles are not offered again.
		assertEquals(1L, ((List<RoleBean>) request.getAttribute("validRoleList")).get(0).getRoleID().longValue());
		run("/acrm/accredit/user/assignRolesSave.action", "userID", "accroles", "userRoleIDs", "1");
		assertEquals("1", value("SELECT ROLE_ID FROM TBL_SYS_USER_ROLES WHERE USER_ID=?", "accroles"));
		run("/acrm/accredit/user/assignRolesLoad.action", "userID", "accroles");
		assertEquals(1, ((List<?>) request.getAttribute("userRoleList")).size());
		assertTrue(((List<?>) request.getAttribute("validRoleList")).isEmpty());
	}

	public void testBatchAssignRoles() throws Exception {
		admin();
		newUser("accbatch", "groupID", "01");
		run("/acrm/accredit/user/batchAssignRolesLoad.action");
		assertFalse(((List<?>) request.getAttribute("validRoleList")).isEmpty());
		// The batch save gives role 1 to the users of department 01, which includes accbatch.
		run("/acrm/accredit/user/batchAssignRolesSave.action", "groupID", "01", "userRoleIDs", "1");
		assertEquals("1", value("SELECT ROLE_ID FROM TBL_SYS_USER_ROLES WHERE USER_ID=?", "accbatch"));
	}

	public void testAssignGroups() throws Exception {
		admin();
		newUser("accgroups");
		run("/acrm/accredit/user/assignGroupsLoad.action", "userID", "accgroups");
		assertTrue(((String) request.getAttribute("groupTreeXML")).contains("id=\"01\""));
		run("/acrm/accredit/user/assignGroupsSave.action", "userID", "accgroups", "assignedGroups", "01");
		assertEquals("01", value("SELECT GROUP_ID FROM TBL_SYS_USER_GROUPS WHERE USER_ID=?", "accgroups"));
		run("/acrm/accredit/user/assignGroupsLoad.action", "userID", "accgroups");
		// After the save, node 01 of the tree carries checked="1" in its own tag.
		assertTrue(((String) request.getAttribute("groupTreeXML")).matches(".*id=\"01\"[^>]*checked=\"1\".*"));
	}

	public void testAssignFunctions() throws Exception {
		admin();
		newUser("accfuncs");
		run("/acrm/accredit/user/userAssignFunctionSave.action", "userID", "accfuncs", "assignedFuncs", "1001,1002");
		assertEquals("2", value("SELECT COUNT(*) FROM TBL_SYS_USER_FUNCS WHERE USER_ID=?", "accfuncs"));
		run("/acrm/accredit/user/userAssignFunctionLoad.action", "userID", "accfuncs");
		assertTrue(((String) request.getAttribute("funcTreeXML")).matches(".*id=\"1002\"[^>]*checked=\"1\".*"));
	}

	public void testPublishFunction() throws Exception {
		admin();
		// publishFlag other with publishID 1 loads a function tree that includes node 10.
		run("/acrm/accredit/user/userPublishFunction.action", "publishFlag", "other", "publishID", "1");
		assertTrue(((String) request.getAttribute("funcTreeXML")).contains("id=\"10\""));
		// Publishing layout 77 under 10 stores a function coded layout.77 whose id begins with its
		// parent's id, and grants it to admin.
		run("/acrm/accredit/user/userPublishFunctionSave.action", "publishFlag", "layout", "publishID", "77", "superFuncID", "10", "funcName", "Layout 77");
		String funcID = value("SELECT FUNC_ID FROM TBL_SYS_FUNCTIONS WHERE FUNC_CODE='layout.77'");
		assertEquals("10", funcID.substring(0, 2));
		assertEquals(funcID, value("SELECT FUNC_ID FROM TBL_SYS_USER_FUNCS WHERE USER_ID='admin' AND FUNC_ID=?", funcID));
		// An empty function name gives a page error.
		run("/acrm/accredit/user/userPublishFunctionSave.action", "publishFlag", "layout", "publishID", "77", "superFuncID", "10", "funcName", "");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
	}

	public void testBusinessGrantsOfUser() throws Exception {
		admin();
		newUser("accbusi");
		run("/acrm/accredit/user/userAssignSave.action", "userID", "accbusi", "busiType", "campaign2", "busiKeys", "c1,c2");
		assertEquals("2", value("SELECT COUNT(*) FROM TBL_SYS_USER_BUSINESSES WHERE USER_ID=? AND BUSI_TYPE='campaign2'", "accbusi"));
		// An empty userID is refused with a page error.
		run("/acrm/accredit/user/userAssignSave.action", "userID", "", "busiType", "campaign2", "busiKeys", "c1");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
		// Each row gives a load action, its business type and the attribute it must set; the
		// action name labels a failing check.
		for (String[] load : new String[][] { { "userAssignReportLoad", "report", "userReportList" }, { "userAssignProcessLoad", "bpm2", "userProcessList" },
				{ "userAssignCampaignLoad", "campaign2", "userCampaignList" }, { "userAssignFormGroupLoad", "formGroup", "userFormGroupList" },
				{ "userAssignRepoClassLoad", "repoClass", "repositoryTreeXML" } }) {
			run("/acrm/accredit/user/" + load[0] + ".action", "userID", "accbusi", "busiType", load[1]);
			assertNotNull(load[0], request.getAttribute(load[2]));
		}
		// a user in no department holds nothing through departments
		run("/acrm/accredit/group/groupBusinessSave.action", "groupID", "01", "busiType", "formGroup", "busiKeys", "20001");
		run("/acrm/accredit/user/userAssignFormGroupLoad.action", "userID", "accbusi", "busiType", "formGroup");
		// size() on a null list would throw, so this also shows the department list is set even
		// when empty.
		assertEquals(0, ((List<?>) request.getAttribute("groupFormGroupList")).size());
	}

	public void testUsersOfAGrant() throws Exception {
		admin();
		newUser("accgrant", "groupID", "01");
		run("/acrm/accredit/user/assignUsersSave.action", "busiType", "bpm2", "busiKey", "proc9", "userIDs", "accgrant");
		assertEquals("accgrant", value("SELECT USER_ID FROM TBL_SYS_USER_BUSINESSES WHERE BUSI_KEY='proc9'"));
		run("/acrm/accredit/user/assignUsersLoad.action", "busiType", "bpm2", "busiKey", "proc9");
		// Loading the grant lists its users, with accgrant first.
		assertEquals("accgrant", ((List<UserBean>) request.getAttribute("userList")).get(0).getUserID());
		// An empty busiKey gives a page error.
		run("/acrm/accredit/user/assignUsersLoad.action", "busiType", "bpm2", "busiKey", "");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
	}
}

/*
 * Checks the role actions through run(), as admin and, in one test, as a limited user in a new
 * session. newRole saves a role with a comma list of function ids and reads its id back by name.
 * Role ids are numeric in the tables, so queries bind them with Long.valueOf. Checks read the
 * role, role-function and user-role tables directly.
 */
package com.garvatia.acrm.accredit;

import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpSession;

import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;

/** Roles: list, save, delete, their functions and users. */
public class RoleActionTest extends AccreditTestCase {

	/**
	 * Returns the ROLE_ID stored under the given name, as text.
	 */
	private String newRole(String name, String funcs) throws Exception {
		run("/acrm/accredit/role/save.action", "operFlag", "add", "roleName", name, "roleDesc", "d", "assignedFuncs", funcs);
		return value("SELECT ROLE_ID FROM TBL_SYS_ROLES WHERE ROLE_NAME=?", name);
	}

	@SuppressWarnings("unchecked")
	public void testSaveListLoadAndDelete() throws Exception {
		admin();
		// "10,1001" becomes two role-function rows, one per id in the list.
		String roleID = newRole("AccAgents", "10,1001");
		assertEquals("2", value("SELECT COUNT(*) FROM TBL_SYS_ROLE_FUNCS WHERE ROLE_ID=?", Long.valueOf(roleID)));
		newRole("AccAgents", "");
		assertTrue(((Map<?, ?>) request.getAttribute("errorMessage")).containsKey("roleName"));
		// Modify keeps the name and id but sets the description to "new" and the functions to
		// 1002.
		run("/acrm/accredit/role/save.action", "operFlag", "modify", "roleID", roleID, "roleName", "AccAgents", "roleDesc", "new", "assignedFuncs", "1002");
		assertEquals("new", value("SELECT ROLE_DESC FROM TBL_SYS_ROLES WHERE ROLE_ID=?", Long.valueOf(roleID)));
		run("/acrm/accredit/role/list.action");
		boolean listed = false;
		for (RoleBean r : (List<RoleBean>) request.getAttribute("roleList")) {
			listed |= "AccAgents".equals(r.getRoleName());
		}
		assertTrue(listed);
		run("/acrm/accredit/role/load.action", "operFlag", "modify", "roleID", roleID);
		assertTrue(((String) request.getAttribute("funcTreeXML")).matches(".*id=\"1002\"[^>]*checked=\"1\".*"));
		run("/acrm/accredit/role/delete.action", "roleID", roleID);
		assertNull(value("SELECT ROLE_ID FROM TBL_SYS_ROLES WHERE ROLE_ID=?", Long.valueOf(roleID)));
		// Deleting the role also leaves no user linked to it.
		assertEquals("0", value("SELECT COUNT(*) FROM TBL_SYS_USER_ROLES WHERE ROLE_ID=?", Long.valueOf(roleID)));
	}

	public void testAssignFunctions() throws Exception {
		admin();
		String roleID = newRole("AccFuncs", "1001");
		run("/acrm/accredit/role/assignFuncsSave.action", "roleID", roleID, "assignedFuncs", "1003,1004");
		// MIN is 1003, so 1001 from the first save is gone: the assignment replaces the list
		// rather than adding to it.
		assertEquals("1003", value("SELECT MIN(FUNC_ID) FROM TBL_SYS_ROLE_FUNCS WHERE ROLE_ID=?", Long.valueOf(roleID)));
		run("/acrm/accredit/role/assignFuncsLoad.action", "roleID", roleID);
		assertTrue(((String) request.getAttribute("funcTreeXML")).matches(".*id=\"1004\"[^>]*checked=\"1\".*"));
		assertEquals(roleID, ((RoleBean) request.getAttribute("roleBean")).getRoleID().toString());
	}

	public void testAssignOnlyHeldFunctionsToOwnRoles() throws Exception {
		admin();
		String roleID = newRole("AccLimited", "10,1003");
		String pass = newUser("acclim");
		// roleUserIDs is sent twice, so both admin and acclim hold the role.
		run("/acrm/accredit/role/assignUsersSave.action", "roleID", roleID, "roleUserIDs", "admin", "roleUserIDs", "acclim");
		sql("UPDATE TBL_SYS_USERS SET FORCE_NEWPASS='0' WHERE USER_ID=?", "acclim");
		request.setSession(new MockHttpSession(servletContext));
		login("acclim", pass);
		// acclim holds 10 and 1003 through this role but not 1001, so granting 1001 is refused
		// with a page error.
		run("/acrm/accredit/role/assignFuncsSave.action", "roleID", roleID, "assignedFuncs", "0,10,1001,1003");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
		// Role 1 is not one of acclim's roles; the request leaves its functions alone, as the
		// later check on 1001 shows.
		run("/acrm/accredit/role/assignFuncsSave.action", "roleID", "1", "assignedFuncs", "");
		// A new role saved by acclim is not stored either.
		run("/acrm/accredit/role/save.action", "operFlag", "add", "roleName", "AccMine", "assignedFuncs", "1001");
		assertNull(value("SELECT ROLE_ID FROM TBL_SYS_ROLES WHERE ROLE_NAME='AccMine'"));
		assertEquals("1001", value("SELECT FUNC_ID FROM TBL_SYS_ROLE_FUNCS WHERE ROLE_ID=1 AND FUNC_ID='1001'"));
		// The list 0,10 is accepted on acclim's own role and leaves two rows.
		run("/acrm/accredit/role/assignFuncsSave.action", "roleID", roleID, "assignedFuncs", "0,10");
		assertEquals("2", value("SELECT COUNT(*) FROM TBL_SYS_ROLE_FUNCS WHERE ROLE_ID=?", Long.valueOf(roleID)));
	}

	@SuppressWarnings("unchecked")
	public void testUsersOfARole() throws Exception {
		admin();
		String roleID = newRole("AccUsers", "1001");
		newUser("accruser", "groupID", "01");
		run("/acrm/accredit/role/assignUsersLoad.action", "roleID", roleID, "groupID", "01");
		boolean offered = false;
		for (UserBean u : (List<UserBean>) request.getAttribute("validUsers")) {
			offered |= "accruser".equals(u.getUserID());
		}
		assertTrue(offered);
		run("/acrm/accredit/role/assignUsersSave.action", "roleID", roleID, "roleUserIDs", "accruser");
		run("/acrm/accredit/role/viewUsers.action", "roleID", roleID);
		assertEquals(2, ((List<?>) request.getAttribute("roleUsers")).size());
		run("/acrm/accredit/role/removeUser.action", "roleID", roleID, "userID", "accruser");
		assertNull(value("SELECT USER_ID FROM TBL_SYS_USER_ROLES WHERE ROLE_ID=? AND USER_ID='accruser'", Long.valueOf(roleID)));
		// Saving admin and accruser together puts accruser back after its removal.
		run("/acrm/accredit/role/assignUsersSave.action", "roleID", roleID, "roleUserIDs", "admin", "roleUserIDs", "accruser");
		assertEquals("accruser", value("SELECT USER_ID FROM TBL_SYS_USER_ROLES WHERE ROLE_ID=? AND USER_ID='accruser'", Long.valueOf(roleID)));
	}
}

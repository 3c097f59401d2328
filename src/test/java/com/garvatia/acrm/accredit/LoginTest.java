/*
 * Checks login, password rules, account status, logout and the end of a session through the login
 * and accredit actions. Each test reads the AuthorToken kept in the session, the field error map
 * and rows of the user and log tables. Tests that act as a second user create it as admin, clear
 * FORCE_NEWPASS so login skips the first-login step, and set a new MockHttpSession so the stored
 * token belongs to that user. Putting a saved session back on the request returns to admin. The
 * session filter and listener are called directly with mock objects rather than through run().
 */
package com.garvatia.acrm.accredit;

import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.application.SessionFilter;
import com.garvatia.acrm.application.SessionListener;
import com.garvatia.acrm.application.SmartCRMAppContext;

/** Login, password, user status, logout, online users, refreshes and the session's end. */
public class LoginTest extends AccreditTestCase {

	/**
	 * These are the field errors keyed by parameter name, as the last action left them.
	 */
	private Map<?, ?> errors() {
		return (Map<?, ?>) request.getAttribute("errorMessage");
	}

	public void testLoginShowsMenu() throws Exception {
		AuthorToken token = admin();
		assertEquals("/acrm/menu/MainFrame.jsp", request.getAttribute("forwardPath"));
		boolean system = false;
		for (FunctionBean f : token.getFirstLevelFunctions()) {
			system |= "10".equals(f.getNodeID());
		}
		assertTrue(system);
		// Function 10 must reach the menu, and its third-level tree must link the user list.
		assertTrue(token.getThirdLevelFuncTreeXML().get("10").contains("/acrm/accredit/user/list.action"));
	}

	public void testLoginEmptyUserID() throws Exception {
		login("", "x");
		assertTrue(errors().containsKey("userID"));
		assertNull(token());
	}

	public void testWrongPasswordLocksAfterThreeAndPwdEnableUnlocks() throws Exception {
		admin();
		String pass = newUser("acclock");
		// Each of the first three wrong passwords is reported on the pass field.
		for (int i = 0; i < 3; i++) {
			run("/login.action", "userID", "acclock", "pass", "bad");
			assertTrue(errors().containsKey("pass"));
		}
		// After the fourth failure PWD_STATUS reads "0", and even the right password is then
		// refused, with the error moved to userID.
		run("/login.action", "userID", "acclock", "pass", "bad");
		assertEquals("0", value("SELECT PWD_STATUS FROM TBL_SYS_USERS WHERE USER_ID=?", "acclock"));
		run("/login.action", "userID", "acclock", "pass", pass);
		assertTrue(errors().containsKey("userID"));
		// admin() logs admin in again in the same session so the unlock runs with admin's rights;
		// the unlock must also clear the failed-login rows.
		admin();
		run("/acrm/accredit/pwdEnable.action", "userID", "acclock");
		assertEquals("1", value("SELECT PWD_STATUS FROM TBL_SYS_USERS WHERE USER_ID=?", "acclock"));
		assertEquals("0", value("SELECT COUNT(*) FROM TBL_SYS_USER_LOGIN_FAILED WHERE USER_ID=?", "acclock"));
	}

	public void testFirstLoginForcesPasswordChange() throws Exception {
		admin();
		String pass = newUser("accfirst");
		// A new session is set so that no admin token remains to hide the missing one checked
		// below.
		request.setSession(new MockHttpSession(servletContext));
		run("/login.action", "userID", "accfirst", "pass", pass);
		assertEquals("firstLogin", request.getAttribute("operFlag"));
		assertNull(token());
		run("/login/accredit/changePassSave.action", "userID", "accfirst", "operFlag", "firstLogin", "oldPass", pass,
				"newPass1", "abcdefg", "newPass2", "abcdefg");
		// abcdefg is refused by the password rules, with the error on newPass1.
		assertTrue(errors().containsKey("newPass1"));
		run("/login/accredit/changePassSave.action", "userID", "accfirst", "operFlag", "firstLogin", "oldPass", pass,
				"newPass1", "Good#Pass1", "newPass2", "Good#Pass1");
		assertEquals("0", value("SELECT FORCE_NEWPASS FROM TBL_SYS_USERS WHERE USER_ID=?", "accfirst"));
		run("/login.action", "userID", "accfirst", "pass", "Good#Pass1");
		assertEquals("accfirst", token().getUserID());
	}

	public void testExpiredPasswordAsksForChange() throws Exception {
		admin();
		String pass = newUser("accexp", "pwdPolicy", "30");
		sql("UPDATE TBL_SYS_USERS SET FORCE_NEWPASS='0' WHERE USER_ID=?", "accexp");
		// A password log entry 31 days old puts the user past its 30-day pwdPolicy, so login stops
		// at the password change and stores no token.
		sql("INSERT INTO TBL_SYS_USER_PASSLOG (PASS_LOG_ID, LAST_CHANGE, HASH_PASS, USER_ID) VALUES (?, now() - interval '31 days', 'x', ?)", 990001L, "accexp");
		request.setSession(new MockHttpSession(servletContext));
		run("/login.action", "userID", "accexp", "pass", pass);
		assertTrue(errors().containsKey("oldPass"));
		assertNull(token());
	}

	public void testChangePassOldPasswordWrong() throws Exception {
		admin();
		run("/acrm/accredit/changePassSave.action", "oldPass", "nope", "newPass1", "Other#Pass2", "newPass2", "Other#Pass2");
		assertTrue(errors().containsKey("oldPass"));
		// The stored hash is compared with a fixed value, proving the failed change left admin's
		// password as it was.
		assertEquals("4a6a6c7f2cdd12a826e2f15675a6c6ac", value("SELECT HASH_PASS FROM TBL_SYS_USERS WHERE USER_ID='admin'"));
	}

	public void testDisabledUserCannotLogIn() throws Exception {
		admin();
		String pass = newUser("accoff");
		run("/acrm/accredit/userDisable.action", "userID", "accoff");
		run("/login.action", "userID", "accoff", "pass", pass);
		assertTrue(errors().containsKey("userID"));
		admin();
		run("/acrm/accredit/userEnable.action", "userID", "accoff");
		assertEquals("1", value("SELECT STATUS FROM TBL_SYS_USERS WHERE USER_ID=?", "accoff"));
		// An empty userID gives a page error rather than a field error.
		run("/acrm/accredit/userEnable.action", "userID", "");
		assertNotNull(request.getAttribute("PAGE_ERROR_MESSAGE"));
	}

	public void testResetPass() throws Exception {
		admin();
		newUser("accreset");
		// Overwriting HASH_PASS and FORCE_NEWPASS first means the checks below can only pass if
		// the reset wrote both.
		sql("UPDATE TBL_SYS_USERS SET HASH_PASS='x', FORCE_NEWPASS='0' WHERE USER_ID=?", "accreset");
		run("/acrm/accredit/resetPass.action", "userID", "accreset");
		assertEquals("1", value("SELECT FORCE_NEWPASS FROM TBL_SYS_USERS WHERE USER_ID=?", "accreset"));
		String pass = shownPass();
		assertEquals(com.garvatia.acrm.accredit.util.AccreditUtil.encodePass("accreset", pass),
				value("SELECT HASH_PASS FROM TBL_SYS_USERS WHERE USER_ID=?", "accreset"));
		run("/acrm/accredit/resetPass.action", "userID", "accreset");
		// A second reset shows a different password from the first.
		assertFalse(pass.equals(shownPass()));
	}

	public void testLogout() throws Exception {
		String logID = admin().getLogID();
		run("/logout.action");
		assertNull(token());
		// Logout type "0" marks a user's own logout in the access log, beside "1" for a forced one
		// and "3" for a session end in the tests below.
		assertEquals("0", value("SELECT LOGOUT_TYPE FROM TBL_SYS_ACCESS_LOG WHERE LOG_ID=?", logID));
	}

	public void testOnlineUsersAndForceLogout() throws Exception {
		admin();
		MockHttpSession adminSession = (MockHttpSession) request.getSession();
		String pass = newUser("accother");
		sql("UPDATE TBL_SYS_USERS SET FORCE_NEWPASS='0' WHERE USER_ID=?", "accother");
		request.setSession(new MockHttpSession(servletContext));
		run("/login.action", "userID", "accother", "pass", pass);
		AuthorToken other = token();
		// The other user is put in the online registry by hand before admin's session is restored
		// to list it.
		SmartCRMAppContext.getAppContext().addOnlineUser(other);
		request.setSession(adminSession);
		run("/acrm/accredit/getOnlineUsers.action");
		assertTrue(((java.util.List<?>) request.getAttribute("onlineUsers")).contains(other));
		run("/acrm/accredit/forceLogout.action", "userID", "accother");
		assertNull(SmartCRMAppContext.getAppContext().getOnlineUser("accother"));
		assertEquals("1", value("SELECT LOGOUT_TYPE FROM TBL_SYS_ACCESS_LOG WHERE LOG_ID=?", other.getLogID()));
		// Forcing out admin, the user who sent the request, also drops the token of the current
		// session.
		run("/acrm/accredit/forceLogout.action", "userID", "admin");
		assertNull(token());
	}

	public void testRefreshMenuShowsNewGrant() throws Exception {
		admin();
		String pass = newUser("accmenu");
		sql("UPDATE TBL_SYS_USERS SET FORCE_NEWPASS='0' WHERE USER_ID=?", "accmenu");
		// Only function 1004 is granted, so the login sees one first-level menu and no 1003.
		run("/acrm/accredit/user/userAssignFunctionSave.action", "userID", "accmenu", "assignedFuncs", "1004");
		request.setSession(new MockHttpSession(servletContext));
		run("/login.action", "userID", "accmenu", "pass", pass);
		assertEquals(1, token().getFirstLevelFunctions().size());
		assertFalse(token().getThirdLevelFuncTreeXML().get("10").contains("1003"));
		// The grant is written straight into the table, so only a refresh can bring 1003 into the
		// token; refreshMenu rebuilds it without a new login and forwards to the menu page.
		sql("INSERT INTO TBL_SYS_USER_FUNCS (USER_ID, FUNC_ID) VALUES (?, '1003')", "accmenu");
		run("/acrm/accredit/refreshMenu.action");
		assertEquals("/acrm/menu/dhtmlxMenu.jsp", request.getAttribute("forwardPath"));
		assertTrue(token().getThirdLevelFuncTreeXML().get("10").contains("1003"));
	}

	public void testRefreshUserMessage() throws Exception {
		// With nobody logged in, the action writes an empty output instead of forwarding.
		run("/acrm/accredit/refreshUserMessage.action");
		assertEquals("", request.getAttribute("output"));
		admin();
		run("/acrm/accredit/refreshUserMessage.action");
		assertEquals("/acrm/commons/RefreshRTMessage.jsp", request.getAttribute("forwardPath"));
	}

	public void testRefreshAllCache() throws Exception {
		admin();
		run("/acrm/accredit/refreshAllCache.action");
		assertNotNull(request.getAttribute("PAGE_PROMPT_MESSAGE"));
		assertNotNull(SmartCRMAppContext.getAppContext().getGroupMapKeyByGroupID().get("01"));
	}

	public void testActionWithoutRecentActivityAsksForLogin() throws Exception {
		admin();
		// Moving admin's logged actions four hours back makes the next action refuse to run and
		// drop the session token.
		sql("UPDATE TBL_SYS_ACTION_LOG SET ACTION_TIME = ACTION_TIME - interval '4 hours' WHERE ACTION_BY='admin'");
		run("/acrm/accredit/role/list.action");
		assertNull(request.getAttribute("roleList"));
		assertNull(token());
	}

	public void testSessionFilterRedirectsWhenNotLoggedIn() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "GET", "/acrm/accredit/role/list.action");
		req.setServerName("localhost");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// A one-element array lets the anonymous chain set a flag the test reads, since captured
		// locals cannot be reassigned.
		final boolean[] passed = { false };
		FilterChain chain = new FilterChain() {
			public void doFilter(ServletRequest r, ServletResponse s) {
				passed[0] = true;
			}
		};
		new SessionFilter().doFilter(req, resp, chain);
		assertFalse(passed[0]);
		assertTrue(resp.getRedirectedUrl().contains("/acrm/commons/ReloginPrompt.jsp"));
		// The ";login" path parameter on the servlet URI does not get a request without a session
		// through.
		req.setRequestURI("/servlet/FileDownloadServlet;login");
		req.setServletPath("/servlet");
		new SessionFilter().doFilter(req, new MockHttpServletResponse(), chain);
		assertFalse(passed[0]);
		req.setRequestURI("/login.action");
		req.setServletPath("/login.action");
		// login.action passes without a session, so the chain is called.
		new SessionFilter().doFilter(req, resp, chain);
		assertTrue(passed[0]);
		// The flag is reset before the last case, which checks that host name "crm" changes
		// nothing for a protected path.
		passed[0] = false;
		req.setServerName("crm");
		req.setRequestURI("/acrm/accredit/role/list.action");
		req.setServletPath("/acrm/accredit/role/list.action");
		new SessionFilter().doFilter(req, new MockHttpServletResponse(), chain);
		assertFalse(passed[0]);
	}

	public void testSessionEndLogsOut() throws Exception {
		AuthorToken token = admin();
		SmartCRMAppContext.getAppContext().addOnlineUser(token);
		// Destroying the session must remove admin from the registry and log logout type "3".
		new SessionListener().sessionDestroyed(new HttpSessionEvent(request.getSession()));
		assertNull(SmartCRMAppContext.getAppContext().getOnlineUser("admin"));
		assertEquals("3", value("SELECT LOGOUT_TYPE FROM TBL_SYS_ACCESS_LOG WHERE LOG_ID=?", token.getLogID()));
	}
}

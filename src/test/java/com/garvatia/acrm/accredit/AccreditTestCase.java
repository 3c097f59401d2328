package com.garvatia.acrm.accredit;

import com.garvatia.acrm.AcrmTestCase;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;

/** Helpers of the accredit tests: each call is a new request in the same session. */
public abstract class AccreditTestCase extends AcrmTestCase {

	/** Logs the administrator in, in the session of the request. */
	protected AuthorToken admin() throws Exception {
		login("admin", "admin123");
		return token();
	}

	protected AuthorToken token() {
		return (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
	}

	/** Adds a user as the administrator does; more parameters go first and win. Returns the first password shown. */
	protected String newUser(String userID, String... more) throws Exception {
		String[] params = { "operFlag", "add", "userID", userID, "userName", "N " + userID, "userLevel", "1", "pwdPolicy", "-1" };
		String[] all = new String[more.length + params.length];
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(params, 0, all, more.length, params.length);
		run("/acrm/accredit/user/save.action", all);
		return shownPass();
	}

	/** The password at the end of the prompt the page shows; null without a prompt. */
	protected String shownPass() {
		String prompt = (String) request.getAttribute("PAGE_PROMPT_MESSAGE");
		return prompt == null ? null : prompt.substring(prompt.lastIndexOf(' ') + 1);
	}

	protected void sql(String sql, Object... args) {
		db.update(sql, args);
	}
}

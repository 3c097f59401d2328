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

	/** Adds a user as the administrator does (first password 123456); more parameters go first and win. */
	protected void newUser(String userID, String... more) throws Exception {
		String[] params = { "operFlag", "add", "userID", userID, "userName", "N " + userID, "userLevel", "1", "pwdPolicy", "-1" };
		String[] all = new String[more.length + params.length];
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(params, 0, all, more.length, params.length);
		run("/acrm/accredit/user/save.action", all);
	}

	protected void sql(String sql, Object... args) {
		db.update(sql, args);
	}
}

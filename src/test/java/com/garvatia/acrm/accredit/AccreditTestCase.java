package com.garvatia.acrm.accredit;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.garvatia.acrm.AcrmTestCase;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SpringContextUtil;

/** Helpers of the accredit tests: each call is a new request in the same session. */
public abstract class AccreditTestCase extends AcrmTestCase {

	/** Runs an action as a new request with the given name/value pairs and returns that request. */
	protected MockHttpServletRequest run(String uri, String... params) throws Exception {
		MockHttpServletRequest next = new MockHttpServletRequest(servletContext);
		next.setSession(request.getSession());
		request = next;
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		execute(uri);
		return request;
	}

	/** Logs the administrator in, in a new session. */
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

	protected String value(String sql, Object... args) {
		List<Map<String, Object>> rows = new JdbcTemplate((DataSource) SpringContextUtil.getBean("dataSource")).queryForList(sql, args);
		return rows.isEmpty() ? null : String.valueOf(rows.get(0).values().iterator().next());
	}

	protected void sql(String sql, Object... args) {
		new JdbcTemplate((DataSource) SpringContextUtil.getBean("dataSource")).update(sql, args);
	}
}

/*
 * Wraps each HTTP request in MyLocaleWrapper and passes it down the filter chain. After the chain
 * returns, it records the page or action that a logged-in user reached. The record is a row in
 * TBL_SYS_ACTION_LOG holding a sequence ID, the current time, the user ID, the Referer header and
 * the requested URL. Any exception thrown while logging is caught and printed, so it does not
 * change the response already produced.
 */
package com.garvatia.acrm.i18n;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 国际化访问过滤器类
 */
public class I18nFilter implements Filter {
	public void destroy() {
		
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest r = (HttpServletRequest) req;
		// The wrapper, not the raw request, goes down the chain, so later filters and servlets see
		// the wrapper.
		MyLocaleWrapper request = new MyLocaleWrapper(r);
		filterChain.doFilter(request, resp);
		// Logging runs only after the chain has handled the request, so the recorded time is when
		// handling finished.
		try {
			AuthorToken authorToken = (AuthorToken) request.getSession(
					).getAttribute("SESSION_AUTHOR_TOKEN");
			if (authorToken != null) {
				String destURL = request.getRequestURL().toString();
				// Only URLs containing .action or .jsp are logged, apart from the two refresh
				// endpoints; e.g. /acrm/x/list.action is logged, /acrm/css/a.css is not.
				if (destURL.indexOf("/acrm/commons/RefreshRTMessage.jsp") <0
						&& destURL.indexOf("/acrm/accredit/refreshUserMessage.action") < 0
						&& (destURL.indexOf(".action") >-1||destURL.indexOf(".jsp") >-1)){
					ISequenceService sequenceService = (ISequenceService) SpringContextUtil
							.getBean("sequenceService");
					IJDBCService jdbcService = (IJDBCService) SpringContextUtil
							.getBean("jdbcService");
					String logID = sequenceService.getNewSeq(
							"TBL_SYS_ACTION_LOG",1);
					String actionTime = SmartCRMAppContext.getDbConvert(
							).convertDate(DateTimeUtil.convertDateToStr(new Date()));
					String actionBy = authorToken.getUserID();
					// A request with no Referer header gives null here, which escapeSql keeps and
					// StringBuilder.append writes as the text null.
					String sourceURL = request.getHeader("Referer");
					StringBuilder logSql = new StringBuilder();
					logSql.append("INSERT INTO TBL_SYS_ACTION_LOG(");
					logSql.append("ID,");
					logSql.append("ACTION_TIME,");
					logSql.append("ACTION_BY,");
					logSql.append("SOURCE_URL,");
					logSql.append("DEST_URL");
					logSql.append(") VALUES('");
					logSql.append(logID).append("',");
					// actionTime is appended without quotes, so the string from convertDate goes
					// into the statement as it is.
					logSql.append(actionTime).append(",'");
					logSql.append(actionBy).append("','");
					logSql.append(escapeSql(sourceURL)).append("','");
					logSql.append(escapeSql(destURL)).append("');");
					jdbcService.executeSQL(logSql.toString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 转义SQL字符串中的单引号，防止请求头或地址中的内容破坏语句
	private static String escapeSql(String value) {
		// Null passes through unchanged; e.g. a URL containing it's becomes it''s inside the
		// quoted literal.
		return value == null ? null : value.replace("'", "''");
	}

	public void init(FilterConfig arg0) throws ServletException {

	}
}

/*
 * Gates Struts actions on a signed-in and recently active session. A fixed set of URI endings
 * (login, logout, message refresh, password change, forced logout) passes straight through. For
 * others, the session must hold an author token and the user must have an action-log row within
 * the last 180 minutes. On failure, regular requests get the "login" result and Ajax requests get
 * no result name.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class OSInterceptor extends AbstractInterceptor 
{
	@Override
	public void init()
	{
		super.init();
	}

	public String intercept(ActionInvocation invocation) throws Exception
	{
	    HttpServletRequest request = ServletActionContext.getRequest();
	    // Drops ";"-prefixed path parameters so suffix checks match, e.g.
	    // "/app/login.action;jsessionid=X1" becomes "/app/login.action".
	    String path = request.getRequestURI().replaceAll(";[^/]*", "");
		if (path.endsWith("login.action") 
		        || path.endsWith("logout.action")
		        || path.endsWith("accredit/refreshUserMessage.action")//在线消息
		        || path.endsWith("accredit/changePassSave.action")//更改密码
		        || path.endsWith("accredit/forceLogout.action")
		        || path.endsWith("portal/refreshUserMessage.action")//在线消息
		        || path.endsWith("portal/changePassSave.action")//更改密码
		        || path.endsWith("portal/forceLogout.action"))
		{
			return invocation.invoke();
		}
		else
		{
			ActionContext ctx = invocation.getInvocationContext();
			Map<String,Object> session = ctx.getSession();

			if (this.accessControl(session))
			{
				return invocation.invoke();
			}
			else
			{
				// Ajax calls are identified by the X-Requested-With header and get null rather
				// than the "login" result.
				if (("XMLHttpRequest").equalsIgnoreCase(request.getHeader("X-Requested-With")))
				{
					return null;
				}
				else
				{
					return "login";
				}
			}
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Example: at 12:00 the cutoff is 09:00 (180 × 60000 ms earlier); with no row by this user
	 * after it, the token and the "_const_cas_assertion_" attribute are removed and access is
	 * denied. The long literal 60000L keeps the millisecond product from overflowing int.
	 */
	private boolean accessControl(Map<String,Object> session) throws Exception
	{
		AuthorToken authorToken = (AuthorToken)session.get("SESSION_AUTHOR_TOKEN");
		if (authorToken == null)
			return false;
		String userID = authorToken.getUserBean().getUserID();
		//验证操作超时
		IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		int controlMinutes = 180;
		// The formatted cutoff is passed through the application's database converter to produce
		// the date expression used in the SQL comparison.
		String actionTime = SmartCRMAppContext.getDbConvert().convertDate(DateTimeUtil.convertDateToStr(new Date(System.currentTimeMillis()-60000L*controlMinutes)));
		String logSql = "SELECT ACTION_TIME FROM TBL_SYS_ACTION_LOG WHERE ACTION_BY='"+userID+"' AND ACTION_TIME >"+actionTime;
		List<Map<String,Object>> list = jdbcService.selectForList(logSql);
		if (list.size()==0)
		{
        	session.remove("SESSION_AUTHOR_TOKEN");
        	session.remove("_const_cas_assertion_");
			return false;
		}
		return true;
	}
}

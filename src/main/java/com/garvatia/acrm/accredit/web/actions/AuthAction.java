/*
 * Backs a Struts action for signed-in users: logging out, rebuilding the menu tree, listing and
 * forcing out online users, refreshing real-time messages and reloading application-wide caches.
 * The methods share two stores: the session attribute "SESSION_AUTHOR_TOKEN" and the online-user
 * registry held in SmartCRMAppContext. Logouts stamp the user's access-log record through
 * logService, located by the token's log ID. Page-rendering methods pick a project-specific JSP
 * when the session names a project whose copy exists on disk, and hand the chosen path to the view
 * as the "forwardPath" request attribute.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.model.beans.AccessLogBean;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.accredit.services.iface.ILogService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 功能：权限控制下已登录用户的一些操作,如logout方法。<br>
 */
public class AuthAction extends ActionSupport
{
	private static Logger logger = Logger.getLogger(AuthAction.class);
	private static final long serialVersionUID = 6847652896203986731L;

	/**
	 * Injected through the setter; logout, forceLogout and refreshAllCache's forced branch
	 * dereference logService, and refreshMenu uses accreditService and treeService, so they stay
	 * null until set.
	 */
	private IAccreditService accreditService = null;

	private ILogService logService = null;
    
    private ITreeService treeService = null;

	public AuthAction()
	{
		super();
	}

    public IAccreditService getAccreditService() {
        return accreditService;
    }

    public void setAccreditService(IAccreditService accreditService) {
        this.accreditService = accreditService;
    }

    public ILogService getLogService() {
        return logService;
    }

    public void setLogService(ILogService logService) {
        this.logService = logService;
    }

    public ITreeService getTreeService() {
        return treeService;
    }

    public void setTreeService(ITreeService treeService) {
        this.treeService = treeService;
    }

    /**
     * Resolves the token from the session first and falls back to the online registry by the
     * "userID" parameter; with neither it returns SUCCESS without touching any log. It removes
     * only the session attribute and leaves the registry entry in place.
     */
    public String logout() throws Exception
	{
	    HttpServletRequest request = ServletActionContext.getRequest();
        String userID = request.getParameter("userID");
        
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        if(authorToken==null){
        	authorToken = SmartCRMAppContext.getAppContext().getOnlineUser(userID);
        }
        if(authorToken == null){
        	return SUCCESS;
        }
		// A missing access-log record is skipped silently, so logout still clears the session.
		AccessLogBean accessLog = this.logService.getAccessLog(authorToken.getLogID());
		if (accessLog != null)
		{
			accessLog.setLogoutType(Constants.LOGOUT_TYPE_NORMAL);
			accessLog.setLogoutTime(new Date());
			this.logService.updateAccessLog(accessLog);
		}
		// Without this token the interceptor's access check fails on the next request.
		request.getSession().removeAttribute("SESSION_AUTHOR_TOKEN");
		return SUCCESS;
	}

	/**
	 * The token is read from the session and passed to loadMenuTree unchecked, together with a map
	 * of every function node keyed by node ID.
	 */
	public String refreshMenu() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		List<FunctionBean> allFuncList = this.treeService.getAllNodes(FunctionBean.class);
		Map<String,FunctionBean> allFuncMap = new HashMap<String,FunctionBean>();
		// Synthetic root under key "0" with a localized name; it is put before the loop, so a
		// fetched node whose ID is "0" would replace it.
		FunctionBean rootFunc = new FunctionBean();
		rootFunc.setNodeID("0");
		rootFunc.setNodeName(getText("common.module.functions"));
		rootFunc.setNodeOrder(1);
		allFuncMap.put("0", rootFunc);
		for (int i=0; i<allFuncList.size(); i++)
		{
			allFuncMap.put(allFuncList.get(i).getNodeID(), allFuncList.get(i));
		}
		this.accreditService.loadMenuTree(authorToken,allFuncMap);
		String forwardPath = "/acrm/menu/dhtmlxMenu.jsp";
        String projectCode = (String)request.getSession().getAttribute("SESSION_PROJECT_CODE");
        // Example: project code "abc" checks rootPath+"abc/menu/dhtmlxMenu.jsp" on disk and, if
        // found, forwards to "/abc/menu/dhtmlxMenu.jsp"; a blank code or a missing file keeps the
        // default path.
        if (!Tools.isBlank(projectCode)) 
        {
        	String rootPath = ServletActionContext.getServletContext().getRealPath("/");
        	String fullName = rootPath+projectCode+"/menu/dhtmlxMenu.jsp";
            if (FileUtil.isFileExists(fullName) )
            {
                forwardPath = "/"+projectCode+"/menu/dhtmlxMenu.jsp";
            }
        }
        request.setAttribute("forwardPath", forwardPath);
		return "success";
	}

	public String getOnlineUsers() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		List<AuthorToken> onlineUsers = SmartCRMAppContext.getAppContext().getOnlineUsers();
		request.setAttribute("onlineUsers",onlineUsers);
		return "success";
	}

	/*
	 * (1)强制在线用户退出  (2)如果是当前会话用户，则重定向到login，否则清除Cache中用户信息
	 */
	public String forceLogout() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();
		// A log entry is written only when the target is in the online registry; the logout user
		// ID recorded is the target's own ID.
		String userID = request.getParameter("userID");
		//在线用户
		AuthorToken user = SmartCRMAppContext.getAppContext().getOnlineUser(userID);
		if (user != null)
		{
			AccessLogBean accessLog = this.logService.getAccessLog(user.getLogID());
			if (accessLog != null)
			{
				accessLog.setLogoutType(Constants.LOGOUT_TYPE_FORCELOGOUT);
				accessLog.setLogoutTime(new Date());
				accessLog.setLogoutUserID(user.getUserID());
				this.logService.updateAccessLog(accessLog);
			}
		}
		AuthorToken curAuthorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        // A null "userID" parameter never equals the session's ID, so that request falls to the
        // else branch. When the target is the caller, only the session token is removed and the
        // registry entry is left.
        if( curAuthorToken != null && curAuthorToken.getUserID().equals(userID)){
            request.getSession().removeAttribute("SESSION_AUTHOR_TOKEN");
            return "login";
        }else{
            SmartCRMAppContext.getAppContext().removeOnlineUser(userID);
            return SUCCESS;
            
        }
	}

    public String refreshUserMessage() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        // A missing session token yields the "overtime" result with an empty "output" attribute
        // instead of the message maps.
        AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        if(authorToken!=null)
        {
        	request.setAttribute("userMsgMap", authorToken.getUserMsgMap());
        	request.setAttribute("groupMsgMap", authorToken.getGroupMsgMap());
            String forwardPath = "/acrm/commons/RefreshRTMessage.jsp";
            String projectCode = (String)request.getSession().getAttribute("SESSION_PROJECT_CODE");
            if (!Tools.isBlank(projectCode)) 
            {
            	String rootPath = ServletActionContext.getServletContext().getRealPath("/");
            	String fullName = rootPath+projectCode+"/commons/RefreshRTMessage.jsp";
                if (FileUtil.isFileExists(fullName) )
                {
                    forwardPath = "/"+projectCode+"/commons/RefreshRTMessage.jsp";
                }
            }
            request.setAttribute("forwardPath", forwardPath);
            return "success";
        }
        else
        {
            request.setAttribute("output", ""); 
            return "overtime";
        }
    }
    
    /**
     * With a non-empty "force" parameter, first ends the caller's session token and force-logs out
     * every online user. It then reloads caches in this order: params, regions, countries, groups,
     * users, holidays. Beans come from the Spring context by name rather than from the injected
     * fields.
     */
    public String refreshAllCache() throws Exception
    {
        HttpServletRequest request = ServletActionContext.getRequest();
        
        if(request.getParameter("force")!=null&&request.getParameter("force").length()>0){
        	request.getSession().removeAttribute("SESSION_AUTHOR_TOKEN");
        	//在线用户
    		List<AuthorToken> authorTokens = SmartCRMAppContext.getAppContext().getOnlineUsers();
    		AuthorToken authorToken = null;
    		for (int i=0;i<authorTokens.size();i++) {
    			authorToken = authorTokens.get(i);
    			AccessLogBean accessLog = this.logService.getAccessLog(authorToken.getLogID());
    			if (accessLog != null)
    			{
    				accessLog.setLogoutType(Constants.LOGOUT_TYPE_FORCELOGOUT);
    				accessLog.setLogoutTime(new Date());
    				accessLog.setLogoutUserID(authorToken.getUserID());
    				this.logService.updateAccessLog(accessLog);
    			}
    			SmartCRMAppContext.getAppContext().removeOnlineUser(authorToken.getUserID());
    		}
    		
        }
        
        IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
        SmartCRMAppContext.getAppContext().loadParams_New(jdbcService);
        logger.info("\nreloadParams successed!");
        ITreeService treeService = (ITreeService)SpringContextUtil.getBean("treeService");
        SmartCRMAppContext.getAppContext().loadRegions(treeService);
        logger.info("\nreloadRegions successed!");
        // Countries, groups and users are cleared before loading, so a failure while loading
        // leaves that cache empty.
        SmartCRMAppContext.getAppContext().getMapCountryCode().clear();
        SmartCRMAppContext.getAppContext().loadCountrys(jdbcService);
        logger.info("\nreloadCountrys successed!");
        try {
        	SmartCRMAppContext.getAppContext().getGroupMapKeyByGroupID().clear();
        	SmartCRMAppContext.getAppContext().loadGroups(treeService);
            logger.info("\nreloadGroups successed!");
		} catch (Exception e) {
			logger.info("\nreloadGroups failed:"+e.getMessage());
			throw e;
		}
		try {
			IAccreditService accreditService = (IAccreditService)SpringContextUtil.getBean("accreditService");
	        SmartCRMAppContext.getAppContext().clearUserCache();
	        SmartCRMAppContext.getAppContext().loadUsers(accreditService);
	        logger.info("\nreloadUsers successed!");
		}catch (Exception e) {
			logger.info("\nreloadUsers failed:"+e.getMessage());
			throw e;
		}
        SmartCRMAppContext.getAppContext().reloadHolidayMap(jdbcService);
        logger.info("\nreloadHolidayMap finished!");
        request.setAttribute("PAGE_PROMPT_MESSAGE", getText("common.sys.refreshCache.success"));  // 缓存更新成功
        
        return SUCCESS;
    }
}

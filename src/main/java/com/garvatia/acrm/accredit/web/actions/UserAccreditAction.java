/*
 * Struts action that logs users in, changes and resets passwords, and switches a user's account
 * status and password status, saving these flags on UserBean through accreditService. Each public
 * action reads its parameters from the current servlet request. It reports problems as an
 * errorMessage map or a PAGE_ERROR_MESSAGE or PAGE_PROMPT_MESSAGE request attribute, and returns a
 * result name such as success, error, input, changePass, hadLogin or login. Login checks the user
 * record, status flags, password hash, forced change, expiry and online state. It then builds an
 * AuthorToken, stores it in the session under SESSION_AUTHOR_TOKEN, and changePassSave later reads
 * it from there.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.AccreditConstants;
import com.garvatia.acrm.accredit.model.beans.AccessLogBean;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserLoginFailedBean;
import com.garvatia.acrm.accredit.model.beans.UserPassLogBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.accredit.services.iface.ILogService;
import com.garvatia.acrm.accredit.services.iface.IUserAccreditService;
import com.garvatia.acrm.accredit.util.AccreditUtil;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.taskmanager.TaskController2;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.opensymphony.xwork2.ActionSupport;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * <pre>
 * Title: 处理用户认证的Action类，实现用户登录动作。
 * </pre>
 * 
 */
public class UserAccreditAction extends ActionSupport {
	Logger logger = Logger.getLogger(UserAccreditAction.class);

	private static final long serialVersionUID = 3152575397737957458L;

	/**
	 * Injected through its setter like the other service fields; the actions dereference these
	 * fields without null checks, so they must be wired before any action runs.
	 */
	private IAccreditService accreditService = null;

	private ITreeService treeService = null;

	private ISequenceService sequenceService = null;

	private IUserAccreditService userAccreditService = null;

	private ILogService logService = null;

	private IJDBCService jdbcService = null;

	/**
	 * @return the logService
	 */
	public ILogService getLogService() {
		return logService;
	}

	/**
	 * @param logService
	 *            the logService to set
	 */
	public void setLogService(ILogService logService) {
		this.logService = logService;
	}

	/**
	 * @return the userAccreditService
	 */
	public IUserAccreditService getUserAccreditService() {
		return userAccreditService;
	}

	/**
	 * @param userAccreditService
	 *            the userAccreditService to set
	 */
	public void setUserAccreditService(
			IUserAccreditService userAccreditService) {
		this.userAccreditService = userAccreditService;
	}

	/**
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * @param sequenceService
	 *            the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * @return the accreditService
	 */
	public IAccreditService getAccreditService() {
		return accreditService;
	}

	/**
	 * @param accreditService
	 *            the accreditService to set
	 */
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	/**
	 * @return the treeService
	 */
	public ITreeService getTreeService() {
		return treeService;
	}

	/**
	 * @param treeService
	 *            the treeService to set
	 */
	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	/**
	 * @return the jdbcService
	 */
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * @param jdbcService
	 *            the jdbcService to set
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	/**
	 * 用户启用
	 * 
	 * @return
	 * @throws Exception
	 */
	public String userEnable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String userID = request.getParameter("userID");

		try {
			if (Tools.isBlank(userID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "userID" }));
				return "error";
			}

			// The returned bean is used directly; any exception thrown by the lookup or update is
			// caught below, and its message is shown as PAGE_ERROR_MESSAGE.
			UserBean userBean = accreditService.getUser(userID);
			// Status "1" is the enabled value; login refuses only status "0".
			userBean.setStatus("1");

			accreditService.updateUser(userBean);
			return "success";

		} catch (Exception ex) {

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

	}

	/**
	 * 用户禁用
	 * 
	 * @return
	 * @throws Exception
	 */
	public String userDisable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String userID = request.getParameter("userID");
		try {
			if (Tools.isBlank(userID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "userID" }));
				return "error";
			}
			UserBean userBean = accreditService.getUser(userID);
			// Status "0" is the value login checks before it refuses entry with the user.disable
			// message.
			userBean.setStatus("0");

			accreditService.updateUser(userBean);
			return "success";

		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * Only returns success so the result mapping can show the page; no data is prepared here.
	 */
	public String changePass() throws Exception {
		return "success";
	}

	/**
	 * 用户修改密码
	 */
	public String changePassSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 是否是登录后修改密码
		String operFlag = request.getParameter("operFlag");
		// 页面输入值
		String userID = request.getParameter("userID");
		String oldPass = request.getParameter("oldPass");
		String newPass1 = request.getParameter("newPass1");
		String newPass2 = request.getParameter("newPass2");
		Map<String, String> errorMessage = new HashMap<String, String>();
		UserBean user = null;
		try {
			// A session token's userID overrides the request parameter, so a logged-in user can
			// only change their own password. The request value is used only when no token is in
			// the session, as after login sends a user to a forced change.
			AuthorToken authorToken = (AuthorToken) request.getSession()
					.getAttribute("SESSION_AUTHOR_TOKEN");
			String currUserID = userID;
			if (authorToken != null) {
				currUserID = authorToken.getUserID();
			}
			// Echoed back so the page can show the user again when it is redisplayed with errors.
			request.setAttribute("userID", currUserID);

			// 校验页面输入是否为空
			if (oldPass == null || oldPass.length() == 0
					|| "null".equals(oldPass)) {
				errorMessage.put("oldPass",
						getText("user.validate.changePass.oldPass.required"));
			}
			if (newPass1 == null || newPass1.length() == 0
					|| "null".equals(newPass1)) {
				errorMessage.put("newPass1",
						getText("user.validate.changePass.newPass1.required"));
			}
			if (newPass2 == null || newPass2.length() == 0
					|| "null".equals(newPass2)) {
				errorMessage.put("newPass2",
						getText("user.validate.changePass.newPass2.required"));
			}
			if (errorMessage != null && errorMessage.size() > 0) {
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("operFlag", operFlag);
				// 重新进入页面修改密码
				return INPUT;
			}

			// 获取用户数据
			user = accreditService.getUser(currUserID);
			if (user == null) {
				return ERROR;
			}
			// 校验原密码是否正确
			String hashPass = AccreditUtil.encodePass(currUserID, oldPass);
			if (!hashPass.equals(user.getHashPass())) {
				errorMessage.put("oldPass",
						getText("user.validate.changePass.oldPass.error"));
			} else if (!newPass1.equals(newPass2)) {
				// 校验两次密码是否相同
				errorMessage.put("newPass2",
						getText("user.validate.changePass.two.noMatch"));
			} else {
				// 校验新密码长度范围，密码是否包含用户名及密码字符规则
				validatePassword(errorMessage, newPass1, currUserID);
			}
			if (errorMessage.size() != 0) {
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("operFlag", operFlag);
				// 重新进入页面修改密码
				return INPUT;
			}

			// hashPass is reused for the new password. History comparison works because both sides
			// come from encodePass(userID, pass).
			hashPass = AccreditUtil.encodePass(currUserID, newPass1);
			List<UserPassLogBean> passLogList = userAccreditService
					.getUserPassLogList(currUserID);
			if (passLogList != null && passLogList.size() > 0) {

				// 校验最近五次使用过的密码
				for (int i = 0; i < passLogList.size() && i < 5; i++) {
					UserPassLogBean passLog = passLogList.get(i);
					if (passLog.getHashPass().equals(hashPass)) {
						errorMessage.put("newPass1",
								getText("accredit.auth.error.pass.alreadyUsed"));
						request.setAttribute("errorMessage", errorMessage);
						request.setAttribute("operFlag", operFlag);
						// 重新进入页面修改密码
						return INPUT;
					}
				}
			}

			// 设置用户新密码
			user.setHashPass(hashPass);
			// Clearing the flag stops login from redirecting this user to changePass.
			user.setForceNewpass("0");
			accreditService.updateUser(user);

			// 登录密码日志
			UserPassLogBean passLog = new UserPassLogBean();
			// The sequence value is parsed by Long.valueOf, so a non-numeric value throws and is
			// handled by the catch below.
			long passLogID = Long.valueOf(sequenceService.getNewSeq(
					"TBL_SYS_USER_PASSLOG", 1));

			passLog.setPassLogID(passLogID);
			passLog.setHashPass(user.getHashPass());
			passLog.setLastChange(new Date());
			passLog.setUserID(user.getUserID());

			userAccreditService.addUserPassLog(passLog);
			// Keeps the session's stored hash in step with the new password.
			if (authorToken != null) {
				authorToken.setPass(hashPass);
			}
			request.setAttribute("PAGE_PROMPT_MESSAGE",
					getText("user.msg.editPass.success"));

		} catch (Exception e) {
			logger.error("", e);
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return ERROR;
		}
		// 首次登录修改密码成功的话，返回登录页面，重新登录
		if ("firstLogin".equals(operFlag)) {
			return "login";
		} else {
			return SUCCESS;
		}
	}

	/**
	 * 校验密码规则
	 * 
	 * @param errorMessage
	 * @param pwd
	 * @param userID
	 */
	private void validatePassword(Map<String, String> errorMessage, String pwd,
			String userID) {
		// 判断用户密码长度是否在6-14位
		if (pwd == null || (pwd.length() < 6 || pwd.length() > 14)) {
			// Adds at most one error, under newPass1. Length is checked first, so a 5- or
			// 15-character password gets overLen. Next comes containing the user ID anywhere, e.g.
			// userID "amy" with "xamy12345". Last come AccreditUtil.checkPassword's character
			// rules.
			errorMessage.put("newPass1",
					getText("accredit.auth.error.pass.overLen"));
		} else {
			if (pwd.indexOf(userID) >= 0) {
				errorMessage.put("newPass1",
						getText("accredit.auth.error.pass.style.error1"));
			} else if (!AccreditUtil.checkPassword(pwd)) {
				errorMessage.put("newPass1",
						getText("accredit.auth.error.pass.style.error2"));
			}
		}
	}

	/**
	 * 重置密码,输入初始密码
	 */
	public String resetPass() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String userID = request.getParameter("userID");
		UserBean user = null;
		try {
			user = accreditService.getUser(userID);
			if (user == null) {
				return ERROR;
			}
			// The plain initial password is placed in hashPass and then passed to
			// AccreditUtil.encodePass(user) before updateUser, so these calls must stay in this
			// order. The plain value is also shown to the operator in the prompt.
			String initPass = AccreditUtil.newInitialPass();
			user.setHashPass(initPass);
			// forceNewpass "1" makes the next login go to changePass, and pwdStatus "1" lifts a
			// password lock set by loginFailed.
			user.setForceNewpass("1");
			user.setPwdStatus("1");
			AccreditUtil.encodePass(user);
			accreditService.updateUser(user);
			request.setAttribute("PAGE_PROMPT_MESSAGE", getText("user.msg.initPass", new String[] { userID, initPass }));

			// 清除相应的登录错误记录,重新赋予3次输入密码的机会
			userAccreditService.deleteUserLoginFailed(userID);
		} catch (Exception e) {
			logger.error("", e);
			request.setAttribute("PAGE_ERROR_MESSAGE", e.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * 密码启用
	 * 
	 * @return
	 * @throws Exception
	 */
	public String pwdEnable() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String userID = request.getParameter("userID");

		try {
			if (Tools.isBlank(userID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "userID" }));
				return "error";
			}

			UserBean userBean = accreditService.getUser(userID);
			// Same unlocking as resetPass, but the existing password is kept.
			userBean.setPwdStatus("1");

			accreditService.updateUser(userBean);
			userAccreditService.deleteUserLoginFailed(userID);
			return "success";

		} catch (Exception ex) {

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}

	}

	/** 用户登录 */
	public String login() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		String userID = request.getParameter("userID");
		String pass = request.getParameter("pass");
		String ssiFlag = request.getParameter("ssi");
		String projectCode = request.getParameter("project");
		// Runs before input validation, so the project code is stored even for failed logins.
		// Single quotes are doubled, so o'k becomes 'o''k' in the query. Only the first row's
		// POPUP_URL is used, and blank or whitespace-only values are not stored.
		if (!Tools.isBlank(projectCode)) {
			request.getSession().setAttribute("SESSION_PROJECT_CODE",
					projectCode);
			// 转义单引号，防止SQL注入
			String strSql = new StringBuilder(
					"SELECT POPUP_URL FROM TBL_SYS_PROJECT WHERE PROJECT_CODE='")
					.append(projectCode.replace("'", "''")).append("'")
					.toString();
			List<Map<String, Object>> retList = jdbcService
					.selectForList(strSql);
			if (retList != null && retList.size() > 0) {
				String popUrl = (String) retList.get(0).get("POPUP_URL");
				if (popUrl != null) {
					popUrl = popUrl.trim();
					if (!Tools.isBlank(popUrl)) {
						request.getSession().setAttribute(
								"SESSION_PROJECT_POPURL", popUrl);
					}
				}
			}
		}

		Map<String, String> errorMessage = new HashMap<String, String>();
		if (userID == null) {
			errorMessage.put("userID",
					getText("accredit.auth.error.user.required"));
		} else {
			// Both userID and pass are trimmed, so the hash below is computed from the trimmed
			// password.
			userID = userID.trim();
			if (userID.length() == 0) {
				errorMessage.put("userID",
						getText("accredit.auth.error.user.required"));
			}
		}
		// When ssi is "true" an empty password is accepted here; the password is then skipped only
		// if the check further down matches the session's single sign-on user.
		if (!"true".equals(ssiFlag)) {
			if (pass == null) {
				errorMessage.put("pass",
						getText("accredit.auth.error.pass.required"));
			} else {
				pass = pass.trim();
				if (pass.length() == 0) {
					errorMessage.put("pass",
							getText("accredit.auth.error.pass.required"));
				}
			}
		}

		if (errorMessage.size() > 0) {
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}
		// 验证用户是否存在
		String hashPass = AccreditUtil.encodePass(userID, pass);
		UserBean user = accreditService.getUser(userID);
		if (user == null) {
			errorMessage.put("userID",
					getText("accredit.auth.error.user.notExist"));
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}
		// Checks run in this order: existence, account status, password status, password. With
		// pwdStatus "0" login is refused even with the right password until resetPass or pwdEnable
		// runs.
		if ("0".equals(user.getStatus())) {
			errorMessage.put("userID",
					getText("accredit.auth.error.user.disable"));
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}
		if ("0".equals(user.getPwdStatus())) {
			errorMessage.put("userID",
					getText("accredit.auth.error.pass.disable"));
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}

		// 校验密码是否正确,如果密码不正确,刚进行登录错误处理
		if (!("true".equals(ssiFlag) && userID.equals(getSsoUserID(request)))
				&& !hashPass.equals(user.getHashPass())) {
			return loginFailed(user, errorMessage);
		}

		// 判断第一次登陆是否需要修改密码.第一次登录时强制要求修改密码
		if (user.getForceNewpass().equals("1")) {
			// 第一次登录 跳转到修改密码
			errorMessage.put("oldPass",
					getText("accredit.auth.error.pass.first.login"));
			request.setAttribute("userID", user.getUserID());
			request.setAttribute("errorMessage", errorMessage);
			request.setAttribute("operFlag", "firstLogin");
			return "changePass";
		}

		// A negative policy disables expiry. Otherwise the policy and the newest entry's
		// lastChange go to AccreditUtil.expired, and a user with no history entries is never
		// treated as expired.
		int pwdPolicy = Integer.parseInt(user.getPwdPolicy());
		// 如果口令策略大于等于0 才会校验失效期
		if (pwdPolicy >= 0) {
			List<UserPassLogBean> passLogList = userAccreditService
					.getUserPassLogList(userID);
			if (passLogList.size() > 0) {
				UserPassLogBean latestLog = passLogList.get(0);
				if (AccreditUtil.expired(latestLog.getLastChange(), pwdPolicy)) {
					errorMessage.put("oldPass",
							getText("accredit.auth.error.pass.expired"));
					request.setAttribute("userID", user.getUserID());
					request.setAttribute("errorMessage", errorMessage);
					return "changePass";
				}
			}
		}
		// 判断该用户是否已经登录,如果是,禁止登录,只能由第一次登录的会话继续进行
		AuthorToken author = SmartCRMAppContext.getAppContext().getOnlineUser(
				userID);
		if (author != null) {
			request.setAttribute("userID", user.getUserID());
			request.setAttribute("errorMessage",
					getText("accredit.auth.error.user.logined"));
			return "hadLogin";
		}

		List<AuthorToken> onlineUsers = SmartCRMAppContext.getAppContext()
				.getOnlineUsers();
		// Counts all online tokens: with 99 online one more is admitted, with 100 the login is
		// refused.
		if (onlineUsers != null && onlineUsers.size() >= 100) {
			errorMessage.put("userID", "在线用户已达最大100，请登出部分用户后，重新登录。");
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}
		String forwardPath = "/acrm/menu/MainFrame.jsp";
		// A project-specific frame is used only if the file exists under the web root. For project
		// "abc", rootPath + "abc/menu/MainFrame.jsp" is checked and "/abc/menu/MainFrame.jsp" is
		// forwarded.
		if (!Tools.isBlank(projectCode)) {
			String rootPath = ServletActionContext.getServletContext()
					.getRealPath("/");
			String fullName = new StringBuilder(String.valueOf(rootPath))
					.append(projectCode).append("/menu/MainFrame.jsp")
					.toString();
			if (FileUtil.isFileExists(fullName)) {
				forwardPath = new StringBuilder("/").append(projectCode)
						.append("/menu/MainFrame.jsp").toString();
			}
		}

		// 恢复用户的密码状态
		user.setPwdStatus("1");
		accreditService.updateUser(user);
		userAccreditService.deleteUserLoginFailed(userID);
		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");
		if (authorToken != null) {
			// For the same user the existing token is refreshed in place and the method returns
			// early, keeping its groups, menus and access log.
			if (authorToken.getUserID().equals(userID)) {// 保持原场点不变
				authorToken.setUserBean(user);
				authorToken.setUserName(user.getUserName());
				authorToken.setPass(user.getHashPass());
				authorToken.setUserLevel(user.getUserLevel());

				request.setAttribute("forwardPath", forwardPath);
				return SUCCESS;
			} else {
				// 记录原会话的登出信息
				AccessLogBean accessLog = logService.getAccessLog(authorToken
						.getLogID());
				if (accessLog != null) {
					accessLog.setLogoutType(Constants.LOGOUT_TYPE_FORCELOGOUT);
					accessLog.setLogoutTime(new Date());
					logService.updateAccessLog(accessLog);
				}
				request.getSession().removeAttribute("SESSION_AUTHOR_TOKEN");
				request.getSession().removeAttribute("_const_cas_assertion_");
				request.getSession().invalidate();
			}
		}
		// 获取用户所属的部门
		List<GroupBean> userGroups = accreditService.getUserGroups(user
				.getUserID());

		// Keyed by node ID so the tree pass below can tell which nodes the user belongs to.
		Map<String, GroupBean> userGroupMap = new HashMap<String, GroupBean>();
		for (int i = 0; i < userGroups.size(); i++) {
			userGroupMap.put(userGroups.get(i).getNodeID(),
					userGroups.get(i));
		}
		// 获取所有的部门数据
		List<GroupBean> groupList = treeService.getAllNodes(GroupBean.class);
		GroupBean group = null;
		GroupBean parent = null;
		Map<String, GroupBean> allGroupMap = new HashMap<String, GroupBean>();
		// 虚拟的根节点
		GroupBean rootGroup = new GroupBean();
		rootGroup.setNodeID("0");
		rootGroup.setNodeName("root");
		rootGroup.setParentID("-1");
		rootGroup.setNodeOrder(1);
		rootGroup.setNodeCode("0");
		rootGroup.setIsLeaf("1");
		rootGroup.setChildrens(new ArrayList<>());
		// 根据返回的部门，拼装TREE
		groupList.add(0, rootGroup);
		allGroupMap.put("0", rootGroup);
		if (groupList != null && groupList.size() > 0) {
			for (int groupIdx = 0; groupIdx < groupList.size(); groupIdx++) {
				group = groupList.get(groupIdx);
				parent = allGroupMap.get(group.getParentID());
				allGroupMap.put(group.getNodeID(), group);
				if (parent != null) {
					parent.addNode(group);
					parent.setIsLeaf("0");
					if (userGroupMap.get(group.getNodeID()) == null) {
						parent.setRemovedChildCount(parent
								.getRemovedChildCount() + 1);
					}
				}
				group.setParent(parent);
				group.setIsLeaf("1");
			}
		}

		// 获取所有的菜单
		List<FunctionBean> allFuncList = treeService
				.getAllNodes(FunctionBean.class);
		Map<String, FunctionBean> allFuncMap = new HashMap<String, FunctionBean>();
		// Map of every function node by ID plus a synthetic root "0" named from resources;
		// loadMenuTree receives it after the token already carries groups and roles.
		FunctionBean rootFunc = new FunctionBean();
		rootFunc.setNodeID("0");
		rootFunc.setNodeName(getText("common.module.functions"));
		rootFunc.setNodeOrder(1);
		allFuncMap.put("0", rootFunc);
		for (int i = 0; i < allFuncList.size(); i++) {
			allFuncMap.put(
					allFuncList.get(i).getNodeID(),
					allFuncList.get(i));
		}
		List<RoleBean> userRoles = accreditService.getUserRoles(user
				.getUserID());
		// 创建登录日志
		AccessLogBean accessBean = new AccessLogBean();
		accessBean.setUserID(user.getUserID());
		accessBean.setLoginTime(new Date());
		accessBean.setLoginIP(ServletActionContext.getRequest().getRemoteAddr());
		accessBean.setLogoutType(Constants.LOGOUT_TYPE_NULL);
		// The log is added before the token is built because the token copies getLogID afterwards.
		logService.addAccessLog(accessBean);

		authorToken = new AuthorToken();
		authorToken.setUserBean(user);
		authorToken.setLogID(accessBean.getLogID());
		authorToken.setLoginTime(accessBean.getLoginTime());
		authorToken.setLoginIP(accessBean.getLoginIP());
		authorToken.setLogID(accessBean.getLogID());
		authorToken.setUserID(user.getUserID());
		authorToken.setUserName(user.getUserName());
		authorToken.setPass(user.getHashPass());
		authorToken.setUserLevel(user.getUserLevel());
		authorToken.setUserGroups(userGroups);
		authorToken.setUserRoles(userRoles);

		// 加载用户的可用的菜单
		accreditService.loadMenuTree(authorToken, allFuncMap);

		List<Campaign2Bean> campaign2List = accreditService
				.getUserAllBusinesses(authorToken.getUserID(), "campaign2");
		authorToken.setUserCampaign2List(campaign2List);

		Campaign2Bean campaign2 = null;
		// Clears this user's data in every campaign2 task controller that the app context returns
		// non-null.
		for (int idx = 0; idx < authorToken.getUserCampaign2List().size(); idx++) {
			campaign2 = authorToken.getUserCampaign2List().get(idx);
			TaskController2 taskController = SmartCRMAppContext.getAppContext()
					.getTaskController2(campaign2, false);
			if (taskController != null) {
				taskController.clearUserData(authorToken.getUserID());
			}
		}
		// The token goes into the session last, so it is stored only after every step above has
		// succeeded.
		request.getSession().setAttribute("SESSION_AUTHOR_TOKEN", authorToken);
		request.setAttribute("forwardPath", forwardPath);
		return SUCCESS;
	}

	/** 取得单点登录会话中已认证的用户 */
	private String getSsoUserID(HttpServletRequest request) {
		// The object under _const_cas_assertion_ is accessed by reflection through getPrincipal. A
		// name is returned only when the result is a java.security.Principal. Any reflection
		// failure is logged and gives null, so login falls back to comparing the hash.
		Object assertion = request.getSession().getAttribute(
				"_const_cas_assertion_");
		if (assertion == null) {
			return null;
		}
		try {
			Object principal = assertion.getClass().getMethod("getPrincipal")
					.invoke(assertion);
			return principal instanceof Principal ? ((Principal) principal)
					.getName() : null;
		} catch (Exception e) {
			logger.error("", e);
			return null;
		}
	}

	/** 用户登录错误处理 */
	private String loginFailed(UserBean user, Map<String, String> errorMessage)
			throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		/* 取出用户的登录错误记录 */
		List<UserLoginFailedBean> failedList = userAccreditService
				.getUserLoginFailedList(user.getUserID());
		if (failedList.size() >= AccreditConstants.LONGIN_FAILED_COUNT) {
			user.setPwdStatus("0");
			accreditService.updateUser(user);
			errorMessage.put("userID",
					getText("accredit.auth.error.user.disable"));
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		} else {
			// 插入登陆错误记录
			long loginFailedId = Long.valueOf(sequenceService.getNewSeq(
					"TBL_SYS_USER_LOGIN_FAILED", 1));
			UserLoginFailedBean userLoginFaileBean = new UserLoginFailedBean();
			userLoginFaileBean.setLoginDate(new Date());
			userLoginFaileBean.setLoginFailedId(loginFailedId);
			userLoginFaileBean.setLoginIP(request.getRemoteHost());
			userLoginFaileBean.setUserID(user.getUserID());
			userAccreditService.addUserLoginFailed(userLoginFaileBean);

			errorMessage
					.put("pass", getText("accredit.auth.error.pass.noMatch"));
			request.setAttribute("errorMessage", errorMessage);
			return INPUT;
		}
	}
}

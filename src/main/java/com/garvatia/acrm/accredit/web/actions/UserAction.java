/*
 * Struts action methods that let a logged-in operator maintain users and hand out their rights:
 * listing, editing, validating, deleting and reloading users, and assigning roles, groups,
 * functions and business items such as repository classes, reports, processes, campaigns and form
 * groups. Each method reads request parameters, calls the injected accreditService or treeService,
 * puts lists or messages on the request and returns a result name for the page flow. The
 * operator's AuthorToken in the session bounds what can be granted. Load methods split items into
 * grantable, already held and read-only sets, and save methods pass the submitted IDs on,
 * filtering role IDs first. Tree pages get XML built with dom4j from node IDs that grow by two
 * characters per level.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.model.beans.UserRoleBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.accredit.util.AccreditUtil;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.service.IData2ImportService;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.services.IReportService;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The only instance state is the two injected services; every action method reads its inputs from
 * the current request and session through ServletActionContext.
 */
public class UserAction extends ActionSupport {
	private static final long serialVersionUID = 4530915654250291100L;

	/**
	 * Set through setAccreditService before the action methods run, and none of them checks it for
	 * null. Besides the direct calls, refreshCache hands it to the application context to reload
	 * the user cache.
	 */
	private IAccreditService accreditService = null;
	/**
	 * Used for ancestor lookups by ID when the tree pages are built, and for creating, finding by
	 * code and deleting function nodes when items are published.
	 */
	private ITreeService treeService = null;

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	public ITreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	/**
	 * Checks a filled UserBean and returns a map from field name to message text; an empty map
	 * means the bean is valid. Every check runs, with no early return, so all problems are
	 * reported together, and each field keeps at most one message. save() adds a duplicate-ID
	 * message to the same map for new users.
	 */
	public Map<String, String> validateInput(UserBean user) {
		Map<String, String> errorMessage = new HashMap<String, String>();
		if (user.getUserID() == null || user.getUserID().length() == 0) {
			errorMessage.put("userID", this.getText("user.validate.userID.required"));
		} else {
			// User IDs are 2 to 32 ASCII letters, digits, underscores or dots; matches() needs the
			// whole string to fit, so ab.c_1 passes while a or a-b fails.
			Pattern pattern = Pattern.compile("[a-z0-9A-Z_.]{2,32}");
			Matcher matcher = pattern.matcher(user.getUserID());
			if (!matcher.matches()) {
				errorMessage.put("userID", this.getText("user.validate.userID.style.error"));
			}
		}

		// The name is required and may have at most 50 characters; a value of exactly 50 passes.
		if (user.getUserName() == null || user.getUserName().length() == 0) {
			errorMessage.put("userName", this.getText("user.validate.userName.required"));
		} else if (user.getUserName().length() > 50) {
			errorMessage.put("userName", this.getText("user.validate.userName.overLen"));
		}

		if (user.getUserLevel() == null) {
			errorMessage.put("userLevel", this.getText("user.validate.userLevel.required"));
		}
		// Gender, address and agent ID are optional, and only their length is checked: at most 1,
		// 256 and 10 characters.
		if (user.getGender() != null && user.getGender().length() > 1) {
			errorMessage.put("gender", this.getText("user.validate.gender.overLen"));
		}
		if (user.getAddress() != null && user.getAddress().length() > 256) {
			errorMessage.put("address", this.getText("user.validate.address.overLen"));
		}
		// Phone is optional. When given it must be 7 or 8 digits, optionally after a 3- or 4-digit
		// area code and a hyphen, and optionally followed by a hyphen and a 1- to 4-digit
		// extension. So 0571-8888888-12 and 88888888-1 pass, and 0571 8888888 fails.
		if (user.getPhone() != null && user.getPhone().length() > 0) {
			Pattern pattern = Pattern.compile("((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))");
			Matcher matcher = pattern.matcher(user.getPhone());
			if (!matcher.matches()) {
				errorMessage.put("phone", this.getText("user.validate.phone.style.error"));
			}
		}

		if (user.getMobile() != null && user.getMobile().length() > 0) {
			// Mobile is optional: an optional leading 0, then 13, 15 or 18, then nine digits. So
			// 13812345678 (11 digits) and 013812345678 pass, and 14812345678 fails.
			Pattern pattern = Pattern.compile("0?(13|15|18)\\d{9}");
			Matcher matcher = pattern.matcher(user.getMobile());
			if (!matcher.matches()) {
				errorMessage.put("mobile", this.getText("user.validate.mobile.style.error"));
			}
		}

		if (user.getEmail() != null && user.getEmail().length() > 0) {
			// The email local part is word characters joined by single hyphens or dots. The domain
			// is alphanumeric labels joined by dots or hyphens and must end with a dot and one
			// more label, so a.b@mail-x.com passes and a@b fails.
			Pattern pattern = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
			Matcher matcher = pattern.matcher(user.getEmail());
			if (!matcher.matches()) {
				errorMessage.put("email", this.getText("user.validate.email.style.error"));
			}
		}
		if (user.getAgentID() != null && user.getAgentID().length() > 10) {
			errorMessage.put("agentID", this.getText("user.validate.agentID.overLen"));
		}

		// pwdPolicy is kept as text and must parse as an int. A null, blank or non-numeric value
		// throws inside parseInt and is caught, giving the same message as 0 or any value above
		// 60. So 30 passes, and 0, 61 and abc fail.
		try {
			int pwdPolicy = Integer.parseInt(user.getPwdPolicy());
			if (pwdPolicy == 0 || pwdPolicy > 60) {
				errorMessage.put("pwdPolicy", this.getText("user.validate.pwdPlicy.style.error"));
			}
		} catch (Exception ex) {
			errorMessage.put("pwdPolicy", this.getText("user.validate.pwdPlicy.style.error"));
		}

		return errorMessage;
	}

	/**
	 * Fills the option lists for the search form and, unless operFlag is init, runs a paged user
	 * query whose results get display texts for level, site and title.
	 */
	public String list() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 获取参数
		String operFlag = request.getParameter("operFlag");
		String userID = request.getParameter("userID");
		String userName = request.getParameter("userName");
		String userLevel  = request.getParameter("userLevel");
		String userSite = request.getParameter("userSite");
		Integer nUserLevel=null;
		
		// Parsed outside the try, so a non-numeric userLevel makes the method throw instead of
		// setting PAGE_ERROR_MESSAGE. An empty value leaves the level filter null.
		if (userLevel != null && userLevel.length() > 0) {
			nUserLevel=Integer.parseInt(userLevel);
		}
		
		// The option lists are set before the init check, so both the blank search page and the
		// result page get them.
		List<ParamBean> userLevelList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_LEVEL);
		List<ParamBean> userSiteList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_SITE);
		List<ParamBean> userTitleList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_TITLE);
		
		request.setAttribute("userLevelList", userLevelList);
		request.setAttribute("userSiteList", userSiteList);
		request.setAttribute("userTitleList", userTitleList);

		// The init call only shows the blank search page: no query runs and no userList attribute
		// is set.
		if ("init".equals(operFlag)) {
			return "search";
		}
		// Paging state is read from the request, and the same Pager instance is passed to
		// getUserList.
		Pager pager = new Pager(request);

		try {
			List<UserBean> userList = accreditService.getUserList(userID, userName, nUserLevel, userSite,pager);
			if (userList!=null && userList.size()>0) {
				for (int idx=0; idx<userList.size();idx++) {
					UserBean user = userList.get(idx);
					// Codes become names through the cached parameter tables. When no entry
					// matches, the raw code text is shown instead, and a null code turns into the
					// text null through String.valueOf.
					ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
					if (param!=null) {
						user.setUserLevelDesc(param.getNodeName());
					} else {
						user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
					}
					
					param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_SITE, String.valueOf(user.getUserSite()));
					if (param!=null) {
						user.setUserSiteDesc(param.getNodeName());
					} else {
						user.setUserSiteDesc(String.valueOf(user.getUserSite()));
					}
					
					param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_TITLE, String.valueOf(user.getUserTitle()));
					if (param!=null) {
						user.setUserTitleDesc(param.getNodeName());
					} else {
						user.setUserTitleDesc(String.valueOf(user.getUserTitle()));
					}
				}
				
			}

			request.setAttribute("userList", userList);
		} catch (Exception ex) {
			// The message of a wrapped cause is preferred over the outer exception's message; most
			// handlers below follow the same pattern.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Prepares the add or edit form: four option lists plus the user bean. The bean is fetched for
	 * operFlag modify and is a new, empty bean for any other flag.
	 */
	public String load() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String operFlag = request.getParameter("operFlag");
		String userID = request.getParameter("userID");
		UserBean user = (UserBean) request.getAttribute("user");
		List<ParamBean> genderList = null;
		List<ParamBean> userLevelList = null;
		List<ParamBean> userSiteList = null;
		List<ParamBean> userTitleList = null;

		try {
			// 获取性别参数
			genderList = SmartCRMAppContext.getAppContext().getParams(
					Constants.PARAM_CLASS_GENDER);
			// 获取座席角色参数
			userLevelList = SmartCRMAppContext.getAppContext().getParams(
					Constants.PARAM_CLASS_USER_LEVEL);
			userSiteList = SmartCRMAppContext.getAppContext().getParams(
					Constants.PARAM_CLASS_USER_SITE);
			userTitleList = SmartCRMAppContext.getAppContext().getParams(
					Constants.PARAM_CLASS_USER_TITLE);

			// A user already on the request is kept and not reloaded; only when none is there is
			// one fetched or created and stored.
			if (user == null) {
				if ("modify".equals(operFlag)) {
					// If getUser returns null for an unknown ID, that null is what goes on the
					// request.
					user = accreditService.getUser(userID);
				} else {
					user = new UserBean();
				}

				request.setAttribute("user", user);
			}
			request.setAttribute("genderList", genderList);
			request.setAttribute("userLevelList", userLevelList);
			request.setAttribute("userSiteList", userSiteList);
			request.setAttribute("userTitleList", userTitleList);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}
		return SUCCESS;
	}

	/**
	 * Creates or updates a user from the posted fields. operFlag modify edits the user named by
	 * userID, personnalModify edits the logged-in user from the session token, and any other flag
	 * builds a new bean. Every posted field is copied onto the bean, so a field missing from the
	 * form becomes null. The bean is then validated and saved, and the result name routes to the
	 * group, role, user list or personal page.
	 */
	public String save() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String operFlag = request.getParameter("operFlag");
		String groupID = request.getParameter("groupID");
		String roleID = request.getParameter("roleID");
		String userID = request.getParameter("userID");
		String userName = request.getParameter("userName");
		String gender = request.getParameter("gender");
		String address = request.getParameter("address");
		String phone = request.getParameter("phone");
		String mobile = request.getParameter("mobile");
		String email = request.getParameter("email");
		String agentID = request.getParameter("agentID");
		String userLevel  = request.getParameter("userLevel");
		String agentPhone = request.getParameter("agentPhone");
		String userSite = request.getParameter("userSite");
		String userTitle = request.getParameter("userTitle");
		String pwdPolicy = request.getParameter("pwdPolicy");
		String remark = request.getParameter("remark");

		Integer nUserLevel=null;
		
		// Parsed before the try, so a non-numeric userLevel escapes as an exception. An empty
		// value leaves nUserLevel null, which validateInput then reports as required.
		if (userLevel!= null && userLevel.length() > 0) {
			nUserLevel=Integer.parseInt(userLevel);
		}
		
		try {
			UserBean user = null;

			if ("modify".equals(operFlag)) {
				user = accreditService.getUser(userID);
			} else if ("personnalModify".equals(operFlag)) {
				// The session token decides whose record is edited; on this path the posted userID
				// is ignored.
				AuthorToken sessionToken = (AuthorToken) request.getSession()
						.getAttribute("SESSION_AUTHOR_TOKEN");
				user = accreditService.getUser(sessionToken.getUserID());
			} else {
				user = new UserBean();
				// New users start with status 1; the edit paths leave status unchanged.
				user.setUserID(userID);
				user.setStatus("1");
			}
			user.setUserName(userName);
			user.setGender(gender);
			user.setAddress(address);
			user.setPhone(phone);
			user.setMobile(mobile);
			user.setEmail(email);
			user.setAgentID(agentID);
			user.setUserLevel(nUserLevel);
			user.setAgentPhone(agentPhone);
			user.setUserSite(userSite);
			user.setUserTitle(userTitle);
			user.setPwdPolicy(pwdPolicy);
			user.setRemark(remark);

			// Validation runs after all fields are copied, so a failed save can send the same bean
			// back to the form with the entered values still in it.
			Map<String, String> errorMessage = validateInput(user);
			String initPass = null;

			// Only the exact flag add gets the duplicate check and an initial password; an empty
			// userID skips the lookup because validateInput has already reported it.
			if ("add".equals(operFlag)) {
				if (userID!=null && userID.length()>0) {
					// 验证重复
					UserBean oldUser = accreditService.getUser(userID);
					if (oldUser != null) {
						errorMessage.put("userID", this.getText("user.validate.userID.repeat"));
					}
				}
				// 设置密码
				initPass = AccreditUtil.newInitialPass();
				// initPass holds the generated value before AccreditUtil.encodePass processes the
				// bean, because the prompt after addUser shows it to the operator. forceNewpass
				// and pwdStatus are both set to 1 with it.
				user.setHashPass(initPass);
				user.setForceNewpass("1");
				user.setPwdStatus("1");
				AccreditUtil.encodePass(user);
			}
			
			// On any error nothing is saved. The personal page has its own input result. The other
			// paths get the error map, the bean and the four option lists so the form can be drawn
			// again.
			if (errorMessage != null && errorMessage.size() > 0) {
				if ("personnalModify".equals(operFlag)) {
					return "personnalModifyInput";
				}
				
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("user", user);
				
				List<ParamBean> genderList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_GENDER);
				List<ParamBean> userLevelList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_LEVEL);
				List<ParamBean> userSiteList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_SITE);
				List<ParamBean> userTitleList = SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_USER_TITLE);
				request.setAttribute("genderList", genderList);
				request.setAttribute("userLevelList", userLevelList);
				request.setAttribute("userSiteList", userSiteList);
				request.setAttribute("userTitleList", userTitleList);

				return INPUT;
			}

			// 保存用户对象
			if ("modify".equals(operFlag)) {
				// modify and personnalModify update the user, and every other flag adds one. After
				// a personal update, the bean in the session token is replaced, so the session
				// sees the new values.
				accreditService.updateUser(user);
			} else if ("personnalModify".equals(operFlag)) {
				accreditService.updateUser(user);
				AuthorToken authorToken = (AuthorToken) request.getSession()
						.getAttribute("SESSION_AUTHOR_TOKEN");
				authorToken.setUserBean(user);
			} else {
				accreditService.addUser(user);
				// The prompt gets the new user ID and the generated password as its two message
				// arguments.
				request.setAttribute("PAGE_PROMPT_MESSAGE", getText("user.msg.initPass", new String[] { user.getUserID(), initPass }));
			}

			// A groupID that is empty, absent or the literal text null counts as no group. With a
			// group, a newly added user is also put into that group and the flow returns to the
			// group page. roleID is checked only when no group matched.
			if (groupID != null && groupID.length() > 0
					&& !"null".equals(groupID)) {
				if ("add".equals(operFlag)) {
					accreditService.addUserGroup(user.getUserID(), groupID);
				}
				return "group";
			}
			if (roleID != null && roleID.length() > 0
					&& !"null".equals(roleID)) {
				return "role";
			}

			if (!"personnalModify".equals(operFlag)) {
				return "user";
			} else {
				return "personnalModify";
			}

		} catch (Exception ex) {
			// Unlike the other handlers, this one prints the stack trace and shows only the outer
			// exception's message.
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
	}

	/**
	 * Loads one user with display names for level, site, gender and title, plus the user's groups
	 * and roles for the detail page.
	 */
	public String detail() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String userID = request.getParameter("userID");
		try {
            UserBean user = accreditService.getUser(userID);
			ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
			if (param!=null) {
				user.setUserLevelDesc(param.getNodeName());
			} else {
				user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
			}
			
			param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_SITE, String.valueOf(user.getUserSite()));
			if (param!=null) {
				user.setUserSiteDesc(param.getNodeName());
			} else {
				user.setUserSiteDesc(String.valueOf(user.getUserSite()));
			}
			
			// Gender has no separate description field. When an entry matches, the gender code on
			// the bean is replaced by its name; an unmatched code is left as it was.
			param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_GENDER, String.valueOf(user.getGender()));
			if (param!=null) {
				user.setGender(param.getNodeName());
			}
            
            param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_TITLE, String.valueOf(user.getUserTitle()));
            if (param!=null) {
                user.setUserTitleDesc(param.getNodeName());
            } else {
                user.setUserTitleDesc(String.valueOf(user.getUserTitle()));
            }

			// Groups and roles are read straight from the service for the userID parameter, not
			// from the loaded bean.
			List<GroupBean> userGroups = accreditService.getUserGroups(userID);
			List<RoleBean> userRoles = accreditService.getUserRoles(userID);

			request.setAttribute("user", user);
			request.setAttribute("userGroups", userGroups);
			request.setAttribute("userRoles", userRoles);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Removes the user's grants first and then the user. Routing happens only after both calls
	 * succeed, and the default result is SUCCESS.
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String userID = request.getParameter("userID");
		String groupID = request.getParameter("groupID");
		String roleID = request.getParameter("roleID");
		try {
			// 删除座席授权信息
			accreditService.deleteUserGrantByUserID(userID);
			// 删除座席
			accreditService.deleteUser(userID);

			// 判断所属类别
			if (groupID != null && groupID.length() > 0
					&& !"null".equals(groupID)) {
				return "group";
			}
			if (roleID != null && roleID.length() > 0
					&& !"null".equals(roleID)) {
				return "role";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	public String refreshCache() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The cache is cleared before it is reloaded. If loading throws, the error is shown and
		// the cache stays as far as loadUsers got.
		try {
			// 清空用户缓存
			SmartCRMAppContext.getAppContext().clearUserCache();
			// 加载用户缓存
			SmartCRMAppContext.getAppContext().loadUsers(accreditService);

			request.setAttribute("PAGE_PROMPT_MESSAGE", this.getText("user.msg.refreshCache.success"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Builds three role lists for the role assignment page by comparing the target user's roles
	 * with the operator's roles. Example: the operator has roles 1 and 2 and the target has 2 and
	 * 3. validRoleList is [1], which the operator can grant; readRoleList is [3], held but outside
	 * the operator's reach; and userRoleList is [2], held and manageable.
	 */
	public String assignRolesLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 获取参数
		String userID = request.getParameter("userID");

		try {
			List<RoleBean> userRoleList = accreditService.getUserRoles(userID);

			// Keying by role ID turns the membership tests below into single lookups; a role
			// listed twice keeps its last entry.
			Map<Long, RoleBean> userRoleMap = new HashMap<Long, RoleBean>();
			if (userRoleList!=null) {
				for (int iRoleIdx = 0; iRoleIdx < userRoleList.size(); iRoleIdx++) {
					RoleBean userRole = userRoleList.get(iRoleIdx);
					userRoleMap.put(userRole.getRoleID(), userRole);
				}
			}

			// The operator's roles come from a fresh service call using the token's user ID, not
			// from the roles stored in the token.
			List<RoleBean> curUserRoleList = accreditService.getUserRoles(authorToken.getUserID());
			Map<Long, RoleBean> curUserRoleMap = new HashMap<Long, RoleBean>();
			if (curUserRoleList!=null) {
				for (int iRoleIdx = 0; iRoleIdx < curUserRoleList.size(); iRoleIdx++) {
					RoleBean userRole = curUserRoleList.get(iRoleIdx);
					curUserRoleMap.put(userRole.getRoleID(), userRole);
				}
			}
			List<RoleBean> validRoleList = new ArrayList<RoleBean>();
			if (curUserRoleList!=null && curUserRoleList.size()>0) {
				for (int iRoleIdx = 0; iRoleIdx < curUserRoleList.size(); iRoleIdx++) {
					RoleBean role = curUserRoleList.get(iRoleIdx);
					if (userRoleMap.get(role.getRoleID())==null) {
						validRoleList.add(role);
					}
				}
			}
			
			List<RoleBean> readRoleList = new ArrayList<RoleBean>();
			if (userRoleList!=null && userRoleList.size()>0) {
				for (int iRoleIdx = 0; iRoleIdx < userRoleList.size(); iRoleIdx++) {
					RoleBean role = userRoleList.get(iRoleIdx);
					if (curUserRoleMap.get(role.getRoleID())==null) {
						readRoleList.add(role);
					}
				}
			}
			// Every entry of readRoleList came from userRoleMap, so this leaves userRoleMap
			// holding only the roles the two users share.
			if (readRoleList!=null && readRoleList.size()>0) {
				for (int iRoleIdx = 0; iRoleIdx < readRoleList.size(); iRoleIdx++) {
					RoleBean role = readRoleList.get(iRoleIdx);
					if (userRoleMap.get(role.getRoleID())!=null) {
						userRoleMap.remove(role.getRoleID());
					}
				}
			}
			List<RoleBean> filteredUserRoleList=new ArrayList<RoleBean>(userRoleMap.values());
			// RoleBean's own ordering sorts the shared roles; the other two lists keep the order
			// the service returned.
			Collections.sort(filteredUserRoleList);
			request.setAttribute("readRoleList", readRoleList);
			request.setAttribute("userRoleList", filteredUserRoleList);
			request.setAttribute("validRoleList", validRoleList);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Saves the target user's full role set from a comma list, keeping only IDs that the operator
	 * holds or the user already has. Example: with operator roles 1 and 2, user role 3, and posted
	 * 1, 3,4, the saved list is 1,3. An empty or absent list skips the filter and goes to
	 * saveUserRoles unchanged. The result goes to the group or role page, else to list.
	 */
	public String assignRolesSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String groupID = request.getParameter("groupID");
		String roleID = request.getParameter("roleID");
		String userID = request.getParameter("userID");
		String userRoleIDs = request.getParameter("userRoleIDs");
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		try {
			if (userRoleIDs != null && userRoleIDs.length() > 0) {
				Set<String> allowedRoleIDs = new HashSet<String>();
				addRoleIDs(allowedRoleIDs, accreditService.getUserRoles(authorToken.getUserID()));
				addRoleIDs(allowedRoleIDs, accreditService.getUserRoles(userID));
				StringBuilder filteredRoleIDs = new StringBuilder();
				String[] arrRoleID = userRoleIDs.split(",");
				for (int i = 0; i < arrRoleID.length; i++) {
					// Each item is trimmed before the check, and the trimmed form is what is kept.
					// Allowed IDs are compared as text made by String.valueOf from the role IDs.
					String roleIDItem = arrRoleID[i].trim();
					if (allowedRoleIDs.contains(roleIDItem)) {
						if (filteredRoleIDs.length() > 0) {
							filteredRoleIDs.append(",");
						}
						filteredRoleIDs.append(roleIDItem);
					}
				}
				userRoleIDs = filteredRoleIDs.toString();
			}
			accreditService.saveUserRoles(userID, userRoleIDs);

			// 判断所属类别
			if (groupID != null && groupID.length() > 0
					&& !"null".equals(groupID)) {
				return "group";
			}
			if (roleID != null && roleID.length() > 0
					&& !"null".equals(roleID)) {
				return "role";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return "list";
	}

	/**
	 * Adds each role's ID as text to the set. A null list adds nothing, so a user without roles
	 * adds no allowed IDs.
	 */
	private void addRoleIDs(Set<String> roleIDs, List<RoleBean> roles) {
		if (roles != null) {
			for (int i = 0; i < roles.size(); i++) {
				roleIDs.add(String.valueOf(roles.get(i).getRoleID()));
			}
		}
	}

	/**
	 * Builds the group tree the operator can assign from, with the target user's current groups
	 * checked. It also lists the target's groups that fall outside the operator's own groups; the
	 * page shows these as read-only.
	 */
	public String assignGroupsLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 获取参数
		String userID = request.getParameter("userID");

		try {
			List<GroupBean> userGroups = accreditService.getUserGroups(userID);

			Map<String, GroupBean> userGroupMap = new HashMap<String, GroupBean>();
			if (userGroups!=null) {
				for (int iGroupIdx = 0; iGroupIdx < userGroups.size(); iGroupIdx++) {
					GroupBean userGroup = userGroups.get(iGroupIdx);
					userGroupMap.put(userGroup.getNodeID(), userGroup);
				}
			}
			
			List<GroupBean> userHavedReadOnly = new ArrayList<GroupBean>();
			if (userGroups!=null && userGroups.size()>0) {
				for (int iGroupIdx = 0; iGroupIdx < userGroups.size(); iGroupIdx++) {
					GroupBean userGroup = userGroups.get(iGroupIdx);
					// The token's own group lookup decides what the operator manages; any target
					// group it does not know goes to userHavedReadOnly.
					if (authorToken.getUserGroup(userGroup.getNodeID())==null) {
						userHavedReadOnly.add(userGroup);
					}
				}
			}
			
			// Starts from the operator's groups; their ancestors are added next so that every node
			// has a parent in the tree.
			Map<String, GroupBean> myGroupMap=new HashMap<String, GroupBean>();
			for (int i=0;i<authorToken.getUserGroups().size();i++) {
				myGroupMap.put(authorToken.getUserGroups().get(i).getNodeID(), authorToken.getUserGroups().get(i));
			}
			
			List<String> allGroupIDList=new ArrayList<String>(myGroupMap.keySet());
			Collections.sort(allGroupIDList);
			
			// IDs grow by two characters per level under root 0. For 010203 the loop adds 0102 and
			// then 01, and stops once the prefix is shorter than two. A two-character ID adds root
			// 0 directly. Missing ancestors are fetched from treeService and kept in the map, so a
			// shared ancestor is fetched once.
			for (int i=0;i<allGroupIDList.size();i++) {
				String groupID=allGroupIDList.get(i);
				
				if (groupID.length()==2) {
					String superGroupID = "0";
					if (myGroupMap.get(superGroupID)==null) {
						myGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
					}	
				} else if (groupID.length()>2) {
					int nLevel=1;
					String superGroupID = groupID.substring(0, groupID.length()-2*nLevel);
					while (superGroupID.length()>=2) {
						if (myGroupMap.get(superGroupID)==null) {
							myGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
						}
						nLevel++;
						superGroupID = groupID.substring(0, groupID.length()-2*nLevel);
					}
				}
			}
			
			List<GroupBean> allGroupList=new ArrayList<GroupBean>();
			
			// Sorting IDs as text puts every prefix before its extensions (0, 01, 0102), so each
			// parent element already exists when its children look it up.
			allGroupIDList=new ArrayList<String>(myGroupMap.keySet());
			Collections.sort(allGroupIDList);
			
			for (int i=0;i<allGroupIDList.size();i++) {
				allGroupList.add(myGroupMap.get(allGroupIDList.get(i)));
			}
			
			// The tree element carries id and ID -1. The first item under it is the real root node
			// 0, and each other node is attached under the element whose ID matches its parentID,
			// found with document.elementByID.
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// 得到根节点信息
			GroupBean node = (GroupBean) treeService.getNode(GroupBean.class,
					String.valueOf(0));
			Element childNode = rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			// Every item starts with leaf icons. Once a child is attached, its parent's three
			// icons switch to folder images.
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");

			for (int i = 0; i < allGroupList.size(); i++) {
				GroupBean orgNode = allGroupList.get(i);
				if (!"0".equals(orgNode.getNodeID())) {
					Element parentElement = document.elementByID(orgNode.getParentID());

					childNode = parentElement.addElement("item");
					childNode.addAttribute("id", orgNode.getNodeID());
					childNode.addAttribute("ID", orgNode.getNodeID());
					childNode.addAttribute("text", orgNode.getNodeName());
					childNode.addAttribute("im0", "leaf.gif");
					childNode.addAttribute("im1", "leaf.gif");
					childNode.addAttribute("im2", "leaf.gif");

					parentElement.setAttributeValue("im0", "folderClosed.gif");
					parentElement.setAttributeValue("im1", "folderOpen.gif");
					parentElement
							.setAttributeValue("im2", "folderClosed.gif");

					// A group the target user already has is marked checked, and its parent loses
					// any checked mark. So in a chain of checked groups, only the deepest stays
					// checked.
					if (userGroupMap!=null && userGroupMap.get(orgNode.getNodeID()) != null) {
						childNode.addAttribute("checked", "1");
						Attribute checkedAttribute = parentElement
								.attribute("checked");
						if (checkedAttribute != null) {
							parentElement.remove(checkedAttribute);
						}
					}

					// After the child is added, a parent with ID 0 and at most one element child
					// means this is the first top-level item; it gets call and select set to 1.
					if (parentElement.attributeValue("ID").equals(
							String.valueOf("0"))
							&& parentElement.elements().size() <= 1) {
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}

			// Line breaks are removed so the XML is stored as a single line of text in the request
			// attribute.
			String groupTreeXML = document.asXML();
			groupTreeXML = groupTreeXML.replace("\n", "");
			groupTreeXML = groupTreeXML.replace("\r", "");

			request.setAttribute("groupTreeXML", groupTreeXML);
			request.setAttribute("userHavedReadOnly", userHavedReadOnly);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * The posted assignedGroups text goes to saveUserGroups as it is; nothing is split or filtered
	 * here.
	 */
	public String assignGroupsSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String userID = request.getParameter("userID");
		String assignedGroups = request.getParameter("assignedGroups");

		try {
			accreditService.saveUserGroups(userID, assignedGroups);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * The roles offered for batch assignment are exactly the roles held in the operator's session
	 * token.
	 */
	public String batchAssignRolesLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		try {
			request.setAttribute("validRoleList", authorToken.getUserRoles());
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Adds each posted role to every user of the given group. Roles the operator does not hold are
	 * skipped, relations that already exist are left alone, and no role is removed. Example:
	 * operator roles 1 and 2, posted 2,5. A user holding 2 gets nothing new, a user without it
	 * gets 2, and 5 is ignored. Both exits return the text success, the value of SUCCESS.
	 */
	public String batchAssignRolesSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String groupID = request.getParameter("groupID");
		String userRoleIDs = request.getParameter("userRoleIDs");
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		try {
			Set<String> allowedRoleIDs = new HashSet<String>();
			addRoleIDs(allowedRoleIDs, accreditService.getUserRoles(authorToken.getUserID()));
			List<UserBean> groupUsers = accreditService.getGroupUsers(groupID);
			if (groupUsers != null && groupUsers.size() > 0) {
				// 保存座席角色
				for (int idx = 0; idx < groupUsers.size(); idx++) {
					UserBean user = groupUsers.get(idx);

					if (userRoleIDs != null && userRoleIDs.length() > 0) {
						String[] arrRoleID = userRoleIDs.split(",");
						for (int i = 0; i < arrRoleID.length; i++) {
							if (!allowedRoleIDs.contains(arrRoleID[i].trim()))
								continue;
							UserRoleBean bean=accreditService.getUserRoleRela(user.getUserID(), Long.parseLong(arrRoleID[i]));
							if (bean==null) {
								accreditService.addUserRoleRela(user.getUserID(), Long.parseLong(arrRoleID[i]));
							}
						}
					}
				}
				return "success";
			}

		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Builds the function tree the operator can grant: the operator's own functions and those of
	 * the operator's roles, with their ancestors, with the target user's functions checked. Target
	 * functions outside that set are listed as read-only.
	 */
	public String userAssignFunctionLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 获取参数
		String userID = request.getParameter("userID");

		try {
			Map<String, FunctionBean> mapUserFuncs = new HashMap<String, FunctionBean>();
			List<FunctionBean> userFuncs = accreditService.getUserFuncs(userID);
			if (userFuncs!=null && userFuncs.size()>0) {
				for (int i=0;i<userFuncs.size();i++) {
					FunctionBean userFunc = userFuncs.get(i);
					mapUserFuncs.put(userFunc.getNodeID(), userFunc);
				}
			}
			
			Map<String, FunctionBean> mapAllFuncs=new HashMap<String, FunctionBean>();
			
			// Direct functions go in first, and a role function is added only while its ID is
			// still free, so a direct entry wins over a role entry with the same ID. Role
			// memberships come from the session token.
			List<FunctionBean> authorFuncs = accreditService.getUserFuncs(authorToken.getUserID());
			if (authorFuncs!=null && authorFuncs.size()>0) {
				for (int iFuncIdx=0;iFuncIdx<authorFuncs.size();iFuncIdx++) {
					mapAllFuncs.put(authorFuncs.get(iFuncIdx).getNodeID(), authorFuncs.get(iFuncIdx));
				}
			}
			 
			if (authorToken.getUserRoles()!=null&&authorToken.getUserRoles().size()>0) {
				for (int iRoleIdx = 0; iRoleIdx < authorToken.getUserRoles().size(); iRoleIdx++) {
					RoleBean roleBean=authorToken.getUserRoles().get(iRoleIdx);
				
					List<FunctionBean> roleFuncs = accreditService.getRoleFuncs(roleBean.getRoleID());
					if (roleFuncs!=null && roleFuncs.size()>0) {
						for (int iFuncIdx=0; iFuncIdx<roleFuncs.size(); iFuncIdx++) {
							if (mapAllFuncs.get(roleFuncs.get(iFuncIdx).getNodeID())==null) {
								mapAllFuncs.put(roleFuncs.get(iFuncIdx).getNodeID(),roleFuncs.get(iFuncIdx));
							}
						}
					}
				}
			}

			// These are target functions the operator reaches neither directly nor through a role,
			// so the page can show them without letting them be changed.
			List<FunctionBean> userHavedReadOnly = new ArrayList<FunctionBean>();
			if (userFuncs!=null && userFuncs.size()>0) {
				for (int i=0;i<userFuncs.size();i++) {
					if (mapAllFuncs.get(userFuncs.get(i).getNodeID())==null) {
						userHavedReadOnly.add(userFuncs.get(i));
					}
				}
			}
			request.setAttribute("userHavedReadOnly", userHavedReadOnly);

			List<String> allFuncIDList=new ArrayList<String>(mapAllFuncs.keySet());
			Collections.sort(allFuncIDList);
			
			// Ancestors are filled in by the same two-characters-per-level climb as the group
			// tree, and the sorted ID order again puts parents before children.
			for (int i=0;i<allFuncIDList.size();i++) {
				String funcID=allFuncIDList.get(i);
				
				if (funcID.length()==2) {
					String superFuncID = "0";
					if (mapAllFuncs.get(superFuncID)==null) {
						mapAllFuncs.put(superFuncID, (FunctionBean) treeService.getNode(FunctionBean.class, superFuncID));
					}	
				} else if (funcID.length()>2) {
					int nLevel=1;
					String superFuncID = funcID.substring(0, funcID.length()-2*nLevel);
					while (superFuncID.length()>=2) {
						if (mapAllFuncs.get(superFuncID)==null) {
							mapAllFuncs.put(superFuncID, (FunctionBean) treeService.getNode(FunctionBean.class, superFuncID));
						}
						nLevel++;
						superFuncID = funcID.substring(0, funcID.length()-2*nLevel);
					}
				}
			}
			
			List<FunctionBean> allFuncList=new ArrayList<FunctionBean>();
			
			allFuncIDList=new ArrayList<String>(mapAllFuncs.keySet());
			Collections.sort(allFuncIDList);
			
			for (int i=0;i<allFuncIDList.size();i++) {
				allFuncList.add(mapAllFuncs.get(allFuncIDList.get(i)));
			}
			
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// 得到根节点信息
			FunctionBean node = (FunctionBean) treeService.getNode(FunctionBean.class,
					String.valueOf(0));
			Element childNode = rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");

			for (int i = 0; i < allFuncList.size(); i++) {
				FunctionBean funcNode = allFuncList.get(i);
				if (!"0".equals(funcNode.getNodeID())) {
					Element parentElement = document.elementByID(funcNode.getParentID());

					childNode = parentElement.addElement("item");
					childNode.addAttribute("id", funcNode.getNodeID());
					childNode.addAttribute("ID", funcNode.getNodeID());
					childNode.addAttribute("text", funcNode.getNodeName());
					childNode.addAttribute("im0", "leaf.gif");
					childNode.addAttribute("im1", "leaf.gif");
					childNode.addAttribute("im2", "leaf.gif");

					parentElement.setAttributeValue("im0", "folderClosed.gif");
					parentElement.setAttributeValue("im1", "folderOpen.gif");
					parentElement.setAttributeValue("im2", "folderClosed.gif");

					// Checked marks follow the target's functions; a parent's checked mark is
					// removed once one of its children is checked.
					if (mapUserFuncs!=null && mapUserFuncs.get(funcNode.getNodeID()) != null) {
						childNode.addAttribute("checked", "1");
						Attribute checkedAttribute = parentElement
								.attribute("checked");
						if (checkedAttribute != null) {
							parentElement.remove(checkedAttribute);
						}
					}

					if (parentElement.attributeValue("ID").equals(String.valueOf("0"))
							&& parentElement.elements().size() <= 1) {
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}

			String funcTreeXML = document.asXML();
			funcTreeXML = funcTreeXML.replace("\n", "");
			funcTreeXML = funcTreeXML.replace("\r", "");

			request.setAttribute("funcTreeXML", funcTreeXML);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	public String userAssignFunctionSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String operFlag = request.getParameter("operFlag");
		// The comma-split assignedFuncs go to saveUserFuncs as they are. An absent parameter
		// throws in split and ends as PAGE_ERROR_MESSAGE, and an empty one becomes a single empty
		// ID. operFlag groupUserFlag returns to the group's user list.
		String userID = request.getParameter("userID");
		String assignedFuncs = request.getParameter("assignedFuncs");

		try {
			String[] arrAssignedFuncIDs = assignedFuncs.split(",");
			accreditService.saveUserFuncs(userID, arrAssignedFuncIDs);
			if (!"groupUserFlag".equals(operFlag)) {
				return SUCCESS;
			} else {
				return "groupUserList";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}
	}

	/**
	 * Builds the repository-class tree for the given busiType the same way as the function tree.
	 * Grantable classes are the operator's own plus those of the operator's groups, with ancestors
	 * filled in. The target's classes are checked, and target classes outside that set are listed
	 * as read-only.
	 */
	public String userAssignRepoClassLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		// 获取参数
		String userID = request.getParameter("userID");
		String busiType = request.getParameter("busiType");

		// A missing or empty userID or busiType, or the literal text null, stops with an error
		// before any service call.
		if (userID == null || userID.length() == 0 || "null".equals(userID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));

			return ERROR;
		}

		if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));

			return ERROR;
		}
		try {

			List<RepositoryClassBean> userRepository = accreditService.getUserBusinesses(userID, busiType);

			Map<String, RepositoryClassBean> mapUserRepository = new HashMap<String, RepositoryClassBean>();
			if (userRepository!=null && userRepository.size()>0) {
				for (int i=0;i<userRepository.size();i++) {
					RepositoryClassBean userRepo = userRepository.get(i);
					mapUserRepository.put(userRepo.getNodeID(), userRepo);
				}
			}

			Map<String, RepositoryClassBean> validAllRepositoryMap=new HashMap<String, RepositoryClassBean>(); 
			List<RepositoryClassBean> validUserRepository = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			if (validUserRepository!=null && validUserRepository.size()>0) {
				for (int iRepoClassIdx=0;iRepoClassIdx<validUserRepository.size();iRepoClassIdx++) {
					validAllRepositoryMap.put(validUserRepository.get(iRepoClassIdx).getNodeID(), validUserRepository.get(iRepoClassIdx));
				}
			}
			
			// Group grants add only IDs that are not yet present, so a direct entry is kept when
			// both exist.
			List<RepositoryClassBean> validGroupRepoClass = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
			if (validGroupRepoClass!=null && validGroupRepoClass.size()>0) {
				for (int iRepoClassIdx=0; iRepoClassIdx<validGroupRepoClass.size(); iRepoClassIdx++) {
					if (validAllRepositoryMap.get(validGroupRepoClass.get(iRepoClassIdx).getNodeID())==null) {
						validAllRepositoryMap.put(validGroupRepoClass.get(iRepoClassIdx).getNodeID(), validGroupRepoClass.get(iRepoClassIdx));
					}
				}
			}
			
			List<RepositoryClassBean> userHavedReadOnly = new ArrayList<RepositoryClassBean>();
			if (userRepository!=null && userRepository.size()>0) {
				for (int iRepoClassIdx=0;iRepoClassIdx<userRepository.size();iRepoClassIdx++) {
					if (validAllRepositoryMap.get(userRepository.get(iRepoClassIdx).getNodeID())==null) {
						userHavedReadOnly.add(userRepository.get(iRepoClassIdx));
					}
				}
			}
			request.setAttribute("userHavedReadOnly", userHavedReadOnly);

			List<String> allClassIDList=new ArrayList<String>(validAllRepositoryMap.keySet());
			Collections.sort(allClassIDList);
			
			for (int i=0;i<allClassIDList.size();i++) {
				String classID=allClassIDList.get(i);
				
				if (classID.length()==2) {
					String superClassID = "0";
					if (validAllRepositoryMap.get(superClassID)==null) {
						validAllRepositoryMap.put(superClassID, (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, superClassID));
					}	
				} else if (classID.length()>2) {
					int nLevel=1;
					String superClassID = classID.substring(0, classID.length()-2*nLevel);
					while (superClassID.length()>=2) {
						if (validAllRepositoryMap.get(superClassID)==null) {
							validAllRepositoryMap.put(superClassID, (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, superClassID));
						}
						nLevel++;
						superClassID = classID.substring(0, classID.length()-2*nLevel);
					}
				}
			}
			
			List<RepositoryClassBean> userClassList=new ArrayList<RepositoryClassBean>();
			
			allClassIDList=new ArrayList<String>(validAllRepositoryMap.keySet());
			Collections.sort(allClassIDList);
			
			for (int i=0;i<allClassIDList.size();i++) {
				userClassList.add(validAllRepositoryMap.get(allClassIDList.get(i)));
			}

			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// 得到根节点信息
			RepositoryClassBean node = (RepositoryClassBean) treeService.getNode(
					RepositoryClassBean.class, String.valueOf(0));
			// The root item is written only when node 0 exists; without it, items whose parent is
			// 0 have no element to attach to.
			Element childNode = null;
			if (node != null) {
				childNode = rootElement.addElement("item");
				childNode.addAttribute("id", node.getNodeID());
				childNode.addAttribute("ID", node.getNodeID());
				childNode.addAttribute("text", node.getNodeName());
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");
			}

			for (int i = 0; i < userClassList.size(); i++) {
				TreeNode repositoryNode = (TreeNode) userClassList.get(i);
				if (!"0".equals(repositoryNode.getNodeID())) {
					Element parentElement = document.elementByID(repositoryNode
							.getParentID());

					childNode = parentElement.addElement("item");
					childNode.addAttribute("id", repositoryNode.getNodeID());
					childNode.addAttribute("ID", repositoryNode.getNodeID());
					childNode.addAttribute("text", repositoryNode.getNodeName());
					childNode.addAttribute("im0", "leaf.gif");
					childNode.addAttribute("im1", "leaf.gif");
					childNode.addAttribute("im2", "leaf.gif");

					parentElement.setAttributeValue("im0", "folderClosed.gif");
					parentElement.setAttributeValue("im1", "folderOpen.gif");
					parentElement.setAttributeValue("im2", "folderClosed.gif");

					if (mapUserRepository!=null && mapUserRepository.get(repositoryNode.getNodeID()) != null) {
						childNode.addAttribute("checked", "1");
						Attribute checkedAttribute = parentElement.attribute("checked");
						if (checkedAttribute != null) {
							parentElement.remove(checkedAttribute);
						}
					}

					if (parentElement.attributeValue("ID").equals(String.valueOf("0"))
							&& parentElement.elements().size() <= 1) {
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}

			String repositoryTreeXML = document.asXML();
			repositoryTreeXML = repositoryTreeXML.replace("\n", "");
			repositoryTreeXML = repositoryTreeXML.replace("\r", "");

			request.setAttribute("repositoryTreeXML", repositoryTreeXML);
			// The description always names repository classes here, whatever busiType was posted.
			request.setAttribute("busiTypeDesc", this.getText("business.type.repoclass"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}

	/**
	 * Prepares the report grant page from four lookups: the target's direct reports, the target's
	 * group reports, and the operator's direct and group reports. validReportList holds operator
	 * reports the target lacks directly; readReportList holds target reports outside the
	 * operator's set; both are sorted. Example: the operator has 1 and 2 directly and 3 through a
	 * group, and the target has 2 and 4. Then valid is [1,3] and read is [4].
	 */
	public String userAssignReportLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// 获取参数
		String userID = request.getParameter("userID");
		String busiType = request.getParameter("busiType");
		
		if (userID == null || userID.length() == 0 || "null".equals(userID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));

			return ERROR;
		}
		
		if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));

			return ERROR;
		}
		try {
			List<ReportDefinitionBean> userReportList = accreditService.getUserBusinesses(userID, busiType);
			// The target's group reports are looked up through the target's current groups and are
			// passed to the page without comparison.
			List<ReportDefinitionBean> groupReportList = accreditService.getGroupBusinesses(accreditService.getUserGroups(userID), busiType);
			
			List<ReportDefinitionBean> curUserReportList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			List<ReportDefinitionBean> curUserGroupReportList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
			
			Map<Long, ReportDefinitionBean> userReportMap=new HashMap<Long, ReportDefinitionBean>();
			if (userReportList!=null && userReportList.size()>0) {
				for (int idx=0; idx<userReportList.size();idx++) {
					ReportDefinitionBean report=userReportList.get(idx);
					userReportMap.put(report.getReportID(), report);
				}
			}
			
			// Keying by report ID merges the operator's direct and group reports, so a report
			// reachable both ways appears once.
			Map<Long, ReportDefinitionBean> curUserAllReportMap=new HashMap<Long, ReportDefinitionBean>();
			if (curUserReportList!=null && curUserReportList.size()>0) {
				for (int idx=0; idx<curUserReportList.size();idx++) {
					ReportDefinitionBean report=curUserReportList.get(idx);
					curUserAllReportMap.put(report.getReportID(), report);
				}
			}
			if (curUserGroupReportList!=null && curUserGroupReportList.size()>0) {
				for (int idx=0; idx<curUserGroupReportList.size();idx++) {
					ReportDefinitionBean report=curUserGroupReportList.get(idx);
					curUserAllReportMap.put(report.getReportID(), report);
				}
			}
			
			Map<Long, ReportDefinitionBean> validReportMap=new HashMap<Long, ReportDefinitionBean>();
			List<ReportDefinitionBean> curUserAllReportList = new ArrayList<ReportDefinitionBean>(curUserAllReportMap.values());

			for (int idx=0; idx<curUserAllReportList.size();idx++) {
				ReportDefinitionBean report=curUserAllReportList.get(idx);
				if (userReportMap.get(report.getReportID())==null) {
					validReportMap.put(report.getReportID(), report);
				}
			}
			
			// Read-only entries are the target's direct reports the operator cannot reach in
			// either way; reports the target gets through groups are not compared here.
			Map<Long, ReportDefinitionBean> readReportMap=new HashMap<Long, ReportDefinitionBean>();
			for (int idx=0; idx<userReportList.size();idx++) {
				ReportDefinitionBean report=userReportList.get(idx);
				if (curUserAllReportMap.get(report.getReportID())==null) {
					readReportMap.put(report.getReportID(), report);
				}
			}
			
			List<ReportDefinitionBean> readReportList = new ArrayList<ReportDefinitionBean>(readReportMap.values());
			Collections.sort(readReportList);
			
			List<ReportDefinitionBean> validReportList = new ArrayList<ReportDefinitionBean>(validReportMap.values());
			Collections.sort(validReportList);
			
			request.setAttribute("readReportList", readReportList);
			request.setAttribute("userReportList", userReportList);
			request.setAttribute("groupReportList", groupReportList);
			request.setAttribute("validReportList", validReportList);
		} catch (Exception ex) {
			// This handler shows only the outer exception's message.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}
	
	/**
	 * Same four-way comparison as the report page, for process definitions keyed by defKey.
	 * groupProcessList and userProcessList are passed on unsorted, while the valid and read lists
	 * are sorted.
	 */
	public String userAssignProcessLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// 获取参数
		String userID = request.getParameter("userID");
		String busiType = request.getParameter("busiType");

		if (userID == null || userID.length() == 0 || "null".equals(userID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));

			return ERROR;
		}
		
		if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));

			return ERROR;
		}
		
		try {
			List<BPM2DefinitionPO> userProcessList = accreditService.getUserBusinesses(userID, busiType);
			List<BPM2DefinitionPO> groupProcessList = accreditService.getGroupBusinesses(accreditService.getUserGroups(userID), busiType);
			
			List<BPM2DefinitionPO> curUserProcesses = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			List<BPM2DefinitionPO> curUserGroupProcesses = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
			
			Map<String, BPM2DefinitionPO> userProcessMap=new HashMap<String, BPM2DefinitionPO>();
			if (userProcessList!=null && userProcessList.size()>0) {
				for (int idx=0; idx<userProcessList.size();idx++) {
					BPM2DefinitionPO process=userProcessList.get(idx);
					userProcessMap.put(process.getDefKey(), process);
				}
			}
			
			Map<String, BPM2DefinitionPO> curUserAllProcessMap=new HashMap<String, BPM2DefinitionPO>();
			if (curUserProcesses!=null && curUserProcesses.size()>0) {
				for (int idx=0; idx<curUserProcesses.size();idx++) {
					BPM2DefinitionPO process=curUserProcesses.get(idx);
					curUserAllProcessMap.put(process.getDefKey(), process);
				}
			}
			if (curUserGroupProcesses!=null && curUserGroupProcesses.size()>0) {
				for (int idx=0; idx<curUserGroupProcesses.size();idx++) {
					BPM2DefinitionPO process=curUserGroupProcesses.get(idx);
					curUserAllProcessMap.put(process.getDefKey(), process);
				}
			}
			
			Map<String, BPM2DefinitionPO> validProcessMap=new HashMap<String, BPM2DefinitionPO>();
			List<BPM2DefinitionPO> curUserAllProcessList = new ArrayList<BPM2DefinitionPO>(curUserAllProcessMap.values());

			for (int idx=0; idx<curUserAllProcessList.size();idx++) {
				BPM2DefinitionPO process=curUserAllProcessList.get(idx);
				if (userProcessMap.get(process.getDefKey())==null) {
					validProcessMap.put(process.getDefKey(), process);
				}
			}
			
			Map<String, BPM2DefinitionPO> readProcessMap=new HashMap<String, BPM2DefinitionPO>();
			if (userProcessList!=null && userProcessList.size()>0) {
				for (int idx=0; idx<userProcessList.size();idx++) {
					BPM2DefinitionPO process=userProcessList.get(idx);
					if (curUserAllProcessMap.get(process.getDefKey())==null) {
						readProcessMap.put(process.getDefKey(), process);
					}
				}
			}
			
			List<BPM2DefinitionPO> readProcessList = new ArrayList<BPM2DefinitionPO>(readProcessMap.values());
			Collections.sort(readProcessList);
			
			List<BPM2DefinitionPO> validProcessList = new ArrayList<BPM2DefinitionPO>(validProcessMap.values());
			Collections.sort(validProcessList);
			
			request.setAttribute("readProcessList", readProcessList);
			request.setAttribute("userProcessList", userProcessList);
			request.setAttribute("groupProcessList", groupProcessList);
			request.setAttribute("validProcessList", validProcessList);
			
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}
	
	/**
	 * Same four-way comparison as the report page, for campaigns keyed by campaign ID, giving
	 * sorted valid and read lists plus the target's direct and group campaigns.
	 */
	public String userAssignCampaignLoad() throws Exception {
	    HttpServletRequest request = ServletActionContext.getRequest();
	    
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        // 获取参数
        String userID = request.getParameter("userID");
        String busiType = request.getParameter("busiType");

        if (userID == null || userID.length() == 0 || "null".equals(userID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));

            return ERROR;
        }
        
        if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));

            return ERROR;
        }
        
        try {
            List<Campaign2Bean> userCampaignList = accreditService.getUserBusinesses(userID, busiType);
            List<Campaign2Bean> groupCampaignList = accreditService.getGroupBusinesses(accreditService.getUserGroups(userID), busiType);
            
            List<Campaign2Bean> curUserCampaignes = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
            List<Campaign2Bean> curUserGroupCampaignes = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
            
            Map<String, Campaign2Bean> userCampaignMap=new HashMap<String, Campaign2Bean>();
            if (userCampaignList!=null && userCampaignList.size()>0) {
                for (int idx=0; idx<userCampaignList.size();idx++) {
                    Campaign2Bean campaign = userCampaignList.get(idx);
                    userCampaignMap.put(campaign.getCampaignID(), campaign);
                }
            }
            
            Map<String, Campaign2Bean> curUserAllCampaignMap=new HashMap<String, Campaign2Bean>();
            if (curUserCampaignes!=null && curUserCampaignes.size()>0) {
                for (int idx=0; idx<curUserCampaignes.size();idx++) {
                    Campaign2Bean campaign=curUserCampaignes.get(idx);
                    curUserAllCampaignMap.put(campaign.getCampaignID(), campaign);
                }
            }
            if (curUserGroupCampaignes!=null && curUserGroupCampaignes.size()>0) {
                for (int idx=0; idx<curUserGroupCampaignes.size();idx++) {
                    Campaign2Bean campaign=curUserGroupCampaignes.get(idx);
                    curUserAllCampaignMap.put(campaign.getCampaignID(), campaign);
                }
            }
            
            Map<String, Campaign2Bean> validCampaignMap=new HashMap<String, Campaign2Bean>();
            List<Campaign2Bean> curUserAllCampaignList = new ArrayList<Campaign2Bean>(curUserAllCampaignMap.values());

            for (int idx=0; idx<curUserAllCampaignList.size();idx++) {
                Campaign2Bean campaign=curUserAllCampaignList.get(idx);
                if (userCampaignMap.get(campaign.getCampaignID())==null) {
                    validCampaignMap.put(campaign.getCampaignID(), campaign);
                }
            }
            
            Map<String, Campaign2Bean> readCampaignMap=new HashMap<String, Campaign2Bean>();
            for (int idx=0; idx<userCampaignList.size();idx++) {
                Campaign2Bean campaign=userCampaignList.get(idx);
                if (curUserAllCampaignMap.get(campaign.getCampaignID())==null) {
                    readCampaignMap.put(campaign.getCampaignID(), campaign);
                }
            }
            
            List<Campaign2Bean> readCampaignList = new ArrayList<Campaign2Bean>(readCampaignMap.values());
            Collections.sort(readCampaignList);
            
            List<Campaign2Bean> validCampaignList = new ArrayList<Campaign2Bean>(validCampaignMap.values());
            Collections.sort(validCampaignList);
            
            request.setAttribute("readCampaignList", readCampaignList);
            request.setAttribute("userCampaignList", userCampaignList);
            request.setAttribute("groupCampaignList", groupCampaignList);
            request.setAttribute("validCampaignList", validCampaignList);
            
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
            return ERROR;
        }
        
        return SUCCESS;
	}

	/**
	 * Same four-way comparison as the report page, for form groups keyed by their numeric id, with
	 * a busiTypeDesc set for form groups.
	 */
	public String userAssignFormGroupLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// 获取参数
		String userID = request.getParameter("userID");
		String busiType = request.getParameter("busiType");

		if (Tools.isBlank(userID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));

			return ERROR;
		}
		
		if (Tools.isBlank(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));

			return ERROR;
		}
		
		try {
			List<DFL2FormGroupBean> userFormGroupList = accreditService.getUserBusinesses(userID, busiType);
			List<DFL2FormGroupBean> groupFormGroupList = accreditService.getGroupBusinesses(accreditService.getUserGroups(userID), busiType);
			
			List<DFL2FormGroupBean> curUserFormGroupList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			List<DFL2FormGroupBean> curUserGroupFormGroupList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
			
			Map<Long, DFL2FormGroupBean> userFormGroupMap=new HashMap<Long, DFL2FormGroupBean>();
			if (userFormGroupList!=null && userFormGroupList.size()>0) {
				for (int idx=0; idx<userFormGroupList.size();idx++) {
					DFL2FormGroupBean formGroup=userFormGroupList.get(idx);
					userFormGroupMap.put(formGroup.getId(), formGroup);
				}
			}
			
			Map<Long, DFL2FormGroupBean> curUserAllFormGroupMap=new HashMap<Long, DFL2FormGroupBean>();
			if (curUserFormGroupList!=null && curUserFormGroupList.size()>0) {
				for (int idx=0; idx<curUserFormGroupList.size();idx++) {
					DFL2FormGroupBean formGroup=curUserFormGroupList.get(idx);
					curUserAllFormGroupMap.put(formGroup.getId(), formGroup);
				}
			}
			if (curUserGroupFormGroupList!=null && curUserGroupFormGroupList.size()>0) {
				for (int idx=0; idx<curUserGroupFormGroupList.size();idx++) {
					DFL2FormGroupBean formGroup=curUserGroupFormGroupList.get(idx);
					curUserAllFormGroupMap.put(formGroup.getId(), formGroup);
				}
			}
			
			Map<Long, DFL2FormGroupBean> validFormGroupMap=new HashMap<Long, DFL2FormGroupBean>();
			List<DFL2FormGroupBean> curUserAllFormGroupList = new ArrayList<DFL2FormGroupBean>(curUserAllFormGroupMap.values());

			for (int idx=0; idx<curUserAllFormGroupList.size();idx++) {
				DFL2FormGroupBean formGroup=curUserAllFormGroupList.get(idx);
				if (userFormGroupMap.get(formGroup.getId())==null) {
					validFormGroupMap.put(formGroup.getId(), formGroup);
				}
			}
			
			Map<Long, DFL2FormGroupBean> readFormGroupMap=new HashMap<Long, DFL2FormGroupBean>();
			for (int idx=0; idx<userFormGroupList.size();idx++) {
				DFL2FormGroupBean formGroup=userFormGroupList.get(idx);
				if (curUserAllFormGroupMap.get(formGroup.getId())==null) {
					readFormGroupMap.put(formGroup.getId(), formGroup);
				}
			}
			
			List<DFL2FormGroupBean> readFormGroupList = new ArrayList<DFL2FormGroupBean>(readFormGroupMap.values());
			Collections.sort(readFormGroupList);
			
			List<DFL2FormGroupBean> validFormGroupList = new ArrayList<DFL2FormGroupBean>(validFormGroupMap.values());
			Collections.sort(validFormGroupList);
			
			request.setAttribute("readFormGroupList", readFormGroupList);
			request.setAttribute("userFormGroupList", userFormGroupList);
			request.setAttribute("groupFormGroupList", groupFormGroupList);
			request.setAttribute("validFormGroupList", validFormGroupList);
			request.setAttribute("busiTypeDesc", this.getText("business.type.formGroup"));
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}
	
	/**
	 * Shared save for the business grant pages: busiKeys is split on commas and passed with
	 * busiType to saveUserGrant for the user. A missing busiKeys throws in split and is reported
	 * as PAGE_ERROR_MESSAGE. operFlag groupUserFlag returns to the group's user list instead of
	 * the default page.
	 */
	public String userAssignSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String userID = request.getParameter("userID");
		String busiType = request.getParameter("busiType");
		String busiKeys = request.getParameter("busiKeys");
		String operFlag = request.getParameter("operFlag");

		if (Tools.isBlank(userID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.usrID.required"));
			return ERROR;
		}
		
		if (Tools.isBlank(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("user.validate.busiType.required"));
			return ERROR;
		}
		
		try {
			String[] arrBusiKey=busiKeys.split(",");
			accreditService.saveUserGrant(userID, arrBusiKey, busiType);
			if (!"groupUserFlag".equals(operFlag)) {
				return SUCCESS;
			} else {
				return "groupUserList";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		
	}
	
	/**
	 * The reverse view of a grant: for one business item, which users hold it. Candidates are the
	 * users of the operator's groups. They split into userList (already granted) and validUserList
	 * (not yet), and granted users outside the operator's groups go to busiHavedReadOnly.
	 */
	public String assignUsersLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// 获取参数
		String busiKey = request.getParameter("busiKey");
		String busiType = request.getParameter("busiType");
		
		if (busiKey == null || busiKey.length() == 0 || "null".equals(busiKey)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.busiKey.required"));

			return ERROR;
		}
		
		if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.busiType.required"));

			return ERROR;
		}
		
		try {
            List<UserBean> allGrantUserList=null;	
			// survey2 and qa items are stored as formGroup grants, so their holders are read under
			// that type.
			if (!"survey2".equals(busiType) && !"qa".equals(busiType)) {
				allGrantUserList = accreditService.getGrantUserByBusiKey(busiKey, busiType);
			} else {
				allGrantUserList = accreditService.getGrantUserByBusiKey(busiKey, "formGroup");
			}
	        
			Map<String, UserBean> allGrantUserMap=new HashMap<String, UserBean>();
			if (allGrantUserList!=null && allGrantUserList.size()>0) {
				for (int iGrantUserIdx=0; iGrantUserIdx<allGrantUserList.size();iGrantUserIdx++) {
					allGrantUserMap.put(allGrantUserList.get(iGrantUserIdx).getUserID(), allGrantUserList.get(iGrantUserIdx));
				}
			}
	        
	        Map<String, UserBean> allUserMap=new HashMap<String, UserBean>();
	        // Users are merged across all the operator's groups by user ID, so a user in several
	        // groups appears once.
	        for (int iAuthGroupIdx=0; iAuthGroupIdx<authorToken.getUserGroups().size();iAuthGroupIdx++) {
	        	GroupBean groupBean=authorToken.getUserGroups().get(iAuthGroupIdx);
	        	List<UserBean> groupUsers = accreditService.getGroupUsers(groupBean.getNodeID());
	        	
	        	if (groupUsers!=null && groupUsers.size()>0) {
	        		for (int iUserIdx=0; iUserIdx<groupUsers.size();iUserIdx++) {
	        			allUserMap.put(groupUsers.get(iUserIdx).getUserID(), groupUsers.get(iUserIdx));
	        		}
	        	}
	        }
	        
	        List<String> userIDList=new ArrayList<String>(allUserMap.keySet());
	        Collections.sort(userIDList);
	        
	        List<UserBean> busiHavedReadOnly=new ArrayList<UserBean>();
	        if (allGrantUserList!=null && allGrantUserList.size()>0) {
	        	for (int iUserIdx=0; iUserIdx<allGrantUserList.size();iUserIdx++) {
	        		if (allUserMap.get(allGrantUserList.get(iUserIdx).getUserID())==null) {
	        			busiHavedReadOnly.add(allGrantUserList.get(iUserIdx));
	        		}
	        	}
	        }
	        request.setAttribute("busiHavedReadOnly", busiHavedReadOnly);
	        
	        List<UserBean> userList=new ArrayList<UserBean>();
	        List<UserBean> validUserList=new ArrayList<UserBean>();
	        // Walking the sorted IDs keeps both lists in user ID order. Example: the operator's
	        // groups hold users a, b and c, and a and x hold the grant. userList is [a],
	        // validUserList is [b, c], and busiHavedReadOnly is [x].
	        for (int iUserIdx=0; iUserIdx<userIDList.size();iUserIdx++) {
	        	if (allGrantUserMap.get(userIDList.get(iUserIdx))!=null) {
	        		userList.add(allUserMap.get(userIDList.get(iUserIdx)));
	        	} else {
	        		validUserList.add(allUserMap.get(userIDList.get(iUserIdx)));
	        	}
	        }
	        
			request.setAttribute("userList", userList);
			request.setAttribute("validUserList", validUserList);
			
			// Unknown types leave busiTypeDesc null; the bpm2 type uses the process2 text.
			String busiTypeDesc=null;
			if ("repoClass".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.repoclass");
			} else if ("report".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.report");
			} else if ("formGroup".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.formGroup");
			} else if ("bpm2".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.process2");
			} else if ("campaign2".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.campaign2");
			} else if ("survey2".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.survey2");
			} else if ("qa".equals(busiType)) {
				busiTypeDesc=this.getText("business.type.qa");
			}
			request.setAttribute("busiTypeDesc", busiTypeDesc);
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}

		return SUCCESS;
	}
		
	/**
	 * Adds the grant for each comma-separated user ID, then returns a result name that leads back
	 * to the page for that business type. bpm2 goes to process2, and unknown types go to SUCCESS.
	 * A missing userIDs throws in split and becomes PAGE_ERROR_MESSAGE.
	 */
	public String assignUsersSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 获取参数
		String busiType = request.getParameter("busiType");
		String busiKey = request.getParameter("busiKey");
		String userIDs = request.getParameter("userIDs");

		if (busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.busiType.required"));

			return ERROR;
		}
		
		if (busiKey == null || busiKey.length() == 0 || "null".equals(busiKey)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.busiKey.required"));

			return ERROR;
		}

		try {
			String[] assignedUserID = userIDs.split(",");
			// As in assignUsersLoad, survey2 and qa grants are written under formGroup.
			if (!"survey2".equals(busiType) && !"qa".equals(busiType)) {
				accreditService.addUserGrant(assignedUserID, busiKey, busiType);
			} else {
				accreditService.addUserGrant(assignedUserID, busiKey, "formGroup");
			}
			if ("repoClass".equals(busiType)) {
				return "repoClass";
			} else if ("report".equals(busiType)) {
				return "report";
			} else if("formGroup".equals(busiType)) {
				return "formGroup";
			} else if("bpm2".equals(busiType)) {
				return "process2";
			} else if("campaign2".equals(busiType)) {
				return "campaign2";
			} else if("survey2".equals(busiType)) {
				return "survey2";
			} else if("qa".equals(busiType)) {
				return "qa";
			} else {
				return SUCCESS;
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}
		
	}

    /**
     * Prepares the page for publishing an item (report, import, export, layout, form action or a
     * whole form's actions) as a function. It resolves a display name for the item and builds a
     * tree of the operator's functions, from direct and role grants, in which the new function's
     * parent is chosen.
     */
    public String userPublishFunction() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        // 获取参数
        String publishFlag = request.getParameter("publishFlag");
        String publishID = request.getParameter("publishID");

        if (Tools.isBlank(publishFlag)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.publishFlag.required"));
            return ERROR;
        }
        
        if (Tools.isBlank(publishID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"publishID"}));
            return ERROR;
        }
        
        try {
            String publishFlagDesc="";
            // Each known publishFlag loads its item by numeric ID through a bean from the Spring
            // context; an ID that is not a number throws in Long.valueOf. Unknown flags use the
            // flag text itself as the name.
            if ("report".equals(publishFlag)) {
                IReportService reportService = (IReportService) SpringContextUtil.getBean("reportService");
                ReportDefinitionBean report=reportService.getDefinition(Long.valueOf(publishID));
                publishFlagDesc=report.getReportName();
            } else if ("import".equals(publishFlag)) {
                IData2ImportService data2ImportService = (IData2ImportService) SpringContextUtil.getBean("data2ImportService");
                Data2ImportConfigBean importConfig = data2ImportService.getImportConfigBeanByID(Long.valueOf(publishID));
                publishFlagDesc=importConfig.getConfigName(request.getLocale());
            } else if ("export".equals(publishFlag)) {
                IData2ExportService data2ExportService = (IData2ExportService) SpringContextUtil.getBean("data2ExportService");
                Data2ExportConfigBean exportConfig = data2ExportService.getExportConfigBeanByID(Long.valueOf(publishID));
                publishFlagDesc=exportConfig.getConfigName(request.getLocale());
            } else if ("layout".equals(publishFlag)) {
                IDFL2LayoutService dfl2LayoutService = (IDFL2LayoutService) SpringContextUtil.getBean("dfl2LayoutService");
                DFL2LayoutBean layoutBean=dfl2LayoutService.getLayoutBeanById(Long.valueOf(publishID));
                publishFlagDesc=layoutBean.getLayoutName(request.getLocale());
            } else if ("formAction".equals(publishFlag)) {
                IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
                DFL2FormActionBean formActionBean=dfl2FormService.getFormActionBeanByID(Long.valueOf(publishID));
                // A single form action is named formName-actionName in the request locale.
                publishFlagDesc=formActionBean.getFormBean().getFormName(request.getLocale())+"-"+formActionBean.getActionName(request.getLocale());
            } else if ("batchFormAction".equals(publishFlag)) {
                IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
                DFL2FormBean formBean=dfl2FormService.getFormBeanByID(Long.valueOf(publishID));
                publishFlagDesc=formBean.getFormName(request.getLocale());
            } else {
                publishFlagDesc=publishFlag;
            }
            request.setAttribute("publishFlagDesc", publishFlagDesc);
            
            Map<String, FunctionBean> mapAllFuncs=new HashMap<String, FunctionBean>();
            List<FunctionBean> authorFuncs = accreditService.getUserFuncs(authorToken.getUserID());
            if (authorFuncs!=null && authorFuncs.size()>0) {
                for (int iFuncIdx=0;iFuncIdx<authorFuncs.size();iFuncIdx++) {
                    mapAllFuncs.put(authorFuncs.get(iFuncIdx).getNodeID(), authorFuncs.get(iFuncIdx));
                }
            }
             
            if (authorToken.getUserRoles()!=null&&authorToken.getUserRoles().size()>0) {
                for (int iRoleIdx = 0; iRoleIdx < authorToken.getUserRoles().size(); iRoleIdx++) {
                    RoleBean roleBean=authorToken.getUserRoles().get(iRoleIdx);
                
                    List<FunctionBean> roleFuncs = accreditService.getRoleFuncs(roleBean.getRoleID());
                    if (roleFuncs!=null && roleFuncs.size()>0) {
                        for (int iFuncIdx=0; iFuncIdx<roleFuncs.size(); iFuncIdx++) {
                            if (mapAllFuncs.get(roleFuncs.get(iFuncIdx).getNodeID())==null) {
                                mapAllFuncs.put(roleFuncs.get(iFuncIdx).getNodeID(),roleFuncs.get(iFuncIdx));
                            }
                        }
                    }
                }
            }
            
            List<String> allFuncIDList=new ArrayList<String>(mapAllFuncs.keySet());
            Collections.sort(allFuncIDList);
            
            for (int iFuncIdx=0;iFuncIdx<allFuncIDList.size();iFuncIdx++) {
                String funcID=allFuncIDList.get(iFuncIdx);
                // Here missing ancestors are skipped: a null lookup is not stored, and the climb
                // for this ID stops at the first ancestor treeService cannot find.
                FunctionBean funcBean=null;
                
                if (funcID.length()==2) {
                    String superFuncID = "0";
                    if (mapAllFuncs.get(superFuncID)==null) {
                        funcBean=(FunctionBean)treeService.getNode(FunctionBean.class, superFuncID);
                        if (funcBean!=null) {
                            mapAllFuncs.put(superFuncID, funcBean);
                        }
                    }   
                } else if (funcID.length()>2) {
                    int nLevel=1;
                    String superFuncID = funcID.substring(0, funcID.length()-2*nLevel);
                    while (superFuncID.length()>=2) {
                        if (mapAllFuncs.get(superFuncID)==null) {
                            funcBean=(FunctionBean) treeService.getNode(FunctionBean.class, superFuncID);
                            if (funcBean!=null) {
                                mapAllFuncs.put(superFuncID, funcBean);
                            } else {
                                break;
                            }
                            
                        }
                        nLevel++;
                        superFuncID = funcID.substring(0, funcID.length()-2*nLevel);
                    }
                }
            }
            
            // Order comes from FunctionBean's own comparison. Parents are found with elementByID,
            // and an item whose parent element is not in the document yet is skipped.
            List<FunctionBean> allFuncList=new ArrayList<FunctionBean>(mapAllFuncs.values());
            Collections.sort(allFuncList);

            Document document = DocumentHelper.createDocument();
            Element rootElement = document.addElement("tree");
            rootElement.addAttribute("id", String.valueOf(-1));
            rootElement.addAttribute("ID", String.valueOf(-1));

            // 得到根节点信息
            FunctionBean node = (FunctionBean) treeService.getNode(FunctionBean.class,
                    String.valueOf(0));
            Element childNode = rootElement.addElement("item");
            childNode.addAttribute("id", node.getNodeID());
            childNode.addAttribute("ID", node.getNodeID());
            childNode.addAttribute("text", node.getNodeName());
            childNode.addAttribute("im0", "leaf.gif");
            childNode.addAttribute("im1", "leaf.gif");
            childNode.addAttribute("im2", "leaf.gif");

            for (int iFuncIdx = 0; iFuncIdx < allFuncList.size(); iFuncIdx++) {
                FunctionBean funcNode = allFuncList.get(iFuncIdx);
                // Only menu functions (isMenu 1) are offered, except when publishing form actions,
                // where every function is shown. A function left out also hides its descendants,
                // because their parent element is never created.
                if ("1".equals(funcNode.getIsMenu()) || "formAction".equals(publishFlag)
                        || "batchFormAction".equals(publishFlag)) {
                    if (!"0".equals(funcNode.getNodeID())) {
                        Element parentElement = document.elementByID(funcNode.getParentID());
                        if (parentElement!=null) {
                            childNode = parentElement.addElement("item");
                            childNode.addAttribute("id", funcNode.getNodeID());
                            childNode.addAttribute("ID", funcNode.getNodeID());
                            childNode.addAttribute("text", funcNode.getNodeName());
                            childNode.addAttribute("im0", "leaf.gif");
                            childNode.addAttribute("im1", "leaf.gif");
                            childNode.addAttribute("im2", "leaf.gif");

                            parentElement.setAttributeValue("im0", "folderClosed.gif");
                            parentElement.setAttributeValue("im1", "folderOpen.gif");
                            parentElement.setAttributeValue("im2", "folderClosed.gif");

                            if (parentElement.attributeValue("ID").equals(String.valueOf("0"))
                                    && parentElement.elements().size() <= 1) {
                                childNode.addAttribute("call", "1");
                                childNode.addAttribute("select", "1");
                            }
                        }
                    }
                }
            }

            String funcTreeXML = document.asXML();
            funcTreeXML = funcTreeXML.replace("\n", "");
            funcTreeXML = funcTreeXML.replace("\r", "");

            request.setAttribute("funcTreeXML", funcTreeXML);
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

            return ERROR;
        }

        return SUCCESS;
    }
    
    /**
     * Creates the function node for a published item under superFuncID and grants it to the
     * operator. The code is publishFlag.publishID; for example report.42 gets the URL
     * /acrm/report/extractParams.action?reportID=42. A function already carrying that code is
     * deleted first, so publishing the same item again replaces its entry instead of adding a
     * second. The result name is the publishFlag text.
     */
    public String userPublishFunctionSave() throws Exception {
        HttpServletRequest request = ServletActionContext.getRequest();

        AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        
        // 获取参数
        String publishFlag = request.getParameter("publishFlag");
        String publishID = request.getParameter("publishID");
        String superFuncID = request.getParameter("superFuncID");
        String funcName = request.getParameter("funcName");

        if (Tools.isBlank(publishFlag)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("accredit.validate.publishFlag.required"));

            return ERROR;
        }
        
        if (Tools.isBlank(publishID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"publishID"}));

            return ERROR;
        }
        
        if (Tools.isBlank(superFuncID)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.tree.validate.parentID.required"));

            return ERROR;
        }
        
        if (Tools.isBlank(funcName)) {
            request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.common.validateError.paramNotNull", new String[]{"funcName"}));

            return ERROR;
        }
        
        try {
            String funcURL = "";
            String funcCode = publishFlag + "." + publishID;
            
            if ("report".equals(publishFlag)) {
                funcURL = "/acrm/report/extractParams.action?reportID=" + publishID;
            } else if ("import".equals(publishFlag)) {
                funcURL = "/acrm/data2/dimport/importInit.action?configID=" + publishID + "&operFlag=init";
            } else if ("export".equals(publishFlag)) {
                funcURL = "/acrm/data2/dexport/queryRecord.action?configID=" + publishID + "&operFlag=init";
            } else if ("layout".equals(publishFlag)) {
                funcURL = "/acrm/dfl2/view/layout/layoutView.action?layoutID=" + publishID;
            } else if ("formAction".equals(publishFlag)) {
                IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
                DFL2FormActionBean formActionBean=dfl2FormService.getFormActionBeanByID(Long.valueOf(publishID));
                funcURL = "";
                // A form action gets no URL and a code built from its own ID, the same form
                // userPublishBatchFormAction uses, so single and batch publishing replace the same
                // node. The form's ID is put on the request for the next page.
                funcCode = "formAction." + formActionBean.getId();
                request.setAttribute("formID", formActionBean.getFormBean().getId().toString());
            } else if ("batchFormAction".equals(publishFlag)) {
                // Whole forms are published one node per action in userPublishBatchFormAction and
                // return before the single-node code below.
                userPublishBatchFormAction(superFuncID, funcName, publishID, authorToken.getUserID(), request);
                return "batchFormAction";
            } else {
                // Any other flag returns without creating a node.
                return SUCCESS;
            }
            
            TreeNode oldNode=treeService.getNodeByCode("TBL_SYS_FUNCTIONS", "FUNC", null, funcCode);
            if (oldNode!=null) {
                treeService.deleteNode("TBL_SYS_FUNCTIONS", "FUNC", oldNode.getNodeID());
            }
            
            // getNewNode supplies the ID and order for a new child of superFuncID. The bean is
            // then filled in and stored, and setNodeName writes its name for the request locale.
            TreeNode newNode=treeService.getNewNode("TBL_SYS_FUNCTIONS", "FUNC", superFuncID);
            FunctionBean newFunc = new FunctionBean();
            newFunc.setNodeID(newNode.getNodeID());
            newFunc.setParentID(superFuncID);
            newFunc.setNodeName(funcName);
            newFunc.setNodeCode(funcCode);
            newFunc.setNodeOrder(newNode.getNodeOrder());
            newFunc.setFuncURL(funcURL);
            newFunc.setIsPortal("0");
            
            // Form action entries are created as non-menu functions; the other types become menu
            // leaves.
            if ("formAction".equals(publishFlag)) {
                newFunc.setIsMenu("0");
            } else {
                newFunc.setIsMenu("1");
            }
            
            newFunc.setViewType(Constants.MENU_VIEW_TYPE_TREE_LEAF);
            newFunc.setImplType(Constants.MENU_IMPL_TYPE_URL);
            
            treeService.addNode(FunctionBean.class, newFunc);
            treeService.setNodeName("TBL_SYS_FUNCTIONS", "FUNC", newFunc, request.getLocale());
            
            // The new function is granted to the operator at once, with no separate assignment
            // step.
            accreditService.addUserFunc(authorToken.getUserID(), newFunc.getNodeID());
            
            return publishFlag;
        } catch (Exception ex) {
            request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
            return ERROR;
        }
    }
    
    /**
     * Publishes every action of one form as its own non-menu function under superFuncID. Each is
     * named prefix-actionName and coded formAction.<actionID>, replaces any earlier node with that
     * code, and is granted to userID. The list is sorted first, so nodes are created in the
     * actions' own order. With no actions nothing happens and formGroupID is not set.
     */
    private void userPublishBatchFormAction(String superFuncID, String funcNamePrefix, String publishID, String userID, HttpServletRequest request) throws Exception {
        IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
        List<DFL2FormActionBean> formActionList=dfl2FormService.getFormActionList(Long.valueOf(publishID), null);
        if (formActionList==null || formActionList.size()==0) {
        	return;
        }
		
        Collections.sort(formActionList);
		
        for (int Iidx=0;Iidx<formActionList.size();Iidx++) {
        	DFL2FormActionBean formActionBean=formActionList.get(Iidx);
        	
        	// The form group ID is read once, from the first action; all actions here come from
        	// the same form ID.
        	if (Iidx==0) {
        		request.setAttribute("formGroupID", formActionBean.getFormBean().getFormGroupBean().getId().toString());
        	}
        	
        	String funcName = funcNamePrefix + "-" + formActionBean.getActionName(request.getLocale());
            String funcCode = "formAction." + formActionBean.getId();
            
            // Deleting by code before adding keeps one node per action across repeated batch
            // publishes.
            TreeNode oldNode=treeService.getNodeByCode("TBL_SYS_FUNCTIONS", "FUNC", null, funcCode);
            if (oldNode!=null) {
                treeService.deleteNode("TBL_SYS_FUNCTIONS", "FUNC", oldNode.getNodeID());
            }
            
            TreeNode newNode=treeService.getNewNode("TBL_SYS_FUNCTIONS", "FUNC", superFuncID);
            FunctionBean newFunc = new FunctionBean();
            newFunc.setNodeID(newNode.getNodeID());
            newFunc.setParentID(superFuncID);
            newFunc.setNodeName(funcName);
            newFunc.setNodeCode(funcCode);
            newFunc.setNodeOrder(newNode.getNodeOrder());
            newFunc.setFuncURL("");
            newFunc.setIsPortal("0");
            newFunc.setIsMenu("0");
            newFunc.setViewType(Constants.MENU_VIEW_TYPE_TREE_LEAF);
            newFunc.setImplType(Constants.MENU_IMPL_TYPE_URL);
            
            treeService.addNode(FunctionBean.class, newFunc);
            treeService.setNodeName("TBL_SYS_FUNCTIONS", "FUNC", newFunc, request.getLocale());
            
            accreditService.addUserFunc(userID, newFunc.getNodeID());
        }
    }
}

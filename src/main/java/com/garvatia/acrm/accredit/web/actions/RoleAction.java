/*
 * Serves role administration as a Struts 2 action: listing the session user's roles, creating,
 * editing and deleting roles, picking functions for a role from a tree, and adding or removing the
 * users who hold a role. Each public method reads request parameters and the AuthorToken kept in
 * the session under SESSION_AUTHOR_TOKEN, calls IAccreditService, hands its results to the view as
 * request attributes, and returns a result name. load and assignFuncsLoad build the function tree
 * as single-line XML. save and assignFuncsSave take the ticked IDs back as a comma-separated
 * assignedFuncs string and check it with mayAssign before calling saveRoleFuncs. The only state
 * kept across calls is the two services held in fields.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.AccreditConstants;
import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.FunctionBean;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.RoleBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.config.model.ParamBean;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Keeps no request data in fields; every value a page needs travels through request attributes.
 */
public class RoleAction extends ActionSupport{
	private static final long serialVersionUID = -8461268830557392641L;
	/**
	 * Must be set through setAccreditService before any action method runs, since each of them
	 * dereferences it without a null check.
	 */
	private IAccreditService accreditService=null;
	/**
	 * Used only by load and assignFuncsLoad, to fetch tree nodes that the user's function lists
	 * leave out.
	 */
	private ITreeService treeService=null;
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
	 * Puts the logged-in user's roles into roleList exactly as getUserRoles returns them.
	 */
	public String list() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try{
			List<RoleBean>roleList=accreditService.getUserRoles(authorToken.getUserID());
			request.setAttribute("roleList",roleList);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			// Shows the wrapped cause's message when there is one, else the exception's own. Every
			// action method here ends with the same handler, so any exception thrown inside its
			// try leads to the ERROR result.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Prepares the role editor. It loads the role, fetched when operFlag is modify and otherwise
	 * blank, and builds a tree of every function the user may hand out, with the role's current
	 * functions ticked.
	 */
	public String load() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String roleID=request.getParameter("roleID");
		String operFlag=request.getParameter("operFlag");
		try{
			RoleBean roleBean=null;
			if("modify".equals(operFlag)){
				roleBean=accreditService.getRole(Long.parseLong(roleID));
			}
			else{
				// For a new role, reuses a roleBean already in the request, such as the one save()
				// stores before returning INPUT, so entered values survive a failed validation.
				roleBean=(RoleBean)request.getAttribute("roleBean");
				if(roleBean==null)
					roleBean=new RoleBean();
			}
			// Published before the loop below, which reuses the roleBean variable for the user's
			// roles; setting the attribute after that loop would publish the last of those roles
			// instead.
			request.setAttribute("roleBean", roleBean);
			Map<String,FunctionBean>mapAllFuncs=new HashMap<String,FunctionBean>();
			// Starts from the user's own functions. Functions from the user's roles are added only
			// where their node ID is not present yet, so on a duplicate ID the bean from
			// getUserFuncs wins.
			List<FunctionBean>authFuncs=accreditService.getUserFuncs(authorToken.getUserID());
			if(authFuncs!=null&&authFuncs.size()>0){
				for(int iFuncIdx=0;iFuncIdx<authFuncs.size();iFuncIdx++){
					mapAllFuncs.put(authFuncs.get(iFuncIdx).getNodeID(), authFuncs.get(iFuncIdx));
				}
			}
			if(authorToken.getUserRoles()!=null&&authorToken.getUserRoles().size()>0){
				for(int iRoleIdx=0;iRoleIdx<authorToken.getUserRoles().size();iRoleIdx++){
					roleBean=authorToken.getUserRoles().get(iRoleIdx);
					List<FunctionBean>roleFuncs=accreditService.getRoleFuncs(roleBean.getRoleID());
					if(roleFuncs!=null&&roleFuncs.size()>0){
						for(int iFuncIdx=0;iFuncIdx<roleFuncs.size();iFuncIdx++){
							if(mapAllFuncs.get(roleFuncs.get(iFuncIdx).getNodeID())==null)
								mapAllFuncs.put(roleFuncs.get(iFuncIdx).getNodeID(),roleFuncs.get(iFuncIdx));
						}
					}
				}
			}
			// Adds missing ancestors so every node can hang under its parent. IDs grow by two
			// characters per level: a two-character ID hangs under "0", and a longer ID has its
			// even-length prefixes as ancestors. For "010203" the loop fetches "0102" and then
			// "01" when they are absent, and stops at "" because it is shorter than 2. The key
			// list is a snapshot, so ancestors added here are not walked themselves.
			List<String>allFuncIDList=new ArrayList<String>(mapAllFuncs.keySet());
			Collections.sort(allFuncIDList);
			for(int i=0;i<allFuncIDList.size();i++){
				String funcID=allFuncIDList.get(i);
				if(funcID.length()==2){
					String superFuncID="0";
					if(mapAllFuncs.get(superFuncID)==null){
						mapAllFuncs.put(superFuncID,(FunctionBean)this.treeService.getNode(FunctionBean.class, superFuncID));
					}
				}
				else if(funcID.length()>2){
					int nLevel=1;
					String superFuncID=funcID.substring(0, funcID.length()-2*nLevel);
					while(superFuncID.length()>=2){
						if(mapAllFuncs.get(superFuncID)==null){
							mapAllFuncs.put(superFuncID,(FunctionBean)this.treeService.getNode(FunctionBean.class, superFuncID));
						}
						nLevel++;
						superFuncID=funcID.substring(0, funcID.length()-2*nLevel);
					}
				}
			}
			// The natural order of FunctionBean must put each parent before its children, because
			// elementByID below only finds parents that are already in the document.
			List<FunctionBean>allFuncList=new ArrayList<FunctionBean>(mapAllFuncs.values());
			Collections.sort(allFuncList);
			
			// Filled only for modify; for a new role it stays empty and nothing is ticked.
			Map<String,FunctionBean>mapRoleFuncs=new HashMap<String,FunctionBean>();
			if("modify".equals(operFlag)){
				List<FunctionBean>roleFuncs=accreditService.getRoleFuncs(Long.parseLong(roleID));
				if(roleFuncs!=null&&roleFuncs.size()>0){
					for(int i=0;i<roleFuncs.size();i++){
						FunctionBean roleFunc=roleFuncs.get(i);
						mapRoleFuncs.put(roleFunc.getNodeID(), roleFunc);
					}
				}
			}
			// The root "tree" element gets ID -1, and its only direct item is node "0" fetched
			// from treeService; every other item nests under its parent's item. Each item sets
			// both id and ID, because dom4j's elementByID matches on the ID attribute.
			Document document = DocumentHelper.createDocument();
			Element rootElement=document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));
			FunctionBean node=(FunctionBean)this.treeService.getNode(FunctionBean.class, String.valueOf(0));
			Element childNode=rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			for(int i=0;i<allFuncList.size();i++){
				FunctionBean funcNode=allFuncList.get(i);
				// Node "0" already sits at the top, so its copy in the list is skipped.
				if("0".equals(funcNode.getNodeID()))
					continue;
				// If no item carries the parent ID yet, this is null and the next call throws,
				// which the catch turns into ERROR.
				Element parentElement=document.elementByID(funcNode.getParentID());
				childNode=parentElement.addElement("item");
				childNode.addAttribute("id", funcNode.getNodeID());
				childNode.addAttribute("ID", funcNode.getNodeID());
				childNode.addAttribute("text", funcNode.getNodeName());
				// Every item starts with leaf icons, and a parent switches to folder icons as soon
				// as it gets a child.
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");
				parentElement.setAttributeValue("im0",	"folderClosed.gif");
				parentElement.setAttributeValue("im1",	"folderOpen.gif");
				parentElement.setAttributeValue("im2",	"folderClosed.gif");
				// Ticks the item when the role holds it and drops any tick from its parent, so a
				// folder keeps its own tick only while no ticked child has been added under it.
				if(mapRoleFuncs!=null&&mapRoleFuncs.get(funcNode.getNodeID())!=null){
					childNode.addAttribute("checked", "1");
					Attribute checkedAttribute=parentElement.attribute("checked");
					if(checkedAttribute!=null)
						parentElement.remove(checkedAttribute);
				}
				// After the add, a root item with a single element child means this is the first
				// top-level item; only that one gets call and select.
				if(parentElement.attributeValue("ID").equals(String.valueOf("0"))&&parentElement.elements().size()<=1){
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}
			}
			// Line breaks are stripped so the XML string reaches the view on one line.
			String funcTreeXML=document.asXML();
			funcTreeXML=funcTreeXML.replace("\n", "");
			funcTreeXML=funcTreeXML.replace("\r", "");
			request.setAttribute("funcTreeXML", funcTreeXML);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Validates the form, then creates or updates the role and stores its function list.
	 */
	public String save() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String operFlag=request.getParameter("operFlag");
		
		String roleID=request.getParameter("roleID");
		String roleName=request.getParameter("roleName");
		String roleDesc=request.getParameter("roleDesc");
		String homePage=request.getParameter("homePage");
		String assignedFuncs=request.getParameter("assignedFuncs");
		
		Map<String,String>errorMessage=new HashMap<String,String>();
		// The name is required and may have at most 32 characters; the description is optional and
		// may have at most 256.
		if(roleName==null||roleName.length()==0)
			errorMessage.put("roleName", this.getText("role.validate.roleName.required"));
		else{
			if(roleName.length()>32)
				errorMessage.put("roleName", this.getText("role.validate.roleName.overLen"));
		}
		if(roleDesc!=null&&roleDesc.length()>0){
			if(roleDesc.length()>256)
				errorMessage.put("roleDesc", this.getText("role.validate.roleDesc.overLen"));
		}
		RoleBean roleBean=null;
		// Uniqueness is checked only when the name passed the other checks. A role found under the
		// same name clashes unless its ID, as a string, equals the roleID parameter. For example,
		// editing role 7 while keeping its name "Sales" passes, but a second role named "Sales"
		// fails.
		if(errorMessage.get("roleName")==null){
			roleBean=this.accreditService.getRoleByName(roleName);
			if(roleBean!=null){
				if(!roleBean.getRoleID().toString().equals(roleID))
					errorMessage.put("roleName", this.getText("role.validate.roleName.repeat"));
			}
		}
		
		// The bean is built even when validation failed, so INPUT can redisplay what was entered.
		// This parse and getRoleByName run outside the try, so their exceptions leave the method
		// instead of reaching the error handler.
		if("modify".equals(operFlag))
			roleBean=accreditService.getRole(Long.parseLong(roleID));
		else
			roleBean=new RoleBean();
		roleBean.setRoleName(roleName);
		roleBean.setRoleDesc(roleDesc);
		roleBean.setHomePage(homePage);
		// Every role saved here gets type ROLE_TYPE_SYS, whatever type it had before.
		roleBean.setRoleType(AccreditConstants.ROLE_TYPE_SYS);
		if(errorMessage.size()>0){
			request.setAttribute("errorMessage", errorMessage);
			request.setAttribute("roleBean", roleBean);
			return Action.INPUT;
		}
		try{
			// A new role passes null, so only the functions are checked; an edited role must also
			// be one of the user's.
			if(!mayAssign(authorToken.getUserID(),"modify".equals(operFlag)?roleID:null,assignedFuncs)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
				return Action.ERROR;
			}
			if("modify".equals(operFlag)){
				this.accreditService.updateRole(roleBean);
			}
			else{
				// Links the creator to the new role. This needs roleBean to carry the new ID once
				// addRole returns, and saveRoleFuncs below uses the same ID.
				this.accreditService.addRole(roleBean);
				this.accreditService.addUserRoleRela(authorToken.getUserID(), roleBean.getRoleID());
			}
			this.accreditService.saveRoleFuncs(roleBean.getRoleID(),assignedFuncs);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Deletes the role named by the roleID parameter; a non-numeric value ends in ERROR.
	 */
	public String delete() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		String roleID=request.getParameter("roleID");
		try{
			this.accreditService.deleteRole(Long.parseLong(roleID));
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Builds the function tree for an existing role. The choices are the functions of the roles in
	 * the session token, and those the role already holds are ticked.
	 */
	public String assignFuncsLoad() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String roleID=request.getParameter("roleID");
		try{
			RoleBean roleBean=accreditService.getRole(Long.parseLong(roleID));
			// Maps each of the role's functions by ID, used only to decide which items get the
			// checked attribute.
			List<FunctionBean>roleFuncs=accreditService.getRoleFuncs(roleBean.getRoleID());
			Map<String,FunctionBean>mapRoleFuncs=new HashMap<String,FunctionBean>();
			if(roleFuncs!=null&&roleFuncs.size()>0){
				for(int iFuncIdx=0;iFuncIdx<roleFuncs.size();iFuncIdx++){
					mapRoleFuncs.put(roleFuncs.get(iFuncIdx).getNodeID(), roleFuncs.get(iFuncIdx));
				}
			}
			Map<String,FunctionBean>mapUserFuncs=new HashMap<String,FunctionBean>();
			// Unlike load, a later role's bean replaces an earlier one for the same ID here, and
			// getUserFuncs is not consulted.
			if(authorToken.getUserRoles()!=null&&authorToken.getUserRoles().size()>0){
				for(int iRoleIdx=0;iRoleIdx<authorToken.getUserRoles().size();iRoleIdx++){
					RoleBean userRole=authorToken.getUserRoles().get(iRoleIdx);
					List<FunctionBean>userRoleFuncs=accreditService.getRoleFuncs(userRole.getRoleID());
					for(int iFuncIdx=0;iFuncIdx<userRoleFuncs.size();iFuncIdx++){
						mapUserFuncs.put(userRoleFuncs.get(iFuncIdx).getNodeID(), userRoleFuncs.get(iFuncIdx));
					}
				}
			}
			// Fills in missing ancestors the same way load does.
			List<String>allFuncIDList=new ArrayList<String>(mapUserFuncs.keySet());
			Collections.sort(allFuncIDList);
			for(int i=0;i<allFuncIDList.size();i++){
				String funcID=allFuncIDList.get(i);
				if(funcID.length()==2){
					String superFuncID="0";
					if(mapUserFuncs.get(superFuncID)==null){
						mapUserFuncs.put(superFuncID,(FunctionBean)this.treeService.getNode(FunctionBean.class, superFuncID));
					}
				}
				else if(funcID.length()>2){
					int nLevel=1;
					String superFuncID=funcID.substring(0, funcID.length()-2*nLevel);
					while(superFuncID.length()>=2){
						if(mapUserFuncs.get(superFuncID)==null){
							mapUserFuncs.put(superFuncID,(FunctionBean)this.treeService.getNode(FunctionBean.class, superFuncID));
						}
						nLevel++;
						superFuncID=funcID.substring(0, funcID.length()-2*nLevel);
					}
				}
			}
			List<FunctionBean>userFuncList=new ArrayList<FunctionBean>();
			// The key list is rebuilt after ancestors were added and sorted as strings, so "0"
			// comes first and "01" precedes "0102". That puts every parent ahead of its children
			// for elementByID.
			allFuncIDList=new ArrayList<String>(mapUserFuncs.keySet());
			Collections.sort(allFuncIDList);
			for(int i=0;i<allFuncIDList.size();i++){
				userFuncList.add(mapUserFuncs.get(allFuncIDList.get(i)));
			}
			
			Document document = DocumentHelper.createDocument();
			Element rootElement=document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));
			FunctionBean node=(FunctionBean)this.treeService.getNode(FunctionBean.class, String.valueOf(0));
			Element childNode=rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			for(int i=0;i<userFuncList.size();i++){
				FunctionBean funcNode=userFuncList.get(i);
				if("0".equals(funcNode.getNodeID()))
					continue;
				Element parentElement=document.elementByID(funcNode.getParentID());
				childNode=parentElement.addElement("item");
				childNode.addAttribute("id", funcNode.getNodeID());
				childNode.addAttribute("ID", funcNode.getNodeID());
				childNode.addAttribute("text", funcNode.getNodeName());
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");
				parentElement.setAttributeValue("im0",	"folderClosed.gif");
				parentElement.setAttributeValue("im1",	"folderOpen.gif");
				parentElement.setAttributeValue("im2",	"folderClosed.gif");
				if(mapRoleFuncs!=null&&mapRoleFuncs.get(funcNode.getNodeID())!=null){
					childNode.addAttribute("checked", "1");
					Attribute checkedAttribute=parentElement.attribute("checked");
					if(checkedAttribute!=null)
						parentElement.remove(checkedAttribute);
				}
				if(parentElement.attributeValue("ID").equals(String.valueOf("0"))&&parentElement.elements().size()<=1){
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}
			}
			String funcTreeXML=document.asXML();
			funcTreeXML=funcTreeXML.replace("\n", "");
			funcTreeXML=funcTreeXML.replace("\r", "");
			
			// The role is published only on success; on error the page gets just the message.
			request.setAttribute("roleBean", roleBean);
			request.setAttribute("funcTreeXML", funcTreeXML);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Replaces the role's functions with assignedFuncs once mayAssign approves, then returns the
	 * result name "list" rather than SUCCESS.
	 */
	public String assignFuncsSave() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String roleID=request.getParameter("roleID");
		String assignedFuncs=request.getParameter("assignedFuncs");
		try{
			if(!mayAssign(authorToken.getUserID(),roleID,assignedFuncs)){
				request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("common.message.operation.forbidden"));
				return Action.ERROR;
			}
			this.accreditService.saveRoleFuncs(Long.parseLong(roleID),assignedFuncs);
			return "list";
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Whether the user may give these functions to the role: the role is one of the user's (roleID null
	 * for a new role), and each function is one the user holds or a folder above one.
	 */
	private boolean mayAssign(String userID,String roleID,String assignedFuncs) throws Exception {
		// Starts true only for a new role; otherwise a matching ID among the user's roles makes it
		// true.
		boolean owned=roleID==null;
		for(RoleBean role:this.accreditService.getUserRoles(userID))
			owned|=role.getRoleID().toString().equals(roleID);
		// Held IDs are kept as one comma-wrapped string, and "0" is always included so the top
		// node may be sent.
		String heldFuncs=",0,";
		for(FunctionBean func:this.accreditService.getUserAllFuncs(userID))
			heldFuncs+=func.getNodeID()+",";
		for(String funcID:(assignedFuncs==null?"":assignedFuncs).split(",")){
			// The search looks for a comma followed by the ID, with no trailing comma, so an ID
			// passes when any held ID begins with it. With held ",0,0102,", "01" passes as a
			// folder above "0102" while "02" fails. Empty pieces, as from a null list or a
			// trailing comma, are skipped.
			if(funcID.length()>0&&heldFuncs.indexOf(","+funcID)==-1)
				return false;
		}
		// Functions are checked first, and an unowned role still yields false even when every
		// function is held.
		return owned;
	}
	/**
	 * Shows a role and its users, each user labelled with a level description.
	 */
	public String viewUsers() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		String roleID=request.getParameter("roleID");
		try{
			RoleBean roleBean=this.accreditService.getRole(Long.parseLong(roleID));
			List<UserBean>roleUsers=accreditService.getRoleUsers(Long.parseLong(roleID));
			if(roleUsers!=null&&roleUsers.size()>0){
				UserBean user=null;
				ParamBean param=null;
				for(int idx=0;idx<roleUsers.size();idx++){
					user=roleUsers.get(idx);
					// Looks up the level under PARAM_CLASS_USER_LEVEL; when there is no entry the
					// number itself is shown, so level 3 with no parameter reads "3".
					param=SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
					if(param!=null)
						user.setUserLevelDesc(param.getNodeName());
					else
						user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
				}
			}
			request.setAttribute("roleBean", roleBean);
			request.setAttribute("roleUsers", roleUsers);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Lists the users who could be added to the role: the users of the chosen group, or of all the
	 * session user's groups, minus the role's current members.
	 */
	public String assignUsersLoad() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String groupID=request.getParameter("groupID");
		String roleID=request.getParameter("roleID");
		try{
			// Keyed by user ID, so a user found in several groups appears once.
			Map<String,UserBean>userMap=new HashMap<String,UserBean>();
			if(groupID==null||groupID.length()==0||"null".equals(groupID)){//当前用户的所有分组
				GroupBean group=null;
				for(int iGroupIdx=0;iGroupIdx<authorToken.getUserGroups().size();iGroupIdx++){
					group=authorToken.getUserGroups().get(iGroupIdx);
					List<UserBean>groupUsers=this.accreditService.getGroupUsers(group.getNodeID());
					if(groupUsers!=null&&groupUsers.size()>0){
						for(int iUserIdx=0;iUserIdx<groupUsers.size();iUserIdx++){
							userMap.put(groupUsers.get(iUserIdx).getUserID(), groupUsers.get(iUserIdx));
						}
					}
				}
			}
			else{//某个分组
				List<UserBean>groupUsers=this.accreditService.getGroupUsers(groupID);
				if(groupUsers!=null&&groupUsers.size()>0){
					for(int iUserIdx=0;iUserIdx<groupUsers.size();iUserIdx++){
						userMap.put(groupUsers.get(iUserIdx).getUserID(), groupUsers.get(iUserIdx));
					}
				}
			}
			//排除已经分配的用户
			List<UserBean>roleUsers=this.accreditService.getRoleUsers(Long.parseLong(roleID));
			if(roleUsers!=null&&roleUsers.size()>0){
				UserBean roleUser=null;
				for(int iUserIdx=0;iUserIdx<roleUsers.size();iUserIdx++){
					roleUser=roleUsers.get(iUserIdx);
					if(userMap.get(roleUser.getUserID())!=null){
						userMap.remove(roleUser.getUserID());
					}
				}
			}
			List<UserBean>validUsers=new ArrayList<UserBean>();
			// Sorts by user ID so the list has a stable order.
			List<String>userIDList=new ArrayList<String>(userMap.keySet());
			Collections.sort(userIDList);
			for(int iUserIdx=0;iUserIdx<userIDList.size();iUserIdx++){
				validUsers.add(userMap.get(userIDList.get(iUserIdx)));
			}
			if(validUsers!=null&&validUsers.size()>0){
				UserBean user=null;
				ParamBean param=null;
				for(int idx=0;idx<validUsers.size();idx++){
					user=validUsers.get(idx);
					param=SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
					if(param!=null)
						user.setUserLevelDesc(param.getNodeName());
					else
						user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
				}
			}
			RoleBean roleBean=this.accreditService.getRole(Long.parseLong(roleID));
			request.setAttribute("roleBean", roleBean);
			request.setAttribute("validUsers", validUsers);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Saves the submitted user IDs only when the session user has a relation to the role;
	 * otherwise nothing is saved and SUCCESS is still returned.
	 */
	public String assignUsersSave() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		String roleID=request.getParameter("roleID");
		// Null when no roleUserIDs value was sent, and passed to saveRoleUsers as it is.
		String[] arrRoleUserID=request.getParameterValues("roleUserIDs");
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		try{
			if(this.accreditService.getUserRoleRela(authorToken.getUserID(), Long.parseLong(roleID))!=null)
				this.accreditService.saveRoleUsers(Long.parseLong(roleID), arrRoleUserID);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
	/**
	 * Removes one user from the role, both named by request parameters.
	 */
	public String removeUser() throws Exception {
		HttpServletRequest request=ServletActionContext.getRequest();
		String roleID=request.getParameter("roleID");
		String userID=request.getParameter("userID");
		try{
			this.accreditService.removeRoleUser(Long.parseLong(roleID), userID);
			return Action.SUCCESS;
		}
		catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause()!=null?ex.getCause().getMessage():ex.getMessage());
			return Action.ERROR;
		}
	}
}

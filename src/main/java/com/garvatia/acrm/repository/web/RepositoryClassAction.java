/*
 * Provides Struts2 actions for the tree of repository classes stored under table
 * TBL_REPOSITORY_CLASS with type CLASS. load prepares the add or modify form, save checks the name
 * and code and then adds or updates the node, delete removes a node with its group and user
 * grants, and view shows one node. Each action reads request parameters directly, publishes
 * results as request attributes, and on an exception stores a message in PAGE_ERROR_MESSAGE and
 * returns ERROR. The services arrive through setters; the classID and operFlag fields carry state
 * to the result and to view, which checks operFlag for "del".
 */
package com.garvatia.acrm.repository.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.services.IRepositoryService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class RepositoryClassAction extends ActionSupport
{
	private static final long serialVersionUID = 4422177528441643631L;
	private IRepositoryService repositoryService;
	private ITreeService treeService;
	private IConfigService configService = null;
	private IAccreditService accreditService = null;
	/**
	 * Node ID used by view, set through its setter or by save after an add; view keeps only the
	 * part before the first comma.
	 */
	private String classID = null;
	/**
	 * Set to "del" by delete and to the request's operFlag by save; view compares it with "del".
	 */
	private String operFlag = null;
	public IConfigService getConfigService()
	{
		return configService;
	}
	public void setConfigService(IConfigService configService)
	{
		this.configService = configService;
	}
	
	public IRepositoryService getRepositoryService() {
		return repositoryService;
	}
	
	public void setRepositoryService(IRepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}
	
	public ITreeService getTreeService() 
	{
		return treeService ;
	}
	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}
	
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	
	public String getOperFlag() {
		return operFlag;
	}
	public void setOperFlag(String operFlag) {
		this.operFlag = operFlag;
	}
	/**
	 * Reads operFlag, parentID and classID as locals that shadow the fields. "modify" loads the
	 * existing node; any other value builds an empty bean under parentID, with the extension
	 * column list filled in so the form can show those columns. A missing parentID makes
	 * parentID.equals throw, which the catch reports as ERROR.
	 */
	public String load() throws Exception
	{
		HttpServletRequest request = ServletActionContext.getRequest();	
		String operFlag = request.getParameter("operFlag");
		String parentID = request.getParameter("parentID");
		String classID = request.getParameter("classID");

		try {
			TreeNode currentClass = null;
			if ("modify".equals(operFlag)) {
				//取得当前NodeID
				currentClass = this.treeService.getNode("TBL_REPOSITORY_CLASS", "CLASS", classID);
			} else {
				currentClass = new RepositoryClassBean();
				((RepositoryClassBean)currentClass).setParentID(parentID);
				//取得扩展列表
				currentClass.setExtendColumnList(this.treeService.getExtendColumnList("TBL_REPOSITORY_CLASS", "CLASS"));
			}
			request.setAttribute("currentClass", currentClass );
			// A parentID of "-1" marks a top-level class, which has no parent node to load.
			if(!parentID.equals("-1"))//不是根节点时，取得父节点
			{
				TreeNode parentClass = this.treeService.getNode("TBL_REPOSITORY_CLASS", "CLASS", parentID);
				request.setAttribute("parentClass", parentClass);
			}
		} catch (Exception ex) {
			// Takes the cause's message when the exception has a cause, otherwise the exception's
			// own message.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}

	/**
	 * Deletes the node first and then its grants keyed by classID with type "repoClass". If
	 * deleteNode throws, the grants are left as they were; if a grant deletion throws, the node is
	 * already gone and ERROR is still returned.
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();	
		String classID = request.getParameter("classID");
		try {
			this.treeService.deleteNode(RepositoryClassBean.class, classID);
			this.operFlag = "del";
			this.accreditService.deleteGroupGrantByBusiKey(classID, "repoClass");
			this.accreditService.deleteUserGrantByBusiKey(classID, "repoClass");
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}
	/**
	 * Validation collects one message per field in a map keyed "className" or "classCode". It
	 * rejects a blank value, a value longer than 32 characters, or a sibling under parentID with
	 * the same value. Exceptions from these lookups are thrown before the try, so they propagate
	 * from save instead of becoming ERROR.
	 */
	public String save() throws Exception
	{	
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		String classID = request.getParameter("classID");
		String parentID = request.getParameter("parentID");
		String className = request.getParameter("className") ;
		String classCode = request.getParameter("classCode") ;
		
		Map<String, String> errorMessage = new HashMap<String, String>();
		if (Tools.isBlank(className)) 
		{
			errorMessage.put("className", "知识目录名称不能为空");
		} else if (className.length() > 32) {
			errorMessage.put("className", "知识目录名称长度不允许超过32") ;
		} else {
			// The search is scoped to parentID, so the same name is allowed under different
			// parents. On modify, a match whose ID equals classID is the node itself and is not
			// reported.
			TreeNode node = this.treeService.getNodeByName("TBL_REPOSITORY_CLASS", "CLASS", parentID, className);
			if (node != null) {
				if (!node.getNodeID().equals(classID))
				{
					errorMessage.put("className", "相同知识目录名称已存在");
				}	
			}
		}
		if(Tools.isBlank(classCode))
		{
			errorMessage.put("classCode", "知识目录代码不能为空");
		}else if (classCode.length() > 32) {
			errorMessage.put("classCode", "知识目录代码长度不允许超过32") ;
		}else{
			TreeNode node = this.treeService.getNodeByCode("TBL_REPOSITORY_CLASS", "CLASS", parentID, classCode);
			if (node != null) {			
				if (!node.getNodeID().equals(classID))
				{
					errorMessage.put("classCode", "相同知识目录代码已存在");
				}	
			}
		}
		
		try {
			RepositoryClassBean currentClass = null;
			// A new node's order is the current child count plus one: with 3 children it gets
			// order 4, and with a null child list it gets 1.
			if ("add".equals(operFlag)) {
				//取得当前父ID的子节点个数
				int nOrder = 1;
				//查询该节点所有子目录
				List childrens = this.treeService.getChildrens(RepositoryClassBean.class, parentID) ; 
				if(childrens != null)
				{
					nOrder = childrens.size()+ 1;
				}
				currentClass = new RepositoryClassBean();
				currentClass.setParentID(parentID);
				currentClass.setNodeID(classID) ;
				currentClass.setNodeOrder(nOrder) ;
			} else {
				// 取得当前NodeID
				currentClass = (RepositoryClassBean)this.treeService.getNode(RepositoryClassBean.class, classID);
				
			}
			// Name and code are set before the error check, so the INPUT page shows what the user
			// entered.
			currentClass.setNodeName(className) ;
			currentClass.setNodeCode(classCode) ;
			// When any field failed, nothing is written: the form is returned as INPUT with
			// errorMessage, currentClass and parentClass set.
			if (errorMessage.size() > 0) 
			{
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("currentClass", currentClass );
				if(!parentID.equals("-1"))//不是根节点时，取得父节点
				{
					TreeNode parentClass = this.treeService.getNode("TBL_REPOSITORY_CLASS", "CLASS", parentID);
					request.setAttribute("parentClass", parentClass);
				}

				return INPUT;
			}

			// After addNode, classID takes the node's ID and the session user
			// (SESSION_AUTHOR_TOKEN) gets a "repoClass" grant on it. If the token is missing, the
			// node is already added when the failure is reported as ERROR.
			if ("add".equals(operFlag))	
			{
				this.treeService.addNode("TBL_REPOSITORY_CLASS", "CLASS", currentClass);
				this.classID = currentClass.getNodeID() ;
				accreditService.saveUserGrant(authorToken.getUserID(), currentClass.getNodeID(), "repoClass");
			}
			else
			{
				this.treeService.updateNode("TBL_REPOSITORY_CLASS", "CLASS", currentClass);
			}
			
			// Copied to the field so that the result can see whether an add or an update happened.
			this.operFlag = operFlag;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}
		
		return SUCCESS;
	}
	
	/**
	 * When operFlag is "del", the class shown becomes the parent of the deleted one, and delNodeID
	 * carries the removed ID to the page. A null classID fails at the split and returns ERROR.
	 */
	public String view() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();	
		String parentID = request.getParameter("parentID");
		
		if ("del".equals(operFlag)) {
			this.classID = request.getParameter("parentID");
			String delNodeID = request.getParameter("classID");
			request.setAttribute("delNodeID", delNodeID);
		}		

		try {
			// Keeps the first of several IDs: "12,15" becomes "12".
			classID = classID.split(",")[0];
			TreeNode currentClass = null;
			currentClass = this.treeService.getNode("TBL_REPOSITORY_CLASS", "CLASS", classID);
			request.setAttribute("currentClass", currentClass );
			if(!parentID.equals("-1"))//不是根节点时，取得父节点
			{
				TreeNode parentClass = this.treeService.getNode("TBL_REPOSITORY_CLASS", "CLASS", parentID);
				request.setAttribute("parentClass", parentClass);
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return ERROR;
		}

		return SUCCESS;
	}



}

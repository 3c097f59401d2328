/*
 * Struts2 action for repository items (shown as "knowledge points" in the messages) and the class
 * tree they are filed under. Each action method reads the current servlet request through
 * ServletActionContext and calls the injected repository, tree, config, accredit and JDBC
 * services. It then puts the results into request attributes for the view and returns a Struts
 * result name. save reads its fields from a "formFieldMap" request attribute and leaves the stored
 * item's ID in the "itemID" attribute, which view falls back on when no parameter is given. The
 * tree-building methods merge the class grants of the user and of the user's groups, keyed by
 * class ID, and render them as dom4j XML. The services must be set through the setters before any
 * action runs, since no method checks them for null.
 */
package com.garvatia.acrm.repository.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;
import com.garvatia.acrm.repository.services.IRepositoryService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RepositoryItemAction extends ActionSupport {
	private static final long serialVersionUID = 4422177528441643631L;

	private IRepositoryService repositoryService = null;

	private ITreeService treeService = null;

	private IConfigService configService = null;

	private IAccreditService accreditService = null;

	private IJDBCService jdbcService = null;

	public IRepositoryService getRepositoryService() {
		return repositoryService;
	}

	public void setRepositoryService(IRepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	public ITreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}

	public IAccreditService getAccreditService() {
		return accreditService;
	}

	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}

	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	/**
	 * 加载知识点
	 * 
	 * @return
	 * @throws Exception
	 */
	public String load() throws Exception {
		// Prepares the item form. In "modify" mode it loads the existing item. Otherwise it starts
		// from an empty bean and supplies the children of root node "0" as the first level for the
		// class picker.
		HttpServletRequest request = ServletActionContext.getRequest();

		String operFlag = request.getParameter("operFlag");

		String itemID = request.getParameter("itemID");

		try {
			RepositoryItemBean itemBean = null;

			if ("modify".equals(operFlag)) {
				// A null or empty ID, or the literal text "null", is rejected before any service
				// call, so the lookup never runs with a missing ID.
				if (itemID == null || itemID.length() <= 0
						|| "null".equals(itemID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "知识点id不允许为空");

					return ERROR;
				}

				itemBean = this.repositoryService.getItemByID(itemID);
			} else {
				itemBean = new RepositoryItemBean();

				// The outer list holds one inner list per tree level. Only the top level is filled
				// here, and the outer list stays empty when the root has no children.
				List<List<RepositoryClassBean>> allClassList = new ArrayList<List<RepositoryClassBean>>();

				List<RepositoryClassBean> classList = this.treeService.getChildrens(
						RepositoryClassBean.class, String.valueOf(0));

				if (classList != null && classList.size() > 0)
					allClassList.add(classList);

				request.setAttribute("allClassList", allClassList);
			}

			request.setAttribute("itemBean", itemBean);

			return SUCCESS;
		} catch (Exception ex) {
			// When an exception wraps another, the cause's message is shown, so the page reports
			// the underlying service error rather than the wrapper's text.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}
	}

	/**
	 * 删除知识点
	 * 
	 * @return
	 * @throws Exception
	 */
	public String delete() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// The ID is passed to the service unchecked, so null goes through as well. Any failure
		// becomes an ERROR result carrying the message.
		String itemID = request.getParameter("itemID");

		try {
			this.repositoryService.deleteItem(itemID);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());

			return ERROR;
		}
	}

	/**
	 * 保存/修改知识点
	 * 
	 * @return
	 * @throws Exception
	 */
	public String save() throws Exception {
		// Input comes from a map in the "formFieldMap" request attribute, not from request
		// parameters. The map and the session's author token must exist, and "keywords" and
		// "itemContent" must be present, or the trim calls throw a NullPointerException.
		HttpServletRequest request = ServletActionContext.getRequest();

		Map<String, String> formFieldMap = (Map<String, String>) request.getAttribute("formFieldMap");

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String operFlag = formFieldMap.get("operFlag");

		String classID = formFieldMap.get("classID");

		String itemID = formFieldMap.get("itemID");

		String itemTitle = formFieldMap.get("itemTitle");

		String itemText = formFieldMap.get("itemText");

		String keywords = formFieldMap.get("keywords").trim();

		String itemFile = formFieldMap.get("itemFile");

		String itemUrl = formFieldMap.get("itemUrl");

		String expTime = formFieldMap.get("expTime");

		String itemContent = formFieldMap.get("itemContent").trim();

		if (itemUrl != null && !StringUtils.isEmpty(itemUrl) && itemUrl.indexOf("http://") == -1) {
			itemUrl = "http://" + itemUrl;
		}

		// 错误信息
		Map<String, String> errorMessage = new HashMap<String, String>();

		RepositoryItemBean itemBean = null;

		if ("modify".equals(operFlag)) {
			itemBean = this.repositoryService.getItemByID(itemID);
		} else {
			// A new item's order is one past the class's current item count: with 3 items in the
			// class, the new one gets order 4. The count is taken before the class ID is
			// validated.
			int nItemOrder = this.repositoryService.getItemsCountByClassID(classID) + 1;

			itemBean = new RepositoryItemBean();

			itemBean.setItemOrder(nItemOrder);

			itemBean.setReadTimes(0);

			itemBean.setItemStatus(Constants.REPOSITORY_ITEM_STATUS_published);

			itemBean.setCreateTime(new Date());

			itemBean.setCreateBy(authorToken.getUserID());

			// 判断标题是否已经存在
			Pager pager = new Pager();
			pager.setPageSize(10);
			pager.setCurrentPage(1);

			List<RepositoryItemBean> itemList = this.repositoryService.getItemsByTitle(classID, itemTitle);

			if (itemList != null && itemList.size() > 0)
				errorMessage.put("itemTitle", "知识点标题已经存在！");
		}
		// Fields are copied onto the bean before validation, so on INPUT the form shows back the
		// values just entered.
		itemBean.setUpdateTime(new Date());

		itemBean.setUpdateBy(authorToken.getUserID());

		itemBean.setClassID(classID);

		itemBean.setItemTitle(itemTitle);

		itemBean.setItemText(itemText);

		itemBean.setKeywords(keywords);

		itemBean.setItemUrl(itemUrl);

		itemBean.setExpTime(DateTimeUtil.convertStrToDate(expTime));

		// All tabs, line breaks and spaces are removed from the content. For example, "<p> a b
		// </p>" becomes "<p>ab</p>". The stripped value is what gets stored and later measured.
		if (itemContent != null) {
			itemContent = itemContent.replace("\t", "");
			itemContent = itemContent.replace("\n", "");
			itemContent = itemContent.replace("\r", "");
			itemContent = itemContent.replace(" ", "");
		}

		itemBean.setItemContent(itemContent);

		// A blank or "null" class ID is normalised to "" before being returned to the form. The
		// bean still holds the value as received.
		if (classID != null) {
			classID = classID.trim();

			if (classID.length() == 0 || "null".equals(classID)) {
				classID = "";

				errorMessage.put("classID", "知识点分类不允许为空");
			}
		}

		if (classID == null) {
			classID = "";

			errorMessage.put("classID", "知识点分类不允许为空");
		}

		if (itemTitle != null) {
			itemTitle = itemTitle.trim();

			if (itemTitle.length() == 0 || "null".equals(itemTitle)) {
				errorMessage.put("itemTitle", "知识点标题不允许为空");
			} else if (itemTitle.length() > 32) { // 检查知识点标题长度
				errorMessage.put("itemTitle", "知识点标题长度不允许超过32个字符");
			}
		}

		if (itemText != null) {
			itemText = itemText.trim();

			if (itemText.length() == 0 || "null".equals(itemText)) {
				errorMessage.put("itemText", "知识点内容不允许为空");
			} else if (itemText.length() > 2000) { // 知识点内容长度
				errorMessage.put("itemText", "知识点内容长度不允许超过1000个字符");
			}
		}
		if (itemContent != null) {
			itemContent = itemContent.trim();
			// The content limit is checked on the text after whitespace was stripped, so only the
			// remaining characters count toward 4000.
			if (itemContent.length() > 4000) { // 知识点内容长度
				errorMessage.put("itemText", "知识点内容长度不允许超过4000个字符");
			}
		}

		// If there is any error, the method returns INPUT with the messages, the mode, the
		// normalised class ID, the root class level and the filled bean. Nothing is uploaded or
		// saved in that case.
		if (errorMessage.size() > 0) {
			request.setAttribute("errorMessage", errorMessage);

			request.setAttribute("operFlag", operFlag);

			List<List<RepositoryClassBean>> allClassList = new ArrayList<List<RepositoryClassBean>>();

			List<RepositoryClassBean> classList = this.treeService.getChildrens(
					RepositoryClassBean.class, String.valueOf(0));

			if (classList != null && classList.size() > 0)
				allClassList.add(classList);

			request.setAttribute("classID", classID);

			request.setAttribute("allClassList", allClassList);

			request.setAttribute("itemBean", itemBean);

			return INPUT;
		}

		// 添加附件
		if (itemFile != null && !"".equals(itemFile.trim())) {

			// 取文件名
			int nIndex = itemFile.lastIndexOf(';') + 1;

			itemBean.setItemFile(itemFile.substring(nIndex));

			// The upload happens only when an FTP account named "repository" is configured.
			// Otherwise just the name is recorded and the local file is left in place.
			FTPAccountBean ftpAccount = this.configService.getFTPAccount("repository");

			if (ftpAccount != null) {
				String localFileName = itemBean.getItemFile();

				String fileSeperator = System.getProperty("file.separator");

				// The local file is expected in the web application's /upload directory under the
				// same name that is used on the remote side.
				String savePath = request.getSession().getServletContext().getRealPath("/upload");

				String fullLocalFileName = savePath + fileSeperator + localFileName;

				String remoteFileName = localFileName;

				// 上传文件到远程ftp
				FTPUtil ftpUtil = new FTPUtil();
				FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;

				if (ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(),
						ftpAccount.getPassword())) {
					// Disconnecting in finally closes the connection even if the upload throws.
					// That exception then leaves save, because save has no catch.
					try {
						uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
					} finally {
						ftpUtil.disconnect();
					}

					// The local copy is deleted only when the remote server now holds the file,
					// either as a new upload or because it already existed. A failed connect or
					// another status leaves it on disk, and the item is saved either way.
					if (FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus
							|| FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus) {

						// 删除本地文件
						FileUtil.deleteFile(fullLocalFileName);
					}
				}
			}
		}

		// The item is stored after the attachment handling, so its file name is saved even when
		// the upload did not succeed.
		if ("modify".equals(operFlag)) {
			this.repositoryService.modifyItem(itemBean);
		} else {
			this.repositoryService.addItem(itemBean);
		}

		// The ID read back from the bean is exposed as the "itemID" attribute, which view uses
		// when no request parameter is present.
		request.setAttribute("itemID", itemBean.getItemID());

		return SUCCESS;
	}

	/**
	 * 查看知识点
	 * 
	 * @return
	 * @throws Exception
	 */
	public String view() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// Takes the ID from the request parameter, or else from the attribute left by save. The
		// result is not checked, so a missing item raises a NullPointerException, and view has no
		// catch.
		String itemID = request.getParameter("itemID");

		if (itemID == null) {
			itemID = (String) request.getAttribute("itemID");
		}

		// 修改阅读次数
		RepositoryItemBean itemBean = this.repositoryService.getItemByID(itemID);

		// The status code is translated to its display name through the application's parameter
		// table; an unknown code is shown as is.
		ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_REPOSITORY_ITEM_STATUS, itemBean.getItemStatus());

		if (param != null) {
			itemBean.setItemStatusDesc(param.getNodeName());
		} else {
			itemBean.setItemStatusDesc(itemBean.getItemStatus());
		}

		// Every display counts as a read, including the one that follows a save, and the whole
		// bean is written back to record it.
		itemBean.setReadTimes(itemBean.getReadTimes() + 1);

		// 修改知识点
		this.repositoryService.modifyItem(itemBean);

		request.setAttribute("itemBean", itemBean);

		return SUCCESS;
	}

	/**
	 * 作废知识点
	 * 
	 * @return
	 * @throws Exception
	 */
	public String invalidate() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// Invalidation only changes the status and saves the item; the row is kept. A missing item
		// raises a NullPointerException here.
		String itemID = request.getParameter("itemID");

		RepositoryItemBean itemBean = this.repositoryService.getItemByID(itemID);

		itemBean.setItemStatus(Constants.REPOSITORY_ITEM_STATUS_invalidate); // 作废

		// 修改知识点
		this.repositoryService.modifyItem(itemBean);

		request.setAttribute("PAGE_PROMPT_MESSAGE", "知识点已作废");

		return SUCCESS;
	}

	/**
	 * 知识点搜索
	 * 
	 * @return
	 */
	public String itemSearch() {
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");

		// The "dblClick" mode lists one class's items directly. Any other value searches across
		// every class the user may read, plus those classes' ancestors.
		String operFlag = request.getParameter("operFlag");

		String classID = request.getParameter("classID");

		String searchContent = request.getParameter("searchContent");

		String itemStatus = request.getParameter("itemStatus");

		Pager pager = new Pager(request);

		try {

			List<RepositoryItemBean> itemList = null;

			// User grants are added first. Group grants are added only for class IDs not yet in
			// the map, so for duplicates the user's entry wins over a group's.
			if (!("dblClick".equals(operFlag))) {
				// 取所有可读的分类
				Map<String, RepositoryClassBean> allRepositoryMap = new HashMap<String, RepositoryClassBean>();
				List<RepositoryClassBean> userRepoClass = this.accreditService
						.getUserBusinesses(authorToken.getUserID(),
                                "repoClass");

				if (userRepoClass != null && userRepoClass.size() > 0) {

					for (int iRepoClassIdx = 0; iRepoClassIdx < userRepoClass.size(); iRepoClassIdx++) {
						allRepositoryMap.put(userRepoClass.get(iRepoClassIdx)
								.getNodeID(), userRepoClass
								.get(iRepoClassIdx));
					}
				}

				if (authorToken.getUserGroups() != null
						&& authorToken.getUserGroups().size() > 0) {
					for (int iGroupIdx = 0; iGroupIdx < authorToken.getUserGroups()
							.size(); iGroupIdx++) {
						GroupBean group = authorToken
								.getUserGroups().get(iGroupIdx);

						// 取组的知识点权限
						List<RepositoryClassBean> groupRepoClass = this.accreditService
								.getGroupBusinesses(group.getNodeID(),
                                        "repoClass");

						if (groupRepoClass != null && groupRepoClass.size() > 0) {
							for (int iRepoClassIdx = 0; iRepoClassIdx < groupRepoClass
									.size(); iRepoClassIdx++) {
								if (allRepositoryMap
										.get(groupRepoClass
												.get(iRepoClassIdx).getNodeID()) == null)
									allRepositoryMap
											.put(groupRepoClass
													.get(iRepoClassIdx)
													.getNodeID(),
													groupRepoClass.get(iRepoClassIdx));
							}
						}
					}
				}

				List<String> allClassIDList = new ArrayList<String>(allRepositoryMap.keySet());

				// 取所有分类的父类分类
				Collections.sort(allClassIDList);

				for (int i = 0; i < allClassIDList.size(); i++) {
					String currClassID = allClassIDList.get(i);

					if (currClassID.length() == 2) {
						String superClassID = String.valueOf(0);

						if (allRepositoryMap.get(superClassID) == null)
							allRepositoryMap.put(
									superClassID,
									(RepositoryClassBean) this.treeService.getNode(
											RepositoryClassBean.class,
											superClassID));
					} else if (currClassID.length() > 2) {
						// Each pass shortens the prefix by two characters and stops once it drops
						// below two, so the substring index never goes negative. For "012345", the
						// prefixes are "0123", then "01", then "" (which ends the loop).
						int nLevel = 1;

						String superClassID = currClassID.substring(0,
								currClassID.length() - 2 * nLevel);

						while (superClassID.length() >= 2) {
							if (allRepositoryMap.get(superClassID) == null)
								allRepositoryMap.put(
										superClassID,
										(RepositoryClassBean) this.treeService.getNode(
												RepositoryClassBean.class,
												superClassID));

							nLevel++;

							superClassID = currClassID.substring(0,
									currClassID.length() - 2 * nLevel);
						}
					}
				}

				List<RepositoryClassBean> allClassList = new ArrayList<RepositoryClassBean>();

				// The map's keys are sorted again, so the service receives classes in ID order,
				// with each parent before its children because a prefix sorts before its
				// extensions.
				allClassIDList = new ArrayList<String>(allRepositoryMap.keySet());

				Collections.sort(allClassIDList);

				for (int i = 0; i < allClassIDList.size(); i++) {
					allClassList.add(allRepositoryMap.get(allClassIDList.get(i)));
				}

				itemList = this.repositoryService
						.searchItemsByClasses(classID, itemStatus,
								searchContent, allClassList, pager);
			} else {
				itemList = this.repositoryService.getItemListByClassID(classID,
						itemStatus, pager);
			}

			if (itemList != null && itemList.size() > 0) {

				for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
					RepositoryItemBean item = itemList.get(iItemIdx);

					// 实体状态
					ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_REPOSITORY_ITEM_STATUS, item.getItemStatus());

					if (param != null) {
						item.setItemStatusDesc(param.getNodeName());
					} else {
						item.setItemStatusDesc(item.getItemStatus());
					}
				}
			}

			request.setAttribute("itemList", itemList);
			request.setAttribute("pager", pager);

			return SUCCESS;
		} catch (Exception ex) {
			// Only the exception's own message is reported here, not its cause's.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}


	// 异步加载分类树
	public String loadClassTreeAsyn() throws Exception {
		// Returns one level of the class tree as XML, written straight to the response. The method
		// then returns null so Struts renders no result page. The parent comes from the "id"
		// parameter and defaults to root "0".
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String parentID = request.getParameter("id");
		if(parentID == null) parentID = String.valueOf(0); //根

		try {
			Map<String, RepositoryClassBean> allRepositoryMap = new HashMap<String, RepositoryClassBean>();

			Map<String, Integer> isHasChildren = new HashMap<String, Integer>();
			// SQL字符串中的单引号转义
			String sqlParentID = parentID.replace("'", "''");
			String sqlUserID = String.valueOf(authorToken.getUserID()).replace("'", "''");
			// 获取个人授权
			StringBuilder queryClass = new StringBuilder();
			// This query finds classes granted directly to the user whose parent is the requested
			// node. t_size counts each class's own sub-classes.
			queryClass.append("select t.* ,(")
					.append(" select count(*) from tbl_repository_class where PARENT_ID = t.BUSI_KEY")
					.append(" ) as t_size ")
					.append(" from tbl_sys_user_businesses t")
					.append(" left join tbl_repository_class cl on cl.class_id = busi_key")
					.append(" where busi_type = 'repoClass'")
					.append(" and cl.parent_id = '" + sqlParentID + "'")
					.append(" and user_id = '" + sqlUserID + "'");
			// 查询
			List<Map<String, Object>> allRepository = jdbcService.selectForList(queryClass.toString());
			if(allRepository!= null && allRepository.size() > 0){
				String key = null;
				String cSize = null;
				for(int i= 0; i < allRepository.size(); i++){
					key = String.valueOf(allRepository.get(i).get("busi_key"));
					cSize = String.valueOf(allRepository.get(i).get("t_size"));
					if(key != null){
						allRepositoryMap.put(key, (RepositoryClassBean) this.treeService.getNode(
	                              RepositoryClassBean.class, key));
						// Only classes with a positive child count are recorded, so the client can
						// offer to expand just those.
						if(Integer.valueOf(cSize) > 0){
							isHasChildren.put(key, Integer.valueOf(cSize));
						}
					}
				}
			}

			// 拼装查询SQL
			queryClass = new StringBuilder();

			// This query finds classes granted through the user's group memberships. It runs only
			// when the token lists groups, and classes already added from the user's own grants
			// keep their entries.
			queryClass.append("select t.*,(")
					.append(" select count(*) from tbl_repository_class where PARENT_ID = t.BUSI_KEY")
					.append(" ) as t_size ")
					.append(" from tbl_sys_group_businesses t")
					.append(" left join tbl_repository_class on class_id = busi_key")
					.append(" left join tbl_sys_user_groups bu on t.group_id = bu.group_id")
					.append(" where busi_type = 'repoClass'")
					.append(" and parent_id = '" + sqlParentID + "'")
					.append(" and user_id = '" + sqlUserID + "'");

			if (authorToken.getUserGroups() != null
					&& authorToken.getUserGroups().size() > 0) {
				allRepository = jdbcService.selectForList(queryClass.toString());
				if(allRepository!= null && allRepository.size() > 0){
					String key = null;
					String cSize = null;
					for(int i= 0; i < allRepository.size(); i++){
						key = String.valueOf(allRepository.get(i).get("busi_key"));
						cSize = String.valueOf(allRepository.get(i).get("t_size"));
						if(key != null && allRepositoryMap.get(key) == null){
							allRepositoryMap.put(key, (RepositoryClassBean) this.treeService.getNode(
		                              RepositoryClassBean.class, key));

							if(Integer.valueOf(cSize) > 0){
								isHasChildren.put(key, Integer.valueOf(cSize));
							}
						}
					}
				}
			}

			List<String> allClassIDList = new ArrayList<String>(allRepositoryMap.keySet());

			Collections.sort(allClassIDList);

			for (int i = 0; i < allClassIDList.size(); i++) {
				allRepositoryMap.get(allClassIDList.get(i));

			}

			List<RepositoryClassBean> allClassList = new ArrayList<RepositoryClassBean>();

			for (int i = 0; i < allClassIDList.size(); i++) {
				allClassList.add(allRepositoryMap.get(allClassIDList.get(i)));
			}

			// For the root, the output is a <tree id="-1"> wrapping an <item> for node "0", with
			// the children under that item. For any other parent, the parent's attributes go
			// directly on <tree>. For example, id "01" gives <tree id="01" ID="01" text="...">
			// with the child items inside.
			Document document = DocumentHelper.createDocument();

			Element parentElement = document.addElement("tree");
			RepositoryClassBean parent = (RepositoryClassBean) this.treeService.getNode(RepositoryClassBean.class, parentID);
			if(String.valueOf(0).equals(parentID)){ //根节点
				parentElement.addAttribute("id", String.valueOf(-1));
				parentElement.addAttribute("ID", String.valueOf(-1));
				if(parent != null)
				parentElement = parentElement.addElement("item");
			}
			if(parent != null){
				parentElement.addAttribute("id", parent.getNodeID());
				parentElement.addAttribute("ID", parent.getNodeID());
				parentElement.addAttribute("text", parent.getNodeName());
			}

			Element childNode = null;

			for (int i = 0; i < allClassList.size(); i++) {
				TreeNode node = allClassList.get(i);

				if (!(String.valueOf(0).equals(node.getNodeID()))) {
					childNode = parentElement.addElement("item");
					childNode.addAttribute("id", node.getNodeID());
					childNode.addAttribute("ID", node.getNodeID());
					childNode.addAttribute("text", node.getNodeName());

					// child="1" marks classes that have sub-classes, as counted by t_size.
					if(isHasChildren.get(node.getNodeID()) != null)
						childNode.addAttribute("child", "1");

					// Only the first item added under an element whose ID is "0" passes the size
					// check, so just that child is marked to be called and selected.
					if (parentElement.attributeValue("ID").equals(String.valueOf(0)) && parentElement.elements().size() <= 1) {
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}

			// Line breaks are removed before the XML is written, and the content type is set to
			// XML in UTF-8.
			String treeXML = document.asXML().replace("\n", "").replace("\r", "");

			ServletActionContext.getResponse().setContentType("text/xml;charset=UTF-8");

			ServletActionContext.getResponse().getWriter().print(treeXML);

		} catch (Exception ex) {
			ex.printStackTrace();

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
		return null;
	}

	/**
	 * 显示分类树
	 * 
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public String loadClassTree() throws Exception {
		// Builds the whole permitted tree in one pass and stores it in the "treeXML" request
		// attribute. It uses the same merging of user and group grants and the same ancestor
		// expansion as itemSearch.
		HttpServletRequest request = ServletActionContext.getRequest();

		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");

		try {
			// 查询所有可授权的业务列
			Map<String, RepositoryClassBean> allRepositoryMap = new HashMap<String, RepositoryClassBean>();

			// 获取我的授权
			List<RepositoryClassBean> userRepoClass = this.accreditService
					.getUserBusinesses(authorToken.getUserID(),
                            "repoClass");

			if (userRepoClass != null && userRepoClass.size() > 0) {

				for (int iRepoClassIdx = 0; iRepoClassIdx < userRepoClass.size(); iRepoClassIdx++) {

					allRepositoryMap.put(userRepoClass.get(iRepoClassIdx).getNodeID(),
                            userRepoClass.get(iRepoClassIdx));
				}
			}

			if (authorToken.getUserGroups() != null && authorToken.getUserGroups().size() > 0) {
				for (int iGroupIdx = 0; iGroupIdx < authorToken.getUserGroups().size(); iGroupIdx++) {
					GroupBean group = authorToken.getUserGroups().get(iGroupIdx);

					// 取组的知识点权限
					List<RepositoryClassBean> groupRepoClass = this.accreditService.getGroupBusinesses(group.getNodeID(), "repoClass");

					if (groupRepoClass != null && groupRepoClass.size() > 0) {

						for (int iRepoClassIdx = 0; iRepoClassIdx < groupRepoClass.size(); iRepoClassIdx++) {

							if (allRepositoryMap.get(groupRepoClass.get(iRepoClassIdx).getNodeID()) == null) {
								allRepositoryMap.put(groupRepoClass.get(iRepoClassIdx).getNodeID(), groupRepoClass.get(iRepoClassIdx));
							}
						}
					}
				}
			}

			List<String> allClassIDList = new ArrayList<String>(allRepositoryMap.keySet());

			// 取所有分类的父类分类
			Collections.sort(allClassIDList);

			for (int i = 0; i < allClassIDList.size(); i++) {
				String currClassID = allClassIDList.get(i);

				if (currClassID.length() == 2) {
					String superClassID = String.valueOf(0);

					if (allRepositoryMap.get(superClassID) == null)
						allRepositoryMap.put(superClassID,
								(RepositoryClassBean) this.treeService.getNode(RepositoryClassBean.class, superClassID));

				} else if (currClassID.length() > 2) {
					int nLevel = 1;

					String superClassID = currClassID.substring(0,currClassID.length() - 2 * nLevel);

					while (superClassID.length() >= 2) {

						if (allRepositoryMap.get(superClassID) == null)
							allRepositoryMap.put(superClassID, (RepositoryClassBean) this.treeService.getNode(RepositoryClassBean.class, superClassID));

						nLevel++;

						superClassID = currClassID.substring(0, currClassID.length() - 2 * nLevel);
					}
				}
			}

			List<RepositoryClassBean> allClassList = new ArrayList<RepositoryClassBean>();

			allClassIDList = new ArrayList<String>(allRepositoryMap.keySet());

			Collections.sort(allClassIDList);

			for (int i = 0; i < allClassIDList.size(); i++) {
				allClassList.add(allRepositoryMap.get(allClassIDList.get(i)));

			}

			Document document = DocumentHelper.createDocument();

			// The output is <tree id="-1"> holding an item for root node "0". Each class is then
			// attached under the element whose ID equals its parent ID.
			Element rootElement = document.addElement("tree");

			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// 获取根节点
			RepositoryClassBean orgNode = (RepositoryClassBean) this.treeService
					.getNode(RepositoryClassBean.class, String.valueOf(0));

			Element childNode = null;

			if (orgNode != null) {
				childNode = rootElement.addElement("item");

				childNode.addAttribute("id", orgNode.getNodeID());
				childNode.addAttribute("ID", orgNode.getNodeID());
				childNode.addAttribute("text", orgNode.getNodeName());
				// Every item starts with leaf icons. A parent switches to folder icons once it
				// receives a child.
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");
			}

			for (int i = 0; i < allClassList.size(); i++) {
				TreeNode node = allClassList.get(i);

				if (!(String.valueOf(0).equals(node.getNodeID()))) {
					// The parent element is found through its ID attribute. This relies on IDs
					// being sorted so that parents are added first. If a parent is absent, the
					// lookup returns null, and the resulting exception ends in an ERROR result.
					Element parentElement = document.elementByID(node
							.getParentID());

					childNode = parentElement.addElement("item");
					childNode.addAttribute("id", node.getNodeID());
					childNode.addAttribute("ID", node.getNodeID());
					childNode.addAttribute("text", node.getNodeName());
					childNode.addAttribute("im0", "leaf.gif");
					childNode.addAttribute("im1", "leaf.gif");
					childNode.addAttribute("im2", "leaf.gif");
					// 修改父节点图标
					parentElement.setAttributeValue("im0", "folderClosed.gif");
					parentElement.setAttributeValue("im1", "folderOpen.gif");
					parentElement.setAttributeValue("im2", "folderClosed.gif");
					// 根节点下的第一个子节点标记为调用并选中
					if (parentElement.attributeValue("ID").equals(String.valueOf(0)) && parentElement.elements().size() <= 1) {
						childNode.addAttribute("call", "1");
						childNode.addAttribute("select", "1");
					}
				}
			}

			String treeXML = document.asXML();

			treeXML = treeXML.replace("\n", "");

			treeXML = treeXML.replace("\r", "");

			request.setAttribute("treeXML", treeXML);

			String operFlag = request.getParameter("operFlag");

			// "classView" selects a separate result name that takes the same tree attribute.
			if ("classView".equals(operFlag)) {
				return "classView";
			}

			return SUCCESS;
		} catch (Exception ex) {
			ex.printStackTrace();

			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}

	/**
	 * 展示分类的所有知识点
	 * 
	 * @return
	 */
	public String itemList() {
		// Lists every item of one class with no status filter, paged by the request's Pager.
		// "personnalItemView" selects an alternate result name.
		HttpServletRequest request = ServletActionContext.getRequest();

		String operFlag = request.getParameter("operFlag");

		String classID = request.getParameter("classID");

		Pager pager = new Pager(request);

		try {
			List<RepositoryItemBean> itemList = this.repositoryService.getItemListByClassID(classID, null, pager);

			if (itemList != null && itemList.size() > 0) {

				for (int iItemIdx = 0; iItemIdx < itemList.size(); iItemIdx++) {
					RepositoryItemBean item = itemList.get(iItemIdx);

					// 实体状态
					ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_REPOSITORY_ITEM_STATUS, item.getItemStatus());

					if (param != null) {
						item.setItemStatusDesc(param.getNodeName());
					} else {
						item.setItemStatusDesc(item.getItemStatus());
					}
				}
			}

			request.setAttribute("itemList", itemList);
			request.setAttribute("pager", pager);

			if (!"personnalItemView".equals(operFlag)) {

				return SUCCESS;

			} else {
				return "personnalItemView";
			}

		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());

			return ERROR;
		}
	}
}

/*
 * Serves the pages for managing a hierarchy of user groups, which a Struts2 action exposes through
 * one public method per request. Each method reads its input from the current HTTP request and
 * from the "SESSION_AUTHOR_TOKEN" session attribute, calls the accredit and tree services, and
 * places results in request attributes for the view. It returns a result name such as "success",
 * "input", "error" or a business-type name. Group and repository-class IDs encode their ancestry
 * two characters per level below the root "0", so the tree pages rebuild missing ancestors by
 * trimming IDs. They then emit dom4j XML with one nested item per node. The groupID and operFlag
 * fields carry state from save and delete to the result that follows them, including view.
 */
package com.garvatia.acrm.accredit.web.actions;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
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
 * 
 * @description 用户组管理
 */
public class GroupAction extends ActionSupport {
	
	private static final long serialVersionUID = -5473361464685517141L;
	
	/**
	 * Handles group membership, user-to-group links and business grants; it must be set through
	 * setAccreditService before any action runs, since every action except load and view calls it.
	 */
	private IAccreditService accreditService = null;

	/**
	 * Reads and writes tree nodes, either by bean class or by the table code "TBL_SYS_GROUPS" with
	 * node type "GROUP"; the tree pages also use it to fetch missing ancestor nodes.
	 */
	private ITreeService treeService = null;

	/**
	 * Used only by save, to read the extended column definitions of the group table.
	 */
	private IDFL2DataService dfl2DataService = null;
	
	/**
	 * Each action reads its own groupID request parameter; this field only matters where code
	 * touches this.groupID: save stores a newly added ID here, and view reads and replaces it.
	 */
	private String groupID = null;
	
	/**
	 * save copies the submitted flag here and delete sets "del"; view tests it to decide whether
	 * it is showing the parent of a just-deleted group.
	 */
	private String operFlag = null;

	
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

	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getOperFlag() {
		return operFlag;
	}

	public void setOperFlag(String operFlag) {
		this.operFlag = operFlag;
	}

	/**
	 * 获取相关权限的用户组树，包括所属的用户组及其上级
	 */
	public String loadGroupTree() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// A missing token only fails once it is dereferenced inside the try block, so the request
		// ends in the "error" result rather than an uncaught exception.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		try {
			// Keyed by node ID, so a group returned more than once for the user appears only once
			// in the tree.
			Map<String, GroupBean> allGroupMap = new HashMap<String, GroupBean>();
			List<GroupBean> userGroup = accreditService.getUserGroups(authorToken.getUserID());
			for (int i = 0; i < userGroup.size(); i++) {
				allGroupMap.put(userGroup.get(i).getNodeID(), userGroup.get(i));
			}// for i

			List<String> allGroupIDList = new ArrayList<String>(allGroupMap.keySet());
			// Sorting here only fixes the order of the ancestor lookups below; the second sort is
			// the one the XML builder depends on.
			Collections.sort(allGroupIDList);
			for (int i = 0; i < allGroupIDList.size(); i++) {
				String groupID = allGroupIDList.get(i);
				// A two-character ID is a top-level group whose parent is the root "0", so only
				// the root needs adding.
				if (groupID.length() == 2) {
					String superGroupID = "0";
					if (allGroupMap.get(superGroupID) == null) {
						allGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
					}
				} else if (groupID.length() > 2) {
					// Walks upward by cutting two characters per level and fetches each ancestor
					// not yet in the map. Example: "010203" yields "0102", then "01", then "" with
					// length 0, which ends the loop without adding the root here.
					int nLevel = 1;
					String superGroupID = groupID.substring(0, groupID.length() - 2 * nLevel);

					while (superGroupID.length() >= 2) {
						if (allGroupMap.get(superGroupID) == null) {
							allGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
						}
						nLevel++;
						superGroupID = groupID.substring(0, groupID.length() - 2 * nLevel);
					}// while
				}
			}// for i

			List<GroupBean> allGroupList = new ArrayList<GroupBean>();
			// Because a prefix sorts before any longer ID that starts with it ("01" < "0102" <
			// "02"), every ancestor precedes its descendants, so a parent element already exists
			// when a child is attached.
			allGroupIDList = new ArrayList<String>(allGroupMap.keySet());
			Collections.sort(allGroupIDList);
			for (int i = 0; i < allGroupIDList.size(); i++) {
				allGroupList.add(allGroupMap.get(allGroupIDList.get(i)));
			}// for i

			// 生成树XML
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			// Both spellings are written because dom4j's elementByID matches the attribute named
			// "ID", while the lowercase "id" remains for the page's own use.
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// The root group "0" is always the single child of the tree element, whether or not
			// the user belongs to it; a missing root node ends in the "error" result.
			GroupBean orgNode = (GroupBean) treeService.getNode(GroupBean.class, String.valueOf(0));
			Element childNode = rootElement.addElement("item");
			childNode.addAttribute("id", orgNode.getNodeID());
			childNode.addAttribute("ID", orgNode.getNodeID());
			childNode.addAttribute("text", orgNode.getNodeName());
			// Every node starts with leaf icons; a node switches to folder icons only when a child
			// is attached to it below.
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");

			for (int i = 0; i < allGroupList.size(); i++) {
				TreeNode node = (TreeNode) allGroupList.get(i);
				// Skipped because the root element was already created above.
				if ("0".equals(node.getNodeID())) {
					continue;
				}// if
				// Finds the already-built element whose "ID" equals the parent ID; if that parent
				// is absent, this returns null and the resulting exception sends the action to
				// "error".
				Element parentElement = document.elementByID(node.getParentID());
				childNode = parentElement.addElement("item");
				childNode.addAttribute("id", node.getNodeID());
				childNode.addAttribute("ID", node.getNodeID());
				childNode.addAttribute("text", node.getNodeName());
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");

				// Repeated for every child; setting the same three icons again on a parent that
				// already has children changes nothing.
				parentElement.setAttributeValue("im0", "folderClosed.gif");
				parentElement.setAttributeValue("im1", "folderOpen.gif");
				parentElement.setAttributeValue("im2", "folderClosed.gif");

				// True only for the first child attached directly under the root, because at that
				// moment the root item holds exactly one element. Example: with top-level groups
				// "01" and "02", only "01" gets call and select.
				if (parentElement.attributeValue("ID").equals(String.valueOf("0")) && parentElement.elements().size() <= 1) {
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}
			}// for i
			String treeXML = document.asXML();
			// Line breaks are stripped so the whole tree is handed to the page as a single-line
			// string.
			treeXML = treeXML.replace("\n", "");
			treeXML = treeXML.replace("\r", "");
			request.setAttribute("treeXML", treeXML);
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}// try
	}// loadGroupTree

	/**
	 * 显示下级用户组列表
	 */
	public String list() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// Falls back to a request attribute of the same name when the parameter is missing, empty
		// or the literal text "null".
		String parentID = request.getParameter("parentID");
		if (parentID == null || parentID.length() == 0 || "null".equals(parentID)) {
			parentID = (String) request.getAttribute("parentID");
		}// if
		try {
			//全部用户组树
			if (parentID == null || parentID.length() <= 0 || "null".equals(parentID)) {
				List<GroupBean> firstLevelGroups = new ArrayList<GroupBean>();
				List<GroupBean> secondLevelGroups = new ArrayList<GroupBean>();
				List<GroupBean> thirdLevelGroups = new ArrayList<GroupBean>();
				List<GroupBean> fourthLevelGroups = new ArrayList<GroupBean>();
				List<GroupBean> subGroupList = new ArrayList<GroupBean>();
				// Classifies by parent-ID length: a parent of "0" means level 1, and parents of 2,
				// 4 or 6 characters mean levels 2 to 4. Groups whose parent is "-1", or whose
				// parents are deeper, are not collected.
				for (int i = 0; i < authorToken.getUserGroups().size(); i++) {
					GroupBean userGroup = authorToken.getUserGroups().get(i);
					if (userGroup.getParentID().equals("0")) {
						// 第1级别
						firstLevelGroups.add(userGroup);
					} else if (!userGroup.getParentID().equals("-1") && userGroup.getParentID().length() == 2) {
						// 第2级别
						secondLevelGroups.add(userGroup);
					} else if (!userGroup.getParentID().equals("-1") && userGroup.getParentID().length() == 4) {
						// 第3级别
						thirdLevelGroups.add(userGroup);
					} else if (!userGroup.getParentID().equals("-1") && userGroup.getParentID().length() == 6) {
						// 第4级别
						fourthLevelGroups.add(userGroup);
					}
				}// for i

				// The first non-empty level wins. Example: groups "0101", "0102" and "010201" have
				// parents "01", "01" and "0102", so the two level-2 groups are listed and "010201"
				// is dropped.
				if (firstLevelGroups.size() > 0) {
					subGroupList = firstLevelGroups;
				} else if (secondLevelGroups.size() > 0) {
					subGroupList = secondLevelGroups;
				} else if (thirdLevelGroups.size() > 0) {
					subGroupList = thirdLevelGroups;
				} else if (fourthLevelGroups.size() > 0) {
					subGroupList = fourthLevelGroups;
				}

				// Uses GroupBean's natural ordering, and the first element after sorting decides
				// the current group below.
				Collections.sort(subGroupList);
				request.setAttribute("subGroupList", subGroupList);

				GroupBean currentGroup = null;

				// With nothing to list, the root "0" becomes the current group.
				if (subGroupList.isEmpty() || subGroupList.get(0).getParentID().equals("-1")) {
					currentGroup = (GroupBean) treeService.getNode(GroupBean.class, "0");
					request.setAttribute("currentGroup", currentGroup);
				} else {
					// Groups on the same level may have different parents; only the parent of the
					// first sorted group is shown as current.
					currentGroup = (GroupBean) treeService.getNode(GroupBean.class, subGroupList.get(0).getParentID());
					request.setAttribute("currentGroup", currentGroup);
				}

				// A parent group is loaded only when the current group is not the root, whose
				// parent is "-1".
				if (!currentGroup.getParentID().equals("-1")) {
					GroupBean parentGroup = (GroupBean) treeService.getNode(GroupBean.class, currentGroup.getParentID());
					request.setAttribute("parentGroup", parentGroup);
				}
			} else {
				// With an explicit parent, the page shows that node, its own parent and its direct
				// children from the tree service.
				GroupBean currentGroup = (GroupBean) treeService.getNode(GroupBean.class, parentID);
				request.setAttribute("currentGroup", currentGroup);

				if (!currentGroup.getParentID().equals("-1")) {
					GroupBean parentGroup = (GroupBean) treeService.getNode(GroupBean.class, currentGroup.getParentID());
					request.setAttribute("parentGroup", parentGroup);
				}

				List<TreeNode> subGroupList = (List<TreeNode>) treeService.getChildrens(GroupBean.class, parentID);
				request.setAttribute("subGroupList", subGroupList);
			}
			return "success";
		} catch (Exception ex) {
			// Prefers the wrapped cause's message, since service failures may arrive wrapped; if
			// there is no cause, the exception's own message is used.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}
	}// list


	/**
	 * 加载用户组信息
	 */
	public String load() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String operFlag = request.getParameter("operFlag");
		String parentID = request.getParameter("parentID");
		String groupID = request.getParameter("groupID");
		try {
			TreeNode currentGroup = null;
			// "modify" loads the stored group; any other flag prepares an empty GroupBean under
			// parentID that carries the extended column definitions, so the form can render those
			// inputs.
			if ("modify".equals(operFlag)) {
				currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			} else {
				currentGroup = new GroupBean();
				currentGroup.setParentID(parentID);
				((GroupBean) currentGroup).setExtendColumnList(treeService.getExtendColumnList("TBL_SYS_GROUPS", "GROUP"));
			}
			request.setAttribute("currentGroup", currentGroup);

			// A missing parentID parameter throws here, which is caught and returns "error"; the
			// root's marker "-1" skips the parent lookup.
			if (!parentID.equals("-1")) {
				TreeNode parentGroup = treeService
						.getNode("TBL_SYS_GROUPS", "GROUP", parentID);
				request.setAttribute("parentGroup", parentGroup);
			}
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}
	}// load

	/**
	 * 保存用户组信息
	 */
	public String save() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String operFlag = request.getParameter("operFlag");
		String parentID = request.getParameter("parentID");
		String groupID = request.getParameter("groupID");
		String groupName = request.getParameter("groupName");
		String groupCode = request.getParameter("groupCode");

		// Collects one value per extended column of the group table, filled from request
		// parameters of the same field code.
		List<DFL2FieldBean> extendColumnList = new ArrayList<DFL2FieldBean>();
		try {
			// 扩展查询字段
			DFL2TableBean tableBean = dfl2DataService.getTableBeanByTabCode("TBL_SYS_GROUPS");
			// Only non-virtual visible fields are considered; the six core columns are skipped
			// because they are handled through dedicated parameters and setters.
			if (tableBean != null && tableBean.getUnVirtualVisibleFieldList() != null && tableBean.getUnVirtualVisibleFieldList().size() > 0) {
				for (int iIdx = 0; iIdx < tableBean.getUnVirtualVisibleFieldList().size(); iIdx++) {
					DFL2FieldBean fieldOrg = tableBean.getUnVirtualVisibleFieldList().get(iIdx);
					if (!fieldOrg.getFieldCode().equals("GROUP_ID") && !fieldOrg.getFieldCode().equals("GROUP_NAME")
							&& !fieldOrg.getFieldCode().equals("PARENT_ID") && !fieldOrg.getFieldCode().equals("GROUP_ORDER")
							&& !fieldOrg.getFieldCode().equals("GROUP_CODE") && !fieldOrg.getFieldCode().equals("GROUP_STATUS")) {

						// The submitted value is set on the copy returned by cloneMe rather than
						// on the object held by the table bean.
						DFL2FieldBean field = fieldOrg.cloneMe();
						extendColumnList.add(field);
						// An absent parameter leaves the value null, which counts as missing only
						// when the field is mandatory.
						String itemValue = request.getParameter(field.getFieldCode());
						field.setValue(itemValue);
					}
				}// for iIdx
			}// if

			// 数据校验******************************************************************
			Map<String, String> errorMessage = new HashMap<String, String>();
			// Name rules: null, blank after trimming, or the literal "null" is missing; more than
			// 32 characters is too long; otherwise it must not match a sibling under the same
			// parent.
			if (groupName == null) {
				errorMessage.put("groupName", getText("group.validate.name.required"));
			} else {
				groupName = groupName.trim();
				if (groupName.length() == 0 || "null".equals(groupName)) {
					errorMessage.put("groupName", getText("group.validate.name.required"));
				} else if (groupName.length() > 32) {
					errorMessage.put("groupName", getText("group.validate.name.maxLen"));
				} else {
					TreeNode node = treeService.getNodeByName("TBL_SYS_GROUPS", "GROUP", parentID, groupName);
					if (node != null) {
						// A sibling with the same name is accepted only if it is this very group.
						// Example: modifying "0101" without renaming it finds "0101" itself, so
						// there is no error; adding "0103" with a name already used by "0101"
						// reports a repeat.
						if (!node.getNodeID().equals(groupID)) {
							errorMessage.put("groupName", getText("group.validate.name.repeat"));
						}// if
					}// if
				}// if
			}// if

			// Code follows the same rules as the name: it is required, at most 32 characters, and
			// unique among siblings except for the group itself.
			if (groupCode == null) {
				errorMessage.put("groupCode", getText("group.validate.code.required"));
			} else {
				groupCode = groupCode.trim();
				if (groupCode.length() == 0 || "null".equals(groupCode)) {
					errorMessage.put("groupCode", getText("group.validate.code.required"));
				} else if (groupCode.length() > 32) {
					errorMessage.put("groupCode", getText("group.validate.code.maxLen"));
				} else {
					TreeNode node = treeService.getNodeByCode("TBL_SYS_GROUPS", "GROUP", parentID, groupCode);
					if (node != null) {
						if (!node.getNodeID().equals(groupID)) {
							errorMessage.put("groupCode", getText("group.validate.code.repeat"));
						}
					}// if
				}// if
			}// if

			// 验证扩展字段
			for (int i = 0; i < extendColumnList.size(); i++) {
				DFL2FieldBean field = extendColumnList.get(i);

				// Only mandatory extended fields are checked; values of optional fields are saved
				// without any length check.
				if (("1").equals(field.getIsMandatory())) {
					String value = field.getValue();
					if (value == null) {
						errorMessage.put(field.getFieldCode(), field.getFieldName() + getText("common.validate.required"));
					} else {
						// The trimmed copy is only used for checking, and the field keeps the
						// untrimmed submitted value. Example: with fieldLength 10, "abcdefghijk"
						// (11 characters after trimming) is reported as too long.
						value = value.trim();
						if (value.length() == 0 || "null".equals(value)) {
							errorMessage.put(field.getFieldCode(), field.getFieldName() + getText("common.validate.required"));
						} else if (value.length() > field.getFieldLength()) {
							errorMessage.put(field.getFieldCode(), field.getFieldName() + getText("common.validate.maxLen") + field.getFieldLength());
						}
					}// if
				}
			}// for i
			// 数据校验结束******************************************************************

			GroupBean currentGroup = null;
			// The bean is built even when validation failed, so the input page can redisplay what
			// was typed. For an add, the order is the sibling count plus one: three existing
			// children give order 4, and a null child list gives 1.
			if ("add".equals(operFlag)) {
				int nOrder = 1;
				List<TreeNode> childrens = treeService.getChildrens(GroupBean.class, parentID);
				if (childrens != null) {
					nOrder = childrens.size() + 1;
				}// if
				currentGroup = new GroupBean();
				currentGroup.setParentID(parentID);
				// On add, the node ID comes straight from the submitted groupID parameter.
				currentGroup.setNodeID(groupID);
				currentGroup.setNodeOrder(nOrder);
			} else {
				// On modify, the stored group is reloaded, and only its name, code and extended
				// columns are overwritten below.
				currentGroup = (GroupBean) treeService.getNode(GroupBean.class,	groupID);
			}// if
			currentGroup.setNodeName(groupName);
			currentGroup.setNodeCode(groupCode);
			// 设置扩展字段
			currentGroup.setExtendColumnList(extendColumnList);
			if (errorMessage.size() > 0) {
				request.setAttribute("errorMessage", errorMessage);
				request.setAttribute("currentGroup", currentGroup);
				// The root's marker "-1" has no parent group to show on the input page.
				if (!parentID.equals("-1")) {
					TreeNode parentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", parentID);
					request.setAttribute("parentGroup", parentGroup);
				}// if
				return "input";
			}// if

			if ("add".equals(operFlag)) {
				// After the node is stored, the operator is linked to the new group, and the
				// session token's group map is updated so later requests in the same session see
				// it without logging in again.
				treeService.addNode("TBL_SYS_GROUPS", "GROUP", currentGroup);
				
				// 操作员须对新建用户组有访问权
				accreditService.addUserGroup(authorToken.getUserID(), currentGroup.getNodeID());
				authorToken.getUserGroupMap().put(currentGroup.getNodeID(), currentGroup);

				// Exposes the new ID through getGroupID for whatever result follows this action.
				this.groupID = currentGroup.getNodeID();
			} else {
				treeService.updateNode("TBL_SYS_GROUPS", "GROUP", currentGroup);
			}// if
			
			// Also exposed through a getter, so the following result can tell an add from a
			// modify.
			this.operFlag = operFlag;

			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}
	}// save

	/**
	 * 删除用户组信息
	 */
	public String delete() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String groupID = request.getParameter("groupID");

		try {
			// Grants that reference the group are removed before the node itself is deleted.
			this.accreditService.deleteGroupGrantByGroupID(groupID);			
			treeService.deleteNode(GroupBean.class, groupID);
			
			// 操作员对当前删除用户组的直接访问权被删除
			authorToken.getUserGroupMap().remove(groupID);
			
			// view reads this flag to show the parent rather than the group that no longer exists.
			this.operFlag = "del";

			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}
	}// delete

	/**
	 * 显示用户组信息
	 */
	public String view() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String parentID = request.getParameter("parentID");

		// After a delete, the page shows the parent instead of the deleted group, and it exposes
		// the deleted ID as delNodeID.
		if ("del".equals(this.operFlag)) {
			this.groupID = request.getParameter("parentID");

			String delNodeID = request.getParameter("groupID");
			request.setAttribute("delNodeID", delNodeID);	
		}// if
		
		try {
			// Only the first of a comma-separated list is used, e.g. "0102,0103" gives "0102"; a
			// null groupID throws and the action returns "error".
			this.groupID = this.groupID.split(",")[0];
			
			TreeNode currentGroup = null;
			currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", this.groupID);

			request.setAttribute("currentGroup", currentGroup);
			// A missing parentID throws here and ends in "error"; the root's marker "-1" skips the
			// parent lookup.
			if (parentID.equals("-1") == false) {
				TreeNode parentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", parentID);
				request.setAttribute("parentGroup", parentGroup);
			}// if
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}
	}// view

	/**
	 * 显示用户组中用户
	 * 依据用户组ID与操作员的管理范围得出当前用户组还可以添加的用户，便于界面选择
	 */
	public String assignUsersLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//选中的用户组ID
		String groupID = request.getParameter("groupID");
		//查询的用户组ID
		String searchGroupID = request.getParameter("searchGroupID");
		
		try {
			List<UserBean> validUsers = null;
			Map<String, UserBean> userMap = new HashMap<String, UserBean>();
			
			//取出当前用户可以访问的用户组下的用户
			if(searchGroupID == null || searchGroupID.length() == 0 || "null".equals(searchGroupID)) {
				for(int iGroupIdx = 0; iGroupIdx < authorToken.getUserGroups().size(); iGroupIdx++) {
					GroupBean group = authorToken.getUserGroups().get(iGroupIdx);
					List<UserBean> groupUsers = accreditService.getGroupUsers(group.getNodeID());
					if(groupUsers != null && groupUsers.size() > 0) {
						for(int iUserIdx = 0; iUserIdx < groupUsers.size(); iUserIdx++) {
							userMap.put(groupUsers.get(iUserIdx).getUserID(), groupUsers.get(iUserIdx));
						}//for iUserIdx
					}//if
				}//for iGroupIdx
			}
			else {
				// A search group replaces that pool completely; it is not intersected with the
				// operator's own groups.
				List<UserBean> groupUsers = accreditService.getGroupUsers(searchGroupID);
				if(groupUsers != null && groupUsers.size() > 0) {
					for(int iUserIdx = 0; iUserIdx < groupUsers.size(); iUserIdx++) {
						userMap.put(groupUsers.get(iUserIdx).getUserID(), groupUsers.get(iUserIdx));
					}//for iUserIdx
				}//if
			}//if
			
			//去除已赋权的 可用用户
			List<UserBean> groupUsers = accreditService.getGroupUsers(groupID);
			if(groupUsers != null && groupUsers.size() > 0) {
				for(int iUserIdx = 0; iUserIdx < groupUsers.size(); iUserIdx++) {
					UserBean groupUser = groupUsers.get(iUserIdx);
					if(userMap.get(groupUser.getUserID()) != null) {
						userMap.remove(groupUser.getUserID());
					}//if
				}//for iUserIdx
			}//if
			
			
			validUsers = new ArrayList<UserBean>();
			List<String> userIDList = new ArrayList<String>(userMap.keySet());
			// Sorting by the string user ID gives the page a stable order, since HashMap iteration
			// order is undefined.
			Collections.sort(userIDList);
			for(int iUserIdx = 0; iUserIdx < userIDList.size(); iUserIdx++) {
				validUsers.add(userMap.get(userIDList.get(iUserIdx)));
			}//for iUserIdx

			if(validUsers != null && validUsers.size() > 0) {
				for(int idx = 0; idx < validUsers.size(); idx++) {
					UserBean user = validUsers.get(idx);
					// The level text comes from the application parameter of the user-level class
					// keyed by the level; without such a parameter the bare number is shown, e.g.
					// "3".
					ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
					if(param != null) {
						user.setUserLevelDesc(param.getNodeName());
					}
					else {
						user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
					}
				}//for idx
			}//if
			
			GroupBean groupBean = (GroupBean)treeService.getNode(GroupBean.class, groupID);
			
			request.setAttribute("groupBean", groupBean);
			request.setAttribute("validUsers", validUsers);

			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}//try
	}//assignUsersLoad

	/**
	 * 保存用户组中用户
	 */
	public String assignUsersSave() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String groupID = request.getParameter("groupID");
		String[] arrGroupUserID = request.getParameterValues("groupUserIDs");

		try {
			// The whole submitted selection goes to the service in one call; when no value is
			// submitted, getParameterValues returns null and that null is passed on unchanged.
			accreditService.saveGroupUsers(groupID, arrGroupUserID);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}// assignUsersSave

	/**
	 * 显示用户组中用户 
	 */
	public String viewUsers() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String groupID = request.getParameter("groupID");
		String forward = request.getParameter("forward");

		try {
			List<UserBean> groupUsers = accreditService.getGroupUsers(groupID);
			
			if(groupUsers != null && groupUsers.size() > 0) {
				for(int idx = 0; idx < groupUsers.size(); idx++) {
					UserBean user = groupUsers.get(idx);
					ParamBean param = SmartCRMAppContext.getAppContext().getParam(Constants.PARAM_CLASS_USER_LEVEL, String.valueOf(user.getUserLevel()));
					if(param != null) {
						user.setUserLevelDesc(param.getNodeName());
					}
					else {
						user.setUserLevelDesc(String.valueOf(user.getUserLevel()));
					}
				}//for idx
			}//if
			
			GroupBean groupBean = (GroupBean)treeService.getNode(GroupBean.class, groupID);
			
			// Both branches set the same attributes; only the result name differs, chosen by
			// whether a forward parameter was given.
			if(Tools.isBlank(forward)) {
				request.setAttribute("groupBean", groupBean);
				request.setAttribute("groupUsers", groupUsers);
				
				return "success";
			}
			else {
				request.setAttribute("groupBean", groupBean);
				request.setAttribute("groupUsers", groupUsers);
				
				return "forward";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}//try
	}//viewUsers
	
	/**
	 * 删除用户组中用户
	 */
	public String removeUser() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String groupID = request.getParameter("groupID");
		String userID = request.getParameter("userID");

		try {
			// Removes the one membership of userID in groupID named by the request.
			accreditService.removeGroupUser(groupID, userID);			
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}// removeUser

	/**
	 * 用户组知识分组授权(显示窗口)
	 */
	public String repositoryClassGrantLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//用户组ID
		String groupID = request.getParameter("groupID");
		//业务类型
		String busiType = request.getParameter("busiType");
		
		// Both parameters are checked before the try block, so a missing one returns "error"
		// without touching any service.
		if(groupID == null || groupID.length() == 0 || "null".equals(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			TreeNode currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			request.setAttribute("currentGroup", currentGroup);
			
			//取出赋于用户组的业务
			List<RepositoryClassBean> groupRepository = accreditService.getGroupBusinesses(groupID, busiType);
			Map<String, RepositoryClassBean> mapGroupRepository = new HashMap<String, RepositoryClassBean>();
			if(groupRepository != null && groupRepository.size() > 0) {
				for(int i = 0; i < groupRepository.size(); i++) {
					RepositoryClassBean groupRepo = groupRepository.get(i);
					mapGroupRepository.put(groupRepo.getNodeID(), groupRepo);
				}//for i
			}//if
			


			//构造当前用户所属用户组对当前业务的权限，主要是包含树结构
			Map<String, RepositoryClassBean> validAllRepositoryMap = new HashMap<String, RepositoryClassBean>();
			//先取出当前用户直接拥有的业务
			List<RepositoryClassBean> validUserRepository = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			if(validUserRepository != null && validUserRepository.size() > 0) {
				for(int iRepoClassIdx = 0; iRepoClassIdx < validUserRepository.size(); iRepoClassIdx++) {
					validAllRepositoryMap.put(validUserRepository.get(iRepoClassIdx).getNodeID(), validUserRepository.get(iRepoClassIdx));
				}//for iRepoClassIdx
			}//if
			//再取出当前用户所在用户组所拥有的业务
			List<RepositoryClassBean> validGroupRepoClass = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);
			if(validGroupRepoClass != null && validGroupRepoClass.size() > 0) {
				for(int iRepoClassIdx = 0; iRepoClassIdx < validGroupRepoClass.size(); iRepoClassIdx++) {
					if(validAllRepositoryMap.get(validGroupRepoClass.get(iRepoClassIdx).getNodeID()) == null) {
						validAllRepositoryMap.put(validGroupRepoClass.get(iRepoClassIdx).getNodeID(), validGroupRepoClass.get(iRepoClassIdx));
					}//if
				}//for iRepoClassIdx
			}//if
			
			
			// Missing ancestors are added with the same two-characters-per-level rule as the group
			// tree, so that every granted class can be hung under its parents.
			List<String> allClassIDList = new ArrayList<String>(validAllRepositoryMap.keySet());
			Collections.sort(allClassIDList);
			for (int i = 0; i < allClassIDList.size(); i++) {
				String classID = allClassIDList.get(i);
				if (classID.length() == 2) {
					String superClassID = "0";
					if (validAllRepositoryMap.get(superClassID) == null) {
						validAllRepositoryMap.put(superClassID, (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, superClassID));
					}
				} else if (classID.length() > 2) {
					int nLevel = 1;
					String superClassID = classID.substring(0, classID.length() - 2 * nLevel);

					while (superClassID.length() >= 2) {
						if (validAllRepositoryMap.get(superClassID) == null) {
							validAllRepositoryMap.put(superClassID, (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, superClassID));
						}
						nLevel++;
						superClassID = classID.substring(0, classID.length() - 2 * nLevel);
					}// while
				}
			}// for i

			List<RepositoryClassBean> userClassList = new ArrayList<RepositoryClassBean>();
			allClassIDList = new ArrayList<String>(validAllRepositoryMap.keySet());
			Collections.sort(allClassIDList);
			for (int i = 0; i < allClassIDList.size(); i++) {
				userClassList.add(validAllRepositoryMap.get(allClassIDList.get(i)));
			}// for i

			// 生成树XML
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			// The root class "0" is always the top item, even if the operator holds no grant on
			// it.
			RepositoryClassBean node = (RepositoryClassBean) treeService.getNode(RepositoryClassBean.class, String.valueOf(0));
			Element childNode = rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");

			for (int i = 0; i < userClassList.size(); i++) {
				TreeNode repositoryNode = (TreeNode) userClassList.get(i);

				if ("0".equals(repositoryNode.getNodeID())) {
					continue;
				}// if

				Element parentElement = document.elementByID(repositoryNode.getParentID());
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

				// 查找该节点是否有权限
				if (mapGroupRepository != null && mapGroupRepository.get(repositoryNode.getNodeID()) != null) {
					childNode.addAttribute("checked", "1");
					
					Attribute checkedAttribute = parentElement.attribute("checked");
					if(checkedAttribute != null) {
						parentElement.remove(checkedAttribute);
					}//if
				}

				// Selects the first class placed directly under the root, as in loadGroupTree.
				if (parentElement.attributeValue("ID").equals(String.valueOf("0")) && parentElement.elements().size() <= 1) {
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}
			}// for i
			String repositoryTreeXML = document.asXML();
			repositoryTreeXML = repositoryTreeXML.replace("\n", "");
			repositoryTreeXML = repositoryTreeXML.replace("\r", "");
			request.setAttribute("repositoryTreeXML", repositoryTreeXML);
			
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}//repositoryClassGrantLoad

	/**
	 * 显示用户组业务授权 
	 * 包括用户组当前已有的权限，操作者已有的权限，及剩下的可供赋权的
	 */
	public String reportGrantLoad() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//用户组ID
		String groupID = request.getParameter("groupID");
		//业务类型
		String busiType = request.getParameter("busiType");
		
		if(groupID == null || groupID.length() == 0 || "null".equals(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			//当前用户组
			TreeNode currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			request.setAttribute("currentGroup", currentGroup);
			
			//取出所有赋于用户组的访问权限
			List<ReportDefinitionBean> groupReportList = accreditService.getGroupBusinesses(groupID, busiType);
			
			
			//取出所有直接赋于当前用户的访问权限
			List<ReportDefinitionBean> curUserReportList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			//取出当前用户所在用户组所拥有的权限
			List<ReportDefinitionBean> curUserGroupReportList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);

			//对赋于用户组的访问权限 重组
			Map<Long, ReportDefinitionBean> groupAllReportMap = new HashMap<Long, ReportDefinitionBean>();
			if(groupReportList != null && groupReportList.size() > 0) {
				Collections.sort(groupReportList);
				for(int iIdx = 0; iIdx < groupReportList.size(); iIdx++) {
					ReportDefinitionBean report = groupReportList.get(iIdx);
					if(groupAllReportMap.get(report.getReportID()) == null) {
						groupAllReportMap.put(report.getReportID(), report);
					}//if
				}//for iIdx
			}//if
			
			//合并当前用户的访问权限(包括直接赋给当前用户的和用户所属的用户组拥有的权限)
			Map<Long, ReportDefinitionBean> curUserAllReportMap = new HashMap<Long, ReportDefinitionBean>();
			if(curUserGroupReportList != null && curUserGroupReportList.size() > 0) {
				for(int iIdx = 0; iIdx < curUserGroupReportList.size(); iIdx++) {
					ReportDefinitionBean report = curUserGroupReportList.get(iIdx);
					if(curUserAllReportMap.get(report.getReportID()) == null) {
						curUserAllReportMap.put(report.getReportID(), report);
					}//if
				}//for iIdx
			}//if
			if(curUserReportList != null && curUserReportList.size() > 0) {
				Collections.sort(curUserReportList);
				for(int iIdx = 0; iIdx < curUserReportList.size(); iIdx++) {
					ReportDefinitionBean report = curUserReportList.get(iIdx);
					if(curUserAllReportMap.get(report.getReportID()) == null) {
						curUserAllReportMap.put(report.getReportID(), report);
					}//if
				}//for iIdx
			}//if
			
			//去除用户组已有的权限
			Map<Long, ReportDefinitionBean> validReportMap = new HashMap<Long, ReportDefinitionBean>();
			List<ReportDefinitionBean> curUserAllReportList = new ArrayList<ReportDefinitionBean>(curUserAllReportMap.values());
			for(int idx = 0; idx < curUserAllReportList.size(); idx++) {
				ReportDefinitionBean report = curUserAllReportList.get(idx);
				if(groupAllReportMap.get(report.getReportID()) == null) {
					validReportMap.put(report.getReportID(), report);
				}//if
			}//for idx
			
			
			
			
			// Always empty here; the page still receives the attribute.
			List<ReportDefinitionBean> readReportList = new ArrayList<ReportDefinitionBean>();
			
			List<ReportDefinitionBean> validReportList = new ArrayList<ReportDefinitionBean>(validReportMap.values());
			Collections.sort(validReportList);
			
			request.setAttribute("readReportList", readReportList);
			// Only non-empty direct and group lists are sorted above, so empty or null lists reach
			// the page as returned.
			request.setAttribute("userReportList", curUserReportList);
			request.setAttribute("groupReportList", groupReportList);
			request.setAttribute("validReportList", validReportList);
				
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}//reportGrantLoad

	/**
	 * 显示用户组业务授权
	 * 包括用户组当前已有的权限，操作者已有的权限，及剩下的可供赋权的
	 */
	public String processGrantLoad() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//用户组ID
		String groupID = request.getParameter("groupID");
		//业务类型
		String busiType = request.getParameter("busiType");
		
		// Same checks as reportGrantLoad: a blank or literal "null" group ID or business type
		// returns "error" before any service call.
		if(groupID == null || groupID.length() == 0 || "null".equals(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			//当前用户组
			TreeNode currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			request.setAttribute("currentGroup", currentGroup);
			
			//取出所有赋于用户组的访问权限
			List<BPM2DefinitionPO> groupProcessList = accreditService.getGroupBusinesses(groupID, busiType);
			
			
			//取出所有直接赋于当前用户的访问权限
			List<BPM2DefinitionPO> curUserProcessList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			//取出当前用户所在用户组所拥有的权限
			List<BPM2DefinitionPO> curUserGroupProcessList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);

			//对赋于用户组的访问权限 重组
			Map<String, BPM2DefinitionPO> groupAllProcessMap = new HashMap<String, BPM2DefinitionPO>();
			// Same steps as reportGrantLoad, but process definitions are matched by their
			// definition key instead of a numeric ID.
			if(groupProcessList != null && groupProcessList.size() > 0) {
				Collections.sort(groupProcessList);
				for(int iIdx = 0; iIdx < groupProcessList.size(); iIdx++) {
					BPM2DefinitionPO process = groupProcessList.get(iIdx);
					if(groupAllProcessMap.get(process.getDefKey()) == null) {
						groupAllProcessMap.put(process.getDefKey(), process);
					}//if
				}//for iIdx
			}//if
			
			//合并当前用户的访问权限(包括直接赋给当前用户的和用户所属的用户组拥有的权限)
			Map<String, BPM2DefinitionPO> curUserAllProcessMap = new HashMap<String, BPM2DefinitionPO>();
			if(curUserGroupProcessList != null && curUserGroupProcessList.size() > 0) {
				for(int iIdx = 0; iIdx < curUserGroupProcessList.size(); iIdx++) {
					BPM2DefinitionPO process = curUserGroupProcessList.get(iIdx);
					if(curUserAllProcessMap.get(process.getDefKey()) == null) {
						curUserAllProcessMap.put(process.getDefKey(), process);
					}//if
				}//for iIdx
			}//if
			if(curUserProcessList != null && curUserProcessList.size() > 0) {
				Collections.sort(curUserProcessList);
				for(int iIdx = 0; iIdx < curUserProcessList.size(); iIdx++) {
					BPM2DefinitionPO process = curUserProcessList.get(iIdx);
					if(curUserAllProcessMap.get(process.getDefKey()) == null) {
						curUserAllProcessMap.put(process.getDefKey(), process);
					}//if
				}//for iIdx
			}//if
			
			//去除用户组已有的权限
			Map<String, BPM2DefinitionPO> validProcessMap = new HashMap<String, BPM2DefinitionPO>();
			// Definitions the operator holds through any source, minus those the target group
			// already has.
			List<BPM2DefinitionPO> curUserAllProcessList = new ArrayList<BPM2DefinitionPO>(curUserAllProcessMap.values());
			for(int idx = 0; idx < curUserAllProcessList.size(); idx++) {
				BPM2DefinitionPO process = curUserAllProcessList.get(idx);
				if(groupAllProcessMap.get(process.getDefKey()) == null) {
					validProcessMap.put(process.getDefKey(), process);
				}//if
			}//for idx
			
			
			
			
			// Always empty; kept so the page receives the same attribute names as the other grant
			// pages.
			List<BPM2DefinitionPO> readProcessList = new ArrayList<BPM2DefinitionPO>();
			
			List<BPM2DefinitionPO> validProcessList = new ArrayList<BPM2DefinitionPO>(validProcessMap.values());
			Collections.sort(validProcessList);
			
			request.setAttribute("readProcessList", readProcessList);
			request.setAttribute("userProcessList", curUserProcessList);
			request.setAttribute("groupProcessList", groupProcessList);
			request.setAttribute("validProcessList", validProcessList);
				
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}//processGrantLoad

	/**
	 * 显示用户组业务授权
	 * 包括用户组当前已有的权限，操作者已有的权限，及剩下的可供赋权的
	 */
	public String campaignGrantLoad() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//用户组ID
		String groupID = request.getParameter("groupID");
		//业务类型
		String busiType = request.getParameter("busiType");
		
		// Same validation as the other grant pages, using the group and business-type message
		// keys.
		if(groupID == null || groupID.length() == 0 || "null".equals(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(busiType == null || busiType.length() == 0 || "null".equals(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			//当前用户组
			TreeNode currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			request.setAttribute("currentGroup", currentGroup);
			
			//取出所有赋于用户组的访问权限
			List<Campaign2Bean> groupCampaignList = accreditService.getGroupBusinesses(groupID, busiType);
			
			
			//取出所有直接赋于当前用户的访问权限
			List<Campaign2Bean> curUserCampaignList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			//取出当前用户所在用户组所拥有的权限
			List<Campaign2Bean> curUserGroupCampaignList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);

			//对赋于用户组的访问权限 重组
			Map<String, Campaign2Bean> groupAllCampaignMap = new HashMap<String, Campaign2Bean>();
			// Campaigns are matched by campaign ID; after sorting, the first duplicate in natural
			// order is kept.
			if(groupCampaignList != null && groupCampaignList.size() > 0) {
				Collections.sort(groupCampaignList);
				for(int iIdx = 0; iIdx < groupCampaignList.size(); iIdx++) {
					Campaign2Bean campaign = groupCampaignList.get(iIdx);
					if(groupAllCampaignMap.get(campaign.getCampaignID()) == null) {
						groupAllCampaignMap.put(campaign.getCampaignID(), campaign);
					}//if
				}//for iIdx
			}//if
			
			//合并当前用户的访问权限(包括直接赋给当前用户的和用户所属的用户组拥有的权限)
			Map<String, Campaign2Bean> curUserAllCampaignMap = new HashMap<String, Campaign2Bean>();
			// Merges group-derived grants first and then direct ones, so the earlier object wins
			// for a repeated campaign ID.
			if(curUserGroupCampaignList != null && curUserGroupCampaignList.size() > 0) {
				for(int iIdx = 0; iIdx < curUserGroupCampaignList.size(); iIdx++) {
					Campaign2Bean campaign = curUserGroupCampaignList.get(iIdx);
					if(curUserAllCampaignMap.get(campaign.getCampaignID()) == null) {
						curUserAllCampaignMap.put(campaign.getCampaignID(), campaign);
					}//if
				}//for iIdx
			}//if
			if(curUserCampaignList != null && curUserCampaignList.size() > 0) {
				Collections.sort(curUserCampaignList);
				for(int iIdx = 0; iIdx < curUserCampaignList.size(); iIdx++) {
					Campaign2Bean campaign = curUserCampaignList.get(iIdx);
					if(curUserAllCampaignMap.get(campaign.getCampaignID()) == null) {
						curUserAllCampaignMap.put(campaign.getCampaignID(), campaign);
					}//if
				}//for iIdx
			}//if
			
			//去除用户组已有的权限
			Map<String, Campaign2Bean> validCampaignMap = new HashMap<String, Campaign2Bean>();
			// Available campaigns are the operator's union minus the target group's own campaigns.
			List<Campaign2Bean> curUserAllCampaignList = new ArrayList<Campaign2Bean>(curUserAllCampaignMap.values());
			for(int idx = 0; idx < curUserAllCampaignList.size(); idx++) {
				Campaign2Bean campaign = curUserAllCampaignList.get(idx);
				if(groupAllCampaignMap.get(campaign.getCampaignID()) == null) {
					validCampaignMap.put(campaign.getCampaignID(), campaign);
				}//if
			}//for idx
			
			
			
			
			// Always empty, like the read lists of the other grant pages.
			List<Campaign2Bean> readCampaignList = new ArrayList<Campaign2Bean>();
			
			List<Campaign2Bean> validCampaignList = new ArrayList<Campaign2Bean>(validCampaignMap.values());
			Collections.sort(validCampaignList);
			
			request.setAttribute("readCampaignList", readCampaignList);
			request.setAttribute("userCampaignList", curUserCampaignList);
			request.setAttribute("groupCampaignList", groupCampaignList);
			request.setAttribute("validCampaignList", validCampaignList);
				
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}//campaignGrantLoad

	/**
	 * 显示用户组业务授权
	 * 包括用户组当前已有的权限，操作者已有的权限，及剩下的可供赋权的
	 */
	public String formGroupGrantLoad() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		//用户组ID
		String groupID = request.getParameter("groupID");
		//业务类型
		String busiType = request.getParameter("busiType");
		
		// Tools.isBlank replaces the explicit null, empty and "null" tests used by the other grant
		// pages.
		if(Tools.isBlank(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(Tools.isBlank(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			//当前用户组
			TreeNode currentGroup = treeService.getNode("TBL_SYS_GROUPS", "GROUP", groupID);
			request.setAttribute("currentGroup", currentGroup);
			
			//取出所有赋于用户组的访问权限
			List<DFL2FormGroupBean> groupFormGroupList = accreditService.getGroupBusinesses(groupID, busiType);
			
			//取出所有直接赋于当前用户的访问权限
			List<DFL2FormGroupBean> curUserFormGroupList = accreditService.getUserBusinesses(authorToken.getUserID(), busiType);
			//取出当前用户所在用户组所拥有的权限
			List<DFL2FormGroupBean> curUserGroupFormGroupList = accreditService.getGroupBusinesses(authorToken.getUserGroups(), busiType);

			//对赋于用户组的访问权限 重组
			Map<Long, DFL2FormGroupBean> groupAllFormGroupMap = new HashMap<Long, DFL2FormGroupBean>();
			// Form groups are matched by their numeric ID, and sorting first decides which
			// duplicate is kept.
			if(groupFormGroupList != null && groupFormGroupList.size() > 0) {
				Collections.sort(groupFormGroupList);
				for(int iIdx = 0; iIdx < groupFormGroupList.size(); iIdx++) {
					DFL2FormGroupBean formGroup = groupFormGroupList.get(iIdx);
					if(groupAllFormGroupMap.get(formGroup.getId()) == null) {
						groupAllFormGroupMap.put(formGroup.getId(), formGroup);
					}//if
				}//for iIdx
			}//if
			
			//合并当前用户的访问权限(包括直接赋给当前用户的和用户所属的用户组拥有的权限)
			Map<Long, DFL2FormGroupBean> curUserAllFormGroupMap = new HashMap<Long, DFL2FormGroupBean>();
			// The operator's union lets group-derived grants win over direct grants for the same
			// ID.
			if(curUserGroupFormGroupList != null && curUserGroupFormGroupList.size() > 0) {
				for(int iIdx = 0; iIdx < curUserGroupFormGroupList.size(); iIdx++) {
					DFL2FormGroupBean formGroup = curUserGroupFormGroupList.get(iIdx);
					if(curUserAllFormGroupMap.get(formGroup.getId()) == null) {
						curUserAllFormGroupMap.put(formGroup.getId(), formGroup);
					}//if
				}//for iIdx
			}//if
			if(curUserFormGroupList != null && curUserFormGroupList.size() > 0) {
				Collections.sort(curUserFormGroupList);
				for(int iIdx = 0; iIdx < curUserFormGroupList.size(); iIdx++) {
					DFL2FormGroupBean formGroup = curUserFormGroupList.get(iIdx);
					if(curUserAllFormGroupMap.get(formGroup.getId()) == null) {
						curUserAllFormGroupMap.put(formGroup.getId(), formGroup);
					}//if
				}//for iIdx
			}//if
			
			//去除用户组已有的权限
			Map<Long, DFL2FormGroupBean> validFormGroupMap = new HashMap<Long, DFL2FormGroupBean>();
			// The form groups offered for granting are those the operator has and the target group
			// does not.
			List<DFL2FormGroupBean> curUserAllFormGroupList = new ArrayList<DFL2FormGroupBean>(curUserAllFormGroupMap.values());
			for(int idx = 0; idx < curUserAllFormGroupList.size(); idx++) {
				DFL2FormGroupBean formGroup = curUserAllFormGroupList.get(idx);
				if(groupAllFormGroupMap.get(formGroup.getId()) == null) {
					validFormGroupMap.put(formGroup.getId(), formGroup);
				}//if
			}//for idx
			
			
			
			
			List<DFL2FormGroupBean> readFormGroupList = new ArrayList<DFL2FormGroupBean>();
			
			List<DFL2FormGroupBean> validFormGroupList = new ArrayList<DFL2FormGroupBean>(validFormGroupMap.values());
			Collections.sort(validFormGroupList);
			
			request.setAttribute("readFormGroupList", readFormGroupList);
			request.setAttribute("userFormGroupList", curUserFormGroupList);
			request.setAttribute("groupFormGroupList", groupFormGroupList);
			request.setAttribute("validFormGroupList", validFormGroupList);
				
			return "success";
		} catch (Exception ex) {
			// Unlike most actions here, only the exception's own message is shown, not its
			// cause's.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}// try
	}//formGroupGrantLoad

	public String groupBusinessSave() {
		HttpServletRequest request = ServletActionContext.getRequest();

		String groupID = request.getParameter("groupID");
		String busiType = request.getParameter("busiType");
		String busiKeys = request.getParameter("busiKeys");

		if(Tools.isBlank(groupID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("group.validate.ID.required"));
			return "error";
		}//if
		
		if(Tools.isBlank(busiType)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}//if
		
		try {
			// Keys are comma-separated, e.g. "a,b" gives ["a","b"], and an empty string gives one
			// empty key. A missing busiKeys throws, which is caught and returns "error".
			String[] arrBusiKey = busiKeys.split(",");
			// Hands the group, the whole key list and the business type to the service in a single
			// call.
			accreditService.saveGroupGrant(groupID, arrBusiKey, busiType);

			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}// try
	}// groupBusinessSave

	/**
	 * 显示业务已备权的所属部门(用户组) 
	 * 包括该业务已备权了的业务路径 与 可供选择的用户组
	 */
	public String assignGroupsLoad() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String busiType = request.getParameter("busiType");
		String busiKey = request.getParameter("busiKey");

		if ((busiType == null) || (busiType.length() == 0) || ("null".equals(busiType))) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}// if

		if ((busiKey == null) || (busiKey.length() == 0) || ("null".equals(busiKey))) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("accredit.validate.busiKey.required"));
			return "error";
		}// if

		try {
			//通过业务类型与业务key 查出已备权使用该业务的用户组
			List<GroupBean> processGroupList = null;
			// Survey and QA grants are looked up under the "formGroup" business type, not under
			// their own names.
			if ("survey2".equals(busiType) || "qa".equals(busiType)) {
				processGroupList = accreditService.getGrantGroups(busiKey,"formGroup");
			} else {
				processGroupList = accreditService.getGrantGroups(busiKey,busiType);	
			}
			
			
			// Groups already granted the item, keyed by node ID, are used only to tick tree items.
			Map<String, GroupBean> processGroupMap = new HashMap<String, GroupBean>();
			if ((processGroupList != null) && (processGroupList.size() > 0)) {
				for (int iGroupIdx = 0; iGroupIdx < processGroupList.size(); iGroupIdx++) {
					processGroupMap.put(processGroupList.get(iGroupIdx).getNodeID(), processGroupList.get(iGroupIdx));
				}// for iGroupIdx
			} // if

			//取出当前操作员管理范围内的用户组列表，并补全上级用户组
			Map<String, GroupBean> userProcessGroupMap = new HashMap<String, GroupBean>(authorToken.getUserGroupMap());

			List<String> allgroupIDList = new ArrayList<String>(userProcessGroupMap.keySet());
			Collections.sort(allgroupIDList);
			// Fills in ancestors two characters at a time, as in loadGroupTree; the sort below
			// again places parents before children.
			for (int iIdx = 0; iIdx < allgroupIDList.size(); iIdx++) {
				String groupID = allgroupIDList.get(iIdx);
				
				if (groupID.length() == 2) {
					String superGroupID = "0";
					if (userProcessGroupMap.get(superGroupID) == null) {
						userProcessGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
					}
				} else if (groupID.length() > 2) {
					int nLevel = 1;
					String superGroupID = groupID.substring(0, groupID.length() - 2 * nLevel);
					while (superGroupID.length() >= 2) {
						if (userProcessGroupMap.get(superGroupID) == null) {
							userProcessGroupMap.put(superGroupID, (GroupBean) treeService.getNode(GroupBean.class, superGroupID));
						}
						nLevel++;
						superGroupID = groupID.substring(0, groupID.length() - 2 * nLevel);
					}// while
				}
			}// for iIdx

			List<GroupBean> userGroupList = new ArrayList<GroupBean>();
			allgroupIDList = new ArrayList<String>(userProcessGroupMap.keySet());
			Collections.sort(allgroupIDList);
			for (int i = 0; i < allgroupIDList.size(); i++) {
				userGroupList.add(userProcessGroupMap.get(allgroupIDList.get(i)));
			}// for i
			
			// 生成树XML
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));

			GroupBean node = (GroupBean) treeService.getNode(GroupBean.class,
					String.valueOf(0));
			Element childNode = rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");

			for (int i = 0; i < userGroupList.size(); i++) {
				GroupBean orgNode = userGroupList.get(i);

				if ("0".equals(orgNode.getNodeID())) {
					continue;
				}// if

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
				parentElement.setAttributeValue("im2", "folderClosed.gif");

				// 查找该节点是否有权限
				if ((processGroupMap != null) && (processGroupMap.get(orgNode.getNodeID()) != null)) {
					childNode.addAttribute("checked", "1");

					Attribute checkedAttribute = parentElement.attribute("checked");
					if (checkedAttribute != null) {
						parentElement.remove(checkedAttribute);
					}// if
				}// if

				// Marks the first group attached directly under the root as the selected item.
				if (parentElement.attributeValue("ID").equals(String.valueOf("0")) && (parentElement.elements().size() <= 1)) {
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}// if
			}// for i

			String groupTreeXML = document.asXML();
			groupTreeXML = groupTreeXML.replace("\n", "");
			groupTreeXML = groupTreeXML.replace("\r", "");
			request.setAttribute("groupTreeXML", groupTreeXML);
			
			// Picks a display label for the business type; an unknown type still returns
			// "success", just without busiTypeDesc.
			if("repoClass".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.repoclass"));
				return "success";
			}//if
			if("report".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.report"));
				return "success";
			}//if
			if("formGroup".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.formGroup"));
				return "success";
			}//if
			if("bpm2".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.process2"));
				return "success";
			}//if
			if("campaign2".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.campaign2"));
				return "success";
			}//if
			if("survey2".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.survey2"));
				return "success";
			}//if
			if("qa".equals(busiType)) {
				request.setAttribute("busiTypeDesc", getText("business.type.qa"));
			}//if
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}// try
	}// assignGroupsLoad

	/**
	 * 保存业务已备权的所属用户组
	 */
	public String assignGroupsSave() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");

		String busiType = request.getParameter("busiType");
		String busiKey = request.getParameter("busiKey");
		String assignedGroups = request.getParameter("assignedGroups");

		if ((busiType == null) || (busiType.length() == 0) || ("null".equals(busiType))) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("user.validate.busiType.required"));
			return "error";
		}// if

		if ((busiKey == null) || (busiKey.length() == 0) || ("null".equals(busiKey))) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("accredit.validate.busiKey.required"));
			return "error";
		}// if

		try {
			//取出当前操作员所属的用户组列表
			List<GroupBean> userOrgList =authorToken.getUserGroups();
			String originalGroup[] = new String[userOrgList.size()];
			for (int iGroupIdx = 0; iGroupIdx < userOrgList.size(); iGroupIdx++) {
				originalGroup[iGroupIdx] = userOrgList.get(iGroupIdx).getNodeID();
			}// for iGroupIdx

			// A missing assignedGroups parameter throws here, which is caught and returns "error".
			String[] assignedGroup = assignedGroups.split(",");
			// Survey and QA grants are stored under "formGroup", matching how assignGroupsLoad
			// reads them.
			if ("survey2".equals(busiType) || "qa".equals(busiType)) {
				accreditService.addGroupGrant(busiKey, assignedGroup, "formGroup", originalGroup);
			}else{
				accreditService.addGroupGrant(busiKey, assignedGroup, busiType, originalGroup);
			}

			// The result name follows the business type so each type can return to its own page;
			// "bpm2" maps to "process2", and unknown types return "success".
			if ("repoClass".equals(busiType)) {
				return "repoClass";
			} else if ("report".equals(busiType)) {
				return "report";
			} else if ("formGroup".equals(busiType)) {
				return "formGroup";
			} else if ("bpm2".equals(busiType)) {
				return "process2";
			} else if ("campaign2".equals(busiType)) {
				return "campaign2";
			} else if ("survey2".equals(busiType)) {
				return "survey2";
			} else if ("qa".equals(busiType)) {
				return "qa";
			}else {
				return "success";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
			return "error";
		}// try
	}// assignGroupsSave

}// GroupAction

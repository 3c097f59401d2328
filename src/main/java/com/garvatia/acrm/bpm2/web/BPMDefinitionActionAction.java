/*
 * Struts 2 action that lists, prepares, saves and deletes the actions tied to a process definition
 * through its defKey. Each handler reads its input from the servlet request and calls the
 * definition service. It passes results to the view as request attributes and returns success,
 * error or input. Any exception is logged, and its message goes into PAGE_ERROR_MESSAGE. load
 * fills the edit form; save either writes through the service or redisplays the form with field
 * errors.
 */
package com.garvatia.acrm.bpm2.web;

import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class BPMDefinitionActionAction extends ActionSupport {
	private static final long serialVersionUID = 8776371907521767442L;

	private static Logger logger = Logger.getLogger(BPMDefinitionActionAction.class);

	/**
	 * Set through setBpm2DefinitionService; every handler calls it, so it must be set before any
	 * request arrives.
	 */
	private IBPM2DefinitionService bpm2DefinitionService = null;

	/**
	 * Used only by save, to load the action-name dictionary when the form is shown again.
	 */
	private ITreeService treeService = null;

	public IBPM2DefinitionService getBpm2DefinitionService() {
		return bpm2DefinitionService;
	}

	public void setBpm2DefinitionService(IBPM2DefinitionService bpm2DefinitionService) {
		this.bpm2DefinitionService = bpm2DefinitionService;
	}

	public ITreeService getTreeService() {
		return treeService;
	}

	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}

	/**
	 * Puts the definition and all of its actions into the request for the listing view.
	 */
	public String list() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 读取请求参数
		String defKey = request.getParameter("defKey");

		try {
			BPM2DefinitionPO definitionPO = bpm2DefinitionService.getDefinitionByKey(defKey);
			request.setAttribute("definitionPO", definitionPO);

			List<BPM2DefinitionActionPO> actionList = bpm2DefinitionService.getDefinitionActionList(defKey);
			request.setAttribute("actionList", actionList);

			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * operFlag add yields a new action preset with only defKey, and modify loads the stored action
	 * by actionID. Any other value, including a missing one, returns error.
	 */
	public String load() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 读取请求参数
		String defKey = request.getParameter("defKey");
		String operFlag = request.getParameter("operFlag");

		try {
			BPM2DefinitionPO definitionPO = bpm2DefinitionService.getDefinitionByKey(defKey);
			request.setAttribute("definitionPO", definitionPO);

			if ("add".equals(operFlag)) {
				BPM2DefinitionActionPO actionPO = new BPM2DefinitionActionPO();
				actionPO.setDefKey(defKey);

				request.setAttribute("actionPO", actionPO);

				return "success";
			} else if ("modify".equals(operFlag)) {
				String actionID = request.getParameter("actionID");
				BPM2DefinitionActionPO actionPO = bpm2DefinitionService.getDefinitionActionByID(actionID);
				request.setAttribute("actionPO", actionPO);

				return "success";
			} else {
				request.setAttribute("PAGE_ERROR_MESSAGE", "不能识别的操作类型");
				return "error";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	public String save() {
		HttpServletRequest request = ServletActionContext.getRequest();

		// 读取请求参数
		String operFlag = request.getParameter("operFlag");
		String defKey = request.getParameter("defKey");
		String actionName = request.getParameter("actionName");
		String actionText = request.getParameter("actionText");
		String instState = request.getParameter("instState");
		String actionUrl = request.getParameter("actionUrl");
		String actionJS = request.getParameter("actionJS");

		// 定义错误消息保存器
		Map<String, String> errorMessage = new HashMap<String, String>();
		// 校验参数
		if (Tools.isBlank(defKey)) {
			// Each failed check adds a message keyed by its form field instead of returning at
			// once, so all bad fields can be flagged together.
			errorMessage.put("defKey", "流程ID不允许为空");
		}
		if (Tools.isBlank(actionName)) {
			errorMessage.put("actionName", "行为名称不允许为空");
		}
		if (Tools.isBlank(actionText)) {
			errorMessage.put("actionText", "行为描述不允许为空");
		}
		if (Tools.isBlank(instState)) {
			errorMessage.put("instState", "案例状态不允许为空");
		}
		// At least one of actionUrl and actionJS is required; the same message is set on both
		// fields.
		if (Tools.isBlank(actionUrl) && Tools.isBlank(actionJS)) {
			errorMessage.put("actionUrl", "操作url或JS必须输入1个");
			errorMessage.put("actionJS", "操作url或JS必须输入1个");
		}

		try {
			BPM2DefinitionActionPO actionPO = null;
			if ("add".equals(operFlag)) {
				// 生成键值
				String actionID = defKey + "_" + actionName;
				// 检查是否存在相同名称的行为
				actionPO = bpm2DefinitionService.getDefinitionActionByID(actionID);
				// The ID is defKey and actionName joined by an underscore: defKey leave with
				// actionName approve gives leave_approve. A name reused in the same definition
				// therefore finds an existing record here.
				if (actionPO != null) {
					errorMessage.put("actionName", "指定流程下已存在相同名称的行为!");
				}
				// A new object is built even when errors were found, so the form can be shown
				// again with the submitted values.
				actionPO = new BPM2DefinitionActionPO();
				actionPO.setActionID(actionID);
				actionPO.setDefKey(defKey);
				actionPO.setActionName(actionName);
				actionPO.setActionText(actionText);
				actionPO.setActionUrl(actionUrl);
				actionPO.setInstState(instState);
				actionPO.setActionJS(actionJS);
			} else if ("modify".equals(operFlag)) {
				// 从请求中读取键值
				String actionID = request.getParameter("actionID");

				// 加载行为数据
				actionPO = bpm2DefinitionService.getDefinitionActionByID(actionID);
				// 检查同一流程下其他行为是否已使用该名称
				List<BPM2DefinitionActionPO> actionListSameDef = bpm2DefinitionService.getDefinitionActionList(actionPO.getDefKey());
				// Any other action in the same definition with the submitted name is a conflict.
				// The action's own record is skipped by ID, so keeping its name unchanged passes.
				if (actionListSameDef != null) {
					for (BPM2DefinitionActionPO other : actionListSameDef) {
						if (!actionPO.getActionID().equals(other.getActionID()) && actionName != null
								&& actionName.equals(other.getActionName())) {
							errorMessage.put("actionName", "指定流程下已存在相同名称的行为!");
						}
					}
				}
				// Only name, text, URL, state and JS change; actionID and defKey keep their stored
				// values, so a rename does not change the ID.
				actionPO.setActionName(actionName);
				actionPO.setActionText(actionText);
				actionPO.setActionUrl(actionUrl);
				actionPO.setInstState(instState);
				actionPO.setActionJS(actionJS);
			} else {
				request.setAttribute("PAGE_ERROR_MESSAGE", "不能识别的操作类型");
				return "error";
			}

			// With errors, nothing is written; the form data is rebuilt and the input result is
			// returned.
			if (errorMessage.size() > 0) {
				request.setAttribute("actionPO", actionPO);
				request.setAttribute("errorMessage", errorMessage);

				// 加载流程定义
				BPM2DefinitionPO definitionPO = bpm2DefinitionService.getDefinitionByKey(defKey);
				request.setAttribute("definitionPO", definitionPO);

				// 加载行为字典定义
				List<ParamBean> actionNameList = treeService.getChildrens(ParamBean.class, Constants.PARAM_CLASS_DEFINITION_Action);
				// The dictionary offers only names not yet used in this definition. With entries
				// A, B and C and an existing action named A, the list holds B and C. On modify,
				// this also leaves out the action's own current name.
				List<ParamBean> actionNameFilteredList = new ArrayList<ParamBean>();

				List<BPM2DefinitionActionPO> actionListExisted = bpm2DefinitionService.getDefinitionActionList(defKey);
				Map<String, BPM2DefinitionActionPO> actionMapExisted = new HashMap<String, BPM2DefinitionActionPO>();
				if (actionListExisted != null && actionListExisted.size() > 0) {
					for (int iActionIdx = 0; iActionIdx < actionListExisted.size(); iActionIdx++) {
						BPM2DefinitionActionPO action = actionListExisted.get(iActionIdx);
						actionMapExisted.put(action.getActionName(), action);
					}

					for (int iActionIdx = 0; iActionIdx < actionNameList.size(); iActionIdx++) {
						ParamBean param = actionNameList.get(iActionIdx);
						if (actionMapExisted.get(param.getNodeCode()) == null) {
							actionNameFilteredList.add(param);
						}
					}
				} else {
					// With no existing actions, the whole dictionary list is used as it is.
					actionNameFilteredList = actionNameList;
				}
				request.setAttribute("actionNameList", actionNameFilteredList);

				return "input";
			} else {
				if ("add".equals(operFlag)) {
					bpm2DefinitionService.addDefinitionAction(actionPO);
					return "success";
				} else if ("modify".equals(operFlag)) {
					bpm2DefinitionService.updateDefinitionAction(actionPO);
					return "success";
				} else {
					request.setAttribute("PAGE_ERROR_MESSAGE", "不能识别的操作类型");
					return "error";
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * Deletes by actionID with no checks; a missing or blank ID is passed to the service
	 * unchanged.
	 */
	public String delete() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// 读取请求参数
		String actionID = request.getParameter("actionID");

		try {
			bpm2DefinitionService.deleteDefinitionAction(actionID);
			return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

}

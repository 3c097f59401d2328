/*
 * Runs configured data forms at request time as Struts 2 action methods: formView turns a form or
 * form action into a forward path, queryRecords shows the search page or runs a search, loadRecord
 * and viewRecord fetch one record for editing or display, saveRecord validates and stores
 * submitted values, deleteRecord removes a record, and exportRecords turns search inputs into
 * export filter columns. The methods share state only through the request, reading formID,
 * recordID, formActionID and formFieldMap and leaving formBean, record, item lists or forwardPath
 * for the next step. Failures set PAGE_ERROR_MESSAGE and return the error result.
 */
package com.garvatia.acrm.dfl2.view.form.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tags.ResourceUtil;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.services.IDFL2LayoutService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * The only instance state is the injected service references; all per-request data lives in local
 * variables and request attributes, so the action methods do not depend on one another's fields.
 */
public class FormInstanceAction extends ActionSupport {
	private static Logger logger = Logger.getLogger(FormInstanceAction.class);
	private static final long serialVersionUID = -7946498903972170327L;

	/**
	 * Each service stays null until its setter is called, and the action methods call them without
	 * null checks, so every service a method uses must be injected before that method runs.
	 */
	private IDFL2LayoutService dfl2LayoutService = null;
	private IDFL2FormService dfl2FormService = null;
	private IDFL2DataService dfl2DataService = null;
	private IDFL2FormInstanceService dfl2FormInstanceService = null;
	private IConfigService configService = null;
	private IJDBCService jdbcService = null;

	/**
	 * @return the dfl2LayoutService
	 */
	public IDFL2LayoutService getDfl2LayoutService() {
		return dfl2LayoutService;
	}

	/**
	 * @param dfl2LayoutService
	 *            the dfl2LayoutService to set
	 */
	public void setDfl2LayoutService(IDFL2LayoutService dfl2LayoutService) {
		this.dfl2LayoutService = dfl2LayoutService;
	}

	/**
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * @param dfl2FormService
	 *            the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}

	/**
	 * @return the dfl2DataService
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * @param dfl2DataService
	 *            the dfl2DataService to set
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}

	/**
	 * @return the dfl2FormInstanceService
	 */
	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}

	/**
	 * @param dfl2FormInstanceService
	 *            the dfl2FormInstanceService to set
	 */
	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}

	/**
	 * @return the configService
	 */
	public IConfigService getConfigService() {
		return configService;
	}

	/**
	 * @param configService
	 *            the configService to set
	 */
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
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
	 * Renders nothing itself: it resolves which form and action apply and leaves the next URL in
	 * forwardPath under the success result.
	 */
	public String formView() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// Starts from the request parameters, but a non-empty formFieldMap attribute replaces them
		// entirely, so a caller that set that map decides every parameter passed on below, and the
		// puts that follow change that attribute in place.
		Map<String, String> reqParamMap = DFL2Util.getParamMapFromRequest();
		@SuppressWarnings("unchecked")
		Map<String, String> formFieldMap = (Map<String, String>) request
				.getAttribute("formFieldMap");
		if (formFieldMap != null && formFieldMap.size() > 0) {
			reqParamMap = formFieldMap;
		}

		String formID = reqParamMap.get("formID");
		String formActionID = reqParamMap.get("formActionID");
		String recordID = reqParamMap.get("recordID");

		// Blank IDs fall back to request attributes; the put runs even when the attribute is
		// missing, so the key can end up mapped to null.
		if (Tools.isBlank(formID)) {
			formID = (String) request.getAttribute("formID");
			reqParamMap.put("formID", formID);
		}
		if (Tools.isBlank(formActionID)) {
			formActionID = (String) request.getAttribute("formActionID");
			reqParamMap.put("formActionID", formActionID);
		}
		if (Tools.isBlank(recordID)) {
			recordID = (String) request.getAttribute("recordID");
			reqParamMap.put("recordID", recordID);
		}

		try {
			DFL2FormActionBean formActionBean = null;
			if (!Tools.isBlank(formActionID)) {
				formActionBean = dfl2FormService
						.getFormActionBeanByID(Long.valueOf(formActionID));
			}
			// The action's own form takes precedence; formID is only consulted when no action ID
			// was given or the ID matched no action.
			DFL2FormBean formBean = null;
			if (formActionBean != null) {
				formBean = formActionBean.getFormBean();
			}
			if (formBean == null) {
				if (Tools.isBlank(formID)) {
					request.setAttribute(
							"PAGE_ERROR_MESSAGE",
							getText("dfl2.common.validateError.paramNotNull",
									new String[] { "formID" }));
					return ActionSupport.ERROR;
				} else {
					formBean = dfl2FormService.getFormBeanByID(Long
							.valueOf(formID));
					if (formBean == null) {
						request.setAttribute(
								"PAGE_ERROR_MESSAGE",
								getText("dfl2.view.validateError.form",
										new String[] { formID }));
						return ActionSupport.ERROR;
					}
				}
			}
			// A form whose isEnabled flag is "0" stops here with the warn result and a message
			// naming its group and form in the request locale.
			if ("0".equals(formBean.getIsEnabled())) {
				request.setAttribute(
						"PAGE_WARN_MESSAGE",
						getText("dfl2.view.validateError.form.noEnable",
								new String[] {
										formBean.getFormGroupBean()
												.getGroupName(
														request.getLocale()),
										formBean.getFormName(request
												.getLocale()) }));
				return "warn";
			}

			// Without an action the destination follows the form type, e.g. a "detail" form goes
			// to viewRecord.action; a type not listed leaves destURL empty, so the forward path
			// becomes just "?" plus the parameters.
			String destURL = "";
			if (formActionBean == null) {
				if ("search".equals(formBean.getFormType())) {
					destURL = "/acrm/dfl2/view/form/queryRecords.action";
				} else if ("add".equals(formBean.getFormType())) {
					destURL = "/acrm/dfl2/view/form/loadRecord.action";
				} else if ("modify".equals(formBean.getFormType())) {
					destURL = "/acrm/dfl2/view/form/loadRecord.action";
				} else if ("detail".equals(formBean.getFormType())) {
					destURL = "/acrm/dfl2/view/form/viewRecord.action";
				} else if ("list".equals(formBean.getFormType())) {
					destURL = "/acrm/commons/Blank.jsp";
				}
			} else {
				// With an action, its configured URL is passed through
				// DFL2Util.localParseParamsInURL, and formID is rewritten to the form the next
				// action needs: normal search, export, delete and save actions keep the action's
				// own form, while add, modify and detail switch to its target form. Custom actions
				// use the target form when one is set and their own form otherwise; any other
				// normal action code leaves formID as received.
				destURL = DFL2Util.localParseParamsInURL(formActionBean
						.getActionURL());
				if (DFL2Constants.FORM_ACTION_Type_norm.equals(formActionBean.getActionType())) {
					// 基础行为
					if ("search".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", String.valueOf(formActionBean.getFormBean().getId()));
					}else if ("export".equals(formActionBean
								.getActionCode())) {
								reqParamMap.put("formID", String.valueOf(formActionBean.getFormBean().getId()));
					}else if ("add".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", formActionBean.getTargetFormID());
					} else if ("modify".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", formActionBean.getTargetFormID());
					} else if ("detail".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", formActionBean.getTargetFormID());
					} else if ("delete".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", String.valueOf(formActionBean.getFormBean().getId()));
					} else if ("save".equals(formActionBean.getActionCode())) {
						reqParamMap.put("formID", String.valueOf(formActionBean.getFormBean().getId()));
					}
				} else if (DFL2Constants.FORM_ACTION_Type_custom.equals(formActionBean.getActionType())) {
					// 业务行为
					if(!Tools.isBlank(formActionBean.getTargetFormID())){
						reqParamMap.put("formID", formActionBean.getTargetFormID());
					}else{
						reqParamMap.put("formID", String.valueOf(formActionBean.getFormBean().getId()));
					}
				}
			}

			String strParam = DFL2Util.getParamsFromMap(reqParamMap);

			String forwardPath = null;
			// Parameters are appended with "?" or "&" depending on whether the URL already has a
			// query, e.g. "/x.action?a=1" becomes "/x.action?a=1&" followed by the parameter
			// string, while "/x.action" gets "?".
			if (destURL.indexOf("?") < 0) {
				forwardPath = (new StringBuilder(String.valueOf(destURL)).append("?").append(
						strParam)).toString();
			} else {
				forwardPath = (new StringBuilder(String.valueOf(destURL)).append("&").append(
						strParam)).toString();
			}

			request.setAttribute("forwardPath", forwardPath);
			return ActionSupport.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Returns "search" for the search page, "list" for results, "detail" or "forward" to move on
	 * to another page, or the error result.
	 */
	public String queryRecords() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		Map<String, String> reqParamMap = DFL2Util.getParamMapFromRequest();
		String rootLayoutID = reqParamMap.get("rootLayoutID");
		String initActionID = reqParamMap.get("initActionID");
		String formID = reqParamMap.get("formID");
		String formActionID = reqParamMap.get("formActionID");
		String joinMode = reqParamMap.get("joinMode");
		String operFlag = reqParamMap.get("operFlag");
		// The pager is built from the request here and later set as the pager attribute for both
		// the search page and the result list.
		Pager pager = new Pager(request);
		try {
			// A missing formID is resolved from tableCode by taking the first "search" form of
			// that table; the helper also stores the found ID as the formID request attribute, and
			// a blank tableCode leaves formID blank so the next check reports it.
			if (Tools.isBlank(formID)) {
				try {
					String tableCode = request.getParameter("tableCode");
					formID = getFormIDByTabCode(tableCode, "search");
				} catch (Exception ex) {
					logger.error("", ex);
					request.setAttribute("PAGE_ERROR_MESSAGE",
							ex.getMessage());
					return ActionSupport.ERROR;
				}
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			// rootLayoutID and the locale are passed to the loader; the form must exist and have
			// at least one item, since every later branch walks its item list.
			DFL2FormBean formBean = dfl2FormInstanceService.loadFormBeanByID(
					Long.valueOf(formID), rootLayoutID, request.getLocale());
			if (formBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.exist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			if (formBean.getFormItemList() == null
					|| formBean.getFormItemList().size() == 0) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.noSearchItem",
								new String[] { String.valueOf(formBean.getId()) }));
				return ActionSupport.ERROR;
			}

			request.setAttribute("formBean", formBean);
			DFL2FormActionBean formActionBean = null;
			// An explicit formActionID wins. Otherwise initActionID names an action that is run at
			// once only when a root layout is given and that layout has no show area for the
			// action; with a show area it is only handed to the page as initActionBean, with the
			// area attached.
			if (!Tools.isBlank(formActionID)) {
				formActionBean = dfl2FormService
						.getFormActionBeanByID(Long.valueOf(formActionID));
			} else if (!Tools.isBlank(initActionID)) {
				DFL2FormActionBean initActionBean = dfl2FormService
						.getFormActionBeanByID(Long.valueOf(initActionID));

				if (initActionBean != null && !Tools.isBlank(rootLayoutID)) {
					DFL2FormActionShowAreaBean actionShowArea = dfl2LayoutService
							.getFormActionShowAreaBean(
									Long.valueOf(rootLayoutID),
									initActionBean.getId());
					initActionBean.setActionShowArea(actionShowArea);
					if (actionShowArea == null) {
						formActionBean = initActionBean;
					}
				}
				request.setAttribute("initActionBean", initActionBean);
			}

			List<DFL2FormItemBean> allFormItemList = formBean
					.getFormItemList();
			// Query values from the request are filled into the items; the final flag is false
			// when an action was submitted and true when the page is being opened, and the
			// returned list replaces the form's items so later steps see the filled values.
			if (!Tools.isBlank(formActionID)) {
				allFormItemList = DFL2Util.fillQueryItemValue(allFormItemList,
						request, null, false);
			} else {
				allFormItemList = DFL2Util.fillQueryItemValue(allFormItemList,
						request, null, true);
			}
			formBean.setFormItemList(allFormItemList);
			// No action to run, or an explicit initSearch, renders the search page instead of
			// executing a search.
			if (formActionBean == null
					|| "initSearch".equals(operFlag)) {
				request.setAttribute("pager", pager);

				// Items are keyed by ID so the class groups below can reuse these filled,
				// option-loaded instances rather than the beans returned by the class lookup.
				Map<Long, DFL2FormItemBean> allFormItemMap = new HashMap<Long, DFL2FormItemBean>();
				for (int iItemIdx = 0; iItemIdx < allFormItemList.size(); iItemIdx++) {
					DFL2FormItemBean formItemBean = allFormItemList
							.get(iItemIdx);

					DFL2Util.fillItemOptionList(formItemBean, null,
							request.getLocale());
					allFormItemMap.put(formItemBean.getId(), formItemBean);
				}

				List<DFL2FormItemClassBean> itemClassList = formBean
						.getItemClassList();
				List<DFL2FormItemBean> classFormItemList = null;
				if (itemClassList != null && itemClassList.size() > 0) {
					Map<String, List<DFL2FormItemBean>> classFormItemListMap = new HashMap<String, List<DFL2FormItemBean>>();
					// Each class gets its own list built from the item IDs the service returns for
					// it; every item placed in a class is removed from the map, so whatever is
					// left afterwards is the unclassified list. Example: items 1 to 4 with class A
					// holding 2 and 4 yield A = [2, 4] and formItemList = [1, 3], each ordered by
					// Collections.sort.
					for (int iClassIdx = 0; iClassIdx < itemClassList.size(); iClassIdx++) {
						DFL2FormItemClassBean itemClassBean = itemClassList
								.get(iClassIdx);
						classFormItemList = new ArrayList<DFL2FormItemBean>();
						List<DFL2FormItemBean> currFormItemList = dfl2FormService
								.getFormItemListByClassID(formBean.getId(),
										itemClassBean.getId());
						if (currFormItemList != null
								&& currFormItemList.size() > 0) {
							for (int iItemIdx = 0; iItemIdx < currFormItemList
									.size(); iItemIdx++) {
								DFL2FormItemBean formItemBean = currFormItemList
										.get(iItemIdx);
								classFormItemList.add(allFormItemMap
										.get(formItemBean.getId()));
								allFormItemMap.remove(formItemBean.getId());
							}
							Collections.sort(classFormItemList);
						}
						classFormItemListMap.put(itemClassBean.getId(),
								classFormItemList);
					}
					request.setAttribute("classFormItemListMap",
							classFormItemListMap);
				}

				List<DFL2FormItemBean> formItemList = new ArrayList<DFL2FormItemBean>(
						allFormItemMap.values());
				Collections.sort(formItemList);
				request.setAttribute("formItemList", formItemList);

				return "search";
			} else {
				// Only a normal search action is executed here; any other normal action, and every
				// custom action, goes on through getTargetURL as a forward.
				if (DFL2Constants.FORM_ACTION_Type_norm.equals(formActionBean.getActionType())) {
					// base operation -- search
					if ("search".equals(formActionBean.getActionCode())) {
						// search records may route to the detail page
						// immediately
						DFL2FormBean targetFormBean = null;
						// The target form defines the result columns and page size; without a
						// target form ID no records are fetched and recordList stays null.
						if (!Tools.isBlank(formActionBean.getTargetFormID())) {
							targetFormBean = dfl2FormInstanceService
									.loadFormBeanByID(Long
											.valueOf(formActionBean
													.getTargetFormID()),
											rootLayoutID, request.getLocale());
						}
						List<DFL2FormRecordBean> recordList = null;
						if (targetFormBean != null) {
							// A page size on the target form overrides the one taken from the
							// request, and refresh is called after the change.
							if (targetFormBean.getPageSize() != null) {
								pager.setPageSize(targetFormBean.getPageSize());
								pager.refresh();
							}

							// The query form supplies the filter values and the target form's used
							// fields the selected columns; joinMode is passed through unchanged.
							recordList = dfl2FormInstanceService
									.getFormRecords(formBean,
											targetFormBean.getUserdFieldList(),
											joinMode, pager);
						}
						String layoutID;
						// A popup search that matches exactly one record skips the list: with a
						// layoutID it forwards to that layout for the record, otherwise it opens
						// the first detail form of the same table and group. If neither applies it
						// falls through to the normal list.
						if ("popup".equals(operFlag) && recordList != null
								&& recordList.size() == 1) {
							layoutID = reqParamMap.get("layoutID");
							if (!Tools.isBlank(layoutID)) {
								String forwardPath = "/acrm/dfl2/view/layout/layoutView.action?layoutID="
										+ layoutID
										+ "&recordID="
										+ recordList.get(0).getRecordID();
								request.setAttribute("forwardPath", forwardPath);
								return "forward";
							} else {
								List<DFL2FormBean> detailFormList = dfl2FormService
										.getFormList(
												formBean.getTableBean().getId(),
												formBean.getFormGroupBean()
														.getId(),
												"detail",
												"form",
												null);
								if (detailFormList != null
										&& detailFormList.size() > 0) {
									// These attributes are what loadRecord and viewRecord read
									// before falling back to parameters.
									request.setAttribute("formID",
											String.valueOf(detailFormList
													.get(0).getId()));
									request.setAttribute("recordID",
											recordList.get(0).getRecordID());
									return "detail";
								}
							}
						} else if (targetFormBean != null
								&& "detail".equals(targetFormBean.getFormType())
								&& recordList != null && recordList.size() > 0) {
							String recordID = recordList.get(0).getRecordID();
							request.setAttribute("formID",
									String.valueOf(targetFormBean.getId()));
							request.setAttribute("recordID", recordID);
							return "detail";
						}
						// Display descriptions are filled per record from the target form's items;
						// recordList is non-null only when targetFormBean was loaded, so the
						// target form is always present here.
						if (recordList != null && recordList.size() > 0) {
							for (int iRecord = 0; iRecord < recordList.size(); iRecord++) {
								DFL2Util.fillItemValueDesc(
										recordList.get(iRecord),
										targetFormBean.getFormItemList(),
										request.getLocale());
							}
						}

						// formBean now names the target grid form, while the query form moves to
						// pageFormBean; gridItemList is null when no target form was set.
						request.setAttribute("formBean", targetFormBean);
						request.setAttribute("pageFormBean", formBean);
						request.setAttribute("gridItemList",
								targetFormBean != null ? targetFormBean.getFormItemList() : null);
						request.setAttribute("recordList", recordList);
						request.setAttribute("pager", pager);

						return "list";
					}
				}

				String forwardPath = getTargetURL(formActionBean, request);
				request.setAttribute("forwardPath", forwardPath);

				return "forward";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Prepares one record for the edit page: an empty record built from request values when the
	 * form type is add, or the stored record when it is modify.
	 */
	public String loadRecord() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// Unlike formView, attributes come before parameters here, so values set by an earlier
		// action in the same request win over the query string.
		String rootLayoutID = request.getParameter("rootLayoutID");
		String formID = (String) request.getAttribute("formID");
		String recordID = (String) request.getAttribute("recordID");
		if (Tools.isBlank(formID)) {
			formID = request.getParameter("formID");
		}
		if (Tools.isBlank(recordID)) {
			recordID = request.getParameter("recordID");
		}

		String instID = (String) request.getAttribute("instID");
		String taskID = (String) request.getAttribute("taskID");
		if (Tools.isBlank(instID)) {
			instID = request.getParameter("instID");
		}
		if (Tools.isBlank(taskID)) {
			taskID = request.getParameter("taskID");
		}

		try {
			// Without formID the first form of tableCode is chosen, of type add when operFlag is
			// "add" and of type modify otherwise.
			if (Tools.isBlank(formID)) {
				try {
					String tableCode = request.getParameter("tableCode");
					String operFlag = request.getParameter("operFlag");
					if ("add".equals(operFlag)) {
						formID = getFormIDByTabCode(tableCode, "add");
					} else {
						formID = getFormIDByTabCode(tableCode, "modify");
					}
				} catch (Exception ex) {
					logger.error("", ex);
					request.setAttribute("PAGE_ERROR_MESSAGE",
							ex.getMessage());
					return ActionSupport.ERROR;
				}
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			DFL2FormBean formBean = dfl2FormInstanceService.loadFormBeanByID(
					Long.valueOf(formID), rootLayoutID, request.getLocale());
			if (formBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.exist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			request.setAttribute("formBean", formBean);

			// With no recordID but an instID, the record is looked up by INST_ID, narrowed by
			// TASK_ID when the table has both columns and taskID is present; single quotes in the
			// IDs are doubled so they stay inside the SQL string literals. Only the first row's
			// primary key is used.
			if (Tools.isBlank(recordID) && !Tools.isBlank(instID)) {
				String strSql = "";
				List<Map<String, Object>> retList = null;
				if (formBean.getTableBean().getFieldByCode("INST_ID") != null
						&& formBean.getTableBean().getFieldByCode("TASK_ID") != null
						&& !Tools.isBlank(taskID)) {
					strSql = (new StringBuilder()).append("SELECT ")
							.append(formBean.getTableBean().getPKFieldBean().getFieldCode())
							.append(" FROM ")
							.append(formBean.getTableBean().getTableCode())
							.append(" WHERE INST_ID='")
							.append(instID.replace("'", "''")).append("' AND TASK_ID='")
							.append(taskID.replace("'", "''")).append("'").toString();
					retList = jdbcService.selectForList(strSql);
				}
				// If the narrowed query finds nothing, or was not run, the lookup is repeated with
				// INST_ID alone, provided the table has that column.
				if (retList != null && retList.size() > 0) {
					recordID = retList.get(0).get(formBean.getTableBean().getPKFieldBean().getFieldCode())
							.toString();
				} else {
					if (formBean.getTableBean().getFieldByCode("INST_ID") != null) {
						strSql = (new StringBuilder()).append("SELECT ")
								.append(formBean.getTableBean().getPKFieldBean().getFieldCode())
								.append(" FROM ")
								.append(formBean.getTableBean().getTableCode())
								.append(" WHERE INST_ID='")
								.append(instID.replace("'", "''")).append("'").toString();
						retList = jdbcService.selectForList(strSql);
					}
					if (retList != null && retList.size() > 0) {
						recordID = retList.get(0).get(formBean.getTableBean().getPKFieldBean().getFieldCode())
								.toString();
					}
				}
				// The outcome overrides the type on the loaded form bean: no match means a new
				// record (add), a match means editing it (modify).
				if (Tools.isBlank(recordID)) {
					formBean.setFormType("add");
				} else {
					formBean.setFormType("modify");
				}
			}
			DFL2FormRecordBean record = null;
			// For add, a fresh record is built from cloned field definitions, so values set here
			// do not touch the form's own field beans; each value comes from the parameter, then
			// the attribute, and a blank primary key falls back to recordID.
			if ("add".equals(formBean.getFormType())) {
				record = new DFL2FormRecordBean();
				List<DFL2FieldBean> userdFieldList = new ArrayList<DFL2FieldBean>();
				if (formBean.getUserdFieldList() != null
						&& formBean.getUserdFieldList().size() > 0) {
					for (int iFieldIdx = 0; iFieldIdx < formBean
							.getUserdFieldList().size(); iFieldIdx++) {
						DFL2FieldBean newField = formBean.getUserdFieldList()
								.get(iFieldIdx).cloneMe();
						String fieldValue = request.getParameter(newField
								.getFieldCode());
						if (Tools.isBlank(fieldValue)) {
							fieldValue = (String) request
									.getAttribute(newField.getFieldCode());
						}
						if (formBean
								.getTableBean()
								.getPKFieldBean()
								.getFieldCode().equals(newField.getFieldCode())
								&& Tools.isBlank(fieldValue)) {
							fieldValue = recordID;
						}
						newField.setValue(fieldValue);
						userdFieldList.add(newField);
					}
					record.setFieldList(userdFieldList);
				}
			} else if ("modify".equals(formBean
					.getFormType())) {

				// Modify needs a key; indirect virtual field values are collected from parameters,
				// then attributes, and passed with it to the record lookup, with blank values
				// still put in the map, possibly as null.
				if (Tools.isBlank(recordID)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", getText(
							"dfl2.common.validateError.paramNotNull",
							new String[] { "recordID" }));
					return ActionSupport.ERROR;
				}
				Map<String, String> indirectFieldValMap = new HashMap<String, String>();

				List<DFL2FieldBean> indirectFieldList = formBean
						.getUserdInDirectVirtuaFieldList();
				if (indirectFieldList != null && indirectFieldList.size() > 0) {
					for (int iIdx = 0; iIdx < indirectFieldList.size(); iIdx++) {
						DFL2FieldBean indirectField = indirectFieldList
								.get(iIdx);
						String fieldValue = request.getParameter(indirectField
								.getFieldCode());
						if (Tools.isBlank(fieldValue)) {
							fieldValue = (String) request
									.getAttribute(indirectField.getFieldCode());
						}
						indirectFieldValMap.put(indirectField.getFieldCode(),
								fieldValue);
					}
				}

				record = dfl2FormInstanceService.getFormRecordByPK(formBean,
						recordID, indirectFieldValMap);
				if (record == null) {
					request.setAttribute(
							"PAGE_ERROR_MESSAGE",
							getText(
									"dfl2.view.validateError.form.noRecordByTable",
									new String[] {
											formBean.getTableBean()
													.getTableCode(),
											formBean.getTableBean()
													.getPKFieldBean().getFieldCode(),
											recordID }));
					return ActionSupport.ERROR;
				}
			}
			DFL2Util.fillItemValueDesc(record, formBean.getFormItemList(),
					request.getLocale());
			request.setAttribute("record", record);

			List<DFL2FormItemBean> allFormItemList = formBean
					.getFormItemList();
			if (allFormItemList == null || allFormItemList.size() == 0) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.noItem",
								new String[] { String.valueOf(formBean.getId()) }));
				return ActionSupport.ERROR;
			}
			// DFL2Util.classFormItems fills the two empty collections passed in, which the page
			// then reads as classFormItemListMap and formItemList.
			Map<String, List<DFL2FormItemBean>> classFormItemListMap = new HashMap<String, List<DFL2FormItemBean>>();
			List<DFL2FormItemBean> formItemListNoClass = new ArrayList<DFL2FormItemBean>();
			DFL2Util
					.classFormItems(formBean.getItemClassList(),
							allFormItemList, classFormItemListMap,
							formItemListNoClass);
			request.setAttribute("classFormItemListMap", classFormItemListMap);
			request.setAttribute("formItemList", formItemListNoClass);
			return ActionSupport.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Collects a value for every form item, hands them with the old record to the service's save,
	 * and then either re-shows the input page with errors or moves on to the action's target.
	 */
	public String saveRecord() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The session token supplies the user ID passed to the save call.
		AuthorToken authorToken = (AuthorToken) request.getSession()
				.getAttribute("SESSION_AUTHOR_TOKEN");
		// Submitted values come from a formFieldMap attribute whenever one exists, even an empty
		// one, otherwise from the request parameters; formView and getTargetURL use that attribute
		// only when it is non-empty.
		@SuppressWarnings("unchecked")
		Map<String, String> formFieldMap = (Map<String, String>) request
				.getAttribute("formFieldMap");
		if (formFieldMap == null) {
			formFieldMap = DFL2Util.getParamMapFromRequest();
		}
		if (formFieldMap == null) {
			formFieldMap = new HashMap<String, String>();
		}

		// INST_ID, TASK_ID and ID are then forced into the field map from these request values,
		// overwriting any submitted entries of those names.
		String formID = RequestUtil.getParamValueFromRequest(request, "formID");
		String recordID = RequestUtil.getParamValueFromRequest(request,
				"recordID");
		String formActionID = RequestUtil.getParamValueFromRequest(request,
				"formActionID");
		String instID = RequestUtil.getParamValueFromRequest(request, "instID");
		String taskID = RequestUtil.getParamValueFromRequest(request, "taskID");
		formFieldMap.put("INST_ID", instID);
		formFieldMap.put("TASK_ID", taskID);
		formFieldMap.put("ID", recordID);
		try {
			DFL2FormActionBean formActionBean = null;
			if (!Tools.isBlank(formActionID)) {
				formActionBean = dfl2FormService
						.getFormActionBeanByID(Long.valueOf(formActionID));
			}
			// The action's own form replaces any submitted formID.
			if (formActionBean != null) {
				formID = formActionBean.getFormBean().getId().toString();
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			// The form is loaded with no layout ID, unlike loadRecord and queryRecords.
			DFL2FormBean formBean = dfl2FormInstanceService.loadFormBeanByID(
					Long.valueOf(formID), null, request.getLocale());
			if (formBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.exist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			request.setAttribute("formBean", formBean);

			// A modify form cannot save without recordID; for any type, a given recordID loads the
			// stored record, which serves as a fallback source below and is passed to the save.
			if ("modify".equals(formBean.getFormType()) && Tools.isBlank(recordID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "recordID" }));
				return ActionSupport.ERROR;
			}
			DFL2FormRecordBean oldRecord = null;
			if (!Tools.isBlank(recordID)) {
				Map<String, String> indirectFieldValMap = new HashMap<String, String>();

				List<DFL2FieldBean> indirectFieldList = formBean
						.getUserdInDirectVirtuaFieldList();
				if (indirectFieldList != null && indirectFieldList.size() > 0) {
					for (int iIdx = 0; iIdx < indirectFieldList.size(); iIdx++) {
						DFL2FieldBean indirectField = indirectFieldList
								.get(iIdx);
						String fieldValue = request.getParameter(indirectField
								.getFieldCode());
						if (Tools.isBlank(fieldValue)) {
							fieldValue = (String) request
									.getAttribute(indirectField.getFieldCode());
						}
						indirectFieldValMap.put(indirectField.getFieldCode(),
								fieldValue);
					}
				}

				oldRecord = dfl2FormInstanceService.getFormRecordByPK(
						formBean, recordID, indirectFieldValMap);
			}
			// Each form item's field bean receives its value in place; allFieldMap is keyed by
			// field code, so two items on the same field code leave the later item's bean in the
			// map.
			Map<String, DFL2FieldBean> allFieldMap = new HashMap<String, DFL2FieldBean>();
			List<DFL2FormItemBean> formItemList = formBean.getFormItemList();
			for (int iItemIdx = 0; iItemIdx < formItemList.size(); iItemIdx++) {
				DFL2FormItemBean formItemBean = formItemList.get(iItemIdx);
				DFL2FieldBean fieldBean = formItemBean.getFieldBean();
				String fieldValue = "";
				// Sources are tried in this order: INST_ID and TASK_ID from the request, the
				// primary key from recordID when modifying, tree fields, file fields, read-only
				// rich-text fields, and finally the plain submitted value.
				if (fieldBean.getFieldCode().equals("INST_ID")) {
					fieldValue = instID;
				} else if (fieldBean.getFieldCode().equals("TASK_ID")) {
					fieldValue = taskID;
				} else
				// 编辑状态下，主键值默认只取recordID
				if (fieldBean.getId().equals(formBean.getTableBean().getPkFieldID())
						&& "modify".equals(formBean.getFormType())) {
					fieldValue = recordID;
				} else if ("tree".equals(fieldBean.getShowType())) {
					// Tree fields are posted as one input per level, CODE_0, CODE_1 and so on; the
					// loop keeps the deepest non-blank level. Example: AREA_0=10, AREA_1=1001 and
					// no AREA_2 give 1001, while a blank AREA_0 gives an empty value.
					int iTreeLevel = 0;
					String treeValue = "";
					String fieldName;
					while (true) {
						fieldName = fieldBean.getFieldCode()
								+ "_" + iTreeLevel;
						treeValue = formFieldMap.get(fieldName);
						if (!Tools.isBlank(treeValue)) {
							fieldValue = treeValue;
						} else {
							break;
						}
						iTreeLevel++;
					}
				} else if ("file".equals(fieldBean.getShowType())) { // 如果是文件类型
					// A blank file value keeps the stored path of the old record, or becomes empty
					// when there is no old record or field.
					fieldValue = formFieldMap.get(fieldBean.getFieldCode());
					if (Tools.isBlank(fieldValue)) {
						fieldValue = "";
						if (oldRecord != null) {
							DFL2FieldBean oldField = oldRecord
									.getFieldByCode(fieldBean.getFieldCode());
							if (oldField != null) {
								fieldValue = oldField.getValue();
							}
						}
					} else {
						// A new upload needs the FTP account configured under "form".
						FTPAccountBean ftpAccount = configService
								.getFTPAccount("form");
						if (ftpAccount == null) {
							request.setAttribute("PAGE_ERROR_MESSAGE",
									getText("dfl2.common.errorMsg.ftp.noAccount"));
							return ActionSupport.ERROR;
						}
						// The value must split on ";" into exactly two parts, and only the second
						// is used, as the name of the local file under the /upload folder.
						// Example: "a.pdf;b.pdf" uploads upload/b.pdf.
						String[] arrFiles = fieldValue.split(";");
						if (arrFiles.length != 2) {
							request.setAttribute("PAGE_ERROR_MESSAGE",
									getText("dfl2.common.errorMsg.upload.fileNameFormat"));
							return ActionSupport.ERROR;
						}

						String fileSeperator = System
								.getProperty("file.separator");
						String savePath = request.getSession()
								.getServletContext().getRealPath("/upload");
						String fullLocalFileName = savePath
								+ fileSeperator
								+ arrFiles[1];
						// Names that resolve outside the upload folder are rejected before the
						// file is uploaded or deleted.
						if (!isInsideFolder(savePath, arrFiles[1])) {
							request.setAttribute("PAGE_ERROR_MESSAGE",
									getText("dfl2.common.errorMsg.upload.fileNameFormat"));
							return ActionSupport.ERROR;
						}
						// The remote path groups files by table code and current day, e.g.
						// /T_ORDER/<yyyy-MM-dd>/b.pdf.
						String createDay = DateTimeUtil.convertDateToStr(
								new Date(), "yyyy-MM-dd");
						String remoteFileName = "/"
								+ formBean.getTableBean().getTableCode() + "/"
								+ createDay + "/" + arrFiles[1];
						FTPUtil ftpUtil = new FTPUtil();
						FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
						// Once connect succeeds, disconnect runs in finally even if upload throws;
						// if connect fails the status stays Initial_State and the save fails
						// below.
						if (ftpUtil.connect(ftpAccount.getFtpServer(),
								ftpAccount.getFtpPort(),
								ftpAccount.getUserName(),
								ftpAccount.getPassword())) {
							try {
								uploadStatus = ftpUtil.upload(fullLocalFileName,
										remoteFileName);
							} finally {
								ftpUtil.disconnect();
							}
						}
						// An existing remote file counts as success too; either way the local copy
						// is deleted and the field stores the remote path.
						if (FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus
								|| FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus) {
							FileUtil.deleteFile(fullLocalFileName);
							fieldValue = remoteFileName;
						} else {
							request.setAttribute("PAGE_ERROR_MESSAGE",
									getText("dfl2.common.errorMsg.uploadFileError"));
							return ActionSupport.ERROR;
						}
					}
				} else if ("kindeditor".equals(fieldBean.getShowType())
						&& !"write".equals(formItemBean.getAccessType())) { // 如果是可写，则肯定有参数，否则为详情状态
					if (oldRecord != null) {
						DFL2FieldBean oldField = oldRecord
								.getFieldByCode(fieldBean.getFieldCode());
						if (oldField != null) {
							fieldValue = oldField.getValue();
						}
					}
				} else {
					fieldValue = formFieldMap.get(fieldBean.getFieldCode());
				}
				// Non-blank values are trimmed and single quotes doubled, e.g. " it's " becomes
				// "it''s"; blank or null values are stored as an empty string.
				if (!Tools.isBlank(fieldValue)) {
					fieldValue = fieldValue.trim();
					fieldValue = fieldValue.replaceAll("'", "''");
					fieldBean.setValue(fieldValue);
				} else {
					fieldBean.setValue("");
				}
				allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
			}

			List<String> fieldErrorList = new ArrayList<String>();
			List<String> notEmptyErrorList = new ArrayList<String>();
			List<String> uniqueErrorList = new ArrayList<String>();
			List<String> customClassErrorList = new ArrayList<String>();
			List<String> formDataErrorList = new ArrayList<String>();

			// With a stored record, the primary key entry is replaced by the old record's field
			// bean, so the save sees the stored key value rather than one built from the form.
			if (oldRecord != null) {
				allFieldMap.put(formBean.getTableBean().getPKFieldBean().getFieldCode(),
						oldRecord.getFieldByCode(formBean.getTableBean().getPKFieldBean().getFieldCode()));
			}

			// The service fills the five error lists and returns the record ID, which is stored as
			// an attribute for getTargetURL and the next page.
			recordID = dfl2FormInstanceService.saveOrUpdateFormRecord(formBean,
					formActionBean, authorToken.getUserID(), recordID, oldRecord,
					allFieldMap, fieldErrorList, notEmptyErrorList,
					uniqueErrorList, customClassErrorList, formDataErrorList,
					request.getLocale());
			request.setAttribute("recordID", recordID);

			// Errors are shown in this order: field, not-empty, unique, custom class, then form
			// data.
			List<String> errList = new ArrayList<String>();// 最终的错误信息List
			errList.addAll(fieldErrorList);
			errList.addAll(notEmptyErrorList);
			errList.addAll(uniqueErrorList);
			errList.addAll(customClassErrorList);
			errList.addAll(formDataErrorList);
			if (errList != null && errList.size() > 0) {
				request.setAttribute("errorList", errList);
				request.setAttribute("formBean", formBean);
				List<DFL2FormItemBean> allFormItemList = formBean.getFormItemList();
				if (allFormItemList == null || allFormItemList.size() == 0) {
					String errorMessage = getText(
							"dfl2.view.validateError.form.noSearchItem",
							new String[] { String.valueOf(formBean.getId()) });
					request.setAttribute("PAGE_ERROR_MESSAGE", errorMessage);
					return ActionSupport.ERROR;
				} else {
					// DFL2Util.getInputEditView receives the submitted map, the old record and the
					// token; a non-blank return becomes the page error, otherwise the input result
					// is returned with errorList set.
					String errMessage = DFL2Util.getInputEditView(dfl2FormService, formBean, oldRecord, recordID, formFieldMap, authorToken, request);
					if (!Tools.isBlank(errMessage)) {
						request.setAttribute("PAGE_ERROR_MESSAGE", errMessage);
						return ActionSupport.ERROR;
					} else {
						return ActionSupport.INPUT;
					}
				}
			}

			// Without errors the action's target decides the next page; an empty target ends with
			// the success result.
			String targetURL = getTargetURL(formActionBean, request);
			if (!Tools.isBlank(targetURL)) {
				request.setAttribute("forwardPath", targetURL);
				return "forward";
			}
			return ActionSupport.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	public String deleteRecord() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// Attributes take precedence over parameters for all three IDs, and recordID is checked
		// before any service call.
		String formID = (String) request.getAttribute("formID");
		String recordID = (String) request.getAttribute("recordID");
		String formActionID = (String) request.getAttribute("formActionID");
		if (Tools.isBlank(formID)) {
			formID = request.getParameter("formID");
		}
		if (Tools.isBlank(recordID)) {
			recordID = request.getParameter("recordID");
		}
		if (Tools.isBlank(formActionID)) {
			formActionID = request.getParameter("formActionID");
		}
		if (Tools.isBlank(recordID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText(
					"dfl2.common.validateError.paramNotNull",
					new String[] { "recordID" }));
			return ActionSupport.ERROR;
		}

		try {
			DFL2FormActionBean formActionBean = null;
			if (!Tools.isBlank(formActionID)) {
				formActionBean = dfl2FormService
						.getFormActionBeanByID(Long.valueOf(formActionID));
			}
			// The action's own form replaces any submitted formID.
			if (formActionBean != null) {
				formID = formActionBean.getFormBean().getId().toString();
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			DFL2FormBean formBean = dfl2FormInstanceService.loadFormBeanByID(
					Long.valueOf(formID), null, request.getLocale());
			if (formBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.exist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			request.setAttribute("formBean", formBean);

			// Indirect virtual fields are cloned, and only those with a non-blank value are passed
			// to the delete, keyed by field code; loadRecord and viewRecord pass every code, blank
			// or not.
			Map<String, DFL2FieldBean> indirectFieldMap = new HashMap<String, DFL2FieldBean>();

			List<DFL2FieldBean> indirectFieldList = formBean
					.getUserdInDirectVirtuaFieldList();
			if (indirectFieldList != null && indirectFieldList.size() > 0) {
				for (int iIdx = 0; iIdx < indirectFieldList.size(); iIdx++) {
					DFL2FieldBean indirectField = indirectFieldList.get(iIdx)
							.cloneMe();
					String fieldValue = request.getParameter(indirectField
							.getFieldCode());
					if (Tools.isBlank(fieldValue)) {
						fieldValue = (String) request
								.getAttribute(indirectField.getFieldCode());
					}
					indirectField.setValue(fieldValue);
					if (!Tools.isBlank(fieldValue)) {
						indirectFieldMap.put(indirectField.getFieldCode(),
								indirectField);
					}
				}
			}

			dfl2FormInstanceService.deleteFormRecordByPK(formBean, recordID,
					indirectFieldMap);

			// After deleting, getTargetURL picks the next page; with none configured the success
			// result is returned.
			String forwardPath = getTargetURL(formActionBean, request);
			if (Tools.isBlank(forwardPath)) {
				return ActionSupport.SUCCESS;
			} else {
				request.setAttribute("forwardPath", forwardPath);
				return "forward";
			}
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Shows one stored record with a detail form, choosing a detail form even when another form
	 * type was requested.
	 */
	@SuppressWarnings("unchecked")
	public String viewRecord() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The formFieldMap attribute is a third fallback for formID and recordID, after the
		// attribute and the parameter.
		Map<String, String> formFieldMap = (Map<String, String>) request
				.getAttribute("formFieldMap");
		if (formFieldMap == null) {
			formFieldMap = new HashMap<String, String>();
		}
		String rootLayoutID = request.getParameter("rootLayoutID");
		String formID = (String) request.getAttribute("formID");
		String recordID = (String) request.getAttribute("recordID");
		if (Tools.isBlank(formID)) {
			formID = request.getParameter("formID");
			if (Tools.isBlank(formID)) {
				formID = formFieldMap.get("formID");
			}
		}
		if (Tools.isBlank(recordID)) {
			recordID = request.getParameter("recordID");
			if (Tools.isBlank(recordID)) {
				recordID = formFieldMap.get("recordID");
			}
		}

		String instID = (String) request.getAttribute("instID");
		String taskID = (String) request.getAttribute("taskID");
		if (Tools.isBlank(instID)) {
			instID = request.getParameter("instID");
		}
		if (Tools.isBlank(taskID)) {
			taskID = request.getParameter("taskID");
		}

		try {
			// Without formID the first "detail" form of tableCode is used.
			if (Tools.isBlank(formID)) {
				try {
					String tableCode = request.getParameter("tableCode");
					formID = getFormIDByTabCode(tableCode, "detail");
				} catch (Exception ex) {
					logger.error("", ex);
					request.setAttribute("PAGE_ERROR_MESSAGE",
							ex.getMessage());
					return ActionSupport.ERROR;
				}
			}
			if (Tools.isBlank(formID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE",
						getText("dfl2.common.validateError.paramNotNull",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			// The requested form only decides which detail form to show: a detail form is loaded
			// directly with rootLayoutID, and any other type is swapped for the first detail form
			// of the same table and group (passing "1" as the last filter), or failing that the
			// first detail form found by table code, both loaded with no layout.
			DFL2FormBean detailFormBean = dfl2FormService.getFormBeanByID(Long
					.valueOf(formID));
			if (detailFormBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.exist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			DFL2FormBean formBean = null;
			if (!"detail".equals(detailFormBean.getFormType())) {
				List<DFL2FormBean> detailFormList = dfl2FormService.getFormList(detailFormBean.getTableBean().getId(),
						detailFormBean.getFormGroupBean().getId(),
						"detail",
						"form",
						"1");
				if(detailFormList != null && detailFormList.size() > 0)
				{
					formBean = dfl2FormInstanceService.loadFormBeanByID(detailFormList.get(0).getId(), null, request.getLocale());
				}
				else
				{
					detailFormList = dfl2FormService.getFormListByTableCode(detailFormBean.getTableBean().getTableCode(),
							"detail");
					if(detailFormList != null && detailFormList.size() > 0)
					{
						formBean = dfl2FormInstanceService.loadFormBeanByID(detailFormList.get(0).getId(), null, request.getLocale());
					}
				}

			}
			else
			{
				formBean = dfl2FormInstanceService.loadFormBeanByID(
						detailFormBean.getId(), rootLayoutID, request.getLocale());
			}

			// If no detail form is found, the error names the originally requested formID.
			if (formBean == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.detailExist",
								new String[] { formID }));
				return ActionSupport.ERROR;
			}
			request.setAttribute("formBean", formBean);

			// Same instID and taskID lookup as in loadRecord, but a failed lookup is not turned
			// into an add form; it ends at the recordID check below.
			if (Tools.isBlank(recordID) && !Tools.isBlank(instID)) {
				String strSql = "";
				List<Map<String, Object>> retList = null;
				if (formBean.getTableBean().getFieldByCode("INST_ID") != null
						&& formBean.getTableBean().getFieldByCode("TASK_ID") != null
						&& !Tools.isBlank(taskID)) {
					strSql = (new StringBuilder()).append("SELECT ")
							.append(formBean.getTableBean().getPKFieldBean().getFieldCode())
							.append(" FROM ")
							.append(formBean.getTableBean().getTableCode())
							.append(" WHERE INST_ID='")
							.append(instID.replace("'", "''")).append("' AND TASK_ID='")
							.append(taskID.replace("'", "''")).append("'").toString();
					retList = jdbcService.selectForList(strSql);
				}
				if (retList != null && retList.size() > 0) {
					recordID = retList.get(0).get(formBean.getTableBean().getPKFieldBean().getFieldCode())
							.toString();
				} else {
					if (formBean.getTableBean().getFieldByCode("INST_ID") != null) {
						strSql = (new StringBuilder()).append("SELECT ")
								.append(formBean.getTableBean().getPKFieldBean().getFieldCode())
								.append(" FROM ")
								.append(formBean.getTableBean().getTableCode())
								.append(" WHERE INST_ID='")
								.append(instID.replace("'", "''")).append("'").toString();
						retList = jdbcService.selectForList(strSql);
					}
					if (retList != null && retList.size() > 0) {
						recordID = retList.get(0).get(formBean.getTableBean().getPKFieldBean().getFieldCode())
								.toString();
					}
				}
			}

			if (Tools.isBlank(recordID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", getText(
						"dfl2.common.validateError.paramNotNull",
						new String[] { "recordID" }));
				return ActionSupport.ERROR;
			}
			Map<String, String> indirectFieldValMap = new HashMap<String, String>();

			List<DFL2FieldBean> indirectFieldList = formBean
					.getUserdInDirectVirtuaFieldList();
			if (indirectFieldList != null && indirectFieldList.size() > 0) {
				for (int iIdx = 0; iIdx < indirectFieldList.size(); iIdx++) {
					DFL2FieldBean indirectField = indirectFieldList.get(iIdx);
					String fieldValue = request.getParameter(indirectField
							.getFieldCode());
					if (Tools.isBlank(fieldValue)) {
						fieldValue = (String) request.getAttribute(
								indirectField.getFieldCode());
					}
					indirectFieldValMap.put(indirectField.getFieldCode(),
							fieldValue);
				}
			}

			DFL2FormRecordBean record = dfl2FormInstanceService
					.getFormRecordByPK(formBean, recordID, indirectFieldValMap);
			if (record == null) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.noRecordByTable",
								new String[] { formBean.getTableBean().getTableCode(),
										formBean.getTableBean().getPKFieldBean().getFieldCode(),
										recordID }));
				return ActionSupport.ERROR;
			}
			DFL2Util.fillItemValueDesc(record, formBean.getFormItemList(),
					request.getLocale());
			request.setAttribute("record", record);

			List<DFL2FormItemBean> allFormItemList = formBean
					.getFormItemList();
			if (allFormItemList == null || allFormItemList.size() == 0) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.noItem",
								new String[] { String.valueOf(formBean.getId()) }));
				return ActionSupport.ERROR;
			}
			// Grouping works as in queryRecords, except that item options are not filled and
			// classFormItemListMap is set even when the form has no item classes, in which case it
			// is null.
			Map<Long, DFL2FormItemBean> allFormItemMap = new HashMap<Long, DFL2FormItemBean>();
			for (int iItemIdx = 0; iItemIdx < allFormItemList.size(); iItemIdx++) {
				DFL2FormItemBean formItemBean = allFormItemList.get(iItemIdx);
				allFormItemMap.put(formItemBean.getId(), formItemBean);
			}

			Map<String, List<DFL2FormItemBean>> classFormItemListMap = null;

			List<DFL2FormItemClassBean> itemClassList = formBean
					.getItemClassList();
			if (itemClassList != null && itemClassList.size() > 0) {
				classFormItemListMap = new HashMap<String, List<DFL2FormItemBean>>();
				for (int iClassIdx = 0; iClassIdx < itemClassList.size(); iClassIdx++) {
					List<DFL2FormItemBean> formItemList = new ArrayList<DFL2FormItemBean>();
					DFL2FormItemClassBean itemClassBean = itemClassList.get(iClassIdx);
					List<DFL2FormItemBean> currFormItemList = dfl2FormService.getFormItemListByClassID(
							formBean.getId(), itemClassBean.getId());
					if (currFormItemList != null
							&& currFormItemList.size() > 0) {
						for (int iItemIdx = 0; iItemIdx < currFormItemList.size(); iItemIdx++) {
							DFL2FormItemBean formItemBean = currFormItemList.get(iItemIdx);
							formItemList.add(allFormItemMap.get(formItemBean.getId()));
							allFormItemMap.remove(formItemBean.getId());
						}
					}
					Collections.sort(formItemList);

					classFormItemListMap.put(itemClassBean.getId(),
							formItemList);
				}
			}

			request.setAttribute("classFormItemListMap", classFormItemListMap);

			List<DFL2FormItemBean> formItemList = new ArrayList<DFL2FormItemBean>(allFormItemMap.values());
			Collections.sort(formItemList);
			request.setAttribute("formItemList", formItemList);

			return ActionSupport.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Prepares filter columns for an export configuration from the search form's current inputs;
	 * nothing is exported here.
	 */
	public String exportRecords() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();

		// configID is passed through untouched for the view; formID must be numeric, otherwise
		// Long.valueOf throws and the catch reports it.
		String configID = request.getParameter("configID");
		String formID = request.getParameter("formID");

		try {
			List<DFL2FormItemBean> formItemList = dfl2FormService
					.getFormItemList(Long.valueOf(formID));
			if (formItemList == null || formItemList.size() == 0) {
				request.setAttribute(
						"PAGE_ERROR_MESSAGE",
						getText("dfl2.view.validateError.form.noSearchItem",
								new String[] { "formID" }));
				return ActionSupport.ERROR;
			}
			// Query values from the request are filled into the items before they are read below.
			DFL2Util.fillQueryItemValue(formItemList, request, "", false);

			List<Data2ExportFilterColumnBean> filterColumnList = new ArrayList<Data2ExportFilterColumnBean>();
			Data2ExportFilterColumnBean filterColumn = new Data2ExportFilterColumnBean();
			if (formItemList != null && formItemList.size() > 0) {
				for (int idx = 0; idx < formItemList.size(); idx++) {
					DFL2FormItemBean formItemBean = formItemList.get(idx);
					DFL2FieldBean fieldBean = formItemBean.getFieldBean()
							.cloneMe();
					// A virtual field that references another table is exported as that table's
					// display field, looked up by table and field code; other fields use a clone
					// of their own bean.
					if ("1".equals(fieldBean.getIsVirtual()) && !Tools.isBlank(fieldBean.getRefTableCode())) {
						fieldBean = dfl2DataService.getFieldBeanByTabCode(fieldBean.getRefTableCode(), fieldBean.getRefDispFieldCode());
					}
					// Each column carries the field, the item's filter operators and its start and
					// end values, so a range item passes both bounds.
					filterColumn = new Data2ExportFilterColumnBean();
					filterColumn.setFieldBean(fieldBean);
					filterColumn.setFilterOperators(formItemBean.getFilterOperators());
					filterColumn.setColumnValue(formItemBean.getItemValue());
					filterColumn.setColumnEndValue(formItemBean.getItemEndValue());
					filterColumnList.add(filterColumn);
				}
			}
			request.setAttribute("filterColumnList", filterColumnList);
			request.setAttribute("configID", configID);
			return ActionSupport.SUCCESS;
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ActionSupport.ERROR;
		}
	}

	/**
	 * Canonical paths resolve "." and ".." before comparing. Example with base /srv/upload:
	 * "b.pdf" gives /srv/upload/b.pdf, which starts with "/srv/upload/" and passes; "../b.pdf"
	 * gives /srv/b.pdf and fails; "." resolves to the base itself, which lacks the trailing
	 * separator and fails.
	 */
	private static boolean isInsideFolder(String baseDir, String fileName)
			throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * Static, so it fetches the form service from the Spring context instead of using the injected
	 * field. A blank tableCode returns null; a table with no form of the given type throws with a
	 * localized message, which callers show as the page error. Otherwise the first form's ID is
	 * returned and also stored as the formID request attribute.
	 */
	private static String getFormIDByTabCode(String tableCode, String formType)
			throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String formID = null;
		if (!Tools.isBlank(tableCode)) {
			IDFL2FormService dfl2FormService = (IDFL2FormService) SpringContextUtil
					.getBean("dfl2FormService");
			List<DFL2FormBean> formList = dfl2FormService
					.getFormListByTableCode(tableCode, formType);
			if (formList == null || formList.size() == 0) {
				throw new Exception(
						ResourceUtil.getMessage(
								"dfl2.view.validateError.form.noSearchForm",
								request.getLocale(), tableCode));
			}
			formID = formList.get(0).getId().toString();
			request.setAttribute("formID", formID);
		}
		return formID;
	}

	/**
	 * Returns "" for a null action. Parameters come from the request, or from a non-empty
	 * formFieldMap attribute, which the puts below then change in place.
	 */
	private String getTargetURL(DFL2FormActionBean formActionBean, HttpServletRequest request) throws Exception {
		String targetURL = "";
		if (formActionBean != null) {
			Map<String, String> reqParamMap = DFL2Util.getParamMapFromRequest();
			@SuppressWarnings("unchecked")
			Map<String, String> formFieldMap = (Map<String, String>) request
			.getAttribute("formFieldMap");
			if (formFieldMap != null && formFieldMap.size() > 0) {
				reqParamMap = formFieldMap;
			}
			String forwardPath = "";
			// Show type "0" with a target form: the next page gets the target formID, the recordID
			// (attribute first, as saveRecord sets it) and a null formActionID. Only normal save
			// and delete actions map to viewRecord.action; any other action leaves the path empty,
			// so "" is returned.
			if ("0".equals(formActionBean.getTargetShowType()) && !Tools.isBlank(formActionBean.getTargetFormID())) {
				String recordID = (String) request.getAttribute("recordID");
				if (Tools.isBlank(recordID)) {
					recordID = reqParamMap.get("recordID");
				}
				reqParamMap.put("formActionID", null);
				reqParamMap.put("recordID", recordID);
				reqParamMap.put("formID", formActionBean.getTargetFormID());
				if(DFL2Constants.FORM_ACTION_Type_norm.equals(formActionBean.getActionType())
						&& "save".equals(formActionBean.getActionCode()))
				{
					forwardPath = "/acrm/dfl2/view/form/viewRecord.action";
				}
				else if(DFL2Constants.FORM_ACTION_Type_norm.equals(formActionBean.getActionType())
						&& "delete".equals(formActionBean.getActionCode()))
				{
					forwardPath = "/acrm/dfl2/view/form/viewRecord.action";
				}
			} else if ("1".equals(formActionBean.getTargetShowType())
					&& !Tools.isBlank(formActionBean.getTargetURL())) {
				forwardPath = DFL2Util.localParseParamsInURL(formActionBean
						.getTargetURL());

			}
			if (!Tools.isBlank(forwardPath)) {
				String strParams = DFL2Util.getParamsFromMap(reqParamMap);
				// Here a "?" at position 0 counts as no query, unlike the check in formView;
				// "/a.action?x=1" gets "&" and "/a.action" gets "?".
				if (forwardPath.indexOf("?") > 0) {
					forwardPath = forwardPath + "&" + strParams;
				} else {
					forwardPath = forwardPath + "?" + strParams;
				}
			}
			targetURL = forwardPath;
		}
		return targetURL;
	}
}

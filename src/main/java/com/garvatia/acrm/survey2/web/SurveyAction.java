/*
 * Serves the survey (questionnaire) work of a callback campaign. It picks a task for the signed-in
 * user, loads the survey form and any saved answers into a Survey2Token, takes answers either for
 * the whole form at once or one question at a time, saves them through the survey service, records
 * the call outcome on the task, and shows saved results. surveyLoad builds the token and stores it
 * in the session under SESSION_SURVEY_TOKEN. surveySubmit, surveyLoadOneByOne,
 * surveySubmitOneByOne, surveySummaryLoad and surveySummarySubmit read that token, and each first
 * checks that it exists and that the request taskID matches the cached campaign task.
 * surveySummarySubmit removes the token once the task is submitted. Inside their try blocks,
 * failures are caught, the exception message goes into PAGE_ERROR_MESSAGE, and the result is
 * "error".
 */
package com.garvatia.acrm.survey2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.model.beans.InteractionTaskRela2Bean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.campaign2.taskmanager.TaskController2;
import com.garvatia.acrm.campaign2.util.Survey2ExpandHandler;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.garvatia.acrm.survey2.Survey2Constants;
import com.garvatia.acrm.survey2.Survey2Util;
import com.garvatia.acrm.survey2.TreeUtil;
import com.garvatia.acrm.survey2.models.beans.Survey2JumpConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2OptionShowConfigBean;
import com.garvatia.acrm.survey2.models.beans.Survey2QuestionExtBean;
import com.garvatia.acrm.survey2.models.beans.Survey2Token;
import com.garvatia.acrm.survey2.services.ISurvey2Service;
import com.google.gson.Gson;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 调查管理相关操作Action类
 *
 */
public class SurveyAction extends ActionSupport {

	private static final long serialVersionUID = -5762690576970114008L;
	
	/** 调查管理相关操作服务类 */
	private ISurvey2Service survey2Service = null;
	/** 活动管理相关操作服务类 */
	private ICampaign2Service campaign2Service = null;
	/** 流程实例服务类 */
	private IBPM2DataService bpm2DataService = null;
	/** DFL服务类 */
	private IDFL2DataService dfl2DataService = null;
	/** 表单实例服务类 */
	private IDFL2FormInstanceService dfl2FormInstanceService = null;
	
	/**
	 * 获取调查管理相关操作服务类
	 * @return 调查管理相关操作服务类
	 */
	public ISurvey2Service getSurvey2Service() {
		return survey2Service;
	}

	/**
	 * 设置调查管理相关操作服务类
	 * @param survey2Service 调查管理相关操作服务类
	 */
	public void setSurvey2Service(ISurvey2Service survey2Service) {
		this.survey2Service = survey2Service;
	}
	
	/**
	 * 获取活动管理相关操作服务类
	 * @return 活动管理相关操作服务类
	 */
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	/**
	 * 设置活动管理相关操作服务类
	 * @param campaign2Service 活动管理相关操作服务类
	 */
	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}
	
	/**
	 * Process-instance service; surveyLoad and surveyDetail use it to turn the instID and taskID
	 * parameters into a BPM2 instance and its current task.
	 */
	public IBPM2DataService getBpm2DataService() {
		return bpm2DataService;
	}

	public void setBpm2DataService(IBPM2DataService bpm2DataService) {
		this.bpm2DataService = bpm2DataService;
	}

	/**
	 * 获取DFL服务类
	 * @return DFL服务类
	 */
	public IDFL2DataService getDfl2DataService() {
		return dfl2DataService;
	}

	/**
	 * 设置DFL服务类
	 * @param dfl2DataService DFL服务类
	 */
	public void setDfl2DataService(IDFL2DataService dfl2DataService) {
		this.dfl2DataService = dfl2DataService;
	}
	
	/**
	 * 获取表单实例服务类
	 * @return 表单实例服务类
	 */
	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}
	
	/**
	 * 设置表单实例服务类
	 * @param dfl2FormInstanceService 表单实例服务类
	 */
	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}
	
	/**
	 * 加载任务并跳转到任务处理页面
	 * @return 成功页面或错误信息页面
	 */
	public String getSurveyTask() throws Exception {
		// The author token must already be in the session; if it is missing, the first call on it
		// inside the try throws and the catch returns the error page with that exception's
		// message.
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String campaignID = request.getParameter("campaignID");
		// Clears any interaction ID left from an earlier task, because surveySummarySubmit links
		// whatever ID it finds under this key to the task it submits.
		request.getSession().removeAttribute("SESSION_INTER_ID");
		try {
			// A user with a null or empty authorized-campaign list gets an error page before any
			// campaign or task lookup is made.
			if (authorToken.getUserCampaign2List() == null || authorToken.getUserCampaign2List().size() == 0) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "您没有授权的回访活动");
				return "error";
			}
			Campaign2Bean campaign = null;
			Campaign2TaskBean taskBean = null;
			List<Campaign2Bean> campaignList = new ArrayList<Campaign2Bean>();
			// With no campaignID, every authorized campaign is reloaded from the service and kept
			// only when it exists and has status "1". The walk runs from the end of the list, and
			// Collections.sort is stable, so campaigns that compare as equal keep that reversed
			// order.
			if (Tools.isBlank(campaignID)) {
				for (int idx = authorToken.getUserCampaign2List().size() - 1; idx >= 0; idx--) {
					campaign = authorToken.getUserCampaign2List().get(idx);
					campaign = campaign2Service.getCampaign(campaign.getCampaignID());
					if (campaign == null || !"1".equals(campaign.getCampaignStatus())) {
						continue;
					}
					campaignList.add(campaign);
				}
				Collections.sort(campaignList);
			} else {
				// With an explicit campaignID, the ID only has to match one authorized campaign,
				// compared as a string. The status filter of the blank case is not applied to this
				// single campaign.
				boolean bAuthorized = false;
				for (int idx = 0; idx < authorToken.getUserCampaign2List().size(); idx++) {
					if (campaignID.equals(String.valueOf(authorToken.getUserCampaign2List().get(idx).getCampaignID()))) {
						bAuthorized = true;
					}
				}
				if (!bAuthorized) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "您没有该回访活动的权限");
					return "error";
				}
				campaign = campaign2Service.getCampaign(campaignID);
				campaignList.add(campaign);
			}

			// Looks for a task in three passes, each running over campaignList in order, and stops
			// at the first non-null task: appointed tasks for this user, then this user's personal
			// new tasks, then new tasks from the shared pool. The campaign variable still holds
			// the campaign of the winning task after the break, and the forward path relies on
			// that.
			int iIdx = 0;
			for (iIdx = 0; iIdx < campaignList.size(); iIdx++) {
				campaign = campaignList.get(iIdx);
				// The task controller is fetched with true for each campaign; a campaign whose
				// controller is null is skipped in this pass.
				TaskController2 taskController = SmartCRMAppContext.getAppContext().getTaskController2(campaign, true);
				if (taskController == null) {
					continue;
				}
				taskBean = taskController.getPersonalAppointTask(authorToken.getUserID());
				if (taskBean != null) {
					break;
				}
			}
			if (taskBean == null) {
				for (iIdx = 0; iIdx < campaignList.size(); iIdx++) {
					campaign = campaignList.get(iIdx);
					TaskController2 taskController = SmartCRMAppContext.getAppContext().getTaskController2(campaign, true);
					if (taskController == null) {
						continue;
					}
					taskBean = taskController.getPersonalNewTask(authorToken.getUserID());
					if (taskBean != null) {
						break;
					}
				}
			}
			if (taskBean == null) {
				for (iIdx = 0; iIdx < campaignList.size(); iIdx++) {
					campaign = campaignList.get(iIdx);
					// Pool tasks are taken only from campaigns whose auto-assign flag is not "0".
					if ("0".equals(campaign.getIsAutoAssignTask())) {
						continue;
					}
					TaskController2 taskController = SmartCRMAppContext.getAppContext().getTaskController2(campaign, true);
					if (taskController == null) {
						continue;
					}
					taskBean = taskController.getPoolNewTask(authorToken.getUserID());
					if (taskBean != null) {
						break;
					}
				}
			}
			// No task found in any of the three passes gives an error page instead of a forward.
			if (taskBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "目前没有可回访的任务");
				return "error";
			}
			// Builds the layout page URL from the chosen campaign and task. For example, layoutID
			// 5, campaignID 12, taskID T1, custID C9, dataID D3 and surveyFormID 7 give
			// /acrm/dfl2/view/layout/layoutView.action?layoutID=5&campaignID=12&taskID=T1&recordID=C9&dataID=D3&surveyFormID=7.
			// The values are appended as they are, with no URL encoding.
			String forwardPath = "";
			forwardPath = "/acrm/dfl2/view/layout/layoutView.action";
			forwardPath += "?layoutID=" + campaign.getLayoutID();
			forwardPath += "&campaignID=" + campaign.getCampaignID();
			forwardPath += "&taskID=" + taskBean.getTaskID();
			forwardPath += "&recordID=" + taskBean.getCustID();
			forwardPath += "&dataID=" + taskBean.getDataID();
			forwardPath += "&surveyFormID=" + campaign.getSurveyFormID();
			request.setAttribute("forwardPath", forwardPath);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 调查加载
	 * @return 问卷页面或错误信息页面
	 */
	public String surveyLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String campaignID = request.getParameter("campaignID");
		String instID = request.getParameter("instID");
		String taskID = request.getParameter("taskID");
		String surveyFormID = request.getParameter("surveyFormID");
		// Each request parameter falls back to a request attribute of the same name, so the method
		// also works when another action forwards here after setting attributes instead of
		// parameters.
		if (Tools.isBlank(campaignID)) {
			campaignID = (String)request.getAttribute("campaignID");
		}
		if (Tools.isBlank(instID)) {
			instID = (String)request.getAttribute("instID");
		}
		if (Tools.isBlank(taskID)) {
			taskID = (String)request.getAttribute("taskID");
		}
		if (Tools.isBlank(surveyFormID)) {
			surveyFormID = (String)request.getAttribute("surveyFormID");
		}
		// The old token is removed first. The new token is stored only near the end, so any error
		// return leaves no survey token in the session.
		request.getSession().removeAttribute("SESSION_SURVEY_TOKEN");
		Survey2Token surveyToken = new Survey2Token();
		try {
			Campaign2Bean campaignBean = null;
			if (!Tools.isBlank(campaignID)) {
				campaignBean = campaign2Service.getCampaign(campaignID);
				surveyToken.setCampaignBean(campaignBean);
			}
			// The campaign task is loaded only when there is no process instance. When campaignID
			// was not given, the campaign is taken from the task's own campaign ID.
			if (!Tools.isBlank(taskID) && Tools.isBlank(instID)) {
				Campaign2TaskBean taskBean = campaign2Service.getCampaignTask(taskID);
				surveyToken.setTaskBean(taskBean);
				if (surveyToken.getCampaignBean() == null && taskBean != null) {
					campaignBean = campaign2Service.getCampaign(taskBean.getCampaignID());
					surveyToken.setCampaignBean(campaignBean);
				}
			}
			BPM2InstancePO instObj = null;
			// Process path: the instance is loaded, and its task becomes the instance's current
			// task. surveySubmit and surveySubmitOneByOne later read TASK_ID through getCurTask().
			if (!Tools.isBlank(instID)) {
				instObj = bpm2DataService.getProcessInst(instID);
				surveyToken.setInstObj(instObj);
			}
			if (surveyToken.getInstObj() != null && !Tools.isBlank(taskID)) {
				BPM2TaskPO taskObj = bpm2DataService.getProcessTask(taskID);
				surveyToken.setTaskObj(taskObj);
				surveyToken.getInstObj().setCurTask(taskObj);
			}
			// When no form ID is given, the campaign's survey form is used, but a BPM task's form
			// replaces it if both exist. For example, campaign form 7 and BPM task form 9 resolve
			// to 9.
			if (Tools.isBlank(surveyFormID)) {
				if (surveyToken.getCampaignBean() != null) {
					surveyFormID = String.valueOf(surveyToken.getCampaignBean().getSurveyFormID());
				}
				if (surveyToken.getInstObj() != null && surveyToken.getTaskObj() != null) {
					surveyFormID = String.valueOf(surveyToken.getTaskObj().getFormID());
				}
			}
			if (Tools.isBlank(surveyFormID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "surveyFormID参数为空");
				return "error";
			}
			// Long.valueOf throws on a non-numeric ID, and the catch turns that into the error
			// page. The form must also exist and have IsEnabled "1".
			DFL2FormBean surveyForm = dfl2FormInstanceService.loadFormBeanByID(Long.valueOf(surveyFormID), null, request.getLocale());
			if (surveyForm == null || !"1".equals(surveyForm.getIsEnabled())) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "缓存中未发现该问卷(" + surveyFormID + ")表单,请确认问卷已经被启用");
				return "error";
			}
			surveyToken.setSurveyFormBean(surveyForm);
			Survey2Util.loadJumpRulesJson(surveyForm);
			// The customer ID comes from the campaign task when there is one, otherwise from the
			// BPM task.
			String custID = null;
			if (surveyToken.getTaskBean() != null) {
				custID = surveyToken.getTaskBean().getCustID();
			} else if (surveyToken.getTaskObj() != null) {
				custID = surveyToken.getTaskObj().getCustID();
			}
			if (!Tools.isBlank(custID)) {
				// The customer row is read from the TBL_CUSTOMER table by its primary-key field,
				// using only non-virtual visible fields. Display descriptions are then filled in
				// for those fields.
				DFL2TableBean custTable = dfl2FormInstanceService.loadTableBean(null, "TBL_CUSTOMER", request.getLocale());
				if (custTable != null) {
					DFL2FormRecordBean custRecord = dfl2FormInstanceService.getFormRecordByPK(custTable.getTableCode(), custTable.getPKFieldBean().getFieldCode(), custTable.getPKFieldBean().getDataType(), custTable.getUnVirtualVisibleFieldList(), custID);
					if (custRecord != null) {
						DFL2Util.fillFieldValueDesc(custRecord, custRecord.getFieldList(), request.getLocale());
					}
					surveyToken.setCustRecord(custRecord);
				}
			}
			// Loads the campaign's extra data record for the task's trimmed dataID through the
			// campaign's data form, only when the task has a dataID and the campaign has a data
			// form.
			if (surveyToken.getTaskBean() != null && !Tools.isBlank(surveyToken.getTaskBean().getDataID()) && surveyToken.getCampaignBean().getDataFormID() != null) {
				String dataID = surveyToken.getTaskBean().getDataID().trim();
				DFL2FormBean dataForm = dfl2FormInstanceService.loadFormBeanByID(surveyToken.getCampaignBean().getDataFormID(), null, request.getLocale());
				if (dataForm != null) {
					DFL2FormRecordBean dataRecord = dfl2FormInstanceService.getFormRecordByPK(dataForm.getTableBean().getTableCode(), dataForm.getTableBean().getPKFieldBean().getFieldCode(), dataForm.getTableBean().getPKFieldBean().getDataType(), dataForm.getTableBean().getUnVirtualVisibleFieldList(), dataID);
					DFL2Util.fillItemValueDesc(dataRecord, dataForm.getFormItemList(), request.getLocale());
					surveyToken.setDataRecord(dataRecord);
				}
			}
			// Builds the values used to fill parameters in question texts. Coded fields (those
			// with a reference table, or shown as select, radio, checkbox or tree) contribute
			// their description, and other fields contribute their raw value. For example, a
			// select field GENDER with value 1 and description Male maps to Male. Data-record
			// fields are added after customer fields, so they win when codes clash.
			Map<String, String> custValueMap = new HashMap<String, String>();
			if (surveyToken.getCustRecord() != null) {
				for (int iIdx = 0; iIdx < surveyToken.getCustRecord().getFieldList().size(); iIdx++) {
					DFL2FieldBean custField = surveyToken.getCustRecord().getFieldList().get(iIdx);
					if (!Tools.isBlank(custField.getRefTableCode())) {
						custValueMap.put(custField.getFieldCode(), custField.getValueDesc());
					} else if ("select".equals(custField.getShowType()) || "radio".equals(custField.getShowType())|| "checkbox".equals(custField.getShowType()) || "tree".equals(custField.getShowType())) {
						custValueMap.put(custField.getFieldCode(), custField.getValueDesc());
					} else {
						custValueMap.put(custField.getFieldCode(), custField.getValue());
					}
				}
			}
			if (surveyToken.getDataRecord() != null) {
				for (int iIdx = 0; iIdx < surveyToken.getDataRecord().getFieldList().size(); iIdx++) {
					DFL2FieldBean dataField = surveyToken.getDataRecord().getFieldList().get(iIdx);
					if (!Tools.isBlank(dataField.getRefTableCode())) {
						custValueMap.put(dataField.getFieldCode(), dataField.getValueDesc());
					} else if ("select".equals(dataField.getShowType()) || "radio".equals(dataField.getShowType())|| "checkbox".equals(dataField.getShowType()) || "tree".equals(dataField.getShowType())) {
						custValueMap.put(dataField.getFieldCode(), dataField.getValueDesc());
					} else {
						custValueMap.put(dataField.getFieldCode(), dataField.getValue());
					}
				}
			}
			// Filter for the saved survey rows. For example, campaign 12 and task T1 give
			// CAMPAIGN_ID='12' AND TASK_ID='T1'. When both a campaign task and a BPM task are
			// present, the INST_ID/TASK_ID form replaces it.
			String limitsExpr = "";
			if (surveyToken.getCampaignBean() != null && surveyToken.getTaskBean() != null) {
				limitsExpr = "CAMPAIGN_ID='" + surveyToken.getCampaignBean().getCampaignID() + "' AND TASK_ID='" + surveyToken.getTaskBean().getTaskID() + "'";
			}
			if (surveyToken.getInstObj() != null && surveyToken.getTaskObj() != null) {
				limitsExpr = "INST_ID='" + surveyToken.getInstObj().getInstID() + "' AND TASK_ID='" + surveyToken.getTaskObj().getTaskID() + "'";
			}
			// LAST_QUESTION_CODE must be among the form's used fields so that the record query
			// returns it and the resume logic below can read it. The lookup order is the form's
			// used-field map, then the field defined on the form's table, then a bare non-virtual
			// field bean. The field is added to this form bean's own used-field list.
			DFL2FieldBean lastQuestionField = surveyToken.getSurveyFormBean().getUserdFieldMapByCode().get("LAST_QUESTION_CODE");
			if (lastQuestionField == null) {
				lastQuestionField = dfl2DataService.getFieldBeanByCode(surveyToken.getSurveyFormBean().getTableBean().getId(), "LAST_QUESTION_CODE");
				if (lastQuestionField == null) {
					lastQuestionField = new DFL2FieldBean();
					lastQuestionField.setFieldCode("LAST_QUESTION_CODE");
					lastQuestionField.setIsVirtual("0");
				}
				surveyToken.getSurveyFormBean().getUserdFieldList().add(lastQuestionField);
			}
			// If several rows match, the last one returned is used. With none, an empty record is
			// built over the used fields; it has no record ID, which the checks below treat as a
			// survey not yet saved.
			List<DFL2FormRecordBean> surveyRecords = dfl2FormInstanceService.getFormRecords(surveyToken.getSurveyFormBean(), limitsExpr);
			DFL2FormRecordBean surveyRecord = null;
			if (surveyRecords != null && surveyRecords.size() > 0) {
				surveyRecord = surveyRecords.get(surveyRecords.size() - 1);
			} else {
				surveyRecord = new DFL2FormRecordBean();
				surveyRecord.setFieldList(surveyToken.getSurveyFormBean().getUserdFieldList());
			}
			surveyToken.setSurveyRecord(surveyRecord);
			DFL2FormItemBean lastQuestion = null;
			// Resuming: a saved record's LAST_QUESTION_CODE selects the item to continue from.
			// Without it, the first form item is used, and an empty item list throws there and
			// ends in the error page.
			if (surveyToken.getSurveyRecord() != null && !Tools.isBlank(surveyToken.getSurveyRecord().getRecordID())) {
				String fieldCode = surveyToken.getSurveyRecord().getFieldValueByCode("LAST_QUESTION_CODE");
				if (!Tools.isBlank(fieldCode)) {
					lastQuestion = surveyToken.getSurveyFormBean().getFormItemMapByCode().get(fieldCode);
				}
			}
			if (lastQuestion == null) {
				lastQuestion = surveyToken.getSurveyFormBean().getFormItemList().get(0);
			}
			surveyToken.setLastQuestion(lastQuestion);
			// Question and option remarks exist only for a record that has already been saved.
			if (surveyToken.getSurveyRecord() != null && !Tools.isBlank(surveyToken.getSurveyRecord().getRecordID())) {
				Map<Long, String> surveyQueRemarkMap = survey2Service.getSurveyQuestionRemark(surveyToken.getSurveyRecord().getRecordID());
				surveyToken.setSurveyQueRemarkMap(surveyQueRemarkMap);
				Map<Long, Map<String, String>> surveyOptRemarkMap = survey2Service.getSurveyOptionRemark(surveyToken.getSurveyRecord().getRecordID());
				surveyToken.setSurveyOptRemarkMap(surveyOptRemarkMap);
			}
			Map<String, String> questionNameMap = new HashMap<String, String>();
			List<String> surveyQueLastSelectJson = new ArrayList<String>();
			List<DFL2FormItemBean> questionList = new ArrayList<DFL2FormItemBean>();
			// Every question is worked on as a cloneMe() copy, and the token keeps these copies,
			// not the form's item objects. The name has customer and data values filled in from
			// custValueMap, and questionNameMap stores the name after Tools.formatStringOutput
			// with 20, keyed by field code.
			if (surveyToken.getSurveyFormBean().getFormItemList() != null && surveyToken.getSurveyFormBean().getFormItemList().size() > 0) {
				for (int iIdx = 0; iIdx < surveyToken.getSurveyFormBean().getFormItemList().size(); iIdx++) {
					DFL2FormItemBean question = surveyToken.getSurveyFormBean().getFormItemList().get(iIdx).cloneMe();
					String newItemName = DFL2Util.localParseParamsFromMap(question.getItemName(), custValueMap);
					question.setItemName(newItemName);
					questionNameMap.put(question.getFieldCode(), Tools.formatStringOutput(newItemName, 20));
					DFL2FieldBean fieldBean = question.getFieldBean();
					DFL2Util.fillItemValueDesc(surveyToken.getSurveyRecord(), question, request.getLocale());
					// The answer and its description are copied from the survey record onto the
					// question's field bean.
					fieldBean.setValue(surveyToken.getSurveyRecord().getFieldValueByCode(fieldBean.getFieldCode()));
					fieldBean.setValueDesc(surveyToken.getSurveyRecord().getFieldByCode(fieldBean.getFieldCode()).getValueDesc());
					// On a saved record, each question ordered before the resume question that has
					// a value forms the answered path. For example, with the resume question at
					// seq 5, answered questions at seq 1–4 are added, and seq 5 itself is not.
					if (surveyToken.getSurveyRecord() != null && !Tools.isBlank(surveyToken.getSurveyRecord().getRecordID()) && question.getSeqNum() < surveyToken.getLastQuestion().getSeqNum() && !Tools.isBlank(fieldBean.getValue())) {
						surveyToken.addLastSelectQuestion(question);
						surveyQueLastSelectJson.add(question.getFieldCode());
					}
					// The question extension is loaded by field ID only when the field bean lacks
					// one, and then gets this record's remark for that question.
					if (fieldBean.getQuestionExt() == null) {
						Survey2QuestionExtBean questionExt = survey2Service.getQuestionExtBeanByFieldID(fieldBean.getId());
						fieldBean.setQuestionExt(questionExt);
					}
					if (fieldBean.getQuestionExt() != null) {
						fieldBean.getQuestionExt().setQuestionRemark(surveyToken.getSurveyQueRemarkMap().get(fieldBean.getId()));
					}
					// Options come from the survey record's field for this code. Each option gets
					// its extension loaded when missing, its saved remark, and its show-rule
					// expression when a show config exists. It is then split into random options
					// (IsRandom "1") and fixed options.
					List<DFL2OptionBean> optionList = surveyToken.getSurveyRecord().getFieldByCode(fieldBean.getFieldCode()).getOptionList();
					if (optionList != null && optionList.size() > 0) {
						List<DFL2OptionBean> randomOptionList = new ArrayList<DFL2OptionBean>();
						List<DFL2OptionBean> fixedOptionList = new ArrayList<DFL2OptionBean>();
						for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
							DFL2OptionBean option = optionList.get(iOptIdx);
							if (option.getOptionExt() == null) {
								Survey2OptionExtBean optionExt = survey2Service.getOptionExtBean(fieldBean.getId(), option.getId());
								option.setOptionExt(optionExt);
							}
							if (option.getOptionExt() != null) {
								option.getOptionExt().setOptionRemark(surveyToken.getSurveyOptRemark(fieldBean.getId(), option.getId()));
							}
							if (option.getOptionExt() != null) {
								Survey2OptionShowConfigBean optionShowConfig = survey2Service.getOptionShowConfigBean(fieldBean.getId(), option.getId());
								if (optionShowConfig != null) {
									option.setOptionShowRuleExpr(optionShowConfig.getRuleExpr());
								}
							}
							if (option.getOptionExt() != null && "1".equals(option.getOptionExt().getIsRandom())) {
								randomOptionList.add(option);
							} else {
								fixedOptionList.add(option);
							}
						}
						// Random options are shuffled, then each fixed option is inserted at index
						// seqNum-1. For example, A(1, fixed), B(2, random), C(3, random), D(4,
						// fixed): the shuffle may give [C,B], inserting A at 0 gives [A,C,B], and
						// inserting D at 3 gives [A,C,B,D]. Each index must be at most the current
						// list size, or List.add throws IndexOutOfBoundsException.
						Collections.shuffle(randomOptionList);
						// 非随机选项按序号插回原位置
						for (int iOptIdx = 0; iOptIdx < fixedOptionList.size(); iOptIdx++) {
							DFL2OptionBean optionBean = fixedOptionList.get(iOptIdx);
							randomOptionList.add(optionBean.getSeqNum() - 1, optionBean);
						}
						// The reordered list goes onto the clone's field bean, so the page shows
						// options in this order.
						fieldBean.setOptionList(randomOptionList);
					}
					questionList.add(question);
					// Tree XML is produced only in whole-form or modify mode, and only for tree
					// questions whose extension has the multi-option type. It is stored as the
					// attribute <fieldCode>_treeXML with the current value marked.
					if (("surveyWhole".equals(surveyToken.getSurveyFormBean().getResolveType()) || "modify".equals(request.getParameter("operFlag"))) && "tree".equals(question.getFieldBean().getShowType()) && question.getFieldBean().getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.intValue() == question.getFieldBean().getQuestionExt().getQuestionType()) {
						request.setAttribute(question.getFieldCode() + "_treeXML", TreeUtil.getOptionTreeXML(null, optionList, question.getFieldBean().getValue()));
					}
				}
			}
			surveyToken.setQuestionList(questionList);
			// The name map and the answered-path codes go to the page as JSON, but only for the
			// whole-form view.
			if ("surveyWhole".equals(surveyToken.getSurveyFormBean().getResolveType()) || "modify".equals(request.getParameter("operFlag"))) {
				request.setAttribute("surveyQueNameJson", new Gson().toJson(questionNameMap));
				request.setAttribute("surveyQueLastSelectJson", new Gson().toJson(surveyQueLastSelectJson));
			}
			// Outside modify mode, the task's last start time or the instance's update time is
			// stamped on the in-memory objects; this method itself saves neither.
			if (!"modify".equals(request.getParameter("operFlag"))) {
				if (surveyToken.getTaskBean() != null) {
					surveyToken.getTaskBean().setLastStartTime(new Date());
				}
				if (surveyToken.getInstObj() != null) {
					surveyToken.getInstObj().setUpdateTime(new Date());
				}
			}
			// The token is stored, then the view is chosen. Modify always gets the whole form, and
			// resolveType surveyOneByOne gets the one-by-one view. Any other resolveType,
			// including null, gets the whole form.
			request.getSession().setAttribute("SESSION_SURVEY_TOKEN", surveyToken);
			if ("modify".equals(request.getParameter("operFlag"))) {
				return "surveyLoadWhole";
			} else {
				if (!"surveyOneByOne".equals(surveyToken.getSurveyFormBean().getResolveType())) {
					return "surveyLoadWhole";
				} else {
					return "surveyLoadOneByOne";
				}
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 调查提交
	 * @return 结果页面或错误信息页面
	 */
	public String surveySubmit() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		// The token comes from surveyLoad. Without it there is nothing to submit, so the user is
		// sent back to get the task again.
		Survey2Token surveyToken = (Survey2Token)request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
		if (surveyToken == null) {
			String strErrMsg = String.format("在缓存中未发现调查数据缓存,请重新获取任务");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		// A missing taskID parameter never equals the cached ID, so it also gives the error page.
		// This stops answers being saved against a different task than the one loaded in this
		// session.
		String taskID = request.getParameter("taskID");
		if (surveyToken != null && surveyToken.getTaskBean() != null && !surveyToken.getTaskBean().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		if (surveyToken != null && surveyToken.getTaskObj() != null && !surveyToken.getTaskObj().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String submitType = request.getParameter("submitType");
		String operFlag = request.getParameter("operFlag");
		try {
			// Reads the answer for every question in the token's list, which holds the clones made
			// by surveyLoad, from request parameters named by the field code.
			for (int iIdx = 0; iIdx < surveyToken.getQuestionList().size(); iIdx++) {
				DFL2FieldBean fieldBean = surveyToken.getQuestionList().get(iIdx).getFieldBean();
				String fieldValue = "";
				// Radio and checkbox answers are comma-separated option IDs. Each selected
				// option's remark is read from <code>_<optionID>_remark; for example, Q1=3,5 reads
				// Q1_3_remark and Q1_5_remark.
				if ("radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType())) {
					fieldValue = request.getParameter(fieldBean.getFieldCode());
					if (!Tools.isBlank(fieldValue)) {
						String[] arrOptVal = fieldValue.split(",");
						for (int iOptValIdx = 0; iOptValIdx < arrOptVal.length; iOptValIdx++) {
							String optionID = arrOptVal[iOptValIdx];
							if (optionID == "," || optionID.length() == 0) {
								continue;
							}
							if (fieldBean.getOptionByID(optionID).getOptionExt() != null) {
								String optRemarkValue = request.getParameter(fieldBean.getFieldCode() + "_" + optionID + "_remark");
								fieldBean.getOptionByID(optionID).getOptionExt().setOptionRemark(Tools.formatStringOutput(optRemarkValue));
							}
						}
					}
				} else if ("tree".equals(fieldBean.getShowType()) && fieldBean.getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_SINGLE_OPTION.intValue() == fieldBean.getQuestionExt().getQuestionType()) {
					// 取最深一级已选择的树节点值
					String treeValue = "";
					// Reads <code>_0, <code>_1 and so on until a blank level. For example,
					// Q2_0=10, Q2_1=14 and no Q2_2 give 14. If level 0 is blank the value stays an
					// empty string.
					for (int iTreeLevel = 0; ; iTreeLevel++) {
						treeValue = request.getParameter(fieldBean.getFieldCode() + "_" + iTreeLevel);
						if (Tools.isBlank(treeValue)) {
							break;
						}
						fieldValue = treeValue;
					}
				} else {
					fieldValue = request.getParameter(fieldBean.getFieldCode());
				}
				// The value is passed through Tools.formatStringOutput before it is stored. The
				// question remark is read from <code>_remark.
				fieldBean.setValue(Tools.formatStringOutput(fieldValue));
				if (fieldBean.getQuestionExt() != null) {
					String questionRemark = request.getParameter(fieldBean.getFieldCode() + "_remark");
					fieldBean.getQuestionExt().setQuestionRemark(Tools.formatStringOutput(questionRemark));
				}
				// questionValueMap holds answers by field code; the one-by-one flow evaluates jump
				// and option-show rules against it.
				surveyToken.getQuestionValueMap().put(fieldBean.getFieldCode(), fieldBean.getValue());
			}
			// Extra columns for the saved row. A process instance replaces TASK_ID with its
			// current task's ID, which surveyLoad set. LAST_QUESTION_CODE comes from the page
			// here, but from the current question in the one-by-one flow.
			Map<String, String> otherValueMap = new HashMap<String, String>();
			if (surveyToken.getTaskBean() != null) {
				otherValueMap.put("CAMPAIGN_ID", surveyToken.getTaskBean().getCampaignID());
				otherValueMap.put("TASK_ID", surveyToken.getTaskBean().getTaskID());
			}
			if (surveyToken.getInstObj() != null) {
				otherValueMap.put("INST_ID", surveyToken.getInstObj().getInstID());
				otherValueMap.put("TASK_ID", surveyToken.getInstObj().getCurTask().getTaskID());
			}
			otherValueMap.put("LAST_QUESTION_CODE", request.getParameter("lastQuestionCode"));
			// The record loaded by surveyLoad is passed in; it has no record ID when nothing was
			// saved for this task before.
			survey2Service.saveOrUpdateSurveyRecord(surveyToken.getSurveyFormBean(), authorToken.getUserID(), surveyToken.getQuestionList(), otherValueMap, surveyToken.getSurveyRecord());
			// Modify mode ends here without the summary step. The campaign's expand class, if
			// configured, is loaded by name and instantiated through its no-argument constructor
			// and run on the task; a failure there is caught as an error. The task is then logged
			// as a surveymodify change with the same bean as both old and new.
			if ("modify".equals(operFlag)) {
				if (surveyToken.getTaskBean() != null) {
					if (!Tools.isBlank(surveyToken.getCampaignBean().getSurveyExpandCls())) {
						Survey2ExpandHandler handler = (Survey2ExpandHandler)Class.forName(surveyToken.getCampaignBean().getSurveyExpandCls()).newInstance();
						handler.handle(surveyToken.getTaskBean());
					}
					campaign2Service.modifyCampaignTask(surveyToken.getTaskBean(), surveyToken.getTaskBean(), "surveymodify", authorToken.getUserID(), authorToken.getUserID() + " modify survey.");
				}
				request.setAttribute("PAGE_PROMPT_MESSAGE", "问卷更改已成功");
				return "success";
			}
			// On finish, forwards to the summary submit with task status 10, in the bpm2 namespace
			// for process instances and survey2 otherwise. For example, campaign task T1 gives
			// /acrm/survey2/surveySummarySubmit.action?taskStatus=10&taskID=T1&submitType=finish&taskLoadType=…&campaignID=…;
			// any other submitType shows the summary page.
			if ("finish".equals(submitType)) {
				String namespace = "survey2";
				if (surveyToken.getInstObj() != null) {
					namespace = "bpm2";
				}
				String forwardPath = "/acrm/" + namespace + "/surveySummarySubmit.action";
				forwardPath += "?taskStatus=" + "10";
				if (surveyToken.getTaskBean() != null) {
					forwardPath += "&taskID=" + surveyToken.getTaskBean().getTaskID();
				}
				if (surveyToken.getTaskObj() != null) {
					forwardPath += "&taskID=" + surveyToken.getTaskObj().getTaskID();
				}
				forwardPath += "&submitType=" + submitType;
				forwardPath += "&taskLoadType=" + request.getParameter("taskLoadType");
				forwardPath += "&campaignID=" + request.getParameter("campaignID");
				request.setAttribute("forwardPath", forwardPath);
				return "forward";
			}
			return "summary";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 调查一问一答模式加载
	 * @return 成功页面或错误信息页面
	 */
	public String surveyLoadOneByOne() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		Survey2Token surveyToken = (Survey2Token)request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
		if (surveyToken == null) {
			String strErrMsg = String.format("在缓存中未发现调查数据缓存,请重新获取任务");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		// Same token and task checks as surveySubmit, since this view reads and changes the cached
		// question state.
		String taskID = request.getParameter("taskID");
		if (surveyToken != null && surveyToken.getTaskBean() != null && !surveyToken.getTaskBean().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		if (surveyToken != null && surveyToken.getTaskObj() != null && !surveyToken.getTaskObj().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		try {
			// surveySubmitOneByOne puts the next or previous question in the request attribute
			// question. On a first load it is absent, and the token's resume question is used.
			DFL2FormItemBean question = (DFL2FormItemBean)request.getAttribute("question");
			if (question == null) {
				question = surveyToken.getLastQuestion();
			}
			// The question is looked up again by field code through the token, so the rest of the
			// method works on the token's copy.
			question = surveyToken.getQuestionByCode(question.getFieldCode());
			Survey2QuestionExtBean questionExtBean = question.getFieldBean().getQuestionExt();
			// Related questions are attached only once, when the question's related-item list is
			// still empty, so reloading the same question does not add them twice. Codes are
			// comma-separated, and codes missing from the form are skipped.
			if (questionExtBean != null && !Tools.isBlank(questionExtBean.getRelaQuestions()) && (question.getQuestionRelaItemList() == null || question.getQuestionRelaItemList().size() == 0)) {
				String relaQuestionCodes = Tools.formatStringOutput(questionExtBean.getRelaQuestions());
				String[] arrRelaQueCode = relaQuestionCodes.split(",");
				for (int iIdx = 0; iIdx < arrRelaQueCode.length; iIdx++) {
					String questionCode = arrRelaQueCode[iIdx];
					if (questionCode.length() == 0 || questionCode.equals(",")) {
						continue;
					}
					DFL2FormItemBean relaQuestion = surveyToken.getSurveyFormBean().getFormItemMapByCode().get(questionCode);
					if (relaQuestion != null) {
						question.addQuestionRelaItem(relaQuestion);
						// A related multi-option tree question gets its tree XML with the value
						// taken from the token's copy of that question, since that copy holds the
						// answer entered so far.
						if ("tree".equals(relaQuestion.getFieldBean().getShowType()) && relaQuestion.getFieldBean().getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.intValue() == relaQuestion.getFieldBean().getQuestionExt().getQuestionType()) {
							request.setAttribute(relaQuestion.getFieldCode() + "_treeXML", TreeUtil.getOptionTreeXML(null, relaQuestion.getFieldBean().getOptionList(), surveyToken.getQuestionByCode(relaQuestion.getFieldCode()).getFieldBean().getValue()));
						}
					}
				}
			}
			// For select, radio and checkbox questions, an option without a show rule is always
			// listed. An option with a rule is listed only when ExprProcUtil matches the rule
			// against the answers in questionValueMap. Other show types get an empty list.
			List<DFL2OptionBean> showOptionList = new ArrayList<DFL2OptionBean>();
			if (("select".equals(question.getFieldBean().getShowType()) || "radio".equals(question.getFieldBean().getShowType()) || "checkbox".equals(question.getFieldBean().getShowType())) && question.getFieldBean().getOptionList() != null && question.getFieldBean().getOptionList().size() > 0) {
				for (int idx = 0; idx < question.getFieldBean().getOptionList().size(); idx++) {
					DFL2OptionBean optionBean = question.getFieldBean().getOptionList().get(idx);
					if (!Tools.isBlank(optionBean.getOptionShowRuleExpr())) {
						if (ExprProcUtil.isConditionMatched(optionBean.getOptionShowRuleExpr(), surveyToken.getQuestionValueMap(), null, null)) {
							showOptionList.add(optionBean);
						}
					} else {
						showOptionList.add(optionBean);
					}
				}
			}
			question.getFieldBean().setShowOptionList(showOptionList);
			if ("tree".equals(question.getFieldBean().getShowType()) && question.getFieldBean().getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.intValue() == question.getFieldBean().getQuestionExt().getQuestionType()) {
				request.setAttribute(question.getFieldCode() + "_treeXML", TreeUtil.getOptionTreeXML(null, question.getFieldBean().getOptionList(), question.getFieldBean().getValue()));
			}
			// The token remembers the shown question as the resume point for the next load.
			surveyToken.setLastQuestion(question);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 调查一问一答模式提交
	 * @return 结果页面或错误信息页面
	 */
	public String surveySubmitOneByOne() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		Survey2Token surveyToken = (Survey2Token)request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
		if (surveyToken == null) {
			String strErrMsg = String.format("在缓存中未发现调查数据缓存,请重新获取任务");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		String taskID = request.getParameter("taskID");
		if (surveyToken != null && surveyToken.getTaskBean() != null && !surveyToken.getTaskBean().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		if (surveyToken != null && surveyToken.getTaskObj() != null && !surveyToken.getTaskObj().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String currQuestionCode = request.getParameter("currQuestionCode");
		String submitType = request.getParameter("submitType");
		try {
			// currQuestionCode names the question the page was showing; every branch below works
			// relative to it.
			DFL2FormItemBean question = surveyToken.getQuestionByCode(currQuestionCode);
			// The current answer is captured for finish, stop and next, but not for last, so going
			// back does not store what was on the current page.
			if ("finish".equals(submitType) || "stop".equals(submitType) || "next".equals(submitType)) {
				DFL2FieldBean fieldBean = question.getFieldBean();
				String fieldValue = "";
				if ("radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType())) {
					fieldValue = request.getParameter(fieldBean.getFieldCode());
					if (!Tools.isBlank(fieldValue)) {
						String[] arrOptVal = fieldValue.split(",");
						for (int iOptValIdx = 0; iOptValIdx < arrOptVal.length; iOptValIdx++) {
							String optionID = arrOptVal[iOptValIdx];
							if (optionID == "," || optionID.length() == 0) {
								continue;
							}
							if (fieldBean.getOptionByID(optionID).getOptionExt() != null) {
								String optRemarkValue = request.getParameter(fieldBean.getFieldCode() + "_" + optionID + "_remark");
								fieldBean.getOptionByID(optionID).getOptionExt().setOptionRemark(Tools.formatStringOutput(optRemarkValue));
							}
						}
					}
				} else if ("tree".equals(fieldBean.getShowType()) && fieldBean.getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_SINGLE_OPTION.intValue() == fieldBean.getQuestionExt().getQuestionType()) {
					// 取最深一级已选择的树节点值
					String treeValue = "";
					for (int iTreeLevel = 0; ; iTreeLevel++) {
						treeValue = request.getParameter(fieldBean.getFieldCode() + "_" + iTreeLevel);
						if (Tools.isBlank(treeValue)) {
							break;
						}
						fieldValue = treeValue;
					}
				} else {
					fieldValue = request.getParameter(fieldBean.getFieldCode());
				}
				fieldBean.setValue(Tools.formatStringOutput(fieldValue));
				if (fieldBean.getQuestionExt() != null) {
					String questionRemark = request.getParameter(fieldBean.getFieldCode() + "_remark");
					fieldBean.getQuestionExt().setQuestionRemark(Tools.formatStringOutput(questionRemark));
				}
				surveyToken.getQuestionValueMap().put(fieldBean.getFieldCode(), fieldBean.getValue());
			}
			// Going back clears the questions strictly between the previous question and the
			// current one, then drops them and the previous question from the answered path. For
			// example, path [Q1,Q3], current Q5, back to Q3: Q4 is cleared and the path becomes
			// [Q1].
			if ("last".equals(submitType)) {
				String lastQuestionCode = request.getParameter("lastQuestionCode");
				DFL2FormItemBean lastQuestion = surveyToken.getQuestionByCode(lastQuestionCode);
				request.setAttribute("question", lastQuestion);
				List<DFL2FormItemBean> cleanQuestionList = getQuestionList(surveyToken, lastQuestion, question);
				for (int iIdx = 0; iIdx < cleanQuestionList.size(); iIdx++) {
					questionClean(surveyToken, cleanQuestionList.get(iIdx));
				}
				cleanQuestionList.add(lastQuestion);
				surveyToken.getLastSelectQuestionList().removeAll(cleanQuestionList);
				return "last";
			}
			// Jump rules are tried in list order and the first match wins. The literal rule true
			// matches without evaluation; other non-blank rules are evaluated against the answers
			// so far. No match gives an error page.
			if ("next".equals(submitType)) {
				String nextQuestionCode = "";
				if (question.getFieldBean().getJumpConfigList() != null && question.getFieldBean().getJumpConfigList().size() > 0) {
					Survey2JumpConfigBean jumpConfig = null;
					for (int iIdx = 0; iIdx < question.getFieldBean().getJumpConfigList().size(); iIdx++) {
						jumpConfig = question.getFieldBean().getJumpConfigList().get(iIdx);
						if ("true".equals(jumpConfig.getRuleExpr())) {
							nextQuestionCode = jumpConfig.getNextFieldCode();
							break;
						} else if (!Tools.isBlank(jumpConfig.getRuleExpr()) && ExprProcUtil.isConditionMatched(jumpConfig.getRuleExpr(), surveyToken.getQuestionValueMap(), null, null)) {
							nextQuestionCode = jumpConfig.getNextFieldCode();
							break;
						}
					}
				}
				if (Tools.isBlank(nextQuestionCode)) {
					request.setAttribute("PAGE_ERROR_MESSAGE", "获取不到下一题目");
					return "error";
				}
				// The finish and stop codes do not name a question. They turn this request into a
				// finish or stop submit, which falls through to the save below.
				if (Survey2Constants.SURVEY_FINISH_CODE.equals(nextQuestionCode)) {
					submitType = "finish";
				} else if (Survey2Constants.SURVEY_STOP_CODE.equals(nextQuestionCode)) {
					submitType = "stop";
				} else {
					DFL2FormItemBean nextQuestion = surveyToken.getQuestionByCode(nextQuestionCode);
					request.setAttribute("question", nextQuestion);
					// Questions skipped by the jump are cleared so that no stale answers are
					// saved. For example, a jump from Q2 to Q6 clears Q3, Q4 and Q5; the current
					// question is then added to the answered path.
					List<DFL2FormItemBean> cleanQuestionList = getQuestionList(surveyToken, question, nextQuestion);
					for (int iIdx = 0; iIdx < cleanQuestionList.size(); iIdx++) {
						questionClean(surveyToken, cleanQuestionList.get(iIdx));
					}
					surveyToken.getLastSelectQuestionList().add(question);
					return "next";
				}
			}
			// Every question after the current one is cleared before saving, so only the answers
			// on the path taken are stored. The current question is saved as LAST_QUESTION_CODE.
			if ("finish".equals(submitType) || "stop".equals(submitType)) {
				List<DFL2FormItemBean> cleanQuestionList = getQuestionList(surveyToken, question, null);
				for (int iIdx = 0; iIdx < cleanQuestionList.size(); iIdx++) {
					questionClean(surveyToken, cleanQuestionList.get(iIdx));
				}
				Map<String, String> otherValueMap = new HashMap<String, String>();
				if (surveyToken.getTaskBean() != null) {
					otherValueMap.put("CAMPAIGN_ID", surveyToken.getTaskBean().getCampaignID());
					otherValueMap.put("TASK_ID", surveyToken.getTaskBean().getTaskID());
				}
				if (surveyToken.getInstObj() != null) {
					otherValueMap.put("INST_ID", surveyToken.getInstObj().getInstID());
					otherValueMap.put("TASK_ID", surveyToken.getInstObj().getCurTask().getTaskID());
				}
				otherValueMap.put("LAST_QUESTION_CODE", question.getFieldCode());
				survey2Service.saveOrUpdateSurveyRecord(surveyToken.getSurveyFormBean(), authorToken.getUserID(), surveyToken.getQuestionList(), otherValueMap, surveyToken.getSurveyRecord());
				// Finish forwards to the summary submit with status 10, the same way surveySubmit
				// does; stop shows the summary page.
				if ("finish".equals(submitType)) {
					String namespace = "survey2";
					if (surveyToken.getInstObj() != null) {
						namespace = "bpm2";
					}
					String forwardPath = "/acrm/" + namespace + "/surveySummarySubmit.action";
					forwardPath += "?taskStatus=" + "10";
					if (surveyToken.getTaskBean() != null) {
						forwardPath += "&taskID=" + surveyToken.getTaskBean().getTaskID();
					}
					if (surveyToken.getTaskObj() != null) {
						forwardPath += "&taskID=" + surveyToken.getTaskObj().getTaskID();
					}
					forwardPath += "&submitType=" + submitType;
					forwardPath += "&taskLoadType=" + request.getParameter("taskLoadType");
					forwardPath += "&campaignID=" + request.getParameter("campaignID");
					request.setAttribute("forwardPath", forwardPath);
					return "forward";
				}
				return "summary";
			} else {
				return "success";
			}
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 三级结果页面加载
	 * @return 成功页面或错误信息页面
	 */
	public String surveySummaryLoad() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		Survey2Token surveyToken = (Survey2Token)request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
		if (surveyToken == null) {
			String strErrMsg = String.format("在缓存中未发现调查数据缓存,请重新获取任务");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		// Only the campaign task ID is compared here; the status list itself does not depend on
		// the token.
		String taskID = request.getParameter("taskID");
		if (surveyToken != null && surveyToken.getTaskBean() != null && !surveyToken.getTaskBean().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		try {
			List<Campaign2TaskStatusBean> taskStatusList = campaign2Service.getTaskStatusList();
			request.setAttribute("taskStatusList", taskStatusList);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 三级结果页面提交
	 * @return 成功页面或错误信息页面
	 */
	public String surveySummarySubmit() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		Survey2Token surveyToken = (Survey2Token)request.getSession().getAttribute("SESSION_SURVEY_TOKEN");
		if (surveyToken == null) {
			String strErrMsg = String.format("在缓存中未发现调查数据缓存,请重新获取任务");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		String taskID = request.getParameter("taskID");
		if (surveyToken != null && surveyToken.getTaskBean() != null && !surveyToken.getTaskBean().getTaskID().equals(taskID)) {
			String strErrMsg = String.format("当前任务与缓存中的任务不一致，请重新获取任务或者进行更改问卷");
			request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
			return "error";
		}
		String taskStatus = request.getParameter("taskStatus");
		String nextCallTime = request.getParameter("nextCallTime");
		String remark = request.getParameter("remark");
		try {
			Campaign2Bean campaign = surveyToken.getCampaignBean();
			Campaign2TaskBean oldTaskBean = surveyToken.getTaskBean();
			// When an interaction ID is in the session, it is linked to the task. This happens
			// before the controller check below, so the link is saved even if that check fails.
			String interactionID = (String)request.getSession().getAttribute("SESSION_INTER_ID");
			if (!Tools.isBlank(interactionID)) {
				InteractionTaskRela2Bean relaBean = new InteractionTaskRela2Bean(interactionID, oldTaskBean.getTaskID());
				campaign2Service.saveInteractionTaskRelaBean(relaBean);
			}
			// Decides whether the task is set up for another call. Status 11 always is. A
			// non-final status (IsFinal "0") is only while the incremented call count stays below
			// the campaign maximum. For example, callCount 1 and max 3 give 2<3, so it is
			// reappointed; callCount 2 gives 3<3, so it is not.
			boolean bAppointFlag = false;
			Campaign2TaskStatusBean statusBean = campaign2Service.getTaskStatus(taskStatus);
			if ("11".equals(taskStatus)) {
				bAppointFlag = true;
			} else if ("0".equals(statusBean.getIsFinal())) {
				if (oldTaskBean.getCallCount() + 1 < campaign.getMaxCallTimes()) {
					bAppointFlag = true;
				}
			}
			// Without a reappointment the next call time is dropped and the task is disabled
			// ("0"); with one it stays enabled ("1").
			if (!bAppointFlag) {
				nextCallTime = null;
			}
			String isEnabled = "0";
			if (bAppointFlag) {
				isEnabled = "1";
			}
			Date dateNextCallTime = null;
			if (!Tools.isBlank(nextCallTime)) {
				dateNextCallTime = DateTimeUtil.convertStrToDate(nextCallTime);
			}
			// The old bean is kept unchanged so that submitTask receives both the before and after
			// state. The clone carries the new call count, outcome, remark, next call time and
			// interaction ID.
			Campaign2TaskBean newTaskBean = oldTaskBean.cloneMe();
			newTaskBean.setCallCount(oldTaskBean.getCallCount() + 1);
			newTaskBean.setLastCallTime(new Date());
			newTaskBean.setTaskStatus(taskStatus);
			newTaskBean.setRemark(remark);
			newTaskBean.setNextCallTime(dateNextCallTime);
			newTaskBean.setIsEnabled(isEnabled);
			newTaskBean.setInteractionID(interactionID);
			// The campaign's task controller must be available. If not, the user is told to retry
			// and the task is not submitted.
			TaskController2 taskController = SmartCRMAppContext.getAppContext().getTaskController2(campaign, true);
			if (taskController == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "活动尚未被加载,请咨询主管或管理员,稍后再试");
				return "error";
			}
			taskController.submitTask(authorToken.getUserID(), oldTaskBean, newTaskBean, bAppointFlag);
			// The campaign's expand handler runs after submitTask, with the updated task bean.
			if (!Tools.isBlank(campaign.getSurveyExpandCls())) {
				Survey2ExpandHandler handler = (Survey2ExpandHandler)Class.forName(campaign.getSurveyExpandCls()).newInstance();
				handler.handle(newTaskBean);
			}
			// The token is removed only after a successful submit, so a failed submit can be
			// retried with the same cached survey.
			request.getSession().removeAttribute("SESSION_SURVEY_TOKEN");
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 调查结果查询
	 * @return 错误信息页面、警告信息页面或成功页面
	 */
	public String surveyDetail() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		String campaignID = request.getParameter("campaignID");
		String instID = request.getParameter("instID");
		String taskID = request.getParameter("taskID");
		String surveyFormID = request.getParameter("surveyFormID");
		// Same parameter-then-attribute fallback as surveyLoad. This view reads saved results
		// directly and neither needs nor creates a session token.
		if (Tools.isBlank(campaignID)) {
			campaignID = (String)request.getAttribute("campaignID");
		}
		if (Tools.isBlank(instID)) {
			instID = (String)request.getAttribute("instID");
		}
		if (Tools.isBlank(taskID)) {
			taskID = (String)request.getAttribute("taskID");
		}
		if (Tools.isBlank(surveyFormID)) {
			surveyFormID = (String)request.getAttribute("surveyFormID");
		}
		try {
			Campaign2Bean campaignBean = null;
			if (!Tools.isBlank(campaignID)) {
				campaignBean = campaign2Service.getCampaign(campaignID);
			}
			Campaign2TaskBean taskBean = null;
			// The campaign task is loaded only when the campaign was found.
			if (campaignBean != null && !Tools.isBlank(taskID)) {
				taskBean = campaign2Service.getCampaignTask(taskID);
			}
			BPM2InstancePO instObj = null;
			if (!Tools.isBlank(instID)) {
				instObj = bpm2DataService.getProcessInst(instID);
			}
			if (instObj != null && !Tools.isBlank(taskID)) {
				BPM2TaskPO taskObj = bpm2DataService.getProcessTask(taskID);
				instObj.setCurTask(taskObj);
			}
			// Same form-ID choice as surveyLoad: the campaign's survey form, replaced by the BPM
			// task's form when there is one.
			if (Tools.isBlank(surveyFormID)) {
				if (campaignBean != null) {
					surveyFormID = String.valueOf(campaignBean.getSurveyFormID());
				}
				if (instObj != null && instObj.getCurTask() != null) {
					surveyFormID = String.valueOf(instObj.getCurTask().getFormID());
				}
			}
			if (Tools.isBlank(surveyFormID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "surveyFormID参数为空");
				return "error";
			}
			DFL2FormBean surveyForm = dfl2FormInstanceService.loadFormBeanByID(Long.valueOf(surveyFormID), null, request.getLocale());
			if (surveyForm == null || !"1".equals(surveyForm.getIsEnabled())) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "缓存中未发现该问卷(" + surveyFormID + ")表单,请确认问卷已经被启用");
				return "error";
			}
			// Same record filter as surveyLoad. A task with no saved survey row gets a warning
			// page instead of an empty form.
			String limitsExpr = "";
			if (campaignBean != null && taskBean != null) {
				limitsExpr = "CAMPAIGN_ID='" + campaignBean.getCampaignID() + "' AND TASK_ID='" + taskBean.getTaskID() + "'";
			}
			if (instObj != null && instObj.getCurTask() != null) {
				limitsExpr = "INST_ID='" + instObj.getInstID() + "' AND TASK_ID='" + instObj.getCurTask().getTaskID() + "'";
			}
			List<DFL2FormRecordBean> surveyRecords = dfl2FormInstanceService.getFormRecords(surveyForm, limitsExpr);
			if (surveyRecords == null || surveyRecords.size() == 0) {
				request.setAttribute("PAGE_WARN_MESSAGE", "该任务在问卷(" + surveyForm.getFormName() + ")中没有对应的调查问卷");
				return "warning";
			}
			Map<String, String> custValueMap = new HashMap<String, String>();
			String custID = null;
			if (taskBean != null) {
				custID = taskBean.getCustID();
			} else if (instObj.getCurTask() != null) {
				custID = instObj.getCurTask().getCustID();
			}
			if (!Tools.isBlank(custID)) {
				DFL2TableBean custTable = dfl2FormInstanceService.loadTableBean(null, "TBL_CUSTOMER", request.getLocale());
				if (custTable != null) {
					DFL2FormRecordBean custRecord = dfl2FormInstanceService.getFormRecordByPK(custTable.getTableCode(), custTable.getPKFieldBean().getFieldCode(), custTable.getPKFieldBean().getDataType(), custTable.getUnVirtualVisibleFieldList(), custID);
					// The loop condition checks custRecord for null, so a missing customer row
					// leaves custValueMap empty. The description is filled one field at a time
					// before that field's value is chosen by the same coded-field rule as
					// surveyLoad.
					for (int iIdx = 0; custRecord != null && iIdx < custRecord.getFieldList().size(); iIdx++) {
						DFL2FieldBean custField = custRecord.getFieldList().get(iIdx);
						DFL2Util.fillFieldValueDesc(custRecord, custField, request.getLocale());
						if (custRecord != null) {
							if (!Tools.isBlank(custField.getRefTableCode())) {
								custValueMap.put(custField.getFieldCode(), custField.getValueDesc());
							} else if ("select".equals(custField.getShowType()) || "radio".equals(custField.getShowType())|| "checkbox".equals(custField.getShowType()) || "tree".equals(custField.getShowType())) {
								custValueMap.put(custField.getFieldCode(), custField.getValueDesc());
							} else {
								custValueMap.put(custField.getFieldCode(), custField.getValue());
							}
						}
					}
				}
			}
			// Data-record values are added after customer values and overwrite them when field
			// codes clash.
			if (taskBean != null && !Tools.isBlank(taskBean.getDataID()) && campaignBean.getDataFormID() != null) {
				String dataID = taskBean.getDataID().trim();
				DFL2FormBean dataForm = dfl2FormInstanceService.loadFormBeanByID(campaignBean.getDataFormID(), null, request.getLocale());
				if (dataForm != null) {
					DFL2FormRecordBean dataRecord = dfl2FormInstanceService.getFormRecordByPK(dataForm.getTableBean().getTableCode(), dataForm.getTableBean().getPKFieldBean().getFieldCode(), dataForm.getTableBean().getPKFieldBean().getDataType(), dataForm.getTableBean().getUnVirtualVisibleFieldList(), dataID);
					for (int iIdx = 0; dataRecord != null && iIdx < dataRecord.getFieldList().size(); iIdx++) {
						DFL2FieldBean dataField = dataRecord.getFieldList().get(iIdx);
						DFL2Util.fillFieldValueDesc(dataRecord, dataField, request.getLocale());
						if (dataRecord != null) {
							if (!Tools.isBlank(dataField.getRefTableCode())) {
								custValueMap.put(dataField.getFieldCode(), dataField.getValueDesc());
							} else if ("select".equals(dataField.getShowType()) || "radio".equals(dataField.getShowType())|| "checkbox".equals(dataField.getShowType()) || "tree".equals(dataField.getShowType())) {
								custValueMap.put(dataField.getFieldCode(), dataField.getValueDesc());
							} else {
								custValueMap.put(dataField.getFieldCode(), dataField.getValue());
							}
						}
					}
				}
			}
			// The last matching row is shown, as in surveyLoad, with descriptions filled for every
			// form item.
			DFL2FormRecordBean surveyRecord = surveyRecords.get(surveyRecords.size() - 1);
			DFL2Util.fillItemValueDesc(surveyRecord, surveyForm.getFormItemList(), request.getLocale());
			Map<Long, String> surveyQueRemarkMap = survey2Service.getSurveyQuestionRemark(surveyRecord.getRecordID());
			Map<Long, Map<String, String>> surveyOptRemarkMap = survey2Service.getSurveyOptionRemark(surveyRecord.getRecordID());
			if (surveyForm.getFormItemList() != null && surveyForm.getFormItemList().size() > 0) {
				for (int iIdx = 0; iIdx < surveyForm.getFormItemList().size(); iIdx++) {
					// Unlike surveyLoad, this changes the form bean's own item objects, filling
					// parameters in their names and setting extensions and remarks on them
					// directly.
					DFL2FormItemBean question = surveyForm.getFormItemList().get(iIdx);
					question.setItemName(DFL2Util.localParseParamsFromMap(question.getItemName(), custValueMap));
					if (question.getFieldBean().getQuestionExt() == null) {
						Survey2QuestionExtBean questionExt = survey2Service.getQuestionExtBeanByFieldID(question.getFieldBean().getId());
						question.getFieldBean().setQuestionExt(questionExt);
					}
					if (question.getFieldBean().getQuestionExt() != null && surveyQueRemarkMap != null) {
						question.getFieldBean().getQuestionExt().setQuestionRemark(surveyQueRemarkMap.get(question.getFieldBean().getId()));
					}
					List<DFL2OptionBean> optionList = surveyRecord.getFieldByCode(question.getFieldCode()).getOptionList();
					if (optionList != null && optionList.size() > 0) {
						for (int iOptIdx = 0; iOptIdx < optionList.size(); iOptIdx++) {
							DFL2OptionBean option = optionList.get(iOptIdx);
							if (option.getOptionExt() == null) {
								Survey2OptionExtBean optionExt = survey2Service.getOptionExtBean(question.getFieldBean().getId(), option.getId());
								option.setOptionExt(optionExt);
							}
							// An option remark is set only when the saved remarks hold an entry
							// for this question's field ID.
							if (option.getOptionExt() != null && surveyOptRemarkMap != null && surveyOptRemarkMap.get(question.getFieldBean().getId()) != null) {
								option.getOptionExt().setOptionRemark(surveyOptRemarkMap.get(question.getFieldBean().getId()).get(option.getId()));
							}
						}
					}
					// Multi-option tree questions get tree XML built from the saved value, under
					// the same <fieldCode>_treeXML attribute the load views use.
					if ("tree".equals(question.getFieldBean().getShowType()) && question.getFieldBean().getQuestionExt() != null && Survey2Constants.QUESTION_TYPE_MULTI_OPTION.intValue() == question.getFieldBean().getQuestionExt().getQuestionType()) {
						String fieldValue = surveyRecord.getFieldValueByCode(question.getFieldCode());
						request.setAttribute(question.getFieldCode() + "_treeXML", TreeUtil.getOptionTreeXML(null, optionList, fieldValue));
					}
				}
			}
			// The page gets the form definition and the saved record.
			request.setAttribute("surveyForm", surveyForm);
			request.setAttribute("surveyRecord", surveyRecord);
			return "success";
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 获取起止题目之间的题目列表（不含起止题目）
	 * @param surveyToken 调查数据缓存
	 * @param startQuestion 起始题目
	 * @param endQuestion 结束题目，为空时取起始题目之后的全部题目
	 * @return 题目列表
	 * @throws Exception
	 */
	private List<DFL2FormItemBean> getQuestionList(Survey2Token surveyToken, DFL2FormItemBean startQuestion, DFL2FormItemBean endQuestion) throws Exception {
		List<DFL2FormItemBean> questionList = new ArrayList<DFL2FormItemBean>();
		// A null token, an empty question list or a null start gives an empty list.
		if (surveyToken == null || surveyToken.getQuestionList() == null || surveyToken.getQuestionList().size() == 0 || startQuestion == null) {
			return questionList;
		}
		// Selection is by seqNum, strictly between the two questions and excluding both. For
		// example, with seqNums 1 to 6, start 2 and end 5 give 3 and 4; with no end they give 3 to
		// 6. The result follows the token's list order.
		for (int iIdx = 0; iIdx < surveyToken.getQuestionList().size(); iIdx++) {
			DFL2FormItemBean currQuestion = surveyToken.getQuestionList().get(iIdx);
			if (endQuestion != null) {
				if (currQuestion.getSeqNum() > startQuestion.getSeqNum() && currQuestion.getSeqNum() < endQuestion.getSeqNum()) {
					questionList.add(currQuestion);
				}
			} else if (currQuestion.getSeqNum() > startQuestion.getSeqNum()) {
				questionList.add(currQuestion);
			}
		}
		return questionList;
	}
	
	/**
	 * 问题清理：清空题目答案及备注
	 * @param surveyToken 调查数据缓存
	 * @param question 待清理的题目
	 * @throws Exception
	 */
	private void questionClean(Survey2Token surveyToken, DFL2FormItemBean question) throws Exception {
		// A null token or question does nothing.
		if (surveyToken == null || question == null) {
			return;
		}
		// The value is cleared on the question and in questionValueMap alike, so later rule
		// evaluation sees the question as unanswered.
		question.getFieldBean().setValue("");
		surveyToken.getQuestionValueMap().put(question.getFieldCode(), question.getFieldBean().getValue());
		if (question.getFieldBean().getQuestionExt() != null) {
			question.getFieldBean().getQuestionExt().setQuestionRemark("");
		}
		// Option remarks are cleared only for radio and checkbox questions, because the submit
		// paths set option remarks only for those show types.
		if (("radio".equals(question.getFieldBean().getShowType()) || "checkbox".equals(question.getFieldBean().getShowType())) && question.getFieldBean().getOptionList() != null && question.getFieldBean().getOptionList().size() > 0) {
			for (int iIdx = 0; iIdx < question.getFieldBean().getOptionList().size(); iIdx++) {
				DFL2OptionBean currOption = question.getFieldBean().getOptionList().get(iIdx);
				if (currOption.getOptionExt() != null) {
					currOption.getOptionExt().setOptionRemark("");
				}
			}
		}
	}
	
}

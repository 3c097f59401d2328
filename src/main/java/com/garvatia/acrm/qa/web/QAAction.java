/*
 * Serves the quality-inspection pages for two kinds of source, a process instance ("inst") or a
 * campaign task ("task"), named by the qaSrc and srcID request parameters. qaFrame works out which
 * inspection form applies. qaLoad and qaDetail gather the saved inspection, its form record, its
 * remarks and the form's class tree, and qaLoad also gathers calls and agents. qaSubmit scores the
 * posted answers, saves the inspection and marks the source as inspected, while qaInstList and
 * loadSearchFormItem back the search screen. Each action reads the current HttpServletRequest from
 * the ActionContext and passes results to the view only as request attributes;
 * setChildItemClassList is the shared tree walk that builds the lookup maps both the loading and
 * the scoring paths rely on.
 */
package com.garvatia.acrm.qa.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.campaign2.model.beans.Campaign2Bean;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.garvatia.acrm.interaction.call.model.CallBean;
import com.garvatia.acrm.interaction.call.service.ICallService;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.service.IInteractionService;
import com.garvatia.acrm.qa.model.beans.QAInstanceBean;
import com.garvatia.acrm.qa.services.IQAService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * 质检action类
 * 
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class QAAction extends ActionSupport{
	private static final long serialVersionUID = -6548505266685475194L;
	// Service collaborators, populated through the setters below; the action methods call them
	// directly, so each must be set before a request is handled.
	private IQAService qaService = null;
	private IInteractionService interactionService = null;
	private ICallService callService = null;
	private IAccreditService accreditService = null;
	private IBPM2DataService bpm2DataService = null;
	private IBPM2DefinitionService bpm2DefinitionService = null;
	private ICampaign2Service campaign2Service = null;
	private IDFL2FormService dfl2FormService = null;
	private IDFL2FormInstanceService dfl2FormInstanceService = null;
	public IQAService getQaService() {
		return qaService;
	}
	public void setQaService(IQAService qaService) {
		this.qaService = qaService;
	}
	public IInteractionService getInteractionService() {
		return interactionService;
	}
	public void setInteractionService(IInteractionService interactionService) {
		this.interactionService = interactionService;
	}
	public ICallService getCallService() {
		return callService;
	}
	public void setCallService(ICallService callService) {
		this.callService = callService;
	}
	public IAccreditService getAccreditService() {
		return accreditService;
	}
	public void setAccreditService(IAccreditService accreditService) {
		this.accreditService = accreditService;
	}
	
	public IBPM2DataService getBpm2DataService() {
		return bpm2DataService;
	}
	public void setBpm2DataService(IBPM2DataService bpm2DataService) {
		this.bpm2DataService = bpm2DataService;
	}
	public IBPM2DefinitionService getBpm2DefinitionService() {
		return bpm2DefinitionService;
	}
	public void setBpm2DefinitionService(
			IBPM2DefinitionService bpm2DefinitionService) {
		this.bpm2DefinitionService = bpm2DefinitionService;
	}
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}
	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}
	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}
	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}
	// Resolves the inspection form ID for the frame page. For "inst" it comes from the instance's
	// process definition and for "task" from the task's campaign, and either one replaces any
	// qaFormID parameter; for other qaSrc values the parameter is kept. If it is still blank, the
	// form of an inspection already saved for this source is used. Returns "warning" rather than
	// ERROR when the business exists but has no form configured.
	public String qaFrame() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		String qaSrc = request.getParameter("qaSrc");
		String srcID = request.getParameter("srcID");
		String qaFormID = request.getParameter("qaFormID");
		
		// qaSrc and srcID are required; qaFormID is optional here because it can be derived below.
		if(Tools.isBlank(qaSrc)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaSrc"}));
			return ERROR;
		}
		if(Tools.isBlank(srcID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"srcID"}));
			return ERROR;
		}
		try {
			if("inst".equals(qaSrc)) {
				BPM2InstancePO instObj = bpm2DataService.getProcessInst(srcID);
				if(instObj == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "[instID="+srcID+"]的案例不存在");
					return ERROR;
				}
				// The definition is looked up by the instance's definition key, not by srcID.
				BPM2DefinitionPO defPO = bpm2DefinitionService.getDefinitionByKey(instObj.getDefKey());
				if(defPO == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "流程:"+instObj.getDefKey()+"不存在");
					return ERROR;
				}
				if(defPO.getQaFormID() == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "尚未为该流程业务设置质检表单");
					return "warning";
				}
				qaFormID = defPO.getQaFormID().toString();
			}else if("task".equals(qaSrc)) {
				Campaign2TaskBean taskBean = campaign2Service.getCampaignTask(srcID);
				if(taskBean == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "[taskID="+srcID+"]的活动任务不存在");
					return ERROR;
				}
				Campaign2Bean campaignBean = campaign2Service.getCampaign(taskBean.getCampaignID());
				if(campaignBean == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "活动:"+taskBean.getCampaignID()+"不存在");
					return ERROR;
				}
				if(campaignBean.getQaFormID() == null) {
					request.setAttribute("PAGE_WARN_MESSAGE", "尚未为该活动业务设置质检表单");
					return "warning";
				}
				// campaignID becomes an attribute only on the task path.
				request.setAttribute("campaignID", campaignBean.getCampaignID());
				qaFormID = campaignBean.getQaFormID().toString();
			}
			// The inst and task branches above either return or assign the form's ID, so this
			// lookup serves other qaSrc values sent without a qaFormID parameter.
			if(Tools.isBlank(qaFormID)) {
				//判断是否是修改，如果是修改则从质检实例中取质检表单ID
				QAInstanceBean qaInstance = qaService.getQAInstance(qaSrc, srcID);
				if(qaInstance != null && qaInstance.getFormID() != null) {
					qaFormID = qaInstance.getFormID().toString();
				}
			}
			if(Tools.isBlank(qaFormID)) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "质检表单ID[qaFormID]为空，无法加载质检信息");
				return ERROR;
			}
			
			request.setAttribute("qaFormID", qaFormID);
		}catch(Exception ex) {
			
			// Any service failure is reported as its message on the error page instead of
			// propagating.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}

	// Prepares the editable inspection page and, unlike qaFrame, requires qaFormID as a parameter.
	// A missing saved inspection is replaced by an empty QAInstanceBean so the view always has an
	// object. An empty or missing interaction list only sets PAGE_ERROR_MESSAGE while loading goes
	// on, so the form is still rendered alongside the message.
	public String qaLoad() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		String qaSrc = request.getParameter("qaSrc");
		String srcID = request.getParameter("srcID");
		String qaFormID = request.getParameter("qaFormID");
		
		if(Tools.isBlank(qaSrc)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaSrc"}));
			return ERROR;
		}
		if(Tools.isBlank(srcID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"srcID"}));
			return ERROR;
		}
		if(Tools.isBlank(qaFormID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaFormID"}));
			return ERROR;
		}
		
		try {
			QAInstanceBean qaInstance = qaService.getQAInstance(qaSrc, srcID);
			if(qaInstance == null) {
				qaInstance = new QAInstanceBean();
			}
			request.setAttribute("qaInstance", qaInstance);
			List<InteractionBean> interactionList = null;
			// Instances use their "call" interactions and tasks use the campaign service's
			// interactions for the task; any other qaSrc leaves the list null.
			if("inst".equals(qaSrc)) {
				interactionList = interactionService.getInteractionsByInstID(srcID, "call",null);
			}else if("task".equals(qaSrc)) {
				interactionList = campaign2Service.getInteractionsByTaskID(srcID);
			}
			if(interactionList == null || interactionList.size() == 0) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "没有沟通记录，无法进行质检！");
			}
			List<CallBean> callList = new ArrayList<CallBean>();
			List<UserBean> userList = new ArrayList<UserBean>();
			// Builds two lists from the interactions: the call behind each one, skipped when none
			// exists, and the distinct creators. userMap deduplicates by user ID, so an agent who
			// handled three calls appears once, in first-seen order.
			if(interactionList != null && interactionList.size() > 0) {
				Map<String,String> userMap = new HashMap<String,String>();
				for(int idx=0;idx<interactionList.size();idx++) {
					InteractionBean interaction = interactionList.get(idx);
					CallBean callBean = callService.getCallByInteractionID(interaction.getInteractionID());
					if(callBean != null) {
						// Fills the item descriptions of the call's own interaction bean before it
						// reaches the view.
						callBean.getInteractionBean().fillItemDesc();
						callList.add(callBean);
					}
					
					UserBean userBean = accreditService.getUser(interaction.getCreateBy());
					if(userBean != null && userMap.get(userBean.getUserID()) == null) {
						userMap.put(userBean.getUserID(), userBean.getUserID());
						userList.add(userBean);
					}
				}
				
				
				// Both lists become attributes only when interactions exist; otherwise callList
				// and userList are absent from the request.
				request.setAttribute("callList", callList);
				request.setAttribute("userList", userList);
			}
			
			// Long.valueOf throws NumberFormatException on a non-numeric qaFormID, and the catch
			// below turns that into an error page.
			DFL2FormBean qaFormBean = dfl2FormInstanceService.loadFormBeanByID(Long.valueOf(qaFormID), null, request.getLocale());
			if(qaFormBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "缓存中未发现该质检("+qaFormID+")表单,请确认质检表单是否已被启用");
				return ERROR;
			}
			request.setAttribute("qaFormBean", qaFormBean);
			
			//取质检表单记录
			DFL2FormRecordBean qaRecord = null;
			// With no saved qaID a blank record is built from the form's used fields; otherwise
			// the stored record is read with the qaID as its primary key.
			if(Tools.isBlank(qaInstance.getQaID())) {
				qaRecord = new DFL2FormRecordBean();
				qaRecord.setFieldList(qaFormBean.getUserdFieldList());
			}else {
				qaRecord = dfl2FormInstanceService.getFormRecordByPK(qaFormBean,qaInstance.getQaID(),null);
			}
			
			// Adds display descriptions for the record's item values from the form's items, in the
			// request locale.
			DFL2Util.fillItemValueDesc(qaRecord, qaFormBean.getFormItemList(), request.getLocale());
			
			request.setAttribute("qaRecord", qaRecord);
			
			// Remarks are read by the record's ID and come back as a map from a Long key to remark
			// text, the same shape qaSubmit saves.
			Map<Long,String> qaRemarkMap = qaService.getQAQuestionRemark(qaRecord.getRecordID());
			request.setAttribute("qaRemarkMap", qaRemarkMap);
			
			// A form with no root classes cannot be laid out, so it is raised as an exception and
			// reported through the catch block.
			List<DFL2FormItemClassBean> itemClassList = qaFormBean.getItemClassList();
			if(itemClassList == null || itemClassList.size() == 0) {
				throw new Exception("质检表单["+qaFormBean.getFormName(request.getLocale())+"]没有表单分类，请设置表单分类");
			}
			
			Map<String,DFL2FormItemClassBean> itemClassMap = new HashMap<String,DFL2FormItemClassBean>();
			Map<String,List<DFL2FormItemBean>> itemListMapByClassID = new HashMap<String,List<DFL2FormItemBean>>();
			Map<String,Integer> itemCountMapByClassID = new HashMap<String,Integer>();
			// Starts at 0; the walk returns the deepest class level reached, for example 2 when
			// the root classes have children that have none.
			int itemClassTotalLevel = 0;
			//item分类获取子item分类
			itemClassTotalLevel = setChildItemClassList(qaFormBean,"0",itemClassList,itemClassMap,itemListMapByClassID,itemCountMapByClassID, itemClassTotalLevel);
			
			// These are the same root beans the walk has just given their children, so the whole
			// tree can be rendered from this list.
			request.setAttribute("itemClassList", itemClassList);
			request.setAttribute("itemClassMap", itemClassMap);
			request.setAttribute("itemListMapByClassID", itemListMapByClassID);
			request.setAttribute("itemCountMapByClassID", itemCountMapByClassID);
			request.setAttribute("itemClassTotalLevel", itemClassTotalLevel);
		}catch(Exception ex) {
			
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}
	// Scores a posted inspection and saves it. For each item the request carries <fieldCode>_score
	// and <fieldCode>_remark. Scores are written into the form's field beans and remarks into
	// qaRemarkMap, and only non-blank numeric scores count towards totals. After qaService saves,
	// the source process instance or campaign task gets qaResult "1".
	public String qaSubmit() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		// The session token supplies the user recorded as creator and as the saving user.
		AuthorToken authorToken = (AuthorToken) request
		.getSession().getAttribute(
				"SESSION_AUTHOR_TOKEN");
		String qaSrc = request.getParameter("qaSrc");
		String srcID = request.getParameter("srcID");
		String qaFormID = request.getParameter("qaFormID");
		String agentID = request.getParameter("agentID");
		String generalRemark = request.getParameter("generalRemark");
		
		if(Tools.isBlank(qaSrc)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaSrc"}));
			return ERROR;
		}
		if(Tools.isBlank(srcID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"srcID"}));
			return ERROR;
		}
		if(Tools.isBlank(qaFormID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaFormID"}));
			return ERROR;
		}
		// agentID, the person being inspected, is required only on submit.
		if(Tools.isBlank(agentID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", "[被质检人]不能为空");
			return ERROR;
		}
		try {
			DFL2FormBean qaFormBean = dfl2FormInstanceService.loadFormBeanByID(Long.valueOf(qaFormID), null, request.getLocale());
			if(qaFormBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "表单ID为["+qaFormID+"]的质检表单不存在");
				return ERROR;
			}
			request.setAttribute("qaFormBean", qaFormBean);
			List<DFL2FormItemClassBean> rootItemClassList = qaFormBean.getItemClassList();
			if(rootItemClassList == null || rootItemClassList.size() == 0) {
				throw new Exception("质检表单["+qaFormBean.getFormName(request.getLocale())+"]没有表单分类，请设置表单分类");
			}
			Map<String,DFL2FormItemClassBean> itemClassMap = new HashMap<String,DFL2FormItemClassBean>();
			Map<String,List<DFL2FormItemBean>> itemListMapByClassID = new HashMap<String,List<DFL2FormItemBean>>();
			
			//item分类获取子item分类
			setChildItemClassList(qaFormBean,"0",rootItemClassList,itemClassMap,itemListMapByClassID,null,null);
			// Null for the count map and level turns that bookkeeping off in the walk, which here
			// only has to collect every class and its items. The map's values span all levels of
			// the tree, not only the roots. They are sorted by the class bean's natural ordering
			// to fix a processing order that HashMap leaves undefined.
			List<DFL2FormItemClassBean> itemClassList = new ArrayList<DFL2FormItemClassBean>(itemClassMap.values());
			Collections.sort(itemClassList);
			// Running totals across all classes: totalScore adds each class's contribution,
			// totalValidItemSize counts numeric scores, and hasUnweightedClass switches the final
			// formula when any class has classCode "0".
			Float totalScore = 0F;
			int totalValidItemSize = 0;
			Boolean hasUnweightedClass = false;
			Map<Long,String> qaRemarkMap = new HashMap<Long,String>();
			for(int iClassIdx=0;iClassIdx<itemClassList.size();iClassIdx++) {
				DFL2FormItemClassBean itemClassBean = itemClassList.get(iClassIdx);
				List<DFL2FormItemBean> itemList = itemListMapByClassID.get(itemClassBean.getId());
				Float fltTotalClassScore = 0F;
				int classTotalValidItemSize = 0;
				for(int iItemIdx=0;iItemIdx<itemList.size();iItemIdx++) {
					DFL2FormItemBean itemBean = itemList.get(iItemIdx);
					// The field bean is found by item code in the form's used-field map and
					// receives the trimmed posted score, so the saved record holds the input even
					// when it is not numeric.
					DFL2FieldBean field = qaFormBean.getUserdFieldMapByCode().get(itemBean.getFieldCode());
					String score = request.getParameter(itemBean.getFieldCode()+"_score");
					if(score != null) {
						score = score.trim();
					}
					field.setValue(score);
					
					String remark = request.getParameter(itemBean.getFieldCode()+"_remark");
					if(remark != null) {
						remark = remark.trim();
					}
					// Every item gets a remark entry keyed by its field ID, passed through
					// Tools.formatStringOutput even when no remark was posted.
					qaRemarkMap.put(itemBean.getFieldBean().getId(), Tools.formatStringOutput(remark));
					// Blank or non-numeric scores are stored but not counted: with posted scores
					// "8" and "" the class sum is 8 and its valid count is 1.
					if(!Tools.isBlank(score) && Tools.validateNumber(score)) {
						fltTotalClassScore += Float.parseFloat(score);
						classTotalValidItemSize++;
						totalValidItemSize++;
					}
				}
				// A classCode other than "0" is read as a numeric weight. The class score is the
				// average of the class's valid items, or 0 when none are valid, multiplied by the
				// product of the codes of each ancestor and of the class itself, skipping codes
				// equal to "0". A non-numeric code makes Float.valueOf throw, which ends in ERROR.
				if(!"0".equals(itemClassBean.getClassCode())) {
					Float fltClassScore = 0F;
					if(classTotalValidItemSize != 0) {
						fltClassScore = fltTotalClassScore/classTotalValidItemSize;
					}
					Float weight = 1F;
					
					// Class IDs grow by two characters per level, so prefixes of length 2, 4, and
					// so on name the ancestors and finally the class itself, each looked up in
					// itemClassMap. Example: class "0102" with code "0.5" under "01" with code
					// "0.6", item scores 80 and 90: average 85, weight 0.6 times 0.5 = 0.3,
					// contribution 25.5.
					int nNodeLen = 0,nLevel = 1;
					String currClassID = null;
					DFL2FormItemClassBean currItemClassBean = null;
					while((nNodeLen = 2*nLevel) <= itemClassBean.getId().length()) {
						currClassID =  itemClassBean.getId().substring(0, nNodeLen);
						currItemClassBean = itemClassMap.get(currClassID);
						if(!"0".equals(currItemClassBean.getClassCode())) {
							weight *= Float.valueOf(currItemClassBean.getClassCode());
						}
						nLevel++;
					}
					
					Float fltRealClassScore = fltClassScore * weight;
					//判断是否存在权重为0的分类，如果存在计算方法将与不存在的计算方式不同
					totalScore += fltRealClassScore;
				}else {
					// An unweighted class adds the raw sum of its valid scores rather than an
					// average.
					totalScore += fltTotalClassScore;
					hasUnweightedClass = true;
					
				}
				
			}
			// When any class is unweighted, the whole accumulated total, weighted contributions
			// included, is divided by the valid item count across all classes. Example: a lone
			// unweighted class scored 7 and 9 gives 16 / 2 = 8.0, and no valid items gives 0. The
			// result is then rounded half-up to two decimals, so 84.666 becomes 84.67.
			if(hasUnweightedClass) {
				if(totalValidItemSize == 0) {
					totalScore = 0F;
				}else {
					totalScore = totalScore/totalValidItemSize;
				}
			}
			//四舍五入
			totalScore = new BigDecimal(totalScore).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			
			//判断是否是修改，不存在质检实例则新建
			QAInstanceBean qaInstance = qaService.getQAInstance(qaSrc, srcID);
			// A first submission creates the instance with creator, time and source identity; a
			// resubmission keeps those and overwrites only the form, agent, total score and
			// general remark below.
			if(qaInstance == null) {
				qaInstance = new QAInstanceBean();				
				qaInstance.setCreateTime(new Date());
				qaInstance.setCreateBy(authorToken.getUserID());
				qaInstance.setQaSrc(qaSrc);
				qaInstance.setSrcID(srcID);
			}
			qaInstance.setFormID(qaFormBean.getId());
			qaInstance.setAgentID(request.getParameter("agentID"));
			qaInstance.setTotalScore(totalScore);
			qaInstance.setGeneralRemark(generalRemark);
			
			//修改
			String oldRecordID = null;
			// For an existing inspection, the old record is found with the filter "<pk field
			// code>=<qaID converted for the key's data type>" and the first match's record ID is
			// passed on. oldRecordID stays null when there is no qaID or no match.
			if(!Tools.isBlank(qaInstance.getQaID())) {
				//根据recordID取质检表单值
				String limitsExpr = qaFormBean.getTableBean().getPKFieldBean().getFieldCode() + "="
				+ DFL2Util.convertValueForJDBC(qaFormBean.getTableBean().getPKFieldBean().getDataType(), qaInstance.getQaID());
				
				List<DFL2FormRecordBean> recordList = dfl2FormInstanceService.getFormRecords(qaFormBean,limitsExpr);
				if(recordList != null && recordList.size() > 0) {
					oldRecordID =  recordList.get(0).getRecordID();
				}
			}
			
			
			// qaService receives the form bean, now holding the posted scores, along with the
			// instance, the remarks, the saving user and any previous record ID.
			qaService.saveOrUpdateQARecord(qaFormBean, qaInstance, qaRemarkMap, authorToken.getUserID(), oldRecordID);
			//更新质检状态
			if("inst".equals(qaSrc)) {
					BPM2InstancePO instObj = bpm2DataService.getProcessInst(srcID);
					instObj.setQaResult("1");
					bpm2DataService.modifyProcessInst(instObj);
			}else if("task".equals(qaSrc)) {
				Campaign2TaskBean taskBean = campaign2Service.getCampaignTask(srcID);
				taskBean.setQaResult("1");
				campaign2Service.modifyCampaignTask(taskBean);
			}
		}catch(Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}
	// Read-only counterpart of qaLoad that builds the same instance, form, record, remark and
	// class-tree attributes but no call or user lists. When no inspection exists yet for the
	// source it returns the "load" result instead.
	public String qaDetail() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		String qaSrc = request.getParameter("qaSrc");
		String srcID = request.getParameter("srcID");
		String qaFormID = request.getParameter("qaFormID");
		
		if(Tools.isBlank(qaSrc)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaSrc"}));
			return ERROR;
		}
		if(Tools.isBlank(srcID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"srcID"}));
			return ERROR;
		}
		if(Tools.isBlank(qaFormID)) {
			request.setAttribute("PAGE_ERROR_MESSAGE", getText("common.validate.error.paramNotNull", new String[]{"qaFormID"}));
			return ERROR;
		}
		
		try {
			QAInstanceBean qaInstance = qaService.getQAInstance(qaSrc, srcID);
			if(qaInstance == null) {
				return "load";
			}
			request.setAttribute("qaInstance", qaInstance);
			
			DFL2FormBean qaFormBean = dfl2FormInstanceService.loadFormBeanByID(Long.valueOf(qaFormID), null, request.getLocale());
			if(qaFormBean == null) {
				request.setAttribute("PAGE_ERROR_MESSAGE", "缓存中未发现该质检("+qaFormID+")表单,请确认质检表单是否已被启用");
				return ERROR;
			}
			request.setAttribute("qaFormBean", qaFormBean);
			
			//取质检表单记录
			DFL2FormRecordBean qaRecord = null;
			// An instance without a qaID still gets a blank record from the form's used fields, so
			// the view always has a record.
			if(Tools.isBlank(qaInstance.getQaID())) {
				qaRecord = new DFL2FormRecordBean();
				qaRecord.setFieldList(qaFormBean.getUserdFieldList());
			}else {
				qaRecord = dfl2FormInstanceService.getFormRecordByPK(qaFormBean,qaInstance.getQaID(),null);
			}
			
			DFL2Util.fillItemValueDesc(qaRecord, qaFormBean.getFormItemList(), request.getLocale());
			
			request.setAttribute("qaRecord", qaRecord);
			Map<Long,String> qaRemarkMap = qaService.getQAQuestionRemark(qaRecord.getRecordID());
			request.setAttribute("qaRemarkMap", qaRemarkMap);
			
			List<DFL2FormItemClassBean> itemClassList = qaFormBean.getItemClassList();
			if(itemClassList == null || itemClassList.size() == 0) {
				throw new Exception("质检表单["+qaFormBean.getFormName(request.getLocale())+"]没有表单分类，请设置表单分类");
			}
			
			Map<String,DFL2FormItemClassBean> itemClassMap = new HashMap<String,DFL2FormItemClassBean>();
			Map<String,List<DFL2FormItemBean>> itemListMapByClassID = new HashMap<String,List<DFL2FormItemBean>>();
			Map<String,Integer> itemCountMapByClassID = new HashMap<String,Integer>();
			int itemClassTotalLevel = 0;
			//item分类获取子item分类
			itemClassTotalLevel = setChildItemClassList(qaFormBean,"0",itemClassList,itemClassMap,itemListMapByClassID,itemCountMapByClassID, itemClassTotalLevel);
			
			request.setAttribute("itemClassList", itemClassList);
			request.setAttribute("itemClassMap", itemClassMap);
			request.setAttribute("itemListMapByClassID", itemListMapByClassID);
			request.setAttribute("itemCountMapByClassID", itemCountMapByClassID);
			request.setAttribute("itemClassTotalLevel", itemClassTotalLevel);
		}catch(Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return ERROR;
		}
		return SUCCESS;
	}
	  // Drives the inspection search screen, bounded by the forms the user may use, which are
	  // fetched with the "add" argument. With operFlag "init" it only prepares defaults and choice
	  // lists and returns "search"; otherwise it runs a paged query and returns "list".
	  public String qaInstList()  throws Exception {
	    	
	    	HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
	    	AuthorToken authorToken = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
	    	
	    	
	    	String operFlag = request.getParameter("operFlag");
	    	
	    	try {
	    		List<DFL2FormBean> qaFormList = qaService.getUserAllQAFormList(authorToken.getUserID(),"add",null);
	    		if("init".equals(operFlag)) {
	    			// The default range is the last seven days up to today, computed in the fixed
	    			// GMT+8 zone and formatted yyyy-MM-dd; Calendar handles crossings of month and
	    			// year ends.
	    			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");   
	        		Calendar curCalTime = Calendar.getInstance(timeZone);
	    			
	        		curCalTime.setTime(new Date());
	    			String toTime = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
	    			curCalTime.add(Calendar.DAY_OF_MONTH, -7);
	    			String fromTime = DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
	    			
	    			request.setAttribute("fromTime", fromTime);
	    			request.setAttribute("toTime", toTime);
	    			
	    			request.setAttribute("qaFormList", qaFormList);
	    			
	    			//取业务
	    			List<BPM2DefinitionPO> defList = accreditService.getUserAllBusinesses(authorToken.getUserID(),"bpm2");
	    			request.setAttribute("defList", defList);
	    			
	    			// The same accreditation call with "campaign2" yields the user's campaigns,
	    			// where "bpm2" yielded process definitions.
	    			List<Campaign2Bean> campaignList = accreditService.getUserAllBusinesses(authorToken.getUserID(),"campaign2");
	    			request.setAttribute("campaignList", campaignList);
	    			
	    			return "search";
	    		}
	    		else {
	    		
	    		// The Pager is built from the request, handed to the query, and then exposed to
	    		// the view as "pager".
	    		Pager pager = new Pager(request);
	    		
	    		String qaFormID = request.getParameter("qaFormID");
	    		// A requested form must be one of the permitted forms, checked against every ID in
	    		// the list. When it passes, the list is replaced by that single form loaded again
	    		// from the form service, which narrows the query to it.
	    		if(!Tools.isBlank(qaFormID)) {
	    		
	    			boolean permitted = false;
	    			for(DFL2FormBean permittedForm : qaFormList) {
	    				if(Long.valueOf(qaFormID).equals(permittedForm.getId())) {
	    					permitted = true;
	    				}
	    			}
	    			if(!permitted) {
	    				request.setAttribute("PAGE_ERROR_MESSAGE", "质检表单ID[qaFormID]无效");
	    				return "error";
	    			}
	    			qaFormList.clear();
	    			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(qaFormID));
		    		qaFormList.add(formBean);
	    		}
	    		
	    		String qaSrc = request.getParameter("qaSrc");
	    		String busiKey = request.getParameter("busiKey");
	    		String agentID = request.getParameter("agentID");
	    		String fromTime = request.getParameter("fromTime");
	    		String toTime = request.getParameter("toTime");
	    		
	    		List<DFL2TableBean> tableList = new ArrayList<DFL2TableBean>();
	    		Map<Long,List<DFL2FormItemBean>> queryItemMapByTableID = new HashMap<Long,List<DFL2FormItemBean>>();
	    			
	    		// An optional dataFormID adds query conditions: that form's items are filled with
	    		// values from the request and registered under the form's table ID, and the table
	    		// itself is added to tableList.
	    		String dataFormID = request.getParameter("dataFormID");
	    		if(!Tools.isBlank(dataFormID)) {
	    			DFL2FormBean formBean = dfl2FormService.getFormBeanByID(Long.valueOf(dataFormID));
	    			List<DFL2FormItemBean> formItemList = dfl2FormService.getFormItemList(formBean.getId());
	    				
	    			formItemList = DFL2Util.fillQueryItemValue(formItemList,request,null,null);
	    			tableList.add(formBean.getTableBean());
		    		queryItemMapByTableID.put(formBean.getTableBean().getId(), formItemList);
	    		}
	    		
	    		
	    		
	    		// Without a qaFormID filter the query spans every form the user may use.
	    		List<QAInstanceBean> qaInstanceList = qaService.getQAInstances(qaFormList, qaSrc, busiKey, agentID, fromTime, toTime, tableList, queryItemMapByTableID, pager);
	    		
	    		if(qaInstanceList != null && qaInstanceList.size() > 0) {
	    			
	    			// Each row gets a display label for its source kind and the form name in the
	    			// request locale; the form is fetched once per row.
	    			for(int idx=0;idx<qaInstanceList.size();idx++) {
	    				QAInstanceBean qaInstance = qaInstanceList.get(idx);
	    				if("inst".equals(qaInstance.getQaSrc())) {
	    					qaInstance.setQaSrcDesc("案例");
	    				}else if("task".equals(qaInstance.getQaSrc())) {
	    					qaInstance.setQaSrcDesc("回访任务");
	    				}
	    				
	    				DFL2FormBean formBean = dfl2FormService.getFormBeanByID(qaInstance.getFormID());
	    				qaInstance.setFormName(formBean.getFormName(request.getLocale()));
	    			}
	    		}
	    		
	    		request.setAttribute("instanceList", qaInstanceList);
	    		request.setAttribute("pager", pager);
	    		
	    		return "list";
	    		
	    		}
	    	}catch(Exception ex){
	    		
	    		request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	    		return "error";
	    	}
	    	
	    }
	  // Supplies query fields for the chosen business. The table code is the data form code of the
	  // process definition named by busiKey for "inst", the fixed TBL_CUSTOMER for "task", and
	  // empty otherwise. Only the first search form found for that table is used, with each item's
	  // option list filled for the request locale; without a search form, queryItemList is not
	  // set.
	  public String loadSearchFormItem() throws Exception {
			
			HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
			String qaSrc = request.getParameter("qaSrc");
			String busiKey = request.getParameter("busiKey");
			String dataTableCode = "";
			try {
				if("inst".equals(qaSrc)) {
					BPM2DefinitionPO bpmPO = bpm2DefinitionService.getDefinitionByKey(busiKey);
					if(bpmPO != null) {
						dataTableCode = bpmPO.getDataFormCode();
					}
				}
				else if("task".equals(qaSrc)) {
					dataTableCode = "TBL_CUSTOMER";
				}
				//取查询表单
				List<DFL2FormBean> searchFormList = dfl2FormService.getFormListByTableCode(dataTableCode, "search");
				if(searchFormList != null && searchFormList.size() > 0) {
					//取第一个查询表单的查询字段
					List<DFL2FormItemBean> queryItemList =  dfl2FormService.getFormItemList(searchFormList.get(0).getId());
					if(queryItemList != null && queryItemList.size() > 0) {
						for(int iItemIdx=0;iItemIdx<queryItemList.size();iItemIdx++) {
							
							DFL2FormItemBean queryItem = queryItemList.get(iItemIdx);
							DFL2Util.fillItemOptionList(queryItem,null,request.getLocale());
						}
					}
					request.setAttribute("queryItemList", queryItemList);
				}
				
			}catch(Exception ex) {
				
				request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
				return ActionSupport.ERROR;
			}
			return ActionSupport.SUCCESS;
		}
	
	// Returns SUCCESS directly, so what is rendered depends only on the result mapping for this
	// action.
	public String qaInstExport() throws Exception {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		return ActionSupport.SUCCESS;
	}
	
	/**
	 * 设置表单分类的子分类
	 */
	private Integer setChildItemClassList(DFL2FormBean formBean, String parentID,List<DFL2FormItemClassBean> itemClassList,Map<String,DFL2FormItemClassBean> itemClassMap,Map<String,List<DFL2FormItemBean>> itemListMapByClassID,Map<String,Integer> itemCountMapByClassID,Integer itemClassLevel) throws Exception {
		// Depth-first walk of the class tree starting from itemClassList. For each class it stores
		// the class's items in itemListMapByClassID, adds the item count to the class and its
		// ancestors in itemCountMapByClassID, loads and attaches the child classes, registers the
		// class in itemClassMap and recurses. Any map may be null to skip that output, and a null
		// level skips depth tracking. Returns the deepest level reached, counting the given list
		// as itemClassLevel + 1.
		Integer totalLevel = itemClassLevel;
		if(itemClassList != null && itemClassList.size() > 0) {
			// A null or empty list returns the level unchanged, so a class without children adds
			// no depth.
			if(totalLevel != null) totalLevel++;
			for(int iIClaIdx=0;iIClaIdx<itemClassList.size();iIClaIdx++) {
				DFL2FormItemClassBean itemClassBean = itemClassList.get(iIClaIdx);
				List<DFL2FormItemBean> formItemList =  dfl2FormService.getFormItemListByClassID(formBean.getId(),itemClassBean.getId());
				if(itemListMapByClassID != null) {
					itemListMapByClassID.put(itemClassBean.getId(), formItemList);
				}
				if(itemCountMapByClassID != null) {
					int itemCount = 0;
					if(formItemList != null && formItemList.size() > 0) {
						itemCount = formItemList.size();
					}
					if(itemCount > 0) {
						
						int iLevel=0;
						
						// Counts roll up by ID prefix: 3 items in class "0102" add 3 to both "01"
						// and "0102", so a parent's count includes its own items and those of all
						// descendants.
						while(itemClassBean.getId().length() >= 2*(++iLevel)) {
							String newClassID = itemClassBean.getId().substring(0, 2*iLevel);
							int newItemCount = itemCount;
							if(itemCountMapByClassID.get(newClassID) != null) {
								newItemCount += itemCountMapByClassID.get(newClassID);
							}
							itemCountMapByClassID.put(newClassID, newItemCount);
						}
					}
				}
				String nextParentID = itemClassBean.getId();
				// Children are fetched by form ID with this class's ID as parent and attached to
				// the bean before it is stored and before the recursion gives them children of
				// their own.
				List<DFL2FormItemClassBean> childrens = dfl2FormService.getFormItemClassList(formBean.getId(), nextParentID);
				itemClassBean.setChildrens(childrens);
				if(itemClassMap != null) {
					itemClassMap.put(itemClassBean.getId(), itemClassBean);
				}
				
				if(childrens != null && childrens.size() > 0) {
					// The child call receives this list's level, itemClassLevel + 1, and its
					// result replaces totalLevel only when deeper; root classes at level 1 with
					// grandchildren yield 3.
					Integer childLevel =  setChildItemClassList(formBean,nextParentID,childrens,itemClassMap,itemListMapByClassID,itemCountMapByClassID,itemClassLevel == null ? null : itemClassLevel + 1);
					if(totalLevel != null && childLevel != null && childLevel > totalLevel) totalLevel = childLevel;
				}
			}
			return totalLevel;
		}else {
			return totalLevel;
		}
	
	
  }

	
}

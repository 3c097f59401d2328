/*
 * Serves the web requests of a CRM process engine. It opens and claims process tasks, searches
 * personal and pooled task lists, reassigns tasks, searches and exports process instances, and
 * runs instance operations such as repeat, upgrade, cancel and delete. It can also start instances
 * in bulk from rows of a data table. Each public String method reads parameters from the current
 * servlet request and the user's AuthorToken from the session attribute "SESSION_AUTHOR_TOKEN". It
 * calls the injected services, puts its results on the request as attributes and returns a result
 * name such as "success", "list" or "error" for the action mapping. Failures are usually reported
 * to the view through the "PAGE_ERROR_MESSAGE" attribute.
 */
package com.garvatia.acrm.bpm2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.accredit.model.beans.UserBean;
import com.garvatia.acrm.accredit.services.iface.IAccreditService;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.BPM2FormUtil;
import com.garvatia.acrm.bpm2.BPM2Util;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionActionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2InstancePO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskLogPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.bpm2.service.api.IBPM2FormDefineService;
import com.garvatia.acrm.bpm2.service.node.BaseNode;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.PairBean;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.data2.dexport.service.IData2ExportService;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.service.InteractionService;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Extending ActionSupport supplies getText, which processTask uses to build localized error
 * messages from resource keys with the form ID as argument.
 */
public class BPMServiceAction extends ActionSupport{

	private static final long serialVersionUID = -9049773990181023116L;
	/**
	 * A single static logger is shared by all requests; every method logs caught exceptions at
	 * error level, and several log their own start and end times at debug level.
	 */
	private static Logger logger=Logger.getLogger(BPMServiceAction.class);
	
	/**
	 * Every service field starts null and is filled through its setter before an action method
	 * runs; the action methods call these services without checking them for null.
	 */
	private IBPM2DefinitionService bpm2DefinitionService=null;
	private IBPM2DataService bpm2DataService=null;
	private IBPM2FormDefineService bpm2FormDefineService=null;
	private InteractionService interactionService=null;
	/**
	 * Used only by taskDetail, to turn a task's business state code into a status name.
	 */
	private ICampaign2Service campaign2Service=null;
	private IAccreditService accreditService=null;
	/**
	 * Supplies group tree nodes: upgradeInst reads the children of node "05", and taskCreateGuide
	 * reads every group node to build its XML tree.
	 */
	private ITreeService treeService=null;
	/**
	 * Gives the IDs of new task log rows in both assignment paths, always drawing from the
	 * sequence named "TBL_BPM_TASK_LOG" with step 1.
	 */
	private ISequenceService sequenceService=null;
	/**
	 * Used only by taskCreateExecute, both to select source rows from the chosen data table and to
	 * write the new instance ID back to each row.
	 */
	private IJDBCService jdbcService=null;
	private IData2ExportService data2DexportService=null;
	private IDFL2FormService dfl2FormService=null;
	private IDFL2FormInstanceService dfl2FormInstanceService=null;

	/**
	 * @return the bpm2DefinitionService
	 */
	public IBPM2DefinitionService getBpm2DefinitionService() {
		return bpm2DefinitionService;
	}

	/**
	 * @param bpm2DefinitionService the bpm2DefinitionService to set
	 */
	public void setBpm2DefinitionService(
			IBPM2DefinitionService bpm2DefinitionService) {
		this.bpm2DefinitionService = bpm2DefinitionService;
	}
	
	/**
	 * @return the bpm2DataService
	 */
	public IBPM2DataService getBpm2DataService() {
		return bpm2DataService;
	}

	/**
	 * @param bpm2DataService the bpm2DataService to set
	 */
	public void setBpm2DataService(IBPM2DataService bpm2DataService) {
		this.bpm2DataService = bpm2DataService;
	}

	/**
	 * @return the bpm2FormDefineService
	 */
	public IBPM2FormDefineService getBpm2FormDefineService() {
		return bpm2FormDefineService;
	}

	/**
	 * @param bpm2FormDefineService the bpm2FormDefineService to set
	 */
	public void setBpm2FormDefineService(IBPM2FormDefineService bpm2FormDefineService) {
		this.bpm2FormDefineService = bpm2FormDefineService;
	}
	
	
	/**
	 * @return the interactionService
	 */
	public InteractionService getInteractionService() {
		return interactionService;
	}

	/**
	 * @param interactionService the interactionService to set
	 */
	public void setInteractionService(InteractionService interactionService) {
		this.interactionService = interactionService;
	}

	/**
	 * @return the campaign2Service
	 */
	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	/**
	 * @param campaign2Service the campaign2Service to set
	 */
	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}

	/**
	 * @return the accreditService
	 */
	public IAccreditService getAccreditService() {
		return accreditService;
	}

	/**
	 * @param accreditService the accreditService to set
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
	 * @param treeService the treeService to set
	 */
	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}
	

	/**
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	/**
	 * @param sequenceService the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	/**
	 * @return the jdbcService
	 */
	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	/**
	 * @param jdbcService the jdbcService to set
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}
	
	/**
	 * @return the data2DexportService
	 */
	public IData2ExportService getData2DexportService() {
		return data2DexportService;
	}

	/**
	 * @param data2DexportService the data2DexportService to set
	 */
	public void setData2DexportService(IData2ExportService data2DexportService) {
		this.data2DexportService = data2DexportService;
	}

	

	/**
	 * @return the dfl2FormService
	 */
	public IDFL2FormService getDfl2FormService() {
		return dfl2FormService;
	}

	/**
	 * @param dfl2FormService the dfl2FormService to set
	 */
	public void setDfl2FormService(IDFL2FormService dfl2FormService) {
		this.dfl2FormService = dfl2FormService;
	}



	/**
	 * @return the dfl2FormInstanceService
	 */
	public IDFL2FormInstanceService getDfl2FormInstanceService() {
		return dfl2FormInstanceService;
	}

	/**
	 * @param dfl2FormInstanceService the dfl2FormInstanceService to set
	 */
	public void setDfl2FormInstanceService(IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
	}

	/**
	 * 刷新流程节点列表
	 * @return
	 * @throws Exception
	 */
	public String  refreshTaskNodeList() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String defKey=request.getParameter("defKey");
		
		// Definitions come from the application-wide cache rather than a service call, so a key
		// that is not cached leads to the error view instead of a query.
		BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
		if(definition==null){
			request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
			return "error";
		}
		// The view receives the definition's task node list unchanged under the name taskNodeList.
		request.setAttribute("taskNodeList", definition.getTaskNodeList());
		
		return "success";
	}
	
	/**
	 * 加载流程表单定制条件
	 * @return
	 * @throws Exception
	 */
	public String loadSearchFormItem() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String defKey=request.getParameter("defKey");
		
		BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
		if(definition==null){
			request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
			return "error";
		}
		BPM2FormDefineBean formDefineBean=definition.getFormDefine();
		// A process with no form definition is accepted; the view then gets no queryItemList
		// attribute at all, not an empty list.
		if(formDefineBean!=null){
			List<BPM2ItemDefineBean> queryItemsInCache=definition.getFormDefine().getSearchItemList();
			request.setAttribute("queryItemList", queryItemsInCache);
		}
		
		return "success";
	}
	
	
	/**
	 * 进入流程任务执行引导
	 * @return
	 */
	public String processTaskGuide(){
		// The start time is taken before any lookup so that the debug line written just before
		// routing covers the whole method.
		Date startTime = new Date();
		
		HttpServletRequest request = ServletActionContext.getRequest();
		// The token is read without a null check; its user ID is compared with the task's acceptor
		// and also becomes the lock owner below.
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String strInstID=request.getParameter("instID");
		String strTaskID=request.getParameter("taskID");
		// The task ID is resolved in order: first the request parameter, then a request attribute
		// of the same name, then the newest task of the instance. The literal text "null" counts
		// as missing, the same as null or an empty string.
		if(strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID)){
			strTaskID=(String) request.getAttribute("taskID");
		}
		
		try{
			// This fallback applies only when no task ID was found but an instance ID was given.
			// It takes the last element of the instance's task list; for example, a list of tasks
			// 101, 102 and 105 yields 105, so the choice depends on the order the data service
			// returns.
			if((strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID))
				&& strInstID!=null && strInstID.length()>0 && !"null".equals(strInstID)){
				List<BPM2TaskPO> taskList=bpm2DataService.getProcessTasksByInstID(strInstID, null);
				if(taskList!=null && taskList.size()>0){
					strTaskID=taskList.get(taskList.size()-1).getTaskID().toString();
				}
			}
			
			if(strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "任务ID不允许为空!");
				return "error";
			}
			
			// The task returned here is used directly; every check below reads its state, acceptor
			// and IDs.
			BPM2TaskPO curTaskObj=bpm2DataService.getProcessTask(strTaskID);
			
			// Only tasks in the states appoint, waiting, processing or backed can be opened.
			// Canceled and completed tasks get their own message, and any other state leads to the
			// error view with an empty message.
			if(!"appoint".equals(curTaskObj.getTaskState()) && !"waiting".equals(curTaskObj.getTaskState()) && !"processing".equals(curTaskObj.getTaskState())
				&& !"backed".equals(curTaskObj.getTaskState())){
				String strPromptMessage="";
				if("canceled".equals(curTaskObj.getTaskState())){
					strPromptMessage="任务已撤销";
				}
				else if("completed".equals(curTaskObj.getTaskState())){
					strPromptMessage="任务已完成";
				}
				request.setAttribute("PAGE_ERROR_MESSAGE", strPromptMessage);
				return "error";
			}
			
			// bLockFlag records whether the current user holds the task once both claim paths
			// below have been tried; the method continues only when it is true.
			boolean bLockFlag=false;
			
			//校验任务是否被人锁定
			if(curTaskObj.getAcceptor()!=null && curTaskObj.getAcceptor().length()>0){
				// A non-empty acceptor means the task is already claimed, so any other user is
				// refused with the acceptor's ID in the message.
				if(!authorToken.getUserID().equals(curTaskObj.getAcceptor())){
					request.setAttribute("PAGE_ERROR_MESSAGE", "该任务已被:"+curTaskObj.getAcceptor()+"处理!");
					return "error";
				}
				// The first time the acceptor opens the task, the accept time is set and the state
				// moves to processing, and both are saved. Later opens find the accept time
				// already set and skip this write.
				if(curTaskObj.getAcceptTime()==null){
					curTaskObj.setAcceptTime(new Date());
					curTaskObj.setTaskState("processing");
					bpm2DataService.modifyProcessTask(curTaskObj);
				}
				bLockFlag=true;
			}
			
			//对任务进行锁定
			if(!bLockFlag){
				// An unclaimed task is claimed through lockProcessTask for this user. A false
				// result is reported as the task having been taken by someone else, and nothing
				// further is loaded.
				if(bpm2DataService.lockProcessTask(strTaskID, authorToken.getUserID())){
					bLockFlag=true;
				}
				else{
					request.setAttribute("PAGE_ERROR_MESSAGE", "任务锁定失败，该任务可能已被其他人处理!");
					return "error";
				}
			}
			
			// The instance is loaded only after the lock succeeds, so a refused user never causes
			// instance details to be written to the request.
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(curTaskObj.getInstID());
			
			// BPM2Util.getInstDetail fills the request with the instance's details; when it
			// returns "error" that result is passed straight back.
			String strRetFlag=BPM2Util.getInstDetail(instObj, request, bpm2DataService, 
							bpm2FormDefineService, interactionService, accreditService,
							dfl2FormService, dfl2FormInstanceService);
			if("error".equals(strRetFlag)){
				return "error";
			}
			
			//加载流程当前任务
			instObj.loadCurTask(bpm2DataService);
			
			// This must follow instObj.loadCurTask, so that the instance's current task is present
			// when the form task details are built.
			BPM2Util.getFormTaskDetail(instObj, request, bpm2FormDefineService);
			
			request.setAttribute("curTaskObj", curTaskObj);
			
			//取出流程定义下所有活动
			List<BPM2DefinitionActionPO> actionList=bpm2DefinitionService.getDefinitionActionList(curTaskObj.getDefKey(), "active");
			// The actions offered are those of the task's definition in the "active" state,
			// whatever the instance's own state is.
			request.setAttribute("actionList", actionList);
			
			//获取所属任务
			if(curTaskObj.getSuperTaskID()!=null){
				// Tasks created by upgradeInst carry the completed task as their super task, so
				// loading it here lets the view show the earlier task beside the new one.
				BPM2TaskPO superTaskObj=bpm2DataService.getProcessTask(curTaskObj.getSuperTaskID());
				if(superTaskObj!=null){
					request.setAttribute("superTaskObj", superTaskObj);
				}
			}	

			// The timing line is written before routing, so it does not include time spent in the
			// view.
			Date endTime = new Date();
	        String logMesage = String.format("processTask start at :%s end at:%s", 
								DateTimeUtil.convertDateToStr(startTime),DateTimeUtil.convertDateToStr(endTime));
	        logger.debug(logMesage);
	        
	        //调查表单
	        if("survey".equals(curTaskObj.getTaskType())){
	        	// The result depends on the task type. Survey, form and layout tasks each get
	        	// their own result, with the instance ID, task ID and type-specific ID put on the
	        	// request as strings. Layout tasks also need a customer ID. Any other type falls
	        	// through to "success".
	        	request.setAttribute("instID", curTaskObj.getInstID().toString());
	        	request.setAttribute("taskID", curTaskObj.getTaskID().toString());
	        	request.setAttribute("surveyFormID", String.valueOf(curTaskObj.getFormID()));
	        	return "survey";
	        }
	        //录入表单
	        else if("form".equals(curTaskObj.getTaskType())){
	        	request.setAttribute("instID", curTaskObj.getInstID().toString());
	        	request.setAttribute("taskID", curTaskObj.getTaskID().toString());
	        	request.setAttribute("formID", String.valueOf(curTaskObj.getFormID()));
	        	return "form";
	        }
	        //展现界面
	        else if("layout".equals(curTaskObj.getTaskType())){
	        	request.setAttribute("instID", curTaskObj.getInstID().toString());
	        	request.setAttribute("taskID", curTaskObj.getTaskID().toString());
	        	request.setAttribute("custID", curTaskObj.getCustID().toString());
	        	request.setAttribute("layoutID", String.valueOf(curTaskObj.getLayoutID()));
	        	return "layout";
	        }
			
			return "success";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 处理任务
	 * @return
	 */
	public String processTask(){
		// Repeats processTaskGuide's task resolution, state check, claim and detail loading step
		// for step. It differs in two ways: form tasks also get their form and field values
		// loaded, and every task type returns "success".
		Date startTime = new Date();
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String strInstID=request.getParameter("instID");
		String strTaskID=request.getParameter("taskID");
		if(strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID)){
			strTaskID=(String) request.getAttribute("taskID");
		}
		
		try{
			// A missing task ID falls back to the last task of the given instance, in the same way
			// as in processTaskGuide.
			if((strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID))
				&& strInstID!=null && strInstID.length()>0 && !"null".equals(strInstID)){
				List<BPM2TaskPO> taskList=bpm2DataService.getProcessTasksByInstID(strInstID, null);
				if(taskList!=null && taskList.size()>0){
					strTaskID=taskList.get(taskList.size()-1).getTaskID().toString();
				}
			}
			
			if(strTaskID==null || strTaskID.length()==0 || "null".equals(strTaskID)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "任务ID不允许为空!");
				return "error";
			}
			
			// States other than appoint, waiting, processing and backed stop here before any claim
			// is attempted.
			BPM2TaskPO curTaskObj=bpm2DataService.getProcessTask(strTaskID);
			
			if(!"appoint".equals(curTaskObj.getTaskState()) && !"waiting".equals(curTaskObj.getTaskState()) && !"processing".equals(curTaskObj.getTaskState())
				&& !"backed".equals(curTaskObj.getTaskState())){
				String strPromptMessage="";
				if("canceled".equals(curTaskObj.getTaskState())){
					strPromptMessage="任务已撤销";
				}
				else if("completed".equals(curTaskObj.getTaskState())){
					strPromptMessage="任务已完成";
				}
				request.setAttribute("PAGE_ERROR_MESSAGE", strPromptMessage);
				return "error";
			}
			
			boolean bLockFlag=false;
			
			//校验任务是否被人锁定
			if(curTaskObj.getAcceptor()!=null && curTaskObj.getAcceptor().length()>0){
				if(!authorToken.getUserID().equals(curTaskObj.getAcceptor())){
					request.setAttribute("PAGE_ERROR_MESSAGE", "该任务已被:"+curTaskObj.getAcceptor()+"处理!");
					return "error";
				}
				if(curTaskObj.getAcceptTime()==null){
					curTaskObj.setAcceptTime(new Date());
					curTaskObj.setTaskState("processing");
					bpm2DataService.modifyProcessTask(curTaskObj);
				}
				bLockFlag=true;
			}
			
			//对任务进行锁定
			if(!bLockFlag){
				if(bpm2DataService.lockProcessTask(strTaskID, authorToken.getUserID())){
					bLockFlag=true;
				}
				else{
					request.setAttribute("PAGE_ERROR_MESSAGE", "任务锁定失败，该任务可能已被其他人处理!");
					return "error";
				}
			}
			
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(curTaskObj.getInstID());
			
			String strRetFlag=BPM2Util.getInstDetail(instObj, request, bpm2DataService, 
							bpm2FormDefineService, interactionService, accreditService,
							dfl2FormService, dfl2FormInstanceService);
			if("error".equals(strRetFlag)){
				return "error";
			}
			
			//加载流程当前任务
			instObj.loadCurTask(bpm2DataService);
			
			BPM2Util.getFormTaskDetail(instObj, request, bpm2FormDefineService);
			
			request.setAttribute("curTaskObj", curTaskObj);
			
			//取出流程定义下所有活动
			List<BPM2DefinitionActionPO> actionList=bpm2DefinitionService.getDefinitionActionList(curTaskObj.getDefKey(), "active");
			request.setAttribute("actionList", actionList);
			
			//获取所属任务
			if(curTaskObj.getSuperTaskID()!=null){
				BPM2TaskPO superTaskObj=bpm2DataService.getProcessTask(curTaskObj.getSuperTaskID());
				if(superTaskObj!=null){
					request.setAttribute("superTaskObj", superTaskObj);
				}
			}	

            //加载录入表单
			if("form".equals(curTaskObj.getTaskType())){
				// For form tasks the IDs are set on the request before the form is loaded, so they
				// are present even when the method then returns "error".
				request.setAttribute("instID", curTaskObj.getInstID().toString());
				request.setAttribute("taskID", curTaskObj.getTaskID().toString());
				request.setAttribute("formID", String.valueOf(curTaskObj.getFormID()));
				
				// The form definition is loaded by the task's form ID in the request's locale. A
				// missing form produces a localized message that includes the form ID.
				DFL2FormBean formBean = dfl2FormInstanceService.loadFormBeanByID(curTaskObj.getFormID(), null, request.getLocale());
				if(formBean==null){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.view.validateError.form.exist",
							new String[]{curTaskObj.getFormID().toString()}));
					return "error";
				}
				request.setAttribute("formBean", formBean);
				
				//处理表单已有字段的值
				DFL2FormRecordBean record=new DFL2FormRecordBean();

				//首先取历史表中的数据
				BPM2FormRecordBean curFormRecord=instObj.getFormRecord();
				
				// Each used field is copied with cloneMe before its value is set, so values are
				// written to the copies in userdFieldList rather than to the form bean's own field
				// objects.
				List<DFL2FieldBean> userdFieldList=new ArrayList<DFL2FieldBean>();
				if(formBean.getUserdFieldList()!=null && formBean.getUserdFieldList().size()>0){
					for(int iFieldIdx=0; iFieldIdx<formBean.getUserdFieldList().size(); iFieldIdx++){
						DFL2FieldBean newField=formBean.getUserdFieldList().get(iFieldIdx).cloneMe();
						
						// The value of each field is chosen in order of precedence: a request
						// parameter with the field's code, then a request attribute, then the
						// matching column of the instance's stored form record. For example, a
						// field that has neither parameter nor attribute takes the stored column
						// value, and it stays null if the column is absent.
						String fieldValue= request.getParameter(newField.getFieldCode());
						if(Tools.isBlank(fieldValue)){
							fieldValue=(String) request.getAttribute(newField.getFieldCode());
						}
						if(Tools.isBlank(fieldValue)){
							BPM2ItemDefineBean itemBean=curFormRecord.getColumn(newField.getFieldCode());
							if(itemBean!=null){
								fieldValue=itemBean.getValue();
							}
						}
						newField.setValue(fieldValue);

						userdFieldList.add(newField);
					}
					// The record gets a field list only when the form has used fields; otherwise
					// the record keeps whatever list it starts with.
					record.setFieldList(userdFieldList);
				}
				
				//填充其他检索字段值
				DFL2Util.fillItemValueDesc(record, formBean.getFormItemList(), request.getLocale());

				// The record goes on the request only after fillItemValueDesc has added
				// descriptions for the item values.
				request.setAttribute("record", record);
				
				//对表单条目进行分类
				List<DFL2FormItemBean> allFormItemList=formBean.getFormItemList();
				// A form with no items is an error. This check comes after the record attribute is
				// already set, so the error view can still see it.
				if(allFormItemList==null || allFormItemList.size()==0){
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.view.validateError.form.noItem",
							new String[]{String.valueOf(formBean.getId())}));
					return "error";
				}
				
				//首先构造表单条目DFL2FormItemBean列表为MAP
				Map<Long,DFL2FormItemBean> allFormItemMap=new HashMap<Long,DFL2FormItemBean>();
				// Indexing every item by ID lets the class loop below take out the items each
				// class claims, which leaves only the unclassified items in the map.
				for(int iItemIdx=0; iItemIdx<allFormItemList.size(); iItemIdx++){
					DFL2FormItemBean formItemBean=allFormItemList.get(iItemIdx);
					allFormItemMap.put(formItemBean.getId(), formItemBean);
				}
				
				Map<String, List<DFL2FormItemBean>> classFormItemListMap=new HashMap<String, List<DFL2FormItemBean>>();
				
				List<DFL2FormItemClassBean> itemClassList=formBean.getItemClassList();
				if(itemClassList!=null && itemClassList.size()>0){
					// For each item class, the class's item IDs are read from dfl2FormService. The
					// matching items are taken from the form's own item list through the map, so
					// the view works with the same objects the form bean holds.
					for(int iClassIdx=0; iClassIdx<itemClassList.size(); iClassIdx++){
						List<DFL2FormItemBean> classFormItemList=new ArrayList<DFL2FormItemBean>();
						
						DFL2FormItemClassBean itemClassBean=itemClassList.get(iClassIdx);
						List<DFL2FormItemBean> currFormItemList=dfl2FormService.getFormItemListByClassID
								(formBean.getId(), itemClassBean.getId());
						if(currFormItemList!=null && currFormItemList.size()>0){
							for(int iItemIdx=0; iItemIdx<currFormItemList.size(); iItemIdx++){
								DFL2FormItemBean formItemBean=currFormItemList.get(iItemIdx);
								// Removing each claimed item ensures that an item appears in
								// exactly one place, either its class list or the general
								// formItemList.
								classFormItemList.add(allFormItemMap.get(formItemBean.getId()));
								
								//从ALL MAP中删除该项
								allFormItemMap.remove(formItemBean.getId());
							}
						}
						
						//对列表进行排序
						Collections.sort(classFormItemList);
						
						// classFormItemListMap is keyed by class ID, and each value holds that
						// class's items in their natural sort order.
						classFormItemListMap.put(itemClassBean.getId(), classFormItemList);
					}
					
				}
				request.setAttribute("classFormItemListMap", classFormItemListMap);
				
				//set available formItem list
				List<DFL2FormItemBean> formItemList=new ArrayList<DFL2FormItemBean>(allFormItemMap.values());
				//对字段按照按序号排序
				Collections.sort(formItemList);
				// formItemList holds only the items no class claimed. For example, items 1 to 5
				// with one class claiming 2 and 4 leave 1, 3 and 5 here.
				request.setAttribute("formItemList", formItemList);
			}
			
			Date endTime = new Date();
	        String logMesage = String.format("processTask start at :%s end at:%s", 
								DateTimeUtil.convertDateToStr(startTime),DateTimeUtil.convertDateToStr(endTime));
	        logger.debug(logMesage);
			
			return "success";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 查询本人已认领未处理任务
	 * @return
	 * @throws Exception
	 */
	public String searchPersonnalActiveTasks() throws Exception{
		// The start time feeds the debug timing line written after the query.
		Date startTime = new Date();
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String defKey=request.getParameter("defKey");
		String taskNodeName=request.getParameter("taskNodeName");
		String taskState=request.getParameter("taskState");
		String fromTime=request.getParameter("fromTime");
		String toTime=request.getParameter("toTime");
		String fromAcceptTime=request.getParameter("fromAcceptTime");
		String toAcceptTime=request.getParameter("toAcceptTime");
		String operFlag=request.getParameter("operFlag");
		String custID=request.getParameter("custID");
		String userID=request.getParameter("userID");
		String createBy=request.getParameter("createBy");
		String instID=request.getParameter("instID");
		String custLevel=request.getParameter("custLevel");
		String searchAll=request.getParameter("searchAll");
		String entrance=request.getParameter("entrance");
		// Coming in from the menu removes SESSION_INTER_ID from the session. repeatInteraction and
		// repeatInst fall back on that attribute when no interactionID parameter is sent.
		if("menu".equals(entrance)){
			request.getSession().removeAttribute("SESSION_INTER_ID");
		}
		Integer Priority=null;
		// custLevel is parsed as the priority filter; for example, "3" becomes 3. This runs
		// outside the try block, so a non-numeric value throws out of the action method.
		if(custLevel!=null && custLevel.length()>0 && !"null".equals(custLevel)){
			Priority=Integer.parseInt(custLevel);
		}
		
		// The definitions the user is granted for the "bpm2" business type fill the process
		// dropdown, sorted by the natural order of BPM2DefinitionPO.
		List<BPM2DefinitionPO> defList=accreditService.getUserAllBusinesses(authorToken.getUserID(), "bpm2");
		Collections.sort(defList);
		request.setAttribute("defList", defList);
		
		BPM2DefinitionPO definition=null;
		// defKey is optional. When it is given but not found in the cache, the search stops with
		// an error before any defaults are computed.
		if(defKey!=null && defKey.length()>0 && !"null".equals(defKey)){
			definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if(definition==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
				return "error";
			}
		}
		if(definition!=null){
			// The node list, form definition and search items are exposed for the search form. The
			// query items are replaced further down, once request values have been filled in.
			request.setAttribute("taskNodeList", definition.getTaskNodeList());
			BPM2FormDefineBean formDefineBean=definition.getFormDefine();
			request.setAttribute("formDefineBean", formDefineBean);
			if(formDefineBean!=null){
				request.setAttribute("queryItemList", formDefineBean.getSearchItemList());
			}
		}
		
		// Blank accept-time bounds are set to null because the date parsing below tests only for
		// null, not blankness.
		if(Tools.isBlank(fromAcceptTime)){
			fromAcceptTime=null;
		}
		if(Tools.isBlank(toAcceptTime)){
			toAcceptTime=null;
		}
		
		// With no userID parameter, the search covers the current user's own tasks.
		if(Tools.isBlank(userID)){
			userID=authorToken.getUserID();
		}
		
		// createBy is echoed back only when it is given, so the form can show it again.
		if(!Tools.isBlank(createBy)){
			request.setAttribute("createBy", createBy);
		}
		
		List<ParamBean> custLevelList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_CUST_LEVEL);
		request.setAttribute("custLevelList", custLevelList);
		
		// The "init" flag only prepares the search form and runs no query. A missing from-date
		// defaults to seven days before now, taken from a GMT+8 calendar, and a missing to-date
		// defaults to today, both in "yyyy-MM-dd". For example, the 10th of a month gives the 3rd.
		if("init".equals(operFlag)){
			if(Tools.isBlank(fromTime)){
				Date curTime =new Date();
				TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
				Calendar calFromTime=Calendar.getInstance(timeZone);
				calFromTime.setTime(curTime);
				calFromTime.add(Calendar.DAY_OF_MONTH, -7);
				fromTime=DateTimeUtil.convertDateToStr(calFromTime.getTime(), "yyyy-MM-dd");
				request.setAttribute("fromTime", fromTime);
			}
			if(Tools.isBlank(toTime)){
				Date curTime =new Date();
				toTime=DateTimeUtil.convertDateToStr(curTime, "yyyy-MM-dd");
				request.setAttribute("toTime", toTime);
			}
			// "search" is returned before the Pager is built and before any date parsing or query.
			return "search";
		}
		
		// The Pager is built from the request and passed to the filtered query; the searchAll path
		// does not use it.
		Pager pager=new Pager(request);
		
		Date dateStarTime=null;
		Date dateEndTime=null;
		// The date bounds cover whole days: the from-date starts at 00:00:00 and the to-date ends
		// at 23:59:59, so the same day for both gives a one-day range. A to-date earlier than the
		// from-date is rejected.
		if(!Tools.isBlank(fromTime)){
			dateStarTime=DateTimeUtil.convertStrToDate(fromTime+" 00:00:00");
		}
		if(!Tools.isBlank(toTime)){
			dateEndTime=DateTimeUtil.convertStrToDate(toTime+" 23:59:59");
		}
		if(dateStarTime!=null && dateEndTime!=null){
			if(dateEndTime.before(dateStarTime)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "递交开始时间必须早于递交结束时间");
				return "error";
			}
		}
		
		Date dateAcceptStarTime=null;
		Date dateAcceptEndTime=null;
		// The accept-time range is widened to whole days in the same way and checked separately,
		// with its own message.
		if(fromAcceptTime!=null){
			dateAcceptStarTime=DateTimeUtil.convertStrToDate(fromAcceptTime+" 00:00:00");
		}
		if(toAcceptTime!=null){
			dateAcceptEndTime=DateTimeUtil.convertStrToDate(toAcceptTime+" 23:59:59");
		}
		if(dateAcceptStarTime!=null && dateAcceptEndTime!=null){
			if(dateAcceptEndTime.before(dateAcceptStarTime)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "受理开始时间必须早于受理结束时间");
				return "error";
			}
		}
		
		List<BPM2ItemDefineBean> visibleItemList=null;
		List<BPM2ItemDefineBean> queryItemList=null;
		// Form-based filters apply only when a definition with a form is selected. Its visible
		// items become result columns, and its search items are copied with their values from the
		// request by fillQueryItemValue.
		if(definition!=null && definition.getFormDefine()!=null){
			visibleItemList=definition.getFormDefine().getVisibleItemList();
			
			queryItemList=
				BPM2FormUtil.fillQueryItemValue(
					definition.getFormDefine().getSearchItemList(), 
					request
				);
		}

		// These two attributes are set even when they are null, so they replace the search items
		// set earlier for the form.
		request.setAttribute("queryItemList", queryItemList);
		request.setAttribute("visibleItemList", visibleItemList);
		
		try{
			List<BPM2TaskPO> taskList=null;
			
			// With searchAll "true", every filter except taskState and the user is dropped, and no
			// pager is passed, so that call is not paged.
			if("true".equals(searchAll)){
				taskList=bpm2DataService.getPersonnalActiveTasks(null, null, null, null, 
						null, null, taskState,userID,null, null, null,null,null,null,null);
			}
			else{
				taskList=bpm2DataService.getPersonnalActiveTasks(defKey, taskNodeName, 
							dateStarTime, dateEndTime, dateAcceptStarTime, dateAcceptEndTime,
							taskState,userID,createBy, queryItemList, visibleItemList,
							custID, Priority, instID, pager);
			}
			
			//循环实例化表单字段项
			if(taskList!=null && taskList.size()>0 && definition!=null && definition.getFormDefine()!=null){
				// Each task's form record gets display descriptions from all of the definition's
				// item definitions. This runs only when a definition with a form was selected.
				for(int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++){
					BPM2TaskPO task=taskList.get(iTaskIdx);
					if(task.getFormRecord()!=null){
						BPM2FormUtil.fillItemValueDesc(task.getFormRecord(), definition.getFormDefine().getAllItemList(),
								request.getLocale());
					}
				}
			}
			
			Date endTime = new Date();
	        String logMesage = String.format("searchPersonnalActiveTasks start at :%s end at:%s", 
								DateTimeUtil.convertDateToStr(startTime),DateTimeUtil.convertDateToStr(endTime));
	        logger.debug(logMesage);
	        
	        //综合查询本人活动任务
	        if("personnalTaskView".equals(operFlag)){
	        	// operFlag "personnalTaskView" shows the same results in a different view; a
	        	// "batchAssign" flag is handled next, and any other flag falls through to "list".
	        	request.setAttribute("taskList", taskList);
	        	request.setAttribute("pager", pager);
	        	return "personnalTaskView";
	        }
			
	        //批量任务分配
	        if("batchAssign".equals(operFlag)){
	        	// For "batchAssign", the tasks just found are given out in rotation to the
	        	// selected seats, with the current user recorded as the operator. That result view
	        	// then gets the counts instead of the task list.
	        	this.batchTaskAssign(request, taskList,authorToken.getUserID());
	        	return "batchAssign";
	        }
	        
            request.setAttribute("taskList", taskList);
            request.setAttribute("pager", pager);
            return "list";
		}catch(Exception ex){
			logger.error("",ex);
			// Errors here report ex.toString(), which includes the exception class name, unlike
			// the methods that use getMessage.
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}

	/**
	 * 查询本人已认领未处理任务(实时模式)
	 * @return
	 * @throws Exception
	 */
	public String searchPersonnalActiveTasksRealTime() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskState=request.getParameter("taskState");
		
		try{
			// Lists only the current user's tasks, filtered by nothing but the optional taskState,
			// and without a pager.
			List<BPM2TaskPO> taskList=bpm2DataService.getPersonnalActiveTasks(null, null, null, null, 
							null, null, taskState,authorToken.getUserID(),null, null, null,null,null,null,null);
			request.setAttribute("taskList", taskList);
			return "list";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}
	
	/**
	 * 查询本人即将到期任务
	 * @return
	 * @throws Exception
	 */
	public String searchPersonnalDuetimeTasks() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			List<BPM2TaskPO> taskList=bpm2DataService.getPersonnalDuetimeTasks(authorToken.getUserID());
			// taskList is set only when there are results, so for an empty result the view sees no
			// attribute rather than an empty list.
			if(taskList!=null && taskList.size()>0){
				request.setAttribute("taskList", taskList);
			}
			return "success";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}
	
	/**
	 * 查询本人即将超期任务
	 * @return
	 * @throws Exception
	 */
	public String searchPersonnalOvertimeTasks() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			// As with due-time tasks, the list attribute is omitted when the service returns
			// nothing.
			List<BPM2TaskPO> taskList=bpm2DataService.getPersonnalOvertimeTasks(authorToken.getUserID());
			if(taskList!=null && taskList.size()>0){
				request.setAttribute("taskList", taskList);
			}
			return "success";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}
	
	/**
	 * 查询任务池内的待处理流程
	 * @return
	 * @throws Exception
	 */
	public String searchPoolActiveTasks() throws Exception{
		// Pool search mirrors searchPersonnalActiveTasks, with these differences: tasks are
		// matched through the user's ID, level and groups, upgradeFlag is passed on, and there are
		// no accept-time, userID or createBy filters.
		Date startTime = new Date();
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String upgradeFlag=request.getParameter("upgradeFlag");
		String searchAll=request.getParameter("searchAll");
		String defKey=request.getParameter("defKey");
		String taskNodeName=request.getParameter("taskNodeName");
		String taskState=request.getParameter("taskState");
		String fromTime=request.getParameter("fromTime");
		String toTime=request.getParameter("toTime");
		String operFlag=request.getParameter("operFlag");
		String custID=request.getParameter("custID");
		String instID=request.getParameter("instID");
		String custLevel=request.getParameter("custLevel");
		String entrance=request.getParameter("entrance");
		if("menu".equals(entrance)){
			request.getSession().removeAttribute("SESSION_INTER_ID");
		}
		
		Integer Priority=null;
		if(custLevel!=null && custLevel.length()>0 && !"null".equals(custLevel)){
			Priority=Integer.parseInt(custLevel);
		}
		
		// The Pager is built before the init check here, although only the queries below use it.
		Pager pager=new Pager(request);

		List<BPM2DefinitionPO> defList=accreditService.getUserAllBusinesses(authorToken.getUserID(), "bpm2");
		Collections.sort(defList);
		request.setAttribute("defList", defList);
		
		BPM2DefinitionPO definition=null;
		if(defKey!=null && defKey.length()>0 && !"null".equals(defKey)){
			definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if(definition==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
				return "error";
			}
		}
		if(definition!=null){
			request.setAttribute("taskNodeList", definition.getTaskNodeList());
			BPM2FormDefineBean formDefineBean=definition.getFormDefine();
			request.setAttribute("formDefineBean", formDefineBean);
			if(formDefineBean!=null){
				request.setAttribute("queryItemList", formDefineBean.getSearchItemList());
			}
		}
		
		List<ParamBean> custLevelList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_CUST_LEVEL);
		request.setAttribute("custLevelList", custLevelList);
		
		// The init branch fills the same seven-day default range as the personal search, but tests
		// for missing values with explicit null, empty and "null" checks rather than
		// Tools.isBlank.
		if("init".equals(operFlag)){
			if(fromTime==null || fromTime.length()==0 || "null".equals(fromTime)){
				Date curTime =new Date();
				TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
				Calendar calFromTime=Calendar.getInstance(timeZone);
				calFromTime.setTime(curTime);
				calFromTime.add(Calendar.DAY_OF_MONTH, -7);
				fromTime=DateTimeUtil.convertDateToStr(calFromTime.getTime(), "yyyy-MM-dd");
				request.setAttribute("fromTime", fromTime);
			}
			if(toTime==null || toTime.length()==0 || "null".equals(toTime)){
				Date curTime =new Date();
				toTime=DateTimeUtil.convertDateToStr(curTime, "yyyy-MM-dd");
				request.setAttribute("toTime", toTime);
			}
			return "search";
		}
		
		Date dateStarTime=null;
		if(!Tools.isBlank(fromTime)){
			dateStarTime=DateTimeUtil.convertStrToDate(fromTime+" 00:00:00");
		}
		Date dateEndTime=null;
		if(!Tools.isBlank(toTime)){
			dateEndTime=DateTimeUtil.convertStrToDate(toTime+" 23:59:59");
		}
		if(dateStarTime!=null && dateEndTime!=null){
			if(dateEndTime.before(dateStarTime)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "查询开始时间必须早于查询结束时间");
				return "error";
			}
		}
		
		List<BPM2ItemDefineBean> visibleItemList=null;
		List<BPM2ItemDefineBean> queryItemList=null;
		if(definition!=null && definition.getFormDefine()!=null){
			visibleItemList=definition.getFormDefine().getVisibleItemList();
			
			queryItemList=
				BPM2FormUtil.fillQueryItemValue(
					definition.getFormDefine().getSearchItemList(), 
					request
				);
		}

		request.setAttribute("queryItemList", queryItemList);
		request.setAttribute("visibleItemList", visibleItemList);
		
		try{
			List<BPM2TaskPO> taskList=null;
			// The group IDs are the keys of the token's group map, sorted so that the list passed
			// to the query always has the same order.
			List<String> userGroupIDList  = new ArrayList<String>(authorToken.getUserGroupMap().keySet());
			Collections.sort(userGroupIDList);
			// searchAll here keeps defKey and the pager but drops upgradeFlag and all other
			// filters, which differs from the personal searchAll.
			if("true".equals(searchAll)){
				taskList=bpm2DataService.getPoolActiveTasks(defKey, null,null, null, 
						taskState,authorToken.getUserID(), authorToken.getUserLevel(),null,userGroupIDList,
						null,null,null,null,null,pager);
			}
			else{
				taskList=bpm2DataService.getPoolActiveTasks(defKey, taskNodeName,dateStarTime, dateEndTime, 
						taskState,authorToken.getUserID(), authorToken.getUserLevel(),upgradeFlag,userGroupIDList, 
						queryItemList,visibleItemList,custID,Priority,instID,pager);
			}
			
			//循环实例化表单字段项
			if(taskList!=null && taskList.size()>0 && definition!=null && definition.getFormDefine()!=null){
				// Form record descriptions are filled only when a definition with a form was
				// selected, the same as in the personal search.
				for(int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++){
					BPM2TaskPO task=taskList.get(iTaskIdx);
					if(task.getFormRecord()!=null){
						BPM2FormUtil.fillItemValueDesc(task.getFormRecord(), definition.getFormDefine().getAllItemList(),
								request.getLocale());
					}
				}
			}
			
			
			
			request.setAttribute("taskList", taskList);
			request.setAttribute("pager", pager);
			
			Date endTime = new Date();
	        String logMesage = String.format("searchPoolActiveTasks start at :%s end at:%s", 
								DateTimeUtil.convertDateToStr(startTime),DateTimeUtil.convertDateToStr(endTime));
	        logger.debug(logMesage);

	        // The batch path runs after taskList and pager are already set on the request, so the
	        // batchAssign view has both the list and the counts.
	        if("batchAssign".equals(operFlag)){
	        	this.batchTaskAssign(request, taskList,authorToken.getUserID());
	        	return "batchAssign";
	        }
			
			return "list";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}

	/**
	 * 查询任务池内的待处理流程(实时模式)
	 * @return
	 * @throws Exception
	 */
	public String searchPoolActiveTasksRealTime() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskState=request.getParameter("taskState");
		String upgradeFlag=request.getParameter("upgradeFlag");
		
		Pager pager=new Pager(request);
		
		try{
			// The real-time pool view takes no filters except taskState and upgradeFlag, but
			// unlike the personal real-time view it is paged.
			List<String> userGroupIDList  = new ArrayList<String>(authorToken.getUserGroupMap().keySet());
			Collections.sort(userGroupIDList);
			List<BPM2TaskPO> taskList=bpm2DataService.getPoolActiveTasks(null, null, null, null, 
					taskState,authorToken.getUserID(),authorToken.getUserLevel(),upgradeFlag,userGroupIDList,
					null,null,null,null,null,pager);
			request.setAttribute("taskList", taskList);
			request.setAttribute("pager", pager);
			return "list";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}
	
	/**
	 * 查询即将到期任务
	 * @return
	 * @throws Exception
	 */
	public String searchPoolDuetimeTasks() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String upgradeFlag=request.getParameter("upgradeFlag");
		
		Pager pager=new Pager(request);
		
		try{
			List<String> userGroupIDList  = new ArrayList<String>(authorToken.getUserGroupMap().keySet());
			Collections.sort(userGroupIDList);
			// Due-time pool tasks are matched by user ID, level, upgradeFlag and sorted group IDs.
			// The list and pager are set only when there are results, and "list" is returned
			// either way.
			List<BPM2TaskPO> taskList=bpm2DataService.getPoolDuetimeTasks(authorToken.getUserID(),
					authorToken.getUserLevel(), upgradeFlag,userGroupIDList,pager);
			if(taskList!=null && taskList.size()>0){
				request.setAttribute("taskList", taskList);
				request.setAttribute("pager", pager);
			}
			return "list";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}
	
	/**
	 * 查询即将超期任务
	 * @return
	 * @throws Exception
	 */
	public String searchPoolOvertimeTasks() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String upgradeFlag=request.getParameter("upgradeFlag");
		
		Pager pager=new Pager(request);
		
		try{
			List<String> userGroupIDList  = new ArrayList<String>(authorToken.getUserGroupMap().keySet());
			Collections.sort(userGroupIDList);
			// Overtime pool tasks use the same matching inputs as due-time tasks, and the same
			// rule of setting attributes only when results exist.
			List<BPM2TaskPO> taskList=bpm2DataService.getPoolOvertimeTasks(
					authorToken.getUserID(),
					authorToken.getUserLevel(),
					upgradeFlag,userGroupIDList,
					pager);
			if(taskList!=null && taskList.size()>0){
				request.setAttribute("taskList", taskList);
				request.setAttribute("pager", pager);
			}
			return "list";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
			return "error";
		}
	}

	/**
	 * 批量任务分配引导
	 * @return
	 */
	public String batchTaskAssignLoad(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String defKey=request.getParameter("defKey");
		
		try{
			// Candidate assignees are merged into a map keyed by user ID, so each user appears
			// once even when granted both through a group and directly.
			Map<String, UserBean> validUserMap=new HashMap<String, UserBean>();

			List<UserBean> validGroupUserList=accreditService.getGrantGroupUsers(defKey, "bpm2", authorToken.getUserGroups());
			if(validGroupUserList!=null && validGroupUserList.size()>0){
				for(int iUserIdx=0; iUserIdx<validGroupUserList.size(); iUserIdx++){
					// Group-granted users are added first and the first entry for an ID is kept,
					// so a user found in both lists keeps the group list's bean.
					if(validUserMap.get(validGroupUserList.get(iUserIdx).getUserID())==null){
						validUserMap.put(validGroupUserList.get(iUserIdx).getUserID(), validGroupUserList.get(iUserIdx));
					}
				}
			}
			
			List<UserBean> validUserList=accreditService.getGrantUsers(defKey, "bpm2", authorToken.getUserGroups());
			if(validUserList!=null && validUserList.size()>0){
				for(int iUserIdx=0; iUserIdx<validUserList.size(); iUserIdx++){
					if(validUserMap.get(validUserList.get(iUserIdx).getUserID())==null){
						validUserMap.put(validUserList.get(iUserIdx).getUserID(), validUserList.get(iUserIdx));
					}
				}
			}
			
			// The list is taken from HashMap values, so its order is not defined.
			List<UserBean> userList=new ArrayList<UserBean>(validUserMap.values());
			request.setAttribute("userList", userList);

			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
 	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.toString());
	        return "error";
		}
	}

	/**
	 * 批量任务分配调整坐席ID，轮询坐席ID进行分配
	 * @param taskList
	 */
	private void batchTaskAssign(HttpServletRequest request, List<BPM2TaskPO> taskList,String assignUserID) throws Exception{
		
		// The seatId values are the users to assign to. The assignUserID parameter is the operator
		// written into the task log, not an assignee.
		String[] assignUserIDs=request.getParameterValues("seatId");

		// One result row is added for each canceled or completed task; successful assignments add
		// no row.
		List<PairBean> assignResultList=new ArrayList<PairBean>();
		
		int nTotalFailed=0;
		int nTotalSuccess=0;
		//没有选择坐席时不进行分配
		for(int iTaskIdx=0; iTaskIdx<taskList.size() && assignUserIDs!=null && assignUserIDs.length>0;){
			// The seats are used in rotation: the inner loop takes each seat in turn, and the
			// outer loop starts over until the tasks run out. For example, 5 tasks and seats A and
			// B give A, B, A, B, A. With no seats, nothing runs and both counters stay 0.
			for(int iUserIdx=0; iUserIdx<assignUserIDs.length && iTaskIdx<taskList.size(); iUserIdx++){
				BPM2TaskPO assignTaskObj=taskList.get(iTaskIdx);
				
				// A canceled or completed task still uses up its seat's turn. For example, tasks
				// t1 (canceled), t2 and t3 with seats A and B give t2 to B and t3 to A.
				if("canceled".equals(assignTaskObj.getTaskState())){
					PairBean assignResult=new PairBean();
					assignResultList.add(assignResult);
					assignResult.setLabel(String.valueOf(assignTaskObj.getTaskID()));
					assignResult.setValue("分配失败:任务已取消");
					iTaskIdx++;
					nTotalFailed++;
					continue;
				}
				else if("completed".equals(assignTaskObj.getTaskState())){
					PairBean assignResult=new PairBean();
					assignResultList.add(assignResult);
					assignResult.setLabel(String.valueOf(assignTaskObj.getTaskID()));
					assignResult.setValue("分配失败:任务已完成");
					iTaskIdx++;
					nTotalFailed++;
					continue;
				}
				
				if(assignTaskObj.getAcceptor()!=null 
					&& assignTaskObj.getAcceptor().length()>0 
					&& !"null".equals(assignTaskObj.getAcceptor())){
					// A task already held by the seat it would go to counts as a success, with no
					// save and no log entry.
					if(assignTaskObj.getAcceptor().equals(assignUserIDs[iUserIdx])){
						iTaskIdx++;
						nTotalSuccess++;
						continue;
					}
				}
				
				// The previous acceptor is kept for the log memo "assign from X to Y"; when it is
				// null, the memo reads "assign from null to Y".
				String oldAcceptor=assignTaskObj.getAcceptor();
				
				assignTaskObj.setAcceptor(assignUserIDs[iUserIdx]);
				bpm2DataService.modifyProcessTask(assignTaskObj);
				
				BPM2TaskLogPO logBean=new BPM2TaskLogPO();
				// Each log row takes a new ID from the "TBL_BPM_TASK_LOG" sequence; the assignment
				// is saved before the log row is added.
				logBean.setId(sequenceService.getNewSeq("TBL_BPM_TASK_LOG", 1));
				logBean.setTaskID(assignTaskObj.getTaskID().toString());
				logBean.setActionTime(new Date());
				logBean.setActionBy(assignUserID);
				logBean.setActionType("assign");
				// The before and after states are the same because only the acceptor changes.
				logBean.setBeforeState(assignTaskObj.getTaskState());
				logBean.setAfterState(assignTaskObj.getTaskState());
				logBean.setTaskMemo(new StringBuilder("assign from ")
					.append(oldAcceptor).append(" to ")
					.append(assignTaskObj.getAcceptor()).toString());
				logBean.setDueTime(assignTaskObj.getDueTime());
				bpm2DataService.addTaskLog(logBean);
				
				iTaskIdx++;
				nTotalSuccess++;
			}
		}
		
		// total is the size of the task list, so with no seats selected, total can exceed
		// totalSuccess plus totalFailed.
		request.setAttribute("total", String.valueOf(taskList.size()));
		request.setAttribute("totalSuccess", String.valueOf(nTotalSuccess));
		request.setAttribute("totalFailed", String.valueOf(nTotalFailed));
		request.setAttribute("assignResultList", assignResultList);
	}


	/**
	 * 将指定任务分配给部分用户
	 * @return
	 */
	public String  assignTaskSubmit(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String strTaskIDs=request.getParameter("taskIDs");
		String assignUserID=request.getParameter("destUserID");
		String transitionType=request.getParameter("transitionType");
		
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		// taskIDs is a comma-separated list. For example, "11,,12" gives three entries: the empty
		// one is skipped below but still counted in total.
		String[] arrTaskID=strTaskIDs.split(",");
		
		List<PairBean> assignResultList=new ArrayList<PairBean>();
		
		try{
			int nTotal=arrTaskID.length;
			int nTotalSuccess=0;
			int nTotalFailed=0;
			for(int idx=0; idx<arrTaskID.length; idx++){
				String taskID=arrTaskID[idx];
				// Entries that are only whitespace are skipped without a result row. Other entries
				// are looked up as given, untrimmed.
				if(taskID.trim().length()>0){
					BPM2TaskPO assignTaskObj=bpm2DataService.getProcessTask(taskID);
					PairBean assignResult=new PairBean();
					assignResultList.add(assignResult);
					assignResult.setLabel(taskID);
					
					// Canceled and completed tasks are refused with a result row, and the loop
					// goes on to the next ID.
					if("canceled".equals(assignTaskObj.getTaskState())){
						assignResult.setValue("分配失败:任务已取消");
						nTotalFailed++;
						continue;
					}
					else if("completed".equals(assignTaskObj.getTaskState())){
						assignResult.setValue("分配失败:任务已完成");
						nTotalFailed++;
						continue;
					}
					
					if(assignTaskObj.getAcceptor()!=null 
						&& assignTaskObj.getAcceptor().length()>0 
						&& !"null".equals(assignTaskObj.getAcceptor())){
						// Unless transitionType is "assign", a task whose current acceptor is
						// logged in, according to the app context, is not reassigned. With
						// "assign", tasks of logged-in users can be moved as well.
						if(!"assign".equals(transitionType)
							&& SmartCRMAppContext.getAppContext().getOnlineUser(assignTaskObj.getAcceptor())!=null){
							assignResult.setValue(String.format("分配失败:任务的处理座席:%s目前在登录状态,不能对其任务进行重新分配", 
									assignTaskObj.getAcceptor()));
							nTotalFailed++;
							continue;
						}
						// Assigning to the user who already holds the task counts as a failure
						// here, whereas batchTaskAssign counts that case as a success.
						if(assignTaskObj.getAcceptor().equals(assignUserID)){
							assignResult.setValue("分配失败:任务已属于指定坐席");
							nTotalFailed++;
							continue;
						}
					}
					
					// The previous acceptor may be null or empty at this point; both cases go
					// straight to reassignment.
					String oldAcceptor=assignTaskObj.getAcceptor();
					
					assignTaskObj.setAcceptor(assignUserID);
					bpm2DataService.modifyProcessTask(assignTaskObj);
					
					BPM2TaskLogPO logBean=new BPM2TaskLogPO();
					logBean.setId(sequenceService.getNewSeq("TBL_BPM_TASK_LOG", 1));
					logBean.setTaskID(assignTaskObj.getTaskID().toString());
					logBean.setActionTime(new Date());
					// The log's operator is the current session user, and the memo names the old
					// and new acceptor.
					logBean.setActionBy(authorToken.getUserID());
					logBean.setActionType("assign");
					logBean.setBeforeState(assignTaskObj.getTaskState());
					logBean.setAfterState(assignTaskObj.getTaskState());
					logBean.setTaskMemo(new StringBuilder("assign from ")
						.append(oldAcceptor).append(" to ")
						.append(assignUserID).toString());
					logBean.setDueTime(assignTaskObj.getDueTime());
					bpm2DataService.addTaskLog(logBean);
					
					// Each successful task gets the success text in its result row; failures keep
					// their own message.
					assignResult.setValue("分配成功");
					nTotalSuccess++;
				}
			}
			
			// The counts and the per-task result rows are set only after all IDs are processed. An
			// exception part-way through leaves the earlier reassignments saved and reports only
			// the error.
			request.setAttribute("total", String.valueOf(nTotal));
			request.setAttribute("totalSuccess", String.valueOf(nTotalSuccess));
			request.setAttribute("totalFailed", String.valueOf(nTotalFailed));
			request.setAttribute("assignResultList", assignResultList);

			return "success";
		}catch(Exception ex){
			logger.error("",ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	
	}
	
	/**
	 * 查询交互流程信息
	 * @return
	 */
	public String searchInstsByInteractionID(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			String interactionID=request.getParameter("interactionID");
			// The number of instances linked to the interaction decides the result: none gives an
			// empty "list", one gives its "detail", and several give a "list" with each instance's
			// current task loaded.
			List<BPM2InstancePO> instList=bpm2DataService.getProcessInstsByInteractionID(interactionID);
			
			if(instList==null || instList.size()==0){
				return "list";
			}
			if(instList.size()==1){
				BPM2InstancePO instObj=instList.get(0);
				
				//取当前任务信息
				instObj.loadCurTask(bpm2DataService);
				
				try{
					// The flag returned by getInstDetail is not checked here; the single-instance
					// case returns "detail" unless an exception is thrown.
					BPM2Util.getInstDetail(instObj, request, bpm2DataService, 
							bpm2FormDefineService, interactionService, accreditService,
							dfl2FormService, dfl2FormInstanceService);
					
					//取出流程定义下所有活动
					List<BPM2DefinitionActionPO> actionList=bpm2DefinitionService
							.getDefinitionActionList(instObj.getDefKey(), instObj.getInstState());
					request.setAttribute("actionList", actionList);
					
					return "detail";
				}catch(Exception ex){
			        logger.error("",ex);
			        // This inner failure reports through an "errList" attribute, while the outer
			        // catch uses PAGE_ERROR_MESSAGE and getInstDetail uses "errorList".
			        List<String> errList=new ArrayList<String>();
			        errList.add(ex.getMessage());
			        request.setAttribute("errList", errList);
					return "error";
				}
			}
			else{
				for(int nInstIdx=0; nInstIdx<instList.size(); nInstIdx++){
					instList.get(nInstIdx).loadCurTask(bpm2DataService);
				}
				request.setAttribute("instList", instList);
				return "list";
			}
		}catch(Exception ex){
	        logger.error("",ex);
 	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
		}
	}

	/**
	 * 综合查询操作
	 * @return
	 */
	public String searchInsts(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			//读取查询条件
			String defKey=request.getParameter("defKey");
			String taskNodeName=request.getParameter("taskNodeName");
			String instState=request.getParameter("instState");
			String processFromTime=request.getParameter("processFromTime");
			String processToTime=request.getParameter("processToTime");
			String processBy=request.getParameter("processBy");
			String custID=request.getParameter("custID");
			String custLevel=request.getParameter("custLevel");
			String instID=request.getParameter("instID");
			String createFromTime=request.getParameter("createFromTime");
			String createToTime=request.getParameter("createToTime");
			String createBy=request.getParameter("createBy");
			String operFlag=request.getParameter("operFlag");
			String groupBound=request.getParameter("groupBound");
			String qaResult=request.getParameter("qaResult");
			String entrance=request.getParameter("entrance");
			if("menu".equals(entrance)){
				request.getSession().removeAttribute("SESSION_INTER_ID");
			}
			Pager pager=new Pager(request);
			
			// Empty strings and the text "null" are turned into real nulls, so the instance query
			// receives null for every filter that was not set.
			if(instState==null || instState.length()==0 || "null".equals(instState)){
				instState=null;
			}
			
			if(taskNodeName==null || taskNodeName.length()==0 || "null".equals(taskNodeName)){
				taskNodeName=null;
			}
			
			if(custID==null || custID.length()==0 || "null".equals(custID)){
				custID=null;
			}
			
			if(processFromTime==null || processFromTime.length()==0 || "null".equals(processFromTime)){
				processFromTime=null;
			}
			// The normalized process and create times are echoed back to the form before the init
			// branch may replace the process times with defaults.
			request.setAttribute("processFromTime", processFromTime);
			if(processToTime==null || processToTime.length()==0 || "null".equals(processToTime)){
				processToTime=null;
			}
			request.setAttribute("processToTime", processToTime);
			
			if(createFromTime==null || "".equals(createFromTime) || createFromTime.length()==0 || "null".equals(createFromTime)){
				createFromTime=null;
			}
			request.setAttribute("createFromTime", createFromTime);
			
			if(createToTime==null || "".equals(createToTime) || createToTime.length()==0 || "null".equals(createToTime)){
				createToTime=null;
			}
			request.setAttribute("createToTime", createToTime);
			
			// The instance state list and the user's permitted definitions are loaded on every
			// call, including init and the custSearch routing.
			List<ParamBean> instStateList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_BPM_INST_STATE);
			request.setAttribute("instStateList", instStateList);
			
			List<BPM2DefinitionPO> defList=accreditService.getUserAllBusinesses(
					authorToken.getUserID(), "bpm2");
			Collections.sort(defList);
			request.setAttribute("defList", defList);
			
			// The "init" branch only prepares the form: the process-time range defaults to the
			// last seven days, and the customer-level list is loaded. A given defKey leads to
			// "defSearch" with that form's items and definition text; otherwise the result is
			// "search".
			if("init".equals(operFlag)){
				if(processFromTime==null || processFromTime.length()==0 || "null".equals(processFromTime)){
					TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
					Calendar curCalTime=Calendar.getInstance(timeZone);
					curCalTime.setTime(new Date());
					curCalTime.add(Calendar.DAY_OF_MONTH, -7);
					processFromTime=DateTimeUtil.convertDateToStr(curCalTime.getTime(), "yyyy-MM-dd");
					request.setAttribute("processFromTime", processFromTime);
				}
				if(processToTime==null || processToTime.length()==0 || "null".equals(processToTime)){
					processToTime=DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
					request.setAttribute("processToTime", processToTime);
				}
				List<ParamBean> custLevelList=SmartCRMAppContext.getAppContext().getParams(Constants.PARAM_CLASS_CUST_LEVEL);
				request.setAttribute("custLevelList", custLevelList);
				
				if(defKey!=null && defKey.length()>0 && !"null".equals(defKey)){
					BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
					if(definition==null){
						request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
						return "error";
					}
					if(definition.getFormDefine()!=null){
						request.setAttribute("formDefineBean", definition.getFormDefine());
						request.setAttribute("queryItemList", definition.getFormDefine().getSearchItemList());
						request.setAttribute("visibleItemList", definition.getFormDefine().getVisibleItemList());
					}
					request.setAttribute("defText", definition.getDefText());
					return "defSearch";
				}
				else{
					return "search";
				}
			}
			else if("custSearch".equals(operFlag)){
				// custSearch and custdefSearch only choose a view and run no query.
				return "custSearch";
			}
			else if("custdefSearch".equals(operFlag)){
				return "custdefSearch";
			}
			
			// Outside init, an unknown defKey stops with an error just as during init.
			BPM2DefinitionPO definition=null;
			if(defKey!=null && defKey.length()>0 && !"null".equals(defKey)){
				definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
				if(definition==null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
					return "error";
				}
			}

			List<BPM2ItemDefineBean> visibleItemList=null;
			List<BPM2ItemDefineBean> queryItemList=null;
			if(definition!=null && definition.getFormDefine()!=null){
				visibleItemList=definition.getFormDefine().getVisibleItemList();
				
				queryItemList=
					BPM2FormUtil.fillQueryItemValue(
						definition.getFormDefine().getSearchItemList(), 
						request
					);
			}

			request.setAttribute("queryItemList", queryItemList);
			request.setAttribute("visibleItemList", visibleItemList);
			
			List<BPM2InstancePO> instList=null;
			
			// groupBound "true" passes the user's groups to the query; otherwise null goes in that
			// position, and every other argument is the same.
			if("true".equals(groupBound)){
				instList=bpm2DataService.getProcessInsts(defKey,authorToken.getUserID(), 
						taskNodeName,instState,processFromTime,
						processToTime, processBy,custID,custLevel, instID,
						createFromTime, createToTime, createBy,qaResult,
						queryItemList,visibleItemList,authorToken.getUserGroups(), pager);
			}
			else{
				instList=bpm2DataService.getProcessInsts(defKey,authorToken.getUserID(), 
						taskNodeName,instState,processFromTime,
						processToTime, processBy,custID,custLevel,instID,
						createFromTime, createToTime, createBy,qaResult,
						queryItemList,visibleItemList,null,pager);
			}
			
			// An empty result still returns "list" with the filter attributes and, when a
			// definition was chosen, its node list and text. No pager attribute is set in this
			// case.
			if(instList==null || instList.size()==0){
				request.setAttribute("instStateList", instStateList);
				request.setAttribute("queryItemList", queryItemList);
				request.setAttribute("visibleItemList", visibleItemList);
				
				if(definition!=null){
					request.setAttribute("taskNodeList", definition.getTaskNodeList());
					request.setAttribute("defText", definition.getDefText());
				}
				return "list";
			}
			
			// Each instance's current task is loaded, and for instances that have a form record
			// its values get descriptions from the definition's form items.
			for(int nInstIdx=0; nInstIdx<instList.size(); nInstIdx++){
				instList.get(nInstIdx).loadCurTask(bpm2DataService);
				if(instList.get(nInstIdx).getFormRecord()!=null && definition.getFormDefine()!=null){
					BPM2FormUtil.fillItemValueDesc(instList.get(nInstIdx).getFormRecord(), 
							definition.getFormDefine().getAllItemList(), request.getLocale());
				}
			}
			// The pager is exposed only on this path, after results were found.
			request.setAttribute("instList", instList);
			if(definition!=null){
				request.setAttribute("formDefineBean", definition.getFormDefine());
				request.setAttribute("taskNodeList", definition.getTaskNodeList());
				request.setAttribute("defText", definition.getDefText());
			}
			request.setAttribute("instStateList", instStateList);
			request.setAttribute("queryItemList", queryItemList);
			request.setAttribute("visibleItemList", visibleItemList);
			request.setAttribute("pager", pager);
			return "list";
		}catch(Exception ex){
	        logger.error("",ex);
 	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
		}
	}
	
	/**
	 * 案例批量数据导出
	 * @return
	 */
	public String instDataExport(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			//读取查询条件
			String defKey=request.getParameter("defKey");
			String taskNodeName=request.getParameter("taskNodeName");
			String instState=request.getParameter("instState");
			String processFromTime=request.getParameter("processFromTime");
			String processToTime=request.getParameter("processToTime");
			String processBy=request.getParameter("processBy");
			String instID=request.getParameter("instID");
			String custID=request.getParameter("custID");
			String createFromTime=request.getParameter("createFromTime");
			String createToTime=request.getParameter("createToTime");
			String createBy=request.getParameter("createBy");
			String qaResult=request.getParameter("qaResult");
			String groupBound=request.getParameter("groupBound");
			
			// defKey is required here, unlike in searchInsts; an unknown key stops the export
			// setup.
			BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if(definition==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
				return "error";
			}
			
			// Ten fixed query items on TBL_BPM_INSTANCE are built from the request, and the form's
			// own search items are added after them. This method runs no query itself; the list is
			// handed to the next view.
			List<BPM2ItemDefineBean> queryItemList=new ArrayList<BPM2ItemDefineBean>();
			BPM2ItemDefineBean queryItem=null;
			
			// Each fixed item is added even when its request value is null.
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("DEF_KEY");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(defKey);
			queryItemList.add(queryItem);
			
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("CUR_NODE_NAME");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(taskNodeName);
			queryItemList.add(queryItem);
			
			// With no instance state given, the state filter becomes notEqual "inactive" instead
			// of being left empty, so by default inactive instances are excluded.
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("INST_STATE");
			queryItem.setDataType("text");
			if(instState!=null && instState.length()>0 && !"null".equals(instState)){
				queryItem.setSearchOperator("equal");
				queryItem.setValue(instState);
			}else{
				queryItem.setSearchOperator("notEqual");
				queryItem.setValue("inactive");
			}
			queryItemList.add(queryItem);
			
			// START_TIME uses the create range. A given end date D becomes "D 23:59:59" so that
			// the whole last day is included; the start value is passed as it came.
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("START_TIME");
			queryItem.setSearchOperator("between");
			queryItem.setDataType("datetime");
			queryItem.setValue(createFromTime);
			if(createToTime!=null && createToTime.length()>0 && !"null".equals(createToTime)){
				createToTime+=" 23:59:59";
				queryItem.setEndValue(createToTime);
			}
			queryItemList.add(queryItem);
			
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("CREATE_BY");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(createBy);
			queryItemList.add(queryItem);
			
			// UPDATE_TIME uses the process range, with the end extended to the end of the day in
			// the same way as START_TIME.
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("UPDATE_TIME");
			queryItem.setSearchOperator("between");
			queryItem.setDataType("datetime");
			queryItem.setValue(processFromTime);
			if(processToTime!=null && processToTime.length()>0 && !"null".equals(processToTime)){
				processToTime+=" 23:59:59";
				queryItem.setEndValue(processToTime);
			}
			queryItemList.add(queryItem);
			
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("UPDATE_BY");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(processBy);
			queryItemList.add(queryItem);
			
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("INST_ID");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(instID);
			queryItemList.add(queryItem);
			
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("CUST_ID");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("text");
			queryItem.setValue(custID);
			queryItemList.add(queryItem);
			
			// QA_RESULT is the only fixed item typed "number"; the others are text or datetime.
			queryItem=new BPM2ItemDefineBean();
			queryItem.setTableCode("TBL_BPM_INSTANCE");
			queryItem.setCode("QA_RESULT");
			queryItem.setSearchOperator("equal");
			queryItem.setDataType("number");
			queryItem.setValue(qaResult);
			queryItemList.add(queryItem);
			
			// Form search items are added only when the definition has a form with a non-empty
			// search list, and only the items fillQueryItemValue returns.
			BPM2FormDefineBean formDefineBean=definition.getFormDefine();
			if(formDefineBean!=null && definition.getFormDefine().getSearchItemList()!=null && definition.getFormDefine().getSearchItemList().size()>0){
				List<BPM2ItemDefineBean> validFormQueryItem=BPM2FormUtil.fillQueryItemValue(
						definition.getFormDefine().getSearchItemList(), request);
				if(validFormQueryItem!=null && validFormQueryItem.size()>0){
					queryItemList.addAll(validFormQueryItem);
				}
			}

			// busiType "bpm2", busiKey and groupBound go to the export view together with the
			// query items.
			request.setAttribute("busiType", "bpm2");
			request.setAttribute("busiKey", defKey);
			request.setAttribute("groupBound", groupBound);
			request.setAttribute("queryItemList", queryItemList);
			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
 	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
		}
	}
	
	/**
	 * 将任务列表转化成实例列表
	 * @param taskList
	 * @return
	 * @throws Exception 
	 */
	public List<BPM2InstancePO> convertTaskListToInstList(BPM2DefinitionPO definition,
			List<BPM2TaskPO> taskList,String destTaskState) throws Exception{
		
		List<BPM2InstancePO> instList=null;
		
		// The request comes from ServletActionContext, so this method needs an active Struts
		// request even though it is a plain public method with arguments.
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// A null or empty task list yields null, not an empty list.
		if(taskList==null || taskList.size()==0){
			return instList;
		}
		
		instList=new ArrayList<BPM2InstancePO>();
		for(int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++){
			BPM2TaskPO taskPO=taskList.get(iTaskIdx);
			
			// Tasks not yet in the target state are moved to it, stamped with the current accept
			// time and saved; tasks already in that state are left as they are.
			if(!destTaskState.equals(taskPO.getTaskState())){
				taskPO.setTaskState(destTaskState);
				taskPO.setAcceptTime(new Date());
				bpm2DataService.modifyProcessTask(taskPO);
			}
			
			// The instance takes the task's form record, so the engine and the caller see the
			// task's form values.
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(taskPO.getInstID());
			instObj.setFormRecord(taskPO.getFormRecord());
			
			// When the target state is "completed", the engine is run from the task's node along
			// that node's first transition, with mode "end". This requires the node to have at
			// least one transition.
			if("completed".equals(destTaskState)){
				BPM2EngineContext engineContext=new BPM2EngineContext(request,instObj);
				BaseNode curNode=definition.getNode(taskPO.getNodeName());
				engineContext.runInstance(curNode, curNode.getTransitionList().get(0).getName(), "end");
			}
			
			instList.add(instObj);
			
			// After each task, an instance with no active tasks left is marked ended at the "end"
			// node and saved.
			List<BPM2TaskPO> activeTaskList=bpm2DataService.getProcessActiveTasks(taskPO.getInstID());
			if(activeTaskList==null || activeTaskList.size()==0){
				instObj.setInstState("ended");
				instObj.setEndTime(new Date());
				instObj.setCurNodeName("end");
				bpm2DataService.modifyProcessInst(instObj);
			}
		}
		
		return instList;
	}
	
	/**
	 * 获取流程实例详细信息
	 * @return
	 */
	public String getInstDetail(){
		Date startTime = new Date();
		
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String instID=request.getParameter("instID");
		
		String retString="success";
		
		try{
			// An unknown instance ID throws, so the failure is reported through the "errorList"
			// attribute like any other exception here.
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(instID);
			
			if(instObj==null){
				throw new Exception("没有查询到对应案例信息!");
			}
			
			// The current task is loaded before BPM2Util.getInstDetail, which receives the
			// instance with it already set.
			instObj.loadCurTask(bpm2DataService);
			
			// The result name comes from BPM2Util.getInstDetail. The actions are still loaded and
			// the timing is still logged even when that name is "error".
			retString=BPM2Util.getInstDetail(instObj, request, bpm2DataService, 
					bpm2FormDefineService, interactionService, accreditService,
					dfl2FormService, dfl2FormInstanceService);
	
			//取出流程定义下所有活动
			List<BPM2DefinitionActionPO> actionList=bpm2DefinitionService
					.getDefinitionActionList(instObj.getDefKey(), instObj.getInstState());
			// The actions are filtered by the instance's own state.
			request.setAttribute("actionList", actionList);
			
			Date endTime = new Date();
	        String logMesage = String.format("getInstDetail %s start at :%s end at:%s",instObj.getInstID(), 
								DateTimeUtil.convertDateToStr(startTime),DateTimeUtil.convertDateToStr(endTime));
	        logger.debug(logMesage);
			return retString;
		}catch(Exception ex){
	        logger.error("",ex);
	        List<String> errList=new ArrayList<String>();
	        errList.add(ex.getMessage());
	        request.setAttribute("errorList", errList);
			return "error";
		}
	}

	/**
	 * 继续交互操作：
	 * @return
	 */
	public String repeatInteraction(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			String instID=request.getParameter("instID");
			String instRemark=request.getParameter("instRemark");
			
			String interactionID=request.getParameter("interactionID");
			// When no interactionID parameter is sent, the session's SESSION_INTER_ID is used;
			// entering the search pages from the menu removes that attribute.
			if(Tools.isBlank(interactionID)){
				interactionID=(String) request.getSession().getAttribute("SESSION_INTER_ID");
			}
			
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(instID);
			// Only active instances can be continued; any other state returns an error asking the
			// user to refresh.
			if(!"active".equals(instObj.getInstState())){
				request.setAttribute("PAGE_ERROR_MESSAGE", "该案例状态目前为非活动状态,不可进行此操作,请刷新页面以查看最新的案例信息!");
				return "error";
			}

			//添加流程与交互ID的关联
			BPM2Util.addInstInteractionRela(interactionID, instObj, 
					authorToken.getUserID(), interactionService);
			
			// The remark is stored on the interaction, which is loaded, changed and saved after
			// the link to the instance has been added.
			InteractionBean interaction=interactionService.getInteractionBean(interactionID);
			interaction.setRemark(instRemark);
			interactionService.modifyInteractionBean(interaction);
			
			// The customer request count goes up by one for each repeat; for example, 2 becomes 3.
			instObj.setCustReqTimes(instObj.getCustReqTimes()+1);
			bpm2DataService.modifyProcessInst(instObj);
			
			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 继续操作：
	 * @return
	 */
	public String repeatInst(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			String instID=request.getParameter("instID");
			String instRemark=request.getParameter("instRemark");

			String interactionID=request.getParameter("interactionID");
			// Finds the interaction the same way as repeatInteraction, but the remark goes into a
			// new task record instead of onto the interaction.
			if(Tools.isBlank(interactionID)){
				interactionID=(String) request.getSession().getAttribute("SESSION_INTER_ID");
			}

			BPM2InstancePO instObj=bpm2DataService.getProcessInst(instID);
			
			if(!"active".equals(instObj.getInstState())){
				request.setAttribute("PAGE_ERROR_MESSAGE", "该案例状态目前为非活动状态,不可进行此操作,请刷新页面以查看最新的案例信息!");
				return "error";
			}

			//添加流程与交互ID的关联
			BPM2Util.addInstInteractionRela(interactionID, instObj, 
					authorToken.getUserID(), interactionService);
			
			instObj.setCustReqTimes(instObj.getCustReqTimes()+1);
			bpm2DataService.modifyProcessInst(instObj);
			
			//这里生成一个客户重复的任务
			TimeZone timeZone=TimeZone.getTimeZone("GMT+8");
	        // Only getTime is read from this calendar, and that instant does not depend on the
	        // zone, so every timestamp below is the same current moment.
	        Calendar calCurTime=Calendar.getInstance(timeZone);
			
			// The duplicate task is a record of the repeat: it belongs to the instance at a
			// "duplicate" node, and it is created already completed and accepted by the current
			// user.
			BPM2TaskPO duplicateTaskPO=new BPM2TaskPO();
			duplicateTaskPO.setDefKey(instObj.getDefKey());
			duplicateTaskPO.setInstID(instObj.getInstID());
			duplicateTaskPO.setCustID(instObj.getCustID());
			
			duplicateTaskPO.setNodeName("duplicate");
			duplicateTaskPO.setNodeText("重复");
			// The start, end, accept and expected times are all the same instant, so the record
			// has no processing time.
			duplicateTaskPO.setTaskState("completed");
			duplicateTaskPO.setStartTime(calCurTime.getTime());
			duplicateTaskPO.setEndTime(calCurTime.getTime());
			
			duplicateTaskPO.setAssignType("assignee");
			duplicateTaskPO.setAssignExpr(authorToken.getUserID());
			duplicateTaskPO.setAcceptTime(calCurTime.getTime());
			duplicateTaskPO.setAcceptor(authorToken.getUserID());
			duplicateTaskPO.setExpTime(calCurTime.getTime());
			duplicateTaskPO.setTaskMemo(instRemark);
			duplicateTaskPO.setCreateBy(authorToken.getUserID());
			duplicateTaskPO.setUserLevel(authorToken.getUserLevel());

			// The duplicate task is added after the instance's request count was saved; each is a
			// separate service call.
			bpm2DataService.addProcessTask(duplicateTaskPO);
			
			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 升级操作：
	 * @return
	 */
	public String upgradeInst(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			String instID=request.getParameter("instID");
			String instRemark=request.getParameter("instRemark");
			// interactionID is taken only from the request parameter here, with no session
			// fallback as in the repeat methods.
			String interactionID=request.getParameter("interactionID");
			
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(instID);
			
			if(!"active".equals(instObj.getInstState())){
				request.setAttribute("PAGE_ERROR_MESSAGE", "该案例状态目前为非活动状态,不可进行此操作,请刷新页面以查看最新的案例信息!");
				return "error";
			}
			
			// The current task is the last task at the instance's current node. An active instance
			// with no task at that node is refused.
			List<BPM2TaskPO> taskList=bpm2DataService.getProcessTaskByNodeName(instID, instObj.getCurNodeName());
			BPM2TaskPO curTaskObj=null;
			if(taskList!=null && taskList.size()>0){
				curTaskObj=taskList.get(taskList.size()-1);
			}
			if(curTaskObj==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "没有发现该案例当前节点的任务,不可进行此操作!");
				return "error";
			}
			
			//添加流程与交互ID的关联
			BPM2Util.addInstInteractionRela(interactionID, instObj, 
					authorToken.getUserID(), interactionService);
			
			// The request count and the completion of the current task are saved before the target
			// group is looked up, so an error return from that lookup leaves these writes in
			// place.
			instObj.setCustReqTimes(instObj.getCustReqTimes()+1);
			bpm2DataService.modifyProcessInst(instObj);
			
			//结束当前节点
			String allMemo="";
			// The remark is added to the existing memo with an HTML line break; for example, "old"
			// and "new" give "old<br>new". An empty or "null" memo is replaced by the remark
			// alone.
			if(curTaskObj.getTaskMemo()!=null 
					&& curTaskObj.getTaskMemo().length()>0 
					&&!"null".equals(curTaskObj.getTaskMemo())){
				allMemo=curTaskObj.getTaskMemo()+"<br>"+instRemark;
			}
			else{
				allMemo=instRemark;
			}
			
			// The current task is completed through the "upgrade" transition name, so its log
			// shows a manual upgrade rather than a normal transition.
			curTaskObj.setTaskState("completed");
			curTaskObj.setEndTime(new Date());
			curTaskObj.setLeaveTransitionName("upgrade");
			curTaskObj.setLeaveTransitionText("手动升级");
			curTaskObj.setTaskMemo(allMemo);
			bpm2DataService.modifyProcessTask(curTaskObj);
			
			// The target level is the acceptor's user level plus one; for example, level 2 gives
			// 3. It stays 1 when there is no acceptor or the acceptor is not found.
			int upgradeUserLevel=1;
			
			if(curTaskObj.getAcceptor()!=null 
					&& curTaskObj.getAcceptor().length()>0 
					&& !"null".equals(curTaskObj.getAcceptor())){
				UserBean user=accreditService.getUser(curTaskObj.getAcceptor());
				if(user!=null){
					upgradeUserLevel=user.getUserLevel().intValue()+1;
				}
			}
			
			// The candidate groups are the child nodes of group "05". Each child's node code is
			// parsed as a level number, and the first child whose level equals the target becomes
			// the assignee group. A non-numeric code throws and leads to the error view.
			List<GroupBean> groupList=treeService.getChildrens(GroupBean.class, "05");
			String assignExpr=null;
			if(groupList!=null && groupList.size()>0){
				for(int iGroupIdx=0; iGroupIdx<groupList.size(); iGroupIdx++){
					GroupBean group=groupList.get(iGroupIdx);
					int groupLevel=Integer.parseInt(group.getNodeCode());
					
					if(upgradeUserLevel==groupLevel){
						assignExpr=group.getNodeID();
						break;
					}
				}
				// When no child group has the target level, nothing more is created.
				if(assignExpr==null){
					request.setAttribute("PAGE_ERROR_MESSAGE", 
							"没有可升级到的审核组,可能该人员已经是最高级别或不存在更高级别的审核组!");
					return "error";
				}
				
				// The group ID is wrapped in commas; for example, "G12" becomes ",G12,".
				if(!assignExpr.startsWith(",")){
					assignExpr=","+assignExpr;
				}
				if(!assignExpr.endsWith(",")){
					assignExpr+=",";
				}
				
				//ASSIGN TO NEXT USER LEVEL
				BPM2TaskPO newTaskPO=new BPM2TaskPO();
				// The new task is waiting at the same node with the same due and expected times.
				// Its super task is the completed one, which processTaskGuide later loads as
				// superTaskObj.
				newTaskPO.setTaskID(null);
				newTaskPO.setSuperTaskID(curTaskObj.getTaskID());
				newTaskPO.setDefKey(curTaskObj.getDefKey());
				newTaskPO.setInstID(curTaskObj.getInstID());
				newTaskPO.setCustID(curTaskObj.getCustID());

				newTaskPO.setNodeName(curTaskObj.getNodeName());
				newTaskPO.setNodeText(curTaskObj.getNodeText());
				newTaskPO.setTaskState("waiting");
				newTaskPO.setStartTime(new Date());
				newTaskPO.setCreateBy(authorToken.getUserID());
				newTaskPO.setDueTime(curTaskObj.getDueTime());
				newTaskPO.setExpTime(curTaskObj.getExpTime());
				
				// The new task is assigned to the group found above at the raised level, and the
				// previous acceptor is named in assignExcept.
				newTaskPO.setAssignType("group");
				newTaskPO.setAssignExpr(assignExpr);
				newTaskPO.setAssignExcept(curTaskObj.getAcceptor());
				newTaskPO.setUserLevel(upgradeUserLevel);
				newTaskPO.setTaskType(curTaskObj.getTaskType());
				bpm2DataService.addProcessTask(newTaskPO);

			}
			else{
				// This error is returned only when group "05" has no children at all.
				request.setAttribute("PAGE_ERROR_MESSAGE", "审核组:05不存在,请先增加审核组!");
				return "error";
			}

			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}

	/**
	 * 案例取消
	 * @return
	 */
	public String cancelInst(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String instID=request.getParameter("instID");
		
		try{
			BPM2InstancePO instObj=bpm2DataService.getProcessInst(instID);
			
			//取消案例
			List<BPM2TaskPO> taskList=bpm2DataService.getProcessTaskByNodeName(instID, instObj.getCurNodeName());
			// Every task at the current node is canceled, whatever its state, including tasks that
			// are already completed.
			if(taskList!=null && taskList.size()>0){
				for(int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++){
					BPM2TaskPO taskPO=taskList.get(iTaskIdx);
					taskPO.setTaskState("canceled");
					bpm2DataService.modifyProcessTask(taskPO);
				}
			}

			// The instance is canceled without checking its current state, and the update time and
			// user are recorded.
			instObj.setInstState("canceled");
			instObj.setUpdateTime(new Date());
			instObj.setUpdateBy(authorToken.getUserID());
			
			bpm2DataService.modifyProcessInst(instObj);

			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 案例删除
	 * @return
	 */
	public String deleteInst(){
		HttpServletRequest request = ServletActionContext.getRequest();
		
		String instID=request.getParameter("instID");
		
		try{
			//删除流程
			bpm2DataService.deleteProcessInst(instID);
			// The prompt message is set only after the service call returns; a failure reports the
			// exception message instead.
			request.setAttribute("PAGE_PROMPT_MESSAGE", "案例:"+instID+"已被删除");
			
			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 任务生成引导
	 * @return
	 */
	public String taskCreateGuide(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String tableCode=request.getParameter("tableCode");
		// tableCode is taken from the parameter, or else from a request attribute; if both are
		// missing the request is refused.
		if(tableCode==null || tableCode.length()==0 || "null".equals(tableCode)){
			tableCode=(String) request.getAttribute("tableCode");
			if(tableCode==null || tableCode.length()==0 || "null".equals(tableCode)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "tableCode quired");
				return "error";
			}
		}
		
		try{
			// The form definition is looked up in the application cache by table code, so only
			// cached forms can be used to create tasks.
			BPM2FormDefineBean formDefineBean=SmartCRMAppContext.getAppContext().getProcessFormDefine(tableCode);
			if(formDefineBean==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中未发现该表单,请确认表单已经被启用!");
				return "error";
			}
			// All of the form's items are exposed so the page can build filters for selecting
			// rows.
			List<BPM2ItemDefineBean> allItemList=formDefineBean.getAllItemList();
			
			List<BPM2DefinitionPO> defList=accreditService.getUserAllBusinesses(
					authorToken.getUserID(), "bpm2");
			Collections.sort(defList);
			
			//准备组织树
			Document document=DocumentHelper.createDocument();
			// The root "tree" element gets both "id" and "ID" set to -1. dom4j's elementByID
			// matches on the upper-case "ID" attribute, which is why every item carries both
			// spellings.
			Element rootElement=document.addElement("tree");
			rootElement.addAttribute("id", String.valueOf(-1));
			rootElement.addAttribute("ID", String.valueOf(-1));
			
			//增加根节点
			GroupBean node=(GroupBean)treeService.getNode(GroupBean.class, String.valueOf(0));
			// Group node 0 is added directly under the root. Every other group is later hung under
			// its parent's element, which this first node makes reachable.
			Element childNode=rootElement.addElement("item");
			childNode.addAttribute("id", node.getNodeID());
			childNode.addAttribute("ID", node.getNodeID());
			childNode.addAttribute("text", node.getNodeName());
			childNode.addAttribute("im0", "leaf.gif");
			childNode.addAttribute("im1", "leaf.gif");
			childNode.addAttribute("im2", "leaf.gif");
			
			// Groups are placed in the order getAllNodes returns them, and each parent must
			// already be in the document; elementByID returns null for a parent that has not been
			// added yet.
			List allGroupList=treeService.getAllNodes(GroupBean.class);
			//加入其他节点
			for(int iGroupIdx=0; iGroupIdx<allGroupList.size(); iGroupIdx++){
				GroupBean orgNode=(GroupBean)allGroupList.get(iGroupIdx);
				// Node 0 is skipped because it was added as the first item above.
				if("0".equals(orgNode.getNodeID())){
					continue;
				}
				Element parentElement=document.elementByID(orgNode.getParentID());
				childNode=parentElement.addElement("item");
				childNode.addAttribute("id", orgNode.getNodeID());
				childNode.addAttribute("ID", orgNode.getNodeID());
				childNode.addAttribute("text", orgNode.getNodeName());
				childNode.addAttribute("im0", "leaf.gif");
				childNode.addAttribute("im1", "leaf.gif");
				childNode.addAttribute("im2", "leaf.gif");
				
				// A parent's icons change from leaf to folder as soon as it gets a child, so
				// groups that never get a child keep the leaf icons.
				parentElement.setAttributeValue("im0", "folderClosed.gif");
				parentElement.setAttributeValue("im1", "folderOpen.gif");
				parentElement.setAttributeValue("im2", "folderClosed.gif");
				
				// The parent element here has just gained a child, so a size of 1 or less means
				// this is the first child of group 0. For example, with children A then B under
				// group 0, only A is marked with call and select.
				if(parentElement.attributeValue("ID").equals(String.valueOf("0")) && parentElement.elements().size()<=1){
					childNode.addAttribute("call", "1");
					childNode.addAttribute("select", "1");
				}
			}
			String groupTreeXML=document.asXML();
			// Line breaks are removed so the tree XML goes to the page as a single line.
			groupTreeXML=groupTreeXML.replace("\n", "");
			groupTreeXML=groupTreeXML.replace("\r", "");
			request.setAttribute("groupTreeXML", groupTreeXML);
			
			request.setAttribute("formDefineBean", formDefineBean);
			request.setAttribute("allItemList", allItemList);
			request.setAttribute("defList", defList);

			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 任务生成执行
	 * @return
	 */
	public String taskCreateExecute(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken=(AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String defKey=request.getParameter("defKey");
		String taskNodeName=request.getParameter("taskNodeName");
		String leaveTransition=request.getParameter("leaveTransition");
		String dataTableCode=request.getParameter("tableCode");
		
		try{
			BPM2DefinitionPO definition=SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if(definition==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:"+defKey+",请确认流程已启用!");
				return "error";
			}
			
			BPM2FormDefineBean formDefineBean=SmartCRMAppContext.getAppContext().getProcessFormDefine(dataTableCode);
			if(formDefineBean==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现表单:"+dataTableCode+",请确认表单已启用!");
				return "error";
			}

			BaseNode startNode=null;
			// A named node is required to exist; without a name, the definition's start node is
			// used.
			if(taskNodeName!=null && taskNodeName.length()>0 && !"null".equals(taskNodeName)){
				startNode=definition.getNode(taskNodeName);
			}
			else{
				startNode=definition.getStartNode();
			}
			
			if(startNode==null){
				request.setAttribute("PAGE_ERROR_MESSAGE", 
						"指定节点:"+taskNodeName+"在流程中不存在!");
				return "error";
			}

			// The row filters come from the form's search items filled from the request, and are
			// appended to the SELECT below.
			List<BPM2ItemDefineBean> validQueryItemList=BPM2FormUtil.fillQueryItemValue(
					formDefineBean.getSearchItemList(), request);

			// nOrgDataCount counts all rows selected, nSkipedCount counts rows that already have
			// an instance, and nTaskCount counts instances started. Rows with no customer ID fall
			// into none of the last two.
			int nOrgDataCount=0;
			int nSkipedCount=0;
			int nTaskCount=0;
			
			// INST_ID is selected only when the table is the definition's own data form; only then
			// are rows that already have an instance skipped.
			String strSql="SELECT ID,BATCH_NUM,CUST_ID";
			if(dataTableCode.equals(definition.getDataFormCode())){
				strSql+=",INST_ID";
			}
			strSql+=" FROM "+dataTableCode+" WHERE 1=1 "
					+BPM2FormUtil.formatQueryString(validQueryItemList);
			
			// The statement combines the table code and the formatted filters and is run as one
			// string; each row comes back as a column-name map.
			List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
			if(retList!=null && retList.size()>0){
				nOrgDataCount=retList.size();
				for(int iRetIdx=0; iRetIdx<retList.size(); iRetIdx++){
					String orgDataID=retList.get(iRetIdx).get("ID").toString();
					String batchNum=(String)retList.get(iRetIdx).get("BATCH_NUM");
					Object objCustID=retList.get(iRetIdx).get("CUST_ID");
					
					// For example, 10 rows where 3 already have an instance ID and 2 have no
					// customer give a prompt of 10 total, 5 tasks and 3 skipped.
					if(dataTableCode.equals(definition.getDataFormCode())){
						Object objInstID=retList.get(iRetIdx).get("INST_ID");
						if(objInstID!=null){
							String strInstID=objInstID.toString();
							if(strInstID.length()>0){
								nSkipedCount++;
								continue;
							}
						}
					}
					// A row with a null or empty customer ID is passed over without being counted.
					if(objCustID==null){
						continue;
					}
					String custID=retList.get(iRetIdx).get("CUST_ID").toString();
					if(custID.length()<=0){
						continue;
					}
					
					Date curTime=new Date();
					
					//启动流程
					BPM2InstancePO newInstObj=new BPM2InstancePO();
					// Each new instance is active, marked with source "import" and the row's batch
					// number, and starts with a request count of 0.
					newInstObj.setDefKey(defKey);
					newInstObj.setCustID(custID);
					newInstObj.setInstState("active");
					newInstObj.setStartTime(curTime);
					newInstObj.setSuperInstID(null);
					// The current node name is the taskNodeName parameter as given, which is null
					// when the start node default was used.
					newInstObj.setCurNodeName(taskNodeName);
					newInstObj.setCreateBy(authorToken.getUserID());
					newInstObj.setInstSource("import");
					newInstObj.setCustReqTimes(0);
					newInstObj.setUpdateTime(curTime);
					newInstObj.setUpdateBy(authorToken.getUserID());
					newInstObj.setBatchNum(batchNum);
					bpm2DataService.addProcessInst(newInstObj);
					
					//实例生成后回写原始数据的INST_ID
					strSql="UPDATE "+dataTableCode+" SET INST_ID='"
							+newInstObj.getInstID()+"' WHERE ID='"+orgDataID+"'";
					// The new instance ID is written back to the source row by ID, using the ID
					// set on the instance by addProcessInst. When the table is the definition's
					// data form, this is what makes a later run skip the row.
					jdbcService.executeSQL(strSql);

					//取记录表单信息
					List<BPM2ItemDefineBean> allItemList=definition.getFormDefine().getAllItemList();
					// The form record is read by primary key from the source table using the
					// definition's form items, so the engine starts with that row's values.
					BPM2FormRecordBean formRecord=bpm2FormDefineService.getFormRecordByPK(dataTableCode, 
							definition.getFormDefine().getPKItem(),allItemList,orgDataID);
					newInstObj.setFormRecord(formRecord);
						
					//启动流程
					BPM2EngineContext engineContext=new BPM2EngineContext(request, newInstObj);
					// With a leave transition, the engine runs from the node along that transition
					// in mode "end"; without one, it runs in mode "start" with no transition.
					if(leaveTransition!=null && leaveTransition.length()>0 && !"null".equals(leaveTransition)){
						engineContext.runInstance(startNode, leaveTransition, "end");
					}
					else{
						engineContext.runInstance(startNode, null, "start");
					}
					
					// An engine failure aborts the loop through the catch, and the instances
					// started before it stay saved.
					nTaskCount++;
				}
			}
			
			// The summary reports rows read, instances started and rows skipped because they
			// already had an instance.
			String promptMessage=String.format("任务生成已完成\n,原始数据总数:%d,"
					+ "生成任务量:%d,忽略数据量:%d", nOrgDataCount,nTaskCount,nSkipedCount);
			request.setAttribute("PAGE_PROMPT_MESSAGE", promptMessage);

			return "success";
		}catch(Exception ex){
	        logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * 查询任务明细信息
	 * @return
	 */
	public  String taskDetail(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String taskID=request.getParameter("taskID");
		
		try{
			BPM2TaskPO taskBean=bpm2DataService.getProcessTask(taskID);
			// The description of a business state is chosen in order: the campaign task status
			// name, then the two task status constants, then "0", and otherwise the raw state code
			// itself.
			if(taskBean.getBusiState()!=null && taskBean.getBusiState().length()>0){
				Campaign2TaskStatusBean statusBean=campaign2Service.getTaskStatus(taskBean.getBusiState());
				if(statusBean!=null){
					taskBean.setBusiStateDesc(statusBean.getStatusName());
				}
				else if(Constants.TaskStatusNoAllot.equals(taskBean.getBusiState())){
					taskBean.setBusiStateDesc("未分配");
				}
				else if(Constants.TaskStatusAllot.equals(taskBean.getBusiState())){
					taskBean.setBusiStateDesc("已分配");
				}
				else if("0".equals(taskBean.getBusiState())){
					taskBean.setBusiStateDesc("已取消");
				}
				else{
					taskBean.setBusiStateDesc(taskBean.getBusiState());
				}
			}

			request.setAttribute("taskBean", taskBean);
			
			// The task's log rows are loaded with the detail, in the same way as the separate
			// taskLogList action.
			List<BPM2TaskLogPO> taskLogList=bpm2DataService.getTaskLog(taskID);
			request.setAttribute("taskLogList", taskLogList);
	        return "success";
		}catch(Exception ex){
			logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
		}
	}
	
	/**
	 * 查询任务日志信息
	 * @return
	 * @throws Exception
	 */
	public String taskLogList() throws Exception{
		HttpServletRequest request = ServletActionContext.getRequest();
		String taskID=request.getParameter("taskID");
		
		try{
			// Returns the log rows of the given task ID with no check that the task exists.
			List<BPM2TaskLogPO> taskLogList=bpm2DataService.getTaskLog(taskID);
			request.setAttribute("taskLogList", taskLogList);
	        return "success";
		}catch(Exception ex){
			logger.error("",ex);
	        request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
	        return "error";
		}
	}
}

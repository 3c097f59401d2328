/*
 * Runs the workflow engine for HTTP requests and turns each engine outcome into a Struts result
 * name. startInstance creates a process instance and its form record, then runs the engine from a
 * start node. resumeInstance reloads an instance and moves it along a named transition. submitTask
 * validates and stores a task's input, handles built-in transitions such as back, appointment and
 * transfer, and returns "resumeInstance" for ordinary ones. cancelTask and surveySummarySubmit
 * cover cancelling and call-survey results. Methods chain by returning result names and leaving
 * request attributes (instID, transition, defKey, superInstID, startNode, outParameters,
 * formFieldMap) for the next action to read; every method expects an AuthorToken in the session.
 */
package com.garvatia.acrm.bpm2.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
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
import com.garvatia.acrm.bpm2.service.node.SubProcessNode;
import com.garvatia.acrm.bpm2.service.node.TaskNode;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.bpm2.service.vo.BPMEventVO;
import com.garvatia.acrm.bpm2.service.vo.SubProcParameterVO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.campaign2.model.beans.Campaign2TaskStatusBean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.RequestUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.IDFL2FormInstanceService;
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

/**
 * 该类中定义了开始运行一个流程实例，以及恢复一个流程实例的实现.<br>
 * 该类为BPM流程节点实现类生成一个流程引擎运行环境。<br>
 */
public class BPMEngineAction extends ActionSupport {
	private static final long serialVersionUID = 6619750461380456964L;
/**
 * Shared logger; every action method's catch block logs the exception here before setting
 * PAGE_ERROR_MESSAGE and returning "error".
 */
private static Logger logger = Logger.getLogger(BPMEngineAction.class);

	/**
	 * The services are injected through the setters below and are not created here, so each action
	 * method expects the services it uses to be set before it runs.
	 */
	private IBPM2DefinitionService bpm2DefinitionService = null;
	private IBPM2DataService bpm2DataService = null;
	private IBPM2FormDefineService bpm2FormDefineService = null;
	private IAccreditService accreditService = null;
	private IConfigService configService = null;
	private ISequenceService sequenceService = null;
	private IJDBCService jdbcService = null;
	private InteractionService interactionService = null;
	private ICampaign2Service campaignService = null;
	
	/**
	 * Used for form-type tasks: dfl2FormService finds detail forms, form items and item classes,
	 * while dfl2FormInstanceService loads form beans and reads or saves their records.
	 */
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
	public void setBpm2DefinitionService(IBPM2DefinitionService bpm2DefinitionService) {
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
	 * @return the configService
	 */
	public IConfigService getConfigService() {
		return configService;
	}
	/**
	 * @param configService the configService to set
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
	 * @param jdbcService the jdbcService to set
	 */
	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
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
	 * @return the campaignService
	 */
	public ICampaign2Service getCampaignService() {
		return campaignService;
	}
	/**
	 * @param campaignService the campaignService to set
	 */
	public void setCampaignService(ICampaign2Service campaignService) {
		this.campaignService = campaignService;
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
	public void setDfl2FormInstanceService(
			IDFL2FormInstanceService dfl2FormInstanceService) {
		this.dfl2FormInstanceService = dfl2FormInstanceService;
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
	 * Resolves the process key, loads the cached definition, optionally lists the customer's
	 * active instances instead of starting, creates the instance row and its form record, then
	 * runs the engine from the start node and hands the engine result to procExecuteReturn.
	 * Returns "error", "instList" or whatever procExecuteReturn chooses; "default" also loads
	 * completed tasks for display.
	 */
	public String startInstance(){
		HttpServletRequest request = ServletActionContext.getRequest();
		// The token is dereferenced for the user ID when the instance is created, so this action
		// needs a logged-in session.
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String operFlag = request.getParameter("operFlag");
		String superInstID = RequestUtil.getParamValueFromRequest(request, "superInstID");
		String custID = request.getParameter("custID");
		String defKey = RequestUtil.getParamValueFromRequest(request, "defKey");
		String instSource = request.getParameter("instSource");
		String skipFlag = RequestUtil.getParamValueFromRequest(request, "skipFlag");
		String startNodeName = RequestUtil.getParamValueFromRequest(request, "startNode");
		BaseNode startNode = null;
		BPM2InstancePO superInstObj = null;
		BPM2InstancePO curInstObj = null;
		BPM2DefinitionPO definition = null;
		BPM2DefinitionPO superDefinition = null;
		
		// A missing source means an ordinary start; "reopen" and "transfer" change how defKey and
		// custID are resolved below.
		if(Tools.isBlank(instSource)){
			instSource = "new";
		}
		
		try{			
			// For an ordinary child start the parent's custID always replaces the requested one;
			// for a transfer (operFlag or instSource "transfer") the requested custID is kept and
			// the parent's is used only when it is blank. Example: a transfer with custID=C2 from
			// a parent owned by C1 keeps C2.
			if(!Tools.isBlank(superInstID)){
				superInstObj = this.bpm2DataService.getProcessInst(superInstID);
				if(!"transfer".equals(operFlag) && "transfer".equals(instSource) == false){
					custID = superInstObj.getCustID();
				}else if(Tools.isBlank(custID)){
					custID = superInstObj.getCustID();
				}
				// The parent's definition is needed below to find the parent's current node (for
				// in-parameters) and its form (for copying the parent record).
				superDefinition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(superInstObj.getDefKey());
			}
			
			// A reopen ignores the requested defKey and restarts the parent's own process, so it
			// fails without a parent.
			if("reopen".equals(instSource)){
				if(superInstObj == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "重开时必须存在上级案例!");
					return "error";
				}
				defKey = superInstObj.getDefKey();
			}
			// A transfer may name a target process; only when it names none does the parent's
			// process key become the target.
			if("transfer".equals(instSource) && Tools.isBlank(defKey)){
				if(superInstObj == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "转交时必须存在上级案例!");
					return "error";
				}
				defKey = superInstObj.getDefKey();
			}
			
			if(Tools.isBlank(defKey)){
				request.setAttribute("PAGE_ERROR_MESSAGE", "请指定业务流程!");
				return "error";
			}
			
			definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(defKey);
			if(definition == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + defKey + ",请确认流程已启用!");
				return "error";
			}
				
			// A sub-process start passes startNode so the child can begin at a node other than the
			// definition's start node.
			if(Tools.isBlank(startNodeName)){
				startNode = definition.getStartNode();
			}else{
				startNode = definition.getNode(startNodeName);
			}
			// Unless skipFlag is "true", any active instance of the same process for this customer
			// stops the start and the list is shown, so the user can open an existing case instead
			// of creating a duplicate.
			if("true".equals(skipFlag) == false){
				List<BPM2InstancePO> openInstList = this.bpm2DataService.getProcessInsts(defKey, null, null, "active",
						null, null, null, custID, null, null, null, null, null, null, null, null, null, null);
				if(openInstList != null && openInstList.size() > 0){
					//已开启的案例
					request.setAttribute("instList", openInstList);
					request.setAttribute("haveActiveInst", "true");
					request.setAttribute("custID", custID);
					
					return "instList";
				}
			}
			
			//处理流程的输入参数
			List<SubProcParameterVO> inParameters = null;
			// In-parameters are filled only when the parent currently sits on a SubProcessNode;
			// each expression is either a literal or a "#{name}" reference to a parent variable.
			if(superInstObj != null){
				BaseNode superInstCurNode = superDefinition.getNode(superInstObj.getCurNodeName());
				if(superInstCurNode instanceof SubProcessNode){
					SubProcessNode subProcNode = (SubProcessNode)superInstCurNode;
					List<SubProcParameterVO> inParams = subProcNode.getInParameters();
					if(inParams != null && inParams.size() > 0){
						inParameters = new ArrayList();
						for(int iParamIdx=0; iParamIdx<inParams.size(); iParamIdx++){
							SubProcParameterVO param = inParams.get(iParamIdx);
							SubProcParameterVO inParam = new SubProcParameterVO();
							
							inParam.setSubvar(param.getSubvar());
							
							// Only the presence of "#{" decides; an expression without it is
							// copied verbatim as the value.
							int nPos = param.getExpr().indexOf("#{");
							String paramValue="";
							if(nPos==-1){
								paramValue = param.getExpr();
							}
							else{
								// replaceAll strips every '#', '{' and '}' character, so
								// "#{amount}" becomes "amount"; any other text stays, e.g. "x#{a}"
								// would look up "xa".
								String purVarName = param.getExpr().replaceAll("[#{}]", "");
								BPM2ItemDefineBean varObj = superInstObj.getVar(purVarName);
								paramValue = varObj.getValue();
							}
							inParam.setExpr(paramValue);
							inParameters.add(inParam);
						}
					}
				}
			}
			
			/**
			 * 创建新的流程实例对象
			 */
			Date curTime = new Date();
			// The expiry length in days comes from a configuration parameter, with 90 as the
			// fallback; a non-numeric nodeCode throws NumberFormatException, which the outer catch
			// turns into "error".
			curInstObj = new BPM2InstancePO();
			
			ParamBean paramBean = SmartCRMAppContext.getAppContext().getParamByParamID(Constants.PARAM_CLASS_INST_DEFAULT_EXPIRE);
		    int nDefaultExpDay = 90;
		    if(paramBean!=null){
		    	nDefaultExpDay = Integer.parseInt(paramBean.getNodeCode());
		    }
			
			// The expiry is counted in GMT+8 calendar days from curTime, e.g. 90 days after the
			// start time.
			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
			Calendar defaultExpTime = Calendar.getInstance(timeZone);
			defaultExpTime.setTime(curTime);
			defaultExpTime.add(Calendar.DATE, nDefaultExpDay);
			
			curInstObj.setDefKey(definition.getDefKey());
			// The literal text "null" is treated as absent here, as elsewhere in this class,
			// because request values may carry it as a string.
			if(superInstID != null && !"null".equals(superInstID) && superInstID.length() > 0){
				curInstObj.setInstState("active");
			}else if(startNodeName != null && startNodeName.length() > 0 && !"null".equals(startNodeName) && !startNode.getName().equals(startNodeName)){
				curInstObj.setInstState("active");				
			}else{
				curInstObj.setInstState("inactive");
			}
			curInstObj.setStartTime(curTime);
			
			// A transfer closes every active task of the parent with leave transition "transfer"
			// and ends the parent; superInstID is not set in this branch.
			if("transfer".equals(operFlag)){
				if(Tools.isBlank(superInstID) == false){
					List<BPM2TaskPO> taskList = this.bpm2DataService.getProcessActiveTasks(superInstID);
					if(taskList != null && taskList.size() > 0){
						for(int iTaskIdx=0; iTaskIdx<taskList.size(); iTaskIdx++){
							BPM2TaskPO taskBean = taskList.get(iTaskIdx);
							taskBean.setEndTime(new Date());
							taskBean.setLeaveTransitionName("transfer");
							taskBean.setTaskState("completed");
							this.bpm2DataService.modifyProcessTask(taskBean);
						}
					}
					
					superInstObj.setInstState("ended");
					superInstObj.setEndTime(new Date());
					this.bpm2DataService.modifyProcessInst(superInstObj);
				}
			}else if("copy".equals(operFlag)){
				curInstObj.setSuperInstID(null);
			}else{
				if(superInstID == null || superInstID.length() == 0 || "null".equals(superInstID)){
					curInstObj.setSuperInstID(null);
				}else{
					curInstObj.setSuperInstID(superInstID);
				}
			}			
			// The stored current node is the definition's start node even when startNode differs;
			// the engine run below receives startNode itself.
			curInstObj.setCurNodeName(definition.getStartNode().getName());
			curInstObj.setCustID(custID);
			curInstObj.setCreateBy(authorToken.getUserID());
			curInstObj.setInstSource(instSource);
			curInstObj.setCustReqTimes(1);			
		    curInstObj.setUpdateTime(curTime); // 获取系统当前时间
		    curInstObj.setUpdateBy(authorToken.getUserID());
			// Inserted before the form columns are built, because INST_ID and the interaction link
			// below use curInstObj's ID.
			this.bpm2DataService.addProcessInst(curInstObj);
			
			//保存客服与流程实例的关联关系
			String interactionID = (String) request.getSession().getAttribute("SESSION_INTER_ID");
	        // When the session carries an interaction ID, the new instance is linked to that
	        // interaction.
	        if(!Tools.isBlank(interactionID)){	        	
	        	BPM2Util.addInstInteractionRela(interactionID, curInstObj, authorToken.getUserID(), interactionService);
	        }
			
			/*
			 * 生成流程实例时先生成流程相关记录数据,这些数据包括:
			 * 1. 案例id赋值给业务字段:inst_id
			 * 2. 继承上级案例的业务字段（如果流程有定义表单字段，并且继承上级流程实例）
			 * 3. 对流程中流入流出参数进行赋值（如果流程有定义表单字段）
			 * 4. 有否按要求通过外部界面输入的数据（如果流程有定义表单字段）
			 * 5. 必须除主键之外，所有字段赋上值后，才可以调用流程引擎runInstance方法
			 */
			Map<String, String> specialColumns = new HashMap();
			// specialColumns holds the values for the new form record; INST_ID and CUST_ID are put
			// first so the parent-record and in-parameter copies below cannot overwrite them.
			if(definition.getFormDefine() != null){
				specialColumns.put("INST_ID", String.valueOf(curInstObj.getInstID()));
				
				BPM2ItemDefineBean custIDColumn = definition.getFormDefine().getItem("CUST_ID");
				if(custIDColumn != null){
					specialColumns.put("CUST_ID", custID);
				}
			}
			//复制上级业务流程的数据到当前流程实例
			if(definition.getFormDefine()!=null && superInstID != null && !"null".equals(superInstID) && superInstID.length() > 0 && superDefinition.getFormDefine()!=null){
				// Only the first record found for the parent's INST_ID is used, and only columns
				// whose code also exists in this process's form are copied; codes already set are
				// kept.
				List<BPM2FormRecordBean> recordList = this.bpm2FormDefineService.getFormRecords(
						superDefinition.getDataFormCode(), null, superDefinition.getFormDefine().getAllItemList(), 
						"INST_ID='" + superInstObj.getInstID() + "'", null, 10);
				
				if(recordList != null && recordList.size() > 0){
					BPM2FormRecordBean superRecord = recordList.get(0);
					for(int iColIdx=0; iColIdx<superRecord.getColumnList().size(); iColIdx++){
						BPM2ItemDefineBean superVarObj = superRecord.getColumnList().get(iColIdx);
						BPM2ItemDefineBean curVarObj = definition.getFormDefine().getItem(superVarObj.getCode());
						if(curVarObj != null){
							if(specialColumns.get(superVarObj.getCode()) == null){
								specialColumns.put(superVarObj.getCode(), superVarObj.getValue());
							}
						}
					}
				}
			}
			//复制上级子流程的入口参数
			if(definition.getFormDefine()!=null && inParameters != null && inParameters.size() > 0){
				// In-parameters fill only codes still unset, so a value copied from the parent
				// record wins. Example: parent record AMOUNT=100 and in-parameter AMOUNT=200
				// leaves 100.
				for(int i=0; i<inParameters.size(); i++){
					BPM2ItemDefineBean curVarObj = definition.getFormDefine().getItem(inParameters.get(i).getSubvar());
					if(curVarObj != null){
						if(specialColumns.get(inParameters.get(i).getSubvar()) == null){
							specialColumns.put(inParameters.get(i).getSubvar(), inParameters.get(i).getExpr());
						}
					}
				}
			}
			//处理提交过来的数据
			if(definition.getFormDefine() != null){
				// Submitted values come from request parameters, or request attributes when no
				// parameter exists, and are put unconditionally, so they override copied values:
				// AMOUNT=300 in the request replaces 100.
				for(int iColIdx=0; iColIdx<definition.getFormDefine().getAllItemList().size(); iColIdx++){
					BPM2ItemDefineBean curVarObj = definition.getFormDefine().getAllItemList().get(iColIdx);
					String value = request.getParameter(curVarObj.getCode());
					if(value == null){
						Object objValue = request.getAttribute(curVarObj.getCode());
						if(objValue != null){
							value = objValue.toString();
						}
					}
					
					// A value that is absent stays unset; a value of "null" is stored as an empty
					// string after trimming.
					if(value != null){
						value = value.trim();
						if("null".equals(value)){
							value = "";
						}
						specialColumns.put(curVarObj.getCode(), value);
					}
				}
			}
			//创建流程相关的报表数据
			if(specialColumns.size() > 0 && definition.getFormDefine() != null){
				// Because INST_ID is always added when a form is defined, this block runs for
				// every process that has a form; the record ID comes from the sequence service,
				// using the PK item's type when one exists and 1 otherwise.
				String recID = "";
				if(definition.getFormDefine().getPKItem() != null){
					recID = this.sequenceService.getNewSeq(definition.getDataFormCode(), definition.getFormDefine().getPKItem().getPKType());
				}else{
					recID = this.sequenceService.getNewSeq(definition.getDataFormCode(), 1);
				}
				specialColumns.put("ID", recID); //将主键ID赋上生成的ID,以免在新增时异常
				this.bpm2FormDefineService.addFormRecord(authorToken.getUserID(), definition.getFormDefine().getTableCode(), specialColumns);
				
				// The record is read back by its primary key and attached to the instance so the
				// engine run can use its column values.
				BPM2FormRecordBean formRecord = 
					this.bpm2FormDefineService.getFormRecordByPK(definition.getDataFormCode(), 
						definition.getFormDefine().getPKItem(), definition.getFormDefine().getAllItemList(), recID);
				curInstObj.setFormRecord(formRecord);
			}
			
			// For a child instance, the parent's last task (the last element of the list returned
			// for all its nodes) becomes lastTaskObj for the engine run.
			BPM2EngineContext engineContext = new BPM2EngineContext(request, curInstObj);
			if(superInstObj != null){
				engineContext.setSuperInstObj(superInstObj);
				List<BPM2TaskPO> taskList = 
					this.bpm2DataService.getProcessTaskByNodeName(superInstObj.getInstID(), null);
				if(taskList != null && taskList.size() >0){
					engineContext.setLastTaskObj(taskList.get(taskList.size()-1));
				}
			}
			
			// "start" marks a fresh run from startNode with no transition; resumeInstance passes a
			// transition and "end" instead.
			String retValue = engineContext.runInstance(startNode, null, "start");
			String target = procExecuteReturn(request, retValue, authorToken.getUserID(), engineContext, definition);
			
			// Only the plain result page needs the completed-task history and definition; other
			// results forward elsewhere.
			if("default".equals(target)){
				List<BPM2TaskPO> taskList = 
					this.bpm2DataService.getProcessTasksByInstID(curInstObj.getInstID(), "completed");
			
				request.setAttribute("instObj", curInstObj);
				request.setAttribute("taskList", taskList);
				request.setAttribute("definition", definition);
			}
			
			return target;
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Requires instID and transition; writes back any sub-process out-parameters, reloads the form
	 * record through the detail form's items, picks the last task for the engine, runs it from the
	 * instance's current node along the transition and maps the result with procExecuteReturn. A
	 * non-blank executeUrl overrides the mapped result.
	 */
	public String resumeInstance(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String instID = RequestUtil.getParamValueFromRequest(request, "instID");
		String transition = RequestUtil.getParamValueFromRequest(request, "transition");
		String interactionGroup = RequestUtil.getParamValueFromRequest(request, "interactionGroup");
		if(Tools.isBlank(interactionGroup) == false) request.setAttribute("interactionGroup", interactionGroup);
		
		// outParameters is present only when procExecuteReturn resumes a parent after its child
		// ended; each entry pairs a parent variable with an already resolved value.
		List<SubProcParameterVO> outParameters = (List<SubProcParameterVO>)request.getAttribute("outParameters");
		
		if(Tools.isBlank(instID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "instID required");
			return "error";
		}
		
		if(Tools.isBlank(transition)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "transition required");
			return "error";
		}
		
		try{
			BPM2InstancePO curInstObj = this.bpm2DataService.getProcessInst(instID);
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(curInstObj.getDefKey());
			request.setAttribute("definition", definition);
			
			if(definition == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + curInstObj.getDefKey() + ",请确认流程已启用!");
				return "error";
			}
			
			BPM2FormDefineBean formDefineBean = definition.getFormDefine();
			if(formDefineBean != null ){
				// 将子流程的出口参数写回当前流程记录
				if(outParameters != null){
					// Each out-parameter becomes a column update on the parent record selected by
					// INST_ID.
					Map<String, String> specialColumns = new HashMap();
					for(int i = 0; i < outParameters.size(); i++){
						specialColumns.put(outParameters.get(i).getVar(), outParameters.get(i).getExpr());
					}
					if(specialColumns.size() > 0 && definition.getFormDefine() != null){
						String limitExpr = "INST_ID='" + curInstObj.getInstID() + "'";
						this.bpm2FormDefineService.updateFormRecord(authorToken.getUserID(), definition.getFormDefine().getTableCode(), 
								definition.getFormDefine().getPKItem().getCode(), curInstObj.getFormRecord(), specialColumns, limitExpr);
					}
				}
				//取流程中的表单记录，这里只取某一张详情表单的内容
				List<DFL2FormBean> detailFormList=dfl2FormService.getFormListByTableCode(definition.getDataFormCode(),"detail");
				// Only the first detail form of the process's data table is used; a process
				// without one cannot be resumed.
				DFL2FormBean detailForm=null;
				if(detailFormList==null||detailFormList.size()<=0){
					request.setAttribute("PAGE_ERROR_MESSAGE", "不能发现工作流数据的详情表单，请确认配置已存在!");
					return "error";
				}else{
					detailForm=detailFormList.get(0);
				}
				
				// The detail form's items, converted to process items, replace the item list on
				// formDefineBean, so the record query below selects the detail form's columns.
				List<DFL2FormItemBean> detailFormItemList=dfl2FormService.getFormItemList(detailForm.getId());
				List<BPM2ItemDefineBean> detailItemList=new ArrayList<BPM2ItemDefineBean>();
				if(detailFormItemList!=null){
					for(int idx=0;idx<detailFormItemList.size();idx++){
						DFL2FormItemBean dfl2FormItem=detailFormItemList.get(idx);
						BPM2ItemDefineBean bpm2ItemBean=BPM2FormUtil.convertFormItemToBPM2Item(dfl2FormItem);
						detailItemList.add(bpm2ItemBean);
					}
				}
				if(formDefineBean!=null){
					formDefineBean.setAllItemList(detailItemList);
				}				
				
				// As elsewhere, the first record found for this INST_ID is taken as the instance's
				// record.
				List<BPM2FormRecordBean> recordList = this.bpm2FormDefineService.getFormRecords(
						definition.getDataFormCode(), null, definition.getFormDefine().getAllItemList(), "INST_ID='" + curInstObj.getInstID() + "'", null, 10);
				
				if(recordList != null && recordList.size() > 0){
					BPM2FormRecordBean formRecord = recordList.get(0);	
					// Value descriptions are filled for the request locale before the record is
					// attached for the engine and pages.
					BPM2FormUtil.fillItemValueDesc(formRecord, definition.getFormDefine().getAllItemList(), request.getLocale());
					curInstObj.setFormRecord(formRecord);
				}
			}
			
			BPM2EngineContext engineContext = new BPM2EngineContext(request, curInstObj);
			
			// For a task node the last task of that same node is the one being finished; for other
			// node types the instance's last task of any node is used.
			BaseNode startNode = definition.getNode(curInstObj.getCurNodeName());
			if("task".equals(startNode.getType()) == true){
				List<BPM2TaskPO> taskList = 
					this.bpm2DataService.getProcessTaskByNodeName(curInstObj.getInstID(), startNode.getName());
				if(taskList != null && taskList.size() >0){
					engineContext.setLastTaskObj(taskList.get(taskList.size()-1));
				}
			}else{
				List<BPM2TaskPO> taskList = 
					this.bpm2DataService.getProcessTaskByNodeName(curInstObj.getInstID(), null);
				if(taskList != null && taskList.size() >0){
					engineContext.setLastTaskObj(taskList.get(taskList.size()-1));
				}				
			}
			
			// "end" tells the engine it is leaving startNode along the given transition, in
			// contrast to the "start" run in startInstance.
			String retValue = engineContext.runInstance(startNode, transition, "end");
			String target = procExecuteReturn(request, retValue, authorToken.getUserID(), engineContext, definition);
			if("default".equals(target)){
				List<BPM2TaskPO> taskList = 
					this.bpm2DataService.getProcessTasksByInstID(curInstObj.getInstID(), "completed");
				
				request.setAttribute("instObj", curInstObj);
				request.setAttribute("taskList", taskList);
			}
			
			//保存客服与流程实例的关联关系
	        String interactionID = (String) request.getSession().getAttribute("SESSION_INTER_ID");
	        // The interaction link is recorded after the engine run, using the same session key as
	        // startInstance.
	        if(!Tools.isBlank(interactionID)){
	        	BPM2Util.addInstInteractionRela(interactionID, curInstObj, authorToken.getUserID(), interactionService);
	        }
			
			// Any non-blank executeUrl other than "null" wins over target, including "error", and
			// is forwarded through forwardPath.
			String executeUrl = request.getParameter("executeUrl"); // 重定位URL
			if(executeUrl == null){
				return target;
			}

			executeUrl = executeUrl.trim();
			if(executeUrl.length() <= 0 || "null".equals(executeUrl)){
				return target;
			}
			request.setAttribute("forwardPath", executeUrl);
			return "forward";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Handles a task submission: classifies the transition, validates memo and dates, handles
	 * "back" and "join" checks, collects and validates task variables, runs leave-transition
	 * listeners, saves form-type task data, updates the process record and instance, then branches
	 * by transition type. Ordinary transitions return "resumeInstance" so the engine moves on.
	 */
	public String submitTask(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		// formFieldMap is read without a null check, so the previous step must have stored it as a
		// request attribute; surveySummarySubmit is one that does.
		Map<String, String> formFieldMap = (Map)request.getAttribute("formFieldMap");
		
		String taskID = RequestUtil.getParamValueFromRequest(request, "taskID");
		String transition =  RequestUtil.getParamValueFromRequest(request, "transitionTo");
		
		TransitionVO toTransitionObj = null;
		
		if(Tools.isBlank(taskID)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "taskID required");
			return "error";
		}
		
		if(Tools.isBlank(transition)){
			request.setAttribute("PAGE_ERROR_MESSAGE", "transition required");
			return "error";
		}

		String transitionType = null;
		String transitionText = null;
		
		// These built-in names become the transition type directly and skip the node lookup; any
		// other name must be a transition defined on the task's node.
		if("save".equals(transition) || "back".equals(transition) || 
				"myappoint".equals(transition) || "groupappoint".equals(transition) ||
				"sub".equals(transition) || "join".equals(transition) ||  "transfer".equals(transition) ||
				"assign".equals(transition)){
			transitionType = transition;
		}
		
		// Built-in transitions get a fixed label; any other transition uses its own name as the
		// label.
		if("back".equals(transition)){
			//默认退回，将退回到的上级任务直接分配回原来处理人
			transitionText = "退回";
		}else if("myappoint".equals(transition)){
			transitionText = "为我预约";
		}else if("groupappoint".equals(transition)){
			transitionText = "为组预约";
		}else if("transfer".equals(transition)){
			transitionText = "转交";
		}else if("assign".equals(transition)){
			transitionText = "分配";
		}else{
			transitionText = transition;
		}
		
		try{
			BPM2TaskPO taskObj = this.bpm2DataService.getProcessTask(taskID);
			BPM2InstancePO curInstObj = this.bpm2DataService.getProcessInst(taskObj.getInstID());
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(taskObj.getDefKey());
			
			if(definition == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + taskObj.getDefKey() + ",请确认流程已启用!");
				return "error";
			}
			
			BPM2FormRecordBean oldBPMRecord = null;
			if(definition.getFormDefine() != null){
				List<BPM2FormRecordBean> recordList = 
					this.bpm2FormDefineService.getFormRecords(definition.getDataFormCode(), null, definition.getFormDefine().getAllItemList(), "INST_ID='" + curInstObj.getInstID() + "'", null, 10);
				
				if(recordList != null && recordList.size() > 0){
					oldBPMRecord = recordList.get(0);
					curInstObj.setFormRecord(oldBPMRecord);
				}				
			}
			
			// The task's node must be a TaskNode; any other node type throws ClassCastException,
			// which the outer catch turns into "error".
			TaskNode taskNode = (TaskNode)definition.getNode(taskObj.getNodeName());
			if(taskNode == null){
				String strErrMsg = String.format("node:%s not found in def:%s", taskObj.getNodeName(), taskObj.getDefKey());
				request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
				return "error";
			}
			
			// For node-defined transitions the type decides the branch, e.g. a transition named
			// "reject" whose type is "back" follows the back branch below.
			if(transitionType == null){
				toTransitionObj = taskNode.getTransition(transition);
				if(toTransitionObj == null){
					String strErrMsg = String.format("transition:%s not found in node %s in def:%s", transition,
							taskObj.getNodeName(), taskObj.getDefKey());
					request.setAttribute("PAGE_ERROR_MESSAGE", strErrMsg);
					return "error";					
				}
				transitionType = toTransitionObj.getType();
			}
			
			// These system fields are read from formFieldMap rather than request parameters;
			// sysTaskExpTime is optional.
			String taskMemo = formFieldMap.get("sysTaskMemo");			
			String strTaskDueTime = formFieldMap.get("sysTaskDueTime");
			String strTaskExpTime = formFieldMap.get("sysTaskExpTime");
			
			String interactionGroup = formFieldMap.get("interactionGroup");
			//***********************************************************************************
			//!!                              任务备注字段长度校验
			//***********************************************************************************
			if(taskMemo != null && taskMemo.length() > 2000){
				request.setAttribute("PAGE_ERROR_MESSAGE", "备注长度不允许超过2000!");
				return "error";
			}
			
			// Appointments need a due time that DateTimeUtil.convertStrToDate can parse; an
			// unparseable value gives null and stops the submit.
			if("myappoint".equals(transitionType) || "groupappoint".equals(transitionType)){
				if(strTaskDueTime == null || strTaskDueTime.length() == 0 || "null".equals(strTaskDueTime)){
					request.setAttribute("PAGE_ERROR_MESSAGE", "预约时间时间不能为空!");
					return "error";
				}
				
				if(DateTimeUtil.convertStrToDate(strTaskDueTime) == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "预约时间格式不正确,应为yyyy-mm-dd HH:MM:SS格式!");
					return "error";					
				}
			}
			
			if(interactionGroup != null && interactionGroup.length() > 0 && !"null".equals(interactionGroup)){
				request.setAttribute("interactionGroup", interactionGroup);
			}
			
	        //保存客服与流程实例的关联关系
	        String interactionID = (String) request.getSession().getAttribute("SESSION_INTER_ID");
	        if(!Tools.isBlank(interactionID)){	        	
	        	BPM2Util.addInstInteractionRela(interactionID, curInstObj, authorToken.getUserID(), interactionService);
	        }
			
	        //下面的分枝为特殊处理退回操作
			if("back".equals(transitionType)){
				// A back needs a parent task and a memo; it recreates the parent task as a new
				// "backed" task assigned to the parent's acceptor, completes the current task, and
				// returns without running the engine.
				if(taskObj.getSuperTaskID() == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "该任务没有上级任务,无法被回退!");
					return "error";
				}
				BPM2TaskPO superTaskPO = this.bpm2DataService.getProcessTask(taskObj.getSuperTaskID());
				if(superTaskPO == null){
					request.setAttribute("PAGE_ERROR_MESSAGE", "该任务没有上级任务,无法被回退!");
					return "error";
				}
				
				if(taskMemo == null || taskMemo.length() == 0 || "null".equals(taskMemo)){
					request.setAttribute("PAGE_ERROR_MESSAGE", "请填写退回备注!");
					return "error";
				}
				
				// The parent acceptor's user record supplies the user level for the recreated
				// task.
				UserBean superAcceptorObj = this.accreditService.getUser(superTaskPO.getAcceptor());
				
				// The new task copies the parent task's node, dates, type, form and layout, and
				// keeps the parent's own parent as its super task, so a later back goes one more
				// level up.
				BPM2TaskPO newTask = new BPM2TaskPO();
				newTask.setSuperTaskID(superTaskPO.getSuperTaskID());
				newTask.setDefKey(superTaskPO.getDefKey());
				newTask.setInstID(superTaskPO.getInstID());
				newTask.setCustID(superTaskPO.getCustID());
				newTask.setNodeName(superTaskPO.getNodeName());
				newTask.setNodeText(superTaskPO.getNodeText());
				newTask.setTaskState("backed");
				newTask.setStartTime(new Date());
				newTask.setCreateBy(superTaskPO.getCreateBy());
				newTask.setAssignType("assignee");
				newTask.setAssignExpr(superTaskPO.getAcceptor());
				newTask.setAcceptor(superTaskPO.getAcceptor());
				newTask.setUserLevel(superAcceptorObj.getUserLevel());
				newTask.setDueTime(superTaskPO.getDueTime());
				newTask.setExpTime(superTaskPO.getExpTime());
				newTask.setTaskType(superTaskPO.getTaskType());
				newTask.setFormID(superTaskPO.getFormID());
				newTask.setLayoutID(superTaskPO.getLayoutID());
				
				this.bpm2DataService.addProcessTask(newTask);
				
				//处理当前任务
				taskObj.setTaskState("completed");
				taskObj.setTaskMemo(taskMemo);
				taskObj.setEndTime(new Date());
				// toTransitionObj is set only for node-defined transitions, so built-in ones
				// record the raw name and the fixed label.
				if(toTransitionObj != null){
					taskObj.setLeaveTransitionName(toTransitionObj.getName());
					taskObj.setLeaveTransitionText(toTransitionObj.getText());
				}else{
					taskObj.setLeaveTransitionName(transition);
					taskObj.setLeaveTransitionText(transitionText);
				}
				this.bpm2DataService.modifyProcessTask(taskObj);
				
				// When the parent task belongs to another instance, that instance moves to the
				// parent task's node and the current instance is cancelled.
				if(superTaskPO.getInstID().equals(curInstObj.getInstID())){
					curInstObj.setCurNodeName(newTask.getNodeName());
				}else{
					BPM2InstancePO superInstObj = this.bpm2DataService.getProcessInst(superTaskPO.getInstID());
					superInstObj.setCurNodeName(newTask.getNodeName());
					this.bpm2DataService.modifyProcessInst(superInstObj);
					
					curInstObj.setInstState("canceled");
					curInstObj.setEndTime(new Date());
				}
				
		        curInstObj.setUpdateTime(new Date()); // 获取系统当前时间
		        curInstObj.setUpdateBy(authorToken.getUserID());				
				this.bpm2DataService.modifyProcessInst(curInstObj);
				
				String promptMsg = String.format("任务已经被退回到%s,任务处于%s", superTaskPO.getAcceptor(), superTaskPO.getNodeText());
				request.setAttribute("PAGE_PROMPT_MESSAGE", promptMsg);
				request.setAttribute("instObj", curInstObj);
				return "default";
			}
			else if("join".equals(transitionType)){
			      //判断是否可以结单
				  String searchInstStates = "active";
				  // Joining is refused only when there are no active child instances and no tasks
				  // in the waiting, processing, appoint or backed states; the message is stored
				  // under errorList.
				  List<BPM2InstancePO> subInstList = 
					  this.bpm2DataService.getSubProcessInsts(taskObj.getInstID(), searchInstStates);
				  
				  if(subInstList == null || subInstList.size() == 0){
					  String searchTaskStates = "waiting,processing,appoint,backed";
					  List<BPM2TaskPO> activeTasks = 
						  this.bpm2DataService.getProcessTasksByInstID(taskObj.getInstID(), searchTaskStates);
					  
					  if(activeTasks == null || activeTasks.size() == 0){
						  request.setAttribute("errorList", "不存在未完成的子操作,您可直接结单!");
						  return "error";
					  }
				  }
			}
			
			// The context is created before the variable loop because default values and listeners
			// both evaluate against it.
			BPM2EngineContext engineContext = new BPM2EngineContext(request, curInstObj);
			
			// errorList gathers upload, validation and listener errors; a non-empty list stops the
			// submit before anything is stored.
			List<String> errorList = new ArrayList<String>();
			Map<String, BPM2ItemDefineBean> itemMapKeyByColCode = new HashMap();
			//处理任务的变量值
			for(int iVarIdx=0; iVarIdx<taskNode.getVariableList().size(); iVarIdx++){
				// The four system variables are skipped here because they are read separately from
				// formFieldMap and stored on the task itself.
				BPM2ItemDefineBean itemBean = taskNode.getVariableList().get(iVarIdx);
				if("sysTaskExpTime".equals(itemBean.getCode()) || "sysTaskDueTime".equals(itemBean.getCode()) ||
						"sysTaskBusiState".equals(itemBean.getCode()) || "sysTaskMemo".equals(itemBean.getCode())){
					continue;
				}
				// The value is set on the result of cloneMe rather than on the node's own variable
				// item.
				BPM2ItemDefineBean item = itemBean.cloneMe();
				// When the process form has a column with the same code, its item ID and data type
				// are used so the later update writes the right column.
				if(definition.getFormDefine() != null){
					BPM2ItemDefineBean itemDefine = definition.getFormDefine().getItem(item.getCode());
					if(itemDefine != null){
						item.setItemID(itemDefine.getItemID());
						item.setDataType(itemDefine.getDataType());
					}
				}
				
				// Each branch below produces itemVale from formFieldMap; a blank result falls back
				// to the item's default value.
				String itemVale = "";
				// Tree fields arrive as code_0, code_1, and so on; levels are read until the first
				// blank one and the deepest value wins. Example: REGION_0=A, REGION_1=B and no
				// REGION_2 gives "B".
				if("tree".equals(item.getShowType())){
					int iTreeLevel = 0;
					String treeValue = "";
					while(true){
						String fieldName = item.getCode() + "_" + iTreeLevel;
						treeValue = formFieldMap.get(fieldName);
						if(treeValue == null || treeValue.length()==0 || "null".equals(treeValue)){
							break;
						}
						itemVale = treeValue;
						iTreeLevel++;
					}
				}else if("file".equals(item.getShowType())){
					//附件类型的字段
					itemVale = formFieldMap.get(item.getCode()); //返回一个字符串，该字符串的格式为tmpFileName;displayFileName
					// A blank file field keeps the value already stored in the process record, so
					// re-saving without a new upload does not clear the attachment.
					if(itemVale == null || "null".equals(itemVale) || itemVale.length() == 0){
						itemVale = "";
						//查看前面显示时的值
						if(oldBPMRecord != null){
							BPM2ItemDefineBean oldItem = oldBPMRecord.getColumn(item.getCode());
							if(oldItem != null){
								itemVale = oldItem.getValue();
							}
						}
					}else{
						// Uploads use the FTP account configured under "form".
						FTPAccountBean ftpAccount = this.configService.getFTPAccount("form");
						if(ftpAccount != null){
							String[] arrFiles = itemVale.split(";");
							// The submitted value must split on ';' into exactly two parts; the
							// second part names the file under the /upload folder.
							if(arrFiles.length != 2){
								request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
								return "error";
							}
							//到本地操作系统的文件目录下
							String fileSeperator = System.getProperty("file.separator");
							//获取系统的文件存放目录
							String savePath = request.getSession().getServletContext().getRealPath("/upload");
							// The local path is checked with FileUtil.isInsideFolder, and the
							// upload is refused when it does not pass.
							String fullLocalFileName = savePath + fileSeperator + arrFiles[1];
							if(!FileUtil.isInsideFolder(savePath, fullLocalFileName)){
								request.setAttribute("PAGE_ERROR_MESSAGE", "上传文件名格式错误");
								return "error";
							}
							String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
							// The extension runs from the last dot and keeps the dot; a name
							// without a dot gets none.
							int nSplitPos = arrFiles[1].lastIndexOf('.');
							//数据库中的存放路径为  流程ID／日期／inst_ID + 字段Code+后缀组成
							String fileExt = nSplitPos >= 0 ? arrFiles[1].substring(nSplitPos) : "";
							
							// Example: process key ORDER, instance 42, field ATTACH and file
							// "a.pdf" give "/ORDER/<yyyy-MM-dd>/42_ATTACH.pdf".
							String remoteFileName = "/" + definition.getDefKey() + "/" + createDay + "/" + 
													curInstObj.getInstID() + "_" + item.getCode() + fileExt;
							FTPUtil ftpUtil = new FTPUtil();
							FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
							// If connecting fails the status stays Initial_State; disconnect runs
							// even when upload throws.
							if(ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword())){
								try {
									uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
								} finally {
									ftpUtil.disconnect();
								}
							}
							// The local file is deleted only when the upload succeeded or the
							// remote file already exists; any other status adds an error, so the
							// submit stops before the value is stored.
							if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus || 
								FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus){
								//上传成功删除本地文件								
								FileUtil.deleteFile(fullLocalFileName);
							}else{
								errorList.add("文件上传失败!");
							}
							// The field stores the remote path, not the local file name.
							itemVale = remoteFileName;
						}else{
							// Without an FTP account an error is added, so the submit stops before
							// storing the raw value.
							errorList.add("尚未设置附件存储的FTP帐号!");
						}
					}
				}
				else{
					itemVale = formFieldMap.get(item.getCode());
				}
				
				// Blank, "null" or missing values are replaced by the item's default, evaluated
				// through the engine context.
				if(itemVale == null || itemVale.length() == 0 || "null".equals(itemVale)){
					itemVale = engineContext.getDefaultValue(itemBean.getDefaultValue());
				}				
				// A default that is itself null or "null" is stored as an empty string.
				if(itemVale == null || "null".equals(itemVale)){
					itemVale="";
				}
				item.setValue(itemVale);
				itemMapKeyByColCode.put(item.getCode(), item);	
			}
			
			//校验
			if(definition.getFormDefine() != null){
				//
				// 对于暂存不进行必填字段的校验(为处理草稿后再编辑新增)
				//
				if(!"save".equals(transitionType)){
					// Drafts ("save") skip validation so incomplete data can be stored; any other
					// transition checks not-empty, unique and custom-class rules against the old
					// record.
					BPM2FormUtil.dataValidate(definition.getFormDefine(), itemMapKeyByColCode, oldBPMRecord, definition.getFormDefine().getNotEmptyRuleList(), 
							definition.getFormDefine().getUniqueRuleList(), definition.getFormDefine().getCustomClassRuleList(), errorList, null, null, null, request.getLocale());
				}				
			}
			
			// Validation errors return before listeners run or anything is saved.
			if(errorList != null && errorList.size() > 0){
				request.setAttribute("errorList", errorList);
			    return "error";
			}
			
			//
			// 运行离开连接线上面的事件监听器
			//
			BaseNode curNode = definition.getNode(taskObj.getNodeName());
			// Listeners are looked up by the raw transition name, not by its type, so built-in
			// names find listeners only if the node defines a transition with that name.
			TransitionVO leaveTransition = curNode.getTransition(transition);
			if(leaveTransition != null){
				List<BPMEventListener> listenerList = leaveTransition.getEventListenerList();
				if(listenerList != null && listenerList.size() > 0){
					// Task values are copied into the instance variables first so listeners see
					// the submitted data; codes the instance lacks are added to its form variable
					// map.
					List<BPM2ItemDefineBean> taskItemList = new ArrayList(itemMapKeyByColCode.values());
					for(int i=0; i<taskItemList.size(); i++){
						BPM2ItemDefineBean instItem = curInstObj.getVar(taskItemList.get(i).getCode());
						if(instItem != null){
							instItem.setValue(taskItemList.get(i).getValue());
						}else{
							curInstObj.getFormVarMap().put(taskItemList.get(i).getCode(), taskItemList.get(i));
						}
					}
					
					// Every listener runs even after an earlier one reports errors; all messages
					// are collected.
					for(int iListenerIdx=0; iListenerIdx<listenerList.size(); iListenerIdx++){
						BPMEventListener listener = listenerList.get(iListenerIdx);
						// Each listener class is created by name through reflection and needs a
						// public no-argument constructor.
						BPMEventListener customActivity = (BPMEventListener)Class.forName(listener.getClassName()).newInstance();
						List<String> errorMessage = customActivity.notify(engineContext);
						if(errorMessage != null && errorMessage.size() > 0){
							errorList.addAll(errorMessage);
						}						
					}
					
					// Values are copied back from the instance so changes made by listeners reach
					// the process record update below.
					for(int i=0; i<taskItemList.size(); i++){
						BPM2ItemDefineBean taskItem = taskItemList.get(i);
						BPM2ItemDefineBean instItem = curInstObj.getVar(taskItem.getCode());
						if(instItem != null){
							taskItem.setValue(instItem.getValue());
						}
					}					
				}
			}
			
			// Listener errors stop the submit before any form or task data is written.
			if(errorList != null && errorList.size() > 0){
				request.setAttribute("errorList", errorList);
				return "error";
			}
			
			// Form-type tasks also save their own form record, located by the task's form ID.
			if("form".equals(taskObj.getTaskType())){
				DFL2FormBean formBean=this.dfl2FormInstanceService.loadFormBeanByID(taskObj.getFormID(), null, request.getLocale());
				if(formBean==null){
					//对于不存在的表单，我们直接报错
					request.setAttribute("PAGE_ERROR_MESSAGE", this.getText("dfl2.view.validateError.form.exist", new String[]{taskObj.getFormID().toString()}));
					return "error";
				}else{
					request.setAttribute("formBean", formBean);
				}
				
				// recordID stays null when no record exists yet for this instance, which makes the
				// save below an insert.
				DFL2FormRecordBean dfl2OldRecord=null;
				String recordID = null; 
				Map<String, String> indirectFieldValMap=new HashMap<String, String>();
				//处理间接字段的值
				List<DFL2FieldBean> indirectFieldList=formBean.getUserdInDirectVirtuaFieldList();
				// Each indirect virtual field's value is taken from the request parameter, or from
				// the request attribute when the parameter is blank.
				if(indirectFieldList!=null&&indirectFieldList.size()>0){
					for(int iIdx=0;iIdx<indirectFieldList.size();iIdx++){
						DFL2FieldBean indirectField=indirectFieldList.get(iIdx);
						String fieldValue=request.getParameter(indirectField.getFieldCode());
						if(Tools.isBlank(fieldValue)){
							fieldValue=(String)request.getAttribute(indirectField.getFieldCode());
						}
						indirectFieldValMap.put(indirectField.getFieldCode(), fieldValue);
					}
				}
				
				//依靠INST_ID来查找存在的记录,这样防止工作后重复调用该方法时重复添加数据
				List<DFL2FormRecordBean> recordList = 
						this.dfl2FormInstanceService.getFormRecords(formBean, "INST_ID='" + taskObj.getInstID()+ "'");				
				// The first matching record becomes dfl2OldRecord, and its recordID makes
				// saveOrUpdateFormRecord update that record.
				if(recordList != null && recordList.size() > 0){
					dfl2OldRecord = recordList.get(0);
					recordID = dfl2OldRecord.getRecordID();
				}				
				// The service fills five separate error lists, which are merged below.
				List<String> fieldErrorList=new ArrayList<String>();
				List<String> notEmptyErrorList=new ArrayList<String>();
				List<String> uniqueErrorList=new ArrayList<String>();
				List<String> customClassErrorList=new ArrayList<String>();
				List<String> formDataErrorList=new ArrayList<String>();
				Map<String, DFL2FieldBean> allFieldMap=new HashMap<String,DFL2FieldBean>();

				//防止原记录的记录ID丢失,必须保证放在前面第一个
				if(dfl2OldRecord!=null){
					// The old record's key field is put before the loop so the record ID is
					// present in allFieldMap.
					allFieldMap.put(formBean.getTableBean().getPKFieldBean().getFieldCode(),
							dfl2OldRecord.getFieldByCode(formBean.getTableBean().getPKFieldBean().getFieldCode()));
				}
				// Each form item yields exactly one field value, which is stored on its field bean
				// and keyed by field code.
				List<DFL2FormItemBean> formItemList=formBean.getFormItemList();
				for(int iItemIdx=0;iItemIdx<formItemList.size();iItemIdx++){
					DFL2FormItemBean formItemBean=formItemList.get(iItemIdx);
					DFL2FieldBean fieldBean=formItemBean.getFieldBean();
					// INST_ID and TASK_ID are always forced from the task, and the key field of a
					// "modify" form always gets the existing record ID, whatever was submitted.
					String fieldValue="";
					// 处理流程属性ID
					if(fieldBean.getFieldCode().equals("INST_ID")){	
						fieldValue = taskObj.getInstID();
					}
					// 处理任务ID
					else if(fieldBean.getFieldCode().equals("TASK_ID")) {	
						fieldValue = taskObj.getTaskID();
					}else if(fieldBean.getId().equals(formBean.getTableBean().getPkFieldID())&&
							"modify".equals(formBean.getFormType())){
						//修改时该字段不需要处理
						fieldValue=recordID;
					}else{
						//处理树型
						if("tree".equals(fieldBean.getShowType())){
							// Same tree rule as for task variables: the deepest non-blank level
							// wins.
							int iTreeLevel = 0;
							String treeValue = "";
							while(true){
								String fieldName = fieldBean.getFieldCode() + "_" + iTreeLevel;
								treeValue = formFieldMap.get(fieldName);
								if(Tools.isBlank(treeValue)){
									break;
								}
								fieldValue = treeValue;
								iTreeLevel++;
							}
						}
						//处理文件上传
						else if("file".equals(fieldBean.getShowType())){
							// Same file handling as for task variables, but the remote folder is
							// the form's table code and every failure returns "error" at once
							// instead of being collected.
							fieldValue = formFieldMap.get(fieldBean.getFieldCode());
							if(Tools.isBlank(fieldValue)){
								fieldValue = "";
								//查看前面显示时的值
								if(dfl2OldRecord != null){
									DFL2FieldBean oldField = dfl2OldRecord.getFieldByCode(fieldBean.getFieldCode());
									if(oldField != null){
										fieldValue = oldField.getValue();
									}
								}
							} else{
								// A missing FTP account is an immediate error here, unlike the
								// task-variable branch which only adds to errorList.
								FTPAccountBean ftpAccount = this.configService.getFTPAccount("form");
								if(ftpAccount == null){
									request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.common.errorMsg.ftp.noAccount"));
									return "error";
								}
								
								// The value must split into exactly two parts, and the second must
								// pass FileUtil.isInsideFolder for /upload.
								String[] arrFiles = fieldValue.split(";");
								if(arrFiles.length != 2){
									request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.common.errorMsg.upload.fileNameFormat"));
									return "error";
								}
								//到本地操作系统的文件目录下
								String fileSeperator = System.getProperty("file.separator");
								//获取系统的文件存放目录
								String savePath = request.getSession().getServletContext().getRealPath("/upload");
								// The local path is built from the second part of the submitted
								// value.
								String fullLocalFileName = savePath + fileSeperator + arrFiles[1];
								if(!FileUtil.isInsideFolder(savePath, fullLocalFileName)){
									request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.common.errorMsg.upload.fileNameFormat"));
									return "error";
								}
								String createDay = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
								int nSplitPos = arrFiles[1].lastIndexOf('.');
								//数据库中的存放路径为  表名／日期／inst_ID + 字段Code+后缀组成
								String fileExt = nSplitPos >= 0 ? arrFiles[1].substring(nSplitPos) : "";
								
								// Example: table T_ORDER, instance 42, field ATTACH and file
								// "a.pdf" give "/T_ORDER/<yyyy-MM-dd>/42_ATTACH.pdf".
								String remoteFileName = "/" + formBean.getTableBean().getTableCode() + "/" + createDay + "/" + 
														taskObj.getInstID() + "_" + fieldBean.getFieldCode() + fileExt;
								FTPUtil ftpUtil = new FTPUtil();
								FTPUtil.UploadStatus uploadStatus = FTPUtil.UploadStatus.Initial_State;
								if(ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword())){
									try {
										uploadStatus = ftpUtil.upload(fullLocalFileName, remoteFileName);
									} finally {
										ftpUtil.disconnect();
									}
								}
								// As above, the local file is deleted only when the upload
								// succeeded or the remote file already exists.
								if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus || 
									FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus){
									//上传成功删除本地文件								
									FileUtil.deleteFile(fullLocalFileName);
								}else{
									request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.common.errorMsg.uploadFileError"));
									return "error";
								}
								fieldValue = remoteFileName;
							}
						}
						else{
							fieldValue=formFieldMap.get(fieldBean.getFieldCode());
						}
					}
					// Values are trimmed and single quotes doubled, e.g. O'Neil becomes O''Neil;
					// blank values are stored as "".
					if(!Tools.isBlank(fieldValue)){
						fieldValue=fieldValue.trim();
						fieldValue=fieldValue.replaceAll("'", "''");
						fieldBean.setValue(fieldValue);
					}else{
						fieldBean.setValue("");
					}
					allFieldMap.put(fieldBean.getFieldCode(), fieldBean);
				}	
				
				// Inserts when recordID is null, otherwise updates dfl2OldRecord; errors come back
				// through the five lists.
				this.dfl2FormInstanceService.saveOrUpdateFormRecord(formBean, null,authorToken.getUserID(), recordID, dfl2OldRecord, 
						allFieldMap, fieldErrorList, notEmptyErrorList, uniqueErrorList, customClassErrorList, formDataErrorList,request.getLocale());
				
				// The five lists are merged in a fixed order so field errors appear before rule
				// errors.
				List<String> errList=new ArrayList<String>();
				errList.addAll(fieldErrorList);
				errList.addAll(notEmptyErrorList);
				errList.addAll(uniqueErrorList);
				errList.addAll(customClassErrorList);
				errList.addAll(formDataErrorList);
				
				// On errors the edit view is rebuilt from the submitted formFieldMap so the user
				// sees the entered values again.
				if(errList!=null&&errList.size()>0){
					request.setAttribute("errorList", errList);
					request.setAttribute("formBean",formBean );
					
					//没有检索项，则系统提示
					List<DFL2FormItemBean> allFormItemList=formBean.getFormItemList();
					if(allFormItemList==null||allFormItemList.size()==0){
						String errorMessage=this.getText("dfl2.view.validateError.form.noSearchItem", new String[]{String.valueOf(formBean.getId())});
						request.setAttribute("PAGE_ERROR_MESSAGE", errorMessage);
					}
					// A message from building the edit view replaces any earlier
					// PAGE_ERROR_MESSAGE.
					String errMessage=DFL2Util.getInputEditView(dfl2FormService, formBean, dfl2OldRecord, recordID, formFieldMap, authorToken, request);
					if(!Tools.isBlank(errMessage)){
						request.setAttribute("PAGE_ERROR_MESSAGE", errMessage);
					}
					return "error";
				}
			}
			
			/*********************************************************************
			 * 更新流程参数，干脆这里只做简单的赋值过程
			 *********************************************************************/
			List<BPM2ItemDefineBean> allTaskVarList = new ArrayList(itemMapKeyByColCode.values());
			// All collected task variables update the process record selected by INST_ID, using
			// "ID" as the key column.
			if(allTaskVarList.size() > 0 && definition.getFormDefine() != null){
				this.bpm2FormDefineService.updateFormRecord(authorToken.getUserID(), definition.getFormDefine().getTableCode(), "ID",
						oldBPMRecord, allTaskVarList, "INST_ID='" + curInstObj.getInstID() + "'");
			}

			/*********************************************************************
			 * 处理流程实例的业务变量部分
			 *********************************************************************/
			curInstObj.setInstState("active");
			// Any submit marks the instance active, and a CUST_ID form field re-targets the
			// instance to that customer.
			String custID = formFieldMap.get("CUST_ID");
			if(Tools.isBlank(custID) == false){
				curInstObj.setCustID(custID);
			}

	        curInstObj.setUpdateTime(new Date()); // 获取系统当前时间
	        curInstObj.setUpdateBy(authorToken.getUserID());
	        
			// Saved before the branches below because the back and transfer branches are not the
			// only ones that end the request here.
			this.bpm2DataService.modifyProcessInst(curInstObj);

			// A draft keeps the task open and only updates memo, due time and expiry when they are
			// given.
			if("save".equals(transitionType)){
				if(taskMemo != null && taskMemo.length() > 0 && !"null".equals(taskMemo)){
					taskObj.setTaskMemo(taskMemo);
				}
				if(strTaskDueTime != null && strTaskDueTime.length() > 0 && !"null".equals(strTaskDueTime)){
					taskObj.setDueTime(DateTimeUtil.convertStrToDate(strTaskDueTime));
				}
				if(strTaskExpTime != null && strTaskExpTime.length() > 0 && !"null".equals(strTaskExpTime)){
					taskObj.setExpTime(DateTimeUtil.convertStrToDate(strTaskExpTime));
				}				
				
				this.bpm2DataService.modifyProcessTask(taskObj);
			}
			else if("myappoint".equals(transitionType) || "groupappoint".equals(transitionType)){
				// An appointment completes the current task and opens a new "appoint" task at the
				// same node.
				if(taskMemo != null && taskMemo.length() > 0 && !"null".equals(taskMemo)){
					taskObj.setTaskMemo(taskMemo);
				}
				
				// The completed task records the appointment type as its leave transition.
				taskObj.setTaskState("completed");
				taskObj.setEndTime(new Date());
				taskObj.setLeaveTransitionName(transitionType);
				taskObj.setLeaveTransitionText(transitionText);
				
				this.bpm2DataService.modifyProcessTask(taskObj);
				
				// The new task chains to the completed one and keeps its assignment rule, so the
				// same people can pick it up at the due time.
				BPM2TaskPO newTask = new BPM2TaskPO();
				newTask.setSuperTaskID(taskObj.getTaskID());
				newTask.setDefKey(taskObj.getDefKey());
				newTask.setInstID(taskObj.getInstID());
				newTask.setCustID(taskObj.getCustID());
				newTask.setNodeName(taskObj.getNodeName());
				newTask.setNodeText(taskObj.getNodeText());
				newTask.setTaskState("appoint");
				newTask.setStartTime(new Date());
				newTask.setCreateBy(authorToken.getUserID());
				newTask.setUserLevel(taskObj.getUserLevel());
				newTask.setDueTime(DateTimeUtil.convertStrToDate(strTaskDueTime));
				// Without a new expiry the appointment keeps the previous task's expiry.
				if(strTaskExpTime != null && strTaskExpTime.length() > 0 && !"null".equals(strTaskExpTime)){
					newTask.setExpTime(DateTimeUtil.convertStrToDate(strTaskExpTime));
				}else{
					newTask.setExpTime(taskObj.getExpTime()); //默认为前一个处理任务到期时间
				}
				
				// Only "myappoint" fixes the acceptor to the current user; "groupappoint" leaves
				// it unset so the assignment rule decides.
				if("myappoint".equals(transitionType)){
					//对于我的预约任务，该任务只有单人可分配
					newTask.setAcceptor(authorToken.getUserID());
				}
				// The assignment rule and its exceptions carry over unchanged from the completed
				// task.
				newTask.setAssignType(taskObj.getAssignType());
				newTask.setAssignExpr(taskObj.getAssignExpr());
				newTask.setAssignExcept(taskObj.getAssignExcept());
				
				newTask.setTaskType(taskObj.getTaskType());
				newTask.setLayoutID(taskObj.getLayoutID());
				newTask.setFormID(taskObj.getFormID());
				
				this.bpm2DataService.addProcessTask(newTask);
				
			}
			else {
				//其他跳转只记录备注
				if(!Tools.isBlank(taskMemo)){
					// Other transitions only store a non-blank memo here; the engine run reached
					// through "resumeInstance" handles the rest.
					taskObj.setTaskMemo(taskMemo);
					this.bpm2DataService.modifyProcessTask(taskObj);
				}
			}
			
			// Drafts and appointments end the request here without running the engine.
			if("save".equals(transitionType)){
				// A non-blank "forward" field redirects after a draft save.
				String forwardPath = formFieldMap.get("forward");
				if(forwardPath != null){
					forwardPath = forwardPath.trim();
					if(forwardPath.length()>0 && !"null".equals(forwardPath)){
						// formFieldMap is removed before forwarding, so the forwarded request does
						// not see this submission's fields.
						request.removeAttribute("formFieldMap");
						request.setAttribute("forwardPath", forwardPath);
						return "forward";
					}
				}
				
				request.setAttribute("PAGE_PROMPT_MESSAGE", "任务保存已成功");	
				request.setAttribute("instObj", curInstObj);
				
				return "default";
			}
			else if("myappoint".equals(transitionType) || "groupappoint".equals(transitionType)){
				request.setAttribute("PAGE_PROMPT_MESSAGE", "任务预约已成功，预约时间为:" + strTaskDueTime);	
				request.setAttribute("instObj", curInstObj);
				
				return "default";
			}
			else if("transfer".equals(transitionType)){
				// A transfer completes the task and ends this instance at node "end" before
				// another process is started.
				taskObj.setTaskState("completed");
				taskObj.setEndTime(new Date());
				taskObj.setLeaveTransitionName(transitionType);
				taskObj.setLeaveTransitionText(transitionText);
				
				this.bpm2DataService.modifyProcessTask(taskObj);
				
				// The instance is ended here; its form record was already updated above.
				curInstObj.setInstState("ended");
				curInstObj.setEndTime(new Date());
				// The name "end" is used even when the definition has no node of that name.
				BaseNode endNode = definition.getNode("end");
				if(endNode != null){
					curInstObj.setCurNodeName(endNode.getName());
				}
				else{
					curInstObj.setCurNodeName("end");
				}
				this.bpm2DataService.modifyProcessInst(curInstObj);
				
				//结束当前流程实例，并启动目标流程流程
				String destDefKey = formFieldMap.get("destDefKey");
				// The literal strings "null" and "undefined" count as no target, which leads to
				// the process selection page instead of an immediate start.
				if(destDefKey != null && destDefKey.length() > 0 && !"null".equals(destDefKey) && !"undefined".equals(destDefKey)){
					request.setAttribute("defKey", destDefKey);
					request.setAttribute("superInstID", curInstObj.getInstID());
					return "startInstance";
				}else{
					//弹出选择目标流程界面
					List<BPM2DefinitionPO> defList = this.bpm2DefinitionService.getDefinitionList(null, null, "active");
					// The selection page gets the active definitions and instSource "transfer";
					// startInstance later uses that source to resolve defKey and custID.
					request.setAttribute("definitionList", defList);
					request.setAttribute("superInstID", String.valueOf(taskObj.getInstID()));
					request.setAttribute("instSource", "transfer");
					
					return "transfer";
				}
			}
			else if("assign".equals(transitionType)){
				// Assignment is handed to a separate page that receives this task's ID.
				request.setAttribute("taskIDs", taskObj.getTaskID().toString());
				request.setAttribute("transitionType", "assign");
				return "assign";
			}
			
			// Node-defined transitions pass the raw transition name and the instance ID to
			// resumeInstance, which runs the engine along that transition.
			request.setAttribute("instID", String.valueOf(curInstObj.getInstID()));
			request.setAttribute("taskID", taskID);
			request.setAttribute("transition", transition);
			if(Tools.isBlank(taskMemo) == false){
				request.setAttribute("taskMemo", taskMemo);
			}
			
			// The instance is saved again just before handing over to resumeInstance.
			this.bpm2DataService.modifyProcessInst(curInstObj);
			
			return "resumeInstance";
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Locks the task, runs the node's cancel event, cancels the task, then either resumes along
	 * the event's transition, sends the work back to the parent task, or cancels the whole
	 * instance and resumes its parent with "end".
	 */
	public String cancelTask(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		try{
			// taskID is read with getParameter, so this action expects it as a request parameter.
			String taskID = request.getParameter("taskID");
			BPM2TaskPO curTaskObj = this.bpm2DataService.getProcessTask(taskID);
			BPM2InstancePO curInstObj = this.bpm2DataService.getProcessInst(curTaskObj.getInstID());
			BPM2TaskPO superTaskPO = null;
			BPM2InstancePO superInstObj = null;
			// The parent task and its instance are loaded only when the task has a parent; they
			// decide below whether work goes back.
			if(curTaskObj.getSuperTaskID() != null){
				superTaskPO = this.bpm2DataService.getProcessTask(curTaskObj.getSuperTaskID());
				superInstObj = this.bpm2DataService.getProcessInst(superTaskPO.getInstID());
			}
			
			BPM2DefinitionPO definition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(curInstObj.getDefKey());
			if(definition == null){
				request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + curInstObj.getDefKey() + ",请确认流程已启用!");
				return "error";
			}			
			
			// bLockFlag tracks whether this user may cancel the task.
			boolean bLockFlag = false;
			
			//任务接受人为当前用户时不需要再执行锁定过程
			if(curTaskObj.getAcceptor() != null && curTaskObj.getAcceptor().length() >0){
				// A task already accepted by the current user needs no lock; any other task must
				// be locked for this user first.
				if(authorToken.getUserID().equals(curTaskObj.getAcceptor())){
					bLockFlag = true;
				}
			}			

			// Locking fails when someone else holds the task, and the cancel is then refused.
			if(bLockFlag == false){
				bLockFlag = this.bpm2DataService.lockProcessTask(taskID, authorToken.getUserID());
			}
			
			if(bLockFlag == false){
				request.setAttribute("PAGE_ERROR_MESSAGE", "任务锁定失败，该任务可能已被其他人处理，如确实需要撤销，请联系当前处理人退回!");
				return "error";
			}
		    
			// The context gives the cancel event listeners access to the request and the instance.
			BPM2EngineContext engineContext = new BPM2EngineContext(request, curInstObj);

			// The node-level cancel event runs before the task is marked cancelled, and a
			// transitionTo from it overrides the back and instance-cancel logic below.
			BaseNode taskNode = definition.getNode(curTaskObj.getNodeName());
			// A node without a cancel event skips straight to cancelling the task.
			BPMEventVO eventVO = taskNode.getEvent("cancel");
			String transitionTo = null;
			if(eventVO != null){
				eventVO.executeListener(engineContext);
				transitionTo = eventVO.getTransitionTo();
			}			
			
			// The task is always cancelled with leave transition "cancel" before any branch below
			// runs.
			curTaskObj.setEndTime(new Date());
			curTaskObj.setTaskState("canceled");
			curTaskObj.setLeaveTransitionName("cancel");
			curTaskObj.setLeaveTransitionText("撤销");
			curTaskObj.setTaskMemo("撤销");
			this.bpm2DataService.modifyProcessTask(curTaskObj);
			
			// A transition from the event resumes the same instance along that transition.
			if(transitionTo != null){
				//如果返回的transitionTo不为空，那么做REQUEST恢复
				request.setAttribute("instID", String.valueOf(curInstObj.getInstID()));
				request.setAttribute("transition", transitionTo);
				return "resumeInstance";
			}
			
			// Work goes back when the parent task is in this instance, or in another instance that
			// is still active.
			boolean bBackFlag = false;
			if(superTaskPO != null){
				if(curTaskObj.getInstID().equals(superTaskPO.getInstID())){
					//同一流程的前后任务
					bBackFlag = true;
				}else{
					// A parent task in an ended or cancelled instance is not reopened; the
					// instance is cancelled instead.
					if("active".equals(superInstObj.getInstState())){
						bBackFlag = true;
					}
				}
			}
			
			if(bBackFlag){
				// Unlike the back in submitTask, the new task is created by the current user and
				// does not copy form or layout IDs.
				BPM2TaskPO newTask = new BPM2TaskPO();
				newTask.setSuperTaskID(superTaskPO.getSuperTaskID());
				newTask.setDefKey(superTaskPO.getDefKey());
				newTask.setInstID(superTaskPO.getInstID());
				newTask.setCustID(superTaskPO.getCustID());
				newTask.setNodeName(superTaskPO.getNodeName());
				newTask.setNodeText(superTaskPO.getNodeText());
				newTask.setTaskState("backed");
				newTask.setStartTime(new Date());
				newTask.setCreateBy(authorToken.getUserID());
				newTask.setAssignType("assignee");
				newTask.setAssignExpr(superTaskPO.getAcceptor());
				newTask.setAcceptor(superTaskPO.getAcceptor());
				newTask.setDueTime(superTaskPO.getDueTime());
				newTask.setExpTime(superTaskPO.getExpTime()); //完成时间和到期时间
				newTask.setUserLevel(superTaskPO.getUserLevel());
				newTask.setTaskType(superTaskPO.getTaskType());
				this.bpm2DataService.addProcessTask(newTask);
				
				curInstObj.setCurNodeName(newTask.getNodeName());
				this.bpm2DataService.modifyProcessInst(curInstObj);
				
				String promptMsg = String.format("任务已经被撤销,目前处于%s,你可以在个人任务的退回任务列表中看到该任务！", superTaskPO.getNodeText());
				request.setAttribute("PAGE_PROMPT_MESSAGE", promptMsg);
				return "success";
			}else{
				// With nowhere to go back to, the instance itself is cancelled and the
				// process-level cancel event runs.
				curInstObj.setInstState("canceled");
				curInstObj.setEndTime(new Date());
				this.bpm2DataService.modifyProcessInst(curInstObj);
				
				// The process-level cancel event runs after the instance is saved as cancelled.
				eventVO = definition.getEvent("cancel");
				if(eventVO != null){
					eventVO.executeListener(engineContext);
				}
				
				// A cancelled child resumes its parent along "end".
				if(curInstObj.getSuperInstID() != null){
					request.setAttribute("instID", curInstObj.getSuperInstID());
					request.setAttribute("transition", "end");
					return "resumeInstance";
				}				
				
				String promptMsg = String.format("案例已经被撤销！");
				request.setAttribute("PAGE_PROMPT_MESSAGE", promptMsg);
				return "success";
			}
		}catch(Exception ex){
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Records one call attempt of a survey task: decides between a new appointment and completion,
	 * updates the task, writes a task log row, and leaves a formFieldMap whose keys match what
	 * submitTask reads.
	 */
	public String surveySummarySubmit(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken = (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String taskStatus = request.getParameter("taskStatus");
		String nextCallTime = request.getParameter("nextCallTime");
		String remark = request.getParameter("remark");
		String taskID = request.getParameter("taskID");
		String submitType = request.getParameter("submitType");
		Date dateNextCallTime = null;
		// An empty nextCallTime leaves dateNextCallTime null; an unparseable one does too.
		if(nextCallTime != null && nextCallTime.length() > 0){
			dateNextCallTime = DateTimeUtil.convertStrToDate(nextCallTime);
		}
		if(remark == null) remark = "";
		
		try {
			BPM2TaskPO taskBean = this.bpm2DataService.getProcessTask(taskID);
			// The old business state is kept for the log row written below.
			String oldState = taskBean.getBusiState();
		
		    //是否需要预约
		    boolean bAppointFlag = false;
		    // The chosen status decides whether another call is planned.
		    Campaign2TaskStatusBean statusBean 
		    	= this.campaignService.getTaskStatus(taskStatus);
		    // A status whose isFinal is "0" allows another call only while the next count stays
		    // below the maximum. Example: maxCallCount 3 and callCount 1 gives 2 < 3, an
		    // appointment; callCount 2 gives 3 < 3, no appointment.
		    if(statusBean != null && "0".equals(statusBean.getIsFinal())){
		    	// A null call count is treated as zero.
		    	if((taskBean.getCallCount() == null ? 0 : taskBean.getCallCount())+1 < taskBean.getMaxCallCount()){
		    		bAppointFlag = true;
		    	}
		    }
		    
		    Map<String, String> errorMessage = new HashMap();
		    // taskStatus is dereferenced here, so the parameter must be present.
		    if(taskStatus.length() == 0) {
		    	errorMessage.put("taskStatus", "请选择任务状态");
		    }		    
		    if(remark.length() > 2000) {
		    	errorMessage.put("remark", "备注长度不允许超过2000个字符");
		    }
		    // When an appointment is needed but no time was given, autoAppoint "0" requires the
		    // user to enter one; otherwise the time is computed.
		    if(bAppointFlag && dateNextCallTime == null){
		    	// Any other autoAppoint value computes the next call time below instead of asking
		    	// for it.
		    	if("0".equals(statusBean.getAutoAppoint())){
		    		errorMessage.put("nextCallTime", "请输入下次回访时间");
		    	}else{
		    		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		    		Calendar calNextCallTime = Calendar.getInstance(timeZone);
		    		// The interval is added to the current GMT+8 time in days, hours or (by
		    		// default) minutes, e.g. interval 2 with unit "hour" gives two hours from now.
		    		if("day".equals(statusBean.getIntervalUnit())){
		    			calNextCallTime.add(Calendar.DATE, statusBean.getAppointInterval());
		    		}else if("hour".equals(statusBean.getIntervalUnit())){
		    			calNextCallTime.add(Calendar.HOUR, statusBean.getAppointInterval());
		    		}else{
		    			//default:minute
		    			calNextCallTime.add(Calendar.MINUTE, statusBean.getAppointInterval());
		    		}
		    		dateNextCallTime = calNextCallTime.getTime();
		    	}
		    }
		    
		    // Any error returns "input" with the status list so the form can be shown again.
		    if(errorMessage.size() > 0){
		    	request.setAttribute("errorMessage", errorMessage);
		    	request.setAttribute("taskStatusList", campaignService.getTaskStatusList());
		    	
		    	return "input";
		    }
	
		    // The call count becomes the previous count plus one, or 1 when none was stored.
		    int nCallCount = 0;
		    if(taskBean.getCallCount() != null){
		    	nCallCount = taskBean.getCallCount() + 1;
		    }else{
		    	nCallCount = 1;
		    }
		    taskBean.setCallCount(nCallCount);
		    taskBean.setLastCallTime(new Date());
		    taskBean.setBusiState(taskStatus);
		    taskBean.setTaskMemo(remark);
		    
		    String transitionName = "";
		    // An appointment keeps the task open with the new due time; otherwise the task
		    // completes and the due time is cleared.
		    if(bAppointFlag){
		    	taskBean.setDueTime(dateNextCallTime);
		    	taskBean.setTaskState("appoint");
		    	transitionName = "appoint";
		    }else{
		    	taskBean.setDueTime(null);
		    	taskBean.setTaskState("completed");
		    	// "finish" is reported for submits with submitType "finish"; otherwise the count
		    	// decides.
		    	if("finish".equals(submitType)){
		    		//完成是非规则回访后的操作
		    		transitionName = "finish";
		    	}else{
		    		// The count here is already incremented. Example: with maxCallCount 3, the
		    		// third call gives 3 >= 3 and "overtimes"; fewer calls give "stop".
		    		if(taskBean.getCallCount() >= taskBean.getMaxCallCount()){
		    			transitionName = "overtimes";
		    		}else{
		    			transitionName = "stop";
		    		}
		    	}
		    }
		    
		    // The task is saved before the log row so the log reflects the stored change.
		    this.bpm2DataService.modifyProcessTask(taskBean);

		    // Each submit adds one log row with the states before and after and the planned due
		    // time.
		    BPM2TaskLogPO logBean = new BPM2TaskLogPO();
		    // The log row ID comes from the sequence named after the task log table.
		    logBean.setId(this.sequenceService.getNewSeq("TBL_BPM_TASK_LOG", 1));
		    logBean.setTaskID(taskBean.getTaskID().toString());
		    logBean.setActionTime(new Date());
		    logBean.setActionBy(authorToken.getUserID());
		    logBean.setActionType("surveysubmit");
		    logBean.setBeforeState(oldState);
		    logBean.setAfterState(taskStatus);
		    logBean.setTaskMemo(remark);
		    logBean.setDueTime(dateNextCallTime);
		    
		    this.bpm2DataService.addTaskLog(logBean);
		    
		    // These keys are the ones submitTask reads; the due time is added only when one was
		    // set.
		    Map<String, String> formFieldMap = 
		    	new HashMap();
		    
		    formFieldMap.put("sysTaskBusiState", taskStatus);
		    formFieldMap.put("sysTaskMemo", remark);
		    if(dateNextCallTime != null){
		    	formFieldMap.put("sysTaskDueTime", DateTimeUtil.convertDateToStr(dateNextCallTime));
		    }
		    // taskID and transitionTo travel inside formFieldMap with the computed transition
		    // name, e.g. "appoint" or "stop".
		    formFieldMap.put("taskID", taskID);
		    formFieldMap.put("transitionTo", transitionName);
		    
		    //案例数据通过formFieldMap重新传回
		    request.setAttribute("formFieldMap", formFieldMap);
		    
		    // "success" leaves formFieldMap as a request attribute for whatever the result leads
		    // to next.
		    return "success";
		} catch (Exception ex) {
			logger.error("", ex);
			request.setAttribute("PAGE_ERROR_MESSAGE", ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Maps the engine's return value to a result name. "error" exposes the engine's errors; "end"
	 * either resumes the parent instance with out-parameters or shows the stage; "sub-process"
	 * starts the child process; "task" may open the user's own new task; anything else shows the
	 * stage message.
	 */
	private String procExecuteReturn(HttpServletRequest request, String retValue, 
			String uerID, BPM2EngineContext engineContext, BPM2DefinitionPO definition) throws Exception{
		// The engine's own error list is exposed under errorList.
		if("error".equals(retValue)){
			
			request.setAttribute("errorList", engineContext.getErrorList());
			
			return "error";
		}
		
		// The instance is taken from the context rather than the caller so this method works for
		// both start and resume.
		BPM2InstancePO curInstObj = engineContext.getCurInstObj();
		
		if("end".equals(retValue)){
			// Only a child instance needs further work when it ends; a top-level instance just
			// shows its stage.
			if(Tools.isBlank(curInstObj.getSuperInstID()) == false){
				BPM2DefinitionPO superDefinition = null;
				BPM2InstancePO superInstObj = null;
				superInstObj = this.bpm2DataService.getProcessInst(curInstObj.getSuperInstID());
				// A parent that has already ended is not resumed again.
				if("ended".equals(superInstObj.getInstState())){
					request.setAttribute("defKey", definition.getDefKey());
					String strMessage = String.format("业务流程目前处于:%s阶段", engineContext.getCurNode().getText());
					request.setAttribute("PAGE_PROMPT_MESSAGE", strMessage);
					return "default"; //说明该流程已经处理过结束逻辑
				}else{
					// The parent's definition must be in the cache, otherwise the resume cannot
					// continue.
					superDefinition = SmartCRMAppContext.getAppContext().getProcessFromCache_New(superInstObj.getDefKey());
					
					if(superDefinition == null){
						request.setAttribute("PAGE_ERROR_MESSAGE", "在缓存中不能发现流程:" + superInstObj.getDefKey() + ",请确认流程已启用!");
						return "error";
					}
					
					// The parent's record is loaded by INST_ID so "#{name}" out-parameters can be
					// resolved from its values.
					if(superDefinition.getFormDefine() != null){
						List<BPM2FormRecordBean> recordList = this.bpm2FormDefineService.getFormRecords(superDefinition.getDataFormCode(), null,
								superDefinition.getFormDefine().getAllItemList(), "INST_ID='" + superInstObj.getInstID() + "'", null, 10);
						
						if(recordList != null && recordList.size() > 0){
							BPM2FormRecordBean superRecord = recordList.get(0);
							superInstObj.setFormRecord(superRecord);
						}
					}
					
					// Out-parameters are defined on the parent's current node, which must be a
					// SubProcessNode.
					BaseNode superCurNode = superDefinition.getNode(superInstObj.getCurNodeName());
					
					// A parent not waiting on a SubProcessNode is resumed without out-parameters.
					if(superCurNode != null && (superCurNode instanceof SubProcessNode)){
						List<SubProcParameterVO> outParameters = ((SubProcessNode)superCurNode).getOutParameters();
						List<SubProcParameterVO> convertedOutParameters = null;
						if(outParameters != null && outParameters.size() > 0)
						{
							convertedOutParameters = new ArrayList<SubProcParameterVO>();
							for(int i=0; i<outParameters.size(); i++){
								SubProcParameterVO param = outParameters.get(i);
								SubProcParameterVO outParam = new SubProcParameterVO();
	                            // Resolved like in-parameters: a literal is copied, while
	                            // "#{name}" is looked up in the parent instance's variables after
	                            // stripping '#', '{' and '}'.
	                            int nPos = param.getExpr().indexOf("#{");
	                            String paramValue="";
	                            if(nPos==-1){
	                            	paramValue=param.getExpr();
	                            }
	                            else{
	                            	// Stripping removes every '#', '{' and '}' character, not only
	                            	// the wrapper.
	                            	String purVarName=param.getExpr().replaceAll("[#{}]", "");
	                            	BPM2ItemDefineBean varObj=superInstObj.getVar(purVarName);
	                            	paramValue=varObj.getValue();
	                            }
								outParam.setVar(param.getVar());
								outParam.setExpr(paramValue);
								convertedOutParameters.add(outParam);
							}
							request.setAttribute("outParameters", convertedOutParameters);
						}
					}
					// The parent resumes along a transition named after the child's current node.
					request.setAttribute("instID", superInstObj.getInstID());
					request.setAttribute("transition", engineContext.getCurNode().getName());
					
					// formFieldMap is updated too, because the next action may read instID and
					// transition from it.
					Map<String, String> formFieldMap = (Map)request.getAttribute("formFieldMap");
					if(formFieldMap != null){
						formFieldMap.put("instID", superInstObj.getInstID());
						formFieldMap.put("transition", engineContext.getCurNode().getName());
					}
					return "resumeInstance";
				}
			}else{
				request.setAttribute("defKey", definition.getDefKey());
				String strMessage = String.format("业务流程目前处于:%s阶段", engineContext.getCurNode().getText());
				request.setAttribute("PAGE_PROMPT_MESSAGE", strMessage);
				return "default";
			}
		}
		else if("sub-process".equals(retValue)){
			// The child process key and start node come from the sub-process node, and the current
			// instance becomes the child's parent.
			SubProcessNode subProcNode = (SubProcessNode)engineContext.getCurNode();
			request.setAttribute("defKey", subProcNode.getSubProcessKey());
			request.setAttribute("startNode", subProcNode.getStartNode());
			request.setAttribute("superInstID", curInstObj.getInstID());
			
			return "startInstance";
		}else if("task".equals(retValue)){
						
			// A non-blank busiDesc parameter becomes the new task's memo.
			String busiDesc = request.getParameter("busiDesc");
			
			if(busiDesc != null && busiDesc.length()> 0 && !"null".equals(busiDesc)){
				engineContext.getLastTaskObj().setTaskMemo(busiDesc);
				this.bpm2DataService.modifyProcessTask(engineContext.getLastTaskObj());
			}
			
			// Only a task assigned directly to the current user is accepted and opened at once;
			// other tasks are left for their assignees.
			if("assignee".equals(engineContext.getLastTaskObj().getAssignType()) && 
					uerID.equals(engineContext.getLastTaskObj().getAssignExpr())){
		      //自动提交的任务（案例开始，本人待办的接单任务，属于自动提交）
		      //不能自动提交别人的任务
				
				engineContext.getLastTaskObj().setAcceptTime(new Date());
				this.bpm2DataService.modifyProcessTask(engineContext.getLastTaskObj());
				
				//显示全量内容
				 String strRetFlag = BPM2Util.getInstDetail(curInstObj, request, 
						 this.bpm2DataService, this.bpm2FormDefineService, this.interactionService, 
							this.accreditService,this.dfl2FormService,this.dfl2FormInstanceService);
				
				// getInstDetail fills the detail page; its "error" stops the routing.
				if("error".equals(strRetFlag)) return "error";
				
				//获取当前案例的表单任务数据
				BPM2Util.getFormTaskDetail(curInstObj, request, this.bpm2FormDefineService);
				
		      // The opened task and the process's active actions are exposed for the task page.
		      request.setAttribute("curTaskObj", engineContext.getLastTaskObj());
		      
		      // The action list comes from the task's process key, filtered to "active".
		      List<BPM2DefinitionActionPO> actionList = this.bpm2DefinitionService.getDefinitionActionList(
		    		  engineContext.getLastTaskObj().getDefKey(), "active");
		      
		      request.setAttribute("actionList", actionList);
		      
		      // The current node must be a TaskNode, since the last task was created for it.
		      TaskNode curTaskNode = (TaskNode)engineContext.getCurNode();
		      // The task type chooses the page: survey, form, layout, or the generic procTask.
		      if("survey".equals(curTaskNode.getTaskType())){
		    	  request.setAttribute("instID", engineContext.getLastTaskObj().getInstID().toString());
		    	  request.setAttribute("taskID", engineContext.getLastTaskObj().getTaskID().toString());
		    	  request.setAttribute("surveyFormID", String.valueOf(curTaskNode.getFormID()));
		    	  
		    	  return "survey";
		      }
		      else if("form".equals(curTaskNode.getTaskType())){
		    	  // A form task loads its DFL2 form, prefills a record and groups the form items
		    	  // by class.
		    	  request.setAttribute("instID", engineContext.getLastTaskObj().getInstID().toString());
		    	  request.setAttribute("taskID", engineContext.getLastTaskObj().getTaskID().toString());
		    	  request.setAttribute("formID", String.valueOf(curTaskNode.getFormID()));
		    	  
		 		// The form is loaded for the request locale; a missing form is an error.
		 		DFL2FormBean formBean=this.dfl2FormInstanceService.loadFormBeanByID(curTaskNode.getFormID(), null, request.getLocale());
				if(formBean==null){
					//对于不存在的表单，我们直接报错
					request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.view.validateError.form.exist", new String[] {curTaskNode.getFormID().toString()}));
					return "error";
				}else{
					request.setAttribute("formBean", formBean);
				}
				
				// The record is prefilled from request parameters, then request attributes, then
				// the instance's process record.
				DFL2FormRecordBean record=new DFL2FormRecordBean();
				BPM2FormRecordBean curFormRecord = curInstObj.getFormRecord();
				List<DFL2FieldBean> userdFieldList=new ArrayList<DFL2FieldBean>();
				// A form with no used fields leaves the record without a field list.
				if(formBean.getUserdFieldList()!=null&&formBean.getUserdFieldList().size()>0){
					for(int iFieldIdx=0;iFieldIdx<formBean.getUserdFieldList().size();iFieldIdx++){
						DFL2FieldBean newField=formBean.getUserdFieldList().get(iFieldIdx).cloneMe();
						String fieldValue=request.getParameter(newField.getFieldCode());
						if(Tools.isBlank(fieldValue)){
							fieldValue=(String)request.getAttribute(newField.getFieldCode());
						}
						
						// Process record columns are matched to form fields by field code.
						if(Tools.isBlank(fieldValue)){
							//从流程实例中去获取取该字段的值
							BPM2ItemDefineBean itemBean = curFormRecord.getColumn(newField.getFieldCode());
							if(itemBean != null){
								fieldValue = itemBean.getValue();
							}
						}
						
						newField.setValue(fieldValue);
						userdFieldList.add(newField);
					}
					
					
					record.setFieldList(userdFieldList);
				}
				// Value descriptions are filled for the request locale before the record is
				// exposed.
				DFL2Util.fillItemValueDesc(record, formBean.getFormItemList(), request.getLocale());
				request.setAttribute("record", record);
				
				List<DFL2FormItemBean> allFormItemList=formBean.getFormItemList();
				// A form without items cannot be shown.
				if(allFormItemList==null||allFormItemList.size()==0){
					//表单没有项目时报错
					request.setAttribute("PAGE_ERROR_MESSAGE",this.getText("dfl2.view.validateError.form.noItem", new String[] {String.valueOf(formBean.getId())}));
					return "error";
				}
				
				// Items are keyed by ID so each class can claim its items; whatever is left
				// unclaimed forms formItemList. Example: items 1 to 5 with class A holding 2 and 4
				// give A=[2,4] and formItemList {1,3,5}.
				Map<Long,DFL2FormItemBean> allFormItemMap=new HashMap<Long,DFL2FormItemBean>();
				for(int iItemIdx=0;iItemIdx<allFormItemList.size();iItemIdx++){
					DFL2FormItemBean formItemBean=allFormItemList.get(iItemIdx);
					allFormItemMap.put(formItemBean.getId(), formItemBean);
				}
				
				Map<String,List<DFL2FormItemBean>> classFormItemListMap=new HashMap<String,List<DFL2FormItemBean>>();
				List<DFL2FormItemClassBean> itemClassList=formBean.getItemClassList();
				if(itemClassList!=null&&itemClassList.size()>0){
					for(int iClassIdx=0;iClassIdx<itemClassList.size();iClassIdx++){
						List<DFL2FormItemBean> classFormItemList=new ArrayList<DFL2FormItemBean>();
						DFL2FormItemClassBean itemClassBean=itemClassList.get(iClassIdx);
						// Class membership comes from the form service, and each claimed item is
						// removed from the map so it appears only once.
						List<DFL2FormItemBean> currFormItemList=
								this.dfl2FormService.getFormItemListByClassID(formBean.getId(), itemClassBean.getId());
						if(currFormItemList!=null&&currFormItemList.size()>0){
							for(int iItemIdx=0;iItemIdx<currFormItemList.size();iItemIdx++){
								DFL2FormItemBean formItemBean=currFormItemList.get(iItemIdx);
								// The item object is taken from allFormItemMap, so the class list
								// holds the form bean's own items.
								classFormItemList.add(allFormItemMap.get(formItemBean.getId()));
								allFormItemMap.remove(formItemBean.getId());
							}
						}
						// Both lists are ordered by the natural ordering of DFL2FormItemBean.
						Collections.sort(classFormItemList);
						classFormItemListMap.put(itemClassBean.getId(), classFormItemList);
					}
				}
				request.setAttribute("classFormItemListMap", classFormItemListMap);
				// The unclassified items are copied out of the map before sorting, since a HashMap
				// has no order.
				List<DFL2FormItemBean> formItemList=new ArrayList<DFL2FormItemBean>(allFormItemMap.values());
				
				Collections.sort(formItemList);
				request.setAttribute("formItemList", formItemList);

				return "form";
		      } 
		      else if("layout".equals(curTaskNode.getTaskType())){
		    	  // A layout task passes its IDs and customer as attributes.
		    	  request.setAttribute("instID", engineContext.getLastTaskObj().getInstID().toString());
		    	  request.setAttribute("taskID", engineContext.getLastTaskObj().getTaskID().toString());
		    	  request.setAttribute("layoutID", String.valueOf(curTaskNode.getLayoutID()));
		    	  request.setAttribute("custID", String.valueOf(engineContext.getLastTaskObj().getCustID()));
		    	  // attributeParamNames lists which attributes the layout page should treat as
		    	  // parameters.
		    	  request.setAttribute("attributeParamNames", "instID,taskID,layoutID,custID");
		    	   
		    	  return "layout";
		      }else {
		    	  // Any other task type uses the generic task page.
		    	  return "procTask";
		      }
			}else{
				//对于非本人的任务，不做任何逻辑处理
				request.setAttribute("defKey", definition.getDefKey());
				// Tasks for other users are left untouched and only the current stage is shown.
				String strMessage = String.format("业务流程目前处于:%s阶段", engineContext.getCurNode().getText());
				request.setAttribute("PAGE_PROMPT_MESSAGE", strMessage);
				return "default";
			}
		}else{
			// Any other engine result shows the process's current stage.
			request.setAttribute("defKey", definition.getDefKey());
			String strMessage = String.format("业务流程目前处于:%s阶段", engineContext.getCurNode().getText());
			request.setAttribute("PAGE_PROMPT_MESSAGE", strMessage);
			return "default";
		}
	}
}

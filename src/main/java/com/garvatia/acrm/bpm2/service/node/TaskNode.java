/*
 * Models a workflow task step. load reads its assignment and form settings from an XML element
 * into fields, and validate checks the assignment settings. enter resolves who should receive the
 * task, works out its expiry and due times, saves a new BPM2TaskPO and records it as the engine
 * context's last task. leave and leaveByGivenName mark that last task completed before handing
 * control to BaseNode. enter depends on load having run first, because it unboxes the two Boolean
 * flags that load always sets.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2TaskPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.Constants;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.config.model.ParamBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class TaskNode extends BaseNode{
	
	private static final long serialVersionUID = -5537998383802578911L;

	public TaskNode(BPM2DefinitionPO defintion,String type,String name){
		super(defintion,type,name);
	}
	
	/**
	 * All fields stay null until load runs. load sets useAssignExcept and useAssignPrior to true
	 * or false even when their attributes are absent; it leaves the other fields null when their
	 * attributes are missing.
	 */
	private String assignType = null;
	private String assignExpr = null;
	private Integer userLevel = null;
	private Boolean useAssignExcept = null;
	private String exceptNode = null;
	private Boolean useAssignPrior = null;
	private String priorNode = null;
	private String autoMemoMethod = null;
	private String onloadMethod = null;
	private String taskType = null;
	private Long formID = null;
	private Long layoutID = null;
	private Integer maxCallCount = null;
	
	
	public String getAssignType() {
		return assignType;
	}
	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}
	public String getAssignExpr() {
		return assignExpr;
	}
	public void setAssignExpr(String assignExpr) {
		this.assignExpr = assignExpr;
	}
	
	public Boolean getUseAssignExcept() {
		return useAssignExcept;
	}
	public void setUseAssignExcept(Boolean useAssignExcept) {
		this.useAssignExcept = useAssignExcept;
	}
	public String getExceptNode() {
		return exceptNode;
	}
	public void setExceptNode(String exceptNode) {
		this.exceptNode = exceptNode;
	}
	public Boolean getUseAssignPrior() {
		return useAssignPrior;
	}
	public void setUseAssignPrior(Boolean useAssignPrior) {
		this.useAssignPrior = useAssignPrior;
	}
	public String getPriorNode() {
		return priorNode;
	}
	public void setPriorNode(String priorNode) {
		this.priorNode = priorNode;
	}
	public String getAutoMemoMethod() {
		return autoMemoMethod;
	}
	public void setAutoMemoMethod(String autoMemoMethod) {
		this.autoMemoMethod = autoMemoMethod;
	}
	public String getOnloadMethod() {
		return onloadMethod;
	}
	public void setOnloadMethod(String onloadMethod) {
		this.onloadMethod = onloadMethod;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	
	public Long getFormID() {
		return formID;
	}
	public void setFormID(Long formID) {
		this.formID = formID;
	}
	public Long getLayoutID() {
		return layoutID;
	}
	public void setLayoutID(Long layoutID) {
		this.layoutID = layoutID;
	}
	
	public Integer getMaxCallCount() {
		return maxCallCount;
	}
	public void setMaxCallCount(Integer maxCallCount) {
		this.maxCallCount = maxCallCount;
	}

	public Integer getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}
	
	@Override
	public void load(Element element){
		
		// Each attribute is optional, and an absent one leaves its field unchanged. The numeric
		// attributes userLevel, formID, layoutID and maxCallCount throw NumberFormatException on
		// non-numeric text, such as userLevel="high".
		Attribute attAssignType = element.attribute("assignType");
		if(attAssignType!= null)
			assignType = attAssignType.getValue();
		
		Attribute attrAssignExpr = element.attribute("assignExpr");
		if(attrAssignExpr != null)
			assignExpr = attrAssignExpr.getValue();
		
		Attribute attrUserLevel = element.attribute("userLevel");
		if(attrUserLevel != null)
			userLevel = Integer.parseInt(attrUserLevel.getValue());
		
		Attribute attrUseAssignExcept = element.attribute("useAssignExcept");
		// The flag is reset to false before the check, so only the exact text "true" turns it on;
		// "TRUE" or "yes" leave it false.
		useAssignExcept = false;
		if(attrUseAssignExcept!= null){
			if("true".equals(attrUseAssignExcept.getValue()))
				useAssignExcept = true;
		}
		
		Attribute attrExceptNode = element.attribute("exceptNode");
		if(attrExceptNode != null)
			exceptNode = attrExceptNode.getValue();
		
		Attribute attrUseAssignPrior = element.attribute("useAssignPrior");
		useAssignPrior = false;
		if(attrUseAssignPrior!= null){
			if("true".equals(attrUseAssignPrior.getValue())){
				useAssignPrior = true;
			}
		}
		
		Attribute attrPriorNode = element.attribute("priorNode");
		if(attrPriorNode!= null){
			priorNode = attrPriorNode.getValue();
		}
		
		Attribute attrAutoMemoMethod = element.attribute("autoMemoMethod");
		if(attrAutoMemoMethod != null){
			autoMemoMethod = attrAutoMemoMethod.getValue();
		}
		
		Attribute attrOnloadMethod = element.attribute("onloadMethod");
		if(attrOnloadMethod != null){
			onloadMethod = attrOnloadMethod.getValue();
		}
		
		// The XML attribute "type" is stored in taskType, which is separate from the node type
		// passed to the constructor.
		Attribute attType = element.attribute("type");
		if(attType != null){
			taskType = attType.getValue();
		}
		
		Attribute attFormID = element.attribute("formID");
		if(attFormID != null){
			formID = Long.valueOf(attFormID.getValue());
		}
		
		Attribute attLayoutID = element.attribute("layoutID");
		if(attLayoutID != null){
			layoutID = Long.valueOf(attLayoutID.getValue());
		}
		
		Attribute attMaxCallCount = element.attribute("maxCallCount");
		if(attMaxCallCount != null){
			maxCallCount = Integer.parseInt(attMaxCallCount.getValue());
		}
	}
	
	@Override
	public List<String> validate(){
		// Errors are collected, not thrown; an empty list means valid. Only assignType values of
		// "assignee" get further checks; values other than "assignee" or "group" are rejected.
		List<String> errList = new ArrayList<String>();
		
		String errMsg = null;
		
		if(this.assignType == null || this.assignType.length() == 0){
			errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:assignType required", this.defKey, this.type,this.name);
			errList.add(errMsg);
		}
		else{
			if("assignee".equals(assignType)){
				if(this.assignExpr == null || this.assignExpr.length() == 0){					
					// An assignee node may leave assignExpr empty only when useAssignPrior is set,
					// since enter can then take the user from an earlier task. This unboxing
					// throws if load never ran.
					if(!this.useAssignPrior){
						errMsg = String.format("process:%s nodeType:%s nodeName:%s,assignExpr required", this.defKey, this.type,this.name);
						errList.add(errMsg);
					}
				}
			}
			else if(!"group".equals(assignType)){
				errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:assignType invalid", this.defKey, this.type,this.name);
				errList.add(errMsg);
			}
		}
		return errList;
	}
	
	@Override
	public void enter(BPM2EngineContext engineContext) throws Exception{
		// The base enter runs before any assignment is resolved, so an exception thrown below
		// comes after it has already run.
		super.enter(engineContext);
		
		String assignTypeHandled = null;
		String assignUser = null;
		String assignGroup = null;
		if(this.assignType.equals("assignee")){
			assignTypeHandled = "assignee";
			// An expression containing "#" is looked up with engineContext.getVarValue and must
			// resolve, or enter throws; any other text is a literal user ID. An empty expression,
			// or the text "null", leaves assignUser null, so only a prior acceptor can fill it.
			if((assignExpr != null) && (assignExpr.length()>0) && (!"null".equals(assignExpr))){
				if(assignExpr.indexOf("#") >= 0){
					assignUser = (String)engineContext.getVarValue(assignExpr);
					if(assignUser == null){
						throw new Exception(String.format("Node:%s variable:%s not found", this.getName(),assignExpr)); 
					}
				}
				else{
					assignUser = assignExpr;
				}
			}			
		}
		else if(this.assignType.equals("group")){
			assignTypeHandled = "group";
			// With no group expression, the current user's group node IDs are joined into a
			// comma-wrapped list. For example, groups with node IDs 5 and 7 give ",5,7,". Without
			// an author token the list stays ",".
			if(assignExpr == null || assignExpr.length() == 0 || "null".equals(assignExpr)){
				//如果分配的角色节点为空，就分配给当前登录权限用户对应的角色节点
				assignGroup = ",";
				if(engineContext.getAuthorToken() != null){
					for(int iGroupIdx = 0;iGroupIdx < engineContext.getAuthorToken().getUserGroups().size();iGroupIdx++ ){
						assignGroup += engineContext.getAuthorToken().getUserGroups().get(iGroupIdx).getNodeID() + ",";
					}
				}
			}
			else if(assignExpr.indexOf("#") >= 0){
				assignGroup = (String)engineContext.getVarValue(assignExpr);
				if(assignGroup == null){
					throw new Exception(String.format("Node:%s variable:%s not found", this.getName(),assignExpr)); 
				}
			}
			else{
				assignGroup = assignExpr;
			}
		}
		
		//排除上环节的用户
		String exceptAcceptor = null;
		if(useAssignExcept){
			// With exceptNode set, the excluded user is the acceptor of the last task that
			// getProcessTaskByNodeName returns for that node in this instance. Without it, the
			// excluded user is the acceptor of the context's last task.
			if(exceptNode != null){
				String exceptNodeHandled = exceptNode;
				if(exceptNode.indexOf("#") >= 0){
					exceptNodeHandled = (String)engineContext.getVarValue(exceptNode);
					if(exceptNodeHandled == null){
						throw new Exception(String.format("Node:%s variable:%s not found", this.getName(),exceptNode)); 
					}
				}
				List<BPM2TaskPO> histTaskList = bpm2DataService.getProcessTaskByNodeName(engineContext.getCurInstObj().getInstID(), exceptNodeHandled);						
				if(histTaskList != null && histTaskList.size() > 0){
					BPM2TaskPO histTask = histTaskList.get(histTaskList.size()-1);
					exceptAcceptor = histTask.getAcceptor();
				}
			}
			else if(engineContext.getLastTaskObj() != null){
				exceptAcceptor = engineContext.getLastTaskObj().getAcceptor();
			}
		}
		
		//只分配给历史环节的用户
		String proirAcceptor = null;
		if(useAssignPrior){
			List<BPM2TaskPO> histTaskList = null;
			// If priorNode is not set, the lookup uses this node's own name. Re-entering the node
			// then hands the task back to whoever accepted it the last time it was created.
			if(priorNode != null){
				String priorNodeHandled = priorNode;
				if(priorNode.indexOf("#") >= 0){
					priorNodeHandled = (String)engineContext.getVarValue(priorNode);
					if(priorNodeHandled == null){
						throw new Exception(String.format("Node:%s variable:%s not found", this.getName(), priorNode)); 
					}
				}
				histTaskList = bpm2DataService.getProcessTaskByNodeName(engineContext.getCurInstObj().getInstID(), priorNodeHandled);	
			}
			else{
				histTaskList = bpm2DataService.getProcessTaskByNodeName(engineContext.getCurInstObj().getInstID(), this.name);
			}
			if(histTaskList != null && histTaskList.size() > 0){
				BPM2TaskPO histTask = histTaskList.get(histTaskList.size()-1);
				proirAcceptor = histTask.getAcceptor();
			}
		}
		
		// When both an excluded and a prior acceptor are found, the exclusion wins. The prior
		// acceptor is dropped and assignUser keeps the value from assignExpr.
		if(exceptAcceptor != null && proirAcceptor != null){
			proirAcceptor = null;
		}
		// A prior acceptor replaces any user resolved from assignExpr. In group mode assignUser is
		// never written to the task, so there it only feeds the comma check below.
		if(proirAcceptor != null){
			assignUser = proirAcceptor;
		}

		assignTypeHandled = assignTypeHandled.trim();
		
		if(assignUser != null){
			assignUser = assignUser.trim();
		}
		if(assignGroup != null){
			assignGroup = assignGroup.trim();
		}
		
		if(exceptAcceptor != null){
			exceptAcceptor = exceptAcceptor.trim();
		}	
		
		// A resolved user containing a comma, such as "u1,u2", stops enter with an exception
		// before the task is built.
		if(assignUser != null && assignUser.length() > 0 && assignUser.indexOf(",") != -1)
		{
			//开发者将多个用户进行指定是不运行的
			//assignType != assignee,assignExpr=群组
			throw new Exception(String.format("Node:%s assignExpr only permit on unit",this.getName())); 
		}
		
		//如果任务环节指定过超时时间，则采用该环节的超时时间
		Object taskExpTime = engineContext.getCurInstObj().getRuntimeVar("sysTaskExpTime");
		Object taskDueTime = engineContext.getCurInstObj().getRuntimeVar("sysTaskDueTime");
		
		// The runtime variables sysTaskExpTime and sysTaskDueTime may hold a Date or a string,
		// which DateTimeUtil converts. A value of any other type is treated as absent.
		Date dateTaskExpTime = null;
		if(taskExpTime != null){
			if(taskExpTime instanceof Date){
		   		dateTaskExpTime = (Date)taskExpTime;
			}
			else if(taskExpTime instanceof String){
				dateTaskExpTime = DateTimeUtil.convertStrToDate((String)taskExpTime);
			}
		}
		
		Date dateTaskDueTime = null;
		if(taskDueTime != null){
			if(taskDueTime instanceof Date){
		   		dateTaskDueTime = (Date)taskDueTime;
			}
			else if(taskDueTime instanceof String){
				dateTaskDueTime = DateTimeUtil.convertStrToDate((String)taskDueTime);
			}
		}
		
		Date curTime = new Date();
		
		// The default expiry is now plus N days, where N is the parameter's node code and falls
		// back to 90 when the parameter is missing. The days are added in a fixed GMT+8 calendar.
		// In this branch the instance is always saved; in the else branch it is saved only when a
		// group task reactivates it.
		if(dateTaskExpTime == null){
			//设置默认超时时间
			ParamBean param = SmartCRMAppContext.getAppContext().getParamByParamID(Constants.PARAM_CLASS_INST_DEFAULT_EXPIRE);
			int expDays = 90;
			if(param != null)
				expDays = Integer.parseInt(param.getNodeCode());
			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");  
			Calendar defaultInstTime = Calendar.getInstance(timeZone);  
			defaultInstTime.setTime(curTime);
			defaultInstTime.add(Calendar.DATE, expDays);
			dateTaskExpTime = defaultInstTime.getTime();
			
			// Entering a group task switches an "inactive" instance back to "active".
			if(this.assignType.equals("group")){
				if("inactive".equals(engineContext.getCurInstObj().getInstState())){
					engineContext.getCurInstObj().setInstState("active");
				}
			}			
			bpm2DataService.modifyProcessInst(engineContext.getCurInstObj());
		}
		else{
			if(this.assignType.equals("group")){
				if("inactive".equals(engineContext.getCurInstObj().getInstState())){
					engineContext.getCurInstObj().setInstState("active");
					bpm2DataService.modifyProcessInst(engineContext.getCurInstObj());
				}				
			}			
		}
	
		BPM2TaskPO taskPO = new BPM2TaskPO();
		
		taskPO.setDefKey(this.defKey);
		// The new task points back to the previous task through superTaskID when the context has
		// one.
		if(engineContext.getLastTaskObj() != null){
			taskPO.setSuperTaskID(engineContext.getLastTaskObj().getTaskID());
		}
		// A due time marks the task "appoint"; without one it starts as "waiting".
		if(dateTaskDueTime != null){
			taskPO.setTaskState("appoint");
		}
		else{
			taskPO.setTaskState("waiting");
		}
		taskPO.setInstID(engineContext.getCurInstObj().getInstID());
		taskPO.setCustID(engineContext.getCurInstObj().getCustID());
		taskPO.setNodeName(name);
		taskPO.setNodeText(text);
		// createBy falls back to "system" when no user token is present, such as for engine-driven
		// entry.
		if(engineContext.getAuthorToken() != null){
			taskPO.setCreateBy(engineContext.getAuthorToken().getUserID());
		}
		else{
			taskPO.setCreateBy("system");
		}
		taskPO.setStartTime(curTime);
		
		taskPO.setAssignType(assignTypeHandled);
		// For assignee tasks, the resolved user is stored as both assignExpr and acceptor. For
		// group tasks no acceptor is set and only the group list is stored.
		if(this.assignType.equals("assignee")){
			taskPO.setAssignExpr(assignUser);
			taskPO.setAcceptor(assignUser);
		}
		else{
			// In group mode, assignGroup is set by every group branch above or enter has thrown.
			// The list is then wrapped in leading and trailing commas, so "5,7" becomes ",5,7,".
			if(!assignGroup.startsWith(",")){
				assignGroup = ","+assignGroup;
			}
			if(!assignGroup.endsWith(",")){
				assignGroup = assignGroup+",";
			}
			taskPO.setAssignExpr(assignGroup);
		}
		taskPO.setAssignExcept(exceptAcceptor);
		taskPO.setDueTime(dateTaskDueTime);
		taskPO.setExpTime(dateTaskExpTime);
		taskPO.setTaskType(taskType);
		taskPO.setFormID(formID);
		taskPO.setLayoutID(layoutID);
		// The call count starts at 0. userLevel falls back to 0 when the node sets none.
		taskPO.setCallCount(0);
		taskPO.setMaxCallCount(maxCallCount);
		//设置环节处理的用户等级
		if(userLevel != null){
			taskPO.setUserLevel(userLevel);
		}
		else{
			taskPO.setUserLevel(0);
		}
		// The task is saved before it becomes the context's last task, which leave,
		// leaveByGivenName and a later node's exclusion rule read.
		bpm2DataService.addProcessTask(taskPO);

		engineContext.setLastTaskObj(taskPO);
	}
	
	@Override
	public void leaveByGivenName(BPM2EngineContext engineContext,String leaveTransitionName) throws Exception{
		// The given transition name is used for both the leave name and the leave text. Nothing is
		// completed if the context holds no last task.
		if(engineContext.getLastTaskObj() != null){
			engineContext.getLastTaskObj().setTaskState("completed");
			engineContext.getLastTaskObj().setEndTime(new Date());
			engineContext.getLastTaskObj().setLeaveTransitionName(leaveTransitionName);
			engineContext.getLastTaskObj().setLeaveTransitionText(leaveTransitionName);
			bpm2DataService.modifyProcessTask(engineContext.getLastTaskObj());
		}
		super.leaveByGivenName(engineContext, leaveTransitionName);
	}
	
	@Override
	public BaseNode leave(BPM2EngineContext engineContext,TransitionVO leaveTransition) throws Exception{
		
		// The current task is completed and saved before the base leave runs, so its end time and
		// leave transition are recorded first.
		if(engineContext.getLastTaskObj() != null){
			engineContext.getLastTaskObj().setTaskState("completed");
			engineContext.getLastTaskObj().setEndTime(new Date());
			engineContext.getLastTaskObj().setLeaveTransitionName(leaveTransition.getName());
			engineContext.getLastTaskObj().setLeaveTransitionText(leaveTransition.getText());
			bpm2DataService.modifyProcessTask(engineContext.getLastTaskObj());
		}
		
		// The next node is looked up from the transition's target before the base leave runs, and
		// that node is what this method returns. The base leave's own return value is not used.
		BaseNode nextNode = definition.getNode(leaveTransition.getTo());
		
		super.leave(engineContext,leaveTransition);
		
		return nextNode;
	}
	
}

/*
 * Struts2 action that runs the life cycle of interaction records of type sms, email, post and
 * call: listing and searching them, locking one for work, assigning, releasing, cancelling,
 * abandoning, recovering, changing send state, editing remarks and binding a record to a case
 * instance. Each handler reads its inputs from the current servlet request and the
 * "SESSION_AUTHOR_TOKEN" session attribute, loads the record through interactionService, changes
 * its state, saves it, and then appends an InteractionLogBean holding the before and after states.
 * That log is read back by release() to restore the state a record had before it was locked.
 * Handlers return Struts result names, and most of them put the page to go to next in the
 * "forwardPath" request attribute, usually built by setActionForward.
 */
package com.garvatia.acrm.interaction.common.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.api.IBPM2DefinitionService;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.common.service.InteractionService;
import com.opensymphony.xwork2.ActionSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Service fields are filled through the public setters, which is how a container wires the action
 * before a handler method runs.
 */
public class InteractionAction extends ActionSupport{

	private static final long serialVersionUID = 4153969514832293143L;
	/**
	 * Used by every handler method. A handler run before this is set fails with a
	 * NullPointerException, which its catch block turns into the "error" result.
	 */
	protected InteractionService  interactionService = null;
	/**
	 * Read only by assignStart, to walk the group tree level by level.
	 */
	protected ITreeService treeService = null;
	private IBPM2DefinitionService bpm2DefinitionService = null;
	private IBPM2DataService bpm2DataService = null;
	
	public InteractionService getInteractionService() {
		return interactionService;
	}
	public void setInteractionService(InteractionService interactionService) {
		this.interactionService = interactionService;
	}
	public ITreeService getTreeService() {
		return treeService;
	}
	public void setTreeService(ITreeService treeService) {
		this.treeService = treeService;
	}
	public IBPM2DefinitionService getBpm2DefinitionService() {
		return bpm2DefinitionService;
	}
	public void setBpm2DefinitionService(IBPM2DefinitionService bpm2DefinitionService) {
		this.bpm2DefinitionService = bpm2DefinitionService;
	}
	public IBPM2DataService getBpm2DataService() {
		return bpm2DataService;
	}
	public void setBpm2DataService(IBPM2DataService bpm2DataService) {
		this.bpm2DataService = bpm2DataService;
	}
	/**
	 * Percent-encodes a name or value as UTF-8. The Java platform must support UTF-8, so the
	 * raw-value fallback in the catch block is only a formal necessity.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return value;
		}
	}
	/**
	 * Builds the list page URL to return to after a state change. The path is picked from the
	 * record's type, its direction and the request's "entrance" parameter, and every request
	 * parameter is then echoed back encoded. For example, an sms record with direction "O" and
	 * request entrance=pool&interactionID=5 gives
	 * "/acrm/sms/poolSendTaskList.action?entrance=pool&interactionID=5". Only the first value of a
	 * multi-valued parameter is kept, and parameters appear in the order the container enumerates
	 * them.
	 */
	public String setActionForward(InteractionBean record){
		
		String fowardParameters = "";
		HttpServletRequest request = ServletActionContext.getRequest();
		
		// entrance only picks the path here. It also goes back out with the other parameters, so
		// the list page keeps it.
		String entrance = request.getParameter("entrance");
		Enumeration enu = request.getParameterNames();
		while(enu.hasMoreElements()){
			
			String paraName = (String) enu.nextElement();
			String paramValue = request.getParameter(paraName);
			// An '&' goes only between pairs, so the query string never starts with one. lock()
			// builds its string the other way because it appends after interactionID.
			if(fowardParameters.length() > 0)
			{
				fowardParameters += "&";
				}
			fowardParameters += encodeParam(paraName)+"="+encodeParam(paramValue);
			}
		
		
		String forwardPath = "";
		// Any direction other than "O", null included, counts as received, so the "Recv" lists are
		// used.
		if("sms".equals(record.getInteractionType())){
			if("O".equals(record.getInteractionDir())){
				if("pool".equals(entrance)){
					forwardPath = "/acrm/sms/poolSendTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/sms/personnalSendTaskList.action";
				}else{
					forwardPath = "/acrm/sms/sendList.action";
				}
			}else{
				if("pool".equals(entrance)){
					forwardPath = "/acrm/sms/poolRecvTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/sms/personnalRecvTaskList.action";
				}else{
					forwardPath = "/acrm/sms/recvList.action";
				}
			}
		}else if ("email".equals(record.getInteractionType())){
			if("O".equals(record.getInteractionDir())){
				if("pool".equals(entrance)){
					forwardPath = "/acrm/email/poolSendTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/email/personnalSendTaskList.action";
				}else{
					forwardPath = "/acrm/email/sendList.action";
				}
			}else{
				if("pool".equals(entrance)){
					forwardPath = "/acrm/email/poolRecvTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/email/personnalRecvTaskList.action";
				}else{
					forwardPath = "/acrm/email/recvList.action";
				}
					
			}
		}else if ("post".equals(record.getInteractionType())){
			if("O".equals(record.getInteractionDir())){
				if("pool".equals(entrance)){
					forwardPath = "/acrm/post/poolSendTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/post/personnalSendTaskList.action";
				}else{
					forwardPath = "/acrm/post/sendList.action";
				}
			}else{
				if("pool".equals(entrance)){
					forwardPath = "/acrm/post/poolRecvTaskList.action";
				}else if("personnal".equals(entrance)){
					forwardPath = "/acrm/post/personnalRecvTaskList.action";
				}else{
					forwardPath = "/acrm/post/recvList.action";
				}
			}
		}else if ("call".equals(record.getInteractionType())){
			// Calls ignore both direction and entrance. A type matched by no branch leaves the
			// path empty, so the result is just "?" plus the parameters.
			forwardPath = "/acrm/call/callList.action";
		}
		
		// The '?' is added even with no parameters, giving for example
		// "/acrm/call/callList.action?".
		forwardPath += "?"+fowardParameters;
		return forwardPath;
	}
	
	/**
	 * Serves the search form and the result list. It loads two parameter lists for the form's
	 * drop-downs, defaults the date range, and then either stops at a form page or queries
	 * matching records one page at a time.
	 */
	public String list(){
		
		HttpServletRequest request = ServletActionContext.getRequest();
		
		try{
			// The lookup lists are stored before the operFlag check so that the "search" and
			// "custSearch" pages also have them.
			List<ParamBean> interactionTypeList = SmartCRMAppContext.getAppContext().getParams("0L");
			request.setAttribute("interactionTypeList", interactionTypeList);
			
			List<ParamBean> interactionDirList = SmartCRMAppContext.getAppContext().getParams("0M");
			request.setAttribute("interactionDirList", interactionDirList);
			
			String interactionType = request.getParameter("interactionType");
			String interactionDir = request.getParameter("interactionDir");
			
			String custID = request.getParameter("custID");
			String fromTime = request.getParameter("fromTime");
			String toTime = request.getParameter("toTime");
			String createBy = request.getParameter("createBy");
			String interactionID = request.getParameter("interactionID");
			// Only the ID is trimmed. The other filters go to the query exactly as sent.
			if(interactionID!=null){
				interactionID = interactionID.trim();
			}
			// The Pager is built from the request, so paging parameters come from the same
			// submitted form.
			Pager pager = new Pager(request);
			
			// An empty value, or the literal text "null" posted back by a page, counts as missing.
			// The default is three months before now, taken on a GMT+8 calendar. Calendar.add
			// keeps the day within the target month, so the 31st moves back to that month's last
			// day.
			if (fromTime == null || fromTime.length() == 0 || "null".equals(fromTime)) {
				TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
				Calendar curCalTime = Calendar.getInstance(timeZone);
				curCalTime.setTime(new Date());
				curCalTime.add(Calendar.MONTH, -3);
				fromTime = DateTimeUtil.convertDateToStr(curCalTime.getTime(),
						"yyyy-MM-dd");
				// Written as an attribute only when defaulted, so the page can show the range that
				// was actually used.
				request.setAttribute("fromTime", fromTime);
			}
			if (toTime == null || toTime.length() == 0 || "null".equals(toTime)) {
				
				// The end date is today, formatted from the current time without the explicit
				// calendar used for the start date.
				toTime = DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
				request.setAttribute("toTime", toTime);
			}
			
			// Defaults are worked out before these early returns so the form pages open with the
			// default range filled in.
			String operFlag = request.getParameter("operFlag");
			if("init".equals(operFlag)){   // 初始化界面
				return "search";
			}else if("custSearch".equals(operFlag)){
				return "custSearch";
			}
			
			// The dates are widened to full days, start at 00:00:00 and end at 23:59:59, so both
			// ends of the range are inclusive.
			List<InteractionBean> recordList = interactionService.queryInteractions(interactionID,
					custID, interactionType, interactionDir,
					fromTime + " 00:00:00", toTime + " 23:59:59",  createBy, pager);
			if(recordList!=null && recordList.size()>0){
				
				// Fills each record's display descriptions before the page renders them.
				for (int i =0;i<recordList.size();i++){
					recordList.get(i).fillItemDesc();
				}
			}
			request.setAttribute("interactionList", recordList);
			
			
			return "list";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
		
	}
	

	/**
	 * Claims a record for one kind of work. It maps operFlag to an in-progress state, asks the
	 * service to lock the record from the state just read to that new state for this user, logs
	 * the change, and points forwardPath at the matching send or receive load page.
	 */
	public String lock(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		String operFlag = request.getParameter("operFlag");
		
		// Built with a leading '&' on each pair because it is appended after "interactionID=...".
		// As a result, the request's own interactionID appears a second time, as in
		// "?interactionID=7&interactionID=7&operFlag=audit".
		String paramtems = "";
		try{
			
			Enumeration enu = request.getParameterNames();
			while(enu.hasMoreElements()){
				
				String paraName = (String) enu.nextElement();
				String paramValue = request.getParameter(paraName);
				paramtems +="&"+encodeParam(paraName) +"="+encodeParam(paramValue);
			}
			
			// The record is loaded before operFlag is checked. If no bean comes back, reading its
			// state throws, and the catch block turns that into "error".
			InteractionBean interactionBean = interactionService.getInteractionBean(interactionID);
			
			String curState = interactionBean.getState();
			String afterState = "";
			// audit→auditing, send→sending, assign→assigning, process→processing, edit→editing.
			// Any other flag stops with an error before anything is locked or logged.
			if("audit".equals(operFlag)){
				afterState = "auditing";
			}else if ("send".equals(operFlag)){
				afterState = "sending";
			}else if ("assign".equals(operFlag)){
				afterState = "assigning";
			}else if ("process".equals(operFlag)){
				afterState = "processing";
			}else if ("edit".equals(operFlag)){
				afterState = "editing";
			}else{
				
				request.setAttribute("PAGE_ERROR_MESSAGE", "锁定目的未明确！");
				return "error";
			}
			
			
			// The state read above goes to the service along with the target state and user ID. A
			// false result ends the request before the log entry is written and before any forward
			// path is set.
			if(!interactionService.lockInteraction(interactionID, authorToken.getUserID(), curState, afterState))
			{
				request.setAttribute("PAGE_ERROR_MESSAGE", "锁定记录失败，有可能记录已被其他人处理，请重新查询以获得最新的列表");
				return "error";
			}
			request.setAttribute("interactionBean", interactionBean);
			//跳转到处理画面
			String forwardPath = "";
			// Only sms, email and post get a page. For a call, or any other type, forwardPath
			// stays empty.
			if("O".equals(interactionBean.getInteractionDir())){ // 外发
				
				if("sms".equals(interactionBean.getInteractionType())){  //短信沟通
					forwardPath = "/acrm/sms/sendLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}else if("email".equals(interactionBean.getInteractionType())){
					forwardPath = "/acrm/email/sendLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}else if("post".equals(interactionBean.getInteractionType())){
					forwardPath = "/acrm/post/sendLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}
			}else{
				if("sms".equals(interactionBean.getInteractionType())){  //短信沟通
					forwardPath = "/acrm/sms/recvLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}else if("email".equals(interactionBean.getInteractionType())){
					forwardPath = "/acrm/email/recvLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}else if("post".equals(interactionBean.getInteractionType())){
					forwardPath = "/acrm/post/recvLoad.action?interactionID="+interactionBean.getInteractionID()+paramtems;
				}
			}
			// Logged only after a successful lock. The action type is the raw operFlag, and the
			// before state is the one release() will later restore.
			InteractionLogBean logBean = new InteractionLogBean();
			
			logBean.setInteractionID(interactionBean.getInteractionID());
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType(operFlag);
			logBean.setBeforeState(curState);
			logBean.setAfterState(afterState);
			interactionService.addInteractionLog(logBean);

			request.setAttribute("forwardPath", forwardPath);
			
			return "success";
			
			
			
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	
	/**
	 * Prepares the assignment page, which needs one list of child groups for each tree level down
	 * to the record's current group. Group IDs grow two characters per level. For example,
	 * assignExpr ",0102,0305," gives groupID "0102", and the loop loads the children of "0", then
	 * of "01", then of "0102". At nLevel 3 it stops, since 6 > 4, leaving three lists. It also
	 * stops early at the first level with no children.
	 */
	public String assignStart(){
		
		
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean interactionBean = interactionService.getInteractionBean(interactionID);
			List<List<GroupBean>> cascadeGroups = new ArrayList<List<GroupBean>>();
			String thisLevelGroupID = "0";
			
			if("group".equals(interactionBean.getAssignType())){
				// assignExpr is stored as comma-wrapped IDs, as assign() and release() write it.
				// One leading comma is removed, then the first ID is taken.
				String groupID = interactionBean.getAssignExpr().replaceFirst("^,", "").split(",")[0];
				int nLevel = 0;
				while(true){
					List<GroupBean> groupList = treeService.getChildrens(GroupBean.class, thisLevelGroupID);
					if(groupList == null || groupList.size()==0){
						break;
						}
					cascadeGroups.add(groupList);
					
					nLevel +=1;
					if(nLevel*2 > groupID.length()){
						break;
					}
					thisLevelGroupID = groupID.substring(0, nLevel*2);
						
				}
			}else{
				// For a non-group assignment, only the top level, the children of "0", is offered.
				List<GroupBean> groupList = treeService.getChildrens(GroupBean.class, thisLevelGroupID);
				if(groupList != null && groupList.size()>0){
					cascadeGroups.add(groupList);
				}
			}
			
			request.setAttribute("interactionBean", interactionBean);
			request.setAttribute("cascadeGroups", cascadeGroups);
			
			String forwardPath = "/acrm/interaction/common/InteractionAssign.jsp";
			
			request.setAttribute("forwardPath", forwardPath);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	/**
	 * Saves the assignment form: customer, remark, assignment type and expression. The record
	 * moves to "waitProc", with the current user as processor. There is no check of the record's
	 * current state here; the lock taken for "assign" in lock() comes before this step.
	 */
	public String assign(){
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		String custID = request.getParameter("custID");
		String remark = request.getParameter("remark");
		String assignType = request.getParameter("assignType");
		String assignExpr = request.getParameter("assignExpr");
		try{
			InteractionBean interactionBean = interactionService.getInteractionBean(interactionID);
			interactionBean.setCustID(custID);
			interactionBean.setRemark(remark);
			interactionBean.setAssignType(assignType);
			if("group".equals(assignType)){
				// Group expressions are wrapped in commas, so "0102" becomes ",0102,". That is the
				// form assignStart reads back.
				assignExpr = ","+assignExpr+",";
			}
			interactionBean.setAssignExpr(assignExpr);
			
			interactionBean.setState("waitProc");
			interactionBean.setProcessBy(authorToken.getUserID());
			interactionBean.setProcessTime(new Date());
			
			interactionService.modifyInteractionBean(interactionBean);
			
			// 记录操作日志
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(interactionBean.getInteractionID());
			// The log reuses the record's processTime so both carry the same instant. The before
			// state is fixed at "assigning", the state lock() sets for operFlag "assign".
			logBean.setActionTime(interactionBean.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("assign");
			logBean.setBeforeState("assigning");
			logBean.setAfterState("waitProc");
            interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(interactionBean));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}

	}
	
	/**
	 * Undoes a lock by putting the record back in the before state of the last log entry, which is
	 * the state that lock() saw. The last list element is taken as the latest action.
	 */
	public String release(){
		
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			List<InteractionLogBean> logList = interactionService.getInteractionLogList(record.getInteractionID());
			InteractionLogBean lastAction=null;
			// Only a null list is turned away here. Any other failure reaches the catch block.
			if (logList==null){
				request.setAttribute("PAGE_ERROR_MESSAGE","上一状态不允许为空!");
				return "error";
			}
			else{
			    lastAction = logList.get(logList.size()-1);
			}
			
			String orgState = lastAction.getBeforeState(); 
			String curState = record.getState();
			// When going back to a waiting-for-audit or waiting-for-send state, the record is
			// reassigned to every group of the releasing user. For example, groups "01" and "0203"
			// give ",01,0203,".
			if( "waitAudit".equals(orgState) || "waitSend".equals(orgState)){
				// 待审核或待发送时释放，则把记录分配到当前用户所属的组
				record.setAssignType("group");
				String groupIDs = ",";
				
				for (int iGroupIdx =0; iGroupIdx <authorToken.getUserGroups().size();iGroupIdx++){
					groupIDs +=authorToken.getUserGroups().get(iGroupIdx).getNodeID()+",";
				}
				record.setAssignExpr(groupIDs);
			}
			
			// The state being left is kept in curState so the release log shows both ends of the
			// change.
			record.setState(orgState);
			record.setProcessTime(new Date());
			record.setProcessBy(authorToken.getUserID());
			
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(record.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("release");
			logBean.setBeforeState(curState);
			logBean.setAfterState(orgState);
			interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(record));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Moves a record to "canceled" from one of six pre-send states. Cancelling an already
	 * cancelled record returns "success" without saving, logging or setting forwardPath.
	 */
	public String cancel(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			if(record.getState().equals("canceled")){
				return "success";
			}
			
			// Allowed source states are waitAudit, auditing, waitSend, sending, editing and
			// backed. Every other state is refused with a page error.
			if(!(record.getState().equals("waitAudit") || record.getState().equals("auditing") || 
					record.getState().equals("waitSend") ||
					record.getState().equals("sending") ||
					record.getState().equals("editing") ||
					record.getState().equals("backed"))){
				request.setAttribute("PAGE_ERROR_MESSAGE","当前状态不允许进行取消操作！");
				return "error";
			}
			
			
			String curState = record.getState();
			
			record.setState("canceled");
			record.setProcessTime(new Date());
			record.setProcessBy(authorToken.getUserID());
			
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(record.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("cancel");
			logBean.setBeforeState(curState);
			logBean.setAfterState("canceled");
			interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(record));
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Marks a record "abandoned" from any state except "processed". A record that is already
	 * abandoned returns "success" untouched. Unlike the other state-changing handlers, this one
	 * sets no forwardPath.
	 */
	public String abandon(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			if("abandoned".equals(record.getState())){
				return "success";
			}
			if("processed".equals(record.getState())){
				request.setAttribute("PAGE_ERROR_MESSAGE","该记录已处理完成！");
				return "error";
			}
			if("abandoned".equals(record.getState())){
				request.setAttribute("PAGE_ERROR_MESSAGE","该记录已废弃！");
				return "error";
			}
			
			String curState = record.getState();
			
			record.setState("abandoned");
			record.setProcessTime(new Date());
			record.setProcessBy(authorToken.getUserID());
			
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(record.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("abandon");
			logBean.setBeforeState(curState);
			logBean.setAfterState("abandoned");
			interactionService.addInteractionLog(logBean);
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Brings back an abandoned record by putting it in "waitAssign" so it can be assigned again.
	 * Records in any other state are refused.
	 */
	public String recover(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			if(!"abandoned".equals(record.getState())){
				request.setAttribute("PAGE_ERROR_MESSAGE","该记录未废弃,不需要回收！");
				return "error";
			}
			
			String curState = record.getState();
			
			record.setState("waitAssign");
			record.setProcessTime(new Date());
			record.setProcessBy(authorToken.getUserID());
			
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(record.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("recover");
			logBean.setBeforeState(curState);
			logBean.setAfterState("waitAssign");
			
			interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(record));
			return "success"; 
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}

	/**
	 * Records the outcome of sending. This is allowed only while the record is "sending" and its
	 * processor is the current user. The new state is taken verbatim from the "state" parameter
	 * and stored both on the record and in the log, together with the remark.
	 */
	public String modifySendState(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		String state = request.getParameter("state");
		String remark = request.getParameter("remark");
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			// The processor check refuses a user whose lock was released, or taken over, after
			// they opened the page.
			if(!("sending".equals(record.getState()) && authorToken.getUserID().equals(record.getProcessBy()))){
				request.setAttribute("PAGE_ERROR_MESSAGE","当前任务状态不允许进行此操作,该任务可能已经被其他人释放!");
				return "error";
			}
			
			String curState = record.getState();
			
			record.setState(state);
			record.setRemark(remark);
			record.setProcessTime(new Date());
			record.setProcessBy(authorToken.getUserID());
			
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(record.getProcessTime());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("send");
			logBean.setBeforeState(curState);
			logBean.setAfterState(state);
			logBean.setRemark(remark);
			
			interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(record));
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Loads one record with its display descriptions filled in, for a detail or edit page, under
	 * the attribute "interaction".
	 */
	public String load(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean interaction = interactionService.getInteractionBean(interactionID);
			interaction.fillItemDesc();
			
			request.setAttribute("interaction", interaction);
			
			return "success";
			
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Chooses the detail view by result name, from type and direction. Unlike setActionForward,
	 * calls here do depend on direction. A type none of the branches match gives an error message.
	 */
	public String viewDetail(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		
		try{
			InteractionBean interaction = interactionService.getInteractionBean(interactionID);
			
			if("email".equals(interaction.getInteractionType())){
				if("O".equals(interaction.getInteractionDir())){
					return "sendEmail";
				}else{
					return "recvEmail";
				}
			}else if("sms".equals(interaction.getInteractionType())){
				if("O".equals(interaction.getInteractionDir())){
					return "sendSMS";
				}else{
					return "recvSMS";
				}
			}else if("post".equals(interaction.getInteractionType())){
				if("O".equals(interaction.getInteractionDir())){
					return "sendPost";
				}else{
					return "recvPost";
				}
			}else if("call".equals(interaction.getInteractionType())){
				if("O".equals(interaction.getInteractionDir())){
					return "sendCall";
				}else{
					return "recvCall";
				}
			}
			
			request.setAttribute("PAGE_ERROR_MESSAGE","无法识别的沟通类型");
			return "error";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Changes only the remark. It checks no state and holds no lock, and logs an "edit" whose
	 * before and after states are both the current state.
	 */
	public String save(){
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken  = (AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		
		String interactionID = request.getParameter("interactionID");
		String remark = request.getParameter("remark");
		try{
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			record.setRemark(remark);
			interactionService.modifyInteractionBean(record);
			
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionID());
			logBean.setActionTime(new Date());
			logBean.setActionBy(authorToken.getUserID());
			logBean.setActionType("edit");
			logBean.setBeforeState(record.getState());
			logBean.setAfterState(record.getState());
			logBean.setRemark(remark);
			interactionService.addInteractionLog(logBean);
			
			request.setAttribute("forwardPath", setActionForward(record));
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
	
	/**
	 * Links a record to a case instance by ID. If the link already exists, the request counts as a
	 * success with a prompt and nothing is inserted, so repeated submits do not create duplicate
	 * links.
	 */
	public String bindInstance(){
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		String instID = request.getParameter("instID");
		
		try{
			InteractionCaseRelaBean existRelaBean = interactionService.getInteractionCaseRela(instID, interactionID);
			if(existRelaBean != null)
			{
				request.setAttribute("PAGE_PROMPT_MESSAGE","沟通已绑定");
				return "success";
			}
			InteractionCaseRelaBean realBean = new InteractionCaseRelaBean();
			realBean.setCaseID(instID);
			realBean.setInteractionID(interactionID);
			
			interactionService.addInteractionCaseRela(realBean);
			
			request.setAttribute("PAGE_PROMPT_MESSAGE","绑定已完成");
			
			return "success";
		}catch(Exception ex){
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return "error";
		}
	}
}

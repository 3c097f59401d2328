/*
 * Records telephone calls and serves the call-record pages as a Struts2 action. The call-event
 * handlers work as a sequence: onCallOut or onCallIn creates a CallBean the first time a (callID,
 * extension) pair is seen, onCallConnect marks it connected, and onCallRelease closes it and works
 * out the talk duration. Connect and release only update a record they can find, so a creation
 * event must come first. The page methods search, show, annotate and manually add call records.
 * They share the session's SESSION_AUTHOR_TOKEN and SESSION_INTER_ID, which is set when a call
 * record is created and cleared whenever the list page runs.
 */
package com.garvatia.acrm.interaction.call.web;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.ParamBean;
import com.garvatia.acrm.interaction.call.model.CallBean;
import com.garvatia.acrm.interaction.call.service.ICallService;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.web.InteractionAction;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * The result names SUCCESS, ERROR and INPUT, and the interactionService used by save, are
 * inherited rather than declared here.
 */
public class CallAction extends InteractionAction {
	private final Logger logger = Logger.getLogger(CallAction.class.getName());
	
	private static final long serialVersionUID = 4153969514832293143L;
	    
	/**
	 * Call persistence, set only through setCallService; every handler except save, callListGuide
	 * and callAddGuide depends on it.
	 */
	private ICallService callService = null;
	/**
	 * Issues new call-log IDs under the key "TBL_INTERACTION_CALL", both for event-created records
	 * and for manual ones.
	 */
	private ISequenceService sequenceService = null;
    private ITreeService treeService = null;


	public ICallService getCallService() {
		return callService;
	}

	public void setCallService(ICallService callService) {
		this.callService = callService;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
    @Override
    public ITreeService getTreeService() {
        return treeService;
    }

    @Override
    public void setTreeService(ITreeService treeService) {
        this.treeService = treeService;
    }

    /**
     * Handles an outbound-call event and writes the call's interaction ID to the "output" request
     * attribute.
     */
    public String onCallOut(){
        HttpServletRequest request = ServletActionContext.getRequest();
        // The session token is required: it supplies the agent ID and the fallback extension.
        AuthorToken authorToken= (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        String extn = request.getParameter("extn");//分机
        String callID = request.getParameter("callID");
        String ucid = request.getParameter("ucid");
        String calledID = request.getParameter("calledID");//被叫号码
        String callSource = request.getParameter("callSource");
        String projectCode = request.getParameter("projectCode");
        String agentID = authorToken.getUserID();
        
        // A blank extension falls back to the agent's phone. The connect and release handlers use
        // the same fallback, so the (callID, extn) lookup key stays the same across events.
        if(Tools.isBlank(extn)){
        	extn = authorToken.getUserBean().getAgentPhone();
        }
        
        // A blank callID still returns "success", with the message in "output" instead of an ID,
        // and nothing is stored.
        if(Tools.isBlank(callID)){
            logger.error("callID invalid");
            request.setAttribute("output", "callID invalid");
            return "success";
        }
        // Trimmed before the lookup, so padded and unpadded IDs find the same record.
        callID = callID.trim();

		String callLogID;
		CallBean callBean = null;
		try {
			// Looking up by callID and extension first means a repeated event for the same call
			// reuses the existing record, returns its interaction ID and leaves the session
			// untouched.
			callBean = callService.getCallByCallID(callID,extn);
			if(callBean == null){
				callBean= new CallBean();
				callLogID = sequenceService.getNewSeq("TBL_INTERACTION_CALL", 1);
				
				callBean.getInteractionBean().setProjectCode(projectCode);
				callBean.setCallLogID(callLogID);
				callBean.setAgentExt(extn);
				callBean.setAgentID(agentID);
				callBean.setCallID(callID);
				callBean.setUcid(ucid);
				// Outbound direction: the agent's own extension is the caller. Durations start at
				// zero and the call stays unconnected until onCallConnect.
				callBean.setCallDir("O");
				callBean.setCallerNum(extn);
				callBean.setCalledNum(calledID);
				callBean.setStartTime(new Date());
				callBean.setTalkDuration(new Long(0));
				callBean.setHoldDuration(new Long(0));
				callBean.setIsTransferred("0");
				callBean.setIsConnected("0");
				callBean.setSkillGroup(callSource);
				callService.addCall(callBean);
				
				// SESSION_INTER_ID is set only when a record is created; getInteractionID is read
				// after addCall has stored the bean.
				request.getSession().setAttribute("SESSION_INTER_ID", callBean.getInteractionID());
			}
			// String.valueOf turns the ID into text, so a null ID would be sent as "null".
			request.setAttribute("output",String.valueOf(callBean.getInteractionID()));
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
    }
    
    /**
     * Inbound counterpart of onCallOut, with the same lookup-or-create behaviour, plus caller
     * number and user data from the request.
     */
    public String onCallIn(){
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken= (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        String extn = request.getParameter("extn");//分机
        String callID = request.getParameter("callID");
        String ucid = request.getParameter("ucid");
        String callerID = request.getParameter("callerID");//主叫号码
        String calledID = request.getParameter("calledID");//被叫号码
        String callSource = request.getParameter("callSource");
        String userData = request.getParameter("userData");
        String projectCode = request.getParameter("projectCode");
        String agentID = authorToken.getUserID();
        
        if(Tools.isBlank(extn)){
        	extn = authorToken.getUserBean().getAgentPhone();
        }
        
        if(Tools.isBlank(callID)){
            logger.error("callID invalid");
            request.setAttribute("output", "callID invalid");
            return "success";
        }        
        callID = callID.trim();
        
        // Blank or whitespace-only user data is stored as null rather than as an empty string.
        if(Tools.isBlank(userData)){
        	userData = null;
        }

		String callLogID;
		CallBean callBean = null;
		try {
			callBean = callService.getCallByCallID(callID,extn);
			if(callBean == null){
				callLogID = sequenceService.getNewSeq("TBL_INTERACTION_CALL", 1);
				callBean= new CallBean();
				
				callBean.getInteractionBean().setProjectCode(projectCode);
				callBean.setCallLogID(callLogID);
				callBean.setAgentExt(extn);
				callBean.setAgentID(agentID);
				callBean.setCallID(callID);
				callBean.setUcid(ucid);
				// Inbound direction: the caller number comes from the request, not from the
				// agent's extension.
				callBean.setCallDir("I");
				callBean.setCallerNum(callerID);
				callBean.setCalledNum(calledID);
				callBean.setStartTime(new Date());
				callBean.setTalkDuration(new Long(0));
				callBean.setHoldDuration(new Long(0));
				callBean.setIsTransferred("0");
				callBean.setIsConnected("0");
				callBean.setSkillGroup(callSource);
				callBean.setUserData(userData);
				callService.addCall(callBean);
				
				request.getSession().setAttribute("SESSION_INTER_ID", callBean.getInteractionID());
			}
			request.setAttribute("output",String.valueOf(callBean.getInteractionID()));
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
    }
    
    /**
     * Marks a found call as connected at server time; if no record matches, it still returns
     * SUCCESS and changes nothing.
     */
    public String onCallConnect(){
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken= (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        String extn = request.getParameter("extn");//分机
        String callID = request.getParameter("callID");
        String interactionID = request.getParameter("interactionID");
        
        if(Tools.isBlank(extn)){
        	extn = authorToken.getUserBean().getAgentPhone();
        }        

		try {
			CallBean callBean = null;
			// The interaction ID is used only when it is present and numeric. For example, "123"
			// looks up interaction 123, while "abc" or blank falls back to callID plus extension.
			if(Tools.isBlank(interactionID) || !Tools.validateLong(interactionID)){
				callBean = callService.getCallByCallID(callID,extn);
			}else{
				callBean = callService.getCallByInteractionID(interactionID);
			}
			if(callBean != null){
				// onCallRelease may later overwrite this time with the switch-reported
				// connectedTime.
				callBean.setConnTime(new Date());
				callBean.setIsConnected("1");
				callService.modifyCall(callBean);
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
    }
    
    /**
     * Closes a call record: it applies the times reported in the request, then computes talk
     * duration for connected calls.
     */
    public String onCallRelease(){
        HttpServletRequest request = ServletActionContext.getRequest();
        AuthorToken authorToken= (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
        String extn = request.getParameter("extn");//分机
        String callID = request.getParameter("callID");
        String interactionID = request.getParameter("interactionID");
        String droppedDevice = request.getParameter("droppedDevice");
        String transferredNum = request.getParameter("transferredNum");
        String alertingTime = request.getParameter("alertingTime");
        String connectedTime = request.getParameter("connectedTime");
        String disconnectTime = request.getParameter("disconnectTime");

        if(Tools.isBlank(extn)){
        	extn = authorToken.getUserBean().getAgentPhone();
        }
        // A blank transfer number is stored as an empty string, not null.
        if(Tools.isBlank(transferredNum)){
        	transferredNum = "";
        }

		try {
			CallBean callBean = null;
			if(Tools.isBlank(interactionID) || !Tools.validateLong(interactionID)){
				callBean = callService.getCallByCallID(callID,extn);
			}else{
				callBean = callService.getCallByInteractionID(interactionID);
			}
			if(callBean != null){
				// The record's call ID is replaced with the request's value, even when the record
				// was found by interaction ID.
				callBean.setCallID(callID);
				callBean.setHoldDuration(new Long(0));
				callBean.setTransferredNum(transferredNum);
				callBean.setDroppedDevice(droppedDevice);
				
				// Each reported time replaces the stored one only when it is non-blank. The end
				// time falls back to the current server time.
				if(!Tools.isBlank(alertingTime)){
					callBean.setStartTime(DateTimeUtil.convertStrToDate(alertingTime));
				}
				if(!Tools.isBlank(connectedTime)){
					callBean.setConnTime(DateTimeUtil.convertStrToDate(connectedTime));
				}
				if(!Tools.isBlank(disconnectTime)){
					callBean.setEndTime(DateTimeUtil.convertStrToDate(disconnectTime));
				}else{
					callBean.setEndTime(new Date());
				}
				
				// Talk duration is the floor of (end − connect) in seconds. For example, connect
				// at 10:00:00.000 and end at 10:02:05.700 gives 125700 ms, which becomes 125.7 and
				// is floored to 125.
				long connSeconds = 0l;
				// Only calls marked connected get a duration, and the flag is read from the stored
				// record. Unconnected calls keep the zero set at creation.
				if("1".equals(callBean.getIsConnected())){
					double startTime = callBean.getConnTime().getTime();
					double curTime = callBean.getEndTime().getTime();
					connSeconds = (long)Math.floor((curTime-startTime)/1000);
					callBean.setTalkDuration(connSeconds);
				}				
				
				callService.modifyCall(callBean);
			}
			
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
    }
    
	/**
	 * Prepares the search form, with today's date as both range bounds and the skill-group
	 * code-to-name map.
	 */
	public String callListGuide() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");		
		
		try {
			Date currentTime = new Date();
			
			String fromTime = DateTimeUtil.convertDateToStr(currentTime, "yyyy-MM-dd");
			String toTime = DateTimeUtil.convertDateToStr(currentTime, "yyyy-MM-dd");
			
			request.setAttribute("fromTime", fromTime);
			request.setAttribute("toTime", toTime);
			request.setAttribute("groupMapByCode", loadSkillGroup(projectCode));
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
	}

	/**
	 * Either fills default search dates or runs the paged call search and adds skill-group names
	 * to the results.
	 */
	public String callList() {
		HttpServletRequest request = ServletActionContext.getRequest();
		AuthorToken authorToken= (AuthorToken)request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
		String projectCode = request.getParameter("projectCode");		
		
		// Leaving the call list clears the interaction ID set when a call record was created.
		request.getSession().removeAttribute("SESSION_INTER_ID");

		try {
			Map<String,String> groupMapByCode= loadSkillGroup(projectCode);
			String operFlag = request.getParameter("operFlag");
			String callDir = request.getParameter("callDir");
			String fromTime = request.getParameter("fromTime");
			String toTime = request.getParameter("toTime");
			String createBy = request.getParameter("createBy");
			String callerID = request.getParameter("callerID");
			String calledID = request.getParameter("calledID");
			String skillGroup = request.getParameter("skillGroup");
			String groupBound = request.getParameter("groupBound");
			
			// The "init" pass only fills missing date bounds and returns "search" without
			// querying.
			if ("init".equals(operFlag)) {
				if (fromTime == null || fromTime.length() == 0
						|| "null".equals(fromTime)) {
					// The default start is seven days before now on a GMT+8 calendar; the default
					// end is today's date.
					java.util.TimeZone timeZone = java.util.TimeZone
							.getTimeZone("GMT+8");
					java.util.Calendar curCalTime = Calendar
							.getInstance(timeZone);
					curCalTime.setTime(new Date());
					curCalTime.add(Calendar.DATE, -7);

					fromTime = DateTimeUtil.convertDateToStr(curCalTime
							.getTime(), "yyyy-MM-dd");
					request.setAttribute("fromTime", fromTime);
				}
				if (toTime == null || toTime.length() == 0
						|| "null".equals(toTime)) {
					toTime = DateTimeUtil.convertDateToStr(new Date(),
							"yyyy-MM-dd");
					request.setAttribute("toTime", toTime);
				}
				return "search";
			}

			// Widens day strings to whole days: the from date gets 00:00:00 and the to date gets
			// 23:59:59. An empty value or the literal string "null" is passed through unchanged.
			if (fromTime != null && fromTime.length() > 0
					&& !"null".equals(fromTime))
				fromTime = fromTime + " 00:00:00";
			if (toTime != null && toTime.length() > 0
					&& !"null".equals(toTime))
				toTime = toTime + " 23:59:59";

			// Paging parameters come from the request, and the pager is handed to the service.
			Pager pager = new Pager(request);

			List<CallBean> recordList = null;
			// With groupBound "true", the search is restricted to the current user's groups;
			// otherwise no group filter is passed.
			if("true".equals(groupBound)){
				recordList = callService.getCallList(fromTime, toTime, callDir,
						null, null, createBy, skillGroup, callerID, calledID,
						authorToken.getUserGroups(), pager);
			}else{
				recordList = callService.getCallList(fromTime, toTime, callDir,
						null, null, createBy, skillGroup, callerID, calledID,
						null, pager);
			}
			
			
			if(recordList!=null&&recordList.size()>0){
				for (int i = 0; i < recordList.size(); i++) {
					CallBean callBean = recordList.get(i);
					
					callBean.getInteractionBean().fillItemDesc();
					
					// The description defaults to the raw skill-group code and is replaced only
					// when the map has a name for that code.
					callBean.setSkillGroupDesc(callBean.getSkillGroup());
					if(groupMapByCode !=null
							&& groupMapByCode.get(callBean.getSkillGroup())!=null){
						callBean.setSkillGroupDesc(groupMapByCode.get(callBean.getSkillGroup()));
					}
				}
			}
			

			request.setAttribute("recordList", recordList);

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ERROR;
		}
	}
	
	@Override
	public String load() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		String operFlag = request.getParameter("operFlag");

		try {
			CallBean record = callService.getCallByInteractionID(interactionID);
			// Skill-group, state and customer-level descriptions each fall back to the raw value
			// when no name is found.
			record.setSkillGroupDesc(record.getSkillGroup());
			
			Map<String,String> groupMapByCode= loadSkillGroup(
					record.getInteractionBean().getProjectCode());				
			if(groupMapByCode !=null
					&& groupMapByCode.get(record.getSkillGroup())!=null){
				record.setSkillGroupDesc(groupMapByCode.get(record.getSkillGroup()));
			}
			
			ParamBean param = null;
			// The state name is looked up in parameter group "0J", and the priority in group "04"
			// as text.
			param = SmartCRMAppContext.getAppContext().getParam("0J",record.getInteractionBean().getState());
			if(param !=null){
				record.getInteractionBean().setStateDesc(param.getNodeName());
			}else{
				record.getInteractionBean().setStateDesc(record.getInteractionBean().getState());
			}
			
			param = SmartCRMAppContext.getAppContext().getParam("04",String.valueOf(record.getInteractionBean().getPriority()));
			if(param !=null){
				record.getInteractionBean().setCustLevelDesc(param.getNodeName());
			}else{
				record.getInteractionBean().setCustLevelDesc(String.valueOf(record.getInteractionBean().getPriority()));
			}

			request.setAttribute("record", record);

			return operFlag;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ERROR;
		}
	}

	@Override
	public String save() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String interactionID = request.getParameter("interactionID");
		String custID = request.getParameter("custID");
		String remark = request.getParameter("remark");

		try {
			InteractionBean record = interactionService.getInteractionBean(interactionID);
			
			record.setCustID(custID);
			record.setRemark(remark);
			record.setState("processed");
			
			interactionService.modifyInteractionBean(record);
			
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",
					ex.getMessage());
			return ERROR;
		}
	}
	
	/**
	 * Supplies the skill-group map for the manual-add form.
	 */
	public String callAddGuide() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");		
		
		try {
			request.setAttribute("groupMapByCode", loadSkillGroup(projectCode));
			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
	}

	/**
	 * Validates and stores a manually entered call record.
	 */
	public String callAdd() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String projectCode = request.getParameter("projectCode");		
		String callerID = request.getParameter("callerID");
		String calledID = request.getParameter("calledID");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String agentID = request.getParameter("agentID");
		String extn = request.getParameter("extn");
		String skillGroup = request.getParameter("skillGroup");

		// Errors are keyed by form field name, so each field shows at most one message and all
		// blank fields are reported together.
		Map<String,String> errorMsg = new  HashMap<String,String>();
		if(Tools.isBlank(callerID)){
			errorMsg.put("callerID","主叫号码不允许为空");
		}					
		if(Tools.isBlank(calledID)){
			errorMsg.put("calledID","被叫叫号码不允许为空");
		}
		if(Tools.isBlank(startTime)){
			errorMsg.put("startTime","呼叫开始时间不允许为空");
		}
		if(Tools.isBlank(endTime)){
			errorMsg.put("endTime","呼叫结束时间不允许为空");
		}
		if(Tools.isBlank(agentID)){
			errorMsg.put("agentID","坐席工号不允许为空");
		}
		if(Tools.isBlank(extn)){
			errorMsg.put("extn","坐席分机不允许为空");
		}
		if(Tools.isBlank(skillGroup)){
			errorMsg.put("skillGroup","呼叫技能组不允许为空");
		}
		
		Date dateStartTime = null;
		Date dateEndTime = null;
		// The order check runs only when both times are present. An end time earlier than the
		// start replaces any endTime entry; equal times are accepted.
		if(!Tools.isBlank(startTime) && !Tools.isBlank(endTime)){
			dateStartTime = DateTimeUtil.convertStrToDate(startTime);
			dateEndTime = DateTimeUtil.convertStrToDate(endTime);
			if(dateEndTime.getTime()<dateStartTime.getTime()){
				errorMsg.put("endTime","呼叫结束时间必须晚于呼叫开始时间");
			}
		}
		

		CallBean callBean = null;
		String callLogID;
		try {
			// On any validation error, nothing is saved and no sequence number is used. The form
			// is returned as INPUT with the skill-group map reloaded.
			if(errorMsg.size()>0){
				request.setAttribute("errorMsg",errorMsg);
				request.setAttribute("groupMapByCode", loadSkillGroup(projectCode));
				return INPUT;
			}
			
			callLogID = sequenceService.getNewSeq("TBL_INTERACTION_CALL", 1);
			callBean= new CallBean();
			
			callBean.getInteractionBean().setProjectCode(projectCode);
			callBean.setCallLogID(callLogID);
			callBean.setAgentID(agentID);
			callBean.setAgentExt(extn);
			// Manual records have no switch call ID, so the call-log ID doubles as call ID and the
			// UCID is null.
			callBean.setCallID(callLogID);
			callBean.setUcid(null);
			callBean.setCallDir("I");
			callBean.setCallerNum(callerID);
			callBean.setCalledNum(calledID);
			callBean.setStartTime(dateStartTime);
			callBean.setEndTime(dateEndTime);
			callBean.setSkillGroup(skillGroup);
			callBean.setHoldDuration(new Long(0));
			callBean.setIsTransferred("0");
			// Manual records are always stored as inbound and connected.
			callBean.setIsConnected("1");

			// talk duration in seconds, rounded to the nearest second
			long talkSecods = (dateEndTime.getTime() - dateStartTime.getTime())/1000;
			// Rounding example: 125700 ms gives 125 s with 700 ms left over, and since that is at
			// least 500, the result is 126. 125400 ms stays at 125.
			long remainTalkSecods = (dateEndTime.getTime() - dateStartTime.getTime())%1000;
			if(remainTalkSecods>=500){
				talkSecods = talkSecods + 1l;
			}
			callBean.setTalkDuration(talkSecods);

			callService.addCall(callBean);

			request.setAttribute("PAGE_PROMPT_MESSAGE",
					"呼叫记录已添加成功");

			return SUCCESS;
		} catch (Exception ex) {
			request.setAttribute("PAGE_ERROR_MESSAGE",ex.getMessage());
			return ERROR;
		}
	}	
	
	/**
	 * Builds a node-code to node-name map from the children of tree node "0P". An empty child list
	 * gives an empty map.
	 */
	public Map<String,String> loadSkillGroup(String projectCode)throws Exception {
		Map<String,String> groupMapByCode= new  HashMap<String,String>();
		List<ParamBean> skillGroupList = null;					
		skillGroupList= treeService.getChildrens(ParamBean.class,"0P");
		for(int i=0;i<skillGroupList.size();i++){
			ParamBean param = skillGroupList.get(i);
			// If two children share a code, the later one's name wins.
			groupMapByCode.put(param.getNodeCode(), param.getNodeName());
		}			
		return groupMapByCode;
	}	
}

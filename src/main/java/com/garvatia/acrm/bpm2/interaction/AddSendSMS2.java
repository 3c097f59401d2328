/*
 * Queues an outbound SMS interaction from the current instance's variables through the SMS
 * service, like AddSendSMS but without the appeal-level skip or the smsOutStatus fallback. The
 * message text comes from smsContent2 while the remark keeps smsContent. It returns an empty list
 * on success and a list with the exception message on any failure.
 */
package com.garvatia.acrm.bpm2.interaction;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddSendSMS2 extends BPMEventListener {
	private static final long serialVersionUID = 7556771344971410237L;

	@Override
	public List<String> notify(BPM2EngineContext context) throws Exception {
		List<String> errorMessage = new ArrayList<String> ();		
		try {
			ISMSService smsService = (ISMSService)SpringContextUtil.getBean("smsService");
			// State stays waitAudit when needAudit is absent; a present value that is blank or the
			// text null counts as 1, and any value other than 1 switches to waitSend.
			String needAudit = "1";
			String state = "waitAudit";
			BPM2ItemDefineBean itemNeedAudit = context.getCurInstObj().getVar("needAudit");
			if(itemNeedAudit != null){
				needAudit = itemNeedAudit.getValue();			
				if(needAudit != null)
					needAudit = needAudit.trim();
				if(needAudit == null || needAudit.length() == 0 || "null".equals(needAudit))
					needAudit = "1";
				if(!"1".equals(needAudit)) //短信不需要走审核流程，直接发送
					state = "waitSend";
			}
			Date curTime = new Date();
			String groupIDs = ",";			
			// Group node IDs are wrapped in commas, e.g. groups 3 and 7 give ,3,7,.
			for (int iGroupIdx = 0;iGroupIdx < context.getAuthorToken().getUserGroups().size();iGroupIdx ++ ) {
				groupIDs += context.getAuthorToken().getUserGroups().get(iGroupIdx).getNodeID() + ",";
			}
			BPM2ItemDefineBean itemSendType = context.getCurInstObj().getVar("sendType");
			String sendType = itemSendType != null ? itemSendType.getValue() : null;
			SendSMSBean smsRecord = new SendSMSBean();
			smsRecord.getInteractionBean().setCustID(context.getCurInstObj().getCustID());
			smsRecord.getInteractionBean().setInteractionType("sms");
			smsRecord.getInteractionBean().setInteractionDir("O");
			smsRecord.getInteractionBean().setCreateTime(curTime);
			smsRecord.getInteractionBean().setCreateBy(context.getAuthorToken().getUserID());
			smsRecord.getInteractionBean().setState(state);
			smsRecord.getInteractionBean().setInstID(context.getCurInstObj().getInstID());
			smsRecord.setMobile(context.getCurInstObj().getVar("mobile").getValue());
			// The mobile, smsContent2 and smsContent variables must all exist, since their values
			// are read without null checks.
			smsRecord.setSmsContent(context.getCurInstObj().getVar("smsContent2").getValue());
			smsRecord.getInteractionBean().setAssignType("group");
			smsRecord.getInteractionBean().setAssignExpr(groupIDs);
			smsRecord.setScheduleTime(curTime);
			smsRecord.getInteractionBean().setRemark(context.getCurInstObj().getVar("smsContent").getValue());
			// Only exactly A or M is kept as send type; any other value or none falls back to M.
			if(sendType != null && !"".equals(sendType) 
					&& (sendType.equals("A")||sendType.equals("M"))){
				smsRecord.setSendType(sendType);
			}else{
				smsRecord.setSendType("M");
			}
			smsService.addSendSMSBean(smsRecord, "create");
			return errorMessage;
		} catch (Exception ex) {
			errorMessage.add(ex.getMessage());
		}
		return errorMessage;
	}

}

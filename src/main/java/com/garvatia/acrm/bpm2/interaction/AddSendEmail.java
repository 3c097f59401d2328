/*
 * Process event listener that queues an outbound email as an interaction record built from the
 * current instance's variables. It reads sender, receiver, subject and body, reports each missing
 * one as a message, and stops if any is missing; otherwise it fills a SendEmailBean with audit
 * state, the user's groups, schedule time and fixed retry settings, and passes it to the email
 * service taken from the Spring context. An empty returned list means the record was handed over;
 * any exception is caught and its message returned in the list instead of being thrown.
 */
package com.garvatia.acrm.bpm2.interaction;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddSendEmail extends BPMEventListener {
	private static final long serialVersionUID = -1419068335745788053L;

	@Override
	public List<String> notify(BPM2EngineContext context) throws Exception {
		List<String> errorMessage = new ArrayList<String> ();		
		try {
			IEmailService emailService = (IEmailService)SpringContextUtil.getBean("emailService");
			BPM2ItemDefineBean itemSender = context.getCurInstObj().getVar("sender");		
			BPM2ItemDefineBean itemReceiver = context.getCurInstObj().getVar("email");
			BPM2ItemDefineBean itemSubject = context.getCurInstObj().getVar("mailSubject");
			BPM2ItemDefineBean itemBody = context.getCurInstObj().getVar("mailBody");
			BPM2ItemDefineBean itemScheduleTime = context.getCurInstObj().getVar("scheduleTime");
			BPM2ItemDefineBean itemTemplateID = context.getCurInstObj().getVar("templateID");
			
			// A value counts as missing when the variable is absent or its value is null, empty or
			// the text null; each check adds its own message so all gaps are reported together.
			String sender = null;
			if (itemSender !=null) {
				sender = itemSender.getValue();
				if (sender == null || sender.length() <= 0 || "null".equals(sender)) {
					sender = null;
				}
			}
			if (sender == null) {
				errorMessage.add("发送帐号不允许为空");
			}
			String receiver = null;
			if (itemReceiver !=null) {
				receiver = itemReceiver.getValue();
				if (receiver == null || receiver.length() <= 0 || "null".equals(receiver)) {
					receiver = null;
				}
			}
			if (receiver == null) {
				errorMessage.add("收件人地址不允许为空");
			}
			String subject  = null;
			if (itemSubject !=null) {
				subject = itemSubject.getValue();
				if (subject == null || subject.length() <= 0 || "null".equals(subject)) {
					subject = null;
				}
			}
			if (subject == null) {
				errorMessage.add("邮件主题不允许为空");
			}
			String mailBody = null;
			if (itemBody !=null) {
				mailBody = itemBody.getValue();
				if (mailBody == null || mailBody.length() <= 0 || "null".equals(mailBody)) {
					mailBody = null;
				}
			}
			if (mailBody == null) {
				errorMessage.add("邮件内容不允许为空");
			}
			if (errorMessage.size() > 0){
				return errorMessage;
			}	
			// The template ID is optional and left null under the same missing-value rules.
			String templateID = null;
			if (itemTemplateID !=null) {
				templateID = itemTemplateID.getValue();
				if (templateID == null || templateID.length() <= 0 || "null".equals(templateID)) {
					templateID = null;
				}
			}
			// Builds a comma-wrapped list of the user's group node IDs, e.g. groups 5 and 9 give
			// ,5,9, and no groups give a single comma.
			String groupIDs = ",";			
			for (int iGroupIdx = 0;iGroupIdx < context.getAuthorToken().getUserGroups().size();iGroupIdx ++ ) {
				groupIDs += context.getAuthorToken().getUserGroups().get(iGroupIdx).getNodeID() + ",";
			}
			// With no needAudit variable the mail skips audit (0, waitSend); a present but blank
			// or null-text value becomes 1, and only a trimmed value of 0 leads to waitSend, e.g.
			// ' 0 ' sends directly while 'yes' waits for audit.
			String needAudit = "0";
			String state = "waitAudit";
			BPM2ItemDefineBean itemNeedAudit = context.getCurInstObj().getVar("needAudit");
			if(itemNeedAudit != null){
				needAudit = itemNeedAudit.getValue();
				if(needAudit != null)
					needAudit = needAudit.trim();
				if(needAudit == null || needAudit.length() == 0 || "null".equals(needAudit))
					needAudit = "1";
			}
			if("0".equals(needAudit))
				state = "waitSend";			
			SendEmailBean mailRecord = new SendEmailBean();
			mailRecord.getInteractionBean().setCustID(context.getCurInstObj().getCustID());
			mailRecord.getInteractionBean().setInteractionType("email");
			mailRecord.getInteractionBean().setInteractionDir("O");
			mailRecord.getInteractionBean().setCreateTime(new Date());
			mailRecord.getInteractionBean().setCreateBy(context.getAuthorToken().getUserID());
			mailRecord.getInteractionBean().setState(state);
			mailRecord.getInteractionBean().setInstID(context.getCurInstObj().getInstID());
			mailRecord.getInteractionBean().setAssignType("group");
			mailRecord.getInteractionBean().setAssignExpr(groupIDs);
			mailRecord.getInteractionBean().setNeedAudit(needAudit);
			mailRecord.getInteractionBean().setRemark(mailBody);
			mailRecord.setAccountID(sender);
			mailRecord.setReceiver(receiver);
			mailRecord.setMailSubject(subject);
			mailRecord.setMailBody(mailBody);
			// Size is the body's byte count in the platform default charset.
			mailRecord.setMailSize(new Long(mailBody.getBytes().length));
			mailRecord.setTemplateID(templateID);
			// A usable scheduleTime value is parsed as the send time; otherwise the mail is
			// scheduled for now.
			if (itemScheduleTime != null && itemScheduleTime.getValue() != null
					&& itemScheduleTime.getValue().length() > 0
					&& !"null".equals(itemScheduleTime.getValue())) {			
				mailRecord.setScheduleTime(DateTimeUtil.convertStrToDate(itemScheduleTime.getValue()));	
			} else {
				mailRecord.setScheduleTime(new Date());
			}
			mailRecord.setRetryTimes(3);
			mailRecord.setRetryInterval(300);
			mailRecord.setSendTimes(0);
			emailService.addSendEmailBean(mailRecord, "create");
			return errorMessage;
		} catch (Exception ex) {
			errorMessage.add(ex.getMessage());
		}
		return errorMessage;		
	}

}

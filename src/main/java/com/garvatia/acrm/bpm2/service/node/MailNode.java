/*
 * Process node that turns its XML definition into a queued outgoing email record. load reads the
 * needAudit attribute and the from/to/cc/bcc/subject/body/templateID children into fields, and
 * validate reports which required ones are missing. enter needs those fields filled, so load must
 * run before it. enter resolves each address, checks email formats, fills #{var} placeholders in
 * the subject, and builds the body from inline text or a configured template using customer
 * attributes and instance variables. It then stores a SendEmailBean through emailService in a
 * waiting state.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.BPM2Util;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.TemplateBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.config.service.TemplateUtil;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Element;

/********************************************************
 * 流程定义的mail节点，用来发送邮件
 * 发送邮件为异步操作
 *
 ********************************************************/
public class MailNode extends BaseNode {

	private static final long serialVersionUID = -2674448894949126621L;
	/**
	 * Set only in load, and only when the attribute is exactly "true". enter maps it to needAudit
	 * "1" with state "waitAudit", or "0" with "waitSend".
	 */
	private boolean needAudit = false;
	/**
	 * Each address is a literal address, or a variable expression when it contains '#'. It stays
	 * null unless load finds a non-blank addresses attribute.
	 */
	private String fromAddress = null;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String subject = null;
	private String body = null;
	private String templateID = null;
	public boolean isneedAudit() {
		return needAudit;
	}
	public void setneedAudit(boolean needAudit) {
		this.needAudit = needAudit;
	}
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public String getCcAddress() {
		return ccAddress;
	}
	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}
	public String getBccAddress() {
		return bccAddress;
	}
	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getTemplateID() {
		return templateID;
	}
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}
	/***************************************
	 * 构造方法,初始化属性
	 ***************************************/
	public MailNode(BPM2DefinitionPO defintion, String type, String name) {
		super(defintion, type, name);

	}
	
	@Override
	public void load(Element pElement) {
		// Reset first, so a missing attribute or a value such as "TRUE" or "yes" leaves auditing
		// off.
		needAudit = false;
		Attribute attribute = pElement.attribute("needAudit");
		if ((attribute != null) && ("true".equals(attribute.getValue()))) {
			needAudit = true;
		}
		
		Iterator<?> iterSubEle = pElement.elementIterator();
		Element subEle;
		String subEleName;
		String strTmp = null;
		while (iterSubEle.hasNext()) {
			subEle = (Element)iterSubEle.next();
			subEleName = subEle.getName();
			
			if ("from".equals(subEleName)) {
				attribute = subEle.attribute("addresses");
				if (attribute != null) {
					// Blankness is tested on the trimmed value, but the untrimmed attribute value
					// is what gets stored.
					strTmp = attribute.getValue().trim();
					if (strTmp.length() > 0) {
						this.fromAddress = attribute.getValue();
					}
				}
			} else if ("to".equals(subEleName)) {
				attribute = subEle.attribute("addresses");
				if (attribute != null) {
					strTmp = attribute.getValue().trim();
					if (strTmp.length() > 0) {
						this.toAddress = attribute.getValue();
					}
				}
			} else if ("cc".equals(subEleName)) {
				attribute = subEle.attribute("addresses");
				if (attribute != null) {
					strTmp = attribute.getValue().trim();
					if (strTmp.length() > 0) {
						this.ccAddress = attribute.getValue();
					}
				}
			} else if ("bcc".equals(subEleName)) {
				attribute = subEle.attribute("addresses");
				if (attribute != null) {
					strTmp = attribute.getValue().trim();
					if (strTmp.length() > 0) {
						this.bccAddress = attribute.getValue();
					}
				}
			} else if ("subject".equals(subEleName)) {
				// Text children are trimmed and stored even when empty. An empty subject element
				// gives "", which passes validate, but enter then throws "subject required".
				this.subject = subEle.getText().trim();
			} else if ("body".equals(subEleName)) {
				this.body = subEle.getText().trim();
			} else if ("templateID".equals(subEleName)) {
				this.templateID = subEle.getText().trim();
			}
		}
	}
	
	/***************************************
	 * 校验定义是否正确
	 ***************************************/
	@Override
	public List<String> validate() {
		// These are null checks only. Whitespace-only address attributes were left null by load,
		// so they are reported here. An empty list means no errors.
		List<String> errList = new ArrayList<String>();
		if (this.fromAddress == null) {
			errList.add("fromAddress required");
		}
		if (this.toAddress == null) {
			errList.add("toAddress required");
		}
		if (this.subject == null) {
			errList.add("subject required");
		}
		// Either one is enough; if both are present, the inline body is tried first in enter.
		if ((this.body == null) && (this.templateID == null)) {
			errList.add("body or templateID required");
		}
		return errList;
	}

	/***************************************
	 * 进入节点时，生成邮件需要的各个属性值，然后生成邮件信息存入数据库
	 ***************************************/
	@Override
	public void enter(BPM2EngineContext engineContext) throws Exception {
		super.enter(engineContext);
		
		String fromAddressHandled = null;
		String toAddressHandled = null;
		String ccAddressHandled = null;
		String bccAddressHandled = null;
		String subjectHandled = null;
		String textHandled = null;
		String strVarName;
		Object objVarValue;
		String strVarValue;
		
		//fromAddress
		if ((fromAddress != null) && (fromAddress.length() > 0) && !"null".equals(fromAddress)) {
			// Any '#' makes the whole string a variable expression passed unchanged to
			// getVarValue. The cast means a non-String value throws ClassCastException, and a null
			// result stops entry with an exception.
			if (fromAddress.indexOf("#") >= 0) {
				fromAddressHandled = (String)engineContext.getVarValue(fromAddress);
				
				if (fromAddressHandled == null) {
					throw new Exception(String.format("Node:%s variable:%s not found", 
							this.getName(), fromAddress));
				}
			} else {
				fromAddressHandled = fromAddress;
			}
		}

		//toAddress
		if ((toAddress != null) && (toAddress.length() > 0) && !"null".equals(toAddress)) {
			if (toAddress.indexOf("#") >= 0) {
				toAddressHandled = (String)engineContext.getVarValue(toAddress);
				
				if (toAddressHandled == null) {
					throw new Exception(String.format("Node:%s variable:%s not found", 
							this.getName(), toAddress));
				}
			} else {
				toAddressHandled = toAddress;
			}
		}

		//目标邮箱认证
		if (!Tools.validateEmail(toAddressHandled)) {
			throw new Exception(String.format("Node:%s toAddress is not valid email address", this.getName()));
		}
		
		//ccAddress
		if ((ccAddress != null) && (ccAddress.length() > 0) && !"null".equals(ccAddress)) {
			if (ccAddress.indexOf("#") >= 0) {
				ccAddressHandled = (String)engineContext.getVarValue(ccAddress);
				
				if (ccAddressHandled == null) {
					throw new Exception(String.format("Node:%s variable:%s not found", 
							this.getName(), ccAddress));
				}
			} else {
				ccAddressHandled = ccAddress;
			}
		}

		//抄送邮箱认证
		if ((ccAddressHandled != null) && (ccAddressHandled.length() > 0) && !Tools.validateEmail(ccAddressHandled)) {
			throw new Exception(String.format("Node:%s ccAddress is not valid email address", this.getName()));
		}
		
		//bccAddress
		if ((bccAddress != null) && (bccAddress.length() > 0) && !"null".equals(bccAddress)) {
			if (bccAddress.indexOf("#") >= 0) {
				bccAddressHandled = (String)engineContext.getVarValue(bccAddress);
				
				if (bccAddressHandled == null) {
					throw new Exception(String.format("Node:%s variable:%s not found", 
							this.getName(), bccAddress));
				}
			} else {
				bccAddressHandled = bccAddress;
			}
		}

		//密送邮箱认证
		if ((bccAddressHandled != null) && (bccAddressHandled.length() > 0) && !Tools.validateEmail(bccAddressHandled)) {
			throw new Exception(String.format("Node:%s bccAddress is not valid email address", this.getName()));
		}
		
		//subject
		if ((subject != null) && (subject.length() > 0) && !"null".equals(subject)) {
			subjectHandled = subject;
			//subject中以#{}包含的变量，循环替换掉
			Pattern pattern = Pattern.compile("#\\{\\S+\\}");
			Matcher matcher=pattern.matcher(subject);
			while(matcher.find()){
				int i=matcher.start();
				int j=matcher.end();
				// Example: for "Order #{orderNo} ready", strVarName is "#{orderNo}", which
				// getVarValue resolves. purVarName is "orderNo", and the regex built below is
				// #\{\QorderNo\E\}.
				strVarName = subject.substring(i, j);
				
				objVarValue = engineContext.getVarValue(strVarName);
				strVarValue = "";
				if (objVarValue == null) {
					throw new Exception(String.format("Node:%s subject %s variable:%s not found", 
							this.getName(), subject, strVarName));
				} else {
					strVarValue = BPM2Util.getVarStringValue(objVarValue);
				}
				
				//替换
				String purVarName = strVarName.replaceAll("[#\\{\\}]", "");
				// Pattern.quote makes regex characters in the name match literally.
				// quoteReplacement keeps any '$' or '\' in the value literal. replaceAll swaps
				// every occurrence at once.
				String strVarNameReg = new StringBuilder("#\\{").append(Pattern.quote(purVarName)).append("\\}").toString();
				subjectHandled = subjectHandled.replaceAll(strVarNameReg, Matcher.quoteReplacement(strVarValue));
			}
		}
		// This catches a subject that was missing, empty or "null", and also one that substitution
		// left empty.
		if ((subjectHandled == null) || (subjectHandled.length() == 0)) {
			throw new Exception(String.format("Node:%s subject required", this.getName()));
		}
		
		//body从body中生成
		Map<String, String> varMapKeyByName = new HashMap<String, String>();
		if ((body != null) && (body.length() > 0) && !"null".equals(body)) {
			// Customer attributes are added only when the instance has a customer; instance
			// variables are always added.
			if (engineContext.getCurInstObj().getCustomer() != null) {
				engineContext.getCurInstObj().getCustomer().fillAttributeValue(varMapKeyByName); 
			}
			engineContext.getCurInstObj().fillVarValue(varMapKeyByName);
			textHandled = TemplateUtil.replaceTemplateVars(body, varMapKeyByName);
		}

		//body从模版中生成
		if ((textHandled == null) && (templateID != null)) {
			IConfigService configService = (IConfigService)SpringContextUtil.getBean("configService");
			TemplateBean templateNode = configService.getTemplateByID(templateID);
			
			// The map is refilled only if the body branch did not already fill it.
			if (varMapKeyByName.size() == 0) {
				if (engineContext.getCurInstObj().getCustomer() != null) {
					engineContext.getCurInstObj().getCustomer().fillAttributeValue(varMapKeyByName); 
				}
				engineContext.getCurInstObj().fillVarValue(varMapKeyByName);
			}
			textHandled = TemplateUtil.replaceTemplateVars(templateNode.getTemplateContent(), varMapKeyByName);
		}
		
		//body
		if ((textHandled == null) || (textHandled.length() == 0)) {
			throw new Exception(String.format("Node:%s body required", this.getName()));
		}
		
		//准备SendEmailBean
		SendEmailBean mailRecord = new SendEmailBean();
		mailRecord.getInteractionBean().setCustID(engineContext.getCurInstObj().getCustID());
		mailRecord.getInteractionBean().setInteractionType("email");
		mailRecord.getInteractionBean().setInteractionDir("O");
		mailRecord.getInteractionBean().setCreateTime(new Date());
		mailRecord.getInteractionBean().setCreateBy(engineContext.getAuthorToken().getUserID());
		mailRecord.getInteractionBean().setInstID(engineContext.getCurInstObj().getInstID());
		mailRecord.setAccountID(fromAddressHandled);
		mailRecord.setReceiver(toAddressHandled);
		mailRecord.setCc(ccAddressHandled);
		mailRecord.setBcc(bccAddressHandled);
		mailRecord.setMailSubject(subjectHandled);
		mailRecord.setMailBody(textHandled);
		// The size is the body's byte count in the platform default charset, not its character
		// count.
		mailRecord.setMailSize(new Long(textHandled.getBytes().length));
		mailRecord.setTemplateID(templateID);
		mailRecord.setScheduleTime(new Date());
		// Every record starts with the same retry count and interval and a send count of zero, and
		// is scheduled for now.
		mailRecord.setRetryTimes(3);
		mailRecord.setRetryInterval(300);
		mailRecord.setSendTimes(0);
		
		//分配的各个属性
		String groupIDs = ",";
		for (int iGroupIdx = 0; iGroupIdx < engineContext.getAuthorToken().getUserGroups().size(); iGroupIdx++) {
			groupIDs = new StringBuilder(groupIDs).append(engineContext.getAuthorToken().getUserGroups().get(iGroupIdx).getNodeID()).append(",").toString();
		}
		mailRecord.getInteractionBean().setAssignType("group");
		mailRecord.getInteractionBean().setAssignExpr(groupIDs);
		if (needAudit) {
			mailRecord.getInteractionBean().setNeedAudit("1");
			mailRecord.getInteractionBean().setState("waitAudit");
		} else {
			mailRecord.getInteractionBean().setNeedAudit("0");
			mailRecord.getInteractionBean().setState("waitSend");
		}
		
		IEmailService emailService = (IEmailService)SpringContextUtil.getBean("emailService");
		// The record is handed over with the "create" action; entering does not wait for the mail
		// to be sent.
		emailService.addSendEmailBean(mailRecord, "create");
	}

	/***************************************
	 * 离开节点，直接按照connector连接定义流转到下一个节点
	 ***************************************/
	@Override
	public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition) throws Exception {
		// The next node is resolved before super.leave runs, the reverse of JoinNode's order.
		BaseNode nextNode = definition.getNode(leaveTransition.getTo());
		super.leave(engineContext, leaveTransition);
		
		return nextNode;
	}

	@Override
	public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName) throws Exception {
		super.leaveByGivenName(engineContext, leaveTransitionName);
	}

}

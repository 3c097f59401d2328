/*
 * Holds one outgoing mail as a serializable bean keyed by contact ID. It carries the sender
 * account, recipients, subject and body, an optional template ID and schedule time, counters for
 * retries and past sends, and an attached InteractionBean for the contact record. The class only
 * stores values: it neither sends mail nor checks that sendTimes stays within retryTimes.
 */
package com.garvatia.acrm.interaction.email.model;

import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 发送邮件信息（TBL_INTERACTION_EMAIL_OUT），以联系ID为主键
 */
public class SendEmailBean implements Serializable {
	private static final long serialVersionUID = -5190352215468412750L;

	private String interactionID = null;	//联系ID
	private String accountID = null;	//发件人账号
	private String receiver = null;	//收件人
	private String cc = null;	//抄送
	private String bcc = null;	//密送
	private String mailSubject = null;	//邮件主题
	private String mailBody = null;	//邮件正文
	/**
	 * This is a nullable Long, unlike the int counters below, so an unknown size stays distinct
	 * from zero.
	 */
	private Long mailSize = null;	//邮件大小
	private String templateID = null;	//邮件内容模板ID
	/**
	 * Null when no send time was chosen; the bean itself never fills it in.
	 */
	private Date scheduleTime = null;	//指定发送时间
	/**
	 * The retry fields and sendTimes are primitive ints, so a new bean starts at 0 for each and
	 * none can be null; retryInterval is in seconds, e.g. 300 for five minutes.
	 */
	private int retryTimes = 0;	//重发次数
	private int retryInterval = 0;	//重发间隔(秒)
	private int sendTimes = 0;	//已发送次数
	private Date sendTime = null;	//最后发送时间
	private InteractionBean interactionBean = null;	//联系对象

	/**
	 * Creates the contact object at once so callers can fill its fields without a null check.
	 */
	public SendEmailBean() {
		interactionBean = new InteractionBean();
	}

	public String getInteractionID() {
		return interactionID;
	}

	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public Long getMailSize() {
		return mailSize;
	}

	public void setMailSize(Long mailSize) {
		this.mailSize = mailSize;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public int getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(int sendTimes) {
		this.sendTimes = sendTimes;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public InteractionBean getInteractionBean() {
		return interactionBean;
	}

	public void setInteractionBean(InteractionBean interactionBean) {
		this.interactionBean = interactionBean;
	}
}

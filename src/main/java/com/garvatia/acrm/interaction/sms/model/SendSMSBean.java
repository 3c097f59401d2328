/*
 * Holds one outgoing SMS keyed by contact ID over its whole life: content and schedule, retry
 * counters and next retry time, the vendor's returned ID and status code, and the status report
 * time. cloneMe lets callers keep a snapshot before changing a record. The contact object is
 * copied through its own cloneMe, while every other field is copied by reference.
 */
package com.garvatia.acrm.interaction.sms.model;

import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 发送短信信息（TBL_INTERACTION_SMS_OUT），以联系ID为主键
 */
public class SendSMSBean implements Serializable, Cloneable {
	private static final long serialVersionUID = -3369785219873101561L;

	private String interactionID = null;	//联系ID
	/**
	 * A primitive int, so an unset account reads as 0 rather than null.
	 */
	private int accountID = 0;	//短信账号ID
	private String mobile = null;	//手机号码
	private String smsContent = null;	//短信内容
	private String templateID = null;	//短信模板ID
	private String sendType = null;	//发送方式
	private Date scheduleTime = null;	//指定发送时间
	private int retryTimes = 0;	//重发次数
	/**
	 * sendTimes and retryTimes are separate counters; nothing in this class increments sendTimes
	 * or compares it with retryTimes.
	 */
	private int sendTimes = 0;	//已发送次数
	private Date sendTime = null;	//最后发送时间
	private Date nextSendTime = null;	//下次重发时间
	private Date submitTime = null;	//提交到供应商的时间
	private String smsID = null;	//供应商返回的短信ID
	private String sendCode = null;	//发送状态码
	private String sendDesc = null;	//发送状态描述
	private Date reportTime = null;	//状态报告时间
	private InteractionBean interactionBean = null;	//联系对象
	/**
	 * The constructor does not create it and cloneMe does not copy it separately, so it stays null
	 * until set and a clone points to the same account object.
	 */
	private SMSAccountBean accountBean = null;	//短信账号（辅助属性）

	public SendSMSBean() {
		interactionBean = new InteractionBean();
	}

	/**
	 * 复制短信记录，联系对象一并复制，使修改前的状态得以保留
	 * @return 复制出的新记录
	 */
	public SendSMSBean cloneMe() {
		try {
			// Object.clone works here because the class implements Cloneable. It copies each field
			// by value, so the Date fields and accountBean are shared with the original.
			SendSMSBean copy = (SendSMSBean) super.clone();
			// Guarded because setInteractionBean may have stored null; a null contact object stays
			// null in the copy.
			if (interactionBean != null) {
				copy.interactionBean = (InteractionBean) interactionBean.cloneMe();
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			// Cannot happen while the class implements Cloneable; wrapping it as unchecked spares
			// callers a checked exception.
			throw new IllegalStateException(ex);
		}
	}

	public String getInteractionID() {
		return interactionID;
	}

	public void setInteractionID(String interactionID) {
		this.interactionID = interactionID;
	}

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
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

	public Date getNextSendTime() {
		return nextSendTime;
	}

	public void setNextSendTime(Date nextSendTime) {
		this.nextSendTime = nextSendTime;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public String getSmsID() {
		return smsID;
	}

	public void setSmsID(String smsID) {
		this.smsID = smsID;
	}

	public String getSendCode() {
		return sendCode;
	}

	public void setSendCode(String sendCode) {
		this.sendCode = sendCode;
	}

	public String getSendDesc() {
		return sendDesc;
	}

	public void setSendDesc(String sendDesc) {
		this.sendDesc = sendDesc;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	public InteractionBean getInteractionBean() {
		return interactionBean;
	}

	public void setInteractionBean(InteractionBean interactionBean) {
		this.interactionBean = interactionBean;
	}

	public SMSAccountBean getAccountBean() {
		return accountBean;
	}

	public void setAccountBean(SMSAccountBean accountBean) {
		this.accountBean = accountBean;
	}
}

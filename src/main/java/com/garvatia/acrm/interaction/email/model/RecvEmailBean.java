/*
 * Holds one received mail as a plain serializable bean keyed by contact ID: header fields, three
 * forms of body text, size and the server-side UID, plus an InteractionBean that carries the
 * linked contact record. It has only getters and setters. Nothing is checked or derived, so every
 * field keeps whatever the caller last set, null included.
 */
package com.garvatia.acrm.interaction.email.model;

import com.garvatia.acrm.interaction.common.model.InteractionBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 接收邮件信息（TBL_INTERACTION_EMAIL_IN），以联系ID为主键
 */
public class RecvEmailBean implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 6772291846021733395L;

	private String interactionID = null;	//联系ID
	private String accountID = null;	//收件账号
	private String mailID = null;	//邮件服务器上的邮件UID
	private String sender = null;	//发件人
	private Date sendTime = null;	//发送时间
	private String receiver = null;	//收件人
	private String cc = null;	//抄送
	private String bcc = null;	//密送
	private String mailSubject = null;	//邮件主题
	private String plainText = null;	//纯文本正文
	/**
	 * orgMailBody and mailBody are set separately and nothing here keeps them in step, so a caller
	 * that rewrites one must also set the other.
	 */
	private String orgMailBody = null;	//原始正文
	private String mailBody = null;	//正文（内嵌图片已指向下载地址）
	/**
	 * A Long rather than a long, so null stands for a size that was never set.
	 */
	private Long mailSize = null;	//邮件大小
	private InteractionBean interactionBean = null;	//联系对象

	/**
	 * The contact object is created up front, so getInteractionBean returns a usable object on a
	 * fresh bean; only setInteractionBean(null) can make it null.
	 */
	public RecvEmailBean() {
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

	public String getMailID() {
		return mailID;
	}

	public void setMailID(String mailID) {
		this.mailID = mailID;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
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

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public String getOrgMailBody() {
		return orgMailBody;
	}

	public void setOrgMailBody(String orgMailBody) {
		this.orgMailBody = orgMailBody;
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

	public InteractionBean getInteractionBean() {
		return interactionBean;
	}

	public void setInteractionBean(InteractionBean interactionBean) {
		this.interactionBean = interactionBean;
	}
}

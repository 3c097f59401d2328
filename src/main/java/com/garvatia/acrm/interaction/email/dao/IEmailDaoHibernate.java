/*
 * Declares persistence for email accounts, outbound mail and inbound mail; EmailDaoHibernateImpl
 * in this package implements it.
 */
package com.garvatia.acrm.interaction.email.dao;

import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;

import java.util.List;

public interface IEmailDaoHibernate {
	//mail account
	public void addMailAccount(EmailAccountBean mailAccount) throws Exception;
	public void updateMailAccount(EmailAccountBean mailAccount)throws Exception;
	public void deleteMailAccount(EmailAccountBean mailAccount) throws Exception;
	/**
	 * A null, empty or "null" state returns all accounts.
	 */
	public List<EmailAccountBean> getMailAccountList(String state)throws Exception;
	public EmailAccountBean getMailAccount(String accountID) throws Exception;
	//send mail
	public SendEmailBean getSendEmailBean(String interactionID) throws Exception;
	public void addSendEmailBean(SendEmailBean emailBean) throws Exception;
	public void modifySendEmailBean(SendEmailBean emailBean) throws Exception;
	//recv mail
	public RecvEmailBean getRecvEmailBeanByMailID(String accountID, String mailID) throws Exception;
	/**
	 * Looks up by interaction key, while the method above finds a received mail by account and
	 * mail ID and returns null when none matches.
	 */
	public RecvEmailBean getRecvEmailBean(String interactionID) throws Exception;
	public void addRecvEmailBean(RecvEmailBean emailBean) throws Exception;
	public void modifyRecvEmailBean(RecvEmailBean emailBean) throws Exception;
}

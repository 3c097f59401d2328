/*
 * Contract for the email interaction service: mail account upkeep, listing and lookup of sent and
 * received emails, creating and updating emails together with their interaction records, and
 * claiming the next received email for a user. Every method declares a checked Exception, so
 * callers must handle a failure from any of them.
 */
package com.garvatia.acrm.interaction.email.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.util.EmailFileBean;

import java.util.List;

public interface IEmailService {

	public void addMailAccount(EmailAccountBean mailAccount) throws Exception;
	
	public void updateMailAccount(EmailAccountBean mailAccount) throws Exception;
	
	public void deleteMailAccount(String accountID) throws Exception;
	
	public List<EmailAccountBean> getMailAccountList(String state) throws Exception;
	
	public EmailAccountBean getMailAccount(String accountID) throws Exception;
	
	/**
	 * Time bounds, IDs, state and ordering all travel as strings and the pager carries paging;
	 * their formats are set by the implementing DAO query.
	 */
	public List<SendEmailBean> getSendMailList(String defKey,String custID,String createTimeFrom,String createTimeTo,
			String createBy,String processTimeFrom,String processTimeTo,String processBy,String state,String accountID,
			String receiver,String templateID,String orderColumns,String orderType,Pager pager) throws Exception;
	
	public List<SendEmailBean> getPersonnalSendMailTaskList(String userID, String state,Pager pager) throws Exception;
	
	public List<SendEmailBean> getPoolSendMailTaskList(List<GroupBean> userGroups,String state,Pager pager) throws Exception;
	
	/**
	 * lockRecordCount is passed straight through to the DAO that picks the rows.
	 */
	public List<SendEmailBean> getSendMailListForSend(String accountID,int lockRecordCount) throws Exception;
	
	public SendEmailBean getSendEmailBean(String interactionID) throws Exception;
	
	/**
	 * actionType becomes both the interaction's source and the action type of its creation log
	 * entry.
	 */
	public void addSendEmailBean(SendEmailBean emailBean,String actionType) throws Exception;
	
	public void modifySendEmailBean(SendEmailBean emailBean) throws Exception;
	
	public List<RecvEmailBean> getRecvMailList(String accountID,String fromTime, String toTime,String sender,
			String sendTimeFrom,String sendTimeTo,String processBy,String processTimeFrom, String processTimeTo, 
			String state,String subject, String mailContent,String custID, String orderColumn, String orderType, 
			Pager pager) throws Exception;
	
	public List<RecvEmailBean> getPersonnalRecvMailTaskList(String userID, String state,Pager pager) throws Exception;
	
	public List<RecvEmailBean> getPoolRecvMailTaskList(List<GroupBean> userGroups,String state,Pager pager) throws Exception;
	
	public List<InteractionFileBean> getAttachFiles(String interactionID) throws Exception;
	
	public RecvEmailBean getRecvEmailBeanByMailID(String accountID, String mailID) throws Exception;
	
	public RecvEmailBean getRecvEmailBean(String interactionID) throws Exception;
	
	/**
	 * Takes attachments from the email's interactionBean and adds a case link when an instID is
	 * present.
	 */
	public void addRecvEmailBean(RecvEmailBean emailBean) throws Exception;
	
	/**
	 * Takes attachments from attachFileList, indexed by each entry's sequence number; no case link
	 * is made.
	 */
	public void addRecvEmailBean(RecvEmailBean emailBean,List<EmailFileBean> attachFileList) throws Exception;
	
	public void modifyRecvEmailBean(RecvEmailBean emailBean) throws Exception;
	
	/**
	 * Returns null when there is no email to assign.
	 */
	public RecvEmailBean getRecvEmailForProcess(String userID) throws Exception;
}

package com.garvatia.acrm.interaction.email.dao;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;

import java.util.List;

/**
 * 邮件交互JDBC DAO接口
 */
public interface IEmailDaoJdbc {
	/**
	 * 查询发送邮件列表
	 */
	public List<SendEmailBean> getSendMailList(String defKey, String custID, String createTimeFrom,
			String createTimeTo, String createBy, String processTimeFrom, String processTimeTo,
			String processBy, String state, String accountID, String receiver, String templateID,
			String orderColumn, String orderType, Pager pager) throws Exception;

	/**
	 * 查询个人待处理邮件交互列表
	 */
	public List<SendEmailBean> getPersonnalSendMailTaskList(String userID, String state, Pager pager) throws Exception;

	/**
	 * 查询群组待处理邮件交互列表
	 */
	public List<SendEmailBean> getPoolSendMailTaskList(List<GroupBean> userGroups, String state, Pager pager) throws Exception;

	/**
	 * 批量获取发送邮件
	 */
	public List<SendEmailBean> getSendMailListForSend(String accountID, int lockRecordCount) throws Exception;

	/**
	 * 查询接收邮件列表
	 */
	public List<RecvEmailBean> getRecvMailList(String accountID, String fromTime, String toTime,
			String sender, String sendTimeFrom, String sendTimeTo, String processBy,
			String processTimeFrom, String processTimeTo, String state, String subject,
			String mailContent, String custID, String orderColumn, String orderType, Pager pager) throws Exception;

	/**
	 * 查询个人邮件交互列表
	 */
	public List<RecvEmailBean> getPersonnalRecvMailTaskList(String userID, String state, Pager pager) throws Exception;

	/**
	 * 查询群组邮件交互列表
	 */
	public List<RecvEmailBean> getPoolRecvMailTaskList(List<GroupBean> userGroups, String state, Pager pager) throws Exception;
}

/*
 * Declares the data access for outgoing SMS records. It offers one filtered, paged search whose
 * filters, sort column and direction arrive as Strings beside a Pager, and two per-account fetches
 * capped by a record count, one for first sends and one for resends. A count-and-fetch pair serves
 * status synchronization. Every method may throw Exception.
 */
package com.garvatia.acrm.interaction.sms.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.List;

public interface ISMSDaoJdbc {
	/**
	 * 查询发送短信列表
	 */
	List<SendSMSBean> getSendSMSList(String defKey, String custID, String createTimeFrom, String createTimeTo, String createBy, String sendTimeFrom, String sendTimeTo, String state, String accountID, String mobile, String templateID, String orderColumn, String orderType, Pager pager) throws Exception;

	/**
	 * 锁定并获取账号的待发送短信
	 */
	List<SendSMSBean> getSendSMSListForSend(int accountID, int lockRecordCount) throws Exception;

	/**
	 * 锁定并获取账号的待重发短信
	 */
	List<SendSMSBean> getResendSMSListForSend(int accountID, int lockRecordCount) throws Exception;

	/**
	 * 统计账号待同步状态的短信数量
	 */
	int statSendSMSForStateSync(int accountID) throws Exception;

	/**
	 * 获取账号待同步状态的短信
	 */
	List<SendSMSBean> getSendSMSForStateSync(int accountID) throws Exception;
}

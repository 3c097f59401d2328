/*
 * Declares the SMS operations that callers use. These cover recording outgoing messages with their
 * interaction records and log entries, searching them, and managing vendor and account
 * configuration. They also serve a sender that takes batches of new or failed messages per account
 * and applies delivery reports matched by the vendor's message ID. Every method declares
 * Exception, so callers must handle a failure from any layer.
 */
package com.garvatia.acrm.interaction.sms.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SMSVendorBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.Date;
import java.util.List;

public interface ISMSService {
	/**
	 * 新增短信联系记录，并写入交互日志
	 * @param smsBean
	 * @param actionType
	 * @throws Exception
	 */
	public void addSendSMSBean(SendSMSBean smsBean,String actionType) throws Exception;
	/**
	 * Saves the changed message and its interaction without writing a log entry; the
	 * three-argument overload also logs the state change.
	 */
	public void modifySendSMSBean(SendSMSBean smsBean) throws Exception;
	public void modifySendSMSBean(SendSMSBean newRecord,SendSMSBean oldRecord,String actionType) throws Exception;
	public SendSMSBean getSendSMSBean(String interactionID) throws Exception;
	/**
	 * Returns a list rather than one bean; updateSendStateByMsgID acts on only the first entry.
	 */
	public List<SendSMSBean> getSendSMSBeanBySmsID(String smsID) throws Exception;
	/**
	 * 取得短信列表
	 */
	public List<SendSMSBean> getSendSMSList(String defKey,String custID,String createTimeFrom,String createTimeTo,String createBy,
	            String sendTimeFrom,String sendTimeTo,String state,
	            String accountID,String mobile,
	            String templateID,
	            String orderColumns,String orderType,Pager pager) throws Exception;
	
	public List<SMSVendorBean> getSMSVendorList() throws Exception;
	public SMSVendorBean getSMSVendorByID(int id) throws Exception;
	/**
	 * In SMSService each returned account has vendorName filled from its vendor.
	 */
	public List<SMSAccountBean> getSMSAccountList() throws Exception;
	public List<SMSAccountBean> getSMSAccountByProjectCode(String projectCode) throws Exception;
	public SMSAccountBean getSMSAccountByID(int id) throws Exception;
	/**
	 * 更新数据库中短信账户信息，对ID是空的，会赋予ID
	 * @param accountBean
	 * @throws Exception
	 */
	public void updateSMSAccount(SMSAccountBean accountBean) throws Exception;
	/**
	 * SMSService loads the account first and deletes the loaded bean, so an unknown ID reaches the
	 * DAO as whatever that lookup returns.
	 */
	public void deleteSMSAccount(Integer accountID) throws Exception;
	/**
	 * 更新短信的状态，状态为failed时同时设置下次发送时间。
	 * @param smsID
	 * @param sendCode
	 * @param reportTime
	 * @param newState
	 * @param nextSendTime
	 * @throws Exception
	 */
	public void updateSendStateByMsgID(String smsID, String sendCode,Date reportTime,String newState,Date nextSendTime)throws Exception;
	
	/**
	 * 取出需要发送的记录
	 * @param lockRecordCount 每次主键取锁的数量
	 * @return
	 * @throws Exception
	 */
	public List<SendSMSBean> getSendSMSListForSend(int accountID,int lockRecordCount)throws Exception;
	/**
	 * 取出发送失败需要重新发送的记录 
	 * @param accountID
	 * @param lockRecordCount
	 * @return
	 */
	public List<SendSMSBean> getResendSMSListForSend(int accountID,int lockRecordCount) throws Exception;
	/**
	 * 对状态未同步的记录数进行统计
	 * @param accountID
	 * @return
	 */
	public int statSendSMSForStateSync(int accountID) throws Exception;
	/**
	 * 取出状态未同步的联系记录
	 * @param accountID
	 * @return
	 */
	public List<SendSMSBean> getSendSMSForStateSync(int accountID) throws Exception;
}

package com.garvatia.acrm.interaction.sms.dao;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SMSVendorBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.List;

public interface ISMSDaoHibernate {
	/**
	 * 增加待发送短信
	 * @param record
	 * @throws Exception
     */
	void addSendSMSBean(SendSMSBean record) throws Exception;

	/**
	 * 修改待发送短信
	 * @param record
	 * @throws Exception
     */
	void modifySendSMSBean(SendSMSBean record) throws Exception;

	/**
	 * 根据流水号，获得短信信息
	 * @param id
	 * @return
	 * @throws Exception
     */
	SendSMSBean getSendSMSBean(String id) throws Exception;

	/**
	 * 根据回执ID，获得短信信息
	 * @param smsID
	 * @return
	 * @throws Exception
     */
	List<SendSMSBean> getSendSMSBeanBySmsID(String smsID) throws Exception;

	/**
	 * 获得短信供应商列表
	 * @return
	 * @throws Exception
     */
	List<SMSVendorBean> getSMSVendorList() throws Exception;

	/**
	 * 根据供应商ID，获得供应商信息
	 * @param vendorID
	 * @return
	 * @throws Exception
     */
	SMSVendorBean getSMSVendorByID(int vendorID) throws Exception;

	/**
	 * 获得短信账号列表
	 * @return
	 * @throws Exception
     */
	List<SMSAccountBean> getSMSAccountList() throws Exception;

	/**
	 * 根据项目获得账号列表
	 * @param projectCode
	 * @return
	 * @throws Exception
     */
	List<SMSAccountBean> getSMSAccountByProjectCode(String projectCode) throws Exception;

	/**
	 * 根据ID，获得账号信息
	 * @param accountID
	 * @return
	 * @throws Exception
     */
	SMSAccountBean getSMSAccountByID(int accountID) throws Exception;

	/**
	 * 添加或更新账号
	 * @param accountBean
	 * @throws Exception
     */
	void updateSMSAccount(SMSAccountBean accountBean) throws Exception;

	/**
	 * 删除账号
	 * @param accountBean
	 * @throws Exception
     */
	void deleteSMSAccount(SMSAccountBean accountBean) throws Exception;
}

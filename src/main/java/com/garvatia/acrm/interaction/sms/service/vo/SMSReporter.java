package com.garvatia.acrm.interaction.sms.service.vo;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.List;

/**
 * 短信爬取服务器上的状态数据类
 */
public class SMSReporter {

	/**
	 * 根据发送编号获取短信发送状态
	 * @param messageID 短信编号
	 * @return 某短信状态 含错误信息数据
	 * @throws Exception
	 */
	public SendSMSBean getSendReport(String messageID) throws Exception{
		
		return null;
		
	}
	
	/**
	 * 爬取当前服务器上所有短信状态数据
	 * @param smsAccount 短信帐号
	 * @return  短信状态列表 含错误信息数据
	 * @throws Exception
	 */
	public List<SendSMSBean> getSendReport(SMSAccountBean smsAccount) throws Exception{
		
		return null;
	}
}

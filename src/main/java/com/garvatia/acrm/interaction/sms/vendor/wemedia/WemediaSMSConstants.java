/*
 * Maps gateway send error codes, given in each constant's name, to Chinese descriptions for
 * display. For example, SEND_ERR_100 describes an invalid token.
 */
package com.garvatia.acrm.interaction.sms.vendor.wemedia;

/**
 * Interface fields are implicitly public, static and final.
 */
public interface WemediaSMSConstants {
	static final String SEND_ERR_100 = "不正确的Token"; 
	static final String SEND_ERR_102 = "余额不足"; 
	static final String SEND_ERR_103 = "短信内容不能为空"; 
	static final String SEND_ERR_104 = "此账户不具有短信发送功能"; 
	static final String SEND_ERR_105 = "余额不足, 群发接口必需保证余额在10000以上"; 
	static final String SEND_ERR_200 = "非手机号码";
	static final String SEND_ERR_301 = "用户确认短信内容不能为空，请联系管理员设置短信内容";
	static final String SEND_ERR_401 = "一次发送的号码过多";
	static final String SEND_ERR_5X = "不正确的XML数据格式";
	static final String SEND_ERR_9X = "系统错误";
	
}

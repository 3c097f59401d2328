package com.garvatia.acrm.interaction.sms.service.vo;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.io.Serializable;
import java.util.List;

/**
 * 短信发送客户端基类
 */
public class SMSSender implements Serializable {
	
	private static final long serialVersionUID = 8904031731595936438L;

	/**
	 * 短信单发接口
	 * @param smsAccount 短信帐号
	 * @param mobile 手机号
	 * @param smsContent 短信内容
	 * @return 发送记录
	 * @throws Exception
	 */
	public SendSMSBean sendSingleMt(SMSAccountBean smsAccount, String mobile, String smsContent) throws Exception{
		
		return null;
		
	}
	
	/**
     * 短信单条内容群发
     * @param smsAccount 短信帐号
     * @param sendList 发送短信数据列表
     * @param smsContent 短信内容
     * @throws Exception
     */
    public void sendMultiMt(SMSAccountBean smsAccount, List<SendSMSBean> sendList, String smsContent) throws Exception{
        
    }
    
    /**
     * 短信多条内容群发
     * @param smsAccount 短信帐号
     * @param sendList 发送短信数据列表
     * @throws Exception
     */
    public void sendMultiXMt(SMSAccountBean smsAccount, List<SendSMSBean> sendList) throws Exception{
        
    }
	
}

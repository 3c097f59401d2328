/*
 * Resends stored SMS records for one account. run repeatedly asks the service for up to
 * sendPoolSize records due for resend, passes them to sendSms, then waits sendLoopTime seconds on
 * its own monitor. sendSms splits the records into packs and sends each pack through the account's
 * sender class. It then writes every record back with updated counters and, for failed ones with
 * retries left, a next send time.
 */
package com.garvatia.acrm.interaction.sms.jar;

import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;
import com.garvatia.acrm.interaction.sms.service.vo.SMSSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ResendSMSThread implements Runnable {
	private static Logger logger = Logger.getLogger(ResendSMSThread.class.getName());
	private Boolean isExitRequired = null;
	private SMSConfig config = null;
	private SMSAccountBean accountBean = null;
	private ISMSService smsService = null;

	public Boolean getIsExitRequired() {
		return isExitRequired;
	}

	public void setIsExitRequired(Boolean isExitRequired) {
		this.isExitRequired = isExitRequired;
	}

	public SMSAccountBean getAccountBean() {
		return accountBean;
	}

	public SMSConfig getConfig() {
		return config;
	}

	public void setConfig(SMSConfig config) {
		this.config = config;
	}

	public void setSmsService(ISMSService smsService) {
		this.smsService = smsService;
	}

	public ResendSMSThread(SMSAccountBean accountBean, SMSConfig config) {
		super();
		this.isExitRequired = false;
		this.config = config;
		this.accountBean = accountBean;
	}
	
	/**
	 * Records keep their input order. For example, 250 records with a pack size of 100 make packs
	 * of 100, 100 and 50. A pack size of 0 throws ArithmeticException outside the try, which
	 * reaches run and ends the thread.
	 */
	private void sendSms(List<SendSMSBean> recordList) {
		List<List<SendSMSBean>> batchList = new ArrayList<List<SendSMSBean>>();
		List<SendSMSBean> packList = null;
		for (int i = 0; i < recordList.size(); i++) {
			if ((i % config.getSendPackSize()) == 0) {
				packList = new ArrayList<SendSMSBean>();
				batchList.add(packList);
			}
			packList.add(recordList.get(i));
		}
		try {
			int iPackNo;
			for (iPackNo = 0; iPackNo < batchList.size(); iPackNo++) {
				packList = batchList.get(iPackNo);
				// A fresh sender is created for every pack.
				Class c = Class.forName(accountBean.getSendClass());
				if (c == null)
					continue;
				SMSSender sender = (SMSSender) c.newInstance();
				if (sender == null)
					continue;
				// Write-back starts only after the whole pack has been sent; an exception from any
				// pack skips it and all later packs.
				sender.sendMultiXMt(accountBean, packList);
				int recIdx;
				SendSMSBean smsBean, oldSMSBean;
				for (recIdx = 0; recIdx < packList.size(); recIdx++) {
					smsBean = packList.get(recIdx);
					// The stored copy is read before the fields below change, and both copies are
					// passed to modifySendSMSBean.
					oldSMSBean = smsService.getSendSMSBean(smsBean
							.getInteractionID());
					smsBean.getInteractionBean().setProcessTime(new Date());
					smsBean.getInteractionBean().setProcessBy("system");
					smsBean.setSendTimes(smsBean.getSendTimes() + 1);
					smsBean.setSendTime(new Date());
					// The state checked is the one on the bean after sendMultiXMt returns.
					if ("failed".equals(smsBean.getInteractionBean().getState())
							&& smsBean.getRetryTimes() > 0) {
						// 计算下一次发送时间
						java.util.TimeZone timeZone = java.util.TimeZone
								.getTimeZone("GMT+8");
						// Adding seconds gives the same instant in any time zone, so GMT+8 does
						// not change the result.
						java.util.Calendar calCurTime = java.util.Calendar.getInstance(timeZone);
						calCurTime.add(Calendar.SECOND, InteractionConstants.SEND_RETRY_INTERVAL_sms);
						smsBean.setNextSendTime(calCurTime.getTime());
					}
					smsService.modifySendSMSBean(smsBean, oldSMSBean,
							"reSend");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void run() {
		while (!isExitRequired) {
			try {
				List<SendSMSBean> recordList = smsService
						.getResendSMSListForSend(accountBean.getId(),
								config.getSendPoolSize());
				// An empty or null result still leads to the wait.
				if (recordList != null && recordList.size() > 0) {
					this.logger.info(String.format(
							"%d records need to resend sms", recordList.size()));					
					sendSms(recordList);
				}
				this.logger
						.info(String.format("enter wait,wait time:%d", config
								.getSendLoopTime()));
				this.wait(config.getSendLoopTime() * 1000);
			} catch (Exception ex) {
				this.logger.error(ex);
				// Errors outside sendSms end the loop and the thread for good.
				break;
			}
		}
	}

}

/*
 * Sends new SMS records for one account in the same pattern as the resend worker. Each round
 * fetches up to sendPoolSize records through getSendSMSListForSend, sends them in packs via the
 * account's sender class, records each result with the operation name "send", then waits
 * sendLoopTime seconds. The wait is on this object's monitor, so the shutdown hook can end it by
 * setting the exit flag and notifying.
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

public class SendSMSThread implements Runnable {
	private static Logger logger = Logger.getLogger(SendSMSThread.class.getName());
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

	public SendSMSThread(SMSAccountBean accountBean, SMSConfig config) {
		super();
		this.isExitRequired = false;
		this.config = config;
		this.accountBean = accountBean;
	}

	/**
	 * Example: with a pack size of 100, records 0-99 form the first pack and a new pack begins at
	 * index 100, 200 and so on. A pack size of 0 makes the modulo throw before any sending.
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
				// The sender class is resolved and instantiated again for each pack.
				java.lang.Class c = Class.forName(accountBean.getSendClass());
				if (c == null)
					continue;
				SMSSender sender = (SMSSender) c.newInstance();
				if (sender == null)
					continue;
				sender.sendMultiXMt(accountBean, packList);
				int recIdx;
				SendSMSBean smsBean, oldSMSBean;
				for (recIdx = 0; recIdx < packList.size(); recIdx++) {
					smsBean = packList.get(recIdx);
					// Fetched by interaction ID before the bean is changed, so modifySendSMSBean
					// gets both the old and the new record.
					oldSMSBean = smsService.getSendSMSBean(smsBean
							.getInteractionID());
					smsBean.getInteractionBean().setProcessTime(new Date());
					smsBean.getInteractionBean().setProcessBy("system");
					// Incremented for every record in a sent pack, whatever its resulting state.
					smsBean.setSendTimes(smsBean.getSendTimes() + 1);
					smsBean.setSendTime(new Date());
					// Only records left failed with retries remaining get a next send time, which
					// is now plus SEND_RETRY_INTERVAL_sms seconds; the others keep theirs.
					if ("failed".equals(smsBean.getInteractionBean().getState())
							&& smsBean.getRetryTimes() > 0) {
						// 计算下一次发送时间
						java.util.TimeZone timeZone = java.util.TimeZone
								.getTimeZone("GMT+8");
						java.util.Calendar calCurTime = java.util.Calendar.getInstance(timeZone);
						calCurTime.add(Calendar.SECOND, InteractionConstants.SEND_RETRY_INTERVAL_sms);
						smsBean.setNextSendTime(calCurTime.getTime());
					}
					smsService.modifySendSMSBean(smsBean, oldSMSBean,
							"send");
				}
			}
		} catch (Exception ex) {
			// A failure stops the remaining packs of this round only; run keeps looping.
			ex.printStackTrace();
		}
	}

	public synchronized void run() {
		while (!isExitRequired) {
			try {
				List<SendSMSBean> recordList = smsService
						.getSendSMSListForSend(accountBean.getId(),
								config.getSendPoolSize());
				if (recordList != null && recordList.size() > 0) {
					this.logger.info(String.format(
							"%d records need to send sms", recordList.size()));					
					sendSms(recordList);
				}
				this.logger
						.info(String.format("enter wait,wait time:%d", config
								.getSendLoopTime()));
				// wait releases the monitor taken by the synchronized run, which lets the shutdown
				// hook notify this worker.
				this.wait(config.getSendLoopTime() * 1000);
			} catch (Exception ex) {
				this.logger.error(ex);
				break;
			}
		}
	}
}

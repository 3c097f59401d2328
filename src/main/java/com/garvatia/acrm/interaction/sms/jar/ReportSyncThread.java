/*
 * Polls one account's SMS provider for delivery reports and writes the results back through the
 * SMS service. run first loads the account's report class by name, then loops. Each round counts
 * the records awaiting a state sync, fetches reports only when that count is above zero, marks
 * each report successed or failed, gives failed ones a next send time, and updates the account.
 * Between rounds it waits reportLooptime seconds on its own monitor, which is where the shutdown
 * hook's notify reaches it.
 */
package com.garvatia.acrm.interaction.sms.jar;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;
import com.garvatia.acrm.interaction.sms.service.vo.SMSReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportSyncThread implements Runnable {
	private static Logger logger = Logger.getLogger(ReportSyncThread.class.getName());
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

	public ReportSyncThread(SMSAccountBean accountBean, SMSConfig config) {
		super();
		this.isExitRequired = false;
		this.config = config;
		this.accountBean = accountBean;
	}

	/**
	 * Synchronized so that wait can be called on this; the monitor is released only during wait.
	 */
	public synchronized void run() {
		SMSReporter reportFetcher = null;
		try {
			// The reporter is built once per thread; any failure here logs the error and ends the
			// thread without polling.
			Class classReport = Class.forName(accountBean.getReportClass());
			if (classReport == null) {
				this.logger.error("get report class failed,class name:"
						+ accountBean.getReportClass()
						+ ",report state sync thread exit");
				return;
			}
			reportFetcher = (SMSReporter) classReport.newInstance();
			if (reportFetcher == null) {
				this.logger.error("report class instance failed,class name:"
						+ accountBean.getReportClass()
						+ ",report state sync thread exit");
				return;
			}			
		} catch (Exception ex) {
			logger.error(ex);
			return;
		}
		
		// The exit flag is read only here, between rounds.
		while (!isExitRequired) {
			try {
				int nSyncRecCount = smsService
						.statSendSMSForStateSync(accountBean.getId());
				if (nSyncRecCount == 0) {
					this.logger.info(String.format(
							"no record to sync send state,enter wait,wait time:%d",
							config.getReportLooptime()));
					// The wait time is the loop time in seconds times 1000 milliseconds; a loop
					// time of 0 becomes wait(0), which blocks until a notify.
					this.wait((config.getReportLooptime()) * 1000);
				} else {
					this.logger.info(String.format(
							"%d records need to sync send state", nSyncRecCount));
					List<SendSMSBean> retBeanList = null;
					try{
					retBeanList = reportFetcher.getSendReport(accountBean);
					}
					catch(Exception ex){
						this.logger.error(String.format(
								"connect report server error:%s", ex.getMessage()));
						this.wait((config.getReportLooptime()) * 1000);						
						continue;						
					}
					if (retBeanList == null || retBeanList.size() == 0) {
						this.logger.info(String
								.format(
										"no record fetched from SMS provider,enter wait,wait time:%d",
										config.getReportLooptime()));
						this.wait((config.getReportLooptime()) * 1000);
						continue;
					}
					this.logger.info(String.format(
							"%d messages state sync successed from provider",
							retBeanList.size()));
					// 按短信ID更新发送状态
					for (int idx = 0; idx < retBeanList.size(); idx++) {
						SendSMSBean sendBean = retBeanList.get(idx);
						String newInterState = null;
						Date nextSendTime = null;
						// Only a send code of DELIVRD counts as delivered; every other code,
						// including null, is treated as a failure.
						if ("DELIVRD".equals(sendBean.getSendCode()))
							// 发送成功
							newInterState = "successed";
						else {
							newInterState = "failed";
							// A missing report time is replaced by now, and that value is also the
							// one stored by the update below.
							if (sendBean.getReportTime() == null)
								sendBean.setReportTime(new Date());
							// Examples: a report at 10:50 gives 11:05 because the minute is at
							// least 45, and one at 16:59 gives 17:14.
							GregorianCalendar gcal = new GregorianCalendar();
							gcal.setTime(sendBean.getReportTime());
							int nHour = gcal.get(Calendar.HOUR_OF_DAY);
							int nMinute = gcal.get(Calendar.MINUTE);
							// 设置下次发送时间：17点前且(11点后或分钟数>=45)时15分钟后重发，
							// 否则次日11:00重发
							if (nHour < 17 && (nHour >= 11 || nMinute >= 45))
								gcal.add(Calendar.MINUTE, 15);
							else {
								// Examples: reports at 10:30 or 17:00 both land here and get
								// 11:00:00 on the next day.
								gcal.add(Calendar.DAY_OF_MONTH, 1);
								gcal.set(Calendar.HOUR_OF_DAY, 11);
								gcal.set(Calendar.MINUTE, 00);
								gcal.set(Calendar.SECOND, 0);
								gcal.set(Calendar.MILLISECOND, 0);
							}
							nextSendTime = gcal.getTime();
						}

						// nextSendTime stays null for delivered messages.
						smsService.updateSendStateByMsgID(
								sendBean.getSmsID(), sendBean.getSendCode(),
								sendBean.getReportTime(), newInterState,
								nextSendTime);
					}
					// 更新账户信息
					smsService.updateSMSAccount(accountBean);
					this.logger.info(String.format(
							"enter wait,wait time:%d", config
									.getReportLooptime()));
					this.wait((config.getReportLooptime()) * 1000);
				}
			} catch (Exception ex) {
				// Any other error, including one from the service updates, ends the loop and the
				// thread.
				this.logger.error(ex);
				break;
			}
		}
	}
}

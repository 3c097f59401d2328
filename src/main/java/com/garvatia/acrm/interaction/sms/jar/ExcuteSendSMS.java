/*
 * Starts the SMS background service. main builds a Spring context, loads timing and batch settings
 * from a properties resource into one shared SMSConfig, and reads the account list. For each
 * account it starts a send worker and a resend worker, plus a report sync worker when the
 * account's report sync mode is "M". The workers are kept in static lists so that a shutdown hook,
 * registered by the constructor, can set each worker's exit flag and wake it from its wait.
 */
package com.garvatia.acrm.interaction.sms.jar;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.service.ISMSService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ExcuteSendSMS {
	private static Logger logger = Logger.getLogger(ExcuteSendSMS.class.getName());
	/**
	 * Created by the constructor, so main must call new ExcuteSendSMS() before filling it. The one
	 * instance is shared by every worker.
	 */
	private static SMSConfig config = null;
	private static ISMSService smsService = null;
	private static DataBaseConvert dbConvert = null;

	/**
	 * These stay null until at least one account is found, so the shutdown hook skips them when
	 * startup ends early.
	 */
	private static List<SendSMSThread> sendThreadList = null;
	private static List<ResendSMSThread> resendThreadList = null;
	private static List<ReportSyncThread> reportSyncThreadList = null;

	public ExcuteSendSMS() {
		super();
		this.doShutDownWork();
		config = new SMSConfig();
	}

	private void doShutDownWork() {
		// Runs when the JVM exits and stops the workers group by group: send first, then resend,
		// then report sync.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					logger.info("system exit");
					// 发送短信
					if (sendThreadList != null) {
						for (int iThreadIdx = 0; iThreadIdx < sendThreadList
								.size(); iThreadIdx++) {
							SendSMSThread thread = sendThreadList
									.get(iThreadIdx);
							// The flag is set before the wake-up so that the worker, once it
							// leaves wait, sees it at the top of its loop and ends.
							thread.setIsExitRequired(true);
							// Each worker's run is synchronized on itself and releases that
							// monitor only while waiting, so this block blocks until the worker is
							// idle before notifying it.
							synchronized (thread) {
								thread.notify();
								this.sleep(1000);
								logger.info("end send thread for account:"
										+ thread.getAccountBean()
												.getAccountDesc());
							}
						}
					}
					// 重发短信
					if (resendThreadList != null) {
						for (int iThreadIdx = 0; iThreadIdx < resendThreadList.size(); iThreadIdx++) {
							ResendSMSThread thread = resendThreadList.get(iThreadIdx);
							thread.setIsExitRequired(true);
							synchronized (thread) {
								thread.notify();
								this.sleep(1000);
								logger.info("end resend thread for account:"+ thread.getAccountBean().getAccountDesc());
							}
						}
					}
					// 短信状态报告
					if (reportSyncThreadList != null) {
						for (int iThreadIdx = 0; iThreadIdx < reportSyncThreadList.size(); iThreadIdx++) {
							ReportSyncThread thread = reportSyncThreadList
									.get(iThreadIdx);
							thread.setIsExitRequired(true);
							synchronized (thread) {
								thread.notify();
								this.sleep(1000);
								logger.info("end report sync thread for account:"
										+ thread.getAccountBean()
												.getAccountDesc());
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public static void main(String[] args) {
		new ExcuteSendSMS();
		ApplicationContext applicationContext = null;
		List<SMSAccountBean> accountList = null;
		logger.info("sms send service start");       
		Properties prop = new Properties();           
		try { 
			applicationContext= new FileSystemXmlApplicationContext(
					"classpath:conf/applicationContext_for_jdbc.xml");  
			 smsService= (ISMSService)applicationContext.getBean("smsService");
			
			 dbConvert = (DataBaseConvert)applicationContext.getBean("dbConvert");
			 // Publishes the dbConvert bean through SmartCRMAppContext so that code outside Spring
			 // can reach it.
			 SmartCRMAppContext.setDbConvert(dbConvert);
			
			// If the resource is absent, propIn is null, prop.load throws NullPointerException,
			// and the outer catch ends startup with no workers.
			InputStream propIn = ExcuteSendSMS.class
					.getResourceAsStream(
							"/com/garvatia/acrm/interaction/sms/jar/sms_config.properties");
			try {
				prop.load(propIn);
			} finally {
				if (propIn != null) {
					propIn.close();
				}
			}
            
			config.setSendStartTime(prop.getProperty("send.starttime"));
			config.setSendStopTime(prop.getProperty("send.stoptime"));
			// A missing or non-numeric value makes parseInt throw NumberFormatException, which
			// also ends startup before any account is read.
			config.setSendLoopTime(Integer.parseInt(prop
					.getProperty("send.looptime")));
			config.setSendPoolSize(Integer.parseInt(prop
					.getProperty("send.poolsize")));
			config.setSendPackSize(Integer.parseInt(prop
					.getProperty("send.packsize")));

			config.setReportLooptime(Integer.parseInt(prop
					.getProperty("reoprt.looptime")));
			accountList = smsService.getSMSAccountList();
			if (accountList == null || accountList.size() == 0) {
				logger.info("no sms account found");
				return;
			}
			sendThreadList = new ArrayList<SendSMSThread>();
			resendThreadList = new ArrayList<ResendSMSThread>();
			reportSyncThreadList = new ArrayList<ReportSyncThread>();

			try {
				for (int idx = 0; idx < accountList.size(); idx++) {
					SMSAccountBean accountBean = accountList.get(idx);
					// 发送短信
					logger.info("start send thread for account:"
							+ accountBean.getAccountDesc());
					SendSMSThread sendThreadClass = new SendSMSThread(
							accountBean, config);
					sendThreadClass.setSmsService(smsService);
					// These are plain non-daemon threads, so the JVM keeps running after main
					// returns until they end or the process is stopped.
					Thread sendThread = new Thread(sendThreadClass);
					sendThread.start();
					sendThreadList.add(sendThreadClass);
					
					logger.info("start resend thread for account:"
							+ accountBean.getAccountDesc());
					ResendSMSThread resendThreadClass = new ResendSMSThread(
							accountBean, config);
					resendThreadClass.setSmsService(smsService);
					Thread resendThread = new Thread(resendThreadClass);
					resendThread.start();
					resendThreadList.add(resendThreadClass);
					
					// 状态报告
					if ("M".equals(accountBean.getReportSyncMode())) {
						logger
								.info("start report sync thread for account:"
										+ accountBean.getAccountDesc());
						ReportSyncThread reportsyncThreadClass = new ReportSyncThread(
								accountBean, config);
						reportsyncThreadClass.setSmsService(smsService);
						Thread stateThread = new Thread(
								reportsyncThreadClass);
						stateThread.start();
						reportSyncThreadList.add(reportsyncThreadClass);
					}
				}
			} catch (Exception e) {
				logger.error(e);				
			}
		} catch (Exception e) {
              e.printStackTrace();
		}
	}
}

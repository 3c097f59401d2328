/*
 * Sends queued emails for one mail account in a loop on its own thread. Each pass fetches up to
 * the configured pool size of pending records from the email service, downloads each record's
 * attachments from the configured FTP server into a local sendmail folder, sends the mail over the
 * account's SMTP settings and writes the outcome back through the service. Between passes, and
 * after a failed fetch or an empty batch, the thread waits for the configured loop time. The loop
 * ends when the exit flag is true at the top of a pass or when a wait throws.
 */
package com.garvatia.acrm.interaction.email.jar;

import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;
import com.garvatia.acrm.interaction.email.util.SendEmail;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SendEmailThread implements Runnable
{
	private static Logger logger = Logger.getLogger(SendEmailThread.class.getName());
	private EmailAccountBean		mailAccount;
	private IEmailService			emailService;
	/**
	 * Checked only at the top of each pass, so setting it to true lets the current batch and its
	 * wait finish first.
	 */
	private Boolean					isExitRequired;
	/**
	 * One FTP client is shared by all records and attachments of this thread.
	 */
	private FTPUtil					ftpUtil;
	private EmailConfig				config;
	
	/**
	 * The email service is not set here, so setEmailService must be called before run; otherwise
	 * every fetch throws, and the loop only logs and waits.
	 */
	public SendEmailThread(EmailAccountBean mailAccount, EmailConfig config)
	{
	    this.mailAccount	= null;
        this.emailService	= null;
        this.isExitRequired	= null;
        this.ftpUtil		= null;
        this.config			= null;
		
		this.mailAccount = mailAccount;
		this.ftpUtil = new FTPUtil();
		this.isExitRequired = false;
		this.config = config;
	}
	
	public EmailAccountBean getMailAccount()
	{
		return mailAccount;
	}
	
	public void setEmailService(IEmailService emailService)
	{
		this.emailService = emailService;
	}
	
	public void setIsExitRequired(Boolean isExitRequired)
	{
		this.isExitRequired = isExitRequired;
	}
	
	@Override
	public synchronized void run()
	{
		while (!isExitRequired)
		{
			List<SendEmailBean> recordList = null;
			try
			{
				String logMessage = String.format("account:%s start to get send email", 
						this.mailAccount.getAccountID());
				logger.info(logMessage);
				recordList = 
					this.emailService.getSendMailListForSend(mailAccount.getAccountID(), this.config.getSendPoolSize());
			}
			catch(Exception ex)
			{
				String logMessage = String.format("account:%s getSendMailListForSend exception:%s,enter wait,wait time:%d", 
						this.mailAccount.getAccountID(), ex.getMessage(), config.getLoopTime());
				logger.error(logMessage);
				try
				{
					// An interrupt or other exception during the pause ends the thread, not just
					// the wait.
					wait(config.getLoopTime());
				}
				catch(Exception wex)
				{
					break;
				}
				continue;
			}
			if (recordList == null || recordList.size() == 0)
			{
				String logMessage = String.format("account:%s no send record found,enter wait,wait time:%d", 
						this.mailAccount.getAccountID(), config.getLoopTime());
				logger.info(logMessage);
				try
				{
					wait(config.getLoopTime());
				}
				catch(Exception wex)
				{
					break;
				}
				continue;
			}
			
			try
			{
				for (int recIdx = 0; recIdx < recordList.size(); recIdx ++)
				{
					SendEmailBean mailRecord = recordList.get(recIdx);
					// Stays true when there are no attachments, so mail without files is always
					// sent.
					boolean bDownloadFlag = true;
					List<InteractionFileBean> attachFileList = 
						emailService.getAttachFiles(mailRecord.getInteractionBean().getInteractionID());
					if (attachFileList != null && attachFileList.size() > 0)
					{
						for (int nFileIdx = 0; nFileIdx < attachFileList.size(); nFileIdx ++)
						{
							InteractionFileBean fileBean = attachFileList.get(nFileIdx);
							String curPath = System.getProperty("user.dir");
							String fileSeperator = System.getProperty("file.separator");
							// Attachments land in a sendmail folder under the process's working
							// directory, created on demand.
							String savePath = curPath + fileSeperator + "sendmail";
							FileUtil.createDir(savePath);
							String fullLocalFile = savePath + fileSeperator + fileBean.getSaveFileName();
							// Connects again for every attachment; a failed connect abandons the
							// whole record.
							if (!ftpUtil.connect(
									this.config.getSendEmailFTPServer(), 
									this.config.getSendEmailFTPPort(),
									this.config.getSendEmailFTPUserName(),
									this.config.getSendEmailFTPPassword()))
							{
								String logMessage = String.format("account:%s connect ftp server failed", 
										this.mailAccount.getAccountID());
								logger.info(logMessage);
								bDownloadFlag = false;
								break;
							}
							
							FTPUtil.DownloadStatus downState = ftpUtil.download(fileBean.getSaveFileName(), fullLocalFile);
							if (FTPUtil.DownloadStatus.Download_New_Success == downState ||
								FTPUtil.DownloadStatus.Local_File_Exist == downState)
							{
								// Replaces the remote name with the local path, so the later
								// addFileAffix call attaches the downloaded file.
								fileBean.setSaveFileName(fullLocalFile);
							}
							else
							{
								String logMessage = String.format("account:%s send file:%s download failed",
										this.mailAccount.getAccountID(), fileBean.getSaveFileName());
								logger.info(logMessage);
								bDownloadFlag = false;
								break;
							}
						}
					}
					
					// Runs once per record, even when nothing was connected.
					this.ftpUtil.disconnect();
					
					// A record with a failed download is skipped without being updated or counted
					// as a send attempt.
					if (!bDownloadFlag)
					{
						continue;
					}
					
					SendEmail sendEmail = new SendEmail(this.mailAccount.getSmtpServer());
					sendEmail.setSmtpPort(this.mailAccount.getSmtpPort());
					sendEmail.setNamePass(this.mailAccount.getUserName(), this.mailAccount.getPassword());
					sendEmail.setFrom(this.mailAccount.getAccountID());
					sendEmail.setTo(mailRecord.getReceiver());
					sendEmail.setCopyTo(mailRecord.getCc());
					sendEmail.setSubject(mailRecord.getMailSubject());
					sendEmail.setBody(mailRecord.getMailBody());
					sendEmail.setNeedAuth(true);
					if (attachFileList != null && attachFileList.size() > 0)
					{
						for (int nFileIdx = 0; nFileIdx < attachFileList.size(); nFileIdx ++)
						{
							InteractionFileBean fileBean = attachFileList.get(nFileIdx);
							sendEmail.addFileAffix(fileBean.getSaveFileName(), fileBean.getOrgFileName());
						}
					}
					boolean result = false;
					String logMessage = String.format("account:%s start send email, recevier:%s", 
							this.mailAccount.getAccountID(), mailRecord.getReceiver());
					logger.info(logMessage);
					String sendResultDesc = "";
					result = sendEmail.sendout();
					if (result)
					{
						sendResultDesc = "successed";
					}
					else
					{
						sendResultDesc = "failed";
					}
					logMessage = String.format("account:%s end send email, recevier:%s, result:%s", 
							this.mailAccount.getAccountID(), mailRecord.getReceiver(), sendResultDesc);
					logger.info(logMessage);
					
					mailRecord.getInteractionBean().setProcessTime(new Date());
					mailRecord.getInteractionBean().setProcessBy("system");
					// The count is raised before the retry check, so with retryTimes 3 the first
					// and second failures (counts 1 and 2) reschedule, while the third (count 3)
					// does not.
					mailRecord.setSendTimes(mailRecord.getSendTimes() + 1);
					mailRecord.setSendTime(new Date());
					if (result)
					{
						mailRecord.getInteractionBean().setState("successed");
					}
					else
					{
						mailRecord.getInteractionBean().setState("failed");
						if (mailRecord.getRetryTimes() > 0 && 
							mailRecord.getSendTimes() < mailRecord.getRetryTimes())
						{
							// With a zero or negative interval, the failed record gets no new
							// schedule time.
							if (mailRecord.getRetryInterval() > 0)
							{
						    	// The time zone does not change the result; getTime returns now
						    	// plus the interval as an absolute instant, e.g. 60 seconds later.
						    	Calendar gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
						    	gmtlocal.setTime(new Date());
						    	gmtlocal.add(Calendar.SECOND, mailRecord.getRetryInterval());
								mailRecord.setScheduleTime(gmtlocal.getTime());
							}
						}
					}
					// Saves the state, counts and schedule time, whether the send succeeded or
					// failed.
					emailService.modifySendEmailBean(mailRecord);
				}
			}
			catch (Exception ex)
			{
				logger.error(ex);
			}

			String logMessage = String.format("account:%s enter wait,wait time:%d", this.mailAccount.getAccountID(), config.getLoopTime());
			logger.info(logMessage);
			try
			{
				wait(config.getLoopTime());
			}
			catch(Exception wex)
			{
				break;
			}
		}
	}
}

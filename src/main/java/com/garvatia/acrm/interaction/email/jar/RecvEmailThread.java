/*
 * Polls one account's POP3 mailbox in a loop, stores each new message through the email service
 * and waits loopTime milliseconds between rounds. For each new message it uploads attachments from
 * a recvmail folder under the working directory to the receive FTP server in a per-day folder. It
 * also rewrites inline cid references in the body into download links and trims the sender to a
 * bare address before saving. Messages already in storage or saved this round are collected by ID
 * and deleted from the mailbox when the account keeps no backup. The exit flag together with a
 * notify on this object is what stops the loop.
 */
package com.garvatia.acrm.interaction.email.jar;

import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;
import com.garvatia.acrm.interaction.email.util.RecvEmail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RecvEmailThread implements Runnable {
    private static Logger logger = Logger.getLogger(RecvEmailThread.class.getName());
    private IEmailService emailService = null;
    private EmailAccountBean mailAccount = null;
    /**
     * One FTP client per worker, so workers never share a connection. It is connected again for
     * each attachment and disconnected after each message.
     */
    private FTPUtil ftpUtil = null;
    private EmailConfig config = null;
    private boolean isExitRequired = false;

    public RecvEmailThread(EmailAccountBean mailAccount, EmailConfig config) {
        this.mailAccount = mailAccount;
        this.config = config;
        this.ftpUtil = new FTPUtil();
        this.isExitRequired = false;
    }

    public EmailAccountBean getMailAccount() {
        return this.mailAccount;
    }

    public void setEmailService(IEmailService emailService) {
        this.emailService = emailService;
    }

    /**
     * This only sets the flag, which the loop checks at the top of each round. A worker busy with
     * a round finishes that round first; a waiting one must also be woken by notify.
     */
    public void setIsExitRequired(Boolean isExitRequired) {
        this.isExitRequired = isExitRequired;
    }

    @Override
    synchronized public void run() {
        RecvEmail recvEmail = new RecvEmail();
        while (!this.isExitRequired) {
            Set<RecvEmailBean> recordSet = null;
            try {
                String logMessage = String.format("account:%s start to recv email", new Object[]{this.mailAccount.getAccountID()});
                logger.info(logMessage);
                // A failure here, such as a connection, login or timeout error, is handled below
                // by waiting a full interval and retrying. It does not end the thread.
                recordSet = recvEmail.ReceiveMail(this.mailAccount.getPop3Server(), this.mailAccount.getPop3Port(), this.mailAccount.getUserName(), this.mailAccount.getPassword(), this.mailAccount.getOverTimeLen());
            } catch (Exception ex) {
            	String logMessage;
                logMessage = String.format("account:%s ReceiveMail exception:%s,enter wait,wait time:%d", new Object[]{this.mailAccount.getAccountID(), ex.getMessage(), Long.valueOf(this.config.getLoopTime())});
                logger.info(logMessage);
                try {
                    // wait returns early on notify. An InterruptedException breaks the loop and
                    // ends the thread.
                    wait(this.config.getLoopTime());
                    continue;
                } catch (Exception ex1) {
                    break;
                }
            }
            // In an empty round there is nothing to store or delete, so only the wait follows.
            if ((recordSet == null) || (recordSet.size() == 0)) {
            	String logMessage;
                logMessage = String.format("account:%s no new email found,enter wait,wait time:%d", new Object[]{this.mailAccount.getAccountID(), Long.valueOf(this.config.getLoopTime())});
                logger.info(logMessage);
                try {
                    wait(this.config.getLoopTime());
                    continue;
                } catch (Exception ex1) {
                    break;
                }

            }

            // IDs of messages that are known to be in storage; only these are deleted from the
            // server later. A message whose upload or save fails is left out, stays on the server
            // and is tried again next round.
            List<String> successMailIDList = new ArrayList<String>();
            Iterator<RecvEmailBean> recordIt = recordSet.iterator();
            while (recordIt.hasNext()) {
                try {
                	String createDay;
                    RecvEmailBean record = recordIt.next();
                    record.setAccountID(this.mailAccount.getAccountID());
                    // Duplicates are found by account ID plus mail ID. A message fetched again in
                    // a later round, as happens when mail is kept on the server, is therefore not
                    // stored twice.
                    RecvEmailBean oldRecord = this.emailService.getRecvEmailBeanByMailID(record.getAccountID(), record.getMailID());
                    if (oldRecord != null) {
                        // already stored; still counted as handled so it can be deleted from the server
                        String logMessage = String.format("account:%s email id:%s has exist,from:%s,senddate:%s", new Object[]{this.mailAccount.getAccountID(), record.getMailID(), record.getSender(), DateTimeUtil.convertDateToStr(record.getSendTime())});
                        logger.info(logMessage);
                        successMailIDList.add(record.getMailID());
                    }
                    else {
                        // upload attachments to the ftp server, one folder per creation day
                        createDay = DateTimeUtil.convertDateToStr(record.getInteractionBean().getCreateTime(), "yyyy-MM-dd");
                        boolean bUploadFlag = true;
                        Map<String, InteractionFileBean> attachFileMap = new HashMap<String, InteractionFileBean>();
                        if ((record.getInteractionBean().getInteractionFiles() != null) && (record.getInteractionBean().getInteractionFiles().size() > 0)) {
                            Iterator<InteractionFileBean> iterFiles = record.getInteractionBean().getInteractionFiles().iterator();
                            while (iterFiles.hasNext()) {
                                InteractionFileBean fileBean = iterFiles.next();
                                // The map is keyed by original file name so that the cid lookup
                                // below can find the attachment. Two attachments with the same
                                // original name leave only the last one in the map.
                                attachFileMap.put(fileBean.getOrgFileName(), fileBean);
                                String curPath = System.getProperty("user.dir");
                                String fileSeperator = System.getProperty("file.separator");
                                String savePath = curPath + fileSeperator + "recvmail";
                                // The local path is working dir/recvmail/saved name. It is built
                                // from the saved name before the next lines rewrite that name.
                                String saveFileName = savePath + fileSeperator + fileBean.getSaveFileName();

                                String remoteFileName = createDay + "/" + fileBean.getSaveFileName();
                                // The bean now carries the remote path "day/saved name". That path
                                // is what gets stored and what the download link below uses.
                                fileBean.setSaveFileName(remoteFileName);
                                // A connect failure or a failed upload stops the remaining
                                // attachments and marks the message as unsaved, so it is neither
                                // stored nor deleted this round.
                                if (this.ftpUtil.connect(this.config.getRecvEmailFTPServer(), this.config.getRecvEmailFTPPort(), this.config.getRecvEmailFTPUserName(), this.config.getRecvEmailFTPPassword()) == false) {
                                    String logMessage = String.format("account:%s connect ftp server failed", new Object[]{this.mailAccount.getAccountID()});
                                    logger.info(logMessage);
                                    bUploadFlag = false;
                                    break;
                                }
                                FTPUtil.UploadStatus uploadStatus = this.ftpUtil.upload(saveFileName, remoteFileName);
                                // An existing remote file counts as success, so a message retried
                                // after a partial upload does not fail on files that already went
                                // up.
                                if ((FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus) || (FTPUtil.UploadStatus.Upload_New_File_Success == uploadStatus)) {
                               } else {
                                    String logMessage = String.format("account:%s upload file:%s failed", new Object[]{this.mailAccount.getAccountID(), remoteFileName});
                                    logger.info(logMessage);
                                    bUploadFlag = false;
                                    break;
                                }
                                // The local copy is removed only after its upload succeeded. On
                                // failure it stays for the retry.
                                FileUtil.deleteFile(saveFileName);
                            }

                        }

                        this.ftpUtil.disconnect();
                        if (bUploadFlag != false) {
                            // point inline "cid:" image references at the uploaded attachments
                            String mailContent = record.getMailBody();
                            if (mailContent.contains("cid:")) {
                                String mailContentProcessed = "";
                                int nStartPos = 0;
                                // The pattern matches a double-quoted value that starts with the
                                // word cid, such as "cid:logo.png@part1" in an img src attribute,
                                // including both quotes.
                                Pattern pat = Pattern.compile("\"\\s*\\bcid\\b[^\"]*\"");
                                Matcher mat = pat.matcher(mailContent);
                                while (mat.find()) {
                                    int i = mat.start();
                                    int j = mat.end();
                                    String cidTag = mailContent.substring(i, j);
                                    // For example, "cid:logo.png@part1" becomes logo.png@part1"
                                    // here, and the text before @ gives logo.png. Without an @,
                                    // the text before the closing quote is used, so "cid:logo.png"
                                    // also gives logo.png.
                                    cidTag = cidTag.replace("\"cid:", "");
                                    String orgFileName = cidTag;
                                    int nPos = cidTag.indexOf("@");
                                    if (nPos >= 0) {
                                        orgFileName = cidTag.substring(0, nPos);
                                    } else {
                                        nPos = cidTag.indexOf("\"");
                                        if (nPos >= 0) {
                                        	orgFileName = cidTag.substring(0, nPos);
                                        }
                                        
                                    }
                                    // A known attachment replaces the whole quoted value with a
                                    // space and a quoted "../download/" link to its remote path.
                                    // It is also typed as inline before the record is saved. An
                                    // unknown name replaces the quoted value with the bare name,
                                    // without quotes.
                                    InteractionFileBean fileBean = attachFileMap.get(orgFileName);
                                    if (fileBean != null) {
                                        String imagSrc = "\"../download/" + fileBean.getSaveFileName() + "\"";
                                        mailContentProcessed = mailContentProcessed + mailContent.substring(nStartPos, i) + " " + imagSrc;
                                        fileBean.setFileType(InteractionConstants.FILE_TYPE_MAIL_INLINE);
                                        
                                    }
                                    else{
                                    	mailContentProcessed = mailContentProcessed + mailContent.substring(nStartPos, i) + orgFileName;                                    	
                                    }
                                    

                                    // Text between matches is copied unchanged. nStartPos marks
                                    // the end of the last match, so the tail after it is appended
                                    // once after the loop.
                                    nStartPos = j;
                                }
                                mailContentProcessed = mailContentProcessed + mailContent.substring(nStartPos);
                                
                                mailContent = mailContentProcessed;
                                record.setMailBody(mailContent);
                                
                            }

                            // keep only the address between "<" and ">"
                            String sendAddr = record.getSender();
                            String pureSendAddr = sendAddr;
                            int nStartPos = sendAddr.indexOf("<");
                            int nEndPos = sendAddr.indexOf(">");
                            if ((nStartPos >= 0) && (nEndPos >= 0))
                                pureSendAddr = sendAddr.substring(nStartPos + 1, nEndPos).trim();
                            record.setSender(pureSendAddr);
                            this.emailService.addRecvEmailBean(record);
                            successMailIDList.add(record.getMailID());
                        }
                    }
                } catch (Exception ex) {
                    String logMessage = String.format("account:%s save recv mail failed,error:%s", new Object[]{this.mailAccount.getAccountID(), ex.getMessage()});
                    logger.info(logMessage);
                    logger.error(ex);
                }

            }

            // A backup time of zero or less means mail is not kept on the server, so handled
            // messages are deleted by ID over a new POP3 connection. With a positive value they
            // stay on the server and the duplicate check skips them next round. This code is
            // outside any catch, so a null backup time or an exception from deleteMail ends the
            // thread.
            if ((this.mailAccount.getBakTimeLen().intValue() <= 0) && (successMailIDList != null) && (successMailIDList.size() > 0)) {
                String logMessage = String.format("account:%s start to delete email", new Object[]{this.mailAccount.getAccountID()});
                logger.info(logMessage);
                recvEmail.deleteMail(this.mailAccount.getPop3Server(), this.mailAccount.getPop3Port(), this.mailAccount.getUserName(), this.mailAccount.getPassword(), this.mailAccount.getOverTimeLen(), successMailIDList);
            }

            String logMessage = String.format("account:%s recv mail finish,enter wait,wait time:%d", new Object[]{this.mailAccount.getAccountID(), Long.valueOf(this.config.getLoopTime())});
            logger.info(logMessage);
            try {
                // The same monitor wait as above. A notify from the hook ends it early, and the
                // loop condition then sees the exit flag.
                wait(this.config.getLoopTime());
            } catch (Exception ex1) {
                break;
            }

        }

    }
}

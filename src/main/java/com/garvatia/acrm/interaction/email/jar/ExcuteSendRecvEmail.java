/*
 * Runs the mail service as a standalone program. main builds a Spring context from a classpath XML
 * file and takes the email service and a database converter from it. It then loads the account
 * list and a properties file, and starts a receive worker, a send worker or both for each account
 * according to its state. The constructor must run first, because it registers the shutdown hook
 * and creates the static EmailConfig that main fills. The hook walks the static worker lists built
 * in main, sets each worker's exit flag and wakes it.
 */
package com.garvatia.acrm.interaction.email.jar;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.util.DataBaseConvert;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.service.IEmailService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ExcuteSendRecvEmail {
    private static Logger logger = Logger.getLogger(ExcuteSendRecvEmail.class.getName());
    /**
     * One instance shared by all workers; it exists only after the constructor has run.
     */
    private static EmailConfig config = null;
    private static IEmailService emailService = null;
    private static DataBaseConvert dbConvert = null;
    /**
     * These lists hold the Runnable objects, not the Thread wrappers, because each worker waits on
     * its own monitor and the hook must notify that same object. Both lists stay null when no
     * account is loaded, which the hook checks before walking them.
     */
    private static List<RecvEmailThread> recvThreadList = null;
    private static List<SendEmailThread> sendThreadList = null;

    public ExcuteSendRecvEmail(){
        doShutDownWork();
        config = new EmailConfig();

    }
    
    private void doShutDownWork(){
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run(){
                try{
                    logger.info("system exit");
                    if(recvThreadList != null){
                        for(int iThreadIdx=0;iThreadIdx<recvThreadList.size();iThreadIdx++){
                            RecvEmailThread thread = recvThreadList.get(iThreadIdx);
                            thread.setIsExitRequired(true);
                            // The workers' run methods are synchronized and release the monitor
                            // only inside wait, so this block is entered only while the worker
                            // waits or after it has finished. notify then ends the wait, and the
                            // worker's loop sees the exit flag. The 500 ms sleep is paid per
                            // worker, so three workers add 1.5 s to shutdown.
                            synchronized(thread){
                                thread.notify();
                                sleep(500);
                                logger.info("end recv thread for account:" + thread.getMailAccount().getAccountID());
                            }
                        }
                    }
                    
                    if(sendThreadList != null){
                        for(int iThreadIdx=0;iThreadIdx<sendThreadList.size();iThreadIdx++){
                            SendEmailThread thread = sendThreadList.get(iThreadIdx);
                            thread.setIsExitRequired(true);
                            synchronized(thread){
                                thread.notify();
                                sleep(500);
                                logger.info("end send thread for account:" + thread.getMailAccount().getAccountID());
                            }
                        }
                    }
                    
                }catch (Exception ex){
                    // Any exception, such as an interrupted sleep, ends the walk, and the workers
                    // after it in the lists are not signalled.
                    ex.printStackTrace();
                }
            }
        });
    }    
    
    public static void main(String[] args){
        new ExcuteSendRecvEmail();
        logger.info("email service start");
        
        Properties prop = new Properties();
        
        try{            
            // Missing beans or a bad XML file throw here, before any worker exists, and the outer
            // catch ends main.
            ApplicationContext applicationContext = new FileSystemXmlApplicationContext("classpath:conf/applicationContext_email.xml");
            emailService = (IEmailService) applicationContext.getBean("emailService");
            dbConvert = (DataBaseConvert) applicationContext.getBean("dbConvert");
            SmartCRMAppContext.setDbConvert(dbConvert);
            
            List<EmailAccountBean> accountList = emailService.getMailAccountList(null);
            
            // If the resource is not found, propIn is null and Properties.load throws
            // NullPointerException. The outer catch then ends main without starting any worker.
            InputStream propIn = ExcuteSendRecvEmail.class.getResourceAsStream("/com/garvatia/acrm/interaction/email/jar/email_config.properties");
            try {
                prop.load(propIn);
            } finally {
                if (propIn != null) {
                    propIn.close();
                }
            }
            
            // loop.time is given in seconds; a value of 60 becomes a 60000 ms wait after
            // setLoopTime.
            config.setLoopTime( Long.parseLong(prop.getProperty("loop.time")));
            
            config.setRecvEmailFTPServer(prop.getProperty("recvEmail.ftp.ip"));
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
            // Because this runs before the account loop, the outer catch then skips starting every
            // worker.
            config.setRecvEmailFTPPort( Integer.parseInt(prop.getProperty("recvEmail.ftp.port")));
            config.setRecvEmailFTPUserName(prop.getProperty("recvEmail.ftp.username"));
            config.setRecvEmailFTPPassword(prop.getProperty("recvEmail.ftp.password"));
            
            config.setSendEmailFTPServer(prop.getProperty("sendEmail.ftp.ip"));
            config.setSendEmailFTPPort(Integer.parseInt(prop.getProperty("sendEmail.ftp.port")));
            config.setSendEmailFTPUserName(prop.getProperty("sendEmail.ftp.username"));
            config.setSendEmailFTPPassword(prop.getProperty("sendEmail.ftp.password"));
            config.setSendPoolSize(Integer.parseInt(prop.getProperty("sendEmail.sendpool.size")));
            
            // With a null or empty account list, both worker lists stay null and no thread starts.
            if((accountList != null) && (accountList.size() > 0)){
                recvThreadList = new ArrayList<RecvEmailThread>();
                sendThreadList = new ArrayList<SendEmailThread>();
                for(int i=0;i<accountList.size();i++){
                    EmailAccountBean accountBean = accountList.get(i);
                    try{
                        // An account in the combined state passes both tests and gets two workers,
                        // one for receiving and one for sending. A state matching none of the
                        // three constants gets no worker.
                        if((InteractionConstants.ACCOUNT_STATE_RECV.equals(accountBean.getState())) || (InteractionConstants.ACCOUNT_STATE_RECV_SEND.equals(accountBean.getState()))){
                            logger.info("start recv thread for account:" + accountBean.getAccountID());
                            RecvEmailThread recvThreadClass = new RecvEmailThread(accountBean,config);
                            recvThreadClass.setEmailService(emailService);
                            Thread recvThread = new Thread(recvThreadClass);
                            recvThread.start();
                            // A worker is added only after its thread has started. An exception
                            // while building it leaves it out of the lists the hook signals.
                            recvThreadList.add(recvThreadClass);
                        }
                        
                        if((InteractionConstants.ACCOUNT_STATE_SEND.equals(accountBean.getState())) || (InteractionConstants.ACCOUNT_STATE_RECV_SEND.equals(accountBean.getState()))){
                            logger.info("start send thread for account:" + accountBean.getAccountID());
                            SendEmailThread sendThreadClass = new SendEmailThread(accountBean,config);
                            sendThreadClass.setEmailService(emailService);
                            Thread sendThread = new Thread(sendThreadClass);
                            sendThread.start();
                            sendThreadList.add(sendThreadClass);
                        }                        
                    }catch(Exception e){
                        logger.error(e);
                    }

                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Holds the settings shared by the mail worker threads. These are a polling interval, server,
 * port, user name and password for the FTP server used when sending, the same for the FTP server
 * used when receiving, and a send pool size. The launcher fills one instance from a properties
 * file and hands that same object to every worker, so a later change to it reaches all of them.
 */
package com.garvatia.acrm.interaction.email.jar;

public class EmailConfig {
    /**
     * Polling interval in milliseconds. The default 60*1000 is one minute and applies until
     * setLoopTime replaces it.
     */
    private long loopTime = 60*1000;
    
    private String sendEmailFTPServer = null;
    private Integer sendEmailFTPPort = null;
    private String sendEmailFTPUserName = null;
    private String sendEmailFTPPassword = null;
    /**
     * The boxed Integer fields have no default and stay null until their setter runs.
     */
    private Integer sendPoolSize = null;
    
    private String recvEmailFTPServer = null;
    private Integer recvEmailFTPPort = null;
    private String recvEmailFTPUserName = null;
    private String recvEmailFTPPassword = null;


    public long getLoopTime() {
        return loopTime;
    }
    /**
     * Takes seconds but stores milliseconds, so getLoopTime does not return the value passed in.
     * setLoopTime(30) makes it return 30000, which means callers must pass seconds.
     */
    public void setLoopTime(long loopTime) {
        this.loopTime = loopTime*1000;
    }
    public String getSendEmailFTPServer() {
        return sendEmailFTPServer;
    }
    public void setSendEmailFTPServer(String sendEmailFTPServer) {
        this.sendEmailFTPServer = sendEmailFTPServer;
    }
    public Integer getSendEmailFTPPort() {
        return sendEmailFTPPort;
    }
    public void setSendEmailFTPPort(Integer sendEmailFTPPort) {
        this.sendEmailFTPPort = sendEmailFTPPort;
    }
    public String getSendEmailFTPUserName() {
        return sendEmailFTPUserName;
    }
    public void setSendEmailFTPUserName(String sendEmailFTPUserName) {
        this.sendEmailFTPUserName = sendEmailFTPUserName;
    }
    public String getSendEmailFTPPassword() {
        return sendEmailFTPPassword;
    }
    public void setSendEmailFTPPassword(String sendEmailFTPPassword) {
        this.sendEmailFTPPassword = sendEmailFTPPassword;
    }
    public Integer getSendPoolSize() {
        return sendPoolSize;
    }
    public void setSendPoolSize(Integer sendPoolSize) {
        this.sendPoolSize = sendPoolSize;
    }
    public String getRecvEmailFTPServer() {
        return recvEmailFTPServer;
    }
    public void setRecvEmailFTPServer(String recvEmailFTPServer) {
        this.recvEmailFTPServer = recvEmailFTPServer;
    }
    public Integer getRecvEmailFTPPort() {
        return recvEmailFTPPort;
    }
    public void setRecvEmailFTPPort(Integer recvEmailFTPPort) {
        this.recvEmailFTPPort = recvEmailFTPPort;
    }
    public String getRecvEmailFTPUserName() {
        return recvEmailFTPUserName;
    }
    public void setRecvEmailFTPUserName(String recvEmailFTPUserName) {
        this.recvEmailFTPUserName = recvEmailFTPUserName;
    }
    public String getRecvEmailFTPPassword() {
        return recvEmailFTPPassword;
    }
    public void setRecvEmailFTPPassword(String recvEmailFTPPassword) {
        this.recvEmailFTPPassword = recvEmailFTPPassword;
    }
}

/*
 * Serializable holder for one stored email file: its sequence number, the file's original name,
 * the name it was saved under locally and the name it has on the mail server, each read and
 * written through plain getters and setters.
 */
package com.garvatia.acrm.interaction.email.util;

import java.io.Serializable;

public class EmailFileBean  implements Serializable{
	private static final long serialVersionUID = -4873406277820166818L;	
    private  int   fileSeqNum ;                               //文件序号           
    private  String  orgFileName;                              //原始文件名
    private  String  localSavedFileName;                       //本地保存文件名
    private  String  remoteSavedFileName;                      //邮件服务器上存储
    
    /**
     * Starts every field empty, with sequence number 0 and all three names null, so a fresh bean
     * reports these values until its setters are called.
     */
    public EmailFileBean()
    {
    	fileSeqNum = 0;
    	orgFileName = null;
    	localSavedFileName = null;
    	remoteSavedFileName = null;
    }
	public int getFileSeqNum() {
		return fileSeqNum;
	}
	public void setFileSeqNum(int fileSeqNum) {
		this.fileSeqNum = fileSeqNum;
	}
	public String getOrgFileName() {
		return orgFileName;
	}
	public void setOrgFileName(String orgFileName) {
		this.orgFileName = orgFileName;
	}
	public String getLocalSavedFileName() {
		return localSavedFileName;
	}
	public void setLocalSavedFileName(String localSavedFileName) {
		this.localSavedFileName = localSavedFileName;
	}
	public String getRemoteSavedFileName() {
		return remoteSavedFileName;
	}
	public void setRemoteSavedFileName(String remoteSavedFileName) {
		this.remoteSavedFileName = remoteSavedFileName;
	}

}

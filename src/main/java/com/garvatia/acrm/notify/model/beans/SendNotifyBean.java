/*
 * Holds one sent notification: its title, content, optional attachment name, whether a reply is
 * expected, its status, and who created and last changed it and when. It has no equals or hashCode
 * of its own, so two instances compare by identity.
 */
package com.garvatia.acrm.notify.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 发出的通知（发件箱），以通知ID为主键
 */
public class SendNotifyBean implements Serializable {
	private static final long serialVersionUID = 5716294633120874917L;

	/**
	 * Receipts refer to a notification through this ID.
	 */
	private String notifyID = null;	//通知ID
	private String notifyTitle = null;	//标题
	private String notifyContent = null;	//内容
	private String notifyFile = null;	//附件（FTP上的文件名）
	private String needReply = null;	//是否需要回复(0/1)
	/**
	 * The recipient search shows a notification only while this is "1".
	 */
	private String status = null;	//状态：1有效，0无效
	/**
	 * Serves as the send time: both searches filter on it and list newest first by it.
	 */
	private Date createTime = null;	//发送时间
	/**
	 * The sender filter of the sent-notification search matches this field.
	 */
	private String createBy = null;	//发送人
	private Date updateTime = null;	//更新时间
	private String updateBy = null;	//更新人

	public String getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(String notifyID) {
		this.notifyID = notifyID;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getNotifyFile() {
		return notifyFile;
	}

	public void setNotifyFile(String notifyFile) {
		this.notifyFile = notifyFile;
	}

	public String getNeedReply() {
		return needReply;
	}

	public void setNeedReply(String needReply) {
		this.needReply = needReply;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
}

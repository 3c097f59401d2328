/*
 * Holds one recipient's receipt of a notification: how often and when it was read, and whether and
 * how it was answered. Its identity is the pair notifyID and userID, used by both equals and
 * hashCode; sendNotify is carried alongside and takes no part in identity.
 */
package com.garvatia.acrm.notify.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 收到的通知（收件箱），通知ID与收件人ID为联合主键
 */
public class RecvNotifyBean implements Serializable {
	private static final long serialVersionUID = -8802135764203618290L;

	private String notifyID = null;	//通知ID
	private String userID = null;	//收件人ID
	/**
	 * Starts at 0, so a new receipt matches the unread filter readCount=0 in the recipient search.
	 */
	private Integer readCount = 0;	//阅读次数
	private Date firstReadTime = null;	//首次阅读时间
	private Date recentReadTime = null;	//最近阅读时间
	private String isReplied = "0";	//是否已回复(0/1)
	private Date replyTime = null;	//回复时间
	private String replyContent = null;	//回复内容
	/**
	 * Left null by both constructors; the recipient search fills it from the same query row.
	 */
	private SendNotifyBean sendNotify = null;	//所属的通知（辅助属性，查询收件箱时填充）

	public RecvNotifyBean() {
	}

	public RecvNotifyBean(String notifyID, String userID) {
		this.notifyID = notifyID;
		this.userID = userID;
	}

	/** 联合主键相等即为同一条收件记录 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RecvNotifyBean)) {
			return false;
		}
		RecvNotifyBean other = (RecvNotifyBean) obj;
		// Two null IDs count as equal, so two beans built with the no-argument constructor are
		// equal until their IDs are set.
		return (notifyID == null ? other.notifyID == null : notifyID.equals(other.notifyID))
				&& (userID == null ? other.userID == null : userID.equals(other.userID));
	}

	@Override
	public int hashCode() {
		// Combines both IDs as the notifyID hash times 31 plus the userID hash, with 0 for a null;
		// notifyID "a" (97) and userID "b" (98) give 97 * 31 + 98 = 3105.
		return (notifyID == null ? 0 : notifyID.hashCode()) * 31 + (userID == null ? 0 : userID.hashCode());
	}

	public String getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(String notifyID) {
		this.notifyID = notifyID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Integer getReadCount() {
		return readCount;
	}

	public void setReadCount(Integer readCount) {
		this.readCount = readCount;
	}

	public Date getFirstReadTime() {
		return firstReadTime;
	}

	public void setFirstReadTime(Date firstReadTime) {
		this.firstReadTime = firstReadTime;
	}

	public Date getRecentReadTime() {
		return recentReadTime;
	}

	public void setRecentReadTime(Date recentReadTime) {
		this.recentReadTime = recentReadTime;
	}

	public String getIsReplied() {
		return isReplied;
	}

	public void setIsReplied(String isReplied) {
		this.isReplied = isReplied;
	}

	public Date getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Date replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public SendNotifyBean getSendNotify() {
		return sendNotify;
	}

	public void setSendNotify(SendNotifyBean sendNotify) {
		this.sendNotify = sendNotify;
	}
}

/*
 * Declares the storage operations for notifications, kept as two kinds of record: one sent
 * notification per notifyID, and one receipt per notifyID and recipient userID. Sent notifications
 * are added, updated, fetched by ID and searched, while receipts are added, updated, fetched
 * singly and listed per recipient or per notification.
 */
package com.garvatia.acrm.notify.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.model.beans.SendNotifyBean;

import java.util.Date;
import java.util.List;

/**
 * 通知的存取接口
 */
public interface INotifyDaoHibernate {
	public void addSendNotify(SendNotifyBean sendBean) throws Exception;

	public void updateSendNotify(SendNotifyBean sendBean) throws Exception;

	/**
	 * Fetches one sent notification by its ID.
	 */
	public SendNotifyBean getSendNotify(String notifyID) throws Exception;

	/**
	 * 查询发件箱，空条件不参与过滤
	 */
	public List<SendNotifyBean> getSendNotifyList(Date sendTimeFrom, Date sendTimeTo, String status, String sender) throws Exception;

	public void addRecvNotify(RecvNotifyBean recvBean) throws Exception;

	public void updateRecvNotify(RecvNotifyBean recvBean) throws Exception;

	/**
	 * 取收件人的一条有效通知，附带所属的通知；没有时返回null
	 */
	public RecvNotifyBean getRecvNotify(String notifyID, String userID) throws Exception;

	/**
	 * 查询收件人的有效通知（附带所属的通知），按发送时间倒序；pager不为空时分页
	 */
	public List<RecvNotifyBean> getRecvNotifyList(String userID, Date sendTimeFrom, Date sendTimeTo, String isHaveRead, Pager pager) throws Exception;

	/**
	 * 查询一条通知的所有收件记录
	 */
	public List<RecvNotifyBean> getRecvNotifyList(String notifyID) throws Exception;
}

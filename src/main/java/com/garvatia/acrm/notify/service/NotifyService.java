/*
 * Sits between callers and the notification DAO: it turns time-range text into dates, expands one
 * sent notification into one receipt per distinct recipient, and otherwise passes calls straight
 * through. Each method wraps its work the same way, logging any failure and rethrowing a new
 * Exception that carries only the original message.
 */
package com.garvatia.acrm.notify.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.notify.dao.INotifyDaoHibernate;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.model.beans.SendNotifyBean;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 通知服务。每个方法记录失败并以新的Exception抛出。
 */
public class NotifyService implements INotifyService {
	/**
	 * Time-range arguments must be text in this pattern.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final Logger logger = Logger.getLogger(NotifyService.class.getName());

	/**
	 * Injected through the setter and must be set before any service method is called.
	 */
	private INotifyDaoHibernate notifyDaoHibernate = null;

	public INotifyDaoHibernate getNotifyDaoHibernate() {
		return notifyDaoHibernate;
	}

	public void setNotifyDaoHibernate(INotifyDaoHibernate notifyDaoHibernate) {
		this.notifyDaoHibernate = notifyDaoHibernate;
	}

	@Override
	public void addSendNotify(SendNotifyBean sendBean, List<String> userIDList) throws Exception {
		try {
			// The sent notification is saved first, and its notifyID is read from it afterwards
			// for every receipt.
			notifyDaoHibernate.addSendNotify(sendBean);
			// 每个收件人只收一份，空ID忽略
			Set<String> userIDs = new LinkedHashSet<String>();
			// A null list saves the notification with no receipts.
			if (userIDList != null) {
				for (String userID : userIDList) {
					if (!Tools.isBlank(userID)) {
						// Trimming before adding to the ordered set merges repeats: "u1", " u1 "
						// and "u2" give receipts for u1 and u2 only, in first-seen order.
						userIDs.add(userID.trim());
					}
				}
			}
			for (String userID : userIDs) {
				notifyDaoHibernate.addRecvNotify(new RecvNotifyBean(sendBean.getNotifyID(), userID));
			}
		} catch (Exception ex) {
			logger.error(ex);
			// The new Exception keeps the message but not the original's type or cause.
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void updateSendNotify(SendNotifyBean sendBean) throws Exception {
		try {
			notifyDaoHibernate.updateSendNotify(sendBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public SendNotifyBean getSendNotify(String notifyID) throws Exception {
		try {
			return notifyDaoHibernate.getSendNotify(notifyID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<SendNotifyBean> getSendNotifyList(String sendTimeFrom, String sendTimeTo, String status, String sender) throws Exception {
		try {
			return notifyDaoHibernate.getSendNotifyList(toDate(sendTimeFrom), toDate(sendTimeTo), status, sender);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<RecvNotifyBean> getRecvNotifyList(String userID, String sendTimeFrom, String sendTimeTo, String isHaveRead, Pager pager) throws Exception {
		try {
			return notifyDaoHibernate.getRecvNotifyList(userID, toDate(sendTimeFrom), toDate(sendTimeTo), isHaveRead, pager);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<RecvNotifyBean> getRecvNotifyList(String notifyID) throws Exception {
		try {
			return notifyDaoHibernate.getRecvNotifyList(notifyID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public RecvNotifyBean getRecvNotify(String notifyID, String userID) throws Exception {
		try {
			return notifyDaoHibernate.getRecvNotify(notifyID, userID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public void updateRecvNotify(RecvNotifyBean recvBean) throws Exception {
		try {
			notifyDaoHibernate.updateRecvNotify(recvBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex.getMessage());
		}
	}

	/** 空值不过滤 */
	private static Date toDate(String time) {
		// A blank argument becomes null, which the DAO reads as no bound on that side of the
		// range.
		return Tools.isBlank(time) ? null : DateTimeUtil.convertStrToDate(time, TIME_FORMAT);
	}
}

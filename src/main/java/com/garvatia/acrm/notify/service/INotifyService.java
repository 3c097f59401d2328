package com.garvatia.acrm.notify.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.model.beans.SendNotifyBean;

import java.util.List;

/**
 * 通知服务：发出通知，并投递到每个收件人的收件箱
 */
public interface INotifyService {
	/**
	 * 保存通知，并为每个收件人生成一条收件记录
	 * @param sendBean-通知
	 * @param userIDList-收件人ID列表
	 */
	public void addSendNotify(SendNotifyBean sendBean, List<String> userIDList) throws Exception;

	public void updateSendNotify(SendNotifyBean sendBean) throws Exception;

	public SendNotifyBean getSendNotify(String notifyID) throws Exception;

	/**
	 * 查询发件箱
	 * @param sendTimeFrom-发送时间(起始值，yyyy-MM-dd HH:mm:ss)
	 * @param sendTimeTo-发送时间(终止值，yyyy-MM-dd HH:mm:ss)
	 * @param status-状态，为空时不过滤
	 * @param sender-发送人，为空时不过滤
	 */
	public List<SendNotifyBean> getSendNotifyList(String sendTimeFrom, String sendTimeTo, String status, String sender) throws Exception;

	/**
	 * 查询收件箱中的有效通知
	 * @param userID-收件人ID
	 * @param sendTimeFrom-发送时间(起始值，yyyy-MM-dd HH:mm:ss)，为空时不过滤
	 * @param sendTimeTo-发送时间(终止值，yyyy-MM-dd HH:mm:ss)，为空时不过滤
	 * @param isHaveRead-1:已读，0:未读，其他不过滤
	 * @param pager-分页信息，为空时不分页
	 */
	public List<RecvNotifyBean> getRecvNotifyList(String userID, String sendTimeFrom, String sendTimeTo, String isHaveRead, Pager pager) throws Exception;

	/**
	 * 查询一条通知的所有收件记录
	 */
	public List<RecvNotifyBean> getRecvNotifyList(String notifyID) throws Exception;

	/**
	 * 取收件人收到的一条有效通知
	 */
	public RecvNotifyBean getRecvNotify(String notifyID, String userID) throws Exception;

	public void updateRecvNotify(RecvNotifyBean recvBean) throws Exception;
}

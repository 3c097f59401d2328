/*
 * Stores notifications through Hibernate: sent notifications and receipts are saved and updated
 * directly, and searches build HQL from only the conditions supplied. Every recipient-side read
 * goes through findRecv, which joins each receipt to its sent notification, keeps only those with
 * status '1', orders by send time newest first and can page the result. Callers pass extra HQL
 * conditions as text and their values in a map, which findRecv completes with the user ID.
 */
package com.garvatia.acrm.notify.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.notify.model.beans.RecvNotifyBean;
import com.garvatia.acrm.notify.model.beans.SendNotifyBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class NotifyDaoHibernate extends HibernateDaoSupport implements INotifyDaoHibernate {

	public void addSendNotify(SendNotifyBean sendBean) throws Exception {
		getHibernateTemplate().save(sendBean);
	}

	public void updateSendNotify(SendNotifyBean sendBean) throws Exception {
		getHibernateTemplate().update(sendBean);
	}

	public SendNotifyBean getSendNotify(String notifyID) throws Exception {
		// HibernateTemplate.get returns null when no row has this ID.
		return getHibernateTemplate().get(SendNotifyBean.class, notifyID);
	}

	@SuppressWarnings("unchecked")
	public List<SendNotifyBean> getSendNotifyList(Date sendTimeFrom, Date sendTimeTo, String status, String sender) throws Exception {
		// The 1=1 lets each optional condition start with 'and'; given only a start time and
		// status '1', the query is: from SendNotifyBean s where 1=1 and s.createTime>=:timeFrom
		// and s.status=:status order by s.createTime desc.
		StringBuilder hql = new StringBuilder("from SendNotifyBean s where 1=1");
		Map<String, Object> params = new HashMap<String, Object>();
		if (sendTimeFrom != null) {
			hql.append(" and s.createTime>=:timeFrom");
			params.put("timeFrom", sendTimeFrom);
		}
		if (sendTimeTo != null) {
			hql.append(" and s.createTime<=:timeTo");
			params.put("timeTo", sendTimeTo);
		}
		if (!Tools.isBlank(status)) {
			hql.append(" and s.status=:status");
			params.put("status", status);
		}
		if (!Tools.isBlank(sender)) {
			hql.append(" and s.createBy=:sender");
			params.put("sender", sender);
		}
		hql.append(" order by s.createTime desc");
		// The names and values arrays line up because both come from views of the same unchanged
		// HashMap, which iterate in the same order.
		return getHibernateTemplate().findByNamedParam(hql.toString(),
				params.keySet().toArray(new String[0]), params.values().toArray());
	}

	public void addRecvNotify(RecvNotifyBean recvBean) throws Exception {
		getHibernateTemplate().save(recvBean);
	}

	public void updateRecvNotify(RecvNotifyBean recvBean) throws Exception {
		getHibernateTemplate().update(recvBean);
	}

	public RecvNotifyBean getRecvNotify(String notifyID, String userID) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notifyID", notifyID);
		List<RecvNotifyBean> list = findRecv(userID, " and r.notifyID=:notifyID", params, null);
		// Takes the first matching row; a receipt whose notification does not have status '1'
		// gives null even though the receipt row exists.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<RecvNotifyBean> getRecvNotifyList(String userID, Date sendTimeFrom, Date sendTimeTo, String isHaveRead, Pager pager) throws Exception {
		StringBuilder limit = new StringBuilder();
		Map<String, Object> params = new HashMap<String, Object>();
		if (sendTimeFrom != null) {
			limit.append(" and s.createTime>=:timeFrom");
			params.put("timeFrom", sendTimeFrom);
		}
		if (sendTimeTo != null) {
			limit.append(" and s.createTime<=:timeTo");
			params.put("timeTo", sendTimeTo);
		}
		// 1: 已读，0: 未读，其他值不过滤
		if ("1".equals(isHaveRead)) {
			limit.append(" and r.readCount>0");
		} else if ("0".equals(isHaveRead)) {
			limit.append(" and r.readCount=0");
		}
		return findRecv(userID, limit.toString(), params, pager);
	}

	@SuppressWarnings("unchecked")
	public List<RecvNotifyBean> getRecvNotifyList(String notifyID) throws Exception {
		// Lists every receipt of the notification regardless of its status; sendNotify is not
		// filled in here.
		return getHibernateTemplate().find("from RecvNotifyBean r where r.notifyID=? order by r.userID", notifyID);
	}

	/**
	 * 查询收件人的有效通知（通知状态为1），每条收件记录附带所属的通知
	 */
	@SuppressWarnings("unchecked")
	private List<RecvNotifyBean> findRecv(final String userID, final String limit, final Map<String, Object> params,
			final Pager pager) {
		return getHibernateTemplate().execute(new HibernateCallback<List<RecvNotifyBean>>() {
			public List<RecvNotifyBean> doInHibernate(Session session) throws HibernateException {
				String from = " from RecvNotifyBean r, SendNotifyBean s where r.notifyID=s.notifyID"
						+ " and r.userID=:userID and s.status='1'" + limit;
				params.put("userID", userID);
				if (pager != null) {
					// The total is counted first, over the same join and conditions but without
					// order or paging.
					Query countQuery = session.createQuery("select count(*)" + from);
					countQuery.setProperties(params);
					pager.setTotalRows(((Number) countQuery.uniqueResult()).intValue());
				}
				Query query = session.createQuery("select r, s" + from + " order by s.createTime desc");
				query.setProperties(params);
				if (pager != null) {
					// Skips getStartRow() rows and returns at most getPageSize(); with a start row
					// of 20 and a page size of 10, rows 21 to 30 of the ordered result come back.
					query.setFirstResult(pager.getStartRow());
					query.setMaxResults(pager.getPageSize());
				}
				List<Object[]> rows = query.list();
				List<RecvNotifyBean> retList = new ArrayList<RecvNotifyBean>(rows.size());
				for (Object[] row : rows) {
					RecvNotifyBean recvBean = (RecvNotifyBean) row[0];
					// Each row holds r and s in select order; attaching s lets callers read a
					// receipt and its notification from one query.
					recvBean.setSendNotify((SendNotifyBean) row[1]);
					retList.add(recvBean);
				}
				return retList;
			}
		});
	}
}

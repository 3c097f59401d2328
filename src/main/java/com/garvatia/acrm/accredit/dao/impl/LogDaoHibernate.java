/*
 * Reads and writes access log records through Hibernate. The date-range query opens and closes its
 * own session, single-record reads and saves go through the Spring HibernateTemplate, and
 * forceLogoutAll runs one bulk HQL update. Open sessions are picked out by logoutType, which is
 * compared with Constants.LOGOUT_TYPE_NULL in two queries and with the literal 'N' in the other
 * two.
 */
package com.garvatia.acrm.accredit.dao.impl;

import com.garvatia.acrm.accredit.dao.iface.ILogDaoHibernate;
import com.garvatia.acrm.accredit.model.beans.AccessLogBean;
import com.garvatia.acrm.commons.Constants;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class LogDaoHibernate extends HibernateDaoSupport implements ILogDaoHibernate { 
	
	/**
	 * Returns null, not an empty list, when the query throws; the stack trace is printed and the
	 * session closed first. A non-null sUserID, even an empty one, adds the user filter.
	 */
	public List<AccessLogBean> getAccessLog(String sUserID, Date startTime, Date endTime) {
		String strSql = "from AccessLogBean as o where o.loginTime between :startTime and :endTime";
        if (sUserID != null) {
        	strSql += " and o.userID=:userID";
        }
        strSql += " and o.logoutType='" + Constants.LOGOUT_TYPE_NULL + "'";
        Session session = this.getSession();
        try {
            Query query = session.createQuery(strSql);
            query.setTimestamp("startTime", startTime);
            query.setTimestamp("endTime", endTime);
            if (sUserID != null) {
                query.setString("userID", sUserID);
            }
            List<AccessLogBean> retList =query.list();
            session.close();
            return retList;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                session.close();
            } catch (Exception ex2) {}
        }
        return null;
	}

	public AccessLogBean getAccessLog(String logID) {
		return this.getHibernateTemplate().get(AccessLogBean.class, logID);
	}
	
	public void addAccessLog(AccessLogBean logBean){
		this.getHibernateTemplate().save(logBean);
	}
	
	public void updateAccessLog(AccessLogBean logBean){
		this.getHibernateTemplate().update(logBean);
	}

	public List<AccessLogBean> getAllActiveAccessLog() {
		String sql = "FROM AccessLogBean as o where o.logoutType='N'";
		return this.getHibernateTemplate().find(sql);
	}
	
	/**
	 * 查询未登出用户活动列表
	 * @return
	 */
	public List<AccessLogBean> getActiveAccessLog(String sUserID){
		String sql = "FROM AccessLogBean as o where 1=1 ";
		// Unlike the range query, an empty string counts as no user here, so "" returns every open
		// session.
		boolean hasUser = sUserID != null && sUserID.length()>0;
		if(hasUser){
			sql +=" and o.userID=?";
		}
		sql +=" and o.logoutType='"+Constants.LOGOUT_TYPE_NULL+"'";
		if(hasUser){
			return this.getHibernateTemplate().find(sql, sUserID);
		}
		return this.getHibernateTemplate().find(sql);
	}
	
	/**
	 * 把所有未登出用户全部强制登出
	 * @throws Exception
	 */
	public void forceLogoutAll() throws Exception{
		Session session = null;
		Query query = null;
		try{
			session = this.getSession();
			String hqlUpdate = "update AccessLogBean set logoutTime=:logoutTime,logoutType=:logoutType where logoutType='N'";
			query = session.createQuery(hqlUpdate);
			// Every matching row gets the same timestamp, taken once when the parameter is bound.
			query.setTimestamp("logoutTime",new java.util.Date());
			query.setString("logoutType", Constants.LOGOUT_TYPE_SYS_RESTART);
			query.executeUpdate();
			
			query = null;
			session.close();
		}catch(Exception ex){
			if(session != null)session.close();
			// The session is closed before rethrowing, and the original failure is kept as the
			// cause of the new exception.
			throw new Exception(ex);
		}
	}
	
}

package com.garvatia.acrm.accredit.dao.iface;

import com.garvatia.acrm.accredit.model.beans.AccessLogBean;

/**
 * Only forceLogoutAll declares a checked exception. The range query in the implementation reports
 * failure by returning null.
 */
public interface ILogDaoHibernate { 
	/**
	 * 查询指定日期的登录日志列表
	 * @param sUserID 用户ID，指定查询的用户ID，null时查询所有用户的日志
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return
	 */
	public java.util.List<AccessLogBean> getAccessLog(String sUserID, java.util.Date startTime, java.util.Date endTime);
	/**
	 * 根据主键查询登录日志
	 * @param logID 登录日志ID
	 * @return
	 */
	public AccessLogBean getAccessLog(String logID);
	/**
	 * 保存登录日志
	 * @param bean
	 */
	public void addAccessLog(AccessLogBean bean);
	
	/**
	 * 更新登录日志
	 * @param bean
	 */
	public void updateAccessLog(AccessLogBean bean);
	/**
	 * 查询所有未登出用户活动列表
	 * @return
	 */
	public java.util.List<AccessLogBean> getAllActiveAccessLog();
	/**
	 * 查询未登出用户活动列表
	 * @return
	 */
	public java.util.List<AccessLogBean> getActiveAccessLog(String sUserID);
	
	/**
	 * 把所有未登出用户全部强制登出
	 * @throws Exception
	 */
	public void forceLogoutAll() throws Exception;
	
}

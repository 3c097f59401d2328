/*
 * Access-log service that hands every call to the injected ILogDaoHibernate and adds two
 * behaviours of its own. addAccessLog fills in a missing log ID from the sequence service before
 * saving, and forceLogoutAll logs any failure instead of rethrowing it. Both collaborators start
 * null and must be set through their setters before any service method is used, or the calls throw
 * NullPointerException.
 */
package com.garvatia.acrm.accredit.services.impl;

import com.garvatia.acrm.accredit.dao.iface.ILogDaoHibernate;
import com.garvatia.acrm.accredit.model.beans.AccessLogBean;
import com.garvatia.acrm.accredit.services.iface.ILogService;
import com.garvatia.acrm.commons.sequence.ISequenceService;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 日志服务
 */
public class LogService implements ILogService {
	/**
	 * 日志服务
	 */
	Logger logger = Logger.getLogger(LogService.class);
	/**
	 * 日志数据存储接口
	 */
	private ILogDaoHibernate logDaoHibernate = null;
	/**
	 * 动态序列服务
	 */
	private ISequenceService sequenceService = null;


	public ILogDaoHibernate getLogDaoHibernate() {
		return logDaoHibernate;
	}

	public void setLogDaoHibernate(ILogDaoHibernate logDaoHibernate) {
		this.logDaoHibernate = logDaoHibernate;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * 获取日志列表
	 *
	 * @param userID    用户标识
	 * @param startTime 开始时间
	 * @param endTime   停止时间
	 * @return 日志列表
	 */
	@Override
	public List<AccessLogBean> getAccessLog(String userID, Date startTime,
			Date endTime) {
		return logDaoHibernate.getAccessLog(userID, startTime, endTime);
	}

	@Override
	public AccessLogBean getAccessLog(String logID) {
		return logDaoHibernate.getAccessLog(logID);
	}

	/**
	 * 记录用户登录日志
	 */
	@Override
	public void addAccessLog(AccessLogBean logBean) throws Exception {
		// An ID supplied by the caller is kept. Only a null ID is replaced with a new value from
		// the TBL_SYS_ACCESS_LOG sequence before the entry goes to the DAO.
		if (logBean.getLogID()== null) {
			logBean.setLogID(sequenceService.getNewSeq("TBL_SYS_ACCESS_LOG", 1));
		}
		logDaoHibernate.addAccessLog(logBean);
	}

	/**
	 * 更新用户日志
	 */
	@Override
	public void updateAccessLog(AccessLogBean logBean) {
		logDaoHibernate.updateAccessLog(logBean);
	}

	/**
	 * 获取当前在线用户
	 */
	@Override
	public List<AccessLogBean> getActiveAccessLog(String userID) {
		return logDaoHibernate.getActiveAccessLog(userID);
	}

	/**
	 * 获取所有在线用户
	 */
	@Override
	public List<AccessLogBean> getAllActiveAccessLog() {
		return logDaoHibernate.getAllActiveAccessLog();
	}

	/**
	 * 强制所有用户退出
	 */
	@Override
	public void forceLogoutAll() {
		// Errors are logged and not rethrown, so a caller cannot tell from this method whether the
		// logout succeeded.
		try {
			logDaoHibernate.forceLogoutAll();
		}catch(Exception ex){
			logger.error(ex);
		}
	}

}

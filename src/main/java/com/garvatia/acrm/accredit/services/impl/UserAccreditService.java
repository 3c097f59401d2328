/*
 * User-record service that forwards each password-history and login-failure call unchanged to the
 * injected IAccreditDaoHibernate, with no checks or changes of its own. The DAO field starts null,
 * so setAccreditDaoHibernate must run before any other method. Any exception from the DAO reaches
 * the caller.
 */
package com.garvatia.acrm.accredit.services.impl;

import com.garvatia.acrm.accredit.dao.iface.IAccreditDaoHibernate;
import com.garvatia.acrm.accredit.model.beans.UserLoginFailedBean;
import com.garvatia.acrm.accredit.model.beans.UserPassLogBean;
import com.garvatia.acrm.accredit.services.iface.IUserAccreditService;

import java.util.List;

import org.apache.log4j.Logger;

public class UserAccreditService implements IUserAccreditService {
	/**
	 * 日志服务
	 */
	Logger logger = Logger.getLogger(UserAccreditService.class);
	
	/**
	 * 数据库访问hibernate实现类
	 */
	private IAccreditDaoHibernate accreditDaoHibernate = null;

	public IAccreditDaoHibernate getAccreditDaoHibernate() {
		return accreditDaoHibernate;
	}

	public void setAccreditDaoHibernate(
			IAccreditDaoHibernate accreditDaoHibernate) {
		this.accreditDaoHibernate = accreditDaoHibernate;
	}	
	@Override
	public List<UserPassLogBean> getUserPassLogList(String userID) throws Exception {
		return accreditDaoHibernate.getUserPassLogList(userID);
	}

	@Override
	public void addUserPassLog(UserPassLogBean userPassLogBean)
			throws Exception {
		accreditDaoHibernate.addUserPassLog(userPassLogBean);
		
	}

	@Override
	public List<UserLoginFailedBean> getUserLoginFailedList(String userID)
			throws Exception {
		return accreditDaoHibernate.getUserLoginFailedList(userID);
	}

	@Override
	public void addUserLoginFailed(UserLoginFailedBean userLoginFaileBean)
			throws Exception {
		accreditDaoHibernate.addUserLoginFailed(userLoginFaileBean);
		
	}

	@Override
	public void deleteUserLoginFailed(String userID) throws Exception {
		// The two lookups and this delete use only the user ID as the key, while the two add
		// methods take a whole bean.
		accreditDaoHibernate.deleteUserLoginFailed(userID);
		
	}

}

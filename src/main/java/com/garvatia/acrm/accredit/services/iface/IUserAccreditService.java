/*
 * Declares two per-user record sets: a password history that can be listed and appended to, and a
 * login-failure log that can be listed, appended to and cleared for one user. Every method throws
 * Exception.
 */
package com.garvatia.acrm.accredit.services.iface;

import com.garvatia.acrm.accredit.model.beans.UserLoginFailedBean;
import com.garvatia.acrm.accredit.model.beans.UserPassLogBean;

import java.util.List;

public interface IUserAccreditService {
    /**
     * 用户密码记录
     */
    public List<UserPassLogBean> getUserPassLogList(String userID) throws Exception;
    public void addUserPassLog(UserPassLogBean userPassLogBean) throws Exception;
    /**
     * 用户登陆失败记录
     */
    public List<UserLoginFailedBean> getUserLoginFailedList(String userID) throws Exception;
    public void addUserLoginFailed(UserLoginFailedBean userLoginFaileBean) throws Exception;
    public void deleteUserLoginFailed(String userID) throws Exception;

}

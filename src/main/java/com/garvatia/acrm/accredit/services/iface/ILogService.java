/*
 * Declares access-log operations: lookups by user and time range or by log ID, adding and updating
 * entries, listing active entries for one user or for all, and forceLogoutAll. Only addAccessLog
 * declares a checked exception.
 */
package com.garvatia.acrm.accredit.services.iface;

import com.garvatia.acrm.accredit.model.beans.AccessLogBean;

import java.util.Date;
import java.util.List;

public interface ILogService {

    /**
     * 获取日志
     */
    public List<AccessLogBean> getAccessLog(String userID, Date startTime, Date endTime);

    public AccessLogBean getAccessLog(String logID);

    public void addAccessLog(AccessLogBean logBean) throws Exception;

    public void updateAccessLog(AccessLogBean logBean);

    /**
     * 获取当前在线用户列表
     */
    public List<AccessLogBean> getActiveAccessLog(String userID);

    /**
     * 获取所有在线用户
     */
    public List<AccessLogBean> getAllActiveAccessLog();

    public void forceLogoutAll();
}

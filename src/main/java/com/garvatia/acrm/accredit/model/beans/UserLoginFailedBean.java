/*
 * Records one failed login attempt: its ID, the user ID that was entered, the time of the attempt
 * and the client IP. It has only getters and setters and no checks.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户登录失败记录，对应业务表：TBL_SYS_USER_LOGIN_FAILED
 */
public class UserLoginFailedBean implements Serializable {

    private static final long serialVersionUID = 2795061873154128830L;

    /**
     * This is a Long rather than a long, so it is null until set, and unboxing it before then
     * throws.
     */
    private Long loginFailedId;
    private String userID;
    private Date loginDate;
    private String loginIP;

    public Long getLoginFailedId() {
        return loginFailedId;
    }

    public void setLoginFailedId(Long loginFailedId) {
        this.loginFailedId = loginFailedId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Date loginDate) {
        this.loginDate = loginDate;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}

/*
 * Carries one row of the user access log: who logged in, from which IP address and when, and when
 * and how the session ended, including who forced it. It has only plain getters and setters with
 * no checks, and every field starts as null.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户访问日志，对应业务表：TBL_SYS_ACCESS_LOG
 */
public class AccessLogBean implements Serializable {

    /**
     * Java serialization compares this value, so keeping it fixed lets stored instances still
     * deserialize after the class is recompiled.
     */
    private static final long serialVersionUID = -1482735098218863531L;

    private String logID;
    private String userID;
    private Date loginTime;
    private String loginIP;
    private Date logoutTime;
    /** N：在线；0：登出；1：被强制登出；2：全部强制登出；3：会话超时 */
    private String logoutType;
    /** 强制登出的操作用户 */
    private String logoutUserID;

    public String getLogID() {
        return logID;
    }

    public void setLogID(String logID) {
        this.logID = logID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    /**
     * Returns the raw code as text; since "N" marks a session still online, callers compare
     * strings rather than parse a number.
     */
    public String getLogoutType() {
        return logoutType;
    }

    public void setLogoutType(String logoutType) {
        this.logoutType = logoutType;
    }

    public String getLogoutUserID() {
        return logoutUserID;
    }

    public void setLogoutUserID(String logoutUserID) {
        this.logoutUserID = logoutUserID;
    }
}

/*
 * Plain record of one password-log entry: a numeric log ID, the time of the last change, a stored
 * hash string and the owning user ID. Each field has a getter and setter, with no validation and
 * no value equality.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * User的密码记录表，对应业务表：FW_UserPassLog
 */
public class UserPassLogBean implements Serializable {

    private static final long serialVersionUID = 8039421177339202402L;

    private Long passLogID;
    /**
     * The getter and setter pass the Date reference through unchanged, so mutating a returned Date
     * alters this bean's stored time.
     */
    private Date lastChange;
    private String hashPass;
    private String userID;

    public Long getPassLogID() {
        return passLogID;
    }

    public void setPassLogID(Long passLogID) {
        this.passLogID = passLogID;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public String getHashPass() {
        return hashPass;
    }

    public void setHashPass(String hashPass) {
        this.hashPass = hashPass;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}

/*
 * Holds one user (agent) account: identity and contact fields, a hashed password, level, site and
 * title codes, a password policy, and several status flags kept as short strings. The three Desc
 * fields only carry display text that sits next to the codes. Every accessor is a plain assignment
 * or read with no checks or conversions.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户（座席）类，对应业务表：TBL_SYS_USERS
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 5103447263817705420L;

    private String userID;
    private String userName;
    /** userID:密码 的MD5 */
    private String hashPass;
    private String gender;
    private String address;
    private String phone;
    private String mobile;
    private String email;
    private String agentID;
    private String agentPhone;
    private Integer userLevel;
    private String userSite;
    private String userTitle;
    /** 口令有效天数，小于0不校验失效期 */
    private String pwdPolicy;
    private String remark;
    /** 1：启用；0：禁用 */
    private String status;
    /** 1：密码可用；0：密码被锁定 */
    private String pwdStatus;
    /** 1：登录时须修改密码 */
    private String forceNewpass;
    /** 以下为页面显示用的描述，不入库 */
    private String userLevelDesc;
    private String userSiteDesc;
    private String userTitleDesc;

    public String getUserID() {
        return userID;
    }

    /**
     * The stored digest covers the user ID, so changing the ID leaves hashPass matching the old ID
     * until the digest is recomputed.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored digest, never a clear password; checking a login means hashing the same
     * userID:password text and comparing the two strings.
     */
    public String getHashPass() {
        return hashPass;
    }

    public void setHashPass(String hashPass) {
        this.hashPass = hashPass;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        this.agentPhone = agentPhone;
    }

    /**
     * This is an Integer, so it is null when unset, and callers that unbox it must check for null
     * first.
     */
    public Integer getUserLevel() {
        return userLevel;
    }

    /**
     * This does not touch userLevelDesc; the display text has to be set separately to match the
     * code.
     */
    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserSite() {
        return userSite;
    }

    public void setUserSite(String userSite) {
        this.userSite = userSite;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    /**
     * The day count is kept as text, so a caller must parse it to an integer before testing for a
     * negative value, and a non-numeric string fails that parse.
     */
    public String getPwdPolicy() {
        return pwdPolicy;
    }

    public void setPwdPolicy(String pwdPolicy) {
        this.pwdPolicy = pwdPolicy;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The codes are strings such as "1" and "0", so compare them with equals; null means the flag
     * was never set.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(String pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    /**
     * The value is stored as given; nothing here checks it against "1", so any string or null is
     * kept.
     */
    public String getForceNewpass() {
        return forceNewpass;
    }

    public void setForceNewpass(String forceNewpass) {
        this.forceNewpass = forceNewpass;
    }

    public String getUserLevelDesc() {
        return userLevelDesc;
    }

    public void setUserLevelDesc(String userLevelDesc) {
        this.userLevelDesc = userLevelDesc;
    }

    public String getUserSiteDesc() {
        return userSiteDesc;
    }

    public void setUserSiteDesc(String userSiteDesc) {
        this.userSiteDesc = userSiteDesc;
    }

    public String getUserTitleDesc() {
        return userTitleDesc;
    }

    public void setUserTitleDesc(String userTitleDesc) {
        this.userTitleDesc = userTitleDesc;
    }
}

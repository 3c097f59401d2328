/*
 * Wraps a UserRoleBeanPK that pairs a user ID with a numeric role ID, and forwards both fields
 * through delegating accessors. Equality is inherited from Object.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户角色关系类，对应业务表：FW_UserRole
 */
public class UserRoleBean implements Serializable {

    private static final long serialVersionUID = 4528681556975013272L;
    /**
     * The no-argument and user/role constructors always build a new key. The key-taking
     * constructor and setPk keep the given object, and every accessor below needs it non-null.
     */
    private UserRoleBeanPK pk;

    public UserRoleBean() {
        pk = new UserRoleBeanPK();
    }

    public UserRoleBean(String userID, Long roleID) {
        super();
        this.pk = new UserRoleBeanPK(userID, roleID);
    }

    public UserRoleBean(UserRoleBeanPK pk) {
        this.pk = pk;
    }

    public UserRoleBeanPK getPk() {
        return pk;
    }

    public void setPk(UserRoleBeanPK pk) {
        this.pk = pk;
    }

    public String getUserID() {
        return pk.getUserID();
    }

    public void setUserID(String userID) {
        pk.setUserID(userID);
    }

    public Long getRoleID() {
        return pk.getRoleID();
    }

    public void setRoleID(Long roleID) {
        pk.setRoleID(roleID);
    }
}

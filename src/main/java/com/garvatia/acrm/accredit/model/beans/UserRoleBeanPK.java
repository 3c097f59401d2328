/*
 * Composite key that pairs a user ID with a numeric role ID. Both parts must match for equality,
 * with null matching only null, and hashCode mixes the same two parts so that equal keys hash
 * alike.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户角色关系的Key类，对应业务表：TBL_SYS_USER_ROLES
 */
public class UserRoleBeanPK implements Serializable {

    private static final long serialVersionUID = -5186247319452286147L;
    private String userID;
    private Long roleID;

    public UserRoleBeanPK() {
        super();
    }

    public UserRoleBeanPK(String userID, Long roleID) {
        super();
        this.userID = userID;
        this.roleID = roleID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Long getRoleID() {
        return roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof UserRoleBeanPK))
            return false;
        UserRoleBeanPK other = (UserRoleBeanPK) obj;
        return (userID == null ? other.userID == null : userID.equals(other.userID))
                && (roleID == null ? other.roleID == null : roleID.equals(other.roleID));
    }

    @Override
    public int hashCode() {
        // A Long's hash is its two 32-bit halves combined with XOR, so role 5 contributes 5, and
        // the total is 31*h(userID)+5.
        return 31 * (userID == null ? 0 : userID.hashCode()) + (roleID == null ? 0 : roleID.hashCode());
    }
}

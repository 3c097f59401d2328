/*
 * Composite key that pairs a user ID with a function ID. Equality needs both parts to match, with
 * null equal only to null, and hashCode combines the same two parts, which keeps the two methods
 * consistent for hash-based collections.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户功能关系的Key类，对应业务表：TBL_SYS_USER_FUNCS
 */
public class UserFunctionBeanPK implements Serializable {

    private static final long serialVersionUID = -2287130544062177473L;
    private String userID;
    private String funcID;

    public UserFunctionBeanPK() {
        super();
    }

    /**
     * If a part is changed through a setter while the key sits in a hash set or map, its hash
     * changes and lookups stop finding it.
     */
    public UserFunctionBeanPK(String userID, String funcID) {
        super();
        this.userID = userID;
        this.funcID = funcID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFuncID() {
        return funcID;
    }

    public void setFuncID(String funcID) {
        this.funcID = funcID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UserFunctionBeanPK))
            return false;
        UserFunctionBeanPK other = (UserFunctionBeanPK) obj;
        return (userID == null ? other.userID == null : userID.equals(other.userID))
                && (funcID == null ? other.funcID == null : funcID.equals(other.funcID));
    }

    @Override
    public int hashCode() {
        // For userID "u" and funcID null the result is 31 times "u".hashCode(), and int overflow
        // simply wraps.
        return 31 * (userID == null ? 0 : userID.hashCode()) + (funcID == null ? 0 : funcID.hashCode());
    }
}

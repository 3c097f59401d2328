/*
 * Composite key that links a user ID to a group ID. Two keys are equal when both IDs match, with
 * null matching only null. The hash is derived from the same two IDs, so equal keys always share a
 * hash.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户群组关系的Key类，对应业务表：TBL_SYS_USER_GROUPS
 */
public class UserGroupBeanPK implements Serializable {

    private static final long serialVersionUID = 7354816820411639902L;
    private String userID;
    private String groupID;

    public UserGroupBeanPK() {
        super();
    }

    /**
     * Null parts are accepted here, and equals and hashCode treat them as a value of their own.
     */
    public UserGroupBeanPK(String userID, String groupID) {
        super();
        this.userID = userID;
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UserGroupBeanPK))
            return false;
        UserGroupBeanPK other = (UserGroupBeanPK) obj;
        return (userID == null ? other.userID == null : userID.equals(other.userID))
                && (groupID == null ? other.groupID == null : groupID.equals(other.groupID));
    }

    @Override
    public int hashCode() {
        // The order of the parts matters: swapping the user and group strings gives a different
        // hash, because only the user part is multiplied by 31.
        return 31 * (userID == null ? 0 : userID.hashCode()) + (groupID == null ? 0 : groupID.hashCode());
    }
}

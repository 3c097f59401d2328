/*
 * Composite key that pairs a role ID with a function ID. Two keys are equal when both parts match,
 * with null matching only null. hashCode is built from the same two parts, so the keys work in
 * hash-based sets and maps.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色功能关系的Key类，对应业务表：TBL_SYS_ROLE_FUNCS
 */
public class RoleFunctionBeanPK implements Serializable {

    private static final long serialVersionUID = 4620581393307428951L;
    private Long roleID;
    private String funcID;

    public RoleFunctionBeanPK() {
        super();
    }

    /**
     * Either part may be null, because equals and hashCode both handle null parts.
     */
    public RoleFunctionBeanPK(Long roleID, String funcID) {
        super();
        this.roleID = roleID;
        this.funcID = funcID;
    }

    public Long getRoleID() {
        return roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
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
        if (!(obj instanceof RoleFunctionBeanPK))
            return false;
        RoleFunctionBeanPK other = (RoleFunctionBeanPK) obj;
        return (roleID == null ? other.roleID == null : roleID.equals(other.roleID))
                && (funcID == null ? other.funcID == null : funcID.equals(other.funcID));
    }

    @Override
    public int hashCode() {
        // For roleID null and funcID "F" the result is 31*0 plus "F".hashCode(), the same as for
        // any other key with those two parts.
        return 31 * (roleID == null ? 0 : roleID.hashCode()) + (funcID == null ? 0 : funcID.hashCode());
    }
}

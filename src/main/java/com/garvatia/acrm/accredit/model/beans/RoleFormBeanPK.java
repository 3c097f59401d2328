/*
 * Pairs a numeric role ID with a table code string. Both fields start null under the no-argument
 * constructor, and the two-argument constructor stores them unchanged. Because equals is not
 * overridden, keys with equal values compare equal only when they are the same instance.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * WEDM内角色数据表关系Key类，对应数据表：A_RoleForm
 */
public class RoleFormBeanPK implements Serializable {

    private static final long serialVersionUID = -2015420045159076033L;
    private Long roleID;
    private String tableCode;

    public Long getRoleID() {
        return roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public RoleFormBeanPK() {
        super();
    }

    public RoleFormBeanPK(Long roleID, String tableCode) {
        super();
        this.roleID = roleID;
        this.tableCode = tableCode;
    }
}

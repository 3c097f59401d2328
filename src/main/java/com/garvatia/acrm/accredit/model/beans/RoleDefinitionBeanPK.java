/*
 * Pairs a numeric role ID with a definition key string. Under the no-argument constructor both
 * start null, and the two-argument constructor stores them as given. Because equals and hashCode
 * are not overridden, two keys holding identical values still compare unequal unless they are the
 * same object.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色与定义关系的Key类，对应业务表：A_RoleDefinition
 */
public class RoleDefinitionBeanPK implements Serializable {

    private static final long serialVersionUID = -89466553891751845L;
    private Long roleID;
    private String defkey;

    public Long getRoleID() {
        return roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    public String getDefkey() {
        return defkey;
    }

    public void setDefkey(String defkey) {
        this.defkey = defkey;
    }

    public RoleDefinitionBeanPK() {
        super();
    }

    public RoleDefinitionBeanPK(Long roleID, String defkey) {
        super();
        this.roleID = roleID;
        this.defkey = defkey;
    }
}

/*
 * Wraps a RoleFunctionBeanPK for a role and a function. The no-argument and role/function
 * constructors always build a new key object, while the key-taking constructor and setPk keep the
 * exact object passed in. Equality is inherited from Object.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色功能类，对应业务表：A_RoleFunction
 */
public class RoleFunctionBean implements Serializable {

    private static final long serialVersionUID = -6867526642539556131L;

    private RoleFunctionBeanPK pk;

    public RoleFunctionBean() {
        this.pk = new RoleFunctionBeanPK();
    }

    public RoleFunctionBean(RoleFunctionBeanPK pk) {
        this.pk = pk;
    }

    public RoleFunctionBean(Long roleID, String funcID) {
        this.pk = new RoleFunctionBeanPK(roleID, funcID);
    }

    public RoleFunctionBeanPK getPk() {
        return pk;
    }

    public void setPk(RoleFunctionBeanPK pk) {
        this.pk = pk;
    }
}

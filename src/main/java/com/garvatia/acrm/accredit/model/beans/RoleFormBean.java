/*
 * Carries only a role-to-table key object, with identity equality inherited from Object. The
 * no-argument constructor leaves the key null until setPk is called.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色数据表关系Bean类，对应数据表：A_RoleForm
 */
public class RoleFormBean implements Serializable {

    private static final long serialVersionUID = 7970982312748587525L;

    private RoleFormBeanPK pk;

    public RoleFormBeanPK getPk() {
        return pk;
    }

    public void setPk(RoleFormBeanPK pk) {
        this.pk = pk;
    }

    public RoleFormBean() {
        super();
    }

    public RoleFormBean(RoleFormBeanPK pk) {
        super();
        this.pk = pk;
    }
}

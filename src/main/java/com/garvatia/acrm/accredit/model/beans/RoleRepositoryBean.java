/*
 * Carries only a role-to-class key object and inherits equals and hashCode from Object, so
 * distinct beans never compare equal. The no-argument constructor leaves the key null.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * Bean类，角色分类关系，对应业务表：A_RoleRepository
 */
public class RoleRepositoryBean implements Serializable {

    private static final long serialVersionUID = 3709656614342043224L;

    private RoleRepositoryBeanPK pk;

    public RoleRepositoryBeanPK getPk() {
        return pk;
    }

    public void setPk(RoleRepositoryBeanPK pk) {
        this.pk = pk;
    }

    public RoleRepositoryBean() {
        super();
    }

    public RoleRepositoryBean(RoleRepositoryBeanPK pk) {
        super();
        this.pk = pk;
    }
}

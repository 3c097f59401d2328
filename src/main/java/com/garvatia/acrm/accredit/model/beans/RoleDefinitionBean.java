/*
 * Carries only a role-definition key object and adds no equals or hashCode, so two beans are equal
 * only when they are the same instance. The no-argument constructor leaves the key null.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 角色与定义关系类，对应业务表：A_RoleDefinition
 */
public class RoleDefinitionBean implements Serializable {

    private static final long serialVersionUID = 3709656614342043224L;

    private RoleDefinitionBeanPK pk;

    public RoleDefinitionBeanPK getPk() {
        return pk;
    }

    public void setPk(RoleDefinitionBeanPK pk) {
        this.pk = pk;
    }

    public RoleDefinitionBean() {
        super();
    }

    public RoleDefinitionBean(RoleDefinitionBeanPK pk) {
        super();
        this.pk = pk;
    }
}

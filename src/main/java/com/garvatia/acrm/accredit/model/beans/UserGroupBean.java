/*
 * Carries only a user-group key object and inherits equals and hashCode from Object, so beans
 * compare equal only as the same instance. The no-argument constructor leaves the key null.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 群组关系类，对应业务表：FW_USERGROUP
 */
public class UserGroupBean implements Serializable {

    private static final long serialVersionUID = -3385244994473378655L;
    private UserGroupBeanPK pk;

    public UserGroupBean() {
        super();
    }

    public UserGroupBean(UserGroupBeanPK pk) {
        super();
        this.pk = pk;
    }

    public UserGroupBeanPK getPk() {
        return pk;
    }

    public void setPk(UserGroupBeanPK pk) {
        this.pk = pk;
    }

}

/*
 * Wraps a UserBusinessPK of user ID, business type and business key, and forwards each field's
 * getter and setter to that key. hashCode and equals come solely from the key, so two beans
 * holding equal keys are interchangeable in hash-based collections.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户业务类，对应业务表：FW_USERBUSINESS
 */
public class UserBusinessBean implements Serializable {

    private static final long serialVersionUID = -4971639165148698686L;
    /**
     * Every accessor below dereferences this field. Only the no-argument and three-string
     * constructors are sure to make it non-null, so callers of the other constructor or setPk must
     * supply a real key.
     */
    private UserBusinessPK pk = null;

    public UserBusinessBean() {
        pk = new UserBusinessPK();
    }

    public UserBusinessBean(UserBusinessPK pk) {
        super();
        // Keeps the caller's key object itself, so setters on this bean also change that shared
        // instance.
        this.pk = pk;
    }

    public UserBusinessBean(String userID, String busiType, String busiKey) {
        super();
        this.pk = new UserBusinessPK(userID, busiType, busiKey);
    }

    public UserBusinessPK getPk() {
        return pk;
    }

    public void setPk(UserBusinessPK pk) {
        this.pk = pk;
    }

    public String getUserID() {
        return pk.getUserID();
    }

    public void setUserID(String userID) {
        pk.setUserID(userID);
    }

    public String getBusiType() {
        return pk.getBusiType();
    }

    public void setBusiType(String busiType) {
        pk.setBusiType(busiType);
    }

    public String getBusiKey() {
        return pk.getBusiKey();
    }

    public void setBusiKey(String busiKey) {
        pk.setBusiKey(busiKey);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null key gives 31, otherwise 31 plus the key's hash. For example, a key with all
        // fields null hashes to 506447, so the bean hashes to 31 + 506447 = 506478.
        result = prime * result + ((pk == null) ? 0 : pk.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals this bean even with
        // an equal key.
        if (getClass() != obj.getClass())
            return false;
        UserBusinessBean other = (UserBusinessBean) obj;
        if (pk == null) {
            if (other.pk != null)
                return false;
        } else if (!pk.equals(other.pk))
            return false;
        return true;
    }

}

/*
 * Wraps a three-part GroupBusinessPK key of group ID, business type and business key, and forwards
 * each part's getter and setter to that key. The bean's hashCode and equals depend only on the key
 * object.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 群组业务类，对应业务表：A_GroupBusiness
 */
public class GroupBusinessBean implements Serializable {

	private static final long serialVersionUID = -8139795199779180345L;
	/**
	 * Every delegating accessor below dereferences this field, so it must be non-null when they
	 * run. The no-argument and three-string constructors always set it, but the key-taking
	 * constructor and setPk store whatever they are given.
	 */
	private GroupBusinessPK pk = null;

	public GroupBusinessBean() {
		this.pk = new GroupBusinessPK();
	}

	public GroupBusinessBean(GroupBusinessPK gbPK) {
		// Stores the caller's key object itself rather than a copy, so later setters on this bean
		// change that same key instance.
		this.pk = gbPK;
	}

	public GroupBusinessBean(String groupID, String busiType, String busiKey) {
		this.pk = new GroupBusinessPK(groupID, busiType, busiKey);
	}

	public GroupBusinessPK getPk() {
		return pk;
	}

	public void setPk(GroupBusinessPK pk) {
		this.pk = pk;
	}

	public String getGroupID() {
		return pk.getGroupID();
	}

	public void setGroupID(String groupID) {
		pk.setGroupID(groupID);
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
		// A null key gives 31, otherwise 31 plus the key's hash, consistent with equals, which
		// also looks only at the key.
		result = prime * result + ((pk == null) ? 0 : pk.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain GroupBusinessBean,
		// even with the same key.
		if (getClass() != obj.getClass())
			return false;
		GroupBusinessBean other = (GroupBusinessBean) obj;
		if (pk == null) {
			if (other.pk != null)
				return false;
		} else if (!pk.equals(other.pk))
			return false;
		return true;
	}

}

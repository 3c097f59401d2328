/*
 * Pairs a numeric role ID with a class ID string, both stored unchanged and null under the
 * no-argument constructor. Because equals and hashCode are inherited from Object, equality is by
 * instance, not by value.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * Key类，角色分类关系，对应业务表：A_RoleRepository
 */
public class RoleRepositoryBeanPK implements Serializable {

	private static final long serialVersionUID = 1071411993041263740L;
	private Long roleID;
	private String classID;

	public Long getRoleID() {
		return roleID;
	}

	public void setRoleID(Long roleID) {
		this.roleID = roleID;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public RoleRepositoryBeanPK() {
		super();
	}

	public RoleRepositoryBeanPK(Long roleID, String classID) {
		super();
		this.roleID = roleID;
		this.classID = classID;
	}
}

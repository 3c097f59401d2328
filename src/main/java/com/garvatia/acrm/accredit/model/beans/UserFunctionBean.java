/*
 * Wraps a UserFunctionBeanPK and forwards the user ID and function ID getters and setters to it.
 * Equality is inherited from Object.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * WEDM内用户功能类，对应业务表：FW_USERFUNCTION
 */
public class UserFunctionBean implements Serializable {

	private static final long serialVersionUID = -6867526642539556131L;
	private UserFunctionBeanPK pk;

	/**
	 * Leaves pk null, so setPk must be called before getUserID, setUserID, getFuncID or setFuncID,
	 * because they all dereference it.
	 */
	public UserFunctionBean() {
	}

	public UserFunctionBean(UserFunctionBeanPK pk) {
		super();
		this.pk = pk;
	}

	public UserFunctionBean(String userID, String funcID) {
		super();
		this.pk = new UserFunctionBeanPK(userID, funcID);
	}

	public UserFunctionBeanPK getPk() {
		return pk;
	}

	public void setPk(UserFunctionBeanPK pk) {
		this.pk = pk;
	}

	public String getUserID() {
		return pk.getUserID();
	}

	public void setUserID(String userID) {
		pk.setUserID(userID);
	}

	public String getFuncID() {
		return pk.getFuncID();
	}

	public void setFuncID(String funcID) {
		pk.setFuncID(funcID);
	}

}

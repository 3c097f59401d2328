/*
 * Holds a user-business key of three strings with null-aware value equality. equals and hashCode
 * read the same three fields, so equal keys always hash alike. The setters mutate in place, so do
 * not change a key while it is stored in a hash-based collection.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 用户业务表Key类 对应业务表：FW_UserBusiness
 */
public class UserBusinessPK implements Serializable {

	private static final long serialVersionUID = -6140573159239567810L;
	private String userID = null;
	private String busiType = null;
	private String busiKey = null;

	public UserBusinessPK() {
	}

	public UserBusinessPK(String userID, String busiType, String busiKey) {
		super();
		this.userID = userID;
		this.busiType = busiType;
		this.busiKey = busiKey;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getBusiKey() {
		return busiKey;
	}

	public void setBusiKey(String busiKey) {
		this.busiKey = busiKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The instanceof test also rejects a null argument and accepts subclass instances.
		if (!(obj instanceof UserBusinessPK)) {
			return false;
		}
		UserBusinessPK other = (UserBusinessPK) obj;
		return same(userID, other.userID) && same(busiType, other.busiType)
				&& same(busiKey, other.busiKey);
	}

	@Override
	public int hashCode() {
		// Starts at 17, then for each field multiplies by 31 and adds its hash, or 0 for null.
		// With all fields null: 17, then 527, 16337 and 506447.
		int result = 17;
		result = 31 * result + (userID == null ? 0 : userID.hashCode());
		result = 31 * result + (busiType == null ? 0 : busiType.hashCode());
		result = 31 * result + (busiKey == null ? 0 : busiKey.hashCode());
		return result;
	}

	/**
	 * True when both are null or a.equals(b), and a null a is never dereferenced.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

}

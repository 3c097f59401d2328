/*
 * Holds the three string parts of a group-business key and gives value equality over all three,
 * with two nulls in the same position counting as equal. Fields are mutable, so a key must not
 * change while it sits in a hash-based collection.
 */
package com.garvatia.acrm.accredit.model.beans;

import java.io.Serializable;

/**
 * 群组业务表Key类 对应业务表：A_GroupBusiness
 */
public class GroupBusinessPK implements Serializable{

	private static final long serialVersionUID = 1008142889326778732L;
	private String groupID=null;
	private String busiType=null;
	private String busiKey=null;
	
	public GroupBusinessPK(){ }
	
	public GroupBusinessPK(String groupID, String busiType, String busiKey) {
		super();
		this.groupID = groupID;
		this.busiType = busiType;
		this.busiKey = busiKey;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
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
		// instanceof also returns false for a null argument and lets a subclass instance compare
		// equal.
		if (!(obj instanceof GroupBusinessPK))
			return false;
		GroupBusinessPK other = (GroupBusinessPK) obj;
		return (groupID == null ? other.groupID == null : groupID.equals(other.groupID))
				&& (busiType == null ? other.busiType == null : busiType.equals(other.busiType))
				&& (busiKey == null ? other.busiKey == null : busiKey.equals(other.busiKey));
	}
	@Override
	public int hashCode() {
		// Arrays.hashCode starts from 1 and folds each field in with a factor of 31, using 0 for
		// null, so a key with all fields null hashes to 31*31*31 = 29791.
		return java.util.Arrays.hashCode(new Object[] { groupID, busiType, busiKey });
	}
	
	
}

/*
 * Pairs a skill-group ID with its name as plain configuration data; both fields stay null until
 * their setters are called.
 */
package com.garvatia.acrm.cti.callreport.beans;

import java.io.Serializable;

/**
 * CTI技能组配置数据
 * 
 */
public class SplitConfigBean implements Serializable {
	private static final long serialVersionUID = -1786446608336222809L;
	
	private Integer splitID = null;	// 技能组ID
	private String splitName = null;	// 技能组名称
	
	public Integer getSplitID() {
		return splitID;
	}
	public void setSplitID(Integer splitID) {
		this.splitID = splitID;
	}
	public String getSplitName() {
		return splitName;
	}
	public void setSplitName(String splitName) {
		this.splitName = splitName;
	}

}

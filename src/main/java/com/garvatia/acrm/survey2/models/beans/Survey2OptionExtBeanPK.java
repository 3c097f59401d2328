/*
 * Pairs a question field id with an option id to form the composite key of an option extension.
 * Survey2OptionExtBean creates or receives one and delegates its field and option accessors to it.
 */
package com.garvatia.acrm.survey2.models.beans;

import java.io.Serializable;

/**
 * 调查工单选项扩展联合主键
 */
public class Survey2OptionExtBeanPK implements Serializable {

	private static final long serialVersionUID = 6757817852395107352L;

	private Long fieldID = null; // 问题dfl字段id
	private String optionID = null; // 选项ID
	

	public Survey2OptionExtBeanPK() {
	}

	public Survey2OptionExtBeanPK(Long fieldID, String optionID) {
		this.fieldID = fieldID;
		this.optionID = optionID;
	}

	
	// get&set


	public Long getFieldID() {
		return fieldID;
	}

	public void setFieldID(Long fieldID) {
		this.fieldID = fieldID;
	}

	public String getOptionID() {
		return optionID;
	}

	public void setOptionID(String optionID) {
		this.optionID = optionID;
	}


}

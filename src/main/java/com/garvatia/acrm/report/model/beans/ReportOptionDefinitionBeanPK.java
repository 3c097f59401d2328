/*
 * Composite key for ReportOptionDefinitionBean: an option is identified by the pair of itemID and
 * optionID, and getOptionDefine passes such a key to Hibernate's get to load one option.
 */
package com.garvatia.acrm.report.model.beans;

import java.io.Serializable;

public class ReportOptionDefinitionBeanPK implements Serializable {

	private static final long serialVersionUID = 2440206860800886623L;
	
	private Long itemID = null;
	
	private String optionID = null;
	
	public ReportOptionDefinitionBeanPK() {
		
	}

	public ReportOptionDefinitionBeanPK(Long itemID, String optionID) {
		super();
		this.itemID = itemID;
		this.optionID = optionID;
	}

	public Long getItemID() {
		return itemID;
	}

	public void setItemID(Long itemID) {
		this.itemID = itemID;
	}

	public String getOptionID() {
		return optionID;
	}

	public void setOptionID(String optionID) {
		this.optionID = optionID;
	}
	
}

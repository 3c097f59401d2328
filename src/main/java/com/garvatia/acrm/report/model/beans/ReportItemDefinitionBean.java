/*
 * Holds one report item's column settings and, once its options are supplied, arranges them into a
 * tree. addOption records each option in optionMapByID by option ID. An option whose parentID is
 * "0" becomes a root in optionList; any other option is linked under its parent only if that
 * parent was added earlier, so options must be added parents first. Items compare by columnOrder,
 * the same order the DAO sorts items in.
 */
package com.garvatia.acrm.report.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportItemDefinitionBean implements Serializable, Cloneable, Comparable<Object> {

	private static final long serialVersionUID = 1712713019193997730L;

	private Long itemID = null;
	
	private Long reportID = null;
	
	private String columnCode = null;
	
	private String columnName = null;
	
	private Integer columnOrder = null;
	
	private String showType = null;
	
	private String isRequired = null;
	
	private String defaultValue = null;
	
	private String optionHandler = null;
	
	private String isAccess = null;
	
	private String value = null;
	
	private String showTypeDesc = null;
	
	private List<ReportOptionDefinitionBean> optionList = null;
	
	private Map<String, ReportOptionDefinitionBean> optionMapByID = null;
	
	/**
	 * value starts as an empty string, while every other field starts as null.
	 */
	public ReportItemDefinitionBean() {
		this.value = "";
	}

	public Long getItemID() {
		return itemID;
	}

	public void setItemID(Long itemID) {
		this.itemID = itemID;
	}

	public Long getReportID() {
		return reportID;
	}

	public void setReportID(Long reportID) {
		this.reportID = reportID;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Integer getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(Integer columnOrder) {
		this.columnOrder = columnOrder;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getOptionHandler() {
		return optionHandler;
	}

	public void setOptionHandler(String optionHandler) {
		this.optionHandler = optionHandler;
	}

	public String getIsAccess() {
		return isAccess;
	}

	public void setIsAccess(String isAccess) {
		this.isAccess = isAccess;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getShowTypeDesc() {
		return showTypeDesc;
	}

	public void setShowTypeDesc(String showTypeDesc) {
		this.showTypeDesc = showTypeDesc;
	}
	
	public List<ReportOptionDefinitionBean> getOptionList() {
		return optionList;
	}
	
	public void setOptionList(List<ReportOptionDefinitionBean> optionList) {
		this.optionList = optionList;
	}
	
	public void addOption(ReportOptionDefinitionBean option) {
		if(this.optionMapByID == null) {
			this.optionMapByID = new HashMap<String, ReportOptionDefinitionBean>();
		}
		// A repeated option ID replaces the earlier map entry, yet the option is still appended
		// again to optionList or to its parent's children.
		optionMapByID.put(option.getPk().getOptionID(), option);
		
		// Example: adding option 1 (parent "0") and then option 2 (parent "1") makes 2 a child of
		// 1. Adding them in the reverse order leaves 2 only in the map, with no parent link.
		if("0".equals(option.getParentID())) {
			if(this.optionList == null) {
				this.optionList = new ArrayList<ReportOptionDefinitionBean>();
			}
			this.optionList.add(option);
		} else {
			ReportOptionDefinitionBean parentOption = this.optionMapByID.get(option.getParentID());
			if(parentOption != null) {
				option.setParent(parentOption);
				parentOption.addChild(option);
			}
		}
	}
	
	/**
	 * Returns null before any option has been added or when the ID is unknown.
	 */
	public ReportOptionDefinitionBean getOptionByID(String optionID) {
		if(this.optionMapByID != null) {
			return this.optionMapByID.get(optionID);
		}
		return null;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the copy shares optionList and optionMapByID with this
	 * item.
	 */
	public Object cloneMe() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Both items need a non-null columnOrder, or this throws NullPointerException, and a non-item
	 * argument throws ClassCastException. Example: orders 2 and 5 give -1, and 5 and 5 give 0.
	 */
	public int compareTo(Object next) {
		int thisOrder = this.columnOrder.intValue(); 
		int nextOrder = ((ReportItemDefinitionBean)next).getColumnOrder().intValue();
		return thisOrder < nextOrder ? -1 : (thisOrder == nextOrder ? 0 : 1);
	}
}

/*
 * One selectable option of a report item, identified by the composite key pk, which holds the item
 * ID and option ID, and placed in a tree through parentID. ReportItemDefinitionBean.addOption
 * fills the in-memory parent and childrens links from parentID, and treats "0" as the top level.
 */
package com.garvatia.acrm.report.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportOptionDefinitionBean implements Serializable {

	private static final long serialVersionUID = -8417558749178369721L;
	
	private ReportOptionDefinitionBeanPK pk = null;
	
	private String optionName = null;
	
	private String optionCode = null;
	
	private Integer optionOrder = null;
	
	private String optionNameEN = null;
	
	private String parentID = null;
	
	private ReportOptionDefinitionBean parent = null;
	
	private List<ReportOptionDefinitionBean> childrens = null;
	
	/**
	 * The delegating accessors getItemID, setItemID, getOptionID and setOptionID rely on pk being
	 * non-null; after setPk(null) they throw NullPointerException.
	 */
	public ReportOptionDefinitionBean() {
		this.pk = new ReportOptionDefinitionBeanPK();
	}

	public Long getItemID() {
		return pk.getItemID();
	}

	public void setItemID(Long itemID) {
		this.pk.setItemID(itemID);
	}

	public String getOptionID() {
		return pk.getOptionID();
	}

	public void setOptionID(String optionID) {
		this.pk.setOptionID(optionID);
	}
	
	/**
	 * The child list is created on the first add, so getChildrens returns null for an option with
	 * no children.
	 */
	public void addChild(ReportOptionDefinitionBean child) {
		if(this.childrens == null) {
			this.childrens = new ArrayList<ReportOptionDefinitionBean>();
		}
		this.childrens.add(child); 
	}
	
	public ReportOptionDefinitionBeanPK getPk() {
		return pk;
	}

	public void setPk(ReportOptionDefinitionBeanPK pk) {
		this.pk = pk;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionCode() {
		return optionCode;
	}

	public void setOptionCode(String optionCode) {
		this.optionCode = optionCode;
	}

	public Integer getOptionOrder() {
		return optionOrder;
	}

	public void setOptionOrder(Integer optionOrder) {
		this.optionOrder = optionOrder;
	}

	public String getOptionNameEN() {
		return optionNameEN;
	}

	public void setOptionNameEN(String optionNameEN) {
		this.optionNameEN = optionNameEN;
	}
	
	public ReportOptionDefinitionBean getParent() {
		return parent;
	}

	public void setParent(ReportOptionDefinitionBean parent) {
		this.parent = parent;
	}

	public List<ReportOptionDefinitionBean> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<ReportOptionDefinitionBean> childrens) {
		this.childrens = childrens;
	}

}

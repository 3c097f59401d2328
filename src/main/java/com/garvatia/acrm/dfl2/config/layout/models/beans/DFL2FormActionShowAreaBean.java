/*
 * Records which named area of a layout shows the result of a given form action. It links a
 * DFL2LayoutBean and a DFL2FormActionBean by areaName. Alongside the stored fields, it carries a
 * list of display texts that is never persisted. All fields are plain accessors with no logic.
 */
package com.garvatia.acrm.dfl2.config.layout.models.beans;

import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 表单动作显示区域(DFL2_FORM_ACTION_SHOW_AREA)：布局面板中表单动作结果的显示区域。
 * areaDescList不入库，为区域名称的显示描述
 */
public class DFL2FormActionShowAreaBean implements Serializable{

	private static final long serialVersionUID = -1524730919668257321L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private DFL2LayoutBean layoutBean=null;
	private DFL2FormActionBean formActionBean=null;
	private String areaName=null;
	/**
	 * Starts as an empty list, so callers can add to it without a null check. The setter can still
	 * replace it with null.
	 */
	private List<String> areaDescList=new ArrayList<String>();

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public DFL2LayoutBean getLayoutBean() {
		return layoutBean;
	}
	public void setLayoutBean(DFL2LayoutBean layoutBean) {
		this.layoutBean = layoutBean;
	}
	public DFL2FormActionBean getFormActionBean() {
		return formActionBean;
	}
	public void setFormActionBean(DFL2FormActionBean formActionBean) {
		this.formActionBean = formActionBean;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	/**
	 * Returns the live list itself, so additions made by callers change this bean's contents.
	 */
	public List<String> getAreaDescList() {
		return areaDescList;
	}
	public void setAreaDescList(List<String> areaDescList) {
		this.areaDescList = areaDescList;
	}
}

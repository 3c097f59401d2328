/*
 * Describes one sort column of a form: the form it belongs to, the field to sort by, and its
 * direction. A seqNum gives the order in which the sort columns apply. compareTo uses that seqNum
 * so a list of sort items can be sorted into priority order. All other members simply store values
 * that start as null.
 */
package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单排序项(DFL2_FORM_SORT_ITEM)：表单查询结果按字段排序，sortType为asc或desc
 */
public class DFL2FormSortItemBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = -4128793358120546650L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private DFL2FormBean formBean=null;
	private DFL2FieldBean fieldBean=null;
	/**
	 * Held as plain text; this class does not check that the value is one of the two allowed
	 * directions.
	 */
	private String sortType=null;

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
	public Integer getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}
	public DFL2FormBean getFormBean() {
		return formBean;
	}
	public void setFormBean(DFL2FormBean formBean) {
		this.formBean = formBean;
	}
	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}
	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	/**
	 * Ascending by seqNum. Both values must be non-null, because they are unboxed to int, and the
	 * argument must be a DFL2FormSortItemBean. Example: seqNum 1 against 2 gives -1, so the first
	 * sort column comes before the second.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((DFL2FormSortItemBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}

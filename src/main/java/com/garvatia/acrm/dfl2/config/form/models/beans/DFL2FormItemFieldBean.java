/*
 * Links one form item to one table field, with a seqNum giving the field's position within its
 * item. Apart from plain accessors, it has compareTo, which sorts entries first by their form
 * item's seqNum and then by their own. As a result, a sorted list groups the fields by item order.
 */
package com.garvatia.acrm.dfl2.config.form.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单项对应字段(DFL2_FORM_ITEM_FIELD)。按所属表单项的seqNum、再按自身seqNum排序
 */
public class DFL2FormItemFieldBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = 8893164425372590145L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private DFL2FormItemBean formItemBean=null;
	private DFL2FieldBean fieldBean=null;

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
	public DFL2FormItemBean getFormItemBean() {
		return formItemBean;
	}
	public void setFormItemBean(DFL2FormItemBean formItemBean) {
		this.formItemBean = formItemBean;
	}
	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}
	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}
	/**
	 * Compares the form items only when both are present and are different object instances. If
	 * both refer to the same item instance, or either is null, only the entries' own seqNum
	 * decides. Example: item seqNum 1 with field seqNum 5 against item seqNum 2 with field seqNum
	 * 1 gives a negative result, from the item step. Two distinct item objects with equal seqNum
	 * fall through to the field seqNum. Every seqNum that is reached must be non-null, or
	 * compareTo throws.
	 */
	@Override
	public int compareTo(Object obj) {
		DFL2FormItemFieldBean next = (DFL2FormItemFieldBean)obj;
		if(this.formItemBean!=null && next.getFormItemBean()!=null && this.formItemBean!=next.getFormItemBean()){
			int result = this.formItemBean.getSeqNum().compareTo(next.getFormItemBean().getSeqNum());
			if(result!=0) return result;
		}
		return this.seqNum.compareTo(next.getSeqNum());
	}
}

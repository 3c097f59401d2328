/*
 * Describes one table taking part in a data export: its order, owning config, source table, a
 * primary flag, primary-key and reference field codes, a record cap and an order field. Each bean
 * can point to a parent bean of the same type, so the tables of one config can be linked upward.
 * compareTo sorts them by seqNum. Unlike the column beans it is not Cloneable and has no database
 * access; everything else is plain getters and setters.
 */
package com.garvatia.acrm.data2.dexport.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.Date;

public class Data2ExportTableBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = -4386298762296103533L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	private Integer seqNum=null;
	private Data2ExportConfigBean configBean=null;
	private DFL2TableBean tableBean=null;
	/**
	 * A walk up parentTableBean ends at a bean whose parent is null. The setter does not check for
	 * self-reference or loops, so the data must supply that end.
	 */
	private Data2ExportTableBean parentTableBean=null;
	private String isPrimary=null;
	private String pkFieldCode=null;
	private String refFieldCode=null;   //参照父表哪个字段
	/**
	 * Boxed Integer with no range check, so null, zero and negative values are all stored as
	 * given.
	 */
	private Integer maxRecordCount=null;
	private String orderFieldCode=null;
	 
	public Long getId() {
		  return  id;
	}
	public void setId(Long id) {
		 this.id = id;
	}
	public Date getCreateTime() {
		  return  createTime;
	}
	public void setCreateTime(Date createTime) {
		 this.createTime = createTime;
	}
	public String getCreateBy() {
		  return  createBy;
	}
	public void setCreateBy(String createBy) {
		 this.createBy = createBy;
	}
	public Date getUpdateTime() {
		  return  updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		 this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		  return  updateBy;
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
	public Data2ExportConfigBean getConfigBean() {
		return configBean;
	}
	public void setConfigBean(Data2ExportConfigBean configBean) {
		this.configBean = configBean;
	}
	public DFL2TableBean getTableBean() {
		return tableBean;
	}
	public void setTableBean(DFL2TableBean tableBean) {
		this.tableBean = tableBean;
	}
	/**
	 * Null-safe shortcut to the linked table's code: returns null instead of throwing when no
	 * table bean is set.
	 */
	public String getTableCode() {
		if(this.tableBean!=null)
			return this.tableBean.getTableCode();
		return null;
	}
	public Data2ExportTableBean getParentTableBean() {
		return parentTableBean;
	}
	public void setParentTableBean(Data2ExportTableBean parentTableBean) {
		this.parentTableBean = parentTableBean;
	}
	public String getPkFieldCode() {
		return pkFieldCode;
	}
	public void setPkFieldCode(String pkFieldCode) {
		this.pkFieldCode = pkFieldCode;
	}
	public String getRefFieldCode() {
		return refFieldCode;
	}
	public void setRefFieldCode(String refFieldCode) {
		this.refFieldCode = refFieldCode;
	}
	public String getIsPrimary() {
		return isPrimary;
	}
	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}
	public Integer getMaxRecordCount() {
		return maxRecordCount;
	}
	public void setMaxRecordCount(Integer maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}
	public String getOrderFieldCode() {
		return orderFieldCode;
	}
	public void setOrderFieldCode(String orderFieldCode) {
		this.orderFieldCode = orderFieldCode;
	}
	/**
	 * Orders tables by seqNum ascending, so 1 against 4 gives -1. A null seqNum on either side
	 * throws NullPointerException on unboxing, and an argument of another class throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ExportTableBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}

	

}

/*
 * Serializable bean for one field entry of a segmentation reference table. It links a field id to
 * its owning CamSegcTable and, optionally, to the loaded DFL2FieldBean, and it carries an order
 * number and audit fields. The ids and the object references are set separately. Nothing keeps
 * fieldId equal to the field bean's id, or keeps the table reference in line with the table's own
 * item collections.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

// 分群關聯表明細(欄位) 資料庫 javabean
public class CamSegcItem implements Serializable {

	private static final long serialVersionUID = 5148867300270455126L;

	/**
	 * Primitive long, so an unset id reads as 0 rather than null; fieldId behaves the same way.
	 */
	private long id; //資料id
	private long fieldId; //欄位id (DFL2FieldBean)
	/**
	 * Integer, so an item without an order number holds null.
	 */
	private Integer seqNum; //排列順序號
	private Date createTime; //建立日
	private String createBy; //建立者
	private Date updateTime; //修改日
	private String updateBy; //修改者
	/**
	 * Setting this does not touch the table's itemList or itemMap.
	 */
	private CamSegcTable camSegcTable; //關聯表物件
	private DFL2FieldBean fieldBean; //關聯表欄位物件

	//無參數建構子
	public CamSegcItem() {
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public Integer getSeqNum() {
		return this.seqNum;
	}

	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return this.createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return this.updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public CamSegcTable getCamSegcTable() {
		return camSegcTable;
	}

	public void setCamSegcTable(CamSegcTable camSegcTable) {
		this.camSegcTable = camSegcTable;
	}

	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}

	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}
}

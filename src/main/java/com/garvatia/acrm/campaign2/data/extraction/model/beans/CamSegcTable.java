/*
 * Serializable bean for one segmentation reference table: a table id, its loaded DFL2TableBean,
 * audit fields and the table's item entries. The items are held twice, once as a list and once as
 * a map keyed by field id. The bean only stores what its setters are given.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

// 分群關聯表 資料庫 javabean
public class CamSegcTable implements Serializable {

	private static final long serialVersionUID = -2618374405526173911L;

	/**
	 * Primitive long, so an unsaved table reads 0. CamSegcService.deleteRefTable boxes this value
	 * to look up the table's items.
	 */
	private long id; //資料id
	private long tableId; //關聯表id (DFL2TableBean)
	private Date createTime; //建立日
	private String createBy; //建立者
	private Date updateTime; //修改日
	private String updateBy; //修改者
	private DFL2TableBean tableBean; //關聯表物件
	/**
	 * Independent of itemMap: replacing or changing one does not update the other.
	 */
	private List<CamSegcItem> itemList; //關聯明細
	/**
	 * Keys are field ids, so two items for the same field appear twice in the list but only once
	 * in the map. For example, two items with fieldId 7 leave a single entry under 7L.
	 */
	private Map<Long, CamSegcItem> itemMap; //關聯明細(<欄位id, 明細>)

	//無參數建構子
	public CamSegcTable() {
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTableId() {
		return this.tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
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

	public DFL2TableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(DFL2TableBean tableBean) {
		this.tableBean = tableBean;
	}

	public List<CamSegcItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<CamSegcItem> itemList) {
		this.itemList = itemList;
	}

	public Map<Long, CamSegcItem> getItemMap() {
		return itemMap;
	}

	public void setItemMap(Map<Long, CamSegcItem> itemMap) {
		this.itemMap = itemMap;
	}
}

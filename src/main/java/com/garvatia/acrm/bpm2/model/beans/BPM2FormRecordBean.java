/*
 * Holds one record of a dynamic form table: its table code, record ID and the column items that
 * carry each field's code, field ID, value and display value. setColumnList builds three lookups
 * from the list (item by code, item by field ID, and code to raw value), so getColumn,
 * getColumnByFieldID and the map getters give null until it has been called with a non-null list.
 * fillAttributeValue and getItemValue then read values back out for callers.
 */
package com.garvatia.acrm.bpm2.model.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程动态表单记录.
 */
public class BPM2FormRecordBean implements Serializable {

	private static final long serialVersionUID = -113236139461170729L;
	//表单表名
	private String tableCode = null;
	//记录ID
	private String recordID = null;
	//数据内容
	private List<BPM2ItemDefineBean> columnList = null;
	//Map<表单元素编码, 表单元素定义对象>[表单元素定义列表]
	private Map<String, BPM2ItemDefineBean> columnMap = null;
	//Map<表单元素ID, 表单元素定义对象>[表单元素定义列表]
	private Map<Long, BPM2ItemDefineBean> columnMapByFieldId = null;

	//Map<表单元素编码, 表单元素值>[表单元素列表]
	private Map<String,String> columnValueMapByCode = null;

	/**
	 * 构造
	 * @param tableCode
	 * @param recordID
	 */
	public BPM2FormRecordBean(String tableCode, String recordID){
		this.tableCode = tableCode;
		this.recordID = recordID;
	}
	
	/**
	 * @return the tableCode
	 */
	public String getTableCode() {
		return tableCode;
	}

	/**
	 * @param tableCode the tableCode to set
	 */
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	/**
	 * @return the recordID
	 */
	public String getRecordID() {
		return recordID;
	}

	/**
	 * @param recordID the recordID to set
	 */
	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	/**
	 * @return the columnList
	 */
	public List<BPM2ItemDefineBean> getColumnList() {
		return columnList;
	}

	/**
	 * @param columnList the columnList to set
	 */
	public void setColumnList(List<BPM2ItemDefineBean> columnList) {
		// The maps are created only when still null and are only added to here, never cleared. A
		// null list therefore resets columnList alone, and the maps keep their earlier entries.
		this.columnList = columnList;
		if(columnList != null)
		{
			if(this.columnMap == null)
			{
				this.columnMap = new HashMap<String, BPM2ItemDefineBean>();
			}
			
			if(this.columnMapByFieldId == null)
			{
				this.columnMapByFieldId = new HashMap<Long, BPM2ItemDefineBean>();
			}
			
			if(this.columnValueMapByCode == null)
			{
				this.columnValueMapByCode = new HashMap<String, String>();
			}
	
			// When items share a code or a field ID, the later item replaces the earlier one in
			// that map. For example, with items coded "A" at index 0 and index 2, getColumn("A")
			// returns the item at index 2.
			for(int i=0; i<columnList.size(); i++)
			{
				this.columnMap.put(columnList.get(i).getCode(), columnList.get(i));
				this.columnMapByFieldId.put(columnList.get(i).getFieldID(), columnList.get(i));
				// The value is copied at this moment, so a later setValue on an item shows up in
				// getItemValue but not in columnValueMapByCode.
				this.columnValueMapByCode.put(columnList.get(i).getCode(), columnList.get(i).getValue());

			}
		}
	}

	/**
	 * @return the columnMap
	 */
	public Map<String, BPM2ItemDefineBean> getColumnMap() {
		return columnMap;
	}

	/**
	 * 根据控件编码得到对应的控件定义对象
	 * @param columnCode
	 * @return
	 */
	public BPM2ItemDefineBean getColumn(String columnCode) {
		if(this.columnMap != null){
			return this.columnMap.get(columnCode);
		}
		return null;
	}
	
	/**
	 * @return the columnMapByFieldId
	 */
	public Map<Long, BPM2ItemDefineBean> getColumnMapByFieldId() {
		return columnMapByFieldId;
	}

	/**
	 * 根据控件ID得到对应的控件定义对象
	 * @param fieldID
	 * @return
	 */
	public BPM2ItemDefineBean getColumnByFieldID(Long fieldID) {
		if(this.columnMapByFieldId != null){
			return this.columnMapByFieldId.get(fieldID);
		}
		return null;
	} 
	
	/**
	 * @return the columnValueMapByCode
	 */
	public Map<String, String> getColumnValueMapByCode() {
		return columnValueMapByCode;
	}
	
	/**
	 * 把各控件的值填入varMapKeyByName，选择类控件填显示值
	 * @param varMapKeyByName 目标Map<控件编码, 值>
	 */
	public void fillAttributeValue(Map<String,String> varMapKeyByName){
		if (this.columnList != null){
			for ( int iColIdx = 0 ; iColIdx < this.columnList.size() ; iColIdx++){
				// For checkbox, radio, tree and select controls, the display text from
				// getValueDesc is written instead of the stored value. Any other showType,
				// including null, writes the stored value.
				if("checkbox".equals(this.columnList.get(iColIdx).getShowType()) 
						|| "radio".equals(this.columnList.get(iColIdx).getShowType())
						|| "tree".equals(this.columnList.get(iColIdx).getShowType())
						|| "select".equals(this.columnList.get(iColIdx).getShowType())) {
					varMapKeyByName.put(this.columnList.get(iColIdx).getCode(), this.columnList.get(iColIdx).getValueDesc());
				} else {
					varMapKeyByName.put(this.columnList.get(iColIdx).getCode(), this.columnList.get(iColIdx).getValue());
				}
			}
		}
	}
	
	/**
	 * Returns the item's current value, read live from the item. It gives "" both before
	 * setColumnList has run and when no item has that code, so callers cannot tell a missing item
	 * from an empty value.
	 */
	public String getItemValue(String columnCode){
		if(this.columnMap != null){
			BPM2ItemDefineBean itemBean = this.columnMap.get(columnCode);
			if(itemBean != null){
				return itemBean.getValue();
			}
			return "";
		}
		return "";
	}
}

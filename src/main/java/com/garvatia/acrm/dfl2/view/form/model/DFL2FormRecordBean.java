/*
 * Holds one record of a form: the form ID, the main table's key as a String, the table bean, and
 * the record's field beans, each of which carries its own value. setFieldList indexes the fields
 * into three lookup maps, by field code, by field ID, and by code plus "_" plus table ID, and
 * every lookup and value getter reads through those maps. The maps are created on first use and
 * kept, so lookups return null until setFieldList or a map setter has filled them.
 */
package com.garvatia.acrm.dfl2.view.form.model;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单一条记录数据
 */
public class DFL2FormRecordBean implements Serializable {
	
	private static final long serialVersionUID = 996908733845008666L;

	private Long formID = null;
	
	private String recordID = null;	//主表主键返回String类型
	
	private DFL2TableBean tableBean = null;
	
	private List<DFL2FieldBean> fieldList = null;
	
	/**
	 * 以字段编码为Key的字段信息
	 */
	private Map<String, DFL2FieldBean> fieldMapByCode = null;
	
	/**
	 * 以字段ID为Key的字段信息
	 */
	private Map<Long, DFL2FieldBean> fieldMapById = null;
	
	/**
	 * 以字段编码 + "_" + 表ID为Key的字段信息
	 */
	private Map<String, DFL2FieldBean> tabFieldMapByCode = null;
	
	public DFL2FormRecordBean(){
		
	}
	
	public DFL2FormRecordBean(Long formID, String recordID){
		this.formID = formID;
		this.recordID = recordID;
	}

	public Long getFormID() {
		return formID;
	}

	public void setFormID(Long formID) {
		this.formID = formID;
	}

	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}
	
	public DFL2TableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(DFL2TableBean tableBean) {
		this.tableBean = tableBean;
	}

	/**
	 * Returns null rather than failing when no table bean has been set.
	 */
	public String getTableCode(){
		if (this.getTableBean() != null){
			return this.getTableBean().getTableCode();
		}
		return null;
	}

	public List<DFL2FieldBean> getFieldList() {
		return fieldList;
	}

	/**
	 * Existing maps are added to, not cleared, so a second call keeps entries from the first list
	 * unless the new list reuses their keys; a null list leaves the maps as they were. Fields
	 * sharing a code overwrite each other in the code map, and the last one wins, while the
	 * combined key keeps them apart, e.g. code NAME in tables 3 and 7 gives NAME_3 and NAME_7.
	 */
	public void setFieldList(List<DFL2FieldBean> fieldList) {
		this.fieldList = fieldList;
		if (fieldList != null){
			if (this.fieldMapByCode == null){
				this.fieldMapByCode = new HashMap<String, DFL2FieldBean>();
			}
			if (this.fieldMapById == null) {
				this.fieldMapById = new HashMap<Long, DFL2FieldBean>();
			}
			if (this.tabFieldMapByCode == null){
				this.tabFieldMapByCode = new HashMap<String, DFL2FieldBean>();
			}
			for (int iFieldIdx = 0; iFieldIdx < fieldList.size(); iFieldIdx++){
				this.fieldMapByCode.put(fieldList.get(iFieldIdx).getFieldCode(), fieldList.get(iFieldIdx));
				this.fieldMapById.put(fieldList.get(iFieldIdx).getId(), fieldList.get(iFieldIdx));
				this.tabFieldMapByCode.put(fieldList.get(iFieldIdx).getFieldCode() + "_" + fieldList.get(iFieldIdx).getTableID(), 
						fieldList.get(iFieldIdx));
			}
		}
	}

	public Map<String, DFL2FieldBean> getFieldMapByCode() {
		return fieldMapByCode;
	}

	/**
	 * Replaces only this map; fieldList and the other two maps are not updated, so they can
	 * disagree afterwards.
	 */
	public void setFieldMapByCode(Map<String, DFL2FieldBean> fieldMapByCode) {
		this.fieldMapByCode = fieldMapByCode;
	}

	public Map<Long, DFL2FieldBean> getFieldMapById() {
		return fieldMapById;
	}

	public void setFieldMapById(Map<Long, DFL2FieldBean> fieldMapById) {
		this.fieldMapById = fieldMapById;
	}

	/**
	 * Builds a fresh code-to-value map on each call, which is empty when no fields are indexed;
	 * editing the returned map does not change the field beans.
	 */
	public Map<String, String> getFieldValueMapByCode(){
		Map<String, String> valueMap = new HashMap<String, String>();
		if (this.fieldMapByCode == null || this.fieldMapByCode.size() <= 0){
			return valueMap;
		}
		List<String> keyList = new ArrayList<String>(this.fieldMapByCode.keySet());
		for (int iValIdx = 0; iValIdx < keyList.size(); iValIdx++){
			String keyValue = keyList.get(iValIdx);
			valueMap.put(keyValue, this.fieldMapByCode.get(keyValue).getValue());
		}
		return valueMap;
	}

	public Map<Long, String> getFieldValueMapById(){
		Map<Long, String> valueMap = new HashMap<Long, String>();
		if (this.fieldMapById == null || this.fieldMapById.size() <= 0){
			return valueMap;
		}
		List<Long> keyList = new ArrayList<Long>(this.fieldMapById.keySet());
		for (int iValIdx = 0; iValIdx < keyList.size(); iValIdx++){
			Long keyValue = keyList.get(iValIdx);
			valueMap.put(keyValue, this.fieldMapById.get(keyValue).getValue());
		}
		return valueMap;
	}
	
	public DFL2FieldBean getFieldByCode(String fieldCode){
		if (this.fieldMapByCode != null){
			return this.fieldMapByCode.get(fieldCode);
		}
		return null;
	}
	
	public DFL2FieldBean getFieldById(Long fieldId){
		if (this.fieldMapById != null){
			return this.fieldMapById.get(fieldId);
		}
		return null;
	}
	
	/**
	 * Null here means either that no such field exists or that the field's value is null.
	 */
	public String getFieldValueByCode(String fieldCode){
		DFL2FieldBean fBean = this.getFieldByCode(fieldCode);
		if (fBean != null){
			return fBean.getValue();
		}
		return null;
	}

	public Map<String, DFL2FieldBean> getTabFieldMapByCode() {
		return tabFieldMapByCode;
	}

	public void setTabFieldMapByCode(Map<String, DFL2FieldBean> tabFieldMapByCode) {
		this.tabFieldMapByCode = tabFieldMapByCode;
	}
	
	/*
	 * key =字段编码 + "_" + 表ID
	 */
	public DFL2FieldBean getTabFieldByCode(String fieldCodeTabID){
		// The argument must be built as in setFieldList, e.g. NAME_3; a field with a null table ID
		// is stored under NAME_null.
		if (this.tabFieldMapByCode != null){
			return this.tabFieldMapByCode.get(fieldCodeTabID);
		}
		return null;
	}
		
	
}

package com.garvatia.acrm.bpm2.model.beans;

import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程动态表单定义.
 */
public class BPM2FormDefineBean implements Serializable {

	private static final long serialVersionUID = 4545554914814786470L;
	//表单定义ID
	private Long formID = null;
	//表单表名
	private String tableCode = null;
	//表单中文名
	private String tableName = null;
	//表单状态
	private String state = null;
	//表单行列数
	private Integer rowCols = null;

	//表单PK控件
	private BPM2ItemDefineBean PKItem = null;
	
	/**
	 * 表单关联的DFL表定义信息。
	 *  如果表单定义绑定了表定义那么此对象不为空。
	 */
	private DFL2TableBean tableBean = null;
	
	/**
	 * 表单关联的DFL表单定义信息。
	 *  如果设置了此对象，表单ID和表定义优先从此对象读取。
	 */
	private DFL2FormBean formBean = null;
	
	/**
	 * 不允许为空的规则列表.
	 */
	private List<Data2ValidateRuleBean> notEmptyRuleList = null;
	/**
	 * 唯一验证规则列表.
	 */
	private List<Data2ValidateRuleBean> uniqueRuleList = null;
	/**
	 * 客户化方法验证规则列表.
	 */
	private List<Data2ValidateRuleBean> customClassRuleList = null;
	
	/** 
	 * 表单中所有表单的定义列表 
	 * */
	private List<BPM2ItemDefineBean> allItemList = null;
	/** 
	 * Map<表单元素编码, 表单元素定义对象>[表单定义列表] 
	 * */
	private Map<String, BPM2ItemDefineBean> itemMap = null;
	/**
	 *	表单中可作为查询字段的定义列表 
	 * */
	private List<BPM2ItemDefineBean> searchItemList = null;
	/** 
	 * 表单中可显示字段的定义列表 
	 * */
	private List<BPM2ItemDefineBean> visibleItemList = null;
	
	
	/**
	 * 构造函数
	 */
	public BPM2FormDefineBean() {
		
	}

	/**
	 * @return the formID
	 */
	public Long getFormID() {
		// A bound formBean takes precedence, so once formBean is set, values passed to setFormID
		// are not returned here.
		if(formBean != null){
			return formBean.getId();
		}
		return formID;
	}

	/**
	 * @param formID the formID to set
	 */
	public void setFormID(Long formID) {
		this.formID = formID;
	}

	/**
	 * @return the tableCode
	 */
	public String getTableCode() {
		// Lookup order is the directly set tableBean, then the table inside formBean, then the
		// plain tableCode field. The formBean branch reads its table without a null check.
		if(tableBean != null){
			return tableBean.getTableCode();
		}
		if(formBean != null){
			return formBean.getTableBean().getTableCode();
		}
		return tableCode;
	}

	/**
	 * @param tableCode the tableCode to set
	 */
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the rowCols
	 */
	public Integer getRowCols() {
		return rowCols;
	}

	/**
	 * @param rowCols the rowCols to set
	 */
	public void setRowCols(Integer rowCols) {
		this.rowCols = rowCols;
	}

	/**
	 * @return the PKItem
	 */
	public BPM2ItemDefineBean getPKItem() {
		return PKItem;
	}

	/**
	 * @param pKItem the PKItem to set
	 */
	public void setPKItem(BPM2ItemDefineBean pKItem) {
		PKItem = pKItem;
	}

	/**
	 * @return the tableBean
	 */
	public DFL2TableBean getTableBean() {
		// formBean's table is used only when it is non-null; otherwise this falls back to the
		// directly set tableBean.
		if(formBean != null && formBean.getTableBean() != null){
			return formBean.getTableBean();//优先读formBean中的表定义
		}
		return tableBean;
	}

	/**
	 * @param tableBean the tableBean to set
	 */
	public void setTableBean(DFL2TableBean tableBean) {
		this.tableBean = tableBean;
	}

	/**
	 * @return the formBean
	 */
	public DFL2FormBean getFormBean() {
		return formBean;
	}

	/**
	 * @param formBean the formBean to set
	 */
	public void setFormBean(DFL2FormBean formBean) {
		this.formBean = formBean;
	}

	
	/**
	 * @return the notEmptyRuleList
	 */
	public List<Data2ValidateRuleBean> getNotEmptyRuleList() {
		// This reads the tableBean field, not getTableBean(), so a table reachable only through
		// formBean does not supply rules. While tableBean is set, any list given to the setter is
		// ignored. The same applies to the unique and custom-class lists.
		if(tableBean != null){
			return tableBean.getNotEmptyRuleList();
		}
		return notEmptyRuleList;
	}
	/**
	 * @param notEmptyRuleList the notEmptyRuleList to set
	 */
	public void setNotEmptyRuleList(List<Data2ValidateRuleBean> notEmptyRuleList) {
		this.notEmptyRuleList = notEmptyRuleList;
	}
	/**
	 * @return the uniqueRuleList
	 */
	public List<Data2ValidateRuleBean> getUniqueRuleList() {
		if(tableBean != null){
			return tableBean.getUniqueRuleList();
		}
		return uniqueRuleList;
	}
	/**
	 * @param uniqueRuleList the uniqueRuleList to set
	 */
	public void setUniqueRuleList(List<Data2ValidateRuleBean> uniqueRuleList) {
		this.uniqueRuleList = uniqueRuleList;
	}
	/**
	 * @return the customClassRuleList
	 */
	public List<Data2ValidateRuleBean> getCustomClassRuleList() {
		if(tableBean != null){
			return tableBean.getCustomClassRuleList();
		}
		return customClassRuleList;
	}
	/**
	 * @param customClassRuleList the customClassRuleList to set
	 */
	public void setCustomClassRuleList(
			List<Data2ValidateRuleBean> customClassRuleList) {
		this.customClassRuleList = customClassRuleList;
	}

	/**
	 * 往Item列表中添加新的控件定义
	 * @param item	新的item对象
	 */
	public void addItem(BPM2ItemDefineBean item){
		// Null items are ignored without error.
		if(item == null){
			return;
		}
		
		if(this.allItemList == null){
			this.allItemList = new ArrayList<BPM2ItemDefineBean>();
		}
		
		if(this.itemMap == null){
			this.itemMap = new HashMap<String, BPM2ItemDefineBean>();
		}
		
		// The list keeps every item, including repeated codes, while the map keeps only the last
		// item per code. With duplicates, the list is longer than the map.
		this.allItemList.add(item);
		this.itemMap.put(item.getCode(), item);
	}
	
	/**
	 * @return the allItemList
	 */
	public List<BPM2ItemDefineBean> getAllItemList() {
		// Never returns null. The returned list is the bean's own, so the caller's additions land
		// in the bean but bypass itemMap.
		if(this.allItemList == null){
			this.allItemList = new ArrayList<BPM2ItemDefineBean>();
		}
		
		return allItemList;
	}
	/**
	 * @param allItemList the allItemList to set
	 */
	public void setAllItemList(List<BPM2ItemDefineBean> allItemList) {
		// This does not rebuild itemMap, so getItem only finds items added through addItem.
		this.allItemList = allItemList;
	}
	/**
	 * @return the itemMap
	 */
	public Map<String, BPM2ItemDefineBean> getItemMap() {
		if(this.itemMap == null){
			this.itemMap = new HashMap<String, BPM2ItemDefineBean>();
		}
		
		return itemMap;
	}
	
	/**
	 * 根据控件的编码查找对应的控件定义对象
	 * @param code
	 * @return
	 */
	public BPM2ItemDefineBean getItem(String code){
		// Returns null both when no item was ever added and when the code is unknown. Unlike
		// getItemMap, this does not create the map.
		if(this.itemMap != null)
		{
			return this.itemMap.get(code);
		}
		
		return null;
	}
	
	/**
	 * @return the searchItemList
	 */
	public List<BPM2ItemDefineBean> getSearchItemList() {
		// Created lazily so callers can always add to the returned list.
		if(this.searchItemList == null)
		{
			this.searchItemList  = new  ArrayList<BPM2ItemDefineBean>();
		}
		return searchItemList;
	}
	/**
	 * @param searchItemList the searchItemList to set
	 */
	public void setSearchItemList(List<BPM2ItemDefineBean> searchItemList) {
		this.searchItemList = searchItemList;
	}
	
	/**
	 * 添加作查询条件的字段定义信息
	 * @param searchItem
	 */
	public void addSearchItem(BPM2ItemDefineBean searchItem){
		// Null entries are skipped. Duplicates are kept.
		if(searchItem == null)
		{
			return;
		}
		if(this.searchItemList == null)
		{
			this.searchItemList  = new  ArrayList<BPM2ItemDefineBean>();
		}
		
		this.searchItemList.add(searchItem);
	}
	
	/**
	 * @return the visibleItemList
	 */
	public List<BPM2ItemDefineBean> getVisibleItemList() {
		if(this.visibleItemList == null)
		{
			this.visibleItemList  = new  ArrayList<BPM2ItemDefineBean>();
		}
		
		return visibleItemList;
	}
	/**
	 * @param visibleItemList the visibleItemList to set
	 */
	public void setVisibleItemList(List<BPM2ItemDefineBean> visibleItemList) {
		this.visibleItemList = visibleItemList;
	}

	/**
	 * 添加可显示字段到visibleItemList
	 * @param visibleItem
	 */
	public void addVisibleItem(BPM2ItemDefineBean visibleItem){
		// Null entries are skipped. Duplicates are kept.
		if(visibleItem == null)
		{
			return;
		}
		
		if(this.visibleItemList == null)
		{
			this.visibleItemList  = new  ArrayList<BPM2ItemDefineBean>();
		}
		
		this.visibleItemList.add(visibleItem);
	}
	
}

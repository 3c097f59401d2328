package com.garvatia.acrm.bpm2.service.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;

import java.util.List;
import java.util.Map;

/**
 * Form definitions are addressed by a Long formID, while lookups by table (loadFormDefine,
 * getPKItem) take the String table code. The getItemDefineList overloads differ only in String
 * versus Long, so a literal null argument does not compile without a cast. The same applies to
 * addFormRecord (Map versus List as the third argument) and updateFormRecord (fifth argument).
 * Both updateFormRecord overloads return an int, while adds and deletes return nothing. Record
 * queries take the table code and key field definition from the caller rather than resolving them
 * from a form ID.
 */
public interface IBPM2FormDefineService 
{
	/**
	 * 查询表单定义vo
	 * @param formID:Long,表单定义ID
	 */
	public BPM2FormDefineBean getFormDefine(Long formID) throws Exception;
	
	/**
	 * 更新表单定义vo
	 * @param formDefine:BPM2FormDefineBean,表单定义vo
	 */
	public void updateFormDefine(BPM2FormDefineBean formDefine) throws Exception;

	/**
	 * 启用表单页面
	 * @param formDefine:BPM2FormDefineBean,表单定义vo
	 * @param formItems:List<BPM2ItemDefineBean>,表单字段定义vo
	 */
	public void enableFormDefine(BPM2FormDefineBean formDefine,List<BPM2ItemDefineBean> formItems) throws Exception;
	
	/**
	 * 禁用表单页面
	 * @param formID:Long,表单ID
	 */
	public void disableFormDefine(Long formID) throws Exception; 
	
	/**
	 * 加载表单定义vo
	 * @param tableCode:String,表名
	 */
	public BPM2FormDefineBean loadFormDefine(String tableCode) throws Exception; 

	/**
	 * 加载表单定义vo
	 * @param formID:Long,表单ID
	 */
	public BPM2FormDefineBean loadFormDefineByFormID(Long formID) throws Exception;
	
	/**
	 * 查询表单字段列表
	 * @param dataTableCode:String,表名
	 */
	public List<BPM2ItemDefineBean> getItemDefineList(String dataTableCode) throws Exception;

	/**
	 * 查询表单字段列表
	 * @param formID:Long,表单ID
	 */
	public List<BPM2ItemDefineBean> getItemDefineList(Long formID) throws Exception;
	
	/**
	 * 获取已废弃的字段定义列表
	 * @param formID:Long,formID
	 */
	public List<BPM2ItemDefineBean> getDiscardItemDefineList(Long formID,List<BPM2ItemDefineBean> formItems) throws Exception;
	
	/**
	 * 获取字段定义vo
	 * @param formID:Long,表单ID
	 * @param fieldName:String,字段名称
	 */
	public BPM2ItemDefineBean getItemDefine(Long formID,String fieldName) throws Exception;
	
	/**
	 * 获取字段定义vo
	 * @param tableCode:String,表名
	 */
	public BPM2ItemDefineBean getPKItem(String tableCode) throws Exception;
	
	/**
	 * 获取字段定义vo
	 * @param fieldID:Long,字段ID
	 */
	public BPM2ItemDefineBean getItemDefineByFieldID(Long fieldID) throws Exception;
	
	/**
	 * 保存或更新字段定义vo
	 * @param itemDefine:BPM2ItemDefineBean,字段定义vo
	 */
	public void saveOrUpdateItemDefine(BPM2ItemDefineBean itemDefine) throws Exception;
	
	/**
	 * 删除字段定义集合
	 * @param deleteItems:List<BPM2ItemDefineBean>,字段定义vo集合
	 */
	public void deleteItemDefines(List<BPM2ItemDefineBean> deleteItems) throws Exception;
	
	/**
	 * 查询流程表单
	 * @param tableCode:String,表单表名(不可以为空)
	 * @param pkItem:BPM2ItemDefineBean,主键字段定义
	 * @param allitemList:List<BPM2ItemDefineBean>,字段定义vo集合
	 * @param limitsExpr:String,查询条件
	 * @param orderColumns:String,排序表达式
	 * @param maxSize:Integer,取数数量
	 */
	public List<BPM2FormRecordBean> getFormRecords(String tableCode,
			BPM2ItemDefineBean pkItem, 
			List<BPM2ItemDefineBean> allitemList, 
			String limitsExpr,
			String orderColumns,Integer maxSize) throws Exception;

	/**
	 * 查询流程表单(根据KeyValue)
	 */
	public BPM2FormRecordBean getFormRecordByPK(String tableCode, 
			BPM2ItemDefineBean pkItem,
			List<BPM2ItemDefineBean> allitemList, 
			String pkValue)throws Exception;
	
	/**
	 * 添加流程表单
	 * @param userID:String,操作用户ID
	 * @param tableCode:String,表单表名
	 * @param columnValues:Map<String,String>,表单记录
	 */
	public void addFormRecord(String userID,String tableCode,Map<String,String> columnValues) throws Exception;
	
	/**
	 * 添加流程表单
	 * @param userID:String,操作用户ID
	 * @param tableCode:String,表单表名
	 * @param itemList:List<BPM2ItemDefineBean>,字段定义vo集合
	 */
	public void addFormRecord(String userID,String tableCode,List<BPM2ItemDefineBean> itemList) throws Exception;
	
	/**
	 * 更新流程表单
	 * @param userID:String,操作用户ID
	 * @param tableCode:String,表单表名
	 * @param pkCode:String,KEY字段名
	 * @param oldRecord:BPM2FormRecordBean,旧记录
	 * @param columnValues:Map<String,String>,表单记录
	 * @param limitsExpr:String,更新条件
	 */
	public int updateFormRecord(String userID,String tableCode,String pkCode,
			BPM2FormRecordBean oldRecord,
			Map<String,String> columnValues,String limitsExpr) throws Exception;
	
	/**
	 * 更新流程表单
	 * @param userID:String,操作用户ID
	 * @param tableCode:String,表单表名
	 * @param pkCode:String,KEY字段名
	 * @param oldRecord:BPM2FormRecordBean,旧记录
	 * @param itemList:List<BPM2ItemDefineBean>,字段定义vo集合
	 * @param limitsExpr:String,更新条件
	 */
	public int updateFormRecord(String userID,String tableCode,String pkCode,
			BPM2FormRecordBean oldRecord,
			List<BPM2ItemDefineBean> itemList,String limitsExpr) throws Exception;
	
	/**
	 * 删除流程表单
	 * @param tableCode:String,表单表名
	 * @param pkItem:BPM2ItemDefineBean,KEY字段定义
	 * @param recordID:String,主键当前值
	 */
	public void deleteFormRecord(String tableCode,BPM2ItemDefineBean pkItem,String recordID) throws Exception;

}

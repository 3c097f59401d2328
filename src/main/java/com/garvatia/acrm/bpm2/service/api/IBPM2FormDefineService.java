package com.garvatia.acrm.bpm2.service.api;

import com.garvatia.acrm.bpm2.model.beans.BPM2FormDefineBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2FormRecordBean;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;

import java.util.List;
import java.util.Map;

/**
 * Form definitions are addressed by a Long formID, while process-bound lookups (loadFormDefine,
 * getPKItem) take the String defKey. The getItemDefineList overloads differ only in String versus
 * Long, so a literal null argument does not compile without a cast. The same applies to
 * addFormRecord (Map versus List as the third argument) and updateFormRecord (fifth argument).
 * Both updateFormRecord overloads return an int, while adds and deletes return nothing. Record
 * queries take the table name and key field definition from the caller rather than resolving them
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
	 * @param defKey:String,流程KEY
	 */
	public BPM2FormDefineBean loadFormDefine(String defKey) throws Exception; 

	/**
	 * 加载表单定义vo
	 * @param formID:Long,表单ID
	 */
	public BPM2FormDefineBean loadFormDefineByFormID(Long formID) throws Exception;
	
	/**
	 * 查询表单字段列表
	 * @param prototypeKey:String,表单字段的PrototypeKey
	 */
	public List<BPM2ItemDefineBean> getItemDefineList(String prototypeKey) throws Exception;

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
	 * @param defKey:String,流程KEY
	 */
	public BPM2ItemDefineBean getPKItem(String defKey) throws Exception;
	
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
	 * @param formRecords:List<BPM2ItemDefineBean>,字段定义vo集合
	 */
	public void deleteItemDefines(List<BPM2ItemDefineBean> formRecords) throws Exception;
	
	/**
	 * 查询流程表单
	 * @param tableName:String,表单表名(不可以为空)
	 * @param keyItem:BPM2ItemDefineBean,主键字段定义
	 * @param valueItems:List<BPM2ItemDefineBean>,字段定义vo集合
	 * @param keyValue:String,查询KEY
	 * @param sortExpr:String,排序表达式
	 * @param count:Integer,取数数量
	 */
	public List<BPM2FormRecordBean> getFormRecords(String tableName,
			BPM2ItemDefineBean keyItem, 
			List<BPM2ItemDefineBean> valueItems, 
			String keyValue,
			String sortExpr,Integer count) throws Exception;

	/**
	 * 查询流程表单(根据KeyValue)
	 */
	public BPM2FormRecordBean getFormRecordByPK(String tableName, 
			BPM2ItemDefineBean keyItem,
			List<BPM2ItemDefineBean> valueItems, 
			String pkValue)throws Exception;
	
	/**
	 * 添加流程表单
	 * @param tableName:String,表单表名
	 * @param keyFieldName:String,主键字段name
	 * @param recordData:Map<String,String>,表单记录
	 */
	public void addFormRecord(String tableName,String keyFieldName,Map<String,String> recordData) throws Exception;
	
	/**
	 * 添加流程表单
	 * @param tableName:String,表单表名
	 * @param keyItemName:String,主键字段name
	 * @param valueItems:List<BPM2ItemDefineBean>,字段定义vo集合
	 */
	public void addFormRecord(String tableName,String keyItemName,List<BPM2ItemDefineBean> valueItems) throws Exception;
	
	/**
	 * 更新流程表单
	 * @param tableName:String,表单表名
	 * @param keyName:String,KEY字段名
	 * @param keyValue:String,主键当前值
	 * @param oldRecord:BPM2FormRecordBean,旧记录
	 * @param recordData:Map<String,String>,表单记录
	 * @param taskID:String,当前任务ID
	 */
	public int updateFormRecord(String tableName,String keyName,String keyValue,
			BPM2FormRecordBean oldRecord,
			Map<String,String> recordData,String taskID) throws Exception;
	
	/**
	 * 更新流程表单
	 * @param tableName:String,表单表名
	 * @param keyName:String,KEY字段名
	 * @param keyValue:String,主键当前值
	 * @param oldRecord:BPM2FormRecordBean,旧记录
	 * @param valueItems:List<BPM2ItemDefineBean>,字段定义vo集合
	 * @param taskID:String,当前任务ID
	 */
	public int updateFormRecord(String tableName,String keyName,String keyValue,
			BPM2FormRecordBean oldRecord,
			List<BPM2ItemDefineBean> valueItems,String taskID) throws Exception;
	
	/**
	 * 删除流程表单
	 * @param tableName:String,表单表名
	 * @param keyItem:BPM2ItemDefineBean,KEY字段定义
	 * @param keyValue:String,主键当前值
	 */
	public void deleteFormRecord(String tableName,BPM2ItemDefineBean keyItem,String keyValue) throws Exception;

}

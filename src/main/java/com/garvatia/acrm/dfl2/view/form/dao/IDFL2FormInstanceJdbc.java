package com.garvatia.acrm.dfl2.view.form.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.List;
import java.util.Map;

/**
 * 表单实例JDBC更新接口
 */
public interface IDFL2FormInstanceJdbc {
	/**
	 * 根据表单ID、主键ID获取表单记录数据实例
	 * 表单配置信息中如果主表和查询字段补全失败，会抛出异常。
	 * @param formBean:表单BEAN
	 * @param recordID:记录ID
	 * @param indirectFieldMapByCode:获取结果数据后，需要进行字段补全的间接字段列表
	 * @param tableList:表单主表、从表，为空或只有一张表时只查询非虚拟字段
	 * @param refFieldRelaMap:表编码 = 关联条件（关联字段=主表名.主表字段）
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean formBean, String recordID, 
			Map<String, DFL2FieldBean> indirectFieldMapByCode, List<DFL2TableBean> tableList, 
			Map<String, String> refFieldRelaMap ) throws Exception;
	
	/**
	 * 根据TABLE编码、主键ID获取表单记录数据实例
	 * @param tableCode:TABLE编码
	 * @param pkFieldCode:主键列名
	 * @param pkFieldDataType:主键数据类型
	 * @param fieldList:需要返回的记录字段清单，不允许为空，如果只想返回主键全部列可以写只包含主键列的字段清单
	 * @param pkValue:主键ID
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(String tableCode, String pkFieldCode, String pkFieldDataType, 
		List<DFL2FieldBean> fieldList, String pkValue) throws Exception;
	
	/**
	 * 根据表单ID、主键ID删除一条记录数据
	 * @param formBean:表单BEAN
	 * @param recordID:记录ID
	 */
	public void deleteFormRecordByPK(DFL2FormBean formBean, String recordID) throws Exception;
	
	/**
	 * 多条删除记录数据
	 * @param tableCode:表编码
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 */
	public void deleteFormRecords(String tableCode, String whereClause) throws Exception;
	
	/**
	 * 获受查询结果列表
	 * 表单配置信息中如果主表和查询字段补全失败，会抛出异常。
	 * @param formBean:表单BEAN
	 * @param gridFieldList:返回结果数据里面的字段列表，如果为空或NULL，则返回表单配置中所有字段列表
	 * @param tableList:表单主表、从表
	 * @param refFieldRelaMap:表编码 = 关联条件（关联字段=主表名.主表字段）
	 * @param joinMode:查询条件的连接方式（AND/OR）
	 * @param pager:分页数据
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, List<DFL2FieldBean> gridFieldList, 
		List<DFL2TableBean> tableList, Map<String, String> refFieldRelaMap, String joinMode, Pager pager) throws Exception;
	
	/**
	 * 按表单要求，根据查询条件进行等值
	 * 根据查询sql创建列表BEAN方式获取查询结果列表
	 * @param formBean:表单BEAN
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, String whereClause) throws Exception;
	
}

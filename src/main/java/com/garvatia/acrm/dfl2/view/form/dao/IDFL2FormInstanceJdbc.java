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
	 * @param fBean:表单BEAN，fBean.tBeanList允许为NULL，如果未传入tBeanList会从数据库中获取，
	 * fBean.fieldList允许为NULL，但如果fieldList为空或空列表则不会进行查询字段补全
	 * @param recordID:记录ID
	 * @param fieldMapByCode:获取结果数据后，需要进行字段补全的字段列表
	 * @param tBeanList:表单主表、从表
	 * @param lkupRefValueMap:字段编码+ '_' + 表编码 + '数据值' = 参照翻译值
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean fBean, String recordID, 
			Map<String, DFL2FieldBean> fieldMapByCode, List<DFL2TableBean> tBeanList, 
			Map<String, String> lkupRefValueMap ) throws Exception;
	
	/**
	 * 根据TABLE编码、主键ID获取表单记录数据实例
	 * @param tableCode:TABLE编码
	 * @param recordID:主键ID
	 * @param primaryKeyName:主键列名
	 * @param fieldList:需要返回的记录字段清单，不允许为空，如果只想返回主键全部列可以写只包含主键列的字段清单
	 * @param formCode:为了刷新fieldList中字段的字典类型标志
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(String tableCode, String recordID, String primaryKeyName, 
		List<DFL2FieldBean> fieldList, String formCode) throws Exception;
	
	/**
	 * 根据表单ID、主键ID删除一条记录数据
	 * @param fBean:表单BEAN
	 * @param recordID:记录ID
	 */
	public void deleteFormRecordByPK(DFL2FormBean fBean, String recordID) throws Exception;
	
	/**
	 * 多条删除记录数据
	 * @param tableCode:表编码
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 */
	public void deleteFormRecords(String tableCode, String whereClause) throws Exception;
	
	/**
	 * 获受查询结果列表
	 * 表单配置信息中如果主表和查询字段补全失败，会抛出异常。
	 * @param fBean:表单BEAN，fBean.tBeanList允许为NULL，如果未传入tBeanList会从数据库中获取，
	 * fBean.fieldList允许为NULL，但如果fieldList为空或空列表则不会进行查询字段补全
	 * @param fieldList:返回结果数据里面的字段列表，如果为空或NULL，则返回表单配置中所有字段列表
	 * @param tBeanList:表单主表、从表
	 * @param conditionMap:字段编码+'标识'=字段值
	 * @param orderBy:排序条件
	 * @param cPage:分页数据
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean fBean, List<DFL2FieldBean> fieldList, 
		List<DFL2TableBean> tBeanList, Map<String, String> conditionMap, String orderBy, Pager cPage) throws Exception;
	
	/**
	 * 按表单要求，根据查询条件进行等值
	 * 根据查询sql创建列表BEAN方式获取查询结果列表
	 * @param fBean:表单BEAN，fBean.tBeanList允许为NULL，如果未传入tBeanList会从数据库中获取，
	 * fBean.fieldList允许为NULL，但如果fieldList为空或空列表则不会进行查询字段补全
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean fBean, String whereClause) throws Exception;
	
}

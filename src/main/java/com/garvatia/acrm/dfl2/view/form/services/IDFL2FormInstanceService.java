package com.garvatia.acrm.dfl2.view.form.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 表单实例服务接口
 */
public interface IDFL2FormInstanceService {
	
	/**
	 * 根据表ID或表标识编码的形式获取表配置信息
	 * TableView查询
	 * @param tableID：表ID
	 * @param tableCode:表编码
	 * @param appLocale:应用语言环境
	 * @return DFL2TableBean
	 */
	public DFL2TableBean loadTableBean(Long tableID, String tableCode, Locale appLocale) throws Exception;
		
	/**
	 * 根据表单ID或表单编码获取表单定义数据信息
	 * @param formID:表单ID
	 * @param layoutID:布局ID，取动作在该布局中的显示区域
	 * @param appLocale:应用语言环境
	 * @return DFL2FormBean
	 */
	public DFL2FormBean loadFormBeanByID(Long formID, String layoutID, Locale appLocale) throws Exception;
	
	/**
	 * 根据表单ID、主键ID获取表单记录数据实例
	 * @param formBean:表单BEAN
	 * @param recordID:主键ID
	 * @param indirectFieldValMap:间接字段编码 = 字段值
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean formBean, String recordID,
			 Map<String, String> indirectFieldValMap) throws Exception;
	
	/**
	 * 根据TABLE编码、主键ID获取表单记录数据实例
	 * @param tableCode:TABLE编码
	 * @param pkFieldCode:主键列名
	 * @param pkFieldDataType:主键数据类型
	 * @param fieldList:需要返回的记录字段清单，不允许为空，如果只想返回主键全部列可以写只包含主键列的字段清单
	 * @param pkValue:主键数据ID
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(String tableCode, String pkFieldCode, String pkFieldDataType,
			List<DFL2FieldBean> fieldList, String pkValue) throws Exception;
	
	/**
	 * 根据表单ID、主键ID删除一条记录数据
	 * @param formBean:表单BEAN
	 * @param recordID:表主键数据ID，String
	 * @param indirectFieldMap:间接字段列表
	 */
	public void deleteFormRecordByPK(DFL2FormBean formBean, String recordID, 
		Map<String, DFL2FieldBean> indirectFieldMap) throws Exception;
	
	/**
	 * 多条删除操作
	 * @param tableCode:表编码
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 */
	public void deleteFormRecords(String tableCode, String whereClause) throws Exception;
	
	/**
	 * 获受查询结果列表
	 * @param formBean:表单BEAN
	 * @param gridFieldList:返回结果数据里面的字段列表，如果为空或NULL，则返回表单配置中所有字段列表
	 * @param joinMode:查询条件的连接方式（AND/OR）
	 * @param pager:分页数据
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, List<DFL2FieldBean> gridFieldList, 
			String joinMode, Pager pager) throws Exception;
	
	/**
	 * 按表单要求，根据查询条件进行等值
	 * @param formBean:表单对象，formCode+相关SearchBean
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean formBean, String whereClause) throws Exception;
	
	/**
	 * 根据表单ID、主键ID更新一条记录数据
	 * @param formBean:表单BEAN
	 * @param userID:更新人
	 * @param recordID:表主键数据ID，String
	 * @param oldRecord:更新前的表单记录数据
	 */
	public void updateFormRecordByPK(DFL2FormBean formBean, String userID, 
			String recordID, DFL2FormRecordBean oldRecord) throws Exception;
	
	/**
	 * 新增记录数据实例
	 * @param formBean:表单BEAN
	 * @param userID:创建人
	 */
	public void saveFormRecord(DFL2FormBean formBean, String userID) throws Exception;
	
	/**
	 * 保存或更新操作
	 * @param formBean:表单基本信息
	 * @param formActionBean:按钮操作信息
	 * @param userID:当前用户
	 * @param recordID:输入的主键值，可以是修改保存主键值或新增是主表的上级关联主键值（如SUR_NO），
	 * 因此是String类型，并区分出包含非数字的情况下确定主表主键
	 * @param oldRecord:修改前的表单记录数据
	 * @param fieldMapByCode:字段列表
	 * @param fieldErrorList:数据校验相关
	 * @param notEmptyErrorList:数据校验相关
	 * @param uniqueErrorList:数据校验相关
	 * @param customClassErrorList:数据校验相关
	 * @param formDataErrorList:数据校验相关
	 * @param locale:应用语言环境
	 * @return String，返回主表主键的ID
	 * @throws java.lang.Exception
	 */
	public String saveOrUpdateFormRecord(DFL2FormBean formBean, DFL2FormActionBean formActionBean, String userID, 
			String recordID, DFL2FormRecordBean oldRecord, Map<String, DFL2FieldBean> fieldMapByCode,
			List<String> fieldErrorList, List<String> notEmptyErrorList, List<String> uniqueErrorList, 
			List<String> customClassErrorList, List<String> formDataErrorList, Locale locale) throws Exception;
}

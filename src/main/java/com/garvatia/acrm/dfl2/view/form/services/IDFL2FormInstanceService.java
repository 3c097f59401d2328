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
	 * @param formCode:表单编码
	 * @param appLocale:应用语言环境
	 * @return DFL2FormBean
	 */
	public DFL2FormBean loadFormBeanByID(Long formID, String formCode, Locale appLocale) throws Exception;
	
	/**
	 * 根据表单ID、主键ID获取表单记录数据实例
	 * @param fBean:表单BEAN
	 * @param recordID:主键ID
	 * @param lkupRefValueMap:字段编码+ '_' + 表编码 + '数据值' = 参照翻译值
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(DFL2FormBean fBean, String recordID,
			 Map<String, String> lkupRefValueMap) throws Exception;
	
	/**
	 * 根据TABLE编码、主键ID获取表单记录数据实例
	 * @param tableCode:TABLE编码
	 * @param recordID:主键数据ID
	 * @param primaryKeyName:主键列名
	 * @param fieldList:需要返回的记录字段清单，不允许为空，如果只想返回主键全部列可以写只包含主键列的字段清单
	 * @param appLocale:应用语言环境
	 * @return DFL2FormRecordBean
	 */
	public DFL2FormRecordBean getFormRecordByPK(String tableCode, String recordID, String primaryKeyName,
			List<DFL2FieldBean> fieldList, String appLocale) throws Exception;
	
	/**
	 * 根据表单ID、主键ID删除一条记录数据
	 * @param fBean:表单BEAN
	 * @param recordID:表主键数据ID，String
	 * @param fbc:字段列表
	 */
	public void deleteFormRecordByPK(DFL2FormBean fBean, String recordID, 
		Map<String, DFL2FieldBean> fbc) throws Exception;
	
	/**
	 * 多条删除操作
	 * @param tableCode:表编码
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 */
	public void deleteFormRecords(String tableCode, String whereClause) throws Exception;
	
	/**
	 * 获受查询结果列表
	 * @param fBean:表单BEAN
	 * @param fieldList:返回结果数据里面的字段列表，如果为空或NULL，则返回表单配置中所有字段列表
	 * @param orderBy:排序条件
	 * @param cPage:分页数据
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean fBean, List<DFL2FieldBean> fieldList, 
			String orderBy, Pager cPage) throws Exception;
	
	/**
	 * 按表单要求，根据查询条件进行等值
	 * @param fBean:表单对象，formCode+相关SearchBean
	 * @param whereClause:‘v.’前缀的条件字符串限制
	 * @return List<DFL2FormRecordBean>
	 */
	public List<DFL2FormRecordBean> getFormRecords(DFL2FormBean fBean, String whereClause) throws Exception;
	
	/**
	 * 根据表单ID、主键ID更新一条记录数据
	 * @param fBean:表单BEAN
	 * @param recordID:表主键数据ID，String
	 * @param appLocale:应用语言环境
	 * @param fBeanRecord:表单记录数据
	 */
	public void updateFormRecordByPK(DFL2FormBean fBean, String recordID, 
			String appLocale, DFL2FormRecordBean fBeanRecord) throws Exception;
	
	/**
	 * 新增记录数据实例
	 * @param fBean:表单BEAN
	 * @param appLocale:应用语言环境
	 */
	public void saveFormRecord(DFL2FormBean fBean, String appLocale) throws Exception;
	
	/**
	 * 保存或更新操作
	 * @param formBean:表单基本信息
	 * @param actionBean:按钮操作信息
	 * @param inputPriKey:输入的主键值，可以是修改保存主键值或新增是主表的上级关联主键值（如SUR_NO），
	 * 因此是String类型，并区分出包含非数字的情况下确定主表主键
	 * @param appLocale:当前应用语言环境（国际化添加字段数据保存使用）
	 * @param fRecord:表单记录数据
	 * @param fMap:字段列表
	 * @param errorList:数据校验相关
	 * @param warningList:数据校验相关
	 * @param infoList:数据校验相关
	 * @param successList:数据校验相关
	 * @param formDataErrorList:数据校验相关
	 * @param locale:应用语言环境
	 * @return String，返回主表主键的ID
	 * @throws java.lang.Exception
	 */
	public String saveOrUpdateFormRecord(DFL2FormBean formBean, DFL2FormActionBean actionBean, String inputPriKey, 
			String appLocale, DFL2FormRecordBean fRecord, Map<String, DFL2FieldBean> fMap,
			List<String> errorList, List<String> warningList, List<String> infoList, 
			List<String> successList, List<String> formDataErrorList, Locale locale) throws Exception;
}

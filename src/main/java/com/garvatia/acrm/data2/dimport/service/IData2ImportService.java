/*
 * Declares the data-import service: maintenance of validation rules, import configurations,
 * source-database settings, import tables, import columns and import histories, plus the steps
 * that read rows from a source database, stage them and import them. Data2ImportDynamicTask drives
 * it in a fixed order. It loads a configuration and its source-database settings by the same
 * config id, and refuses to run while queryImportHistoryList or getImportTabHistoryList report the
 * status "running". Only then does it call executeImportSourceDB with a fresh batch number. Every
 * method except getMapSrcColumnNames, getArrayValues and updateImportOriginRecord declares throws
 * Exception, so callers of the others must catch or propagate it.
 */
package com.garvatia.acrm.data2.dimport.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The scheduled task obtains its implementation from the Spring context under the bean name
 * "data2ImportService", so an implementation must be registered under that name for scheduled
 * imports to run. The task passes null for every queryImportHistoryList filter except the config
 * id and the status, and also passes a null Pager; how such nulls are treated is left to the
 * implementation. addImportRecord receives its expansion handlers as a map from String keys to
 * Data2ImportExpandHandler instances, whose handler method takes a row's field values.
 */
public interface IData2ImportService {

	//强制停止导入执行( 并非立即停止,若导入的逻辑正处在数据插入时,等插入完成后再停止)
	void forceStopImport()throws Exception;
	//获取属性标签下的所有校验规则
	List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType)throws Exception;
	//获取属性标签下的所有校验规则
	List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType,String userRules)throws Exception;
	//获取按ID获取校验规则Bean
	Data2ValidateRuleBean getValidateRuleBeanByID(Long ruleId)throws Exception;
	//新增或者修改校验规则Bean
	void saveOrUpdateValidateRuleBean(Data2ValidateRuleBean rule)throws Exception;

	//删除指定ID的校验规则Bean
	void deleteValidateRuleBean(Long ruleId)throws Exception;

	//查询所有属性标签Bean
	List<Data2ImportConfigBean> getImportConfigList()throws Exception;
	//获取按ID获取属性标签Bean
	Data2ImportConfigBean getImportConfigBeanByID(Long configId)throws Exception;
	//新增属性标签Bean和更新属性标签Bean
	void saveOrUpdateImportConfigBean(Data2ImportConfigBean importConfig)throws Exception;
	//删除指定ID的属性标签Bean
	void deleteImportConfigBean(Long configId)throws Exception;
	//获取属性Bean
	Data2ImportSourceDBBean getImportSourceDBBeanByID(Long configId)throws Exception;
	//保存(新增/更新)数据导入数据库属性
	void saveOrUpdateImportSourceDBBean(Data2ImportSourceDBBean importSourceDBBean)throws Exception;
	//删除数据导入数据库属性
	void deleteImportSourceDBBean(Data2ImportSourceDBBean importSourceDBBean)throws Exception;

	//获取导入数据表列表
	List<Data2ImportTableBean> getImportTableListByConfigID(Long configId)throws Exception;
	//获取所有子标签属性列表
	List<Data2ImportTableBean> getChildImportTableList(Long configId,Long parentTabId)throws Exception;
	//按照TAB_ID获取导入表BEAN
	List<Data2ImportTableBean> getImportTableListByTabID(Long tabId)throws Exception;
	//获取导入数据表Bean
	Data2ImportTableBean getImportTableBeanByID(Long tableId)throws Exception;
	//按照配置ID和TABID获取导入表Bean
	Data2ImportTableBean getImportTableBeanByTabID(Long configId,Long tabId)throws Exception;
	//获取指定配置的主类表bean
	Data2ImportTableBean getPKImportTableByConfigID(Long configId)throws Exception;
	//保存导入表Bean
	void saveOrUpdateImportTableBean(Data2ImportTableBean importTable)throws Exception;

	//删除属性实体Bean
	void deleteImportTableBean(Long tableId)throws Exception;
	//删除导入表Bean
	void deleteImportTableBean(Data2ImportTableBean importTable)throws Exception;
	//删除数据导入表
	void deleteImportTables(List<Data2ImportTableBean> importTables)throws Exception;
	
	//获取所有导入列
	List<Data2ImportColumnBean> getImportColumnListByConfigID(Long configId)throws Exception;
	//根据属性ID获取对应的所有导入列
	List<Data2ImportColumnBean> getImportColumnListByFieldID(Long fieldId)throws Exception;
	//根据导入实体获取对应的所有导入列
	List<Data2ImportColumnBean> getImportColumnListByTableID(Long configId,Long tableId)throws Exception;
	//获取导入列Bean
	Data2ImportColumnBean getImportColumnBeanByID(Long columnId)throws Exception;
	//根据导入配置Id和属性Id，得到其中一个导入列
	Data2ImportColumnBean getImportColumnBeanByFieldID(Long configId,Long fieldId)throws Exception;
	//保存导入列Bean
	void saveOrUpdateImportColumnBean(Data2ImportColumnBean importColumn)throws Exception;
	/**
	 * Deletes one import column by id. It overloads the bean-taking variant below, so a call with
	 * a bare null argument does not compile because it matches both; the caller must cast the null
	 * to Long or to Data2ImportColumnBean. deleteImportTableBean has the same pair of overloads
	 * and the same rule.
	 */
	void deleteImportColumnBean(Long columnId)throws Exception;
	//删除属性导入列Bean
	void deleteImportColumnBean(Data2ImportColumnBean importColumn)throws Exception;
	//删除多个属性导入列Bean
	void deleteImportColumns(List<Data2ImportColumnBean> importColumns)throws Exception;
	/**
	 * Takes column ids as Strings, unlike the Long ids accepted by the other column methods, so
	 * callers must supply them in text form. The order of the array is the only ordering input
	 * this signature carries, and how array positions become a stored order is decided by the
	 * implementation.
	 */
	void orderImportColumns(String[] columnIds)throws Exception;
	
	//查询导入的日志信息
	List<Data2ImportHistoryBean>  queryImportHistoryList(Long configId,String batchNum,String operator,String status,Date beginDate,Date endDate,Pager pager)throws Exception;
	//根据id查询导入的日志信息
	Data2ImportHistoryBean getImportHistoryBeanByID(Long histID)throws Exception;
	//保存或更新导入的日志信息
	void saveOrUpdateImportHistory(Data2ImportHistoryBean importHistory)throws Exception;
	//根据导入日志历史Id得到所有的子导入日志历史
	List<Data2ImportTableHistoryBean> getImportTabHistotyListByHistID(Long importHistId)throws Exception;
	//得到导入表历史日志列表
	List<Data2ImportTableHistoryBean> getImportTabHistoryList(Long importTabId,String status)throws Exception;
		//更新一个导入表历史日志
	void saveOrUpdateImportTableHistory(Data2ImportTableHistoryBean tabHistory)throws Exception;
		//保存多个导入表历史日志
	void saveImportTableHistory(List<Data2ImportTableHistoryBean> tabHistList,int totalRowCount)throws Exception;
		//删除多个导入表历史日志
	void deleteImportTableHistoryList(List<Data2ImportTableHistoryBean> tabHistList)throws Exception;
	// 添加导入记录
	void addImportRecord(Data2ImportHistoryBean importHistory,String batchNum,String userID, String campaignID, List<Data2ImportTableBean> importTabList, 
    				Map<String,String> pkValueMap, Map<String, Integer> mapSrcColumnName, String[] arrValues,
    				Map<Long,Data2ImportTableHistoryBean> mapTabHistories,List<String> fieldErrorList, List<String> notEmptyErrorList,List<String> uniqueErrorList,List<String> customClassErrorList,
    				Map<Long,Data2ImportTableBean> importTableMapByID, String isUpdateFlag,Locale locale,Map<String,Data2ImportExpandHandler> mapExpandHandlers,Map<String,Map<String,String>> columnTypeMapAll)throws Exception;

	//创建导入实体原始表
	void createOriginImportTable(Data2ImportSourceDBBean sourceDBBean,List<Data2ImportColumnBean> columnList)throws Exception;
	//查询数据库的数据
	List<Map<String, String>> queryRecordsFromSourceDB(Data2ImportSourceDBBean sourceDBBean,List<Data2ImportColumnBean> columnList)throws Exception;
	/**
	 * Result has the same type as addImportRecord's mapSrcColumnName parameter: source column
	 * names mapped to Integer values, built from the column list alone.
	 */
	Map<String,Integer> getMapSrcColumnNames(List<Data2ImportColumnBean> columnList);
	/**
	 * Turns one row, shaped like the maps returned by queryRecordsFromSourceDB, into a String[] of
	 * the same type as addImportRecord's arrValues parameter.
	 */
	String[] getArrayValues(List<Data2ImportColumnBean> columnList,Map<String,String> dataMap);
	//添加数据库的数据到中间表
	void addImportOriginRecord(String historyID,Data2ImportSourceDBBean sourceDBBean,List<Data2ImportColumnBean> columnList,List<Map<String, String>> dataList,String user)throws Exception;
	//修改中间表的导入状态
	void updateImportOriginRecord(Data2ImportSourceDBBean sourceDBBean,String id,String errorMessage);
	//执行数据库数据的导入
	Map<String,Object> executeImportSourceDB(Data2ImportSourceDBBean sourceDBBean,String userId,String batchNum,String remark,String isUpdateFlag,Locale locale)throws Exception;
	//查询中间表数据
	List<Map<String,String>> queryImportOriginRecords(Long configId,String historyID, List<Data2ImportColumnBean> columnList,Pager pager)throws Exception;
}

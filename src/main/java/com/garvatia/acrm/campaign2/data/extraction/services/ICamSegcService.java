package com.garvatia.acrm.campaign2.data.extraction.services;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunLog;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

/**
 * 分群服务
 * 
 *         segc 引用表
 * 
 */
public interface ICamSegcService {
	/**
	 * 获取客户引用表
	 * @param tableCode 被引用的表代码，默认为TBL_CUSTOMER
	 * @return 返回Customer的引用表
	 * @throws Exception
	 */
	public List<DFL2TableBean> getCustomerRefTable(String tableCode) throws Exception;
	/**
	 * 保存引用表
	 * @param tablebeans
	 * @throws Exception
	 */
	public void segcRefTableSave(List<CamSegcTable> tablebeans) throws Exception;
	/**
	 * 获取客户表及已关联的引用表
	 * @param tableCode  客户表代码TBL_CUSTOMER
	 * @return 客户表及已关联的table集合
	 * @throws Exception
	 */
	public List<DFL2TableBean> getSegcRefTable(String tableCode) throws Exception;
	/**
	 * 获取TViewID 为 {@link CamSegcTable TBL_SEGC_REFERENCES_TABLE}的table 集合
	 * @return List<CamSegcTable>
	 * @throws Exception
	 */
	public List<CamSegcTable> getSegcTable() throws Exception;
	/**
	 * 引用表的字段集合
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public List<CamSegcItem> getSegcItems(Long id) throws Exception;
	
	/**获取CamSegcItem表中断字段
	 * @param segcVal 表或字段的代码、名称中要查找的文字
	 * @return
	 * @throws Exception
	 */
	public List<CamSegcItem> findSegcItem(String segcVal) throws Exception;
	
	/**
	 * 获取引用表的字段保存
	 * @param items
	 * @throws Exception
	 */
	public void segcRefItemSave(List<CamSegcItem> items) throws Exception;
	/**
	 * 删除引用表
	 * @param bean
	 * @throws Exception
	 */
	public void deleteRefTable(CamSegcTable bean)throws Exception;
	/**
	 * 删除引用表字段
	 * @param bean
	 * @throws Exception
	 */
	public void deleteRefItem(CamSegcItem bean)throws Exception;
	
	/**
	 * 保存客戶的分群规则
	 * @param beanList
	 * @throws Exception
	 */
	public void custRuleSave(List<CamSegcCustRule> beanList) throws Exception;
	
	/**
	 * 保存活动分群规则
	 * @param bean
	 * @throws Exception
	 */
	public void activityRuleSave(List<CamSegcActivityRule> bean) throws Exception;
	/**
	 * 根据活动主表ID获取活动分群规则
	 * @param campaignID
	 * @return
	 * @throws Exception
	 */
	public List<CamSegcActivityRule> getActivityRule(String campaignID) throws Exception;
	
	/**
	 * 根据活动主表ID获取分群规则
	 * @param campaignID
	 * @return
	 * @throws Exception
	 */
	public List<CamSegcCustRule> getCustRule(String campaignID) throws Exception;
	/**
	 * 根据活动主表ID和规则类型获取分群规则
	 * @param campaignID
	 * @param ruleType
	 * @return
	 * @throws Exception
	 */
	public List<CamSegcCustRule> getCustRule(String campaignID,String ruleType) throws Exception;
	/**
	 * 删除活动分群规则
	 * @param bean
	 * @throws Exception
	 */
	public void deleteActivityRule(CamSegcActivityRule bean)throws Exception;
	
	/**
	 * 删除客户分群规则
	 * @param bean
	 * @throws Exception
	 */
	public void deleteCustRule(CamSegcCustRule bean)throws Exception;
	
	/**
	 * 保存活动规则运行日志
	 * @param bean
	 * @throws Exception
	 */
	public void segcRunLogSave(CamSegcRuleRunLog bean)throws Exception;
	
	/**
	 * 保存活动规则运行模式
	 * @param bean
	 * @throws Exception
	 */
	public void segcRunModeSave(CamSegcRuleRunmode bean)throws Exception;
	/**
	 * 获取活动规则运行模式
	 * @param campaignID
	 * @throws Exception
	 */
	public CamSegcRuleRunmode getRuleRunMode(String campaignID)throws Exception;
	
	/**
	 * Unlike the other lookups, this method takes a complete SQL statement instead of an ID, so
	 * the caller composes the query text.
	 */
	public List<String> getRuleData(String sql) throws Exception;
	
	/**
	 * 获取引用表字段List
	 * @param tableCode 被引用的表代码
	 * @param inStr 逗号分隔的引用表ID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FieldBean> getRefFieldList(String tableCode,String inStr)throws Exception;
}

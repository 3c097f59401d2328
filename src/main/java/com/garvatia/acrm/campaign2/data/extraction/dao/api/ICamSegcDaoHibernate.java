/*
 * Declares the persistence operations for campaign segmentation settings. These cover the
 * reference tables taken from the DFL2 table configuration, the CamSegcTable and CamSegcItem
 * records built on them, the customer and activity rules of a campaign, its run mode, and the run
 * log saved for a segmentation run. Every method is declared to throw Exception.
 * CamSegcDaoHibernate implements it over Spring's HibernateTemplate.
 */
package com.garvatia.acrm.campaign2.data.extraction.dao.api;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcActivityRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcCustRule;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcItem;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunLog;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcRuleRunmode;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamSegcTable;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

public interface ICamSegcDaoHibernate {

	public List<DFL2TableBean> getSegcRefTable(String tableCode)throws Exception;
	
	public List<CamSegcTable> getSegcTable()throws Exception;
	
	public List<DFL2TableBean> getCustomerRefTable(String tableCode)throws Exception;

	public void segcRefTableSave(List<CamSegcTable> refTables)throws Exception;

	/**
	 * A null segcTableId returns every item rather than none.
	 */
	public List<CamSegcItem> getSegcItems( Long segcTableId)throws Exception;

	public List<CamSegcItem> findSegcItem( String segcVal)throws Exception;

	public void segcRefItemSave(List<CamSegcItem> refItems)throws Exception;

	public void deleteRefTable(CamSegcTable refTable)throws Exception;

	public void deleteRefItem(CamSegcItem refItem)throws Exception;

	public List<CamSegcActivityRule> getActivityRule(String campaignID)throws Exception;

	public List<CamSegcCustRule> getCustRule(String campaignID)throws Exception;

	public List<CamSegcCustRule> getCustRule(String campaignID, String ruleType)throws Exception;

	public void custRuleSave(List<CamSegcCustRule> rules)throws Exception;

	public void activityRuleSave(List<CamSegcActivityRule> rules)throws Exception;

	public void deleteActivityRule(CamSegcActivityRule activityRule)throws Exception;

	public void deleteCustRule(CamSegcCustRule custRule)throws Exception;

	public void segcRunModeSave(CamSegcRuleRunmode runMode)throws Exception;

	/**
	 * Returns a single run mode per campaign; the implementation gives the first match, or null
	 * when there is none.
	 */
	public CamSegcRuleRunmode getRuleRunMode(String campaignID)throws Exception;

	public void segcRunLogSave(CamSegcRuleRunLog runLog)throws Exception;

	/**
	 * inStr is a comma-separated list of table ids that narrows the result; null means no
	 * narrowing.
	 */
	public List<DFL2FieldBean> getRefFieldList(String tableCode, String inStr)throws Exception;

}

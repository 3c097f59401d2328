/*
 * Declares the persistence operations for report configuration at three levels: report definitions
 * keyed by reportID, the items that belong to one report, and the options of one item, which are
 * keyed by itemID plus optionID and grouped under a parentID. ReportDaoHibernate implements it,
 * with list results sorted. Every method declares Exception, so callers must handle a failure from
 * any call.
 */
package com.garvatia.acrm.report.dao;

import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBeanPK;

import java.util.List;

public interface IReportDaoHibernate {
	public List<ReportDefinitionBean> getDefinitionList() throws Exception;
	
	public ReportDefinitionBean getDefinition(Long reportID) throws Exception;
	
	public void addDefinition(ReportDefinitionBean definitionBean) throws Exception;
	
	public void updateDefinition(ReportDefinitionBean definitionBean) throws Exception;
	
	public void deleteDefinition(ReportDefinitionBean definitionBean) throws Exception;
	
	public List<ReportItemDefinitionBean> getItemListByReportID(Long reportID) throws Exception;
	
	public void addItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception; 
	
	public ReportItemDefinitionBean getItemDefinitionByID(Long itemID) throws Exception;
	
	public void updateItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception;
	
	public void deleteItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception;
	
	/**
	 * In ReportDaoHibernate, a columnCode or columnName that is null, empty or the text "null"
	 * does not narrow the result, so with both left out this returns every item of the report.
	 */
	public List<ReportItemDefinitionBean> getitemListByParams(Long reportID, String columnCode, String columnName) throws Exception;

	public ReportOptionDefinitionBean getOptionDefine(ReportOptionDefinitionBeanPK optionDefinePkBean) throws Exception;
	
	public List<ReportOptionDefinitionBean> getOptionDefineList(Long itemID, String parentID) throws Exception;
	
	/**
	 * Returns null when the item has no option under that parent, and the same holds for
	 * getMaxOptionOrder.
	 */
	public String getMaxOptionID(Long itemID, String parentID) throws Exception;
	
	public Integer getMaxOptionOrder(Long itemID, String parentID) throws Exception;
	
	public void addOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
	
	public void updateOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
	
	public void deleteOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
}

/*
 * Declares the report maintenance contract in three groups: report definitions plus running a
 * report's SQL, the items of a report, and the options of an item. Options form a tree in which
 * each option names a parent ID. Definitions and items are keyed by Long IDs, while options are
 * keyed by an item ID together with a string option ID. Every method declares Exception, so
 * callers handle failures generically.
 */
package com.garvatia.acrm.report.services;

import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;

import java.util.List;

public interface IReportService {
	
	// =================================
	// 报表基础数据相关方法
	// =================================
	public List<ReportDefinitionBean> getDefinitionList() throws Exception;
	
	public ReportDefinitionBean getDefinition(Long reportID) throws Exception;
	
	public void addDefinition(ReportDefinitionBean definitionBean) throws Exception;
	
	public void updateDefinition(ReportDefinitionBean definitionBean) throws Exception;
	
	public void deleteDefinition(Long reportID) throws Exception;
	
	/**
	 * Result rows come back as a list of string lists, one inner list per row, with no typed
	 * column values.
	 */
	public List<List<String>> executeReportSQL(String strSQL, Object... args) throws Exception;
	
	// =================================
	// 报表项维护相关方法
	// =================================
	public List<ReportItemDefinitionBean> getItemListByReportID(Long reportID) throws Exception;
	
	public void addItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception;
	
	public ReportItemDefinitionBean getItemDefinitionByID(Long itemID) throws Exception;
	
	public void updateItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception;
	
	public void deleteItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception;
	
	/**
	 * Each entry has the form itemID:order, as in "15:3".
	 */
	public void orderItemDefinition(String[] columnOrder) throws Exception;
	
	public List<ReportItemDefinitionBean> getitemListByParams(Long reportID, String columnCode, String columnName) throws Exception;
	
	// =================================
	// 报表选项维护相关方法
	// =================================	
	public ReportOptionDefinitionBean getOptionDefine(Long itemID, String optionID) throws Exception;
	
	public List<ReportOptionDefinitionBean> getOptionDefineList(Long itemID, String parentID) throws Exception;
	
	/**
	 * Proposes the next sibling option under parentID, with its code and order computed from the
	 * existing siblings.
	 */
	public ReportOptionDefinitionBean getNewOption(Long itemID, String parentID) throws Exception;
	
	public void addOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
	
	public void updateOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
	
    public void deleteOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception;
    
    public void orderOptionDefinition(Long itemID, String[] optionOrder) throws Exception;
}

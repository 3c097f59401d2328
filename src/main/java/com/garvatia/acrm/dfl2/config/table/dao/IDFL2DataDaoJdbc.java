package com.garvatia.acrm.dfl2.config.table.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

public interface IDFL2DataDaoJdbc 
{
	public List<DFL2TableBean> getTableList(String tabCode,String tabName,
			String tabType,String isChecked,Pager pager)throws Exception;
	
	public List<DFL2TableBean> getDirectChildTableList(
			String directParentTabCode,String tabCode,String tabType)throws Exception;
	
	public List<DFL2TableBean> getIndirectChildTableList(
			String directParentTabCode,String directChildTabCode) throws Exception;
	
	public List<DFL2TableBean> getDirectParentTableList(
			String childTabCode,String tabCode) throws Exception;
	
	public DFL2TableBean getRelationTableBean(
			String relationTabCode,String createdByTabCode)	throws Exception;
	
	public void deleteOptionBean(Long tableID,
			String fieldCode,String namespaceID) throws Exception;
	
	
	public void deleteChildOptions(Long tableID,
			String fieldCode,String namespaceID) throws Exception;
}

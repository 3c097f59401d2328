/*
 * Declares the JDBC-side queries that walk table relationships (direct children, indirect
 * children, direct parents, and the relation between two table codes) and bulk option deletes.
 */
package com.garvatia.acrm.dfl2.config.table.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

public interface IDFL2DataDaoJdbc 
{
	public List<DFL2TableBean> getTableList(String tabCode,String tabType,
			String state,String userID,Pager pager)throws Exception;
	
	public List<DFL2TableBean> getDirectChildTableList(
			String directParentTabCode,String tabType,String state)throws Exception;
	
	public List<DFL2TableBean> getIndirectChildTableList(
			String tabCode,String state) throws Exception;
	
	public List<DFL2TableBean> getDirectParentTableList(
			String childTabCode,String isVirtual) throws Exception;
	
	public DFL2TableBean getRelationTableBean(
			String tabCode,String relatedTabCode)	throws Exception;
	
	/**
	 * Unlike the bean-based deleteOptionBean of the Hibernate DAO, this one deletes by the field,
	 * option and namespace key values; deleteChildOptions takes the same three keys.
	 */
	public void deleteOptionBean(Long fieldID,
			String optionID,String namespaceID) throws Exception;
	
	
	public void deleteChildOptions(Long fieldID,
			String optionID,String namespaceID) throws Exception;
}

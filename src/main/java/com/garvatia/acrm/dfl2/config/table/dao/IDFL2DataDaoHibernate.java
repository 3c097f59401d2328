/*
 * Declares the Hibernate-side persistence contract for table, field, option and option-namespace
 * beans. Each kind of bean can be looked up by key, saved through a single saveOrUpdate call, and
 * deleted by passing the bean itself. Field queries take String filter flags (isEnabled,
 * isVirtual) together with the owning table's numeric ID or its code, so callers may use either
 * key. Every method declares Exception, so callers must handle failures from reads and writes
 * alike.
 */
package com.garvatia.acrm.dfl2.config.table.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

public interface IDFL2DataDaoHibernate 
{
	public DFL2TableBean getTableBeanByID(Long id) throws Exception;	
	public DFL2TableBean getTableBeanByTabCode(String tabCode) throws Exception;
	public void saveOrUpdateTableBean(DFL2TableBean tabBean)throws Exception;
	public  void deleteTableBean(DFL2TableBean tabBean)throws Exception;
	public List<DFL2FieldBean> getFieldList(
			Long tableID,String isEnabled,String isVirtual)throws Exception;
	public List<DFL2FieldBean> getFieldListByTabCode(String tabCode,String isEnabled,String isVirtual) throws Exception;
	public List<DFL2FieldBean> getFieldListByNamespaceID(String namespaceID) throws Exception;
	public List<DFL2FieldBean> getRefFieldList(
			Long tableID,String isEnabled,String isVirtual) throws Exception;

	/**
	 * Overload of the reference-field query above that identifies the table by its code instead of
	 * its ID.
	 */
	public List<DFL2FieldBean> getRefFieldList(
			String tableCode,String isEnabled,String isVirtual) throws Exception;

	public List<DFL2FieldBean> getTableRefFieldBean(
			Long tableID,String refTableCode,String refRelaFieldCode,String isVirtual) throws Exception;
	
	public DFL2FieldBean getFieldBeanByID(Long id) throws Exception;
	public DFL2FieldBean getFieldBeanByCode(Long tableID,String fieldCode) throws Exception;
	public DFL2FieldBean getFieldBeanByTabCode(String tabCode,String fieldCode) throws Exception;
	public void saveOrUpdateFieldBean(DFL2FieldBean fieldBean)throws Exception;
	public void deleteFiledBean(DFL2FieldBean fieldBean)throws Exception;
	
	/**
	 * Takes a Pager, unlike getAllChildOptionListByParentID below, which has no paging argument.
	 */
	public List<DFL2OptionBean> getOptionList(String parentID,Long fieldID,
			String namespaceID,String ownerType,String isEnabled,Pager pager) throws Exception;
	
	
	public List<DFL2OptionBean> getAllChildOptionListByParentID(String parentID,Long fieldID,
			String namespaceID,String ownerType) throws Exception;
	
	/**
	 * An option is addressed by three values together: field ID, option ID and namespace ID.
	 */
	public DFL2OptionBean getOptionBean(Long fieldID,String optionID,
			String namespaceID) throws Exception;
	
	public  void saveOrUpdateOptionBean(DFL2OptionBean optBean)throws Exception;
	
	public  void deleteOptionBean(DFL2OptionBean optBean) throws Exception;
	
	
	/**
	 * Namespaces can be fetched all at once, by ID or by name.
	 */
	public List<DFL2OptionNamespaceBean> getOptionNamespaceList() throws Exception;
	
	public DFL2OptionNamespaceBean getOptionNamespaceBeanByID(String namespaceID) throws Exception;	
	
	public DFL2OptionNamespaceBean getOptionNamespaceBeanByName(String namespaceName) throws Exception;
	
	public void saveOrUpdateOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception;
	
	public void deleteOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception;
}

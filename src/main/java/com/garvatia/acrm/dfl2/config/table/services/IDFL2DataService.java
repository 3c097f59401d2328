package com.garvatia.acrm.dfl2.config.table.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.util.List;

public interface IDFL2DataService {
	/**
	 * 获取数据表LIST
	 * @param tableCode
	 * @param tableType
	 * @param isEnabled
	 * @param userID
	 * @param pager 
	 * @return
	 */
	public List<DFL2TableBean> getTableList(String tableCode,String tableType,String isEnabled,String userID,Pager pager) throws Exception ;
	/**
	 * 获取指定表的直接子表
	 * @param tableCode
	 * @param tableType
	 * @param isEnabled
	 * @return
	 */
	public List<DFL2TableBean> getDirectChildTableList(String tableCode,String tableType,String isEnabled) throws Exception ;
	/**
	 * 获取指定表的间接子表
	 * @param tableCode
	 * @param isEnabled
	 * @return
	 */
	public List<DFL2TableBean> getIndirectChildTableList(String tableCode,String isEnabled) throws Exception ;
	/**
	 * 获取指定表的父表列表
	 * @param tableCode
	 * @param isVirtual
	 * @return
	 */
	public List<DFL2TableBean> getDirectParentTableList(String tableCode,String isVirtual) throws Exception ;
	
	/**
	 * 获取指定列表的关联表对象
	 * @param tableCode
	 * @param relatedTableCode
	 * @return
	 * @throws Exception
	 */
	public DFL2TableBean getRelationTableBean(String tableCode,String relatedTableCode) throws Exception ;
	/**
	 * 根据数据表ID值取得对应的数据表BEAN
	 * @param id
	 * @return
	 */
	public DFL2TableBean getTableBeanByID(Long id) throws Exception;
	/**
	 * 根据数据表编码取得对应的数据表BEAN
	 * @param tabCode
	 * @return
	 */
	public DFL2TableBean getTableBeanByTabCode(String tabCode) throws Exception;
	/**
	 * 保存/更新数据表Bean
	 * @param tableBean
	 */
	public void saveOrUpdateTableBean(DFL2TableBean tableBean) throws Exception;
	/**
	 * 删除数据表
	 * @param tableBean
	 * @throws Exception
	 */
	public void deleteTableBean(DFL2TableBean tableBean) throws Exception ;
	/**
	 * 删除数据表
	 * @param id
	 * @throws Exception
	 */
	public void deleteTableBean(Long id) throws Exception ;
	/**
	 * 调整数据表顺序
	 * @param tableIDs
	 * @throws Exception
	 */
	public void orderTables(String [] tableIDs) throws Exception ;
	/**
	 * 启用数据表
	 * @param tableBean
	 * @param mvLogTableFieldList
	 * @throws Exception
	 */
	public void enableTable(DFL2TableBean tableBean,List<DFL2FieldBean> mvLogTableFieldList) throws Exception ;

	/**
	 * 获取指定表下的字段列表
	 * @param tableID
	 * @param isEnabled
	 * @param isVirtual
	 * @return
	 */
	public List<DFL2FieldBean> getFieldList(Long tableID,String isEnabled,String isVirtual) throws Exception ;
	/**
	 * 获取指定表下的字段列表
	 * @param tableCode
	 * @param isEnabled
	 * @param isVirtual
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FieldBean> getFieldListByTabCode(String tableCode,String isEnabled,String isVirtual) throws Exception ;
	/**
	 * 获取某个命名空间的关系字段列表
	 * @param namespaceID
	 * @return
	 */
	public List<DFL2FieldBean> getFieldListByNamespaceID(String namespaceID) throws Exception;
	
	/**
	 * 获取指定表的外键字段中属于外键的字段Bean
	 * @param tableID
	 * @param isEnabled
	 * @param isVirtual
	 * @return
	 */
	public List<DFL2FieldBean> getRefFieldList(Long tableID,String isEnabled,String isVirtual) throws Exception;
	/**
	 * 获取指定表的外键字段中属于外键的字段Bean
	 * @param tableCode
	 * @param isEnabled
	 * @param isVirtual
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FieldBean> getRefFieldList(String tableCode,String isEnabled,String isVirtual) throws Exception;
	/**
	 * 获取指定表的外键字段列表中指向某个表的字段列表
	 * @param tableID
	 * @param refTableCode
	 * @param refRelaFieldCode
	 * @param isVirtual
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FieldBean> getTableRefFieldBean(Long tableID,String refTableCode,String refRelaFieldCode,String isVirtual) throws Exception;
	
	/**
	 * 根据字段ID取得对应的字段BEAN
	 * @param id
	 * @return
	 */
	public DFL2FieldBean getFieldBeanByID(Long id) throws Exception;
	/**
	 * 根据字段编码取得对应的字段BEAN
	 * @param tableID
	 * @param fieldCode
	 * @return
	 */ 
	public DFL2FieldBean getFieldBeanByCode(Long tableID,String fieldCode) throws Exception;
	/**
	 * 根据字段编码取得对应的字段BEAN
	 * @param tableCode
	 * @param fieldCode
	 * @return
	 */
	public DFL2FieldBean getFieldBeanByTabCode(String tableCode,String fieldCode) throws Exception;
	/**
	 * 根据表编码获取表的主键对象
	 * @param tableCode
	 * @return
	 * @throws Exception 
	 */
	public DFL2FieldBean getPkFieldBeanByCode(String tableCode) throws Exception ;
	/**
	 * 保存/更新字段
	 * @param fieldBean
	 */
	public void saveOrUpdateFieldBean(DFL2FieldBean fieldBean)  throws Exception ;
	/**
	 * 删除字段
	 * @param fieldBean
	 * @throws Exception
	 */
	public void deleteFiledBean(DFL2FieldBean fieldBean) throws Exception ;
	/**
	 * 删除字段
	 * @param id
	 * @throws Exception
	 */
	public void deleteFiledBean(Long id) throws Exception ;
	/**
	 * 调整字段顺序
	 * @param fieldIDs
	 * @throws Exception
	 */
	public void orderFields(String [] fieldIDs) throws Exception ;

	/**
	 * 获取字段选项值
	 * @param parentID
	 * @param fieldID
	 * @param namespaceID
	 * @param ownerType
	 * @param isEnabled
	 * @param pager
	 * @return
	 */
	public List<DFL2OptionBean> getOptionList(String parentID,Long fieldID,String namespaceID,String ownerType,String isEnabled,Pager pager) throws Exception ;
	/**
	 * 获取字段选项值
	 * @param parentID
	 * @param fieldID
	 * @param namespaceID
	 * @param ownerType
	 * @return
	 */
	public List<DFL2OptionBean> getAllChildOptionListByParentID(String parentID,Long fieldID,String namespaceID,String ownerType) throws Exception ;
	/**
	 * 根据编码与选项编码 获取选项bean
	 * @param fieldID
	 * @param optionID
	 * @param namespaceID
	 * @return
	 */
	public DFL2OptionBean getOptionBean(Long fieldID,String optionID,String namespaceID) throws Exception ;
	/**
	 * 保存/更新字段选项值
	 * @param optionBean
	 * @throws Exception
	 */
	public void saveOrUpdateOptionBean(DFL2OptionBean optionBean) throws Exception ;
	/**
	 * 删除某个字段的一个选项值
	 * @param optionBean
	 * @throws Exception
	 */
	public void deleteOptionBean (DFL2OptionBean optionBean) throws Exception ;
	/**
	 * 删除某个字段的一个选项值
	 * @param fieldID
	 * @param optionID
	 * @param namespaceID
	 * @throws Exception
	 */
	public void deleteOptionBean (Long fieldID,String optionID,String namespaceID) throws Exception ;
	/**
	 * 删除一个字段的某个编号下对应的全部选项值
	 * @param fieldID
	 * @param optionID
	 * @param namespaceID
	 * @throws Exception
	 */
	public void deleteChildOptions(Long fieldID,String optionID,String namespaceID)  throws Exception ;

	/**
	 * 获取字段选项命名空间列表
	 * @return
	 * @throws Exception
	 */
	public List<DFL2OptionNamespaceBean> getOptionNamespaceList() throws Exception ;
	/**
	 * 根据命名空间ID取得命名空间BEAN
	 * @param namespaceID
	 * @return
	 */
	public DFL2OptionNamespaceBean getOptionNamespaceBeanByID(String namespaceID) throws Exception ;
	/**
	 * 根据命名空间名称取得对应的命名空间BEAN
	 * @param namespaceName
	 * @return
	 */
	public DFL2OptionNamespaceBean getOptionNamespaceBeanByName(String namespaceName) throws Exception ;

	/**
	 * 保存/更新命名空间Bean
	 * @param namespaceBean
	 */
	public void saveOrUpdateOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception ;
	/**
	 * 删除命名空间
	 * @param namespaceID
	 * @throws Exception
	 */
	public void deleteOptionNamespaceBean(String namespaceID) throws Exception ;
	/**
	 * 调整命名空间顺序
	 * @param namespaceIDs
	 * @throws Exception
	 */
	public void orderOptionNamespaces(String [] namespaceIDs) throws Exception ;
	/**
	 * 取得一个可用的选项ID
	 * @param fieldID
	 * @param parentID
	 * @param namespaceID
	 * @return
	 * @throws Exception
	 */
	public String getNewOptionID(Long fieldID,String parentID,String namespaceID)  throws Exception ;

}

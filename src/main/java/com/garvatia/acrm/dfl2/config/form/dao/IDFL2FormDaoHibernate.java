package com.garvatia.acrm.dfl2.config.form.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;

import java.util.List;

/**
 * Hibernate-backed access to form configuration: form groups, forms, item classes, items, sort
 * items, actions, dropdown options and item field grants. Item class ids are Strings, while the
 * other ids are Longs. As declared here, deleting a form group also deletes its forms, and
 * deleting a form or an item class also deletes child nodes. saveOrUpdateFormItemBean and
 * deleteFormItemBean also handle the related objects. getFormItemClassList takes an empty parentID
 * to list top-level classes. getFormItemListByClassID returns only the form's own items when the
 * class id is empty. getAllChildItemListByClassID also includes items under descendant classes.
 * getFormSortItemListByFieldID filters by formID only when one is given.
 */
public interface IDFL2FormDaoHibernate {
	
	/**
	 * 根据条件来取表单组列表
	 * @param tableID
	 * @param tableCode
	 * @param formGroupType 表单组类型
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormGroupBean> getFormGroupList(Long  tableID,String tableCode,String formGroupType,Pager pager) throws Exception;
	
	/**
	 * 按ID取表单组Bean对象
	 * @param formGroupID
	 * @return
	 * @throws Exception
	 */
	DFL2FormGroupBean getFormGroupBeanByID(Long formGroupID) throws Exception;
	
	/**
	 * 保存或修改表单组Bean
	 * @param formGroupBean
	 * @throws Exception
	 */
	void saveOrUpdateFormGroupBean(DFL2FormGroupBean formGroupBean) throws Exception;
	
	/**
	 * 删除表单组Bean，同时删除相关的表单Bean对象
	 * @param formGroupBean
	 * @throws Exception
	 */
	void deleteFormGroupBean(DFL2FormGroupBean formGroupBean) throws Exception;
	
	/**
	 * 根据条件来取表单列表
	 * @param tableID
	 * @param formGroupID
	 * @param formType
	 * @param resolveType
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormBean> getFormList(Long tableID,Long formGroupID,String formType,String resolveType,String isEnabled) throws Exception;
	
	/**
	 * 根据表名代码及表单类型取表单列表
	 * @param tableCode
	 * @param formType：表单类型
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormBean> getFormListByTableCode(String tableCode,String formType) throws Exception;
	
	/**
	 * 根据ID取表单Bean对象
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	DFL2FormBean getFormBeanByID(Long formID) throws Exception;
	
	/**
	 * 保存或修改表单Bean
	 * @param formBean
	 * @throws Exception
	 */
	void saveOrUpdateFormBean(DFL2FormBean formBean) throws Exception;
	
	/**
	 * 删除表单，及删除其子节点等
	 * @param formBean
	 * @throws Exception
	 */
	void deleteFormBean(DFL2FormBean formBean) throws Exception;
	
	/**
	 * 根据表单ID，父节点ID，取下属的表单域分类列表，
	 * 如果是取顶层表单域分类，则此参数为空
	 * @param formID
	 * @param parentID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemClassBean> getFormItemClassList(Long formID,String parentID) throws Exception;
	
	/**
	 * 按ID取表单域分类Bean对象
	 * @param itemClassID
	 * @return 
	 * @throws Exception
	 */
	DFL2FormItemClassBean getFormItemClassBeanByID(String itemClassID) throws Exception;
	
	/**
	 * 保存或修改表单域分类Bean对象
	 * @param itemClassBean
	 * @throws Exception
	 */
	void saveOrUpdateFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception;
	
	/**
	 * 删除表单域分类Bean对象，以及子节点分类
	 * @param itemClassBean
	 * @throws Exception
	 */
	void deleteFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception;
	
	/**
	 * 按表单ID取表单域列表
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemBean> getFormItemList(Long formID) throws Exception;
	
	/**
	 * 按表单ID和表单域分类ID取表单域列表，如果表单域分类ID为空，则只查该表单所属的的域
	 * @param formID
	 * @param itemClassID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemBean> getFormItemListByClassID(Long formID,String itemClassID) throws Exception;
	
	/**
	 * 按表单ID和表单域分类ID取表单域列表，如果表单域分类ID为空，则只查该表单所属的的域
	 * 同时会取子节点分类以下的所有表单域列表
	 * @param formID
	 * @param itemClassID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemBean> getAllChildItemListByClassID(Long formID,String itemClassID) throws Exception;
	
	/**
	 * 取不属于任何分类的表单域列表
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemBean> getNoClassFormItemList(Long formID) throws Exception;
	
	/**
	 * 根据表单域ID取表单域Bean对象
	 * @param formItemID
	 * @return
	 * @throws Exception
	 */
	DFL2FormItemBean getFormItemBeanByID(Long formItemID) throws Exception;
	
	/**
	 * 保存或修改表单域Bean，同时增加或更新其它相关联的对象信息
	 * @param formItemBean
	 * @throws Exception
	 */
	void saveOrUpdateFormItemBean(DFL2FormItemBean formItemBean) throws Exception;
	
	/**
	 * 删除表单域Bean，及其它相关联的对象信息
	 * @param formItemBean
	 * @throws Exception
	 */
	void deleteFormItemBean(DFL2FormItemBean formItemBean) throws Exception;
	
	/**
	 * 取表单排序列表
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormSortItemBean> getFormSortItemList(Long formID) throws Exception;
	
	/**
	 * 取表单排序列表,如果有FORM_ID，则按FORM_ID过滤
	 * @param fieldID
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormSortItemBean> getFormSortItemListByFieldID(Long fieldID, Long formID) throws Exception;
	
	/**
	 * 根据排序子项ID取表单排序子项Bean对象
	 * @param sortItemID
	 * @return
	 * @throws Exception
	 */
	DFL2FormSortItemBean getFormSortItemBeanByID(Long sortItemID) throws Exception;
	
	/**
	 * 取表单排序子项Bean对象
	 * @param formID
	 * @param fieldID
	 * @return
	 * @throws Exception
	 */
	DFL2FormSortItemBean getFormSortItemBean(Long formID,Long fieldID) throws Exception;
	
	/**
	 * 保存或修改表单排序子项Bean对象
	 * @param formSortItemBean
	 * @throws Exception
	 */
	void saveOrUpdateFormSortItemBean(DFL2FormSortItemBean formSortItemBean) throws Exception;
	
	/**
	 * 删除表单排序子项Bean对象
	 * @param formSortItemBean
	 * @throws Exception
	 */
	void deleteFormSortItemBean(DFL2FormSortItemBean formSortItemBean) throws Exception;
	
	/**
	 * 取表单事件列表
	 * @param formID
	 * @param isEnabled
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormActionBean> getFormActionList(Long formID,String isEnabled) throws Exception;
	
	/**
	 * 按ID取表单事件Bean对象
	 * @param formActionID
	 * @return
	 * @throws Exception
	 */
	DFL2FormActionBean getFormActionBeanByID(Long formActionID) throws Exception;
	
	/**
	 * 取表单事件Bean对象
	 * @param formID
	 * @param actionCode
	 * @return
	 * @throws Exception
	 */
	DFL2FormActionBean getFormActionBean(Long formID,String actionCode) throws Exception;
	
	/**
	 * 保存或修改表单事件Bean对象
	 * @param formActionBean
	 * @throws Exception
	 */
	void saveOrUpdateFormActionBean(DFL2FormActionBean formActionBean) throws Exception;
	
	/**
	 * 删除表单事件Bean对象
	 * @param formActionBean
	 * @throws Exception
	 */
	void deleteFormActionBean(DFL2FormActionBean formActionBean) throws Exception;
	
	/**
	 * 取表单下拉表的可选择列表
	 * @param formItemID
	 * @param parentID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemOptionBean> getFormItemOptionList(Long formItemID,String parentID) throws Exception;
	
	/**
	 * 取表单下拉表可选择记录Bean对象
	 * @param formItemID
	 * @param optionID
	 * @return
	 * @throws Exception
	 */
	DFL2FormItemOptionBean getFormItemOptionBean(Long formItemID,String optionID) throws Exception;
	
	/**
	 * 保存或修改表单下拉表可选择记录Bean
	 * @param formItemOptionBean
	 * @throws Exception
	 */
	void saveOrUpdateFormItemOptionBean(DFL2FormItemOptionBean formItemOptionBean) throws Exception;
	
	/**
	 * 删除表单下拉表可选择记录
	 * @param formItemOptionBean
	 * @throws Exception
	 */
	void deleteFormItemOptionBean(DFL2FormItemOptionBean formItemOptionBean) throws Exception;
	
	/**
	 * 取表单域授权字段列表
	 * @param formItemID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemFieldBean> getFormItemFieldList(Long formItemID) throws Exception;
	
	/**
	 * 取表单授权字段列表，由条件formID决定
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemFieldBean> getFormItemFieldListByFormID(Long formID) throws Exception;
	
	/**
	 * 保存或修改表单授权字段Bean对象
	 * @param formItemFieldBean
	 * @throws Exception
	 */
	void saveOrUpdateFormItemFieldBean(DFL2FormItemFieldBean formItemFieldBean) throws Exception;
	
	/**
	 * 删除表单授权字段Bean对象
	 * @param formItemFieldBean
	 * @throws Exception
	 */
	void deleteFormItemFieldBean(DFL2FormItemFieldBean formItemFieldBean) throws Exception;

	
}

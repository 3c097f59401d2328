/*
 * Declares the service contract for form configuration in eight banner-marked sections: form
 * groups, forms, item classes, form items, sort items, form actions, and the item option and item
 * field extensions. Most sections share one shape: list queries filtered by an owning ID, lookups
 * by ID or by a natural key, a single saveOrUpdate for both insert and update, delete by bean and
 * often by ID, and an order method taking a String array. Every method declares throws Exception,
 * so callers such as ItemClassDefineAction wrap their calls in one catch block. Item-class and
 * option IDs are Strings, while group, form, item, sort-item and action IDs are Longs.
 */
package com.garvatia.acrm.dfl2.config.form.services;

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
 * Implementations are injected into web actions through setters, as ItemClassDefineAction shows
 * with setDfl2FormService.
 */
public interface IDFL2FormService {
	
	/***************************************************************************
	 * DFL2_FORM_GROUP 
	 **************************************************************************/
	public List<DFL2FormGroupBean> getUserAllFormGroup(String userID,String tableCode,String formGroupType,Pager pager) throws Exception;
	
	/**
	 * Accepts both a table ID and a table code, plus a group type and a Pager for paged results.
	 */
	public List<DFL2FormGroupBean> getFormGroupList(Long tableID, String tableCode,String groupType,Pager pager) throws Exception;
	
	public DFL2FormGroupBean getFormGroupBeanByID(Long id) throws Exception;
	
	/**
	 * One call serves both insert and update; the same pattern repeats for every entity below.
	 */
	public void saveOrUpdateFormGroupBean(DFL2FormGroupBean bean) throws Exception;
	
	public void deleteFormGroupBean(DFL2FormGroupBean bean) throws Exception;

	/**
	 * Overload that deletes by Long ID instead of by a loaded bean.
	 */
	public void deleteFormGroupBean(Long id) throws Exception;
	
	/**
	 * Every order method in this interface takes the same bare String array parameter, pmData.
	 */
	public void orderFormGroups(String[] pmData) throws Exception;
	
	/***************************************************************************
	 * DFL2_FORM
	 **************************************************************************/
	
	public List<DFL2FormBean> getFormList(Long tableID,Long formGroupID,String formType,String resolveType,String isEnabled) throws Exception;

	public List<DFL2FormBean> getFormListByTableCode(String tableCode,String formType) throws Exception;

	public DFL2FormBean getFormBeanByID(Long formID) throws Exception;

	/**
	 * Looks a form up by its name within one group rather than by ID.
	 */
	public DFL2FormBean getFormBeanByName(Long groupID,String formName) throws Exception;
	
	public void saveOrUpdateFormBean(DFL2FormBean bean) throws Exception;
	
	public void deleteFormBean(DFL2FormBean bean) throws Exception;

	public void deleteFormBean(Long id) throws Exception;
	
	public void orderForms(String[] pmData) throws Exception;
		
	/***************************************************************************
	 * DFL2_FORM_ITEM_CLASS
	 **************************************************************************/
	public List<DFL2FormItemClassBean> getFormItemClassList(Long formID, String parentID) throws Exception;
	
	/**
	 * Takes a String ID; ItemClassDefineAction also passes parent IDs here, including the
	 * top-level "0", and treats a null result as having no such class.
	 */
	public DFL2FormItemClassBean getFormItemClassBeanByID(String id) throws Exception;

	/**
	 * For new item classes ItemClassDefineAction sets the String ID before calling this, so the
	 * caller supplies the key.
	 */
	public void saveOrUpdateFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception;
	
	public void deleteFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception;
	
	public void deleteFormItemClassBean(String id) throws Exception;

	/**
	 * Deletes by owning form ID rather than by class ID.
	 */
	public void deleteFormItemClassByFormID(Long formID) throws Exception;

	/***************************************************************************
	 * DFL2_FORM_ITEM
	 **************************************************************************/
	public List<DFL2FormItemBean> getFormItemList(Long formID) throws Exception;
	
	public List<DFL2FormItemBean> getFormItemListByFieldID(Long fieldID, Long formID) throws Exception;
	
	/**
	 * Both this and getAllChildItemListByClassID take a form ID plus a String class ID matching
	 * the item-class keys.
	 */
	public List<DFL2FormItemBean> getFormItemListByClassID(Long formID, String classID) throws Exception;

	public List<DFL2FormItemBean> getAllChildItemListByClassID(Long formID, String classID) throws Exception;

	/**
	 * Filtered by form only, with no class ID parameter.
	 */
	public List<DFL2FormItemBean> getNoClassFormItemList(Long formID) throws Exception;
	
	public DFL2FormItemBean getFormItemBeanByID(Long id) throws Exception;

	/**
	 * Looks an item up by form ID and field code instead of by item ID.
	 */
	public DFL2FormItemBean getFormItemBeanByFieldCode(Long formID, String fieldCode) throws Exception;

	public void saveOrUpdateFormItemBean(DFL2FormItemBean itemBean) throws Exception;
	
	public void deleteFormItemBean(DFL2FormItemBean itemBean) throws Exception;
	
	public void deleteFormItemBean(Long id) throws Exception;
	
	/**
	 * Deletes a whole list of items in one call.
	 */
	public void deleteFormItems(List<DFL2FormItemBean> itemBeans) throws Exception;

	public void orderFormItems(String[] pmData) throws Exception;
	
	/***************************************************************************
	 * DFL2_FORM_SORT_ITEM
	 **************************************************************************/
	public List<DFL2FormSortItemBean> getFormSortItemList(Long formID) throws Exception;
	
	public List<DFL2FormSortItemBean> getFormSortItemListByFieldID(Long fieldID, Long formID) throws Exception;

	public DFL2FormSortItemBean getFormSortItemBeanByID(Long id) throws Exception;
	
	/**
	 * Looks a sort item up by its form ID and field ID pair.
	 */
	public DFL2FormSortItemBean getFormSortItemBean(Long formID, Long fieldID) throws Exception;
	
	public void saveOrUpdateFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception;

	public void deleteFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception;

	public void deleteFormSortItemBean(Long id) throws Exception;

	public void orderFormSortItems(String[] pmData) throws Exception;
	
	/***************************************************************************
	 * DFL2_FORM_ACTION
	 **************************************************************************/
	public List<DFL2FormActionBean> getFormActionList(Long formID, String isEnabled) throws Exception;

	public DFL2FormActionBean getFormActionBeanByID(Long id) throws Exception;
	
	/**
	 * Looks an action up by form ID and action code.
	 */
	public DFL2FormActionBean getFormActionBean(Long formID, String code) throws Exception;
	
	public void saveOrUpdateFormActionBean(DFL2FormActionBean actionBean) throws Exception;

	public void deleteFormActionBean(DFL2FormActionBean actionBean) throws Exception;
	
	public void deleteFormActionBean(Long id) throws Exception;

	public void orderFormActions(String[] pmData) throws Exception;

	/***************************************************************************
	 * Ext(DFL2_FORM_ITEM_OPTION)
	 **************************************************************************/
	
	/**
	 * 自定义条件参数
	 * @param formItemID
	 * @param parentID
	 * @return
	 * @throws Exception
	 */
	public List<DFL2FormItemOptionBean> getFormItemOptionList(Long formItemID, String parentID) throws Exception;
	
	/**
	 * 获取自定义条件参数
	 * @param formItemID
	 * @param optionID
	 * @return
	 * @throws Exception
	 */
	public DFL2FormItemOptionBean getFormItemOptionBean(Long formItemID, String optionID) throws Exception;

	public void saveOrUpdateFormItemOptionBean(DFL2FormItemOptionBean optionBean) throws Exception;

	/**
	 * Options and item fields have only bean-based deletes, with no by-ID overload.
	 */
	public void deleteFormItemOptionBean(DFL2FormItemOptionBean optionBean) throws Exception;
	
	/***************************************************************************
	 * Ext(DFL2_FORM_ITEM_FIELD)
	 **************************************************************************/
	/**
	 * 自定义表单元素字段
	 * return List<DFL2FormItemFieldBean>;
	 */
	public List<DFL2FormItemFieldBean> getFormItemFieldList(Long formItemID) throws Exception;
	
	/**
	 * 自定义表单元素字段
	 * return List<DFL2FormItemFieldBean>;
	 */
	public List<DFL2FormItemFieldBean> getFormItemFieldListByFormID(Long formID) throws Exception;	
	
	/**
	 * 自定义表单元素字段
	 */
	public void saveOrUpdateFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception;
	
	/**
	 * 自定义表单元素字段删除
	 */
	public void deleteFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception;
}

package com.garvatia.acrm.dfl2.config.form.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;

import java.util.List;

/**
 * Plain-SQL queries alongside the Hibernate DAO: the form groups a user is granted (optionally
 * paged), single form and item lookups by name or field code, and deletion of item classes by id
 * (with children) or by form.
 */
public interface IDFL2FormDaoJdbc {
	
	/**
	 * 取用户授权的表单组列表
	 * @param userID
	 * @param tableCode
	 * @param formGroupType
	 * @param pager
	 * @return
	 * @throws Exception
	 */

	List<DFL2FormGroupBean> getUserAllFormGroup(String userID,
			String tableCode, String formGroupType, Pager pager) throws Exception;


	/**
	 * 根据名称从表单列表中取表单Bean 对象
	 * @param formName：FORM_NAME或FORM_NAME_CN或FORM_NAME_EN
	 * @return DFL2FormBean
	 */
	DFL2FormBean getFormBeanByName(Long formGroupID, String formName) throws Exception;


	/**
	 * 删除表单域分类Bean对象，以及子节点分类
	 * @param itemClassID
	 * @throws Exception
	 */
	void deleteFormItemClassBean(String itemClassID) throws Exception;


	/**
	 * 根据表单ID，删除表单域分类Bean对象
	 * @param formID
	 * @throws Exception
	 */
	void deleteFormItemClassByFormID(Long formID) throws Exception;


	/**
	 * 根据字段ID，取字段授权的表单项列表
	 * @param fieldID
	 * @param formID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormItemBean> getFormItemListByFieldID(Long fieldID, Long formID)
			throws Exception;


	/**
	 * 按表单ID和字段代码获取表单项Bean
	 * @param formID
	 * @param fieldCode
	 * @return
	 * @throws Exception
	 */
	DFL2FormItemBean getFormItemBeanByFieldCode(Long formID, String fieldCode)
			throws Exception;
}

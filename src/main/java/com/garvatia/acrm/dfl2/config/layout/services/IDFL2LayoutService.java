package com.garvatia.acrm.dfl2.config.layout.services;

import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;

import java.util.List;

/**
 * Operations on layouts, layout items and DFL2_FORM_ACTION_SHOW_AREA rows. The two order methods
 * take entries of the form "id:seq", so "5:2" gives id 5 sequence number 2. In DFL2LayoutService,
 * entries that do not split into exactly two parts are skipped, as are ids with no stored bean,
 * while non-numeric parts throw. The delete-by-id methods look the bean up first, so an unknown id
 * deletes nothing. The layout and layout-item bean deletes ignore null.
 * deleteFormActionShowAreaByLayoutItemID matches AREA_NAME against "page" followed by the item id,
 * and it does nothing for a null id. Every method declares Exception, and the implementation
 * rethrows whatever the DAO or JDBC service raises after logging its message.
 */
public interface IDFL2LayoutService {

	/**
	 * 类型的获取
	 * 
	 * @param isEnabled
	 *            是否启用
	 * @return
	 * @throws Exception
	 */
	List<DFL2LayoutBean> getLayoutList(String isEnabled) throws Exception;

	/**
	 * 布局页面类型Bean的获取
	 * 
	 * @param layoutID
	 * @return
	 * @throws Exception
	 */
	DFL2LayoutBean getLayoutBeanById(Long layoutID) throws Exception;

	/**
	 * 布局页面类型Bean的保存或更新
	 * 
	 * @param layoutBean
	 * @throws Exception
	 */
	void saveOrUpdateLayoutBean(DFL2LayoutBean layoutBean) throws Exception;

	/**
	 * 布局页面类型Bean的删除
	 * 
	 * @param layoutBean
	 * @throws Exception
	 */
	void deleteLayoutBean(DFL2LayoutBean layoutBean) throws Exception;

	/**
	 * 布局页面类型Bean的删除
	 * 
	 * @param layoutID
	 * @throws Exception
	 */
	void deleteLayoutBean(Long layoutID) throws Exception;

	/**
	 * 布局页面类型的顺序设定
	 * 
	 * @param layoutOrder
	 * @throws Exception
	 */
	void orderLayouts(String[] layoutOrder) throws Exception;

	/**
	 * 根据LayoutID，获取相应的布局页面项目列表
	 * 
	 * @param layoutID
	 * @return
	 * @throws Exception
	 */
	List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID) throws Exception;

	/**
	 * 根据LayoutID，获取相应的布局项目列表
	 * 
	 * @param pageIndex
	 * @param layoutID
	 * @param contentType
	 * @param contentID
	 * @return
	 * @throws Exception
	 */
	List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID,
			Integer pageIndex, String contentType, Long contentID)
			throws Exception;

	/**
	 * 根据LayoutID，获取相应的布局页面项目列表
	 * 
	 * @param pageIndex
	 * @param layoutID
	 * @return
	 * @throws Exception
	 */
	List<DFL2LayoutItemBean> getExceptLayoutItemList(Long layoutID,
			Integer pageIndex) throws Exception;

	/**
	 * 根据LayoutItemID，获取相应的布局页面项目
	 * 
	 * @param layoutItemID
	 * @return
	 * @throws Exception
	 */
	DFL2LayoutItemBean getLayoutItemBeanById(Long layoutItemID)
			throws Exception;

	/**
	 * 布局页面项目Bean的保存或更新
	 * 
	 * @param layoutItemBean
	 * @throws Exception
	 */
	void saveOrUpdateLayoutItemBean(DFL2LayoutItemBean layoutItemBean)
			throws Exception;

	/**
	 * 布局页面项目Bean的删除
	 * 
	 * @param layoutItemBean
	 * @throws Exception
	 */
	void deleteLayoutItemBean(DFL2LayoutItemBean layoutItemBean)
			throws Exception;

	/**
	 * 布局页面项目Bean的删除
	 * 
	 * @param layoutItemID
	 * @throws Exception
	 */
	void deleteLayoutItemBean(Long layoutItemID) throws Exception;

	/**
	 * 布局页面项目的顺序设定
	 * 
	 * @param layoutItemOrder
	 * @throws Exception
	 */
	void orderLayoutItems(String[] layoutItemOrder) throws Exception;

	/**
	 * 根据LayoutID，获取DFL2_FORM_ACTION_SHOW_AREA情报
	 * 
	 * @param layoutID
	 * @return
	 * @throws Exception
	 */
	List<DFL2FormActionShowAreaBean> getFormActionShowAreaList(Long layoutID)
			throws Exception;

	/**
	 * 根据showAreaID 获取DFL2_FORM_ACTION_SHOW_AREA实体
	 * 
	 * @param showAreaID
	 * @return
	 * @throws Exception
	 */
	DFL2FormActionShowAreaBean getFormActionShowAreaBeanByID(Long showAreaID)
			throws Exception;

	/**
	 * 根据LayoutID和formActionID获取DFL2_FORM_ACTION_SHOW_AREA实体
	 * 
	 * @param layoutID
	 * @param formActionID
	 * @return
	 * @throws Exception
	 */
	DFL2FormActionShowAreaBean getFormActionShowAreaBean(Long layoutID,
			Long formActionID) throws Exception;

	/**
	 * 保存或更新DFL2_FORM_ACTION_SHOW_AREA实体
	 * 
	 * @param formActionShowAreaBean
	 * @throws Exception
	 */
	void saveOrUpdateFormActionShowAreaBean(DFL2FormActionShowAreaBean formActionShowAreaBean)
			throws Exception;
	
	/**
	 * 删除DFL2_FORM_ACTION_SHOW_AREA实体
	 * @param showAreaBean
	 * @throws Exception
	 */
	void deleteFormActionShowAreaBean(DFL2FormActionShowAreaBean showAreaBean)throws Exception;
	
	/**
	 * 根据ShowAreaID删除DFL2_FORM_ACTION_SHOW_AREA实体
	 * @param showAreaID
	 * @throws Exception
	 */
	void deleteFormActionShowAreaBean(Long showAreaID)throws Exception;

	/**
	 * 根据LayoutItemID删除DFL2_FORM_ACTION_SHOW_AREA实体
	 * @param layoutItemID
	 * @throws Exception
	 */
    void deleteFormActionShowAreaByLayoutItemID(Long layoutItemID) throws Exception;
}

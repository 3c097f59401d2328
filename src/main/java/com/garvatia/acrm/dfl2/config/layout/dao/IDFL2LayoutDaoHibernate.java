/*
 * Declares the layout data-access contract that DFL2LayoutDaoHibernate implements, grouped into
 * layout, layout item and form-action show area operations, each of which may throw a checked
 * Exception.
 */
package com.garvatia.acrm.dfl2.config.layout.dao;

import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;

import java.util.List;

public interface IDFL2LayoutDaoHibernate
{
    //布局
    public List<DFL2LayoutBean> getLayoutList(String isEnabled) throws Exception;
    /**
     * Returns null when no layout has the id.
     */
    public DFL2LayoutBean getLayoutBeanById(Long layoutID) throws Exception;
  	public void saveOrUpdateLayoutBean(DFL2LayoutBean layoutBean) throws Exception;
    public void deleteLayoutBean(DFL2LayoutBean layoutBean) throws Exception;

    //布局项
    public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID) throws Exception;
    /**
     * Null or blank optional arguments add no filter; only layoutID is always applied.
     */
    public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID, Integer pageIndex, String contentType, Long contentID) throws Exception;
    /**
     * Returns the layout's items whose pageIndex differs from the given one, or all of its items
     * when pageIndex is null.
     */
    public List<DFL2LayoutItemBean> getExceptLayoutItemList(Long layoutID, Integer pageIndex) throws Exception;
    public DFL2LayoutItemBean getLayoutItemBeanById(Long layoutItemID) throws Exception;
  	public void saveOrUpdateLayoutItemBean(DFL2LayoutItemBean layoutItemBean) throws Exception;
    public void deleteLayoutItemBean(DFL2LayoutItemBean layoutItemBean) throws Exception;

    //表单动作显示区域
    public List<DFL2FormActionShowAreaBean> getFormActionShowAreaList(Long layoutID) throws Exception;
    /**
     * Returns null when no show area has the id.
     */
    public DFL2FormActionShowAreaBean getFormActionShowAreaBeanByID(Long showAreaID) throws Exception;
    /**
     * Yields the first match for the layout and form action pair, or null.
     */
    public DFL2FormActionShowAreaBean getFormActionShowAreaBean(Long layoutID, Long formActionID) throws Exception;
    public void saveOrUpdateFormActionShowAreaBean(DFL2FormActionShowAreaBean showAreaBean) throws Exception;
    public void deleteFormActionShowAreaBean(DFL2FormActionShowAreaBean showAreaBean) throws Exception;
}

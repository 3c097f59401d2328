/*
 * Reads and writes three kinds of layout configuration rows (layouts, their items, and form-action
 * show areas) through the Spring HibernateTemplate inherited from HibernateDaoSupport. List
 * lookups build an HQL string and a positional parameter list side by side, appending each
 * condition together with its value so the ? markers and the values stay in the same order before
 * both go to find. Single-row lookups use get by primary key, saves use merge, and deletes use
 * delete. The class keeps no state of its own, so a session factory or template must be given to
 * the base class before any method is called.
 */
package com.garvatia.acrm.dfl2.config.layout.dao;

import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class DFL2LayoutDaoHibernate extends HibernateDaoSupport implements IDFL2LayoutDaoHibernate
{

    /**
     * 根据IsEnabled（是否启用）获取布局列表
     * @param isEnabled IsEnabled（是否启用）
     * @return 列表对象
     * @throws Exception
     */
    public List<DFL2LayoutBean> getLayoutList(String isEnabled) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        // The constant 1=1 lets every optional filter be appended with AND without checking
        // whether it is the first condition.
        String strSQl = "FROM DFL2LayoutBean AS o WHERE 1=1";
        // Null, empty and the literal text "null" all mean no filter, so every layout is returned;
        // any other value adds an equality test on isEnabled and one matching parameter.
        if (isEnabled != null && isEnabled.length() > 0 && !"null".equals(isEnabled))
        {
            strSQl += " AND o.isEnabled=?";
            params.add(isEnabled);
        }
        // Results come back in ascending id order, not by seqNum; sorting with the bean's
        // compareTo gives seqNum order instead.
        strSQl += " ORDER BY o.id asc";
        return getHibernateTemplate().find(strSQl, params.toArray());
    }

    /**
     * 根据布局ID获取布局
     * @param layoutID 布局ID
     * @return 布局Bean
     * @throws Exception
     */
    public DFL2LayoutBean getLayoutBeanById(Long layoutID) throws Exception
    {
        // HibernateTemplate.get returns null when no row has this id.
        return getHibernateTemplate().get(DFL2LayoutBean.class, layoutID);
    }

    /**
     * 根据布局ID保存或更新布局
     * @param layoutBean 布局Bean
     * @throws Exception
     */
    public void saveOrUpdateLayoutBean(DFL2LayoutBean layoutBean) throws Exception
    {
        // merge copies this bean's state onto a persistent instance, inserting when the bean has
        // no id; the managed copy it returns is discarded, so the argument itself stays detached
        // and is not given a generated id.
        getHibernateTemplate().merge(layoutBean);
    }

    /**
     * 根据布局ID删除布局
     * @param layoutBean 布局Bean
     * @throws Exception
     */
    public void deleteLayoutBean(DFL2LayoutBean layoutBean) throws Exception
    {
        getHibernateTemplate().delete(layoutBean);
    }

    /**
     * 根据布局ID获取布局项列表
     * @param layoutID 布局ID
     * @return  列表对象
     * @throws Exception
     */
    public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        // Items are matched through the layoutBean association's id with no ORDER BY, so row order
        // is whatever the database returns.
        String strSQl = "FROM DFL2LayoutItemBean AS o WHERE o.layoutBean.id=?";
        params.add(layoutID);
        return getHibernateTemplate().find(strSQl, params.toArray());
    }

    /**
     * 根据布局ID获取布局项列表
     * @param layoutID 布局ID
     * @param pageIndex 页面索引
     * @param contentType 内容类型
     * @param contentID 内容ID
     * @return  列表对象
     * @throws Exception
     */
    public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID, Integer pageIndex, String contentType, Long contentID) throws Exception
    {
        // Every filter after the layout id is optional; for layoutID 5, pageIndex 1, contentType
        // "Form" and a null contentID, the query ends with o.layoutBean.id=? and o.pageIndex=? and
        // o.contentType=? and params are [5, 1, "Form"].
        List<Object> params = new ArrayList<Object>();
        String strSQl = "FROM DFL2LayoutItemBean AS o WHERE o.layoutBean.id=?";
        params.add(layoutID);
        if(pageIndex != null)
        {
            strSQl += " and o.pageIndex=?";
            params.add(pageIndex);
        }
        // As with isEnabled, a blank or literal "null" contentType adds no filter.
        if(contentType != null && contentType.length() > 0 && !"null".equals(contentType))
        {
            strSQl += " and o.contentType=?";
            params.add(contentType);
        }
        if(contentID != null)
        {
            strSQl += " and o.contentID=?";
            params.add(contentID);
        }
        return getHibernateTemplate().find(strSQl, params.toArray());
    }

    /**
     * 根据布局ID和排除的页面索引获取布局项列表
     * @param layoutID 布局ID
     * @param pageIndex 排除的页面索引
     * @return 列表对象
     * @throws Exception
     */
    public List<DFL2LayoutItemBean> getExceptLayoutItemList(Long layoutID, Integer pageIndex) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        String strSQl = "FROM DFL2LayoutItemBean AS o WHERE o.layoutBean.id=?";
        params.add(layoutID);
        if(pageIndex != null)
        {
            // A null pageIndex drops the exclusion and returns every item of the layout; with a
            // value, items whose pageIndex is null are also left out, because != is never true
            // against SQL NULL.
            strSQl += " and o.pageIndex!=?";
            params.add(pageIndex);
        }
        return getHibernateTemplate().find(strSQl, params.toArray());
    }

    /**
     * 根据布局项ID获取布局项
     * @param layoutItemID 布局项ID
     * @return 布局项Bean
     * @throws Exception
     */
    public DFL2LayoutItemBean getLayoutItemBeanById(Long layoutItemID) throws Exception
    {
        return getHibernateTemplate().get(DFL2LayoutItemBean.class, layoutItemID);
    }

    /**
     * 根据布局项ID保存或更新布局项
     * @param layoutItemBean 布局项Bean
     * @throws Exception
     */
    public void saveOrUpdateLayoutItemBean(DFL2LayoutItemBean layoutItemBean) throws Exception
    {
        // Same merge behaviour as saveOrUpdateLayoutBean, so the argument stays detached.
        getHibernateTemplate().merge(layoutItemBean);
    }

    /**
     * 根据布局项ID删除布局项
     * @param layoutItemBean 布局项Bean
     * @throws Exception
     */
    public void deleteLayoutItemBean(DFL2LayoutItemBean layoutItemBean) throws Exception
    {
        getHibernateTemplate().delete(layoutItemBean);
    }

    /**
     * 根据布局ID获取表单动作显示区域列表
     * @param layoutID 布局ID
     * @return 列表结果
     * @throws Exception
     */
    public List<DFL2FormActionShowAreaBean> getFormActionShowAreaList(Long layoutID) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        String strSQl = "FROM DFL2FormActionShowAreaBean AS o WHERE o.layoutBean.id=?";
        params.add(layoutID);
        return getHibernateTemplate().find(strSQl, params.toArray());
    }

    /**
     * 根据表单动作显示区域ID获取表单动作显示区域Bean
     * @param showAreaID 表单动作显示区域ID
     * @return 表单动作显示区域Bean
     * @throws Exception
     */
    public DFL2FormActionShowAreaBean getFormActionShowAreaBeanByID(Long showAreaID) throws Exception
    {
        return getHibernateTemplate().get(DFL2FormActionShowAreaBean.class, showAreaID);
    }

    /**
     * 根据布局ID和表单动作ID获取表单动作显示区域Bean
     * @param layoutID 布局ID
     * @param formActionID 表单动作ID
     * @return 表单动作显示区域Bean
     * @throws Exception
     */
    public DFL2FormActionShowAreaBean getFormActionShowAreaBean(Long layoutID, Long formActionID) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        // If several rows match the pair, the first one returned is used; no match gives null.
        String strSQl = "FROM DFL2FormActionShowAreaBean AS o WHERE o.layoutBean.id=? AND o.formActionBean.id=?";
        params.add(layoutID);
        params.add(formActionID);
        List<DFL2FormActionShowAreaBean> results = getHibernateTemplate().find(strSQl, params.toArray());
        if(results != null && results.size() > 0)
        {
            return results.get(0);
        }
        return null;
    }

    /**
     * 根据表单动作显示区域ID保存或更新表单动作显示区域
     * @param showAreaBean 表单动作显示区域Bean
     * @throws Exception
     */
    public void saveOrUpdateFormActionShowAreaBean(DFL2FormActionShowAreaBean showAreaBean) throws Exception
    {
        getHibernateTemplate().merge(showAreaBean);
    }

    /**
     * 根据表单动作显示区域ID删除表单动作显示区域
     * @param showAreaBean 表单动作显示区域Bean
     * @throws Exception
     */
    public void deleteFormActionShowAreaBean(DFL2FormActionShowAreaBean showAreaBean) throws Exception
    {
        getHibernateTemplate().delete(showAreaBean);
    }


}

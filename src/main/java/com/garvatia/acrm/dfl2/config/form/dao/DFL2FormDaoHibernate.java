/*
 * Hibernate DAO that reads and writes form configuration: groups, forms, item classes, items, sort
 * items, actions, item options and item fields. Most list queries build an HQL string and append
 * each optional condition with a positional ? placeholder. The matching value goes into a params
 * list in the same order, and the whole is run through HibernateTemplate.find. Every by-id lookup
 * uses get, every save uses merge and every delete uses delete. getFormGroupList alone opens its
 * own session so it can page the result, first filling the Pager with totals from a count query.
 */
package com.garvatia.acrm.dfl2.config.form.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormActionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormGroupBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormSortItemBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Extends HibernateDaoSupport, so getHibernateTemplate and getSession work only once a
 * SessionFactory has been set on this bean.
 */
public class DFL2FormDaoHibernate extends HibernateDaoSupport implements IDFL2FormDaoHibernate {

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormGroupBean> getFormGroupList(Long tableID, String tableCode, String groupType, Pager pager)
            throws Exception {
        // Values are bound by index, so each value must be added in the same order its ? is
        // appended to strSql.
        List<Object> params = new ArrayList<Object>();
        // The constant 1=1 lets every optional filter start with AND; with all three filters null
        // or blank, every group is returned.
        String strSql = "FROM DFL2FormGroupBean AS o WHERE 1=1";
        if (tableID != null) {
            strSql += " AND o.tableBean.id=?";
            params.add(tableID);
        }
        if (!Tools.isBlank(tableCode)) {
            // Substring match: tableCode "ab" becomes the pattern "%ab%". Any % or _ typed in
            // tableCode keeps its LIKE meaning.
            strSql += " AND o.tableBean.tableCode like ?";
            params.add("%" + tableCode + "%");
        }

        if (!Tools.isBlank(groupType)) {
            strSql += " AND o.groupType = ?";
            params.add(groupType);
        }

        // 設置分頁
        if (pager != null) {
            // Pages are 1-based: currentPage 3 with pageSize 20 gives startRow 40, used below as
            // the first result.
            int startRow = (pager.getCurrentPage() - 1) * pager.getPageSize();
            pager.setStartRow(startRow);
            // The count shares the FROM/WHERE text and params with the main query and runs before
            // ORDER BY is appended, so it carries no ordering.
            String strCountSql = "SELECT COUNT(o.id) as formGroupCount ";
            List<Object> retListCount = super.getHibernateTemplate().find(strCountSql + strSql, params.toArray());
            // The single COUNT row is read through toString and parsed to an int for the Pager.
            int nTotalCount = Integer.parseInt(retListCount.get(0).toString());
            pager.setTotalRows(nTotalCount);
            // Ceiling division: 45 rows at size 20 gives 45/20 = 2 plus 1 for the remainder 5, so
            // 3 pages; 40 rows gives exactly 2. A pageSize of zero throws ArithmeticException
            // here.
            int totalPage = (pager.getTotalRows() % pager.getPageSize()) == 0 ? (pager.getTotalRows() / pager
                    .getPageSize()) : (pager.getTotalRows() / pager.getPageSize() + 1);
            pager.setTotalPages(totalPage);
        }

        // The flag tells the catch block whether getSession returned. If getSession itself throws,
        // session is still null and nothing is closed.
        boolean bSessionStart = false;
        Session session = null;
        try {
            // Unlike the template calls elsewhere in this class, this session is obtained
            // directly, so this method must close it on both the success and the failure path.
            session = super.getSession();
            bSessionStart = true;
            strSql += " ORDER BY o.seqNum";
            Query query = session.createQuery(strSql);

            // 防止SQL注入式攻擊，參數部份使用Query來統一設置
            if (pager != null) {
                // Paging limits are applied only when a pager is given; without one, all matching
                // rows come back in seqNum order.
                query.setFirstResult(pager.getStartRow());
                query.setMaxResults(pager.getPageSize());
            }
            // Each value is bound by its exact runtime class. A Timestamp is re-parsed from its
            // string form through DateTimeUtil, Integer and Long are bound as numbers, and
            // anything else is bound as its toString. Here params only ever hold a Long tableID
            // and Strings, so the Timestamp and Integer branches are not reached.
            for (int iParameIdx = 0; iParameIdx < params.size(); iParameIdx++) {
                if (params.get(iParameIdx).getClass().equals(Timestamp.class)) {
                    query.setParameter(iParameIdx, DateTimeUtil.convertStrToDate((params.get(iParameIdx).toString())));
                } else {
                    if (params.get(iParameIdx).getClass().equals(Integer.class)) {
                        query.setParameter(iParameIdx, (Integer) params.get(iParameIdx));
                    } else {
                        if (params.get(iParameIdx).getClass().equals(Long.class)) {
                            query.setParameter(iParameIdx, (Long) params.get(iParameIdx));
                        } else {
                            query.setParameter(iParameIdx, params.get(iParameIdx).toString());
                        }
                    }
                }
            }
            // The list is read before the session is closed, so the query runs while the session
            // is still open.
            List<DFL2FormGroupBean> resultList = query.list();
            session.close();
            session = null;
            return resultList;
        } catch (Exception ex) {
            // Closes the session opened above before rethrowing the original exception unchanged.
            if (bSessionStart) {
                session.close();
            }
            throw ex;
        }
    }

    @Override
    public DFL2FormGroupBean getFormGroupBeanByID(Long formGroupID) throws Exception {
        // get returns null when no row has this id.
        return this.getHibernateTemplate().get(DFL2FormGroupBean.class, formGroupID);
    }

    @Override
    public void saveOrUpdateFormGroupBean(DFL2FormGroupBean formGroupBean) throws Exception {
        // merge copies the bean's state onto a persistent instance and returns that instance,
        // which is discarded here. The argument itself stays detached, so an id assigned on insert
        // is not written back to it.
        this.getHibernateTemplate().merge(formGroupBean);
    }

    @Override
    public void deleteFormGroupBean(DFL2FormGroupBean formGroupBean) throws Exception {
        // The bean must carry its identifier so Hibernate can find the row to remove.
        this.getHibernateTemplate().delete(formGroupBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormBean> getFormList(Long tableID, Long formGroupID, String formType, String resolveType,
            String isEnabled) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Same 1=1 pattern as getFormGroupList but without paging. Each filter is applied only
        // when its argument is non-null or non-blank.
        String strSql = "FROM DFL2FormBean AS o WHERE 1=1";
        if (tableID != null) {
            strSql += " AND o.tableBean.id=?";
            params.add(tableID);
        }

        if (formGroupID != null) {
            strSql += " AND o.formGroupBean.id=?";
            params.add(formGroupID);
        }

        if (!Tools.isBlank(formType)) {
            strSql += " AND o.formType=?";
            params.add(formType);
        }

        if (!Tools.isBlank(resolveType)) {
            strSql += " AND o.resolveType=?";
            params.add(resolveType);
        }

        if (!Tools.isBlank(isEnabled)) {
            // isEnabled is compared as a string, exactly as passed in.
            strSql += " AND o.isEnabled=?";
            params.add(isEnabled);
        }

        // Forms are ordered first by their group's seqNum, then by their own, so forms of one
        // group stay together.
        strSql += " ORDER BY o.formGroupBean.seqNum,o.seqNum";
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormBean> getFormListByTableCode(String tableCode, String formType) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // tableCode is required and matched exactly here, unlike the substring match in
        // getFormGroupList.
        String strSql = "FROM DFL2FormBean AS o WHERE o.tableBean.tableCode=?";
        params.add(tableCode);
        if (!Tools.isBlank(formType)) {
            strSql += " AND o.formType=?";
            params.add(formType);
        }
        strSql += " ORDER BY o.formGroupBean.seqNum,o.seqNum";
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @Override
    public DFL2FormBean getFormBeanByID(Long formID) throws Exception {
        return this.getHibernateTemplate().get(DFL2FormBean.class, formID);
    }

    @Override
    public void saveOrUpdateFormBean(DFL2FormBean formBean) throws Exception {
        this.getHibernateTemplate().merge(formBean);
    }

    @Override
    public void deleteFormBean(DFL2FormBean formBean) throws Exception {
        this.getHibernateTemplate().delete(formBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemClassBean> getFormItemClassList(Long formID, String parentID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Both conditions are required, so only the direct children of parentID within this form
        // are returned, in seqNum order.
        String strSql = "FROM DFL2FormItemClassBean AS o WHERE o.formBean.id=? and o.parentID=? order by o.seqNum";
        params.add(formID);
        params.add(parentID);
        return this.getHibernateTemplate().find(strSql, params.toArray());

    }

    @Override
    public DFL2FormItemClassBean getFormItemClassBeanByID(String itemClassID) throws Exception {
        // Item class ids are Strings, unlike the Long ids of the other beans.
        return this.getHibernateTemplate().get(DFL2FormItemClassBean.class, itemClassID);
    }

    @Override
    public void saveOrUpdateFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception {
        this.getHibernateTemplate().merge(itemClassBean);
    }

    @Override
    public void deleteFormItemClassBean(DFL2FormItemClassBean itemClassBean) throws Exception {
        this.getHibernateTemplate().delete(itemClassBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemBean> getFormItemList(Long formID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // All items of the form regardless of class, in seqNum order.
        String strSql = "FROM DFL2FormItemBean AS o WHERE o.formBean.id=? ORDER BY o.seqNum";
        params.add(formID);
        return getHibernateTemplate().find(strSql, params.toArray());

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemBean> getFormItemListByClassID(Long formID, String classID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Only items whose class id equals classID exactly; items of sub-classes are left out,
        // unlike getAllChildItemListByClassID.
        String strSql = "FROM DFL2FormItemBean AS o WHERE o.formBean.id=? AND o.classBean.id=? ORDER BY o.seqNum";
        params.add(formID);
        params.add(classID);
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemBean> getAllChildItemListByClassID(Long formID, String classID) throws Exception {
        // Returns null rather than an empty list when either key is missing, so callers must check
        // for null.
        if (formID == null || Tools.isBlank(classID)) {
            return null;
        }
        // formID is a Long and goes into the text directly, while classID is bound. The bound
        // pattern is a prefix: classID "01" becomes "01%", matching items of class "01" and of
        // every class whose id starts with "01", such as "0102".
        String strSql = "FROM DFL2FormItemBean AS o WHERE o.formBean.id=" + formID
                + " AND o.classBean.id LIKE ? ORDER BY o.seqNum";
        return this.getHibernateTemplate().find(strSql, classID + "%");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemBean> getNoClassFormItemList(Long formID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Items not assigned to any class, in seqNum order.
        String strSql = "FROM DFL2FormItemBean AS o WHERE o.formBean.id=? AND o.classBean.id IS NULL ORDER BY o.seqNum";
        params.add(formID);
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @Override
    public DFL2FormItemBean getFormItemBeanByID(Long itemID) throws Exception {
        return this.getHibernateTemplate().get(DFL2FormItemBean.class, itemID);
    }

    @Override
    public void saveOrUpdateFormItemBean(DFL2FormItemBean itemBean) throws Exception {
        this.getHibernateTemplate().merge(itemBean);
    }

    @Override
    public void deleteFormItemBean(DFL2FormItemBean itemBean) throws Exception {
        this.getHibernateTemplate().delete(itemBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormSortItemBean> getFormSortItemList(Long formID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // No ORDER BY, so rows come back in whatever order the database returns them.
        String strSql = "FROM DFL2FormSortItemBean AS o WHERE o.formBean.id=?";
        params.add(formID);
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormSortItemBean> getFormSortItemListByFieldID(Long fieldID, Long formID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // fieldID is always required; formID narrows the result to one form only when it is
        // non-null.
        String strSql = "FROM DFL2FormSortItemBean AS o WHERE o.fieldBean.id=?";
        params.add(fieldID);
        if (formID != null) {
            strSql += " AND o.formBean.id=?";
            params.add(formID);
        }
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @Override
    public DFL2FormSortItemBean getFormSortItemBeanByID(Long sortItemID) throws Exception {
        return this.getHibernateTemplate().get(DFL2FormSortItemBean.class, sortItemID);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DFL2FormSortItemBean getFormSortItemBean(Long formID, Long fieldID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2FormSortItemBean AS o WHERE o.formBean.id=? AND o.fieldBean.id=?";
        params.add(formID);
        params.add(fieldID);
        // Only the first match is returned; null when none exists.
        List<DFL2FormSortItemBean> sortItemList = getHibernateTemplate().find(strSql, params.toArray());
        if (sortItemList != null && sortItemList.size() > 0) {
            return sortItemList.get(0);
        }
        return null;
    }

    @Override
    public void saveOrUpdateFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception {
        this.getHibernateTemplate().merge(sortItemBean);
    }

    @Override
    public void deleteFormSortItemBean(DFL2FormSortItemBean sortItemBean) throws Exception {
        this.getHibernateTemplate().delete(sortItemBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormActionBean> getFormActionList(Long formID, String isEnabled) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // isEnabled filters only when it is not blank; otherwise enabled and disabled actions are
        // both returned, with no ordering.
        String strSql = "FROM DFL2FormActionBean AS o WHERE o.formBean.id=?";
        params.add(formID);
        if (!Tools.isBlank(isEnabled)) {
            strSql += " AND o.isEnabled=?";
            params.add(isEnabled);
        }
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @Override
    public DFL2FormActionBean getFormActionBeanByID(Long formActionID) throws Exception {
        return this.getHibernateTemplate().get(DFL2FormActionBean.class, formActionID);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DFL2FormActionBean getFormActionBean(Long formID, String actionCode) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2FormActionBean AS o WHERE o.formBean.id=? AND o.actionCode=?";
        params.add(formID);
        params.add(actionCode);
        // Only the first action with this code in the form is returned; null when none matches.
        List<DFL2FormActionBean> formActionList = getHibernateTemplate().find(strSql, params.toArray());
        if (formActionList != null && formActionList.size() > 0) {
            return formActionList.get(0);
        }
        return null;
    }

    @Override
    public void saveOrUpdateFormActionBean(DFL2FormActionBean formActionBean) throws Exception {
        this.getHibernateTemplate().merge(formActionBean);
    }

    @Override
    public void deleteFormActionBean(DFL2FormActionBean formActionBean) throws Exception {
        this.getHibernateTemplate().delete(formActionBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemOptionBean> getFormItemOptionList(Long formItemID, String parentID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Options are keyed by a composite pk that holds the item id and the option's own id.
        String strSql = "FROM DFL2FormItemOptionBean AS o WHERE o.pk.formItemID=?";
        params.add(formItemID);
        if (!Tools.isBlank(parentID)) {
            strSql += " AND o.parentID=?";
            params.add(parentID);
        }
        // Sorting by item, then parentID, then seqNum keeps the options of one parent together in
        // display order.
        strSql += " ORDER BY o.pk.formItemID,o.parentID,o.seqNum";
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    @SuppressWarnings("unchecked")
    @Override
    public DFL2FormItemOptionBean getFormItemOptionBean(Long formItemID, String optionID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Looks up one option by both parts of its composite key; returns null when no option
        // matches.
        String strSql = "FROM DFL2FormItemOptionBean AS o WHERE o.pk.formItemID=? AND o.pk.id=?";
        params.add(formItemID);
        params.add(optionID);
        List<DFL2FormItemOptionBean> itemOptionList = getHibernateTemplate().find(strSql, params.toArray());
        if (itemOptionList != null && itemOptionList.size() > 0) {
            return itemOptionList.get(0);
        }
        return null;
    }

    @Override
    public void saveOrUpdateFormItemOptionBean(DFL2FormItemOptionBean itemOptionBean) throws Exception {
        this.getHibernateTemplate().merge(itemOptionBean);
    }

    @Override
    public void deleteFormItemOptionBean(DFL2FormItemOptionBean itemOptionBean) throws Exception {
        this.getHibernateTemplate().delete(itemOptionBean);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemFieldBean> getFormItemFieldList(Long formItemID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2FormItemFieldBean AS o WHERE o.formItemBean.id=?";
        // ORDER BY is appended after the WHERE clause so fields come back in seqNum order.
        strSql += " ORDER BY o.seqNum";
        params.add(formItemID);
        List<DFL2FormItemFieldBean> itemFieldList = getHibernateTemplate().find(strSql, params.toArray());
        return itemFieldList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DFL2FormItemFieldBean> getFormItemFieldListByFormID(Long formID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Reaches the form through each field's item, so it returns the fields of all items in the
        // form, unordered.
        String strSql = "FROM DFL2FormItemFieldBean AS o WHERE o.formItemBean.formBean.id=?";

        params.add(formID);
        List<DFL2FormItemFieldBean> itemFieldList = getHibernateTemplate().find(strSql, params.toArray());
        return itemFieldList;
    }

    @Override
    public void saveOrUpdateFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception {
        // Like the other saves, merge inserts or updates and leaves the argument itself detached.
        this.getHibernateTemplate().merge(itemFieldBean);
    }

    @Override
    public void deleteFormItemFieldBean(DFL2FormItemFieldBean itemFieldBean) throws Exception {
        this.getHibernateTemplate().delete(itemFieldBean);
    }

}

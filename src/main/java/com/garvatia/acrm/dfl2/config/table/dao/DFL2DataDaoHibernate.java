/*
 * Reads and writes table-definition metadata (table, field, option and option-namespace beans)
 * through Spring's HibernateTemplate. Lookups by primary key use get, which returns null when no
 * row exists. Lookups by code or filter build an HQL string and a parameter list side by side:
 * each '?' clause is appended together with its value, so positional binding stays aligned.
 * Single-result lookups return the first row of the list, or null. Saves go through merge and
 * deletes through delete. getOptionList is the one method that opens its own Session, so it can
 * set a row window for paging.
 */
package com.garvatia.acrm.dfl2.config.table.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionNamespaceBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 数据表操作Class(采用Hibernate访问数据库)
 * @ClassName: DFL2DataDaoHibernate
 * @Description: 数据表DAO类
 */
public class DFL2DataDaoHibernate extends HibernateDaoSupport implements IDFL2DataDaoHibernate {
    
    /**
     * 获取数据表信息
     * @Title: getTableBeanByID
     * @throws Exception
     */
    @Override
    public DFL2TableBean getTableBeanByID(Long tableID) throws Exception {
        // Looks up by primary key; Hibernate's get returns null rather than throwing when no table
        // has this ID.
        return getHibernateTemplate().get(DFL2TableBean.class, tableID);
    }

    
    /**
     * 获取数据表信息
      * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getTableBeanByTabCode(java.lang.String)
     * @Title: getTableBeanByTabCode
     * @throws Exception
     */
    @Override
    public DFL2TableBean getTableBeanByTabCode(String tableCode) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2TableBean AS o WHERE o.tableCode=?";
        params.add(tableCode);
        List<DFL2TableBean> tableList = getHibernateTemplate().find(strSql, params.toArray());
        DFL2TableBean tableBean = null;
        // Codes are matched exactly. If several rows share the code, whichever row the database
        // returns first is used, and an empty result leaves tableBean null.
        if(tableList!=null && tableList.size()>0){
            tableBean = tableList.get(0);
        }
        return tableBean;
    }

    /**
     * 新建状态 添加数据表信息，存在修改
     * @Title: saveOrUpdateTableBean
     */
    @Override
    public void saveOrUpdateTableBean(DFL2TableBean tableBean) throws Exception {
        // merge copies the bean's state onto a persistent instance, inserting when the bean is new
        // and updating when its row exists. The managed copy that merge returns is not passed
        // back, so the caller's bean stays detached.
        getHibernateTemplate().merge(tableBean);
    }

    /**
     * 删除数据表信息
     * @Title: deleteTableBean
     */
    @Override
    public void deleteTableBean(DFL2TableBean tableBean) throws Exception {
        // Hibernate's delete removes the stored row identified by the bean's identifier.
        getHibernateTemplate().delete(tableBean);
    }
    
    /**
     * 获取数据表字段
     * @Title: getFieldList
     * @param tableID
     * @param isEnabled 字段是否启用
     * @param isVirtual 字段是否虚拟
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getFieldList(Long tableID,String isEnabled, String isVirtual) throws Exception {
        // The clause text and params grow together: each filter that is not blank by Tools.isBlank
        // appends one '?' and one value, so their positions line up. With both flags blank, the
        // query returns every field of the table, enabled or not and virtual or not.
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.id=?";
        params.add(tableID);
        
        if(!Tools.isBlank(isEnabled)){
            strSql += " and o.isEnabled=?";
            params.add(isEnabled);
        }
        
        if(!Tools.isBlank(isVirtual)){
            strSql += " and o.isVirtual=?";
            params.add(isVirtual);
        }
        
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    
    /**
     * 获取数据表字段
     * @Title: getFieldListByTabCode
     * @param tableCode
     * @param isEnabled 字段是否启用
     * @param isVirtual 字段是否虚拟
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getFieldListByTabCode(String tableCode,String isEnabled,String isVirtual) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Same filtering as getFieldList, but the table is reached through the field's tableBean
        // association and matched by its code instead of its ID.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.tableCode=?";
        params.add(tableCode);
        
        if(!Tools.isBlank(isEnabled)){
            strSql += " and o.isEnabled=?";
            params.add(isEnabled);
        }
        
        if(!Tools.isBlank(isVirtual)){
            strSql += " and o.isVirtual=?";
            params.add(isVirtual);
        }
        return getHibernateTemplate().find(strSql, params.toArray());
    }

    /**
     * 根据选项命名空间ID获取字段列表
     * @Title: getFieldListByNamespaceID
     * @param optionNamespaceID
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getFieldListByNamespaceID(String optionNamespaceID) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // No table condition is applied, so fields of every table that use this option namespace
        // are returned.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.optionNamespaceID=?";
        params.add(optionNamespaceID);
        return getHibernateTemplate().find(strSql, params.toArray());
    }
    
    
    /**
     * 获取设置了关联关系的表字段列表
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getRefFieldList(java.lang.Long, java.lang.String, java.lang.String)
     * @Title: getRefFieldList
     * @param tableID
     * @param isEnabled 是否启用
     * @param isVirtual 是否虚拟
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getRefFieldList(Long tableID,String isEnabled,String isVirtual) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Only fields with a reference target qualify: null and empty refTableCode values are both
        // excluded before the optional enabled and virtual filters are appended.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.id=? AND (o.refTableCode is not null AND o.refTableCode!='')";
        params.add(tableID);
        
        if(!Tools.isBlank(isEnabled)){
            strSql += " AND o.isEnabled=?";
            params.add(isEnabled);
        }
        if(!Tools.isBlank(isVirtual)){
            strSql += " AND o.isVirtual=?";
            params.add(isVirtual);
        }
        return getHibernateTemplate().find(strSql, params.toArray());
    }


    /**
     * 获取表上设置了关联关系的字段列表
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getRefFieldList(java.lang.String, java.lang.String, java.lang.String)
     * @Title: getRefFieldList
     * @param tableCode
     * @param isEnabled 是否启用
     * @param isVirtual 是否虚拟 "0" /"1"/null
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getRefFieldList(String tableCode,String isEnabled,String isVirtual) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Code-based counterpart of the ID variant above, with the same reference condition and
        // the same optional flags.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.tableCode=? AND (o.refTableCode is not null AND o.refTableCode!='')";
        params.add(tableCode);
        
        if(!Tools.isBlank(isEnabled)){
            strSql += " AND o.isEnabled=?";
            params.add(isEnabled);
        }
        if(!Tools.isBlank(isVirtual)){
            strSql += " AND o.isVirtual=?";
            params.add(isVirtual);
        }
        return getHibernateTemplate().find(strSql, params.toArray());
    }
    
    
    /**
     * 获取表中关联到指定表字段的字段列表
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getTableRefFieldBean(java.lang.Long, java.lang.String, java.lang.String, java.lang.String)
     * @Title: getTableRefFieldBean
     * @param tableID
     * @param refTableCode
     * @param refRelaFieldCode
     * @param isVirtual
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2FieldBean> getTableRefFieldBean(Long tableID, String refTableCode, String refRelaFieldCode, String isVirtual) throws Exception
    {
        List<Object> params = new ArrayList<Object>();
        // All three reference conditions are required and are bound in this order; the optional
        // virtual flag, when present, becomes the fourth parameter.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.id=? AND o.refTableCode=? AND o.refRelaFieldCode=?";
        params.add(tableID);
        params.add(refTableCode);
        params.add(refRelaFieldCode);
        
        if(!Tools.isBlank(isVirtual)){
            strSql += " AND o.isVirtual=?";
            params.add(isVirtual);
        }
        // ORDER BY has to follow every WHERE clause, so it is appended last; results come back in
        // the fields' seqNum order.
        strSql += " ORDER BY o.seqNum";
        List<DFL2FieldBean> resultList = getHibernateTemplate().find(strSql, params.toArray());
        return resultList;
    }
    
    
    /**
     * 获取表字段信息
     * @Title: getFieldBeanByID
     */
    @Override
    public DFL2FieldBean getFieldBeanByID(Long fieldID) throws Exception {
        // Returns null when no field has this ID.
        DFL2FieldBean fieldBean = getHibernateTemplate().get(DFL2FieldBean.class, fieldID);
        return fieldBean;
    }

    /**
     * 根据字段code获取字段信息
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getFieldBeanByCode(java.lang.Long, java.lang.String)
     * @Title: getFieldBeanByCode
     * @param tableID
     * @param fieldCode
     * @return
     * @throws Exception
     */
    @Override
    public DFL2FieldBean getFieldBeanByCode(Long tableID,String fieldCode) throws Exception{
        List<Object> params = new ArrayList<Object>();
        // Field codes are matched only within the given table; the first match is returned, or
        // null when there is none.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.id=? AND o.fieldCode=?";
        params.add(tableID);
        params.add(fieldCode);
        List<DFL2FieldBean> fieldList = getHibernateTemplate().find(strSql, params.toArray());
        if(fieldList!=null && fieldList.size()>0){
            return fieldList.get(0);
        }
        return null;
    }
    
    
    /**
     * 根据表code及字段code获取字段信息
     * @param tableCode
     * @param fieldCode
     * @return
     * @throws Exception
     */
    @Override
    public DFL2FieldBean getFieldBeanByTabCode(String tableCode,String fieldCode) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Same as getFieldBeanByCode, but the owning table is selected by its code through the
        // tableBean association.
        String strSql = "FROM DFL2FieldBean AS o WHERE o.tableBean.tableCode=? AND o.fieldCode=?";
        params.add(tableCode);
        params.add(fieldCode);
        List<DFL2FieldBean> fieldList = getHibernateTemplate().find(strSql, params.toArray());
        if(fieldList!=null && fieldList.size()>0){
            return fieldList.get(0);
        }
        return null;
    }


    /**
     * 保存字段信息
     * @throws Exception 
     * @Title: saveOrUpdateFieldBean
     */
    @Override
    public void saveOrUpdateFieldBean(DFL2FieldBean fieldBean) throws Exception {
        getHibernateTemplate().merge(fieldBean);
    }

    /**
     * 删除字段信息
     * @param fieldBean void
     * @throws Exception
     * @Title: deleteFiledBean
     */
    @Override
    public void deleteFiledBean(DFL2FieldBean fieldBean) throws Exception
    {
        getHibernateTemplate().delete(fieldBean);
    }
    
    
    /**
     * 根据父ID/字段ID等条件获取选项列表，pager不为空时分页查询
     * @Title: getOptionList
     * @param parentID
     * @param fieldID
     * @param namespaceID
     * @param ownerType
     * @param isEnabled
     * @param pager
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2OptionBean> getOptionList(String parentID, Long fieldID, String namespaceID,String ownerType
            , String isEnabled,Pager pager) throws Exception{
        // WHERE 1=1 lets each optional filter be appended with a leading 'and', whichever filters
        // are present. fieldID is tested against null rather than blank because it is a Long.
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2OptionBean AS o WHERE 1=1";
        
        if(!Tools.isBlank(parentID)){
            strSql += " and o.parentID=?";
            params.add(parentID);
        }
        if(fieldID!=null){
            strSql += " and o.pk.fieldID=?";
            params.add(fieldID);
        }
        if(!Tools.isBlank(namespaceID)){
            strSql += " and o.pk.namespaceID=?";
            params.add(namespaceID);
        }
        if(!Tools.isBlank(ownerType)){
            strSql += " and o.ownerType=?";
            params.add(ownerType);
        }
        if(!Tools.isBlank(isEnabled)){
            strSql += " and o.isEnabled=?";
            params.add(isEnabled);
        }
        
        // The count reuses the filter clauses and parameters before ORDER BY is appended, so the
        // count query carries no ordering.
        if(pager != null)
        {           
            // Pages are 1-based: page 3 with 20 rows per page starts at row 40.
            int startRow = (pager.getCurrentPage() - 1) * pager.getPageSize();
            pager.setStartRow(startRow);
            //查询总记录数
            String strCountSql = "SELECT COUNT(o.pk.id) as optionCount ";
            List<Object> retListCount = super.getHibernateTemplate().find(strCountSql + strSql, params.toArray());
            // COUNT yields a single row. Its value is read through toString, so whichever numeric
            // type Hibernate returns can be parsed.
            int nTotalCount = Integer.parseInt(retListCount.get(0).toString());
            pager.setTotalRows(nTotalCount);
            // Ceiling division: 45 rows at 20 per page give 2 full pages plus a remainder of 5, so
            // 3 pages. A page size of 0 makes this throw ArithmeticException.
            int totalPage = pager.getTotalRows() % pager.getPageSize() == 0 ? pager.getTotalRows() / pager.getPageSize()
                    : pager.getTotalRows() / pager.getPageSize() + 1;
            pager.setTotalPages(totalPage);
        }
        
        // bSessionStart records whether getSession succeeded, so the catch block closes a session
        // only if one was obtained.
        boolean bSessionStart = false;
        Session session = null;
        try{
            session = getSession();
            bSessionStart = true;
            
            strSql += " ORDER BY o.pk.fieldID,o.pk.namespaceID,o.parentID,o.seqNum";
            
            // A Query is built directly on the session because the row window has to be set on the
            // query itself.
            Query query = session.createQuery(strSql);
            
            //设置步进及查询最大记录数
            if(pager != null)
            {
              // Uses the start row stored on the pager above, so the fetched window and the
              // reported totals describe the same page.
              query.setFirstResult(pager.getStartRow());
              query.setMaxResults(pager.getPageSize());
            }
            //设置查询参数
            for(int iParameIdx = 0; iParameIdx < params.size(); iParameIdx++)
            {
              // Values are bound by position, in the order the filters were appended. The branch
              // chooses a typed setParameter by the value's exact class; any other class is bound
              // as its string form.
              if(params.get(iParameIdx).getClass().equals(Timestamp.class))
              {   
                  query.setParameter(iParameIdx, DateTimeUtil.convertStrToDate(params.get(iParameIdx).toString()));  
              }
              else if(params.get(iParameIdx).getClass().equals(Integer.class))
              {
                  query.setParameter(iParameIdx, (Integer)params.get(iParameIdx));  
              }
              else if(params.get(iParameIdx).getClass().equals(Long.class))
              {
                  query.setParameter(iParameIdx, (Long)params.get(iParameIdx));
              }
              else
              {
                  query.setParameter(iParameIdx, params.get(iParameIdx).toString());
              }
            }
            
            List<DFL2OptionBean> resultList = query.list();
            
            // The session is closed once the list has been read, and set to null afterwards.
            session.close();
            session = null;
            
            return resultList;
        }catch(Exception ex){
            // Closes the session on failure and rethrows the original exception to the caller.
            if(bSessionStart){
                session.close();
            }
            throw ex;
        }
    }

    
    
    /**
     * 根据父ID获取所有的子选项
     * @see com.garvatia.acrm.dfl2.config.table.dao.IDFL2DataDaoHibernate#getAllChildOptionListByParentID(java.lang.String, java.lang.Long, java.lang.String, java.lang.String)
     * @Title: getAllChildOptionListByParentID
     * @param parentID
     * @param fieldID
     * @param namespaceID
     * @param ownerType
     * @return
     * @throws Exception
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<DFL2OptionBean> getAllChildOptionListByParentID(String parentID, Long fieldID, String namespaceID,String ownerType) 
            throws Exception{
        List<Object> params = new ArrayList<Object>();
        // parentID is matched as a prefix: 'A01' finds options whose parentID is 'A01', 'A0101'
        // and so on, not just one level of children.
        String strSql = "FROM DFL2OptionBean AS o WHERE o.parentID like ?";
        params.add(parentID + "%");
        if(fieldID!=null){
            strSql += " and o.pk.fieldID=?";
            params.add(fieldID);
        }
        if(!Tools.isBlank(namespaceID)){
            strSql += " and o.pk.namespaceID=?";
            params.add(namespaceID);
        }
        
        // Unlike in getOptionList, ownerType is always added as a condition, even when it is
        // blank.
        strSql += " and o.ownerType=?";
        params.add(ownerType);
        
        strSql += " ORDER BY o.pk.fieldID,o.pk.namespaceID,o.parentID,o.seqNum";
        
        return getHibernateTemplate().find(strSql, params.toArray());
    }
    
    
    /**
     * 获取选项信息
     * @Title: getOptionBean
     * @param fieldID
     * @param optionID
     * @param namespaceID
     * @return
     * @throws Exception
     */
    @Override
    public DFL2OptionBean getOptionBean( Long fieldID, String optionID, String namespaceID)
            throws Exception{
        List<Object> params = new ArrayList<Object>();
        // All three key parts are required; the first match is returned, or null when there is
        // none.
        String strSql = "FROM DFL2OptionBean AS o WHERE o.pk.fieldID=? and o.pk.id=? and pk.namespaceID=?";
        params.add(fieldID);
        params.add(optionID);
        params.add(namespaceID);
        
        List<DFL2OptionBean> optionList = getHibernateTemplate().find(strSql, params.toArray());
        if(optionList!=null && optionList.size()>0){
            return optionList.get(0);
        }
        return null;
    }
    
    
    
    /**
     * 保存选项信息
     * @Title: saveOrUpdateOptionBean
     * @param optionBean
     * @throws Exception void
     */
    @Override
    public void saveOrUpdateOptionBean(DFL2OptionBean optionBean) throws Exception{
        // Same merge behaviour as saveOrUpdateTableBean: the new or updated row comes from a
        // managed copy, not from the passed bean.
        getHibernateTemplate().merge(optionBean);
    }
    
    
    /**
     * 删除选项
     * @Title: deleteOptionBean
     * @throws Exception
     */
    @Override
    public void deleteOptionBean(DFL2OptionBean optionBean) throws Exception{
        getHibernateTemplate().delete(optionBean);
    }
    
    
    /**
     * 获取 选项命名空间列表
     * @Title: getOptionNamespaceList
     * @return
     * @throws Exception
     */
    @Override
    public List<DFL2OptionNamespaceBean> getOptionNamespaceList() throws Exception{
        // Takes no filter and returns every namespace, ordered by seqNum.
        String strSql = "FROM DFL2OptionNamespaceBean AS o ORDER BY o.seqNum";
        return getHibernateTemplate().find(strSql);
    }
    
    
    /**
     * 根据namespaceID获取 选项命名空间信息
     * @Title: getOptionNamespaceBeanByID
     * @throws Exception
     */
    @Override
    public DFL2OptionNamespaceBean getOptionNamespaceBeanByID(String namespaceID) throws Exception{
        // Looks up by primary key and returns null when no namespace has this ID.
        return getHibernateTemplate().get(DFL2OptionNamespaceBean.class, namespaceID);
    }
    
    
    /**
     * 根据namespaceName获取 选项命名空间信息
     * @Title: getOptionNamespaceBeanByName
     * @param namespaceName
     * @return
     * @throws Exception
     */
    @Override
    public DFL2OptionNamespaceBean getOptionNamespaceBeanByName(String namespaceName) throws Exception{
        List<Object> params = new ArrayList<Object>();
        String strSql = "FROM DFL2OptionNamespaceBean AS o WHERE o.namespaceName=?";
        params.add(namespaceName);
        // Names are matched exactly. With duplicate names, the first row returned wins, and no
        // match yields null.
        List<DFL2OptionNamespaceBean> namespaceList = getHibernateTemplate().find(strSql, params.toArray());
        if(namespaceList!=null && namespaceList.size()>0){
            return namespaceList.get(0);
        }
        return null;
    }
    
    
    /**
     * 保存选项命名空间
     * @Title: saveOrUpdateOptionNamespaceBean
     * @throws Exception
     */
    @Override
    public void saveOrUpdateOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception{
        getHibernateTemplate().merge(namespaceBean);
    }
    
    
    /**
     * 删除选项命名空间
     * @Title: deleteOptionNamespaceBean
     * @param namespaceBean
     * @throws Exception void
     */
    @Override
    public void deleteOptionNamespaceBean(DFL2OptionNamespaceBean namespaceBean) throws Exception{
        getHibernateTemplate().delete(namespaceBean);
    }
    

}

/*
 * Persists and queries the import setup (configs, import tables, import columns, validation rules,
 * source database settings) and the run history through Spring's HibernateTemplate. Most finders
 * build HQL with positional ? placeholders and fill a params list in the same order, so adding a
 * condition means adding its value at the matching position. Saves go through merge and deletes go
 * through delete on the given object. forceStopImport moves every running history row to stopped.
 * queryImportHistoryList combines optional filters with an optional Pager, which gets a total
 * count before one page is fetched newest first.
 */
package com.garvatia.acrm.data2.dimport.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportColumnBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportTableHistoryBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 会员数据导入Dao类Hibernate
 */
public class Data2ImportDaoHibernate extends HibernateDaoSupport implements IData2ImportDaoHibernate{

    /**
     * Uses a session from getSession rather than the template, runs both bulk updates on it and
     * releases it on success or failure. The run rows and the table rows change in two separate
     * statements, so a failure on the second leaves the first applied unless an outer transaction
     * rolls it back.
     */
    public void forceStopImport() throws Exception {
        Session session = null;
        try{
            session = getSession();
            
            // An HQL bulk UPDATE goes straight to the database, so history objects already loaded
            // in a session keep the old 'running' state until they are reloaded.
            String hqlUpdate = "UPDATE Data2ImportHistoryBean SET importState='stopped' WHERE importState='running'";
            Query query = session.createQuery(hqlUpdate);            
            query.executeUpdate();
            
            // Table-level history rows get the same state change, so no per-table record stays
            // 'running' after the run records are stopped.
            hqlUpdate = "UPDATE Data2ImportTableHistoryBean SET importState='stopped' WHERE importState='running'";
            query = session.createQuery(hqlUpdate);            
            query.executeUpdate();
                        
            releaseSession(session);
        } catch (Exception ex) {
            if (session != null ) {
                releaseSession(session);
            }            
            // The original exception becomes the cause of the wrapper, so callers must unwrap it
            // to see the Hibernate error.
            throw new Exception(ex);
        }
    }

    /**
     * 取得数据校验规则列表
     * 
     * @param tableCode 导入表代码
     * @param ruleType 数据校验规则类型
     * @return List 列表
     */
    public List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType) throws Exception {
    	// Values are added in placeholder order: tableCode for the first ?, ruleType for the
    	// second.
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = "FROM Data2ValidateRuleBean AS o WHERE o.tableCode=? and o.ruleType=?";
        params.add(tableCode);
        params.add(ruleType);
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
    
    /**
     * 取得数据校验规则列表（ID ,包括）
     * 
     * @param tableCode 导入表代码
     * @param ruleType 数据校验规则类型
     * @param userRules 自定义规则
     * @return List 列表
     */    
    @SuppressWarnings("unchecked")
	public List<Data2ValidateRuleBean> getValidateRules(String tableCode,String ruleType,String userRules) throws Exception{
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = "FROM Data2ValidateRuleBean AS o WHERE o.tableCode=? and o.ruleType=?";
        params.add(tableCode);
        params.add(ruleType);
        // userRules is a comma-separated list of rule IDs, and each ID becomes an OR'd ruleID
        // condition. For example, "3,,7" splits into "3", "", "7" and the empty entry is skipped.
        // The query then gains " and (o.ruleID=? or o.ruleID=?)" with params tableCode, ruleType,
        // 3L, 7L.
        String ruleID = "";
        if (!Tools.isBlank(userRules)) {
            String[] arrUserRule = userRules.split(",");
            String strRules = "";
            for (int iRuleIdx = 0; iRuleIdx < arrUserRule.length; iRuleIdx++) {
            	ruleID = arrUserRule[iRuleIdx];
            	// Empty entries from leading or doubled commas add no condition; trailing empties
            	// are already dropped by split.
            	if (",".equals(ruleID) || ruleID.length()==0) {
            		continue;
            	}
                if (strRules.length() > 0) {
                    strRules += " or ";
                }
                strRules += "o.ruleID=?";
                // Each non-empty entry must parse as a long. Text such as "7 " with a space, or
                // "a", makes Long.valueOf throw NumberFormatException before any query runs.
                params.add(Long.valueOf(ruleID));
            }
            // The parentheses keep the OR group inside the AND with tableCode and ruleType. If no
            // entry survived, no ID filter is added and the result matches the two-argument
            // overload.
            if (strRules.trim().length() > 0) {
                strSql += " and (" + strRules + ")";
            }
        }
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
        
    /**
     * 取得数据校验规则
     * 
     * @param ruleID 规则ID
     * @return Data2ValidateRuleBean 数据校验规则
     */
    public Data2ValidateRuleBean getValidateRuleBeanByID(Long ruleID) throws Exception {
        // HibernateTemplate.get returns null when no rule has that ID, instead of throwing.
        return getHibernateTemplate().get(Data2ValidateRuleBean.class, ruleID);
    }    
    
    /**
     * 保存更新数据校验规则
     * 
     * @param validateRule 数据校验规则
     */
    public void saveOrUpdateValidateRuleBean(Data2ValidateRuleBean validateRule) throws Exception {
        // merge copies the state onto a managed instance and returns that instance, which is not
        // kept here. The argument itself stays detached, so for a new rule a generated ID is not
        // written back onto it.
        getHibernateTemplate().merge(validateRule);
    }     
    
    /**
     * 删除数据检验规则
     * 
     * @param validateRule
     */
    public void deleteValidateRuleBean(Data2ValidateRuleBean validateRule) throws Exception {
        getHibernateTemplate().delete(validateRule);
    }    
    
    /**
     * 取得数据导入配置列表
     * 
     * @return List 数据导入配置列表
     */
    public List<Data2ImportConfigBean> getImportConfigList() throws Exception {
        // Returns every configuration, unfiltered and in no defined order.
        return getHibernateTemplate().find("FROM Data2ImportConfigBean");
    }    
    
    /**
     * 取得数据导入配置
     * 
     * @param configID 配置ID
     * @return Data2ImportConfigBean 数据导入配置对象
     */
    public Data2ImportConfigBean getImportConfigBeanByID(Long configID) throws Exception {
        return getHibernateTemplate().get(Data2ImportConfigBean.class, configID);
    }    
    
    /**
     * 保存更新导入配置
     * 
     * @param configBean 导入配置对象
     */
    public void saveOrUpdateImportConfigBean(Data2ImportConfigBean configBean) throws Exception {
        getHibernateTemplate().merge(configBean);
    }    
    
    /**
     * 删除导入配置
     * 
     * @param configBean 导入配置对象
     */
    public void deleteImportConfigBean(Data2ImportConfigBean configBean) throws Exception {
        getHibernateTemplate().delete(configBean);
    }    
    
    /**
     * 取得配置中的导入表列表
     * 
     * @param configID 导入配置ID
     * @return List 导入表列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportTableBean> getImportTableListByConfigID(Long configID) throws Exception {        
    	List<Object> params = new ArrayList<Object>();    	
        // o.configBean.id compares the id of the associated configuration, so tables are matched
        // by the configuration that owns them.
        String strSql = "FROM Data2ImportTableBean AS o WHERE o.configBean.id=?";
        params.add(configID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }
    
    /**
     * 取得导入配置的子表
     * 
     * @param configID 导入配置ID
     * @param parentImportTableID 父表ID
     * @return List 导入表列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportTableBean> getChildImportTableList(Long configID,Long parentImportTableID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // Both conditions must hold, so a table with this parent that belongs to another
        // configuration is excluded.
        String strSql = "FROM Data2ImportTableBean AS o WHERE o.configBean.id=? AND o.parentTableBean.id=?";
        params.add(configID);
        params.add(parentImportTableID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
    
    /**
     * 取得导入配置列表
     * 
     * @param tableID 表ID
     * @return List 导入配置列表
     */    
    public List<Data2ImportTableBean> getImportTableListByTabID(Long tableID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // Filters only on the underlying table, so the result can span several configurations that
        // import the same table.
        String strSql = " FROM Data2ImportTableBean AS o WHERE o.tableBean.id=?";
        params.add(tableID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
        
    /**
     * 取得导入表对象
     * 
     * @param importTabID 导入表ID
     * @return Data2ImportTableBean 导入表对象
     */    
    public Data2ImportTableBean getImportTableBeanByID(Long importTabID) throws Exception {
        return getHibernateTemplate().get(Data2ImportTableBean.class, importTabID);
    }    
    
    /**
     * 取得导入表对象
     * 
     * @param configID 配置ID
     * @param tabID 表ID
     * @return Data2ImportTableBean 导入表对象
     */    
    @SuppressWarnings("unchecked")
	public Data2ImportTableBean getImportTableBeanByTabID(Long configID,Long tabID) throws Exception {        
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = " FROM Data2ImportTableBean AS o WHERE o.configBean.id=? AND o.tableBean.id=?";
        params.add(configID);
        params.add(tabID);
        
        List<Data2ImportTableBean> resultList = getHibernateTemplate().find(strSql,params.toArray());
        // There is no ORDER BY, so if more than one row matches the configuration and table, the
        // database decides which one comes first.
        if (resultList != null && resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return null;
        }
    }    
        
    /**
     * 取得配置主表
     * 
     * @param configID 配置ID
     * @return Data2ImportTableBean 导入表对象
     */    
    @SuppressWarnings("unchecked")
	public Data2ImportTableBean getPKImportTableByConfigID(Long configID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // isPrimary is compared with the string "1", so the primary table is found only when that
        // column holds exactly "1". The first match is returned, or null if there is none.
        String strSql = "FROM Data2ImportTableBean AS o WHERE o.configBean.id=? AND o.isPrimary=?";
        params.add(configID);
        params.add("1");
                
        List<Data2ImportTableBean> resultList = getHibernateTemplate().find(strSql,params.toArray());
        if (resultList != null && resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Inserts or updates an import table via merge. As with the other save methods, the passed
     * object is not attached to the session.
     */
    public void saveOrUpdateImportTableBean(Data2ImportTableBean importTable) throws Exception {
        getHibernateTemplate().merge(importTable);
    }    
    
    /**
    * 删除导入表
    * 
    * @param importTable 导入表
    */
    public void deleteImportTableBean(Data2ImportTableBean importTable) throws Exception {
        getHibernateTemplate().delete(importTable);
    }

    /**
     * 取得导入配置对应的列配置--全部
     * 
     * @param configID 配置ID
     * @return List 列列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportColumnBean> getImportColumnListByConfigID(Long configID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = " FROM Data2ImportColumnBean AS o WHERE o.configBean.id=?";
        params.add(configID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }

    /**
     * 取得导入配置对应的列配置
     * 
     * @param fieldID 字段ID
     * @return List 列列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportColumnBean> getImportColumnListByFieldID(Long fieldID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // Matches on the field alone, across all configurations.
        String strSql = " FROM Data2ImportColumnBean AS o WHERE o.fieldBean.id=?";
        params.add(fieldID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
    
    /**
     * 取得导入配置对应的列配置--按表
     * 
     * @param configID 配置ID
     * @param tableID 表ID
     * @return List 字段列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportColumnBean> getImportColumnListByTableID(Long configID, Long tableID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // o.fieldBean.tableBean.id navigates two associations, so columns are selected within one
        // configuration by the table their field belongs to.
        String strSql = " FROM Data2ImportColumnBean AS o WHERE o.configBean.id=? and o.fieldBean.tableBean.id=?";
        params.add(configID);
        params.add(tableID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }

    /**
     * 取得导入列对象
     * 
     * @param columnID 列ID
     * @return Data2ImportColumnBean 列对象
     */
    public Data2ImportColumnBean getImportColumnBeanByID(Long columnID) throws Exception {
        return getHibernateTemplate().get(Data2ImportColumnBean.class, columnID);
    }    
    
    /**
     * 根据字段取得导入列
     * 
     * @param configID 配置ID
     * @param fieldID 字段ID
     * @return 导入列对象
     */
    @SuppressWarnings("unchecked")
	public Data2ImportColumnBean getImportColumnBeanByFieldID(Long configID, Long fieldID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = " FROM Data2ImportColumnBean AS o WHERE o.configBean.id=? AND o.fieldBean.id=?";
        params.add(configID);
        params.add(fieldID);
               
        List<Data2ImportColumnBean> restList = getHibernateTemplate().find(strSql,params.toArray());
        // Returns the first match or null. If one configuration has two columns for the same
        // field, database order decides which one is returned.
        if (restList != null && restList.size() > 0) {
            return restList.get(0);
        } else {
            return null;
        }
    }    
    
    /**
     * 保存列对象
     * 
     * @param importColumn 导入列对象
     */
    public void saveOrUpdateImportColumnBean(Data2ImportColumnBean importColumn) throws Exception {
        getHibernateTemplate().merge(importColumn);
    }

    /**
     * 删除导入列
     * 
     * @param importColumn 导入列对象
     */
    public void deleteImportColumnBean(Data2ImportColumnBean importColumn) throws Exception {
        getHibernateTemplate().delete(importColumn);
    }
    
    /**
     * 取得导入历史一览
     * 
     * @param configID 导入配置ID
     * @param batchNum 批次号
     * @param userID 操作人
     * @param importState 导入状态
     * @param fromDay 开始时间
     * @param toDay 结束时间
     * @param pager 分页信息
     */    
    @SuppressWarnings("unchecked")
	public List<Data2ImportHistoryBean> queryImportHistoryList(Long configID,String batchNum,String userID,String importState,
                                                               Date fromDay,Date toDay,final Pager pager) throws Exception{
    	// The list is final so the anonymous callback below can read it. Its order must follow the
    	// ? placeholders as conditions are appended.
    	final List<Object> params = new ArrayList<Object>();    	
        // configID is always bound, so a null ID compares with = null and matches no rows.
        String strSql = "FROM Data2ImportHistoryBean AS o WHERE o.configBean.id=?"; 
        params.add(configID);
        
        if (!Tools.isBlank(batchNum)) {
            strSql += " and o.batchNum=?";
            params.add(batchNum);
        }
        if (!Tools.isBlank(userID)) {
            strSql += " and o.userID=?";
            params.add(userID);
        }
        if (!Tools.isBlank(importState)) {
            strSql += " and o.importState=?";
            params.add(importState);
        }
        
        // Both date bounds are inclusive on startTime and each is optional: fromDay alone gives an
        // open-ended range, and toDay alone gives a range up to that instant.
        if (fromDay != null) {
            strSql += " and o.startTime>=?";
            params.add(fromDay);
        }
        
        if (toDay !=null) {
            strSql += " and o.startTime<=?";
            params.add(toDay);
        }
        // 有分页器时, 设置总行数并只查询当前页的记录
        if (pager != null) {
            // The count reuses the same WHERE text and params before ORDER BY is appended, so the
            // total matches the filtered set. Hibernate returns count(*) as a numeric object,
            // hence the cast through Number.
            pager.setTotalRows(((Number) getHibernateTemplate().find("SELECT count(*) " + strSql, params.toArray()).get(0)).intValue());
        }
        // Newest runs come first. A tie on startTime has no secondary sort key, so the page
        // boundaries between equal times are not stable.
        final String strPageSql = strSql + " ORDER BY o.startTime DESC";
        
        return getHibernateTemplate().execute(new HibernateCallback<List<Data2ImportHistoryBean>>() {
            public List<Data2ImportHistoryBean> doInHibernate(Session session) throws HibernateException {
                Query query = session.createQuery(strPageSql);
                // The legacy Query.setParameter(int, Object) uses zero-based positions, so params
                // index i binds the i-th ? in strPageSql.
                for (int i = 0; i < params.size(); i++) {
                    query.setParameter(i, params.get(i));
                }
                // With a pager only one page is read, offset by getStartRow and limited to
                // getPageSize. Without one, every matching row is returned.
                if (pager != null) {
                    query.setFirstResult(pager.getStartRow());
                    query.setMaxResults(pager.getPageSize());
                }
                return query.list();
            }
        });
    }    
    
    
    /**
     * 取得导入历史
     * 
     * @param historyID 导入历史ID
     * @return Data2ImportHistoryBean 导入历史对象
     */
    
    public Data2ImportHistoryBean getImportHistoryBeanByID(Long historyID) throws Exception{
        return getHibernateTemplate().get(Data2ImportHistoryBean.class,historyID);
    }
    
    /**
     * 保存导入历史
     * 
     * @param importHistBean 导入历史对象
     */
    public void saveOrUpdateImportHistory(Data2ImportHistoryBean importHistBean) throws Exception{
        // This is also a merge: the argument is not attached, so changes made to it after this
        // call are not persisted unless it is saved again.
        getHibernateTemplate().merge(importHistBean);
    }

    
    /**
     * 取得导入历史中的导入表履历
     * 
     * @param historyID 导入历史对象ID
     * @return List 导入表履历列表
     */
    @SuppressWarnings("unchecked")
	public List<Data2ImportTableHistoryBean> getImportTabHistotyListByHistID(Long historyID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // Returns the per-table records of one run, in no defined order.
        String strSql = " FROM Data2ImportTableHistoryBean AS o WHERE o.historyBean.id=?";
        params.add(historyID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }


    /**
     * 取得导入表导入履历列表
     * 
     * @param importTableID 导入表ID
     * @param importState 导入状态
     * @return List 导入表导入履历列表
     */
    public List<Data2ImportTableHistoryBean> getImportTabHistoryList(Long importTableID,String importState) throws Exception{
    	List<Object> params = new ArrayList<Object>();    	
        String strSql = "FROM Data2ImportTableHistoryBean AS o WHERE o.importTableBean.id=?";
        params.add(importTableID);
        // A blank importState means no state filter, so all records of that import table are
        // returned.
        if (!Tools.isBlank(importState)) {
            strSql += " and o.importState=?";
            params.add(importState);
        }
        return getHibernateTemplate().find(strSql,params.toArray());
    }    
    
    /**
     * 保存导入表履历对象
     * 
     * @param importTabHistBean 导入表履历对象
     */
    public void saveOrUpdateImportTableHistory(Data2ImportTableHistoryBean importTabHistBean) throws Exception{
        getHibernateTemplate().merge(importTabHistBean);
    }
    
    /**
     * 删除导入表履历对象
     * 
     * @param importTabHistBean 导入表履历对象
     */
    public void deleteImportTableHistory(Data2ImportTableHistoryBean importTabHistBean) throws Exception{
        getHibernateTemplate().delete(importTabHistBean);
    }
    
    /**
     * 取得管理后台数据库配置
     * 
     * @param configID 数据导入配置ID 
     * @return List 数据库配置列表
     */
    public List<Data2ImportSourceDBBean> getImportSourceDBBeanByID(Long configID) throws Exception {
    	List<Object> params = new ArrayList<Object>();    	
        // Filters by configuration ID and returns every linked source database entry as a list,
        // not a single bean.
        String strSql = "FROM Data2ImportSourceDBBean AS o WHERE o.configBean.id=?";            
        params.add(configID);
        return getHibernateTemplate().find(strSql,params.toArray());
    }

    /**
     * 保存后台数据库配置
     * 
     * @param sourceDBBean 后台数据库配置
     */
    public void saveOrUpdateImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception {
        getHibernateTemplate().merge(sourceDBBean);
    }

    /**
     * 删除后台数据库配置
     * 
     * @param sourceDBBean 后台数据库配置
     */
    public void deleteImportSourceDBBean(Data2ImportSourceDBBean sourceDBBean) throws Exception {
        getHibernateTemplate().delete(sourceDBBean);
    }
}

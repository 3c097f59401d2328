/*
 * Reads and writes FTP accounts, scheduled tasks and templates through Spring's HibernateTemplate,
 * which the HibernateDaoSupport base class supplies. Most methods are single-call pass-throughs.
 * getTemplateList instead opens its own session and runs a count query and a paged list query with
 * the same filters, storing the count in the Pager before it returns one page.
 */
package com.garvatia.acrm.config.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.model.TemplateBean;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ConfigDaoHibernate extends HibernateDaoSupport implements IConfigDaoHibernate{
    @Override
    @SuppressWarnings("unchecked")
    public List<FTPAccountBean> getFTPAccountList() throws Exception{
        return getHibernateTemplate().find("from FTPAccountBean");
    }

    @Override
    public FTPAccountBean getFTPAccount(final String accountID) throws Exception{
        // HibernateTemplate.get returns null when no row has this ID rather than throwing.
        return getHibernateTemplate().get(FTPAccountBean.class, accountID);
    }

    @Override
    public void addFTPAccount(FTPAccountBean account) throws Exception{
        getHibernateTemplate().save(account);
    }

    @Override
    public void updateFTPAccount(FTPAccountBean account) throws Exception{
        getHibernateTemplate().update(account);
    }
    
    @Override
    public void deleteFTPAccount(final FTPAccountBean account) throws Exception{
        getHibernateTemplate().delete(account);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public List<ScheduleTaskBean> getScheduleTaskList(final String state, final String isRealTimeTask) throws Exception{
        // The parameters are positional; passing null for isRealTimeTask lists tasks by state
        // alone, whatever their real-time flag.
        String strSql = "from ScheduleTaskBean where state=?";
        if (isRealTimeTask != null){
            strSql = strSql + " and isRealTimeTask=?";
            return getHibernateTemplate().find(strSql, new Object[]{state, isRealTimeTask});
        }
        return getHibernateTemplate().find(strSql, state);
    }

    @Override
    public void updateScheduleTask(ScheduleTaskBean scheduleTask) throws Exception{
        getHibernateTemplate().update(scheduleTask);
    }
    
    /**
     * 按类别、业务编号查询模板列表
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<TemplateBean> getTemplateList(final String templateType, final String templateCode, Pager page) throws Exception{
        Session session = null;
        List<TemplateBean> list = null;
        try{
            String strCountSql = "select count(*) from TemplateBean where templateType=:templateType";
            String strSql =  "from TemplateBean where templateType=:templateType";
            // Both queries get the templateCode clause together, so the count always matches the
            // rows being paged; a code that Tools.isBlank reports as blank drops the filter.
            boolean hasTemplateCode = !Tools.isBlank(templateCode);
            if (hasTemplateCode){
                strCountSql += " and templateCode=:templateCode";
                strSql += " and templateCode=:templateCode";
            }
            
            // Ordering goes only on the list query, and the templateID order keeps consecutive
            // pages from overlapping or skipping rows.
            strSql += " order by templateID";
            session = getSession();
            Query countQuery = session.createQuery(strCountSql);
            countQuery.setParameter("templateType", templateType);
            if (hasTemplateCode){
                countQuery.setParameter("templateCode", templateCode);
            }
            // The count comes back as some Number subclass, so it is read through Number and
            // narrowed to int.
            int totalRecord = ((Number)countQuery.uniqueResult()).intValue();
            page.setTotalRows(totalRecord);
            Query query = session.createQuery(strSql);
            query.setParameter("templateType", templateType);
            if (hasTemplateCode){
                query.setParameter("templateCode", templateCode);
            }
            // Example: pageSize 20 and startRow 40 return at most 20 rows, starting from the 41st
            // in templateID order; page must be non-null and already hold these values.
            query.setMaxResults(page.getPageSize());
            query.setFirstResult(page.getStartRow());
            list = query.list();
            // The session came from getSession rather than the template, so it is closed here by
            // hand; the catch below closes it on failure and rethrows the original exception.
            session.close();
           
            return list;
        }
        catch(Exception ex){
            if (session != null){
                session.close();
            }
            
            throw ex;
        }
    }

    @Override
    public void saveOrUpdateTemplate(TemplateBean templateBean) throws Exception{
        // saveOrUpdate inserts when Hibernate sees the bean as new and updates it otherwise,
        // unlike the FTP account methods, which each do only one of the two.
        getHibernateTemplate().saveOrUpdate(templateBean);
    }
    
    @Override
    public TemplateBean getTemplateByID(final String templateID) throws Exception{
        return getHibernateTemplate().get(TemplateBean.class, templateID);
    }
    
    @Override
    public void deleteTemplate(final TemplateBean templateBean) throws Exception{
        getHibernateTemplate().delete(templateBean);
    }
}

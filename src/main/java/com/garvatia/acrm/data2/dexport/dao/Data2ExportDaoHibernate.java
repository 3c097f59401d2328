/*
 * Stores and queries export configurations and the records that hang off them: export tables,
 * columns, filter columns, destination databases and run history. Most methods pass an HQL string
 * with positional parameters to the inherited HibernateTemplate, which opens and releases a
 * session around each call. Lookups that expect one row run a list query and return its first
 * element, or null when nothing matches. forceStopExport takes a raw session instead, so it has to
 * release that session itself on both paths. The class keeps no fields of its own, so calls need
 * no particular order.
 */
package com.garvatia.acrm.data2.dexport.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportConfigBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportFilterColumnBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportHistoryBean;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportTableBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class Data2ExportDaoHibernate extends HibernateDaoSupport implements
		IData2ExportDaoHibernate 
{

	/**
	 * Runs one bulk HQL update that turns every 'running' history row into 'stopped'. Bulk updates
	 * skip the session cache, so history beans already loaded in memory keep their old
	 * exportState.
	 */
	public void forceStopExport() throws Exception
	{
		Session session=null;
		try
		{
			session=this.getSession();
			String hqlUpdate="UPDATE Data2ExportHistoryBean SET exportState='stopped' WHERE exportState='running'";
			
		    Query query = session.createQuery( hqlUpdate);
	        query.executeUpdate();
	        
	        // The session is released on the success path here and in the catch block on failure:
	        // closed, unless it belongs to a surrounding transaction, which then commits it.
	        this.releaseSession(session);
		}
		catch(Exception ex)
		{
			if(session!=null)
				this.releaseSession(session);
			// Wraps any failure in a checked Exception whose cause is the original Hibernate
			// error.
			throw new Exception(ex);
		}
	}	
	
	/**
	 * Returns every configuration, unfiltered and unordered. The list is empty when there are
	 * none.
	 */
	public List<Data2ExportConfigBean> getExportConfigList() throws Exception
	{
		return this.getHibernateTemplate().find("FROM Data2ExportConfigBean");
	}
	
	/**
	 * Hibernate's get returns null when no row has this id, so callers must check for null.
	 */
	public Data2ExportConfigBean getExportConfigBeanByID(Long configID)throws Exception
	{
		return this.getHibernateTemplate().get(Data2ExportConfigBean.class, configID);
	}

	/**
	 * merge copies the bean's state onto a persistent instance and throws away the returned copy.
	 * The passed bean therefore stays detached, and a caller that needs the stored state, such as
	 * a generated id, must reload it. Every other saveOrUpdate method here follows the same
	 * pattern.
	 */
	public void saveOrUpdateExportConfigBean(Data2ExportConfigBean configBean)throws Exception
	{
		this.getHibernateTemplate().merge(configBean);
	}
	
	/**
	 * Removes the row that matches the bean's identifier.
	 */
	public void deleteExportConfigBean(Data2ExportConfigBean configBean)throws Exception
	{
		this.getHibernateTemplate().delete(configBean);
	}
	
	/**
	 * The list is empty when the configuration has no export tables.
	 */
	public List<Data2ExportTableBean> getExportTableListByConfigID(Long configID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql=" FROM Data2ExportTableBean AS o WHERE o.configBean.id=?";
		params.add(configID);		
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}
	
	public List<Data2ExportTableBean> getChildExportTableList(Long configID,Long parentExportTableID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
				
		// With a null parentExportTableID the condition becomes "= null", which SQL never treats
		// as true. Top-level tables therefore cannot be fetched through this method.
		String strSql=" FROM Data2ExportTableBean AS o WHERE o.configBean.id=? AND o.parentTableBean.id=?";
		
		params.add(configID);
		params.add(parentExportTableID);
		
		return this.getHibernateTemplate().find(strSql, params.toArray());
	}
	
	/**
	 * Searches all configurations, not just one, for export-table rows that point at the given
	 * source table.
	 */
	public List<Data2ExportTableBean> getExportTableListByTabID(Long tableID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql=" FROM Data2ExportTableBean AS o WHERE o.tableBean.id=?";
		params.add(tableID);
		return this.getHibernateTemplate().find(strSql,params.toArray());
	}
	
	public Data2ExportTableBean getExportTableBeanByID(Long exportTabID)throws Exception
	{
		return this.getHibernateTemplate().get(Data2ExportTableBean.class,exportTabID);
	}

	/**
	 * If several rows match, only the first row of the unordered result comes back. With no match
	 * the method returns null.
	 */
	public Data2ExportTableBean getExportTableBeanByTabID(Long configID,Long tabID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql=" FROM Data2ExportTableBean AS o WHERE o.configBean.id=? AND o.tableBean.id=?";
		params.add(configID);
		params.add(tabID);
		
		List<Data2ExportTableBean> resultList=null;
		
		resultList=this.getHibernateTemplate().find(strSql, params.toArray());
		
		
		if(resultList!=null &&resultList.size()>0)
			return resultList.get(0);
		else
			return null;
	}
	
	public Data2ExportTableBean getExportTableBeanByTabCode(Long configID,String tableCode)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		// Filtering on tableBean.tableCode makes Hibernate join the source table, since the code
		// is not a column of the export-table row.
		String strSql=" FROM Data2ExportTableBean AS o WHERE o.configBean.id=? AND o.tableBean.tableCode=?";
		params.add(configID);
		params.add(tableCode);
		List<Data2ExportTableBean> resultList=null;
		
		resultList=this.getHibernateTemplate().find(strSql, params.toArray());		
		
		if(resultList!=null &&resultList.size()>0)
			return resultList.get(0);
		else
			return null;
	}
	
	/**
	 * Returns the configuration's primary export table, or null when none is flagged.
	 */
	public Data2ExportTableBean getPKExportTableByConfigID(Long configID) throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportTableBean AS o WHERE o.configBean.id=? AND o.isPrimary=?";		
		params.add(configID);
		// isPrimary is compared as the string "1", so the parameter must be a String and not a
		// number or boolean.
		params.add("1");
		
		List<Data2ExportTableBean> resultList=null;
		resultList=this.getHibernateTemplate().find(strSql, params.toArray());
		if(resultList!=null && resultList.size()>0)
		{
			return resultList.get(0);
		}
		else
			return null;
		
	}
	
	public void saveOrUpdateExportTableBean(Data2ExportTableBean exportTable)throws Exception
	{
		this.getHibernateTemplate().merge(exportTable);
	}
	
	public void deleteExportTableBean(Data2ExportTableBean exportTable)throws Exception
	{
		this.getHibernateTemplate().delete(exportTable);
	}
	
	/**
	 * Returns every export column of the configuration, across all of its tables.
	 */
	public List<Data2ExportColumnBean> getExportColumnListByConfigID(Long configID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportColumnBean AS o WHERE o.configBean.id=?";
		
		params.add(configID);
		return this.getHibernateTemplate().find(strSql,params.toArray());		
	}
	
	/**
	 * Searches all configurations for export columns built on the given field.
	 */
	public List<Data2ExportColumnBean> getExportColumnListByFieldID(Long fieldID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportColumnBean AS o WHERE o.fieldBean.id=?";
		params.add(fieldID);
		return this.getHibernateTemplate().find(strSql ,params.toArray());		
	}

	public List<Data2ExportColumnBean> getExportColumnListByTableID(Long configID,Long tableID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		// A column belongs to a table only through its field, so the path o.fieldBean.tableBean.id
		// needs a join to the field.
		String strSql="FROM Data2ExportColumnBean AS o WHERE o.configBean.id=? AND o.fieldBean.tableBean.id=?";
		
		params.add(configID);
		params.add(tableID);
		
		return this.getHibernateTemplate().find(strSql ,params.toArray());		
	}
	
	public Data2ExportColumnBean getExportColumnBeanByID(Long columnID)throws Exception
	{
		return this.getHibernateTemplate().get(Data2ExportColumnBean.class, columnID);		
	}
	
	/**
	 * Returns the first matching column or null. The query has no ordering to say which row comes
	 * first when several match.
	 */
	public Data2ExportColumnBean getExportColumnBeanByFieldID(Long configID,Long fieldID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportColumnBean AS o WHERE o.configBean.id=? AND o.fieldBean.id=?";
		
		params.add(configID);
		params.add(fieldID);
		
		List<Data2ExportColumnBean> restList=this.getHibernateTemplate().find(strSql,params.toArray());
		if(restList!=null && restList.size()>0)
			return restList.get(0);
		else
			return null;
	}
	
	public void saveOrUpdateExportColumnBean(Data2ExportColumnBean exportColumn)throws Exception
	{		
		this.getHibernateTemplate().merge(exportColumn);		
	}
	
	public void deleteExportColumnBean(Data2ExportColumnBean exportColumn)throws Exception
	{
		this.getHibernateTemplate().delete(exportColumn);
	}
	
	/**
	 * The filter-column methods below repeat the column queries above against
	 * Data2ExportFilterColumnBean.
	 */
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByConfigID(Long configID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportFilterColumnBean AS o WHERE o.configBean.id=?";		
		params.add(configID);
		return this.getHibernateTemplate().find(strSql,params.toArray());		
	}
	
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByFieldID(Long fieldID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportFilterColumnBean AS o WHERE o.fieldBean.id=?";		
		params.add(fieldID);
		return this.getHibernateTemplate().find(strSql ,params.toArray());		
	}
	
	public List<Data2ExportFilterColumnBean> getExportFilterColumnListByTableID(Long configID,Long tableID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		// As with export columns, the table is reached through the field's tableBean.
		String strSql="FROM Data2ExportFilterColumnBean AS o WHERE o.configBean.id=? AND o.fieldBean.tableBean.id=?";				
		params.add(configID);
		params.add(tableID);
		return this.getHibernateTemplate().find(strSql ,params.toArray());		
	}
	
	public Data2ExportFilterColumnBean getExportFilterColumnBeanByID(Long filterColumnID)throws Exception
	{
		return this.getHibernateTemplate().get(Data2ExportFilterColumnBean.class, filterColumnID);		
	}
	
	/**
	 * Returns null when the field is not a filter in this configuration.
	 */
	public Data2ExportFilterColumnBean getExportFilterColumnBeanByFieldID(Long configID,Long fieldID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportFilterColumnBean AS o WHERE o.configBean.id=? AND o.fieldBean.id=?";		
		params.add(configID);
		params.add(fieldID);
		
		List<Data2ExportFilterColumnBean> restList=this.getHibernateTemplate().find(strSql,params.toArray());
		if(restList!=null && restList.size()>0)
			return restList.get(0);
		else
			return null;
	}
	
	public void saveOrUpdateExportFilterColumnBean(Data2ExportFilterColumnBean filterColumn)throws Exception
	{		
		this.getHibernateTemplate().merge(filterColumn);		
	}
	
	public void deleteExportFilterColumnBean(Data2ExportFilterColumnBean filterColumn)throws Exception
	{
		this.getHibernateTemplate().delete(filterColumn);
	}
	
	/**
	 * Builds the HQL step by step, adding one "and" clause per supplied filter and appending its
	 * value to params in the same order. That keeps params[i] matched to the i-th "?". For
	 * example, with a blank userID and exportState and both dates set, params is [configID,
	 * fromDay, toDay]. Both date bounds are inclusive.
	 */
	@SuppressWarnings("unchecked")
	public List<Data2ExportHistoryBean> queryExportHistoryList(Long configID,String userID,String exportState,Date fromDay,Date toDay,final Pager pager)throws Exception
	{
		final List<Object> params=new ArrayList<Object>();
		
		// configID is always bound, and a null configID yields "= null", which matches nothing.
		String strSql="FROM Data2ExportHistoryBean AS o WHERE o.configBean.id=?";
		
		params.add(configID);
		
		// Tools.isBlank decides which string filters to skip, so an empty userID or exportState
		// adds no clause.
		if(!Tools.isBlank(userID))
		{
			strSql+=" and o.userID=?";
			params.add(userID);
		}
		
		if(!Tools.isBlank(exportState))
		{			
			strSql+=" and o.exportState=?";
			params.add(exportState);
		}
		
		if(fromDay!=null)
		{
			strSql+=" and o.startTime>=?";
			params.add(fromDay);
		}
			
		
		if(toDay!=null)
		{
			strSql+=" and o.startTime<=?";
			params.add(toDay);
		}
		
		// With a pager, it gets the count of all matching runs and the query only the runs of its page.
		if(pager!=null)
		{
			// The count query reuses the filters and parameters before ORDER BY is added. A
			// count(*) query always returns one row, so get(0) is present even when nothing
			// matches.
			pager.setTotalRows(((Number)this.getHibernateTemplate().find("SELECT count(*) "+strSql,params.toArray()).get(0)).intValue());
		}
		
		// Sorts the newest runs first. The string is final so the anonymous callback can read it.
		final String strPageSql=strSql+" ORDER BY o.startTime DESC";
		// Uses a callback because HibernateTemplate.find cannot set a first row or a row limit.
		// execute hands over the session so the Query can be paged.
		return this.getHibernateTemplate().execute(new HibernateCallback<List<Data2ExportHistoryBean>>(){
			public List<Data2ExportHistoryBean> doInHibernate(Session session) throws HibernateException{
				Query query=session.createQuery(strPageSql);
				// Hibernate 3 numbers positional parameters from 0, the same as the list index.
				for(int i=0;i<params.size();i++)
					query.setParameter(i,params.get(i));
				if(pager!=null)
				{
					// Without a pager, every matching run is returned in one list.
					query.setFirstResult(pager.getStartRow());
					query.setMaxResults(pager.getPageSize());
				}
				return query.list();
			}
		});
				
	}

	/**
	 * Returns null when no history row has this id.
	 */
	public Data2ExportHistoryBean getExportHistoryBeanByID(Long histID)throws Exception
	{
		return this.getHibernateTemplate().get(Data2ExportHistoryBean.class, histID);
	}
	
	/**
	 * A run's state, such as its exportState, is saved through merge like the other beans.
	 */
	public void saveOrUpdateExportHistory(Data2ExportHistoryBean exportHist)throws Exception
	{
		this.getHibernateTemplate().merge(exportHist);
	}

	/**
	 * Takes a configuration id and returns every destination-database row of that configuration.
	 * The list may be empty.
	 */
	public List<Data2ExportDestDBBean> getExportDestDBBeanByID(Long configID)throws Exception
	{
		List<Object> params=new ArrayList<Object>();
		String strSql="FROM Data2ExportDestDBBean AS o WHERE o.configBean.id=?";
		params.add(configID);
		
		
		return this.getHibernateTemplate().find(strSql,params.toArray());
	}
	
	public void saveOrUpdateExportDestDBBean(Data2ExportDestDBBean destDBBean)throws Exception
	{
		this.getHibernateTemplate().merge(destDBBean);
	}
	
	/**
	 * Deletes only the destination row and leaves its configuration untouched.
	 */
	public void deleteExportDestDBBean(Data2ExportDestDBBean destDBBean)throws Exception
	{
		this.getHibernateTemplate().delete(destDBBean);
	}
}

/*
 * Implements IReportDaoHibernate on Spring's HibernateDaoSupport. Single-row load, save, update
 * and delete go through getHibernateTemplate(). The list queries build HQL text with the numeric
 * ID concatenated in, and bind any optional string filters as ? parameters in the order they are
 * appended. The two max queries open a session themselves, bind the parent ID, and close that
 * session on both success and failure. Definitions come back ordered by reportID, items by
 * columnOrder and options by optionOrder.
 */
package com.garvatia.acrm.report.dao;

import com.garvatia.acrm.report.model.beans.ReportDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportItemDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;
import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBeanPK;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ReportDaoHibernate extends HibernateDaoSupport implements IReportDaoHibernate {

	public List<ReportDefinitionBean> getDefinitionList() {
		String sql = "FROM ReportDefinitionBean report order by report.reportID";
		return (ArrayList<ReportDefinitionBean>)this.getHibernateTemplate().find(sql);
	}
	
	public ReportDefinitionBean getDefinition(Long reportID) {
		// HibernateTemplate.get returns null rather than throwing when no row has this ID.
		return this.getHibernateTemplate().get(ReportDefinitionBean.class, reportID);
	}
	
	public void addDefinition(ReportDefinitionBean definitionBean) throws Exception {
		this.getHibernateTemplate().save(definitionBean);
	}
	
	public void updateDefinition(ReportDefinitionBean definitionBean) {
		this.getHibernateTemplate().update(definitionBean);
	}
	
	public void deleteDefinition(ReportDefinitionBean definitionBean) {
		this.getHibernateTemplate().delete(definitionBean);
	}
	
	public List<ReportItemDefinitionBean> getItemListByReportID(Long reportID) throws Exception {
		StringBuilder buff = new StringBuilder("FROM ReportItemDefinitionBean as reportItem where reportItem.reportID=");
		buff.append(reportID).append(" order by reportItem.columnOrder");
		return (ArrayList<ReportItemDefinitionBean>)this.getHibernateTemplate().find(buff.toString());
	}
	
	public void addItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception {
		// Prints the stack trace, then rethrows a checked Exception that carries the original
		// failure as its cause.
		try {
			this.getHibernateTemplate().save(itemDefinition);
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		}
	}
	
	public ReportItemDefinitionBean getItemDefinitionByID(Long itemID) throws Exception {
		return this.getHibernateTemplate().get(ReportItemDefinitionBean.class, itemID);
	}
	
	public void updateItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception {
		this.getHibernateTemplate().update(itemDefinition);
	}
	
	public void deleteItemDefinition(ReportItemDefinitionBean itemDefinition) throws Exception {
		this.getHibernateTemplate().delete(itemDefinition);
	}
	
	public List<ReportItemDefinitionBean> getitemListByParams(Long reportID, String columnCode, String columnName) throws Exception {
		String sql = "FROM ReportItemDefinitionBean as item where item.reportID=" + reportID;
		List<Object> params = new ArrayList<Object>();
		
		// Besides null and empty, the text "null" also skips the filter. Example: reportID 5,
		// columnCode "A1" and columnName "null" give "where item.reportID=5 and item.columnCode =
		// ? order by item.columnOrder" with params [A1].
		if(columnCode != null && columnCode.length() > 0 && !"null".equals(columnCode)) {
			sql += " and item.columnCode = ?";
			params.add(columnCode);
		}
		if(columnName != null && columnName.length() > 0 && !"null".equals(columnName)) {
			sql += " and item.columnName = ?";
			params.add(columnName);
		}
		sql += " order by item.columnOrder";
		
		// Each condition appends its ? and its parameter together, so the array order matches the
		// placeholders.
		return (ArrayList<ReportItemDefinitionBean>)this.getHibernateTemplate().find(sql, params.toArray());
	}
	
	public ReportOptionDefinitionBean getOptionDefine(ReportOptionDefinitionBeanPK optionDefinePkBean) throws Exception {
		return this.getHibernateTemplate().get(ReportOptionDefinitionBean.class, optionDefinePkBean);
	}
	
	public List<ReportOptionDefinitionBean> getOptionDefineList(Long itemID, String parentID) throws Exception {
		String sql = "FROM ReportOptionDefinitionBean as o where o.pk.itemID=" + itemID;
		List<Object> params = new ArrayList<Object>();
		
		// Unlike getitemListByParams, the text "null" counts as a real parent ID here, and a null
		// or empty parentID returns all options of the item.
		if(parentID != null && parentID.length() > 0) {
			sql += " and o.parentID=?";
			params.add(parentID);
		}
		sql += " order by o.optionOrder";
		@SuppressWarnings("unchecked")
		List<ReportOptionDefinitionBean> listOptionDefine = this.getHibernateTemplate().find(sql, params.toArray());
		return listOptionDefine;
	}
	
	public String getMaxOptionID(Long itemID, String parentID) throws Exception {
		Session session = null;
		try {
			// optionID is a String, so max compares text values in the database, not numbers.
			String strSql = "select max(pk.optionID) from ReportOptionDefinitionBean where pk.itemID=" + itemID + " and parentID=?";
			session = this.getSession();
			Query query = session.createQuery(strSql);
			// a null parent is matched against the text "null"
			query.setString(0, String.valueOf(parentID));
			@SuppressWarnings("unchecked")
			List<Object> list = query.list();
			// query.list() has already loaded the rows, so closing the session before reading the
			// list is fine.
			session.close();
			if(list != null && list.size() > 0) {
				// A max over no rows yields one null element, and String.valueOf turns it into
				// "null", which is mapped back to null here.
				String maxNodeID = String.valueOf(list.get(0));
				if("null".equals(maxNodeID)) {
					maxNodeID = null;
				}
				return maxNodeID;
			}
		} catch(Exception ex) {
			if(session != null) {
				session.close();
				session = null;
			}
			throw new Exception(ex);
		}
		// Reached only when the query returned a null or empty list.
		return null;	
	}
	
	public Integer getMaxOptionOrder(Long itemID, String parentID) throws Exception {
		Session session = null;
		try {
			String strSql = "select max(optionOrder) from ReportOptionDefinitionBean where pk.itemID=" + itemID + " and parentID=?";
			session = this.getSession();
			Query query = session.createQuery(strSql);
			// a null parent is matched against the text "null"
			query.setString(0, String.valueOf(parentID));
			@SuppressWarnings("unchecked")
			List<Object> list = query.list();
			session.close();
			if(list != null && list.size() > 0) {
				String maxNodeOrder = String.valueOf(list.get(0));
				if("null".equals(maxNodeOrder)) {
					return null;
				}
				// Parses the text form of the max. Example: a largest optionOrder of 7 gives "7",
				// which returns 7.
				Integer nMaxOrder = Integer.parseInt(maxNodeOrder);
				return nMaxOrder;
			}
		} catch(Exception ex) {
			if(session != null) {
				session.close();
				session = null;
			}
			throw new Exception(ex);
		}
		return null;
	}
	
	public void addOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception {
		this.getHibernateTemplate().save(optionBean);
	}
	
	public void updateOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception {
		this.getHibernateTemplate().update(optionBean);
	}
	
	public void deleteOptionDefinition(ReportOptionDefinitionBean optionBean) throws Exception {
		this.getHibernateTemplate().delete(optionBean);
	}
}

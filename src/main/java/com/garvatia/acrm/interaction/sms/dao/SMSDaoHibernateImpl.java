/*
 * Hibernate-backed storage for outgoing SMS records, SMS vendors and SMS accounts. It goes through
 * the HibernateTemplate that HibernateDaoSupport supplies once a session factory is set. Each
 * method is one template call: get for key lookups, find with an HQL string for lists, and save,
 * update, saveOrUpdate or delete for writes.
 */
package com.garvatia.acrm.interaction.sms.dao;

import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SMSVendorBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class SMSDaoHibernateImpl extends HibernateDaoSupport implements ISMSDaoHibernate {
	@Override
	public void addSendSMSBean(SendSMSBean record) throws Exception {
		// save inserts a new row, while modifySendSMSBean uses update, which expects the record to
		// exist already.
		getHibernateTemplate().save(record);
	}

	@Override
	public void modifySendSMSBean(SendSMSBean record) throws Exception {
		getHibernateTemplate().update(record);
	}

	@Override
	public SendSMSBean getSendSMSBean(String interactionID) throws Exception {
		// get returns null when no row has this key, rather than throwing.
		return getHibernateTemplate().get(SendSMSBean.class,interactionID);
	}

	@Override
	public List<SendSMSBean> getSendSMSBeanBySmsID(String smsID) throws Exception {
		// The ? placeholder is bound to smsID, so every record that shares one receipt ID comes
		// back in the list.
		return (List<SendSMSBean>)getHibernateTemplate().find("from SendSMSBean bean where bean.smsID=?", smsID);
	}

	@Override
	public List<SMSVendorBean> getSMSVendorList()  throws Exception{
		return (List<SMSVendorBean>)getHibernateTemplate().find("from SMSVendorBean");
	}

	@Override
	public SMSVendorBean getSMSVendorByID(int id)  throws Exception{
		return getHibernateTemplate().get(SMSVendorBean.class, id);
	}

	@Override
	public List<SMSAccountBean> getSMSAccountList()  throws Exception{
		return (List<SMSAccountBean>)getHibernateTemplate().find("from SMSAccountBean");
	}

	@Override
	public List<SMSAccountBean> getSMSAccountByProjectCode(String projectCode)  throws Exception{
		String strSql = "from SMSAccountBean where projectCode=?";
		return (List<SMSAccountBean>)getHibernateTemplate().find(strSql, projectCode);
	}

	@Override
	public SMSAccountBean getSMSAccountByID(int id)  throws Exception{
		return getHibernateTemplate().get(SMSAccountBean.class, id);
	}

	@Override
	public void updateSMSAccount(SMSAccountBean accountBean)  throws Exception{
		// saveOrUpdate chooses between insert and update from the entity's identifier state, so
		// this one call serves both adding and editing an account.
		getHibernateTemplate().saveOrUpdate(accountBean);
	}

	@Override
	public void deleteSMSAccount(SMSAccountBean accountBean) throws Exception {
		getHibernateTemplate().delete(accountBean);
	}
}

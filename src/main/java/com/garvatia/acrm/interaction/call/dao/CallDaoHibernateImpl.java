/*
 * Saves and updates CallBean objects through Spring's HibernateTemplate: addCall inserts a new
 * entity and modifyCall writes changes to one that already exists.
 */
package com.garvatia.acrm.interaction.call.dao;

import com.garvatia.acrm.interaction.call.model.CallBean;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CallDaoHibernateImpl extends HibernateDaoSupport implements ICallDaoHibernate {
	
	@Override
	public void addCall(CallBean callIn) throws Exception
	{
		getHibernateTemplate().save(callIn);
	}
	
	@Override
	public void modifyCall(CallBean callIn) throws Exception
	{
		getHibernateTemplate().update(callIn);
	}
}

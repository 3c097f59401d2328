/*
 * Carries out each record operation as a single call to the HibernateTemplate, which the
 * DaoSupport base class supplies once a session factory is set.
 */
package com.garvatia.acrm.interaction.post.dao;

import com.garvatia.acrm.interaction.post.model.InteractionDMRelaBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class PostDaoHibernateImpl extends HibernateDaoSupport implements IPostDaoHibernate {

	@Override
	public void addSendPostBean(SendPostBean record) throws Exception {
		// save persists a new record and assigns its identifier.
		super.getHibernateTemplate().save(record);
	}

	@Override
	public void modifySendPostBean(SendPostBean record) throws Exception {
		super.getHibernateTemplate().update(record);
	}

	@Override
	public SendPostBean getSendPostBean(String interactionID) throws Exception {
		// get returns null when no row has this ID.
		return super.getHibernateTemplate().get(SendPostBean.class, interactionID);
	}
	
	@Override
	public void saveInteractionDMRelaBean(InteractionDMRelaBean relaBean) throws Exception {
		// saveOrUpdate inserts or updates, depending on the bean's identifier state.
		super.getHibernateTemplate().saveOrUpdate(relaBean);
	}

}

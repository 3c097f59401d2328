/*
 * Stores and reads interactions, their attached files, their links to process instances and their
 * log entries through Hibernate, with every call going to the HibernateTemplate that
 * HibernateDaoSupport builds from the injected SessionFactory or template. Lookups by key return
 * null when no row exists. Save inserts a new row, update writes a changed detached bean back, and
 * delete removes the entity by its identifier.
 */
package com.garvatia.acrm.interaction.common.dao;

import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaPK;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionFilePK;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class InteractionDaoHibernateImpl extends HibernateDaoSupport implements IInteractionDaoHibernate {

	@Override
	public InteractionBean getInteractionBean(String interactionID) throws Exception {
		// get reads from the session or database at once and gives null for an unknown ID; load
		// would instead return a proxy that fails on first use.
		InteractionBean retBean=this.getHibernateTemplate().get(InteractionBean.class, interactionID);
		return retBean;
	}

	@Override
	public void addInteractionBean(InteractionBean record) throws Exception {
		this.getHibernateTemplate().save(record);
	}

	@Override
	public void modifyInteractionBean(InteractionBean record) throws Exception {
		this.getHibernateTemplate().update(record);
	}

	@Override
	public InteractionCaseRelaBean getInteractionCaseRela(
			InteractionCaseRelaPK pk) throws Exception {
		// The composite key object is the identity here, so all of its mapped key fields must be
		// set; null comes back when no link row exists.
		InteractionCaseRelaBean retBean=this.getHibernateTemplate().get(InteractionCaseRelaBean.class, pk);
		return retBean;
	}

	@Override
	public void addInteractionCaseRela(InteractionCaseRelaBean record)
			throws Exception {
		this.getHibernateTemplate().save(record);
	}

	@Override
	public List<InteractionFileBean> getInteractionFiles(String interactionID)
			throws Exception {
		// interactionID binds to the positional HQL parameter. Ordering by pk.fileIndex returns
		// files in index order, and an interaction with no files yields an empty list, not null.
		List<InteractionFileBean> retList=this.getHibernateTemplate()
				.find("from InteractionFileBean where pk.interactionID=? order by pk.fileIndex", interactionID);
		return retList;
	}

	@Override
	public InteractionFileBean getInteractionFile(InteractionFilePK pk)
			throws Exception {
		InteractionFileBean retBean=this.getHibernateTemplate().get(InteractionFileBean.class, pk);
		return retBean;
	}

	@Override
	public void addInteractionFile(InteractionFileBean fileBean)
			throws Exception {
		this.getHibernateTemplate().save(fileBean);
	}

	@Override
	public void modifyInteractionFile(InteractionFileBean fileBean)
			throws Exception {
		this.getHibernateTemplate().update(fileBean);
	}

	@Override
	public void deleteInteractionBean(InteractionBean interaction)
			throws Exception {
		// Hibernate deletes by the entity's identifier, so the bean passed must carry its
		// interaction ID.
		this.getHibernateTemplate().delete(interaction);
	}

	@Override
	public void addInteractionLog(InteractionLogBean logBean) throws Exception {
		this.getHibernateTemplate().save(logBean);
	}

	@Override
	public InteractionLogBean getInteractionLogByID(String logID) throws Exception {
		InteractionLogBean retBean=this.getHibernateTemplate().get(InteractionLogBean.class, logID);
		return retBean;
	}

	@Override
	public List<InteractionLogBean> getInteractionLogList(String interactionID)
			throws Exception {
		// The HQL names the bean property interactionID rather than a column. Log entries come
		// back oldest first by actionTime.
		List<InteractionLogBean> retList=this.getHibernateTemplate()
				.find("from InteractionLogBean where interactionID=? order by actionTime", interactionID);
		return retList;
	}

}

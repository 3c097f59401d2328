/*
 * Persists email accounts, sent mails and received mails through Spring's HibernateTemplate,
 * inherited from HibernateDaoSupport, which needs a session factory before use. Saves, updates and
 * deletes act on the bean given. Loads by key use get, which returns null when no row matches.
 */
package com.garvatia.acrm.interaction.email.dao;

import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class EmailDaoHibernateImpl extends HibernateDaoSupport implements IEmailDaoHibernate
{
	public void addMailAccount(EmailAccountBean mailAccount) throws Exception {
		this.getHibernateTemplate().save(mailAccount);
	}
	
	public void updateMailAccount(EmailAccountBean mailAccount)throws Exception {
		this.getHibernateTemplate().update(mailAccount);
	}
	
	public void deleteMailAccount(EmailAccountBean mailAccount) throws Exception {
		this.getHibernateTemplate().delete(mailAccount);
	}

	@SuppressWarnings("unchecked")
	public List<EmailAccountBean> getMailAccountList(String state)throws Exception {
		// A null, empty or literal "null" state turns the filter off, so all accounts are
		// returned. For example, state "null" lists every account, not the accounts whose state is
		// the text null.
		if(state != null && state.length() > 0 && !"null".equals(state)){
			String strSql = "from EmailAccountBean where state=?";
			
			return this.getHibernateTemplate().find(strSql, state);
		}else{
			return this.getHibernateTemplate().find("from EmailAccountBean");
		}
	}
	
	public EmailAccountBean getMailAccount(String accountID) throws Exception {
		return this.getHibernateTemplate().get(EmailAccountBean.class, accountID);
	}
	
	public SendEmailBean getSendEmailBean(String interactionID) throws Exception {
		// Sent and received mails are both keyed by interaction ID.
		return this.getHibernateTemplate().get(SendEmailBean.class, interactionID);
	}
	
	public void addSendEmailBean(SendEmailBean emailBean) throws Exception {
		this.getHibernateTemplate().save(emailBean);
	}
	
	public void modifySendEmailBean(SendEmailBean emailBean) throws Exception {
		this.getHibernateTemplate().update(emailBean);
	}
	/**
	 * The positional parameters bind accountID first and mailID second.
	 */
	@SuppressWarnings("unchecked")
	public RecvEmailBean getRecvEmailBeanByMailID(String accountID, String mailID) throws Exception {
		RecvEmailBean rsBean = null;
		String strSql = "from RecvEmailBean as o where o.accountID=? and o.mailID=?";
		
		List<RecvEmailBean> resList = this.getHibernateTemplate().find(strSql, new Object[]{accountID, mailID});
		// Returns only the first match, or null when none matches; if several rows share the pair,
		// which one comes first is not fixed, because the query has no ordering.
		if(resList != null && resList.size() > 0){
			rsBean = resList.get(0);
		}

		return rsBean;
	}
	
	public RecvEmailBean getRecvEmailBean(String interactionID) throws Exception {
		return this.getHibernateTemplate().get(RecvEmailBean.class, interactionID);
	}
	
	public void addRecvEmailBean(RecvEmailBean emailBean) throws Exception {
		this.getHibernateTemplate().save(emailBean);
	}
	
	public void modifyRecvEmailBean(RecvEmailBean emailBean) throws Exception {
		this.getHibernateTemplate().update(emailBean);
	}
}

/*
 * Implements the mailing-interaction service by delegating to injected data access objects:
 * Hibernate ones for inserts, updates and single loads, a JDBC one for every list query. Creation
 * runs in a fixed order: draw a new interaction ID from the sequence service, store the
 * interaction, store the mailing record under the same ID, link the interaction to its process
 * instance when there is one, then write a creation log entry. Every method logs a failure and
 * rethrows it wrapped in a new Exception. All four collaborators are set through setters and must
 * be in place before any call.
 */
package com.garvatia.acrm.interaction.post.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.post.dao.IPostDaoHibernate;
import com.garvatia.acrm.interaction.post.dao.IPostDaoJdbc;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PostService implements IPostService {
	private static final Logger logger = Logger.getLogger(PostService.class.getName());

	private IPostDaoHibernate postDaoHibernate = null;
	private IPostDaoJdbc postDaoJdbc = null;
	private IInteractionDaoHibernate interactionDaoHibernate = null;
	/**
	 * Source of new interaction IDs in addSendPostBean.
	 */
	private ISequenceService sequenceService = null;
	public PostService() {
		super();
	}
	public IPostDaoHibernate getPostDaoHibernate() {
		return postDaoHibernate;
	}
	public void setPostDaoHibernate(IPostDaoHibernate postDaoHibernate) {
		this.postDaoHibernate = postDaoHibernate;
	}
	public IPostDaoJdbc getPostDaoJdbc() {
		return postDaoJdbc;
	}
	public void setPostDaoJdbc(IPostDaoJdbc postDaoJdbc) {
		this.postDaoJdbc = postDaoJdbc;
	}
	public IInteractionDaoHibernate getInteractionDaoHibernate() {
		return interactionDaoHibernate;
	}
	public void setInteractionDaoHibernate(
			IInteractionDaoHibernate interactionDaoHibernate) {
		this.interactionDaoHibernate = interactionDaoHibernate;
	}
	public ISequenceService getSequenceService() {
		return sequenceService;
	}
	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}
	
	public void addSendPostBean(SendPostBean record,String actionType) throws Exception {
		try {
			// The match is exact and case-sensitive: null, "resend" or "new" all give source
			// "new".
			if("reSend".equals(actionType)){
				record.getInteractionBean().setInteractionSource("reSend");
			}else{
				record.getInteractionBean().setInteractionSource("new");
			}
			// 工单
			record.getInteractionBean().setInteractionID(sequenceService.getNewSeq("TBL_INTERACTIONS", 1));
			// Stored first so the rows written below can reuse the ID it now carries.
			interactionDaoHibernate.addInteractionBean(record.getInteractionBean());

			// 邮寄信息
			record.setInteractionID(record.getInteractionBean().getInteractionID());
			// The mailing row shares the interaction's ID, copied into the record just above.
			postDaoHibernate.addSendPostBean(record);

			// 工单与流程实例关联
			if (record.getInteractionBean().getInstID() != null) {
				InteractionCaseRelaBean realBean = new InteractionCaseRelaBean();
				realBean.getPk().setCaseID(record.getInteractionBean().getInstID());
				realBean.getPk().setInteractionID(record.getInteractionID());
				interactionDaoHibernate.addInteractionCaseRela(realBean);
			}
			// 工单日志
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setInteractionID(record.getInteractionBean().getInteractionID());
			logBean.setActionTime(new Date());
			logBean.setActionBy(record.getInteractionBean().getCreateBy());
			logBean.setActionType("create");
			// No before-state since the interaction is new; the after-state is whatever state the
			// caller set on it.
			logBean.setBeforeState(null);
			logBean.setAfterState(record.getInteractionBean().getState());
			logBean.setRemark(record.getInteractionBean().getRemark());
			interactionDaoHibernate.addInteractionLog(logBean);
		} catch(Exception ex) {
			// Callers get a plain Exception whose cause is the original failure.
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Updates the nested interaction first, then the mailing record, each through its own
	 * Hibernate DAO.
	 */
	public void modifySendPostBean(SendPostBean record) throws Exception {
		try {
			// 工单
			interactionDaoHibernate.modifyInteractionBean(record.getInteractionBean());

			// 邮寄信息
			postDaoHibernate.modifySendPostBean(record);
		} catch(Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	public SendPostBean getSendPostBean(String interactionID) throws Exception {
		try {
			return postDaoHibernate.getSendPostBean(interactionID);
		} catch(Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	public List<SendPostBean> getSendPostList(Map<String, Object> params,Pager pager) throws Exception {
		try {
			return postDaoJdbc.getSendPostList(params, pager);
		} catch(Exception ex) {
			// Only this method also prints the stack trace before logging.
			ex.printStackTrace();
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	/**
	 * Filters pass through unchanged; how null or empty values are treated is decided by the JDBC
	 * DAO.
	 */
	public List<SendPostBean> getSendPostList(String defKey,String custID,
			Integer priority,
			String createTimeFrom,String createTimeTo,String createBy,
			String processTimeFrom,String processTimeTo,String processBy,
			String state,String province,String city,String county,String receiver,Pager pager) throws Exception {
		try {
			return postDaoJdbc.getSendPostList(defKey, custID, priority, createTimeFrom, createTimeTo, createBy,
					processTimeFrom, processTimeTo, processBy, state, province, city, county, receiver,pager);
		} catch(Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	public List<SendPostBean> getPersonnalSendPostTaskList(String userID,String state,Pager pagers) throws Exception {
		try {
			return postDaoJdbc.getPersonnalSendPostTaskList(userID , state,pagers);
		} catch(Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	/**
	 * Pool tasks are looked up for the given groups, personal tasks above by a single user ID.
	 */
	public List<SendPostBean> getPoolSendPostTaskList(List<GroupBean> groupList,String state,Pager pagers) throws Exception {
		try {
			return postDaoJdbc.getPoolSendPostTaskList(groupList, state,pagers);
		} catch(Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	
}

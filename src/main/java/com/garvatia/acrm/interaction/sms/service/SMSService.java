/*
 * Implements ISMSService on top of the SMS Hibernate and JDBC DAOs, the shared interaction DAO,
 * the sequence service and the campaign service. Each message is a SendSMSBean joined to an
 * interaction record by a shared interaction ID. Writes save the interaction first and then the
 * SMS row, and the add and three-argument modify also append an InteractionLogBean with before and
 * after state. JDBC queries return bare rows, so the service attaches each row's interaction, and
 * for some queries its account, with one Hibernate lookup per row. Each interface method catches
 * any exception, logs it and rethrows it as a plain Exception.
 */
package com.garvatia.acrm.interaction.sms.service;

import com.garvatia.acrm.campaign2.model.beans.InteractionTaskRela2Bean;
import com.garvatia.acrm.campaign2.services.ICampaign2Service;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.sms.dao.ISMSDaoHibernate;
import com.garvatia.acrm.interaction.sms.dao.ISMSDaoJdbc;
import com.garvatia.acrm.interaction.sms.model.SMSAccountBean;
import com.garvatia.acrm.interaction.sms.model.SMSVendorBean;
import com.garvatia.acrm.interaction.sms.model.SendSMSBean;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SMSService implements ISMSService {
	/**
	 * Collaborators are injected through the setters below and never created here, so each must be
	 * set before a method that uses it runs.
	 */
	private ISMSDaoHibernate smsDaoHibernate = null;
	private ISMSDaoJdbc smsDaoJdbc = null;
	private IInteractionDaoHibernate interactionDaoHibernate = null;
	private ISequenceService sequenceService = null;
	private ICampaign2Service campaign2Service = null;
	private final Logger logger = Logger.getLogger(SMSService.class.getName());

	public ISMSDaoHibernate getSmsDaoHibernate() {
		return smsDaoHibernate;
	}

	public void setSmsDaoHibernate(ISMSDaoHibernate smsDaoHibernate) {
		this.smsDaoHibernate = smsDaoHibernate;
	}

	public ISMSDaoJdbc getSmsDaoJdbc() {
		return smsDaoJdbc;
	}

	public void setSmsDaoJdbc(ISMSDaoJdbc smsDaoJdbc) {
		this.smsDaoJdbc = smsDaoJdbc;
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

	public ICampaign2Service getCampaign2Service() {
		return campaign2Service;
	}

	public void setCampaign2Service(ICampaign2Service campaign2Service) {
		this.campaign2Service = campaign2Service;
	}

	/**
	 * Runs in a fixed order: fresh interaction ID, interaction saved, SMS row saved under the same
	 * ID, optional case and task links, then a log entry. A failure at any step skips the rest and
	 * is rethrown.
	 */
	@Override
	public void addSendSMSBean(SendSMSBean smsBean,String actionType) throws Exception {
		try {
			smsBean.getInteractionBean().setInteractionSource(actionType);
			// The second argument, 1, is passed as is to the sequence service; updateSMSAccount
			// passes 0 for its own sequence.
			smsBean.getInteractionBean().setInteractionID(sequenceService.getNewSeq("TBL_INTERACTIONS", 1));
			interactionDaoHibernate.addInteractionBean(smsBean.getInteractionBean());
			// Copies the generated ID onto the SMS row so both records share one key; the case
			// link, task link and error log below read it from smsBean, so this must follow the
			// sequence call.
			smsBean.setInteractionID(smsBean.getInteractionBean().getInteractionID());
			smsDaoHibernate.addSendSMSBean(smsBean);
			//设置交互记录与案例的关系
			if (!Tools.isBlank(smsBean.getInteractionBean().getInstID())) {
				InteractionCaseRelaBean realBean = new InteractionCaseRelaBean();
				realBean.getPk().setCaseID(smsBean.getInteractionBean().getInstID());
				realBean.getPk().setInteractionID(smsBean.getInteractionID());
				interactionDaoHibernate.addInteractionCaseRela(realBean);
			}
			//设置交互记录与任务的关系
			if (!Tools.isBlank(smsBean.getInteractionBean().getTaskID())) {
				InteractionTaskRela2Bean relaBean = new InteractionTaskRela2Bean();
				relaBean.setTaskID(smsBean.getInteractionBean().getTaskID());
				relaBean.setInteractionID(smsBean.getInteractionID());
				campaign2Service.saveInteractionTaskRelaBean(relaBean);
			}
			
			// The log ID comes from the same TBL_INTERACTIONS sequence name as the interaction ID,
			// so each new message requests two values from it.
			String logID = sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setLogID(logID);
			logBean.setInteractionID(smsBean.getInteractionBean().getInteractionID());
			logBean.setActionTime(new Date());
			logBean.setActionBy(smsBean.getInteractionBean().getCreateBy());
			logBean.setActionType(actionType);
			// A new message has no earlier state, so the log records null before and the
			// interaction's current state after.
			logBean.setBeforeState(null);
			logBean.setAfterState(smsBean.getInteractionBean().getState());
			logBean.setRemark(smsBean.getInteractionBean().getRemark());
			interactionDaoHibernate.addInteractionLog(logBean);
		} catch (Exception ex) {
			logger.error("InteractionID:"+smsBean.getInteractionID(), ex);
			// Only the message text is passed on, so the original exception is not attached as the
			// cause; the log line above keeps its stack trace.
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Saves the interaction and then the SMS row, with no log entry; use the three-argument
	 * overload when the change should be logged.
	 */
	@Override
	public void modifySendSMSBean(SendSMSBean smsBean) throws Exception {
		try {
			interactionDaoHibernate.modifyInteractionBean(smsBean.getInteractionBean());
			smsDaoHibernate.modifySendSMSBean(smsBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 修改短信记录的同时，生成一条日志。
	 * @param newRecord
	 * @param oldRecord
	 * @param actionType
	 */
	@Override
	public void modifySendSMSBean(SendSMSBean newRecord,SendSMSBean oldRecord,String actionType) throws Exception {
		try {
			interactionDaoHibernate.modifyInteractionBean(newRecord.getInteractionBean());
			smsDaoHibernate.modifySendSMSBean(newRecord);
			String logID = sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			InteractionLogBean logBean = new InteractionLogBean();
			logBean.setLogID(logID);
			logBean.setInteractionID(newRecord.getInteractionBean().getInteractionID());
			logBean.setActionTime(new Date());
			// The actor is the interaction's processBy here, whereas addSendSMSBean logs createBy.
			logBean.setActionBy(newRecord.getInteractionBean().getProcessBy());
			logBean.setActionType(actionType);
			// oldRecord must be a separate snapshot taken before the edit: if it is the same
			// object as newRecord, the before and after states come out identical.
			logBean.setBeforeState(oldRecord.getInteractionBean().getState());
			logBean.setAfterState(newRecord.getInteractionBean().getState());
			logBean.setRemark(newRecord.getInteractionBean().getRemark());
			interactionDaoHibernate.addInteractionLog(logBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	
	/**
	 * 通过交互记录ID取得对象
	 * @param interactionID
	 * @return
	 * @throws Exception
	 */
	@Override
	public SendSMSBean getSendSMSBean(String interactionID) throws Exception {
		try {
			return smsDaoHibernate.getSendSMSBean(interactionID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 通过第三方发送短信的ID取得短信
	 * @param smsID
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<SendSMSBean> getSendSMSBeanBySmsID(String smsID) throws Exception {
		try {
			return smsDaoHibernate.getSendSMSBeanBySmsID(smsID);
		} catch (Exception ex) {
			logger.error("", ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Fetches the filtered, ordered page through the JDBC DAO, then attaches each row's
	 * interaction and account by ID. A page of 20 rows therefore costs 40 more lookups.
	 */
	@Override
	public List<SendSMSBean> getSendSMSList(String defKey, String custID,
			String createTimeFrom, String createTimeTo, String createBy,
			String sendTimeFrom, String sendTimeTo, String state,
			String accountID, String mobile, String templateID,
			String orderColumns, String orderType, Pager pager)
			throws Exception {
		try {
			List<SendSMSBean> smsList = smsDaoJdbc.getSendSMSList(defKey, custID,createTimeFrom, createTimeTo, createBy, sendTimeFrom, sendTimeTo, state, accountID, mobile, templateID, orderColumns, orderType, pager);
			// A null or empty result is returned unchanged without any lookups.
			if ((smsList != null) && (smsList.size()>0)) {
				for (int idx=0;idx < smsList.size();idx++) {
					SendSMSBean smsBean = smsList.get(idx);
					smsBean.setInteractionBean(interactionDaoHibernate.getInteractionBean(smsBean.getInteractionID()));
					smsBean.setAccountBean(smsDaoHibernate.getSMSAccountByID(smsBean.getAccountID()));
				}
			}
			return smsList;
		} catch (Exception ex) {
			logger.error(ex);
			// As in addSendSMSBean, only the message text is rethrown; the cause is kept only in
			// the log.
			throw new Exception(ex.getMessage());
		}
	}

	@Override
	public List<SMSVendorBean> getSMSVendorList() throws Exception {
		try {
			return smsDaoHibernate.getSMSVendorList();
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public SMSVendorBean getSMSVendorByID(int id) throws Exception {
		try {
			return smsDaoHibernate.getSMSVendorByID(id);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 根据供应商ID，给账号获取供应商名称
	 */
	@Override
	public List<SMSAccountBean> getSMSAccountList() throws Exception {
		try {
			List<SMSAccountBean> accountList = smsDaoHibernate.getSMSAccountList();
			if (accountList != null) {
				for (int idx=0;idx<accountList.size();idx++) {
					SMSAccountBean account = accountList.get(idx);
					// Looks up the vendor once per account, even when accounts share a vendor.
					// getVendor() is unboxed to int here, so each account needs a non-null vendor
					// ID whose lookup returns a vendor record.
					SMSVendorBean vendor = smsDaoHibernate.getSMSVendorByID(account.getVendor());
					account.setVendorName(vendor.getVendorName());
				}
			}
			return accountList;
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<SMSAccountBean> getSMSAccountByProjectCode(String projectCode)
			throws Exception {
		try {
			return smsDaoHibernate.getSMSAccountByProjectCode(projectCode);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Takes a primitive int, so a caller holding a null Integer fails before the call.
	 */
	@Override
	public SMSAccountBean getSMSAccountByID(int id) throws Exception {
		try {
			return smsDaoHibernate.getSMSAccountByID(id);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Acts as insert-or-update: a null ID marks a new account, which gets the next
	 * TBL_CONFIG_SMS_ACCOUNT sequence value before the DAO saves it.
	 */
	@Override
	public void updateSMSAccount(SMSAccountBean accountBean) throws Exception {
		try {
			if (accountBean.getId() == null) {
				String newID = sequenceService.getNewSeq("TBL_CONFIG_SMS_ACCOUNT", 0);
				// parseInt throws NumberFormatException if the sequence value is not a plain
				// integer; that lands in the catch below and is rethrown.
				accountBean.setId(Integer.parseInt(newID));
			}
			smsDaoHibernate.updateSMSAccount(accountBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteSMSAccount(Integer accountID) throws Exception {
		try {
			// The DAO deletes by bean, so the account is loaded first; accountID is unboxed for
			// that lookup, so a null ID fails here.
			SMSAccountBean accountBean = smsDaoHibernate.getSMSAccountByID(accountID);
			smsDaoHibernate.deleteSMSAccount(accountBean);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}


	/**
	 * Applies a delivery report: finds messages by the vendor's message ID and updates only the
	 * first. When nothing matches, the method returns without error and writes nothing.
	 */
	@Override
	public void updateSendStateByMsgID(String smsID, String sendCode,Date reportTime,String newState,Date nextSendTime)
			throws Exception {
		try {
			List<SendSMSBean> retList = smsDaoHibernate.getSendSMSBeanBySmsID(smsID);
			if ((retList != null) && (retList.size()>0)) {
				SendSMSBean sendSMSPO = retList.get(0);
				// The state lives on the interaction record, which is saved first; the report time
				// and send code go on the SMS row saved below.
				sendSMSPO.getInteractionBean().setState(newState);
				interactionDaoHibernate.modifyInteractionBean(sendSMSPO.getInteractionBean());
				sendSMSPO.setReportTime(reportTime);
				sendSMSPO.setSendCode(sendCode);
				// The retry time is stored only for the exact string "failed". Any other state,
				// including null, leaves the stored next send time as it was.
				if ("failed".equals(newState)) {
					sendSMSPO.setNextSendTime(nextSendTime);
				}
				smsDaoHibernate.modifySendSMSBean(sendSMSPO);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * The JDBC DAO returns this account's batch, limited by lockRecordCount as the interface
	 * describes; each row then gets its interaction, but no account bean is attached here.
	 */
	@Override
	public List<SendSMSBean> getSendSMSListForSend(int accountID,int lockRecordCount)
			throws Exception {
		try { 
			List<SendSMSBean> sendSMSList = smsDaoJdbc.getSendSMSListForSend(accountID, lockRecordCount);
			if ((sendSMSList != null) && (sendSMSList.size()>0)) {
				for (int idx=0;idx < sendSMSList.size();idx++) {
					SendSMSBean smsBean = sendSMSList.get(idx);
					smsBean.setInteractionBean(interactionDaoHibernate.getInteractionBean(smsBean.getInteractionID()));
				}
			}
			return sendSMSList;
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Same per-row interaction lookup as getSendSMSListForSend, applied to the failed messages the
	 * DAO returns for resending.
	 */
	@Override
	public List<SendSMSBean> getResendSMSListForSend(int accountID,int lockRecordCount)
			throws Exception {
		try { 
			List<SendSMSBean> sendSMSList = smsDaoJdbc.getResendSMSListForSend(accountID, lockRecordCount);
			if ((sendSMSList != null) && (sendSMSList.size()>0)) {
				for (int idx=0;idx < sendSMSList.size();idx++) {
					SendSMSBean smsBean = sendSMSList.get(idx);
					smsBean.setInteractionBean(interactionDaoHibernate.getInteractionBean(smsBean.getInteractionID()));
				}
			}
			return sendSMSList;
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Returns only a count, so a caller can check for unsynced records without loading them
	 * through getSendSMSForStateSync.
	 */
	@Override
	public int statSendSMSForStateSync(int accountID) throws Exception {
		try {
			return smsDaoJdbc.statSendSMSForStateSync(accountID);
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * Attaches both the interaction and the account to each row, two lookups per row, like
	 * getSendSMSList.
	 */
	@Override
	public List<SendSMSBean> getSendSMSForStateSync(int accountID)
			throws Exception {
		try {
			List<SendSMSBean> smsList = smsDaoJdbc.getSendSMSForStateSync(accountID);
			if ((smsList != null) && (smsList.size()>0)) {
				for (int idx=0;idx < smsList.size();idx++) {
					SendSMSBean smsBean = smsList.get(idx);
					smsBean.setInteractionBean(interactionDaoHibernate.getInteractionBean(smsBean.getInteractionID()));
					smsBean.setAccountBean(smsDaoHibernate.getSMSAccountByID(smsBean.getAccountID()));
				}
			}
			return smsList;
		} catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}
}

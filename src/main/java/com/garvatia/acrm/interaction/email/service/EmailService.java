/*
 * Manages email interactions: mail accounts, plus sent and received emails that each sit on a
 * generic interaction record. The create methods draw a new interaction ID from the sequence
 * service and save the interaction. They then copy its ID onto the email bean, and only after that
 * save the email, its attachments, an optional case link and one action log entry, so every later
 * row can point at the interaction. The list methods query through the JDBC email DAO, and some of
 * them then load each row's full interaction through the Hibernate interaction DAO. The five
 * collaborators are injected through setters and must all be set before use. Each data method logs
 * a failure and rethrows it as a plain Exception that carries only the message.
 */
package com.garvatia.acrm.interaction.email.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.interaction.InteractionConstants;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoJdbc;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaPK;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionFilePK;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;
import com.garvatia.acrm.interaction.email.dao.IEmailDaoHibernate;
import com.garvatia.acrm.interaction.email.dao.IEmailDaoJdbc;
import com.garvatia.acrm.interaction.email.model.EmailAccountBean;
import com.garvatia.acrm.interaction.email.model.RecvEmailBean;
import com.garvatia.acrm.interaction.email.model.SendEmailBean;
import com.garvatia.acrm.interaction.email.util.EmailFileBean;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-call state; the only fields are the shared logger and the injected collaborators.
 */
public class EmailService implements IEmailService {

	protected static final Log logger = LogFactory.getLog(EmailService.class);
	
	/**
	 * Hibernate DAO for the shared interaction rows: the interaction itself, its files, its case
	 * links and its log entries.
	 */
	private IInteractionDaoHibernate interactionDaoHibernate = null;
	
	/**
	 * JDBC interaction DAO, used here only by getRecvEmailForProcess to claim the next interaction
	 * for a user.
	 */
	private IInteractionDaoJdbc interactionDaoJdbc = null;
	
	/**
	 * Hibernate DAO for single-row email work: accounts and individual sent or received emails.
	 */
	private IEmailDaoHibernate emailDaoHibernate = null;
	
	/**
	 * JDBC email DAO, used for the filtered and paged list queries and for the batch fetch in
	 * getSendMailListForSend.
	 */
	private IEmailDaoJdbc emailDaoJdbc = null;
	
	/**
	 * Issues new IDs; here both interaction IDs and log IDs are drawn with the key
	 * TBL_INTERACTIONS, one value per call.
	 */
	private ISequenceService sequenceService = null;

	public IInteractionDaoHibernate getInteractionDaoHibernate() {
		return interactionDaoHibernate;
	}

	public void setInteractionDaoHibernate(
			IInteractionDaoHibernate interactionDaoHibernate) {
		this.interactionDaoHibernate = interactionDaoHibernate;
	}

	public IInteractionDaoJdbc getInteractionDaoJdbc() {
		return interactionDaoJdbc;
	}

	public void setInteractionDaoJdbc(IInteractionDaoJdbc interactionDaoJdbc) {
		this.interactionDaoJdbc = interactionDaoJdbc;
	}

	public IEmailDaoHibernate getEmailDaoHibernate() {
		return emailDaoHibernate;
	}

	public void setEmailDaoHibernate(IEmailDaoHibernate emailDaoHibernate) {
		this.emailDaoHibernate = emailDaoHibernate;
	}

	public IEmailDaoJdbc getEmailDaoJdbc() {
		return emailDaoJdbc;
	}

	public void setEmailDaoJdbc(IEmailDaoJdbc emailDaoJdbc) {
		this.emailDaoJdbc = emailDaoJdbc;
	}

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public void addMailAccount(EmailAccountBean mailAccount) throws Exception {

		try{
			
			emailDaoHibernate.addMailAccount(mailAccount);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	public void updateMailAccount(EmailAccountBean mailAccount)
			throws Exception {
		
		try{
			
			emailDaoHibernate.updateMailAccount(mailAccount);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Loads the account first and hands the loaded bean to the DAO delete; what happens when
	 * accountID matches nothing is up to the DAO.
	 */
	public void deleteMailAccount(String accountID) throws Exception {

		try{
			
			EmailAccountBean mailAccount=emailDaoHibernate.getMailAccount(accountID);
			
			emailDaoHibernate.deleteMailAccount(mailAccount);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	public List<EmailAccountBean> getMailAccountList(String state)
			throws Exception {

		try{
			
			return emailDaoHibernate.getMailAccountList(state);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
		
	}

	public EmailAccountBean getMailAccount(String accountID) throws Exception {

		try{
			
			return emailDaoHibernate.getMailAccount(accountID);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
		
	}

	/**
	 * Filtered, ordered and paged query of sent emails. When the result is non-empty, each row's
	 * interactionBean is filled by a separate Hibernate load of its interactionID, so a page of 20
	 * rows costs 20 extra loads. A null or empty result is returned unchanged.
	 */
	public List<SendEmailBean> getSendMailList(String defKey,String custID,String createTimeFrom,String createTimeTo,
			String createBy,String processTimeFrom,String processTimeTo,String processBy,String state,String accountID,
			String receiver,String templateID,String orderColumns,String orderType,Pager pager) throws Exception {

		try{
		
			List<SendEmailBean> emailList=emailDaoJdbc.getSendMailList(defKey, custID, createTimeFrom, createTimeTo, createBy, 
				processTimeFrom, processTimeTo, processBy, state, accountID, receiver, templateID, orderColumns, orderType, pager);
			
			if(emailList!=null&&emailList.size()>0){
				
				for(int idx=0;idx<emailList.size();idx++){
					
					SendEmailBean emailBean=emailList.get(idx);
					
					emailBean.setInteractionBean(interactionDaoHibernate.getInteractionBean(emailBean.getInteractionID()));
				}
				
				return emailList;
			}else{
				return emailList;
			}
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * Unlike getSendMailList, the rows returned here are passed on as the DAO builds them, without
	 * loading their interactionBean.
	 */
	public List<SendEmailBean> getPersonnalSendMailTaskList(String userID, String state,Pager pager) throws Exception{
		try{
		
			List<SendEmailBean> emailList=emailDaoJdbc.getPersonnalSendMailTaskList(userID, state, pager);
			
			return emailList;
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Send tasks visible to the given user groups; like the personal list, the rows do not get
	 * their interaction loaded here.
	 */
	public List<SendEmailBean> getPoolSendMailTaskList(List<GroupBean> userGroups,String state,
			Pager pager) throws Exception {
		try{
		
			List<SendEmailBean> emailList=emailDaoJdbc.getPoolSendMailTaskList(userGroups, state, pager);
			
			return emailList;
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Returns the rows the JDBC DAO selects for sending from this account, with lockRecordCount
	 * passed through unchanged, and fills each row's interactionBean.
	 */
	public List<SendEmailBean> getSendMailListForSend(String accountID, int lockRecordCount) throws Exception {
		
		try{
			
			List<SendEmailBean> sendEmailList=emailDaoJdbc.getSendMailListForSend(accountID, lockRecordCount);
			
			if(sendEmailList!=null&&sendEmailList.size()>0){
				
				for(int idx=0;idx<sendEmailList.size();idx++){
					
					SendEmailBean sendEmail=sendEmailList.get(idx);
					
					sendEmail.setInteractionBean(interactionDaoHibernate.getInteractionBean(sendEmail.getInteractionID()));
				}
				
				return sendEmailList;
				
			}else{
				
				return sendEmailList;
			}
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}

	}

	public SendEmailBean getSendEmailBean(String interactionID) throws Exception {
		
		try{
			
			return emailDaoHibernate.getSendEmailBean(interactionID);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
		
		
	}

	/**
	 * Creates a sent email. The caller must supply a non-null interactionBean: its
	 * interactionSource is overwritten with actionType and its ID is replaced by a fresh sequence
	 * value. The same actionType is written as the log entry's action type, with beforeState null
	 * and afterState equal to the interaction's current state.
	 */
	public void addSendEmailBean(SendEmailBean emailBean,String actionType) throws Exception {
		
		try{
			
			//新建 InteractionBean
			emailBean.getInteractionBean().setInteractionSource(actionType);
			
			// The ID must be set before addInteractionBean, because the email, the files, the case
			// link and the log written below all use it as their reference.
			String newInteractionID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			emailBean.getInteractionBean().setInteractionID(newInteractionID);
			
			interactionDaoHibernate.addInteractionBean(emailBean.getInteractionBean());
			
			// Read back from the interaction after it is saved, so the email row carries the same
			// ID the interaction was stored with.
			emailBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			//新建emailBean
			emailDaoHibernate.addSendEmailBean(emailBean);
			
			//新建所有附件
		    if(emailBean.getInteractionBean().getInteractionFiles()!=null
					&&emailBean.getInteractionBean().getInteractionFiles().size()>0){
				
				Iterator<InteractionFileBean> iterFiles=emailBean.getInteractionBean().getInteractionFiles().iterator();
				
				// Indexes start at 1 because the counter is raised before each file is stored.
				// Three files get 1, 2 and 3 in iteration order, replacing any index the beans
				// carried.
				int nFileIndex=0;
				
				while(iterFiles.hasNext()){
					
					nFileIndex++;
					
					InteractionFileBean fileBean=iterFiles.next();
					
					fileBean.setInteractionID(emailBean.getInteractionID());
					
					fileBean.setFileIndex(nFileIndex);
					
					interactionDaoHibernate.addInteractionFile(fileBean);
				}
			}
			
		    //新建InteractionCaseRela
		    if(emailBean.getInteractionBean().getInstID()!=null){
		    	
		    	// The link is keyed by the interaction's instID as case ID. It is inserted without
		    	// first checking for an existing one, whereas modifySendEmailBean checks before
		    	// inserting.
		    	InteractionCaseRelaBean realBean=new InteractionCaseRelaBean();
		    	
		    	realBean.getPk().setCaseID(emailBean.getInteractionBean().getInstID());
		    	
		    	realBean.getPk().setInteractionID(emailBean.getInteractionID());
		    	
		    	interactionDaoHibernate.addInteractionCaseRela(realBean);
		    }
		    
		    //创建InteractionLog
			String logID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			// One log entry per creation: actionBy is the interaction's createBy, and the remark
			// is copied from the interaction.
			InteractionLogBean logBean=new InteractionLogBean();
			
			logBean.setLogID(logID);
			
			logBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			logBean.setActionTime(new Date());
			
			logBean.setActionBy(emailBean.getInteractionBean().getCreateBy());
			
			logBean.setActionType(actionType);
			
			logBean.setBeforeState(null);
			
			logBean.setAfterState(emailBean.getInteractionBean().getState());
			
			logBean.setRemark(emailBean.getInteractionBean().getRemark());
			
			interactionDaoHibernate.addInteractionLog(logBean);
		    
		}catch(Exception ex){
			
			// Logs the full exception with its stack trace; the rethrown Exception keeps only the
			// message.
			logger.error("", ex);
			
			throw new Exception(ex.getMessage());
		}
		
	}

	/**
	 * Updates the interaction and the email row, then reconciles attachments by position and adds
	 * a missing case link. emailBean.getInteractionID() must already hold the stored ID, because
	 * the file and case-link keys are built from it.
	 */
	public void modifySendEmailBean(SendEmailBean emailBean) throws Exception {
		
		try{
			
			//修改 InteractionBean
			interactionDaoHibernate.modifyInteractionBean(emailBean.getInteractionBean());
			
			//修改emailBean
			emailDaoHibernate.modifySendEmailBean(emailBean);
			
			//新建或修改所有附件
			if(emailBean.getInteractionBean().getInteractionFiles()!=null
					&&emailBean.getInteractionBean().getInteractionFiles().size()>0){
				
				Iterator<InteractionFileBean> iterFiles=emailBean.getInteractionBean().getInteractionFiles().iterator();
				
				int nFileIndex=0;
				
				while(iterFiles.hasNext()){
					
					nFileIndex++;
					
					InteractionFileBean newFileBean=iterFiles.next();
					
					// Matching is by position only: the Nth file in the list is compared with the
					// stored file at (interactionID, N). If that file exists, its type and both
					// file names are overwritten; otherwise the bean is inserted at index N.
					// Stored files past the list's length are not touched, so going from 3 files
					// to 2 leaves index 3 in place.
					InteractionFilePK pk=new InteractionFilePK(emailBean.getInteractionID(), nFileIndex);
					
					InteractionFileBean oldFileBean=interactionDaoHibernate.getInteractionFile(pk);
					
					if(oldFileBean!=null){
						
						oldFileBean.setFileType(newFileBean.getFileType());
						
						oldFileBean.setOrgFileName(newFileBean.getOrgFileName());
						
						oldFileBean.setSaveFileName(newFileBean.getSaveFileName());
						
						interactionDaoHibernate.modifyInteractionFile(oldFileBean);
						
					}else{
						
						newFileBean.setInteractionID(emailBean.getInteractionID());
						
						newFileBean.setFileIndex(nFileIndex);
						
						interactionDaoHibernate.addInteractionFile(newFileBean);
					}
				
				}
				
			}
			
		    //查找InteractionCaseRela,如果没有，则新建;如果有，什么操作也不做
		    if(emailBean.getInteractionBean().getInstID()!=null){
		    	
		    	// Only the link for the current instID is looked up; any links the interaction has
		    	// to other cases are left as they are.
		    	InteractionCaseRelaPK pk=new InteractionCaseRelaPK(emailBean.getInteractionBean().getInstID(), emailBean.getInteractionID());
		    	
		    	InteractionCaseRelaBean relaObj=interactionDaoHibernate.getInteractionCaseRela(pk);
		    	
		    	if(relaObj==null){
		    		
		    		relaObj=new InteractionCaseRelaBean();
		    		
		    		relaObj.getPk().setCaseID(emailBean.getInteractionBean().getInstID());
		    		
		    		relaObj.getPk().setInteractionID(emailBean.getInteractionID());
		    		
		    		interactionDaoHibernate.addInteractionCaseRela(relaObj);
		    	}
		    }
		    
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}

	}

	/**
	 * Same pattern as getSendMailList, for received mail: a filtered, ordered, paged DAO query,
	 * then a separate load of each row's interactionBean.
	 */
	public List<RecvEmailBean> getRecvMailList(String accountID,
			String fromTime, String toTime, String sender,
			String sendTimeFrom,String sendTimeTo,String processBy, String processTimeFrom,
			String processTimeTo, String state, String subject,
			String mailContent, String custID, String orderColumn,
			String orderType, Pager pager) throws Exception {
		
		try{
			
			List<RecvEmailBean> recvEmailList=emailDaoJdbc.getRecvMailList(accountID, fromTime, toTime, sender, sendTimeFrom, sendTimeTo, 
					processBy, processTimeFrom, processTimeTo, state, subject, mailContent, custID, orderColumn, orderType, pager);
			
			if(recvEmailList!=null&&recvEmailList.size()>0){
				
				for(int idx=0;idx<recvEmailList.size();idx++){
					
					RecvEmailBean recvMail=recvEmailList.get(idx);
					
					recvMail.setInteractionBean(interactionDaoHibernate.getInteractionBean(recvMail.getInteractionID()));
				}
				
				return recvEmailList;
				
			}else{
				
				return recvEmailList;
			}
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}

	}
	
	/**
	 * Personal task list of received mail; the rows come back without their interaction loaded.
	 */
	public List<RecvEmailBean> getPersonnalRecvMailTaskList(String userID, String state,Pager pager) throws Exception{
		try{
		
			List<RecvEmailBean> emailList=emailDaoJdbc.getPersonnalRecvMailTaskList(userID, state, pager);
			
			return emailList;
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Received-mail tasks visible to the given groups, returned as the DAO builds them.
	 */
	public List<RecvEmailBean> getPoolRecvMailTaskList(List<GroupBean> userGroups,String state,
			Pager pager) throws Exception {
		try{
		
			List<RecvEmailBean> emailList=emailDaoJdbc.getPoolRecvMailTaskList(userGroups, state, pager);
			
			return emailList;
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Returns the files stored for the interaction, whichever add or modify method wrote them.
	 */
	public List<InteractionFileBean> getAttachFiles(String interactionID) throws Exception {
		
		try{
			
			return interactionDaoHibernate.getInteractionFiles(interactionID);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Looks the email up by the pair of account and mailID rather than by interaction ID.
	 */
	public RecvEmailBean getRecvEmailBeanByMailID(String accountID, String mailID)
			throws Exception {
		
		try{
			
			return emailDaoHibernate.getRecvEmailBeanByMailID(accountID, mailID);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}
	
	public RecvEmailBean getRecvEmailBean(String interactionID)
			throws Exception {
		
		try{
			
			return emailDaoHibernate.getRecvEmailBean(interactionID);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Stores a received email, taking its attachments from the interactionBean. Unlike
	 * addSendEmailBean, the source is forced to "new", the state to "waitProc" and the log action
	 * to "create", so the caller passes no action type.
	 */
	public void addRecvEmailBean(RecvEmailBean emailBean) throws Exception {
		
		try{
			
			//新建interaction
			String newInteractionID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			emailBean.getInteractionBean().setInteractionID(newInteractionID);
			
			// Both values are set before the interaction is saved, so the log's afterState further
			// down reads "waitProc".
			emailBean.getInteractionBean().setInteractionSource("new");
			
			emailBean.getInteractionBean().setState("waitProc");
			
			interactionDaoHibernate.addInteractionBean(emailBean.getInteractionBean());
			
			//设置emailBean的interactionID
			emailBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			//新建EmailBean
			emailDaoHibernate.addRecvEmailBean(emailBean);
			
			//新建所有附件
		    if(emailBean.getInteractionBean().getInteractionFiles()!=null
					&&emailBean.getInteractionBean().getInteractionFiles().size()>0){
				
				Iterator<InteractionFileBean> iterFiles=emailBean.getInteractionBean().getInteractionFiles().iterator();
				
				int nFileIndex=0;
				
				while(iterFiles.hasNext()){
					
					nFileIndex++;
					
					InteractionFileBean fileBean=iterFiles.next();
					
					fileBean.setInteractionID(emailBean.getInteractionID());
					
					fileBean.setFileIndex(nFileIndex);
					
					interactionDaoHibernate.addInteractionFile(fileBean);
				}
			}
			
		    //新建InteractionCaseRela
		    if(emailBean.getInteractionBean().getInstID()!=null){
		    	
		    	InteractionCaseRelaBean realBean=new InteractionCaseRelaBean();
		    	
		    	realBean.getPk().setCaseID(emailBean.getInteractionBean().getInstID());
		    	
		    	realBean.getPk().setInteractionID(emailBean.getInteractionID());
		    	
		    	interactionDaoHibernate.addInteractionCaseRela(realBean);
		    }
			
		    //创建InteractionLog
			String logID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			InteractionLogBean logBean=new InteractionLogBean();
			
			logBean.setLogID(logID);
			
			logBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			logBean.setActionTime(new Date());
			
			logBean.setActionBy(emailBean.getInteractionBean().getCreateBy());
			
			logBean.setActionType("create");
			
			logBean.setBeforeState(null);
			
			logBean.setAfterState(emailBean.getInteractionBean().getState());
			
			logBean.setRemark(emailBean.getInteractionBean().getRemark());
			
			interactionDaoHibernate.addInteractionLog(logBean);
		   
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
		
		
	}
	
	/**
	 * Variant that takes its attachments as EmailFileBean entries instead of from the
	 * interactionBean. It creates no case link, even when the interaction carries an instID.
	 */
	public void addRecvEmailBean(RecvEmailBean emailBean,List<EmailFileBean> attachFileList) throws Exception {
		try {
			//新建interaction
			String newInteractionID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			emailBean.getInteractionBean().setInteractionID(newInteractionID);
			
			emailBean.getInteractionBean().setInteractionSource("new");
			
			emailBean.getInteractionBean().setState("waitProc");
			
			interactionDaoHibernate.addInteractionBean(emailBean.getInteractionBean());
			
			//设置emailBean的interactionID
			emailBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			//新建EmailBean
			emailDaoHibernate.addRecvEmailBean(emailBean);
			
			//新建所有附件
			if(attachFileList!=null&&attachFileList.size()>0){
				for(int nFileIndex=0;nFileIndex<attachFileList.size();nFileIndex++){
					EmailFileBean fileBean=attachFileList.get(nFileIndex);
					InteractionFileBean interFileBean=new InteractionFileBean();
					interFileBean.setInteractionID(emailBean.getInteractionID());
					// The index comes from each entry's fileSeqNum, not from the loop position, so
					// the numbering is whatever the caller's entries carry. The remote saved name
					// becomes the saved file name, and the type is always the mail-attachment
					// constant.
					interFileBean.setFileIndex(fileBean.getFileSeqNum());
					interFileBean.setFileType(InteractionConstants.FILE_TYPE_MAIL_ATTACH);
					interFileBean.setOrgFileName(fileBean.getOrgFileName());
					interFileBean.setSaveFileName(fileBean.getRemoteSavedFileName());
					
					interactionDaoHibernate.addInteractionFile(interFileBean);
				}
			}

		    //创建InteractionLog
			String logID=sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			
			InteractionLogBean logBean=new InteractionLogBean();
			
			logBean.setLogID(logID);
			
			logBean.setInteractionID(emailBean.getInteractionBean().getInteractionID());
			
			logBean.setActionTime(new Date());
			
			logBean.setActionBy(emailBean.getInteractionBean().getCreateBy());
			
			logBean.setActionType("create");
			
			logBean.setBeforeState(null);
			
			logBean.setAfterState(emailBean.getInteractionBean().getState());
			
			logBean.setRemark(emailBean.getInteractionBean().getRemark());
			
			interactionDaoHibernate.addInteractionLog(logBean);
			
		} catch (Exception ex) {
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
	}

	public void modifyRecvEmailBean(RecvEmailBean emailBean) throws Exception {
		
		try{
			
			// The interaction (state, assignment) and the email row are updated; attachments and
			// the case link are left as they are.
			interactionDaoHibernate.modifyInteractionBean(emailBean.getInteractionBean());
			emailDaoHibernate.modifyRecvEmailBean(emailBean);
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}

	}

	/**
	 * Hands userID the next received email to work on, claimed through the JDBC DAO with the
	 * arguments "email" and "I".
	 */
	public RecvEmailBean getRecvEmailForProcess(String userID) throws Exception {
		
		try{
			
			//自动分配一个新的interaction给userID,并将该对象置为占用
			String interactionID=interactionDaoJdbc.lockNewInteractionForProcess(userID,"email","I");
			
			// A null ID means the DAO had nothing to assign, and the caller gets null rather than
			// an exception.
			if(interactionID==null){
				
				return null;
				
			}else{
				
			    //获取MailBean
				RecvEmailBean recvEmail=emailDaoHibernate.getRecvEmailBean(interactionID);
				
				// Loaded by interaction ID, so it includes whatever the Hibernate mapping of
				// RecvEmailBean brings along.
				return recvEmail;
			}
			
		}catch(Exception ex){
			
			logger.error(ex);
			
			throw new Exception(ex.getMessage());
		}
		
	}

}

/*
 * Implements the interaction service as a thin layer over two DAOs and a sequence service, all
 * injected through setters. Each field starts as null and must be set before any call that uses
 * it. Searches, instance lookups, locks and send cancellation go to the JDBC DAO, while loads by
 * key and all saves, updates and deletes of interactions, files, case links and logs go to the
 * Hibernate DAO. Two add methods first draw a new key from the sequence service and write it into
 * the bean. Every method logs the exception message and rethrows the exception wrapped in a plain
 * Exception, keeping the original as its cause.
 */
package com.garvatia.acrm.interaction.common.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoJdbc;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaPK;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;

import java.util.List;

import org.apache.log4j.Logger;

public class InteractionService implements IInteractionService {
	private final Logger logger = Logger.getLogger(InteractionService.class.getName());
	
	/**
	 * Used for loads by key and for persisting interactions, files, case links and log entries.
	 */
	private IInteractionDaoHibernate interactionDaoHibernate = null;
	/**
	 * Used for searches, lookups by instance ID, the four lock methods and cancelSend.
	 */
	private IInteractionDaoJdbc interactionDaoJdbc = null;
	/**
	 * Issues the new keys for interactions and log entries in the two add methods.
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

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * Returns the DAO's answer unchanged; the catch block that follows is the pattern every method
	 * in this class repeats.
	 */
	public boolean lockInteraction(String interactionID, String userID, String curStates, String afterState) throws Exception {
		try{
			return interactionDaoJdbc.lockInteraction(interactionID, userID, curStates, afterState);
		}catch(Exception ex){
			// Only the message is logged, not the stack trace; the wrapped rethrow keeps the full
			// original exception as its cause for callers.
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public List<InteractionBean> queryInteractions(String longInteractionID, String custID, String interactionType, String interactionDir
			, String createTimeFrom, String createTimeTo, String createBy, Pager pager) throws Exception {
		try{
			return interactionDaoJdbc.queryInteractions(longInteractionID, custID, interactionType, interactionDir
					, createTimeFrom, createTimeTo, createBy, pager);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public List<InteractionBean> getInteractionsByInstID(String instID) throws Exception {
		try{
			return interactionDaoJdbc.getInteractionsByInstID(instID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public List<InteractionBean> getInteractionsByInstID(String instID, String interactionType, String interactionDir) throws Exception {
		try{
			return interactionDaoJdbc.getInteractionsByInstID(instID, interactionType, interactionDir);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public InteractionBean getInteractionBean(String interactionID) throws Exception {
		try{
			return interactionDaoHibernate.getInteractionBean(interactionID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void addInteractionBean(InteractionBean interaction) throws Exception {
		try{
			// Draws one key from the TBL_INTERACTIONS sequence and writes it into the bean before
			// the save, so the stored record carries it. If the sequence call fails, nothing is
			// saved.
			String interactionID = sequenceService.getNewSeq("TBL_INTERACTIONS", 1);
			interaction.setInteractionID(interactionID);
			
			interactionDaoHibernate.addInteractionBean(interaction);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void modifyInteractionBean(InteractionBean interaction) throws Exception {
		try{			
			interactionDaoHibernate.modifyInteractionBean(interaction);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void addInteractionFile(InteractionFileBean fileBean) throws Exception {
		try{			
			interactionDaoHibernate.addInteractionFile(fileBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void modifyInteractionFile(InteractionFileBean fileBean) throws Exception {
		try{			
			interactionDaoHibernate.modifyInteractionFile(fileBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void addInteractionLog(InteractionLogBean logBean) throws Exception {
		try{
			// Uses the same key-then-save order as addInteractionBean, drawing from the
			// TBL_INTERACTION_LOG sequence; if the key cannot be drawn, no log entry is saved.
			String logID = sequenceService.getNewSeq("TBL_INTERACTION_LOG", 1);
			logBean.setLogID(logID);
			
			interactionDaoHibernate.addInteractionLog(logBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public InteractionLogBean getInteractionLogByID(String logID) throws Exception {
		try{
			return interactionDaoHibernate.getInteractionLogByID(logID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public List<InteractionLogBean> getInteractionLogList(String interactionID) throws Exception {
		try{
			return interactionDaoHibernate.getInteractionLogList(interactionID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public InteractionCaseRelaBean getInteractionCaseRela(String instID, String interactionID) throws Exception {
		try{
			// The case link is found by a composite key built from the instance ID and the
			// interaction ID, in that order.
			InteractionCaseRelaPK pk = new InteractionCaseRelaPK(instID, interactionID);
			
			return interactionDaoHibernate.getInteractionCaseRela(pk);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public void addInteractionCaseRela(InteractionCaseRelaBean realBean) throws Exception {
		try{
			interactionDaoHibernate.addInteractionCaseRela(realBean);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	/**
	 * The delete takes the bean itself rather than an ID and goes through the Hibernate DAO.
	 */
	public void deleteInteractionBean(InteractionBean interaction) throws Exception {
		try{
			interactionDaoHibernate.deleteInteractionBean(interaction);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	/**
	 * Each of the three purpose-specific locks passes only the ID and the user to the matching
	 * JDBC DAO method and returns its result unchanged.
	 */
	public boolean lockAInteractionForEdit(String interactionID, String userID) throws Exception {
		try{
			return interactionDaoJdbc.lockAInteractionForEdit(interactionID, userID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public boolean lockAInteractionForAudit(String interactionID, String userID) throws Exception {
		try{
			return interactionDaoJdbc.lockAInteractionForAudit(interactionID, userID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public boolean lockAInteractionForProcess(String interactionID, String userID) throws Exception {
		try{
			return interactionDaoJdbc.lockAInteractionForProcess(interactionID, userID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
	public boolean cancelSend(String interactionID, String userID) throws Exception {
		try{
			return interactionDaoJdbc.cancelSend(interactionID, userID);
		}catch(Exception ex){
			logger.error(ex.getMessage());
			throw new Exception(ex);
		}
	}
	
}

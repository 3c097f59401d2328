/*
 * Declares the service operations on interaction records: state-guarded locks, filtered and paged
 * searches, lookups by instance, and the create, update and delete of interactions along with
 * their files, case links and log entries. Every method declares throws Exception, so callers must
 * handle a failure from any call. InteractionService in this package implements it by handing each
 * call to a JDBC or Hibernate DAO.
 */
package com.garvatia.acrm.interaction.common.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.interaction.common.model.InteractionBean;
import com.garvatia.acrm.interaction.common.model.InteractionCaseRelaBean;
import com.garvatia.acrm.interaction.common.model.InteractionFileBean;
import com.garvatia.acrm.interaction.common.model.InteractionLogBean;

import java.util.List;

public interface IInteractionService {
	/**
	 * Returns the boolean that the JDBC DAO's lockInteraction gives back, unchanged; the target
	 * state is passed apart from the current states.
	 */
	public boolean lockInteraction(String interactionID, String userID, String curStates, String afterState) throws Exception;
	
	/**
	 * All filters and the Pager go together to the JDBC DAO, so filtering and paging are done
	 * there.
	 */
	public List<InteractionBean> queryInteractions(String longInteractionID, String custID, String interactionType, String interactionDir
			, String createTimeFrom, String createTimeTo, String createBy, Pager pager) throws Exception;
	public List<InteractionBean> getInteractionsByInstID(String instID) throws Exception;
	/**
	 * This overload narrows the instance lookup by interaction type and direction.
	 */
	public List<InteractionBean> getInteractionsByInstID(String instID, String interactionType, String interactionDir) throws Exception;
	
	public InteractionBean getInteractionBean(String interactionID) throws Exception;
	/**
	 * The implementation gives the bean a new ID from the sequence service before saving,
	 * replacing any ID the caller set.
	 */
	public void addInteractionBean(InteractionBean interaction) throws Exception;
	public void modifyInteractionBean(InteractionBean interaction) throws Exception;
	public void deleteInteractionBean(InteractionBean interaction) throws Exception;
	
	public void addInteractionFile(InteractionFileBean fileBean) throws Exception;
	public void modifyInteractionFile(InteractionFileBean fileBean) throws Exception;
	
	public InteractionCaseRelaBean getInteractionCaseRela(String instID, String interactionID) throws Exception;
	public void addInteractionCaseRela(InteractionCaseRelaBean realBean) throws Exception;

	public void addInteractionLog(InteractionLogBean logBean) throws Exception;
	public InteractionLogBean getInteractionLogByID(String logID) throws Exception;
	public List<InteractionLogBean> getInteractionLogList(String interactionID) throws Exception;
	
	/**
	 * These three fixed-purpose locks take only the ID and the user, with no state arguments as
	 * lockInteraction has.
	 */
	public boolean lockAInteractionForEdit(String interactionID, String userID) throws Exception;
	public boolean lockAInteractionForAudit(String interactionID, String userID) throws Exception;
	public boolean lockAInteractionForProcess(String interactionID, String userID) throws Exception;
	
	public boolean cancelSend(String interactionID, String userID) throws Exception;
}

/*
 * Declares how post-sending records are added, updated and fetched by interaction ID, and how an
 * interaction relation bean is saved.
 */
package com.garvatia.acrm.interaction.post.dao;

import com.garvatia.acrm.interaction.post.model.InteractionDMRelaBean;
import com.garvatia.acrm.interaction.post.model.SendPostBean;

public interface IPostDaoHibernate {
	
	void addSendPostBean(SendPostBean record) throws Exception;
	
	void modifySendPostBean(SendPostBean record) throws Exception;
	
	SendPostBean getSendPostBean(String interactionID) throws Exception;
	
	void saveInteractionDMRelaBean(InteractionDMRelaBean relaBean) throws Exception;
}

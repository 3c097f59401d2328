/*
 * Implements the configuration service by passing each call to the Hibernate DAO for FTP accounts,
 * schedule tasks and templates. Both collaborators start null and are assigned only through the
 * setters, so they must be injected before any method runs. Each method logs a failure and
 * rethrows it wrapped in a new Exception. The wrapper's message is the cause's toString(), and
 * that is the text the web actions show as the page error. Deletes load the entity by ID first and
 * pass the loaded object to the DAO.
 */
package com.garvatia.acrm.config.service;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.dao.IConfigDaoHibernate;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.model.TemplateBean;

import java.util.List;

import org.apache.log4j.Logger;

public class ConfigService implements IConfigService {
	private static final Logger logger = Logger
			.getLogger(ConfigService.class);
	private IConfigDaoHibernate configDaoHibernate = null;
	private ISequenceService sequenceService = null;

	public IConfigDaoHibernate getConfigDaoHibernate() {
		return configDaoHibernate;
	}

	public void setConfigDaoHibernate(IConfigDaoHibernate configDaoHibernate) {
		this.configDaoHibernate = configDaoHibernate;
	}
	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	@Override
	public List<FTPAccountBean> getFTPAccountList() throws Exception {
		try
		{
			return configDaoHibernate.getFTPAccountList();
		}catch(Exception ex){
			logger.error(ex);
			// Wrapping keeps the original exception as the cause; every method below repeats this
			// log-and-wrap pattern.
			throw new Exception(ex);
		}
	}

	@Override
	public FTPAccountBean getFTPAccount(String accountID) throws Exception {
		try
		{
			return configDaoHibernate.getFTPAccount(accountID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void addFTPAccount(FTPAccountBean account) throws Exception {
		try
		{
			configDaoHibernate.addFTPAccount(account);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void updateFTPAccount(FTPAccountBean account) throws Exception {
		try
		{
			configDaoHibernate.updateFTPAccount(account);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteFTPAccount(String accountID) throws Exception {
		try
		{
			// Deletion works on the entity loaded here rather than on the raw ID, so the DAO
			// receives the persisted object.
			FTPAccountBean account = configDaoHibernate.getFTPAccount(accountID);
			configDaoHibernate.deleteFTPAccount(account);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<ScheduleTaskBean> getScheduleTaskList(String state,String isRealTimeTask)
			throws Exception {
		try
		{
			// Both filter arguments are passed unchanged; how a null filter is treated is up to
			// the DAO.
			return configDaoHibernate.getScheduleTaskList(state,isRealTimeTask);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
	@Override
	public void updateScheduleTask(ScheduleTaskBean scheduleTask) throws Exception {
		try
		{
			configDaoHibernate.updateScheduleTask(scheduleTask);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<TemplateBean> getTemplateList(String templateType,
			String templateCode,Pager page) throws Exception {
		try
		{
			return configDaoHibernate.getTemplateList(templateType, templateCode, page);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void saveTemplate(TemplateBean templateBean) throws Exception {
		try
		{
			// A blank ID marks a new template. It gets the next value of the TBL_CONFIG_TEMPLATE
			// sequence, set on the caller's bean so the caller sees the new ID after the call. A
			// filled ID is kept, and the DAO saves or updates the record under that ID.
			if(Tools.isBlank(templateBean.getTemplateID()))
			{
				templateBean.setTemplateID(sequenceService.getNewSeq("TBL_CONFIG_TEMPLATE", 0));
			}
			configDaoHibernate.saveOrUpdateTemplate(templateBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public TemplateBean getTemplateByID(String templateID) throws Exception {
		try
		{
			return configDaoHibernate.getTemplateByID(templateID);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteTemplateByID(String templateID) throws Exception {
		try
		{
			TemplateBean templateBean = configDaoHibernate.getTemplateByID(templateID);
			configDaoHibernate.deleteTemplate(templateBean);
		}catch(Exception ex){
			logger.error(ex);
			throw new Exception(ex);
		}
	}
}

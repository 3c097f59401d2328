/*
 * Service layer for repository items that delegates each call to a data access object. The
 * Hibernate DAO handles all reads and writes except the search, which uses the JDBC DAO. The DAOs
 * and the sequence service are injected through setters and must be set before any call. Each
 * method logs a failure and rethrows it wrapped in a new Exception.
 */
package com.garvatia.acrm.repository.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.repository.dao.IRepositoryDaoHibernate;
import com.garvatia.acrm.repository.dao.IRepositoryDaoJdbc;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.List;

import org.apache.log4j.Logger;

public class RepositoryService implements IRepositoryService {
	Logger logger = Logger.getLogger(RepositoryService.class);

	/**
	 * Set through its setter; a call made before injection throws a NullPointerException, which is
	 * then logged and wrapped like any DAO failure.
	 */
	private IRepositoryDaoHibernate repositoryDaoHibernate = null;
	/**
	 * Used only by searchItemsByClasses.
	 */
	private IRepositoryDaoJdbc repositoryJdbcDao = null;
	/**
	 * Used only by addItem to generate item IDs.
	 */
	private ISequenceService sequenceService = null;

	public ISequenceService getSequenceService() {
		return sequenceService;
	}

	public void setSequenceService(ISequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	public IRepositoryDaoHibernate getRepositoryDaoHibernate() {
		return repositoryDaoHibernate;
	}

	public void setRepositoryDaoHibernate(
			IRepositoryDaoHibernate repositoryDaoHibernate) {
		this.repositoryDaoHibernate = repositoryDaoHibernate;
	}

	public IRepositoryDaoJdbc getRepositoryJdbcDao() {
		return repositoryJdbcDao;
	}

	public void setRepositoryJdbcDao(IRepositoryDaoJdbc repositoryJdbcDao) {
		this.repositoryJdbcDao = repositoryJdbcDao;
	}

	/**
	 * The catch block logs the error and rethrows it wrapped, so callers receive a generic
	 * Exception whose cause holds the original failure; the methods below use the same pattern.
	 */
	@Override
	public List<RepositoryItemBean> getItemListByClassID(String classID, String itemStatus, Pager pager) throws Exception {
		try {
			return repositoryDaoHibernate.getItemListByClassID(classID, itemStatus, pager);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public int getItemsCountByClassID(String classID) throws Exception {
		try {
			return repositoryDaoHibernate.getItemsCountByClassID(classID);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

    @Override
    public List<RepositoryItemBean> getExpiredItems() throws Exception {
        try {
            return repositoryDaoHibernate.getExpiredItems();
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }


    @Override
    public List<RepositoryClassBean> getGroupClassList(String groupID) throws Exception {
        try {
            return repositoryDaoHibernate.getGroupClassList(groupID);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

	@Override
	public RepositoryItemBean getItemByID(String itemID) throws Exception {
		try {
			return repositoryDaoHibernate.getItemByID(itemID);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<RepositoryItemBean> getItemsByTitle(String classID,
			String itemTitle) throws Exception {

		try {
			return repositoryDaoHibernate.getItemsByTitle(classID, itemTitle);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void addItem(RepositoryItemBean item) throws Exception {

		try {
			// The ID is drawn from the sequence named "TBL_REPOSITORY_ITEM" and overwrites the
			// caller's itemID, which the caller can read from the bean after the call.
			item.setItemID(sequenceService.getNewSeq("TBL_REPOSITORY_ITEM", 1));
			repositoryDaoHibernate.addItem(item);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void modifyItem(RepositoryItemBean item) throws Exception {
		try {
			repositoryDaoHibernate.modifyItem(item);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public void deleteItem(String itemID) throws Exception {
		try {
			// The item is loaded through this class's own getItemByID, so a lookup failure is
			// logged here twice and wrapped twice before it reaches the caller.
			RepositoryItemBean item = getItemByID(itemID);
			// The DAO receives the loaded bean rather than the ID; the result for an ID that
			// matches no item depends on what the DAO does with the bean getItemByID returns.
			repositoryDaoHibernate.deleteItem(item);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	@Override
	public List<RepositoryItemBean> searchItemsByClasses(String classID, String itemStatus, String searchContent,
			List<RepositoryClassBean> repoClassList, Pager pager) throws Exception {

		try {
			// The search goes through the JDBC DAO and is limited by the supplied class list,
			// status, search text and pager.
			return repositoryJdbcDao.searchItemsByClasses(classID, itemStatus, searchContent, repoClassList, pager);
		}
		catch (Exception ex) {
			logger.error(ex);
			throw new Exception(ex);
		}
	}

}

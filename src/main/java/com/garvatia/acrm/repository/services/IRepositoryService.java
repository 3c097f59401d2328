/*
 * Contract of the repository service that RepositoryService implements. ExpireItemChecker and
 * PublishedItemLoader obtain it from the Spring context under the name "repositoryService". Item
 * queries accept a Pager for paging, and every method declares a plain Exception.
 */
package com.garvatia.acrm.repository.services;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.List;

public interface IRepositoryService {
	public List<RepositoryItemBean> getItemListByClassID(String classID, String itemStatus, Pager pager) throws Exception;

	public int getItemsCountByClassID(String classID) throws Exception;

	public RepositoryItemBean getItemByID(String itemID) throws Exception;

	public List<RepositoryItemBean> getItemsByTitle(String classID, String itemTitle) throws Exception;

    /**
     * The rule for which items count as expired lies in the implementation; ExpireItemChecker
     * relies on it for its midnight status update.
     */
    public List<RepositoryItemBean> getExpiredItems() throws Exception;

    public List<RepositoryClassBean> getGroupClassList(String groupID) throws Exception;

	public void addItem(RepositoryItemBean item) throws Exception;

	/**
	 * Saves the whole bean, so callers change fields on a loaded bean and pass the entire object
	 * back.
	 */
	public void modifyItem(RepositoryItemBean item) throws Exception;

	public void deleteItem(String itemID) throws Exception;

	public List<RepositoryItemBean> searchItemsByClasses(String classID, String itemStatus, String searchContent,
			List<RepositoryClassBean> repoClassList, Pager pager) throws Exception;
}

/*
 * Declares the Hibernate-backed operations on knowledge-base items. They cover paged and counted
 * lookups by class, fetch by ID, lookup by class and title, expired items, and the classes linked
 * to a department. They also cover adding, modifying and deleting an item.
 */
package com.garvatia.acrm.repository.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.List;

/**
 * Every method declares throws Exception, so callers must handle checked failures from any query
 * or write.
 */
public interface IRepositoryDaoHibernate {
	// 根据类别ID获取类别里的所有条目
	List<RepositoryItemBean> getItemListByClassID(String classID,
			String itemStatus, Pager pager) throws Exception;

	// 根据类别ID获取类别下面的条目总数
	int getItemsCountByClassID(String classID) throws Exception;

	// 根据ID获取条目
	RepositoryItemBean getItemByID(String itemID) throws Exception;

	// 根据标题和类别获取条目列表
	List<RepositoryItemBean> getItemsByTitle(String classID, String itemTitle)
			throws Exception;
	
	// 获取失效的条目列表
	List<RepositoryItemBean> getExpiredItems()
		throws Exception;
	
	// 获取某个部门对应的知识库分类列表
	List<RepositoryClassBean> getGroupClassList(String groupID) throws Exception;

	// 新增条目
	void addItem(RepositoryItemBean item) throws Exception;

	// 修改条目
	void modifyItem(RepositoryItemBean item) throws Exception;

	// 删除条目
	void deleteItem(RepositoryItemBean item) throws Exception;
}

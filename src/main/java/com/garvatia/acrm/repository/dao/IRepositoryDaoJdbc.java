package com.garvatia.acrm.repository.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.List;

/**
 * Plain SQL search. Allowed classes are ORed together, then ANDed with the class prefix, status
 * and content filters.
 */
public interface IRepositoryDaoJdbc {

	/**
	 * 按类别检索知识库条目，可以分页。
	 * @param classID - 类别ID（前缀匹配）。
	 * @param itemStatus - 条目状态，如果为Null或空，不限制状态；
	 * @param searchContent - 查询的内容。
	 * @param repoClassList - 允许的类别列表。
	 * @param pager
	 * @return RepositoryItemBean的集合。
	 */
	List<RepositoryItemBean> searchItemsByClasses(String classID, String itemStatus, String searchContent, List<RepositoryClassBean> repoClassList, Pager pager) throws Exception;

}

/*
 * Searches knowledge-base items with plain SQL over TBL_REPOSITORY_ITEM through Spring's
 * JdbcTemplate. One WHERE fragment with ? placeholders and a matching parameter list is built from
 * the allowed classes, class prefix, status and search words, then reused by a COUNT query and the
 * row query. With a Pager, the row query comes from the application's database converter, given
 * start and end rows, and the count is stored back as total rows. Without a Pager, every matching
 * row is returned. Rows arrive as column maps and are converted into RepositoryItemBean objects.
 */
package com.garvatia.acrm.repository.dao;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DataMappingConvertUtils;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class RepositoryDaoJdbc extends JdbcDaoSupport implements
		IRepositoryDaoJdbc {

	@Override
	@SuppressWarnings("unchecked")
	public List<RepositoryItemBean> searchItemsByClasses(String classID,
			String itemStatus, String searchContent, List<RepositoryClassBean> repoClassList, Pager pager)
			throws Exception {
		// 设置目前的分页处理信息
		if (null != pager) {
			int startRow = (pager.getCurrentPage() - 1) * pager.getPageSize();
			pager.setStartRow(startRow);
		}

		// 加入常用的查询条件
		String strLimits = "";
		// 查询参数，按占位符顺序绑定
		List<Object> params = new ArrayList<Object>();
		
		// Allowed classes form an OR of exact CLASS_ID matches, one placeholder each, bound to the
		// class's nodeID as a string; a null or empty list adds no limit.
		if (null != repoClassList && repoClassList.size() > 0) {
			String strRepoClassLimit = "";
			for (int i = 0; i < repoClassList.size(); i ++) {
				RepositoryClassBean repoClass = repoClassList.get(i);
				
				if (strRepoClassLimit.length() > 0) {
					strRepoClassLimit += " OR ";
				}
				strRepoClassLimit += " CLASS_ID = ?";
				params.add(String.valueOf(repoClass.getNodeID()));
			}
			
			if (strRepoClassLimit.length() > 0) {
				strLimits += " and (" + strRepoClassLimit + ")"; 
			}
		}
		
		// 附加额外的查询条件
		if (null != classID && classID.length() > 0 && !"null".equals(classID)
				&& !"0".equals(classID)) {
			// The class prefix is ANDed with the allowed-class list, so a row must pass both.
			strLimits += " and CLASS_ID like ?";
			params.add(classID + "%");
		}
		if (null != itemStatus && itemStatus.length() > 0
				&& !"null".equals(itemStatus)) {
			strLimits += " and ITEM_STATUS = ?";
			params.add(itemStatus);
		}
		if (null != searchContent && searchContent.length() > 0
				&& !"null".equals(searchContent)) {
			String strContentLimits = "";
			String[] arrWords = searchContent.split(" ");
			for (int iWordIdx = 0; iWordIdx < arrWords.length; iWordIdx++) {
				// Empty words from double spaces are skipped: their pattern "%%" would match all
				// non-null values.
				if (arrWords[iWordIdx].length() == 0) {
					continue;
				}
				// Three placeholders per word, bound in order.
				strContentLimits += " or ITEM_TITLE like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
				strContentLimits += " or ITEM_TEXT like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
				strContentLimits += " or KEY_WORDS like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
			}
			// Same leading-"or" removal as the Hibernate search: words "a b" yield six LIKE tests
			// and six parameters.
			strContentLimits = strContentLimits.trim();
			if (strContentLimits.startsWith("or")) {
				strContentLimits = strContentLimits.replaceFirst("or", "");
			}
			strContentLimits = strContentLimits.trim();
			if (strContentLimits.length() > 0) {
				strLimits += " and (" + strContentLimits + ")";
			}
		}
		// Each condition begins with " and", so after trimming the fragment reads "and (...)" and
		// follows "1=1"; an empty fragment leaves just "1=1".
		strLimits = strLimits.trim();

		// 获取符合查询要求的记录数目（与分页处理有关）
		StringBuffer sbCountSql = new StringBuffer(256);
		sbCountSql.append("select COUNT(ITEM_ID) AS recCount from TBL_REPOSITORY_ITEM");
		sbCountSql.append(" where 1=1 ").append(strLimits);
		String strCountSql = sbCountSql.toString();
		sbCountSql = null;
		
		// 获取具体的检索结果信息
		String strOrderColumns = "READ_TIMES DESC,ITEM_ID ASC";
		StringBuffer sbSearchSql = new StringBuffer(256);
		sbSearchSql.append("SELECT ").append("*");
		sbSearchSql.append(" FROM ").append("TBL_REPOSITORY_ITEM");
		sbSearchSql.append(" WHERE 1=1 ").append(strLimits);
		sbSearchSql.append(" ORDER BY ").append(strOrderColumns);
		String strSearchSql = sbSearchSql.toString();
		
		// 将记录获取与分页逻辑相关联
		if (null != pager) {
			int nStartRow = pager.getStartRow();
			// Page 3 with size 10 passes start row 20 and end row 30 to the converter.
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();
			strSearchSql = SmartCRMAppContext
					.getDbConvert().getSqlForQuery("*",
							"TBL_REPOSITORY_ITEM", strLimits,
							strOrderColumns, nStartRow, nEndRow);
			
			// The count runs only when paging; one parameter array fits both queries because they
			// share the same fragment in the same order.
			int nTotalRecordCount = getJdbcTemplate().queryForInt(strCountSql,
					params.toArray());
			
			pager.setTotalRows(nTotalRecordCount);
		}

		// 获取并返回检索结果信息
		List resultList = getJdbcTemplate().queryForList(strSearchSql,
				params.toArray());
		// queryForList yields one map per row, so an empty result gives an empty list to convert.
		List<RepositoryItemBean> retList = DataMappingConvertUtils.toBean(
				resultList, RepositoryItemBean.class);
		
		return retList;
	}

}

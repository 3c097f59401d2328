/*
 * Reads and writes knowledge-base items through Hibernate, using either Spring's HibernateTemplate
 * or a Session taken from getSession and closed by hand. The two paged searches follow one
 * pattern. They compute the start row from the Pager, then build an HQL WHERE clause with ?
 * placeholders and a parallel parameter list. A COUNT over that clause sets total rows, and the
 * same clause, ordered by readTimes, is then run with first-result and max-results taken from the
 * Pager. The Pager is both input and output: it must carry current page and page size before the
 * call, and it receives start row, total rows and total pages.
 */
package com.garvatia.acrm.repository.dao;

import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.repository.model.beans.RepositoryClassBean;
import com.garvatia.acrm.repository.model.beans.RepositoryItemBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class RepositoryDaoHibernate extends HibernateDaoSupport implements
		IRepositoryDaoHibernate {

	/**
	 * Filters by class prefix, status and free-text words, all optional; the string "null" counts
	 * as no filter, and so does "0" for the class. Each space-separated word adds three LIKE
	 * tests, on title, text and keywords, and any single match is enough.
	 */
	public List<RepositoryItemBean> searchItems(String classID,
			String itemStatus, String searchContent, Pager pager)
			throws Exception {
		// Start rows are zero-based: page 3 with size 10 starts at row 20.
		int startRow = (pager.getCurrentPage() - 1) * pager.getPageSize();
		pager.setStartRow(startRow);
		String strCountSql = "SELECT COUNT(o.itemID) as RecordCount";
		String strLimits = " FROM RepositoryItemBean as o where 1=1 ";
		// 查询参数，按占位符顺序绑定
		List<String> params = new ArrayList<String>();
		if (null != classID && classID.length() > 0 && !"null".equals(classID)
				&& !"0".equals(classID)) {
			// Prefix match: class "01" binds "01%", so class IDs such as "0102" match too.
			strLimits += " and o.classID like ?";
			params.add(classID + "%");
		}
		if (null != itemStatus && itemStatus.length() > 0
				&& !"null".equals(itemStatus)) {
			strLimits += " and o.itemStatus = ?";
			params.add(itemStatus);
		}
		if (null != searchContent && searchContent.length() > 0
				&& !"null".equals(searchContent)) {
			String strContentLimits = "";
			// Splitting on single spaces turns double spaces into empty words; they are skipped,
			// since their pattern "%%" would match every non-null value.
			String[] arrWords = searchContent.split(" ");
			for (int iWordIdx = 0; iWordIdx < arrWords.length; iWordIdx++) {
				if (arrWords[iWordIdx].length() == 0) {
					continue;
				}
				strContentLimits += " or o.itemTitle like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
				strContentLimits += " or o.itemText like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
				strContentLimits += " or o.keywords like ?";
				params.add("%" + arrWords[iWordIdx] + "%");
			}
			
			// Each word contributes a leading " or", so the trimmed text starts with "or";
			// dropping the first one leaves a valid disjunction. For words "a b" this gives six
			// LIKE tests joined by five ors, with six parameters.
			strContentLimits = strContentLimits.trim();
			if (strContentLimits.startsWith("or")) {
				strContentLimits = strContentLimits.replaceFirst("or", "");
			}
			strContentLimits = strContentLimits.trim();
			// When every word was empty, nothing remains, so no content condition is added instead
			// of an empty pair of parentheses.
			if (strContentLimits.length() > 0) {
				strLimits += " and (" + strContentLimits + ")";
			}			
		}

		// 处理查询总记录数
		List retListCount = super.getHibernateTemplate().find(
				strCountSql + strLimits, params.toArray());
		// COUNT yields one row holding a number; parsing its string form accepts a Long or an
		// Integer result alike.
		int nTotalCount = Integer.parseInt(retListCount.get(0).toString());

		// 处理具体排序查询以及记录获取
		pager.setTotalRows(nTotalCount);
		// HQL allows the SELECT to be omitted, so the FROM clause alone returns whole
		// RepositoryItemBean entities.
		String strSql = strLimits + " ORDER BY o.readTimes desc";
		Session session = getSession();
		try {
			Query query = session.createQuery(strSql);
			// Placeholders are bound by position from zero, in the order the conditions were
			// appended, which is why params is filled alongside the string.
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			query.setFirstResult(pager.getStartRow());
			query.setMaxResults(pager.getPageSize());
			// Ceiling division: 25 rows at size 10 give 2 full pages plus 1, so 3, while 20 rows
			// give exactly 2. A page size of zero throws ArithmeticException here, which the catch
			// wraps.
			int totalPage = pager.getTotalRows() % pager.getPageSize() == 0 ? pager
					.getTotalRows() / pager.getPageSize()
					: pager.getTotalRows() / pager.getPageSize() + 1;
			pager.setTotalPages(totalPage);
			List<RepositoryItemBean> retList = query.list();

			session.close();
			session = null;

			return retList;
		} catch (Exception ex) {
			// Closes a session left open by a failure; an error from close is swallowed, so the
			// original exception is the one rethrown, wrapped in a plain Exception.
			if (null != session) {
				try {
					session.close();
				} catch (Exception exx) {
				}
			}
			throw new Exception(ex);
		}
	}

	@Override
	public List<RepositoryItemBean> getItemListByClassID(String classID,
			String itemStatus, Pager pager) throws Exception {
		// Same start-row arithmetic as searchItems, but here the class filter is always applied.
		int startRow = (pager.getCurrentPage() - 1) * pager.getPageSize();
		pager.setStartRow(startRow);

		String strCountSql = "SELECT COUNT(o.itemID) as RecordCount";
		String strLimits = " FROM RepositoryItemBean as o where o.classID like ?";
		// 查询参数，按占位符顺序绑定
		List<String> params = new ArrayList<String>();
		// A null classID becomes the pattern "null%" through string concatenation.
		params.add(classID + "%");
		if (null != itemStatus && itemStatus.length() > 0
				&& !"null".equals(itemStatus)) {
			strLimits += " and o.itemStatus = ?";
			params.add(itemStatus);
		}

		// 处理查询总记录数
		List retListCount = super.getHibernateTemplate().find(
				strCountSql + strLimits, params.toArray());
		int nTotalCount = Integer.parseInt(retListCount.get(0).toString());
		pager.setTotalRows(nTotalCount);

		// 处理具体排序查询以及记录获取
		String strSql = strLimits
				+ " ORDER BY o.readTimes desc,o.itemID asc";

		// The ordering above adds itemID as a tie-breaker among equal readTimes, so rows keep a
		// fixed order and consecutive pages neither repeat nor skip items.
		Session session = getSession();
		try {
			Query query = session.createQuery(strSql);
			for (int i = 0; i < params.size(); i++) {
				query.setString(i, params.get(i));
			}
			query.setFirstResult(pager.getStartRow());
			query.setMaxResults(pager.getPageSize());
			int totalPage = pager.getTotalRows() % pager.getPageSize() == 0 ? pager
					.getTotalRows() / pager.getPageSize()
					: pager.getTotalRows() / pager.getPageSize() + 1;
			pager.setTotalPages(totalPage);
			List<RepositoryItemBean> retList = query.list();
			session.close();
			session = null;
			return retList;
		} catch (Exception ex) {
			if (null != session) {
				try {
					session.close();
				} catch (Exception exx) {
				}
			}
			throw new Exception(ex);
		}
	}

	@Override
	public int getItemsCountByClassID(String classID) throws Exception {
		// Exact class match with no status filter, unlike the prefix match of
		// getItemListByClassID, so only items filed directly under that class ID are counted.
		String strCountSql = "SELECT COUNT(o.itemID) as RecordCount FROM RepositoryItemBean as o where o.classID = ?";
		List retListCount = super.getHibernateTemplate().find(strCountSql,
				new Object[] { classID });
		int nTotalCount = Integer.parseInt(retListCount.get(0).toString());
		return nTotalCount;
	}
	
	@Override
	public List<RepositoryItemBean> getExpiredItems() 
		throws Exception {
		String strSql = "from RepositoryItemBean as o where o.expTime between :startTime and :endTime and o.itemStatus='2'";

		Session session = getSession();
		try {
			// Yesterday's date is computed in a fixed GMT+8 zone, whatever the server's default
			// zone, and is then formatted as yyyy-MM-dd.
			Calendar gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
			gmtlocal.add(Calendar.DATE, -1);

			String strDay = DateTimeUtil.convertDateToStr(gmtlocal.getTime(), "yyyy-MM-dd");
			// BETWEEN includes both ends, so the window covers 00:00:00 through 23:59:59 of that
			// day; DateTimeUtil parses both strings back into dates.
			String strStartTime = strDay + " 00:00:00";
			// The window ends at 23:59:59, the last second of the day.
			String strEndTime = strDay + " 23:59:59";

			Query query = session.createQuery(strSql);
			query.setTimestamp("startTime", DateTimeUtil
					.convertStrToDate(strStartTime));
			query.setTimestamp("endTime", DateTimeUtil
					.convertStrToDate(strEndTime));
			List<RepositoryItemBean> retList = query.list();

			session.close();

			return retList;
		} catch (Exception ex) {
			// The error is printed and the session closed, and the method then returns null
			// instead of throwing, so callers must check for null.
			ex.printStackTrace();

			try {
				session.close();
			} catch (Exception exx) {
			}
		}
		return null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<RepositoryClassBean> getGroupClassList(String groupID)
			throws Exception {
		// Joins each class to its groups collection and keeps the classes linked to a group whose
		// nodeID equals groupID.
		String strSql = "select t from RepositoryClassBean t join t.groups b where b.nodeID=?";
		
		Session session = getSession();
		try {
			Query query = session.createQuery(strSql);
			query.setString(0, groupID);
			List<RepositoryClassBean> retList = query.list();
			session.close();
			return retList;
		} catch (Exception ex) {
			ex.printStackTrace();
			
			try {
				session.close();
			} catch	(Exception exx) {
				
			}
		}
		return null;
	}

	@Override
	public RepositoryItemBean getItemByID(String itemID) throws Exception {
		// Returns null when no item has this ID, as HibernateTemplate.get does.
		return getHibernateTemplate().get(
				RepositoryItemBean.class, itemID);
	}

	@Override
	public List<RepositoryItemBean> getItemsByTitle(String classID,
			String itemTitle) throws Exception {
		// Exact match on both class and title, with no status filter.
		String queryString = "FROM RepositoryItemBean as o where o.classID = ? and o.itemTitle=?";
		return super.getHibernateTemplate().find(queryString,
				new Object[] { classID, itemTitle });
	}

	@Override
	public void addItem(RepositoryItemBean item) throws Exception {
		getHibernateTemplate().save(item);
	}

	@Override
	public void modifyItem(RepositoryItemBean item) throws Exception {
		// update and delete act on the item's identifier, so the item must carry an existing
		// itemID.
		getHibernateTemplate().update(item);
	}

	@Override
	public void deleteItem(RepositoryItemBean item) throws Exception {
		getHibernateTemplate().delete(item);
	}
}

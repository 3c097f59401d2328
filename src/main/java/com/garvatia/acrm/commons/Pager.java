package com.garvatia.acrm.commons;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页器
 * 
 * currentPage counts from 1 and startRow from 0. The DAOs read startRow and
 * currentPage * pageSize as the row bounds of the page and set totalRows and totalPages.
 * The setters only store; refresh() applies pagerMethod (first, previous, next, last)
 * and derives startRow from currentPage. Unless set, totalPages follows from totalRows.
 */
public class Pager implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 默认每页行数 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	/** 总行数 */
	private int totalRows = 0;

	/** 每页行数 */
	private int pageSize = DEFAULT_PAGE_SIZE;

	/** 当前页(从1开始) */
	private int currentPage = 1;

	/** 总页数 */
	private int totalPages = 0;

	/** 起始行(从0开始) */
	private int startRow = 0;

	/** 翻页方式:first,previous,next,last */
	private String pagerMethod = null;

	public Pager() {
	}

	/**
	 * 由请求参数totalPages,currentPage,pageSize,pagerMethod构造分页器
	 */
	public Pager(HttpServletRequest request) {
		this.totalPages = toInt(request.getParameter("totalPages"), 0);
		this.currentPage = toInt(request.getParameter("currentPage"), 1);
		this.pageSize = toInt(request.getParameter("pageSize"), DEFAULT_PAGE_SIZE);
		this.pagerMethod = request.getParameter("pagerMethod");
		refresh();
		// 请求中的总页数只用于翻页, 查询后由总行数重新得出
		this.totalPages = 0;
	}

	private static int toInt(String value, int defaultValue) {
		if (value == null || value.trim().length() == 0 || "null".equals(value.trim())) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * 按翻页方式计算当前页和起始行
	 */
	public void refresh() {
		if (pageSize <= 0) {
			pageSize = DEFAULT_PAGE_SIZE;
		}
		if ("first".equals(pagerMethod)) {
			currentPage = 1;
		} else if ("previous".equals(pagerMethod)) {
			currentPage--;
		} else if ("next".equals(pagerMethod)) {
			currentPage++;
		} else if ("last".equals(pagerMethod)) {
			currentPage = getTotalPages();
		}
		if (getTotalPages() > 0 && currentPage > getTotalPages()) {
			currentPage = getTotalPages();
		}
		if (currentPage < 1) {
			currentPage = 1;
		}
		pagerMethod = null;
		startRow = (currentPage - 1) * pageSize;
	}

	/**
	 * 下一页; 不受总页数限制, 调用者以取不到记录为结束
	 */
	public void next() {
		currentPage++;
		startRow = (currentPage - 1) * pageSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * 总页数; 未设定时由总行数和每页行数得出
	 */
	public int getTotalPages() {
		if (totalPages <= 0 && pageSize > 0) {
			return (totalRows + pageSize - 1) / pageSize;
		}
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setPagerMethod(String pagerMethod) {
		this.pagerMethod = pagerMethod;
	}
}

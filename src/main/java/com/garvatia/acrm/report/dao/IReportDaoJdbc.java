package com.garvatia.acrm.report.dao;

import java.util.List;

public interface IReportDaoJdbc {
	/**
	 * Takes one SQL statement as text and binds args to its ? markers in order.
	 */
	public List<List<String>> executeReportSQL(String strSql, Object... args) throws Exception;
}

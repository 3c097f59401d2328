package com.garvatia.acrm.report.dao;

import java.util.List;

public interface IReportDaoJdbc {
	/**
	 * Takes one complete SQL statement as text; no parameters are bound.
	 */
	public List<List<String>> executeReportSQL(String strSql) throws Exception;
}

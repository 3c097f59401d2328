/*
 * Declares one operation that takes a SQL text, runSql, and returns a list of strings.
 */
package com.garvatia.acrm.campaign2.data.extraction.dao.api;

import java.util.List;

public interface ICamSegcDaoJdbc {

	public List<String> getRuleData( String runSql)throws Exception;

}

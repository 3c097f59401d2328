package com.garvatia.acrm.campaign2.data.extraction.dao.impl;

import com.garvatia.acrm.campaign2.data.extraction.dao.api.ICamSegcDaoJdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * JDBC DAO for the segmentation rules: runs the rule SQL that CamSegcRuleRunner builds.
 */
public class CamSegcDaoJdbc extends JdbcDaoSupport implements ICamSegcDaoJdbc {

	/**
	 * Runs runSql and returns the first column of every row as a string (the customer ids the
	 * rule selects); null values are returned as null.
	 */
	public List<String> getRuleData(String runSql) throws Exception {
		return getJdbcTemplate().query(runSql, new RowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
	}

}

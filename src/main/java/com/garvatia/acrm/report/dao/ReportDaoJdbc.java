package com.garvatia.acrm.report.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Runs the SQL of a report. The first row holds the column labels, each following row the values
 * of one record as text; a SQL NULL stays null.
 */
public class ReportDaoJdbc extends JdbcDaoSupport implements IReportDaoJdbc {

	public List<List<String>> executeReportSQL(String strSql, Object... args) throws Exception {
		// The values are bound untyped, so the database reads each as it reads a quoted literal.
		int[] argTypes = new int[args.length];
		Arrays.fill(argTypes, Types.OTHER);
		return getJdbcTemplate().query(strSql, args, argTypes, new ResultSetExtractor<List<List<String>>>() {
			public List<List<String>> extractData(ResultSet rs) throws SQLException {
				List<List<String>> retList = new ArrayList<List<String>>();
				ResultSetMetaData metaData = rs.getMetaData();
				int nColumnCount = metaData.getColumnCount();
				List<String> header = new ArrayList<String>(nColumnCount);
				for (int iCol = 1; iCol <= nColumnCount; iCol++) {
					header.add(metaData.getColumnLabel(iCol));
				}
				retList.add(header);
				while (rs.next()) {
					List<String> row = new ArrayList<String>(nColumnCount);
					for (int iCol = 1; iCol <= nColumnCount; iCol++) {
						row.add(rs.getString(iCol));
					}
					retList.add(row);
				}
				return retList;
			}
		});
	}
}

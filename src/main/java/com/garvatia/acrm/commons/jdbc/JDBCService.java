/*
 * Builds SQL text from table names, column maps and filter strings and runs it through the
 * JdbcTemplate inherited from Spring's JdbcDaoSupport. Inserts and updates look up each column's
 * kind (text, number or datetime) with getColumnType, drop columns whose kind comes back blank,
 * and render the rest as SQL literals, optionally caching kinds in a map the caller supplies.
 * saveHistRecord reuses addRecord to copy a row into a matching _HIST table, tagged with an id
 * from the sequence service. Database-specific pieces (type names, column metadata queries, paged
 * queries, date literals, the engine in use) come from SmartCRMAppContext.getDbConvert(), and
 * executeProc uses it to pick an Oracle, SQL Server or PostgreSQL call path. The remaining methods
 * run raw or parameterised queries, paged selects that also fill a Pager with totals, JDBC batch
 * inserts, and DDL for tables, columns and foreign keys.
 */
package com.garvatia.acrm.commons.jdbc;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.Tools;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class JDBCService extends JdbcDaoSupport implements IJDBCService
{
	/**
	 * Shared by the query, update and batch methods, which log a failure here and then rethrow it
	 * wrapped in a plain Exception.
	 */
	private static Logger				logger			= Logger
																.getLogger(JDBCService.class
																		.getName());

	/**
	 * Only saveHistRecord uses this, to get HIST_ID values. It stays null until setSequenceService
	 * is called, and saveHistRecord calls it once the history table exists and has columns.
	 */
	private ISequenceService			sequenceService	= null;

	/**
	 * @return the sequenceService
	 */
	public ISequenceService getSequenceService()
	{
		return sequenceService;
	}

	/**
	 * @param sequenceService
	 *            the sequenceService to set
	 */
	public void setSequenceService(ISequenceService sequenceService)
	{
		this.sequenceService = sequenceService;
	}

	/**
	 * 将数字字段的值转换为SQL数字常量
	 */
	private static String toNumberLiteral(String value)
	{
		// Parses the trimmed value as a BigDecimal and prints it without an exponent, so "1.50E2"
		// becomes "150" and "007" becomes "7". Text that is not a number throws
		// NumberFormatException before any SQL is built.
		return new BigDecimal(value).toPlainString();
	}

	/**
	 * 根据输入字段获取数据库中记录中的值
	 * 
	 * @param tableCode
	 * @param searchColumnMap
	 * @param limitsExpr
	 */
	public void getColumnsValue(String tableCode,
			Map<String, String> searchColumnMap, String limitsExpr)
	{
		// The map's keys serve both as the SELECT list and as the keys read back from each row,
		// and the values found are written back into the same map, so the map is an in/out
		// parameter.
		List<String> columnCodeList = new ArrayList(searchColumnMap.keySet());

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT ");
		for (int iColIdx = 0; iColIdx < columnCodeList.size(); iColIdx++)
		{
			sbSql.append(columnCodeList.get(iColIdx));
			if (iColIdx < (columnCodeList.size() - 1))
				sbSql.append(",");
		}
		sbSql.append(" FROM ").append(tableCode);

		// A null or empty filter selects every row of the table.
		if (limitsExpr != null && limitsExpr.length() > 0)
		{
			sbSql.append(" WHERE ").append(limitsExpr);
		}

		String strSql = sbSql.toString();
		sbSql = null;

		List resultList = getJdbcTemplate().queryForList(strSql);
		// No rows leaves the caller's map exactly as it was passed in.
		if (resultList == null || resultList.size() <= 0)
			return;

		// Rows are applied in order, so with several rows the last row's non-null value wins for
		// each column.
		for (int recNo = 0; recNo < resultList.size(); recNo++)
		{
			Map recordMap = (Map) resultList.get(recNo);
			for (int iColIdx = 0; iColIdx < columnCodeList.size(); iColIdx++)
			{
				Object objValue = recordMap.get(columnCodeList.get(iColIdx));
				String strValue = null;
				// A null column value does not call put, so the entry keeps whatever value the
				// caller or an earlier row put there.
				if (objValue != null)
				{

					// Dates go through DateTimeUtil and everything else through toString, so the
					// map holds only strings afterwards.
					if (objValue instanceof Date)
					{
						strValue = DateTimeUtil.convertDateToStr((Date) objValue);
					}
					else
					{
						strValue = objValue.toString();
					}

					searchColumnMap.put(columnCodeList.get(iColIdx), strValue);
				}
			}

		}
	}

	/**
	 * 执行数据库插入操作
	 * 
	 * @param tableCode
	 *            表名称
	 * @param specialColumns
	 *            列名称数组
	 * @param columnTypeMap
	 *            列类型数组，保存JdbcService中获取到的字段类型；避免多次调用
	 */
	public void addRecord(String tableCode, Map<String, String> specialColumns,
			Map<String, String> columnTypeMap) throws Exception
	{
		// Each key of specialColumns is a column name. columnTypeMap caches the kind that
		// getColumnType returns, so repeated calls sharing one map query the column metadata only
		// once per column name.
		List<String> columnCodeList = new ArrayList(specialColumns.keySet());

		StringBuffer sbColumns = new StringBuffer();
		StringBuffer sbValues = new StringBuffer();

		for (int i = 0; i < columnCodeList.size(); i++)
		{
			String columnCode = columnCodeList.get(i);
			String columnType = columnTypeMap.get(columnCode);
			// A miss asks the database. A null answer is stored as "" so the same unknown column
			// is not looked up again.
			if (columnType == null)
			{
				columnType = getColumnType(tableCode, columnCode);
				if (columnType == null)
				{
					columnType = "";
				}

				columnTypeMap.put(columnCode, columnType);
			}

			// A blank kind means the column was not found or its database type is not mapped by
			// getColumnType, and the column is then left out of the INSERT entirely.
			if (Tools.isBlank(columnType))
				continue;

			// The separator is added to both buffers at once, before every included column except
			// the first, which keeps the column list and the value list the same length and in the
			// same order.
			if (sbColumns.toString().length() > 0)
			{
				sbColumns.append(",");
				sbValues.append(",");
			}
			sbColumns.append(columnCode);

			String columnValue = specialColumns.get(columnCode);
			if (columnValue != null)
			{
				columnValue = columnValue.trim();
				// The value is trimmed first. An empty value, or the literal text "null", is
				// written as SQL NULL rather than as a string.
				if (columnValue.length() > 0 && !"null".equals(columnValue))
				{
					if ("datetime".equals(columnType))
					{
						// The date literal's text comes from the database-specific converter, so
						// its form depends on the engine in use.
						sbValues.append(SmartCRMAppContext.getDbConvert().convertDate(
								columnValue));
					}
					else if ("number".equals(columnType))
					{
						sbValues.append(toNumberLiteral(columnValue));
					}
					else
					{
						// Single quotes are doubled and the text is wrapped as a
						// national-character literal, so O'Brien becomes N'O''Brien'.
						columnValue = columnValue.replaceAll("'", "''");
						sbValues.append("N'").append(columnValue).append("'");
					}
				}
				else
				{
					sbValues.append("NULL");
				}
			}
			else
			{
				sbValues.append("NULL");
			}
		}

		StringBuffer sbSql = new StringBuffer();

		// For a map {NAME=Ann, AGE=30} with kinds text and number, this yields INSERT INTO
		// T(NAME,AGE) VALUES(N'Ann',30), with the columns in the map's key order.
		sbSql.append("INSERT INTO ").append(tableCode).append("("
				+ sbColumns.toString() + ")").append(" VALUES(").append(
				sbValues.toString() + ")");

		String strSql = sbSql.toString();
		getJdbcTemplate().execute(strSql);

	}
	
	/**
	 * 执行数据库插入操作
	 * 提高大批量数据导入的效率
	 * 
	 * @param tableCode
	 *            表名称
	 * @param recordList
	 *            记录列表
	 * @throws Exception
	 */
	public void addRecordList(String tableCode, List< Map<String, String> > recordList)
			throws Exception {
		// 保存JdbcService中获取到的字段类型；避免频繁调用; 提高插入效率
		Map<String, String> columnTypeMap = new HashMap<String, String>();
		
		// One type cache is shared by every record, so each column's kind is queried once for the
		// whole list. Each record still becomes its own INSERT with its own column set, executed
		// in turn. An exception on one record stops the loop, and statements that already ran are
		// not undone here.
		for (Map<String, String>specialColumns : recordList) {
			List<String> columnCodeList = new ArrayList(specialColumns.keySet());

			StringBuffer sbColumns = new StringBuffer();
			StringBuffer sbValues = new StringBuffer();

			for (int i = 0; i < columnCodeList.size(); i++)
			{
				String columnCode = columnCodeList.get(i);
				String columnType = columnTypeMap.get(columnCode);
				if (columnType == null)
				{
					columnType = getColumnType(tableCode, columnCode);
					if (columnType == null)
					{
						columnType = "";
					}

					columnTypeMap.put(columnCode, columnType);
				}

				if (Tools.isBlank(columnType))
					continue;

				if (sbColumns.toString().length() > 0)
				{
					sbColumns.append(",");
					sbValues.append(",");
				}
				sbColumns.append(columnCode);

				String columnValue = specialColumns.get(columnCode);
				if (columnValue != null)
				{
					columnValue = columnValue.trim();
					if (columnValue.length() > 0 && !"null".equals(columnValue))
					{
						if ("datetime".equals(columnType))
						{
							sbValues.append(SmartCRMAppContext.getDbConvert().convertDate(
									columnValue));
						}
						else if ("number".equals(columnType))
						{
							sbValues.append(toNumberLiteral(columnValue));
						}
						else
						{
							columnValue = columnValue.replaceAll("'", "''");
							sbValues.append("N'").append(columnValue).append("'");
						}
					}
					else
					{
						sbValues.append("NULL");
					}
				}
				else
				{
					sbValues.append("NULL");
				}
			}

			StringBuffer sbSql = new StringBuffer();

			sbSql.append("INSERT INTO ").append(tableCode).append("("
					+ sbColumns.toString() + ")").append(" VALUES(").append(
					sbValues.toString() + ")");

			String strSql = sbSql.toString();
			getJdbcTemplate().execute(strSql);
		}
	}

	/**
	 * 执行数据库插入操作
	 * 
	 * @param tableCode
	 *            表名称
	 * @param specialColumns
	 *            列名称数组
	 */
	public void addRecord(String tableCode, Map<String, String> specialColumns)
			throws Exception
	{
		// Same rendering rules as the cached overload, but every call runs one metadata query per
		// column.
		StringBuffer sbColumns = new StringBuffer();
		StringBuffer sbValues = new StringBuffer();
		List<String> columnCodeList = new ArrayList(specialColumns.keySet());

		for (int i = 0; i < columnCodeList.size(); i++)
		{
			String columnType = getColumnType(tableCode, columnCodeList.get(i));

			if (Tools.isBlank(columnType))
				continue;

			if (sbColumns.toString().length() > 0)
			{
				sbColumns.append(",");
				sbValues.append(",");
			}
			sbColumns.append(columnCodeList.get(i));

			String columnValue = specialColumns.get(columnCodeList.get(i));
			if (columnValue != null)
			{
				columnValue = columnValue.trim();
				if (columnValue.length() > 0 && !"null".equals(columnValue))
				{
					if ("datetime".equals(columnType))
					{
						sbValues.append(SmartCRMAppContext.getDbConvert().convertDate(
								columnValue));
					}
					else if ("number".equals(columnType))
					{
						sbValues.append(toNumberLiteral(columnValue));
					}
					else
					{
						columnValue = columnValue.replaceAll("'", "''");
						sbValues.append("N'").append(columnValue).append("'");
					}
				}
				else
				{
					sbValues.append("NULL");
				}
			}
			else
			{
				sbValues.append("NULL");
			}
		}

		StringBuffer sbSql = new StringBuffer();

		sbSql.append("INSERT INTO ").append(tableCode).append("("
				+ sbColumns.toString() + ")").append(" VALUES(").append(
				sbValues.toString() + ")");

		String strSql = sbSql.toString();
		getJdbcTemplate().execute(strSql);

	}

	/**
	 * 执行数据库更新操作
	 * 
	 * @param tableCode
	 *            表名称
	 * @param specialColumns
	 *            更新字段列表
	 * @param limitExpr
	 *            更新行筛选语句
	 * @param columnTypeMap
	 *            保存JdbcService中获取到的字段类型；避免频繁调用
	 * @throws Exception
	 */
	public int updateRecord(String tableCode,
			Map<String, String> specialColumns, String limitExpr,
			Map<String, String> columnTypeMap) throws Exception
	{
		// Builds one SET clause from the map using the same kind lookup, caching and value
		// rendering as addRecord. Columns with a blank kind are skipped.
		List<String> columnCodeList = new ArrayList(specialColumns.keySet());
		StringBuffer sbUpdateCols = new StringBuffer();
		for (int i = 0; i < columnCodeList.size(); i++)
		{
			String columnType = columnTypeMap.get(columnCodeList.get(i));
			if (columnType == null)
			{
				columnType = getColumnType(tableCode, columnCodeList.get(i));
				if (columnType == null)
				{
					columnType = "";
				}

				columnTypeMap.put(columnCodeList.get(i), columnType);
			}

			if (Tools.isBlank(columnType))
			{
				continue;
			}

			String columnCode = columnCodeList.get(i);
			String columnValue = specialColumns.get(columnCode);

			// The comma goes before each included assignment except the first, and it is placed
			// only after the blank-kind check so that skipped columns leave no stray separators.
			if (sbUpdateCols.length() > 0)
				sbUpdateCols.append(",");

			if (columnValue != null)
			{
				columnValue = columnValue.trim();
				// An empty or "null" value becomes col=NULL, which clears the column rather than
				// leaving it unchanged.
				if (columnValue.length() > 0 && !"null".equals(columnValue))
				{
					if ("datetime".equals(columnType))
					{
						sbUpdateCols.append(columnCode).append("=").append(
								SmartCRMAppContext.getDbConvert().convertDate(
										columnValue));
					}
					else if ("number".equals(columnType))
					{
						sbUpdateCols.append(columnCode).append("=").append(
								toNumberLiteral(columnValue));

					}
					else
					{
						columnValue = columnValue.replaceAll("'", "''");
						sbUpdateCols.append(columnCode).append("=N'").append(columnValue)
								.append("'");
					}
				}
				else
				{
					sbUpdateCols.append(columnCode).append("=NULL");
				}
			}
			else
			{
				sbUpdateCols.append(columnCode).append("=NULL");
			}
		}

		StringBuffer sbSql = new StringBuffer();

		// limitExpr is appended verbatim after WHERE, so it decides which rows change; for
		// example, ID=5 gives UPDATE T SET NAME=N'Ann' WHERE ID=5.
		sbSql.append("UPDATE ").append(tableCode).append(" SET ").append(
				sbUpdateCols.toString()).append(" WHERE ").append(limitExpr);

		String strSql = sbSql.toString();
		sbUpdateCols = null;
		sbSql = null;

		// Returns the number of rows the database reports as updated, which is 0 when the filter
		// matches nothing.
		return getJdbcTemplate().update(strSql);
	}

	/**
	 * 执行数据库更新操作
	 * 
	 * @param tableCode
	 *            表名称
	 * @param specialColumns
	 *            更新字段列表
	 * @param limitExpr
	 *            更新行筛选语句
	 */
	public int updateRecord(String tableCode,
			Map<String, String> specialColumns, String limitExpr)
			throws Exception
	{
		// Uncached variant: it queries each column's kind on every call and otherwise builds the
		// same UPDATE.
		List<String> columnCodeList = new ArrayList(specialColumns.keySet());
		StringBuffer sbUpdateCols = new StringBuffer();
		for (int i = 0; i < columnCodeList.size(); i++)
		{
			String columnType = getColumnType(tableCode, columnCodeList.get(i));

			if (Tools.isBlank(columnType))
			{
				continue;
			}

			String columnCode = columnCodeList.get(i);
			String columnValue = specialColumns.get(columnCode);

			if (sbUpdateCols.length() > 0)
				sbUpdateCols.append(",");

			if (columnValue != null)
			{
				columnValue = columnValue.trim();
				if (columnValue.length() > 0 && !"null".equals(columnValue))
				{
					if ("datetime".equals(columnType))
					{
						sbUpdateCols.append(columnCode).append("=").append(
								SmartCRMAppContext.getDbConvert().convertDate(
										columnValue));
					}
					else if ("number".equals(columnType))
					{
						sbUpdateCols.append(columnCode).append("=").append(
								toNumberLiteral(columnValue));
					}
					else
					{
						columnValue = columnValue.replaceAll("'", "''");
						sbUpdateCols.append(columnCode).append("=N'").append(columnValue)
								.append("'");
					}
				}
				else
				{
					sbUpdateCols.append(columnCode).append("=NULL");
				}
			}
			else
			{
				sbUpdateCols.append(columnCode).append("=NULL");
			}
		}

		StringBuffer sbSql = new StringBuffer();

		sbSql.append("UPDATE ").append(tableCode).append(" SET ").append(
				sbUpdateCols.toString()).append(" WHERE ").append(limitExpr);

		String strSql = sbSql.toString();
		sbUpdateCols = null;
		sbSql = null;

		return getJdbcTemplate().update(strSql);
	}

	/**
	 * 保存记录的历史数据
	 * 
	 * @param columnValues
	 * @param actionMode
	 * @param actionType
	 * @param actionBy
	 * @param columnTypeMap
	 * @throws Exception
	 */
	public void saveHistRecord(String tableCode,
			Map<String, String> columnValues, String actionMode,
			String actionType, String actionBy,
			Map<String, String> columnTypeMap) throws Exception
	{
		// The history table name is the base name plus _HIST; a null tableCode becomes "null_HIST"
		// through String.valueOf.
		String strHistTable = new StringBuilder(String.valueOf(tableCode)).append("_HIST")
				.toString();
		// 判断表是否存在
		if (!isTableExist(strHistTable))
		{
			return;
		}
		// 获取表结构
		List<String> histColumnNames = getColumnNames(strHistTable);
		Map<String, String> histColumnsMap = new HashMap<String, String>();
		// 封装表历史数据
		for (int iColIdx = 0; iColIdx < histColumnNames.size(); iColIdx++)
		{
			// The names come from getColumnNames in upper case, so values are found only under
			// upper-case keys in columnValues. Every history column gets an entry, and the entry
			// is null when the caller supplied no value.
			String columnName = histColumnNames.get(iColIdx);
			String columnValue = columnValues.get(histColumnNames.get(iColIdx));
			histColumnsMap.put(columnName, columnValue);
		}

		// Only reached with no entries when the column list is empty, and then nothing is
		// inserted.
		if (histColumnsMap.size() == 0)
		{
			return;
		}

		// The id is drawn from the sequence of the base table, not the _HIST table, one value at a
		// time. A null or "0" result leaves HIST_ID as whatever columnValues supplied.
		String histID = this.sequenceService.getNewSeq(tableCode, 1);
		if (histID != null && !"0".equals(histID))
		{
			histColumnsMap.put("HIST_ID", histID);
		}

		// The four audit fields are filled only when the caller's values left them null, so values
		// the caller passes take precedence. Keys added here for columns the history table lacks
		// are later dropped by addRecord, because their kind comes back blank.
		if (histColumnsMap.get("ACTION_TIME") == null)
		{
			histColumnsMap.put("ACTION_TIME", DateTimeUtil
					.convertDateToStr(new Date()));
		}
		if (histColumnsMap.get("ACTION_BY") == null)
		{
			histColumnsMap.put("ACTION_BY", actionBy);
		}
		if (histColumnsMap.get("ACTION_MODE") == null)
		{
			histColumnsMap.put("ACTION_MODE", actionMode);
		}
		if (histColumnsMap.get("ACTION_TYPE") == null)
		{
			histColumnsMap.put("ACTION_TYPE", actionType);
		}

		// The cache is keyed by column name alone, so any kind already in the map is used as-is
		// for a history column of the same name.
		this.addRecord(strHistTable, histColumnsMap, columnTypeMap);
	}

	/**
	 * 保存记录的历史数据
	 * 
	 * @param columnValues
	 * @param actionMode
	 * @param actionType
	 * @param actionBy
	 * @throws Exception
	 */
	public void saveHistRecord(String tableCode,
			Map<String, String> columnValues, String actionMode,
			String actionType, String actionBy) throws Exception
	{
		// Same steps as the cached overload, but the final insert looks up every column's kind
		// anew.
		String strHistTable = new StringBuilder(String.valueOf(tableCode)).append("_HIST")
				.toString();
		// 判断表是否存在
		if (!isTableExist(strHistTable))
		{
			return;
		}
		// 获取表结构
		List<String> histColumnNames = getColumnNames(strHistTable);
		Map<String, String> histColumnsMap = new HashMap<String, String>();
		// 封装表历史数据
		for (int iColIdx = 0; iColIdx < histColumnNames.size(); iColIdx++)
		{
			String columnName = histColumnNames.get(iColIdx);
			String columnValue = columnValues.get(histColumnNames.get(iColIdx));
			histColumnsMap.put(columnName, columnValue);
		}

		if (histColumnsMap.size() == 0)
		{
			return;
		}

		String histID = this.sequenceService.getNewSeq(tableCode, 1);
		if (histID != null && !"0".equals(histID))
		{
			histColumnsMap.put("HIST_ID", histID);
		}

		if (histColumnsMap.get("ACTION_TIME") == null)
		{
			histColumnsMap.put("ACTION_TIME", DateTimeUtil
					.convertDateToStr(new Date()));
		}
		if (histColumnsMap.get("ACTION_BY") == null)
		{
			histColumnsMap.put("ACTION_BY", actionBy);
		}
		if (histColumnsMap.get("ACTION_MODE") == null)
		{
			histColumnsMap.put("ACTION_MODE", actionMode);
		}
		if (histColumnsMap.get("ACTION_TYPE") == null)
		{
			histColumnsMap.put("ACTION_TYPE", actionType);
		}

		this.addRecord(strHistTable, histColumnsMap);
	}

	/*
	 * 判断对应表是否存在
	 * 
	 * @param tableCode
	 * 
	 * @return 存在返回true,不存在返回false
	 */
	public boolean isTableExist(String tableCode) throws Exception
	{
		// The existence query comes from the converter. Any count above zero counts as existing.
		String strSql = SmartCRMAppContext.getDbConvert().getSqlForTableIsExist(
				tableCode);
		int recCount = 0;

		recCount = getJdbcTemplate().queryForInt(strSql);
		if (recCount > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 根据表名删除表
	 * 
	 * @param tableCode
	 */
	public void dropTable(String tableCode) throws Exception
	{
		// Issues the DROP with no existence check, so a missing table surfaces as a
		// DataAccessException from the template.
		StringBuffer sbSql = new StringBuffer(128);

		sbSql.append("DROP TABLE ").append(tableCode);

		String strCreateSql = sbSql.toString();
		sbSql = null;

		getJdbcTemplate().update(strCreateSql);
	}

	/**
	 * 添加列
	 * 
	 * @param tableCode
	 * @param columnCode
	 * @param dataType
	 * @param maxLen
	 * @param decimalLen
	 */
	public void addColumn(String tableCode, String columnCode, String dataType,
			int maxLen, int decimalLen)
	{
		// The column type is chosen from dataType: datetime and number use the converter's type
		// names, and text uses its string type for "utf-8". Any other dataType appends no type
		// after the column name.
		StringBuffer sbSql = new StringBuffer(128);

		sbSql.append("ALTER TABLE ");
		sbSql.append(tableCode);

		sbSql.append(" ADD ");
		sbSql.append(new StringBuilder(String.valueOf(columnCode)).append(" ").toString());

		if ("datetime".equals(dataType))
		{
			sbSql.append(SmartCRMAppContext.getDbConvert().getDataTypeForDateTime());
		}
		else if ("number".equals(dataType))
		{
			// Numbers with decimals get a precision and scale, for example maxLen 10 and
			// decimalLen 2 give the number type followed by (10,2). Whole numbers use the
			// converter's long type and ignore maxLen.
			if (decimalLen > 0)
			{
				sbSql.append(
						SmartCRMAppContext.getDbConvert().getDataTypeForNumber())
						.append("(").append(maxLen).append(",").append(decimalLen)
						.append(")");
			}
			else
			{
				sbSql.append(SmartCRMAppContext.getDbConvert().getDataTypeForLong());
			}
		}
		else if ("text".equals(dataType))
		{
			// A non-positive maxLen falls back to a length of 128.
			if (maxLen > 0)
			{
				sbSql.append(
						SmartCRMAppContext.getDbConvert().getDataTypeForString(
								"utf-8")).append("(").append(maxLen).append(")");
			}
			else
			{
				sbSql.append(
						SmartCRMAppContext.getDbConvert().getDataTypeForString(
								"utf-8")).append("(128)");
			}
		}

		String strSql = sbSql.toString();
		sbSql = null;

		getJdbcTemplate().update(strSql);
	}

	/**
	 * 更新列
	 * 
	 * @param tableCode
	 * @param columnCode
	 * @param dataType
	 * @param maxLen
	 * @param decimalLen
	 */
	public void updateColumn(String tableCode, String columnCode,
			String dataType, int maxLen, int decimalLen)
	{
		// The whole ALTER statement, including the type mapping, is built by the converter for the
		// current engine.
		String strSql = SmartCRMAppContext.getDbConvert().getSqlForColumnUpdate(
				tableCode, columnCode, dataType, maxLen, decimalLen);
		getJdbcTemplate().update(strSql);
	}

	public void deleteColumn(String tableCode, String columnName)
			throws Exception
	{
		// Runs ALTER TABLE ... DROP COLUMN through execute, so no row count is returned.
		StringBuffer sbSql = new StringBuffer(128);

		sbSql.append("ALTER TABLE ");
		sbSql.append(tableCode);

		sbSql.append(" DROP COLUMN ");
		sbSql.append(columnName);
		String strSql = sbSql.toString();
		sbSql = null;

		getJdbcTemplate().execute(strSql);
	}

	public int getColumnLen(String tableCode, String columnCode)
			throws Exception
	{
		// Reads COLUMN_LEN from the first row of the converter's column-metadata query, and
		// returns -1 when the column is not found.
		String strSql = SmartCRMAppContext.getDbConvert().getSqlForColumn(
				tableCode, columnCode);

		List rstResult = getJdbcTemplate().queryForList(strSql);
		if (rstResult != null && rstResult.size() > 0)
		{
			Map record = (Map) rstResult.get(0);
			Object retObj = record.get("COLUMN_LEN");

			return Integer.parseInt(retObj.toString());
		}
		else
		{
			return -1;
		}
	}

	public List<String> getColumnNames(String tableCode) throws Exception
	{
		// Passing null as the column asks the converter for every column of the table. The names
		// are upper-cased, and the result is null, not an empty list, when no rows come back.
		String strSql = SmartCRMAppContext.getDbConvert().getSqlForColumn(
				tableCode, null);

		List rstResult = getJdbcTemplate().queryForList(strSql);
		List<String> columnNameList = null;

		if (rstResult != null && rstResult.size() > 0)
		{
			columnNameList = new ArrayList<String>();
			for (int iColIdx = 0; iColIdx < rstResult.size(); iColIdx++)
			{
				Map record = (Map) rstResult.get(iColIdx);

				Object retObj = record.get("COLUMN_NAME");
				columnNameList.add(retObj.toString().toUpperCase());
			}

			return columnNameList;
		}
		else
		{
			return columnNameList;
		}
	}

	/**
	 * 获取字段类型 日期：datetime 数字：number 文本：text
	 * 
	 * @param tableCode
	 *            表名称
	 * @param columnCode
	 *            字段名称
	 * @return
	 * @throws Exception
	 */
	public String getColumnType(String tableCode, String columnCode)
			throws Exception
	{
		// Maps the database's type name to one of three kinds used by the insert and update
		// methods. An empty string means the column was not found or its type is not in these
		// lists.
		String strSql = SmartCRMAppContext.getDbConvert().getSqlForColumn(
				tableCode, columnCode);

		List rstResult = getJdbcTemplate().queryForList(strSql);
		if (rstResult != null && rstResult.size() > 0)
		{
			Map record = (Map) rstResult.get(0);
			Object retObj = record.get("COLUMN_TYPE");
			// Lower-casing lets upper-case names from the metadata match the lists below, for
			// example VARCHAR2 matches varchar2.
			String columnType = retObj.toString().toLowerCase();

			// String-like types, for example varchar or character varying, become text.
			if ("nvarchar2".equals(columnType) || "nchar".equals(columnType)
					|| "char".equals(columnType) || "varchar2".equals(columnType)
					|| "varchar".equals(columnType)
					|| "nvarchar".equals(columnType) || "nchar".equals(columnType)
					|| "char".equals(columnType) || "varchar".equals(columnType)
					|| "character".equals(columnType)
					|| "character varying".equals(columnType))
			{
				return "text";
			}
			else if ("int".equals(columnType) || "number".equals(columnType)
					|| "int".equals(columnType) || "decimal".equals(columnType)
					|| "smallint".equals(columnType)
					|| "tinyint".equals(columnType)
					|| "bigint".equals(columnType) || "integer".equals(columnType)
					|| "bigint".equals(columnType)
					|| "smallint".equals(columnType)
					|| "numeric".equals(columnType))
			{
				return "number";
			}
			else if ("timestamp".equals(columnType)
					|| "date".equals(columnType) || "datetime".equals(columnType)
					|| "timestamp(6)".equals(columnType)
					|| "date".equals(columnType)
					|| "timestamp without time zone".equals(columnType))
			{
				return "datetime";
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * 在从表格上增加外键 foreignTable表示外键表名称 foreignColumn表示外键字段名称 primaryTable表示关联表名称
	 * primaryColumn表示关联表字段名称
	 */
	public void addForeignKey(String foreignTable, String foreignColumn,
			String primaryTable, String primaryColumn, boolean deleteCascade,
			boolean updateCascade) throws Exception
	{
		// The constraint is named FK_<table>_<column> and then shortened. The SQL adds a foreign
		// key from foreignColumn to primaryTable(primaryColumn).
		StringBuffer sbSql = new StringBuffer(256);

		String fkName = new StringBuilder("FK_").append(foreignTable).append("_")
				.append(foreignColumn).toString();

		// Every "TBL_" is removed, and for tables containing BPM_ every "FROM_" is removed too, so
		// FK_TBL_ORDER_CUST_ID becomes FK_ORDER_CUST_ID.
		fkName = fkName.replace("TBL_", "");
		if (foreignTable.contains("BPM_"))
			fkName = fkName.replace("FROM_", "");

		// Names longer than 30 characters keep characters 0 to 24 and 26 to 30 and drop the rest,
		// so a 40-character name ends up exactly 30 characters long.
		if (fkName.length() > 30)
		{
			fkName = new StringBuilder(fkName.substring(0, 25)).append(
					fkName.substring(26, 31)).toString();
		}

		sbSql.append("ALTER TABLE ").append(foreignTable).append(
				"  ADD CONSTRAINT ").append(fkName).append(" FOREIGN KEY(")
				.append(foreignColumn).append(")");
		sbSql.append(" REFERENCES ").append(primaryTable).append("(").append(
				primaryColumn).append(")");

		// Only the delete cascade flag adds a clause to the statement.
		if (deleteCascade)
		{
			sbSql.append(" ON DELETE CASCADE");
		}

		String strSql = sbSql.toString();
		sbSql = null;

		getJdbcTemplate().update(strSql);
	}

	/**
	 * Builds a JDBC escape call with one ? per entry of paramList. When a result is expected, one
	 * more ? is added after the inputs, so two inputs plus a result give {call P(?,?,?)}.
	 */
	private String executeProcByOracle(String procName,
			final List<Object> paramList, final boolean bHaveRetValue,
			final int nRetValueType) throws Exception
	{
		StringBuffer sbSqlBuffer = new StringBuffer();
		sbSqlBuffer.append("{call ").append(procName).append("(");

		// 添加参数
		if (paramList != null && paramList.size() > 0)
		{
			for (int iParamIdx = 0; iParamIdx < paramList.size(); iParamIdx++)
			{
				if (iParamIdx > 0)
				{
					sbSqlBuffer.append(",?");
				}
				else
				{
					sbSqlBuffer.append("?");
				}
			}
		}

		if (bHaveRetValue)
		{
			sbSqlBuffer.append(",?");
		}
		sbSqlBuffer.append(")}");

		final String strSql = sbSqlBuffer.toString();
		String retValue = (String) getJdbcTemplate().execute(

				new CallableStatementCreator()
				{
					public CallableStatement createCallableStatement(
							Connection con) throws SQLException
					{

						String storedProc = strSql;
						// Binding starts at index 1 and advances only for String, Integer, Long
						// and Double values. Entries of any other type are passed over and left
						// unbound.
						int iParamIdx = 1;

						CallableStatement cs = con.prepareCall(storedProc);
						if (paramList != null && paramList.size() > 0)
						{
							for (int idx = 0; idx < paramList.size(); idx++)
							{
								Object objParamValue = paramList.get(idx);
								if (objParamValue instanceof String)
								{
									cs
											.setString(iParamIdx,
													(String) objParamValue);
									iParamIdx++;
								}
								else if (objParamValue instanceof Integer)
								{
									cs
											.setInt(
													iParamIdx,
													Integer
															.parseInt(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Long)
								{
									cs
											.setLong(
													iParamIdx,
													Long
															.parseLong(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Double)
								{
									cs.setDouble(iParamIdx, (Double) objParamValue);
									iParamIdx++;
								}
							}

						}

						if (bHaveRetValue)
						{
							// The output parameter is registered at the index after the last bound
							// input, using the type code the caller passed.
							cs.registerOutParameter(iParamIdx, nRetValueType);
						}
						return cs;
					}
				}, new CallableStatementCallback()
				{
					public Object doInCallableStatement(CallableStatement cs)
							throws SQLException, DataAccessException
					{
						cs.execute();
						String strRetValue = null;
						// The type code passed by the caller decides which getter reads the output
						// and how it is turned into a string. A code outside the handled groups
						// leaves the result null.
						if (bHaveRetValue)
						{
							if (4 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getInt(2));
							}

							if (5 == nRetValueType || -6 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getShort(2));
							}

							if (-5 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getLong(2));
							}

							if (1 == nRetValueType || -15 == nRetValueType
									|| -9 == nRetValueType || 12 == nRetValueType)
							{
								strRetValue = String
										.valueOf(cs.getString(2));
							}

							if (91 == nRetValueType || 93 == nRetValueType)
							{
								// Date and timestamp results are formatted through DateTimeUtil,
								// so they come back in the same string form getColumnsValue uses.
								strRetValue = DateTimeUtil.convertDateToStr(93 == nRetValueType ? cs
										.getTimestamp(2) : cs.getDate(2));
							}

							if (3 == nRetValueType || 8 == nRetValueType
									|| 2 == nRetValueType || 6 == nRetValueType
									|| 7 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getDouble(2));
							}

						}
						return strRetValue;
					}
				});

		return retValue;
	}

	/**
	 * With a return value the call takes the form { ? = call P(...) }, which puts the result at
	 * index 1 ahead of the inputs.
	 */
	private String executeProcBySqlServer(String procName,
			final List<Object> paramList, final boolean bHaveRetValue,
			final int nRetValueType) throws Exception
	{
		StringBuffer sbSqlBuffer = new StringBuffer(256);
		if (bHaveRetValue)
		{
			sbSqlBuffer.append("{ ? = call ").append(procName).append("(");
		}
		else
		{
			sbSqlBuffer.append("{call ").append(procName).append("(");
		}

		// 添加参数
		if (paramList != null && paramList.size() > 0)
		{
			for (int iParamIdx = 0; iParamIdx < paramList.size(); iParamIdx++)
			{
				if (iParamIdx > 0)
				{
					sbSqlBuffer.append(",?");
				}
				else
				{
					sbSqlBuffer.append("?");
				}
			}
		}

		sbSqlBuffer.append(")}");

		final String strSql = sbSqlBuffer.toString();
		sbSqlBuffer = null;

		String retValue = (String) getJdbcTemplate().execute(
				new CallableStatementCreator()
				{
					public CallableStatement createCallableStatement(
							Connection con) throws SQLException
					{
						String storedProc = strSql;
						// Index 1 is reserved for the return placeholder, so the inputs are bound
						// from 2 onward, skipping unsupported types as in the Oracle path.
						int iParamIdx = 2;
						CallableStatement cs = con.prepareCall(storedProc);

						if (paramList != null && paramList.size() > 0)
						{
							for (int idx = 0; idx < paramList.size(); idx++)
							{
								Object objParamValue = paramList.get(idx);
								if (objParamValue instanceof String)
								{
									cs
											.setString(iParamIdx,
													(String) objParamValue);
									iParamIdx++;
								}
								else if (objParamValue instanceof Integer)
								{
									cs
											.setInt(
													iParamIdx,
													Integer
															.parseInt(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Long)
								{
									cs
											.setLong(
													iParamIdx,
													Long
															.parseLong(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Double)
								{
									cs.setDouble(iParamIdx, (Double) objParamValue);
									iParamIdx++;
								}

							}

						}

						if (bHaveRetValue)
						{
							// The return value is registered at index 1 and read back from index 1
							// in the callback below.
							cs.registerOutParameter(1, nRetValueType);
						}
						return cs;
					}
				}, new CallableStatementCallback()
				{
					public Object doInCallableStatement(CallableStatement cs)
							throws SQLException, DataAccessException
					{
						cs.execute();

						String strRetValue = null;
						if (bHaveRetValue)
						{
							if (4 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getInt(1));
							}

							if (5 == nRetValueType || -6 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getShort(1));
							}

							if (-5 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getLong(1));
							}

							if (1 == nRetValueType || -15 == nRetValueType
									|| -9 == nRetValueType || 12 == nRetValueType)
							{
								strRetValue = String
										.valueOf(cs.getString(1));
							}

							if (91 == nRetValueType || 93 == nRetValueType)
							{
								strRetValue = DateTimeUtil.convertDateToStr(93 == nRetValueType ? cs
										.getTimestamp(1) : cs.getDate(1));
							}

							if (3 == nRetValueType || 8 == nRetValueType
									|| 2 == nRetValueType || 6 == nRetValueType
									|| 7 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getDouble(1));
							}

						}
						return strRetValue;
					}
				});

		return retValue;
	}

	private String executeProcByPostgres(String procName,
			final List<Object> paramList, final boolean bHaveRetValue,
			final int nRetValueType) throws Exception
	{
		StringBuffer sbSqlBuffer = new StringBuffer(256);

		// This path always uses the { ? = call P(...) } form, whatever bHaveRetValue says, so the
		// inputs always start at index 2.
		sbSqlBuffer.append("{ ? = call ").append(procName).append("(");

		// 添加参数
		if (paramList != null && paramList.size() > 0)
		{
			for (int iParamIdx = 0; iParamIdx < paramList.size(); iParamIdx++)
			{
				if (iParamIdx > 0)
				{
					sbSqlBuffer.append(",?");
				}
				else
				{
					sbSqlBuffer.append("?");
				}
			}
		}

		sbSqlBuffer.append(")}");

		final String strSql = sbSqlBuffer.toString();
		sbSqlBuffer = null;

		String retValue = (String) getJdbcTemplate().execute(
				new CallableStatementCreator()
				{
					public CallableStatement createCallableStatement(
							Connection con) throws SQLException
					{
						String storedProc = strSql;
						int iParamIdx = 2;
						CallableStatement cs = con.prepareCall(storedProc);

						if (paramList != null && paramList.size() > 0)
						{
							for (int idx = 0; idx < paramList.size(); idx++)
							{
								Object objParamValue = paramList.get(idx);
								if (objParamValue instanceof String)
								{
									cs
											.setString(iParamIdx,
													(String) objParamValue);
									iParamIdx++;
								}
								else if (objParamValue instanceof Integer)
								{
									cs
											.setInt(
													iParamIdx,
													Integer
															.parseInt(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Long)
								{
									cs
											.setLong(
													iParamIdx,
													Long
															.parseLong(objParamValue
																	.toString()));
									iParamIdx++;
								}
								else if (objParamValue instanceof Double)
								{
									cs.setDouble(iParamIdx, (Double) objParamValue);
									iParamIdx++;
								}
							}

						}

						if (bHaveRetValue)
						{
							// The output is registered only when a result is wanted, even though
							// the ? = placeholder is always present in the call text.
							cs.registerOutParameter(1, nRetValueType);
						}
						return cs;
					}
				}, new CallableStatementCallback()
				{
					public Object doInCallableStatement(CallableStatement cs)
							throws SQLException, DataAccessException
					{
						cs.execute();

						String strRetValue = null;
						if (bHaveRetValue)
						{
							if (4 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getInt(1));
							}

							if (5 == nRetValueType || -6 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getShort(1));
							}

							if (-5 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getLong(1));
							}

							if (1 == nRetValueType || -15 == nRetValueType
									|| -9 == nRetValueType || 12 == nRetValueType)
							{
								strRetValue = String
										.valueOf(cs.getString(1));
							}

							if (91 == nRetValueType || 93 == nRetValueType)
							{
								strRetValue = DateTimeUtil.convertDateToStr(93 == nRetValueType ? cs
										.getTimestamp(1) : cs.getDate(1));
							}

							if (3 == nRetValueType || 8 == nRetValueType
									|| 2 == nRetValueType || 6 == nRetValueType
									|| 7 == nRetValueType)
							{
								strRetValue = String.valueOf(cs.getDouble(1));
							}

						}
						return strRetValue;
					}
				});

		return retValue;
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectForList(String sql)
			throws Exception
	{
		try
		{
			// Returns one map per row, keyed by column label. Any failure is logged and rethrown
			// wrapped in a checked Exception.
			return getJdbcTemplate().queryForList(sql);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectForList(String sql, List<Object> params)
			throws Exception
	{
		try
		{
			// The parameters are bound positionally to the ? markers, in list order.
			return getJdbcTemplate().queryForList(sql, params.toArray());
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 查询记录
	 * 
	 * @param columnsStr
	 * @param strTableName
	 * @param strOrderColumns
	 * @param strLimits
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectForList(String columnsStr,
			String strTableName, String strOrderColumns, String strLimits,
			Pager pager) throws Exception
	{
		try
		{
			// The end row is the last row of the current page; page 3 with size 20 gives 60. The
			// start row comes from the Pager itself.
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();

			// strLimits always follows WHERE, so callers must pass a condition, for example 1=1 to
			// count every row.
			String strCountSql = new StringBuilder(
					"SELECT COUNT(*) AS RECCOUNT FROM ").append(strTableName)
					.append(" WHERE ").append(strLimits).toString();// 查询总记录数的sql

			String strQuerySql = SmartCRMAppContext.getDbConvert()
					.getSqlForQuery(columnsStr, strTableName, strLimits,
							strOrderColumns, nStartRow, nEndRow);

			List countResult = getJdbcTemplate().queryForList(strCountSql);
			Map recordMap = (Map) countResult.get(0);
			int nTotalRecordCount = Integer
					.parseInt(recordMap.get("RECCOUNT").toString());

			// Rounds up, so 45 rows with a page size of 20 give 2 full pages plus a remainder of
			// 5, for 3 pages in total. A page size of 0 throws ArithmeticException, which is
			// wrapped like any other failure.
			int nTotalPages = nTotalRecordCount / pager.getPageSize();// 得到总页数
			if (nTotalRecordCount % pager.getPageSize() > 0)
			{
				nTotalPages = nTotalPages + 1;
			}

			// The Pager is updated with the totals before the page itself is fetched, so on a
			// later failure it still holds the totals.
			pager.setTotalRows(nTotalRecordCount);
			pager.setTotalPages(nTotalPages);

			// The paging SQL comes from the converter and is built from the start and end rows
			// computed above.
			List<Map<String, Object>> queryResult = getJdbcTemplate()
					.queryForList(strQuerySql);
			return queryResult;
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 查询记录
	 * 
	 * @param strTableName
	 * @param strOrderColumns
	 * @param strLimits
	 * @param pager
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectForList(String strTableName,
			String strOrderColumns, String strLimits, Pager pager)
			throws Exception
	{
		try
		{
			// Same paging as the overload above, but the converter's query takes no column list
			// and chooses the selected columns itself.
			int nStartRow = pager.getStartRow();
			int nEndRow = pager.getCurrentPage() * pager.getPageSize();

			String strCountSql = new StringBuilder(
					"SELECT COUNT(*) AS RECCOUNT\tFROM ").append(strTableName)
					.append(" WHERE ").append(strLimits).toString(); // 查询总记录数的sql

			String strQuerySql = SmartCRMAppContext.getDbConvert()
					.getSqlForQuery(strTableName, strOrderColumns, strLimits,
							nStartRow, nEndRow);

			List countResult = getJdbcTemplate().queryForList(strCountSql);
			Map recordMap = (Map) countResult.get(0);
			int nTotalRecordCount = Integer
					.parseInt(recordMap.get("RECCOUNT").toString());

			int nTotalPages = nTotalRecordCount / pager.getPageSize();// 得到总页数
			if (nTotalRecordCount % pager.getPageSize() > 0)
			{
				nTotalPages = nTotalPages + 1;
			}

			pager.setTotalRows(nTotalRecordCount);
			pager.setTotalPages(nTotalPages);

			List<Map<String, Object>> queryResult = getJdbcTemplate()
					.queryForList(strQuerySql);

			return queryResult;
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public int executeSQL(String sql) throws Exception
	{
		try
		{
			// Runs any statement that returns an update count, and returns that count.
			return getJdbcTemplate().update(sql);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sqls
	 * @return
	 * @throws Exception
	 */
	public int[] addBatched(String[] sqls) throws Exception
	{
		try
		{
			// Each string runs as its own statement in one JDBC batch, and the result holds one
			// count per statement, in order.
			return getJdbcTemplate().batchUpdate(sqls);
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 数据批量导入
	 * 
	 * @param destTableName
	 *            目标表名称
	 * @param orgRecordList
	 *            数据
	 * @throws Exception
	 */
	public void addBatched(String destTableName, final List<Map<String, Object>> orgRecordList) throws Exception
	{
		try
		{
			// 以第一条记录的字段作为插入列
			Map<String, Object> record = orgRecordList.get(0);
			// The key order of the first record fixes both the column list and the binding order
			// for every record. An empty list makes get(0) throw, and that failure is wrapped like
			// the others.
			final List<String> colsName = new ArrayList<String>(record.keySet());
			
			StringBuffer sbColumms = new StringBuffer(1024);
			StringBuffer sbValues = new StringBuffer(1024);

			for (int iColIdx = 0; iColIdx < colsName.size(); iColIdx++)
			{
				sbColumms.append(colsName.get(iColIdx)).append(",");
				sbValues.append("?,");
			}
			
			String strColumns = sbColumms.toString();
			sbColumms = null;
			// The trailing comma left by the loop is cut off both lists, so keys A and B give
			// INSERT INTO T(A,B) VALUES(?,?).
			strColumns = strColumns.substring(0, strColumns.length() - 1);

			String strValues = sbValues.toString();
			sbValues = null;
			strValues = strValues.substring(0, strValues.length() - 1);

			final String strPreSql = new StringBuilder("INSERT INTO ").append(destTableName).append("(").append(strColumns).append(") VALUES(")
					.append(strValues).append(")").toString();
			getJdbcTemplate().batchUpdate(strPreSql, new BatchPreparedStatementSetter()
			{
				// Each record is bound by the shared column order. A key missing from a later
				// record binds null, and keys that the first record lacks are ignored.
				public void setValues(PreparedStatement ps, int index) throws SQLException
				{
					Map<String, Object> record = orgRecordList.get(index);
					for (int iColIdx = 0; iColIdx < colsName.size(); iColIdx++)
					{
						ps.setObject(iColIdx + 1, record.get(colsName.get(iColIdx)));
					}
				}

				// The batch size is the whole list, so every record goes into a single batch call.
				public int getBatchSize()
				{
					return orgRecordList.size();
				}
			});
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	//以下是本方法区别于上一个方法的地方（目标字段由用户指定）
	public void addBatched(String destTableName, String destColsName, final List<Map<String, Object>> orgRecordList) throws Exception
	{
		try
		{
			// 以第一条记录的字段作为取值顺序
			Map<String, Object> record = orgRecordList.get(0);
			// Values are still taken in the first record's key order, so destColsName must name
			// the same number of columns, in that same order.
			final List<String> colsName = new ArrayList<String>(record.keySet());
			
			StringBuffer sbColumms = new StringBuffer(1024);
			StringBuffer sbValues = new StringBuffer(1024);

			for (int iColIdx = 0; iColIdx < colsName.size(); iColIdx++)
			{
				sbColumms.append(colsName.get(iColIdx)).append(",");
				sbValues.append("?,");
			}
			
			String strColumns = sbColumms.toString();
			sbColumms = null;
			strColumns = strColumns.substring(0, strColumns.length() - 1);

			String strValues = sbValues.toString();
			sbValues = null;
			strValues = strValues.substring(0, strValues.length() - 1);

			// The caller's column text is placed verbatim inside the parentheses, and the
			// placeholders come from the first record's key count.
			final String strPreSql = new StringBuilder("INSERT INTO ").append(destTableName).append("(").append(destColsName).append(") VALUES(")
					.append(strValues).append(")").toString();
			getJdbcTemplate().batchUpdate(strPreSql, new BatchPreparedStatementSetter()
			{
				public void setValues(PreparedStatement ps, int index) throws SQLException
				{
					Map<String, Object> record = orgRecordList.get(index);
					for (int iColIdx = 0; iColIdx < colsName.size(); iColIdx++)
					{
						ps.setObject(iColIdx + 1, record.get(colsName.get(iColIdx)));
					}
				}

				public int getBatchSize()
				{
					return orgRecordList.size();
				}
			});
		}
		catch (Exception ex)
		{
			logger.error(ex);
			throw new Exception(ex);
		}
	}

	/**
	 * 执行存储过程
	 * 
	 * @param procName
	 * @param paramList
	 * @return
	 * @throws Exception
	 */
	public String executeProc(String procName, List<Object> paramList,
			boolean bHaveRetValue, int nRetValueType) throws Exception
	{
		// Engine detection comes from the converter, and Oracle is checked first, then SQL Server,
		// then PostgreSQL.
		if (SmartCRMAppContext.getDbConvert().currentDBTypeOracle())
		{
			return executeProcByOracle(procName, paramList, bHaveRetValue,
					nRetValueType);
		}
		else if (SmartCRMAppContext.getDbConvert().currentDBTypeSQLServer())
		{
			return executeProcBySqlServer(procName, paramList, bHaveRetValue,
					nRetValueType);
		}
		else if (SmartCRMAppContext.getDbConvert().currentDBTypePostgresql())
		{
			return executeProcByPostgres(procName, paramList, bHaveRetValue,
					nRetValueType);
		}

		// On any other engine nothing is executed and the result is null, the same value a call
		// with no return value gives.
		return null;
	}

}

/*
 * Produces dialect-specific SQL fragments and statements for Oracle, SQL Server and PostgreSQL
 * from one configured type string. setDataBaseType must be called first. Every builder asks the
 * three currentDBType checks in the order Oracle, SQL Server, PostgreSQL and takes the first that
 * matches. With the default empty type, each builder falls through to its fallback: an empty
 * string, null or the input unchanged. String values placed inside SQL quotes go through
 * escapeLiteral, while column names, table names, conditions and expressions are appended as
 * given. getSqlForColumnUpdate reuses the column type getters, so changing a getter also changes
 * the ALTER statements it builds.
 */
package com.garvatia.acrm.commons.util;

import java.text.MessageFormat;

/**
 * 数据库相关转换
 */
public class DataBaseConvert {
	
    /**
     * Matched by substring, so any value containing "postgres", "sqlserver" or "oracle" selects
     * that dialect. It must not be null, since every check calls contains on it.
     */
    private String dataBaseType = "";

    /**
     * 当前使用的是postgresql数据库
     *
     * @return
     */
    public boolean currentDBTypePostgresql() {
        return dataBaseType.contains("postgres");
    }

    /**
     * 当前使用的是sqlserver数据库
     *
     * @return
     */
    public boolean currentDBTypeSQLServer() {
        return dataBaseType.contains("sqlserver");
    }

    /**
     * 当前使用的是oracle数据库
     *
     * @return
     */
    public boolean currentDBTypeOracle() {
        return dataBaseType.contains("oracle");
    }


    public void setDataBaseType(String dataBaseType) {
        this.dataBaseType = dataBaseType;
    }

    public String getDataBaseType() {
        return dataBaseType;
    }

    /**
     * 转换时间格式
     *
     * @param strDate yyyy-MM-dd [HH:mm:ss]
     * @return
     */
    public String convertDate(String strDate) {
        if (currentDBTypeOracle()) {
            // Input of up to 10 characters, the length of yyyy-MM-dd, gets the date-only mask.
            // Anything longer is read with the time mask, so a value with a time part must be in
            // HH:mm:ss form.
            if (strDate.length() <= 10) {
                return new StringBuilder("to_date('").append(escapeLiteral(strDate)).append("','YYYY-MM-DD')").toString();
            } else {
                return new StringBuilder("to_date('").append(escapeLiteral(strDate)).append("','YYYY-MM-DD HH24:MI:SS')").toString();
            }
        } else if (currentDBTypeSQLServer()) {
            // SQL Server receives a plain quoted literal and converts it itself.
            return new StringBuilder("'").append(escapeLiteral(strDate)).append("'").toString();
        } else if (currentDBTypePostgresql()) {
            if (strDate.length() <= 10) {
                // The cast drops the time zone that to_timestamp returns, leaving a plain
                // timestamp.
                return new StringBuilder("to_timestamp('").append(escapeLiteral(strDate)).append("','YYYY-MM-DD')::timestamp without time zone").toString();
            } else {
                return new StringBuilder("to_timestamp('").append(escapeLiteral(strDate)).append("','YYYY-MM-DD HH24:MI:SS')::timestamp without time zone").toString();
            }
        }

        return "";
    }

    /**
     * 数据类型转换成Long
     *
     * @param strFieldCode
     * @return
     */
    public String convertDataTypeToLong(String strFieldCode) {
        // strFieldCode is a column or expression rather than a value, so it is wrapped without
        // escaping. When no dialect matches it is returned untouched.
        if (currentDBTypeOracle()) {
            return new StringBuilder("TO_NUMBER(").append(strFieldCode).append(")").toString();
        } else if (currentDBTypeSQLServer()) {
            return new StringBuilder("CAST(").append(strFieldCode).append(" AS BIGINT)").toString();
        } else if (currentDBTypePostgresql()) {
            return new StringBuilder("cast(")
                    .append(strFieldCode)
                    .append(" as bigint)").toString();
        }

        return strFieldCode;
    }

    /**
     * 获取数据库字段类型转换成字符串的sql表达式
     *
     * @param strFieldCode 字段代码
     * @return sql语句
     */
    public String convertDataTypeToString(String strFieldCode) {

        // Same pattern as convertDataTypeToLong: the expression is wrapped unescaped and comes
        // back as is for an unknown dialect.
        if (currentDBTypeOracle()) {
            return new StringBuilder("to_char(").append(strFieldCode).append(")").toString();
        } else if (currentDBTypeSQLServer()) {
            return new StringBuilder("cast(")
                    .append(strFieldCode)
            	.append(" as varchar)").toString();
        } else if (currentDBTypePostgresql()) {
            return new StringBuilder("cast(")
                    .append(strFieldCode)
                    .append(" as varchar)").toString();
        }
        return strFieldCode;
    }

     
    /**
     * 字符串字段类型
     * @param encoding 编码
     * @return
     */
    public String getDataTypeForString(String encoding) {

        // Each type name starts with a space so it can follow a column name directly. Only
        // "utf-8", in any letter case, selects the national types on Oracle and SQL Server;
        // PostgreSQL ignores the encoding.
        if (currentDBTypeOracle()) {
            if("utf-8".equalsIgnoreCase(encoding)){
                return " nvarchar2";
            }
            return " varchar2";
        }else if(currentDBTypeSQLServer()){
        	if("utf-8".equalsIgnoreCase(encoding)){
	        	return " nvarchar";
	        }
	    	return " varchar";
        } else if (currentDBTypePostgresql()) {
            return " varchar";
        } else {
            return "";
        }
    }
    
    /**
     * 数值字段类型
     * @return
     */
    public String getDataTypeForNumber() {

        // No precision is added here; getSqlForColumnUpdate appends "(p,s)" after it.
        if (currentDBTypeOracle()) {
            return " NUMBER";
        } else if (currentDBTypeSQLServer()) {
            return " numeric";
        } else if (currentDBTypePostgresql()) {
            return " numeric";
        }
        return "";
    } 
    
    /**
     * 日期数据库字段类型
     * @return
     */
    public String getDataTypeForDate() { 

        if (currentDBTypeOracle()) {
            return " date";
        } else if(currentDBTypeSQLServer()){
        	return " date";
        } else if(currentDBTypePostgresql()){
            return " date";
        } else{
        	return "";
        }
    }
    
    /**
     * 日期时间数据库字段类型
     * @return
     */
    public String getDataTypeForDateTime() { 

        // SQL Server uses datetime where the other two dialects use timestamp.
        if (currentDBTypeOracle()) {
            return " timestamp";
        } else if(currentDBTypeSQLServer()){
        	return " datetime";
        } else if(currentDBTypePostgresql()){
            return " timestamp";
        } else{
        	return "";
        }
    }

    /**
     * 数值整型字段类型
     * @return
     */
    public String getDataTypeForInt() {

        if (currentDBTypeOracle()) {
            // On Oracle this holds at most four digits, so values up to 9999.
            return " number(4)";
        } else if(currentDBTypeSQLServer()){
        	return " int";
        } else if(currentDBTypePostgresql()){
            return " int4";
        } else{
        	return "";
        }
    }

    /**
     * 数值长整型字段类型。2^63-1
     * @return
     */
    public String getDataTypeForLong() {

        if (currentDBTypeOracle()) {
            // Nineteen digits are enough for 2^63-1 = 9223372036854775807, the largest Java long.
            return " number(19)";
        } else if(currentDBTypeSQLServer()){
        	return " bigint";
        }  else if(currentDBTypePostgresql()){
            return " int8";
        } else{
        	return "";
        }
    }

    /**
     * 取得指定表是否存在的sql描述
     *
     * @param strTableName 表名
     * @return 是否存在的sql
     */
    public String getSqlForTableIsExist(String strTableName) {
        String strSql = "";

        // Name case follows each catalog. Oracle's user_tables and PostgreSQL's pg_class store
        // unquoted names in upper and lower case, so "Customer" is looked up as CUSTOMER and
        // customer, while SQL Server matches it as given. The single result column OBJ_COUNT is 0
        // when the table is missing.
        if (currentDBTypeOracle()) {
            strSql = new StringBuilder("select  count(1) as OBJ_COUNT from user_tables where table_name='")
                    .append(escapeLiteral(strTableName.toUpperCase()))
                    .append("'").toString();
        } else if (currentDBTypeSQLServer()) {
            strSql = new StringBuilder("select count(1) as OBJ_COUNT" +
                    " from sysobjects where name = '")
                    .append(escapeLiteral(strTableName))
                    .append("'").toString();
        } else if (currentDBTypePostgresql()) {
            // On PostgreSQL only the public schema is searched.
            strSql = new StringBuilder("select count(1) as OBJ_COUNT  from pg_class where relname='")
                    .append(escapeLiteral(strTableName.toLowerCase()))
                    .append("' and relnamespace=(select oid from pg_namespace where nspname='public')").toString();
        }
        
        // Empty when no dialect matches.
        return strSql;
    }

    /**
     * 根据数据库类型 取得相应的分页查询sql描述
     *
     * @param strTableName
     * @param strOrderColumns
     * @param strLimits
     * @param nStartRow
     * @param nEndRow
     * @return
     */
    @Deprecated
    public String getSqlForQuery(String strTableName,
                                 String strOrderColumns, String strLimits,
                                 int nStartRow, int nEndRow) {
        // Oracle: the middle query caps ROWNUM at nEndRow and the outer query keeps RN above
        // nStartRow, so nStartRow=20 and nEndRow=30 return rows 21 to 30. strLimits is placed
        // right after WHERE, so it must be a complete condition.
        if (currentDBTypeOracle()) {
            String strInnerSql  = new StringBuilder("SELECT * FROM ").append(strTableName)
                    .append(" WHERE ").append(strLimits)
                    .append("  ORDER BY ").toString();
            if (strOrderColumns != null && strOrderColumns.length() > 0) {
                strInnerSql +=strOrderColumns;
            } else {
                // Without order columns the rows are sorted by ID, so the table needs an ID
                // column.
                strInnerSql +="ID";
            }
            StringBuffer sbSql = new StringBuffer(512);
            sbSql.append("SELECT A.*, ROWNUM RN FROM (");
            sbSql.append(strInnerSql);
            sbSql.append(") A WHERE ROWNUM <= ");
            sbSql.append(nEndRow);
            String strSecondSql = sbSql.toString();
            // The buffer is cleared and reused to wrap the middle query.
            sbSql.delete(0, sbSql.length());
            sbSql.append("SELECT * FROM (");
            sbSql.append(strSecondSql);
            sbSql.append(" )WHERE RN > ");
            sbSql.append(nStartRow);
            String searchSql = sbSql.toString();
            sbSql = null;

            return searchSql;
        } else if (currentDBTypeSQLServer()) {
            // SQL Server: TOP limits the inner set to nEndRow rows, which ROW_NUMBER numbers in
            // the same order. The outer filter then keeps ROWNUM in the range (nStartRow,
            // nEndRow].
            String strInnerSql = new StringBuilder("SELECT TOP ")
                    .append(nEndRow).append(" *,ROW_NUMBER() OVER(ORDER BY ").toString();

            if (strOrderColumns != null && strOrderColumns.length() > 0) {
                strInnerSql +=strOrderColumns;
            } else {
            	strInnerSql +="ID";
            }

            strInnerSql += ") AS ROWNUM FROM "+strTableName+" WHERE "+strLimits;

            String strQuerySql  = new StringBuilder("SELECT * FROM (").append(strInnerSql)
                    .append(") AS  MYTABLE WHERE ROWNUM>")
                    .append(nStartRow).append(" AND ROWNUM<=").append(nEndRow).toString();

            return strQuerySql;
        } else if (currentDBTypePostgresql()) {
            // This overload returns null for PostgreSQL, as it does for an unknown dialect.
            return null;
        }
        return null;
    }

    /**
     * 默认显示所有列
     * @param strShowColumns
     * @param strTableName
     * @param strLimits
     * @param strOrderColumns
     * @param nStartRow
     * @param nEndRow
     * @return
     */
    public String getSqlForQuery(String strShowColumns,String strTableName,String strLimits,String strOrderColumns,
                                 int nStartRow, int nEndRow) {
        // Each branch selects strShowColumns, or all columns when it is empty, and orders by
        // strOrderColumns or ID. It then keeps the rows after nStartRow up to and including
        // nEndRow. strLimits must not be null, since it is trimmed.
        if (currentDBTypeOracle()) {
            String strInnerSql  = "SELECT ";
            if(strShowColumns!=null && strShowColumns.length()>0){
                strInnerSql +=strShowColumns;
            }else{
                strInnerSql +="*";
            }
            strInnerSql+=" FROM ";
            strInnerSql+=strTableName;

            strLimits=strLimits.trim();
            if(strLimits.length()>0){
                // A leading OR or AND left over from joining conditions is removed, so "AND
                // status=1" becomes "status=1". The \b keeps a column such as "orders" intact, and
                // (?s) lets the condition span lines. Only all-lower or all-upper keywords are
                // stripped.
                if(strLimits.matches("(?s)(or|OR)\\b.*")){
                    strLimits=strLimits.substring(2).trim();
                }else if(strLimits.matches("(?s)(and|AND)\\b.*")){
                    strLimits=strLimits.substring(3).trim();
                }
                strInnerSql+=" WHERE ";
                strInnerSql+=strLimits;
            }
            // Sorting gets its own layer because Oracle assigns ROWNUM before an ORDER BY at the
            // same level. Numbering the already sorted rows makes RN follow the sort order.
            String strSecondSql="SELECT A.* FROM (";
            strSecondSql+=strInnerSql;
            strSecondSql+=")A ORDER BY ";
            if (strOrderColumns != null && strOrderColumns.length() > 0) {
                strSecondSql+=strOrderColumns;
            } else {
                strSecondSql+="ID";
            }
            String strThirdSql="SELECT MYTABLE.*,ROWNUM RN FROM(";
            strThirdSql+=strSecondSql;
            strThirdSql+=")MYTABLE";

            // The filter is RN>nStartRow AND RN<=nEndRow, so 0 and 10 return the first ten rows.
            String strQuerySql  = new StringBuilder("SELECT * FROM (").append(strThirdSql)
                    .append(")WHERE RN>")
                    .append(nStartRow).append(" AND RN<=").append(nEndRow).toString();

            return strQuerySql;
        } else if (currentDBTypeSQLServer()) {
            String strInnerSql  = "SELECT ";
            if(strShowColumns!=null && strShowColumns.length()>0){
                strInnerSql +=strShowColumns;
            }else{
                strInnerSql +=" * ";
            }
            strInnerSql+=" FROM ";
            strInnerSql+=strTableName;

            strLimits=strLimits.trim();
            if(strLimits.length()>0){
                if(strLimits.matches("(?s)(or|OR)\\b.*")){
                    strLimits=strLimits.substring(2).trim();
                }else if(strLimits.matches("(?s)(and|AND)\\b.*")){
                    strLimits=strLimits.substring(3).trim();
                }
                strInnerSql+=" WHERE ";
                strInnerSql+=strLimits;
            }

            // ROW_NUMBER runs over the filtered subquery aliased A, so the order columns must be
            // columns of that subquery's result.
            String strSecondInnerSql="SELECT A.*,ROW_NUMBER() OVER(ORDER BY ";

            if (strOrderColumns != null && strOrderColumns.length() > 0) {
            	strSecondInnerSql +=strOrderColumns;
            } else {
            	strSecondInnerSql +="ID";
            }

            strSecondInnerSql += ") AS ROWNUM FROM (";
            strSecondInnerSql += strInnerSql;
            strSecondInnerSql += ") AS A";

            String strQuerySql  = new StringBuilder("SELECT * FROM (").append(strSecondInnerSql)
                    .append(") AS  MYTABLE WHERE ROWNUM>")
                    .append(nStartRow).append(" AND ROWNUM<=").append(nEndRow).toString();

            return strQuerySql;
        } else if(currentDBTypePostgresql()){
            StringBuilder searchSQL =new StringBuilder("SELECT ");
            if(strShowColumns!=null && strShowColumns.length()>0){
                searchSQL.append(strShowColumns);
            }else{
                searchSQL.append("*");
            }
            searchSQL.append(new StringBuilder(" FROM ").append(strTableName).toString());

            strLimits=strLimits.trim();
            if(strLimits.length()>0){
                if(strLimits.matches("(?s)(or|OR)\\b.*")){
                    strLimits=strLimits.substring(2).trim();
                }else if(strLimits.matches("(?s)(and|AND)\\b.*")){
                    strLimits=strLimits.substring(3).trim();
                }
                searchSQL.append(new StringBuilder(" WHERE ").append(strLimits).toString());
            }
            searchSQL.append(" ORDER BY ");
            if (strOrderColumns != null && strOrderColumns.length() > 0) {
                searchSQL.append(strOrderColumns);
            } else {
                searchSQL.append("ID");
            }
            // LIMIT is the page size nEndRow - nStartRow and OFFSET skips nStartRow rows. For
            // example, 20 and 30 give LIMIT 10 OFFSET 20, rows 21 to 30, matching the other
            // dialects.
            searchSQL.append(new StringBuilder(" LIMIT ").append(nEndRow - nStartRow).append(" OFFSET ").append(nStartRow).toString());
            return searchSQL.toString();
        }
        // Null when no dialect matches.
        return null;
    }

    /**
     * 查询表列信息。
     * @param tableCode 表名
     * @param columnCode 列名
     * @return
     */
    public String getSqlForColumn(String tableCode, String columnCode) {

        // Each dialect returns the column name, type and length as COLUMN_NAME, COLUMN_TYPE and
        // COLUMN_LEN, in lower case on PostgreSQL. A null columnCode returns every column of the
        // table. Names are case-folded as in getSqlForTableIsExist.
        if (currentDBTypeOracle()) {
            StringBuffer sbSql = new StringBuffer(256);
            sbSql.append("SELECT u.COLUMN_NAME,u.DATA_TYPE as COLUMN_TYPE,u.DATA_LENGTH as COLUMN_LEN FROM USER_TAB_COLS u");
            sbSql.append(" WHERE u.TABLE_NAME = '");
            sbSql.append(escapeLiteral(tableCode.toUpperCase()));
            sbSql.append("'");
            if (columnCode != null) {
                sbSql.append(" and  u.COLUMN_NAME='");
                sbSql.append(escapeLiteral(columnCode.toUpperCase()));
                sbSql.append("'");
            }
            String strSql = sbSql.toString();
            sbSql = null;

            return strSql;
        } else if (currentDBTypeSQLServer()) {
            StringBuffer sbSql = new StringBuffer(256);
            sbSql.append("SELECT col.name as COLUMN_NAME,coltype.name as COLUMN_TYPE,col.prec as COLUMN_LEN from syscolumns as col  left outer join  systypes as coltype on col.xtype=coltype.xtype where col.id=(select id from sysobjects where name='");
            sbSql.append(escapeLiteral(tableCode));

            sbSql.append("')");
            if (columnCode != null) {
                sbSql.append(" and col.name='")
                        .append(escapeLiteral(columnCode))
                        .append("'");
            }
            
            // systypes is joined on xtype, which sysname shares with nvarchar. Dropping rows typed
            // sysname keeps one row per nvarchar column.
            sbSql.append("and coltype.name<>'sysname'");

            String strSql = sbSql.toString();
            sbSql = null;

            return strSql;
        } else if (currentDBTypePostgresql()) {        	
            // The length column depends on the type: numeric precision for integer, maximum length
            // for character types, and fractional-second precision for timestamps. Any other type
            // gets 1.
            return new StringBuilder("select column_name,data_type as column_type,")
                    .append("case data_type ")
                    .append("when 'integer' then numeric_precision ")
                    .append("when 'character' then character_maximum_length ")
                    .append("when 'character varying' then character_maximum_length ")
                    .append("when 'timestamp without time zone' then datetime_precision ")
                    .append("else 1 end as column_len ")
                    .append("from information_schema.columns ")
                    .append(new StringBuilder("where table_name='").append(escapeLiteral(tableCode.toLowerCase())).append("' and table_schema='public' ").toString())
                    .append(columnCode == null ? "" : (new StringBuilder(" and column_name='").append(escapeLiteral(columnCode.toLowerCase())).append("'").toString())).toString();
        }

        return "";
    }

    /**
     * 取得从指定时间到当前时间相隔天数的sql表达式
     * @param startTime 起始时间表达式
     * @return
     */
    public String getSqlForDual(String startTime) {
        // startTime is an SQL expression inserted as given, not a quoted value, and each form
        // yields a day count from it to the current time. The Oracle form is a scalar subquery on
        // dual so it can sit inside a larger select.
        if (currentDBTypeOracle()) {
            return new StringBuilder("(select floor(sysdate - to_date(")
	                            .append(startTime)
	                            .append(")) from dual)").toString();
        } else if (currentDBTypeSQLServer()) {
            return new StringBuilder("DATEDIFF(day,").append(startTime).append(",getdate())").toString();
		} else if (currentDBTypePostgresql()){
			return new StringBuilder("date_part('day',current_timestamp - (").append(startTime).append("))").toString();
		} else {
            return "";
        }
    }

    /**
     * 修改表列
     * @param tableCode
     * @param columnCode
     * @param dataType
     * @param maxLen
     * @param decimalLen
     * @return
     */
    public String getSqlForColumnUpdate(String tableCode, String columnCode,String dataType, int maxLen, int decimalLen) {

        // Oracle: names are upper-cased, and text columns are always nvarchar2 because "utf-8" is
        // passed. Only "number", "text" and "datetime" add a type; any other dataType leaves the
        // statement ending at the column name.
        if (currentDBTypeOracle()) {
            StringBuffer sbSql = new StringBuffer(128);
            sbSql.append("ALTER TABLE ");
            sbSql.append(tableCode.toUpperCase());
            sbSql.append(" MODIFY  ");
            sbSql.append(new StringBuilder(columnCode .toUpperCase()).append(" ").toString());

            if ("number".equals(dataType)) {
                // maxLen and decimalLen become precision and scale, so 10 and 2 give "
                // NUMBER(10,2)".
                sbSql.append(getDataTypeForNumber()).append("(").append(maxLen).append(",").append(decimalLen).append(")");
            } else if ("text".equals(dataType)) {
                if (maxLen > 0) {
                    sbSql.append(getDataTypeForString("utf-8")).append("(").append(maxLen).append(")");
                } else {
                    // A maxLen of zero or less falls back to 128 characters.
                    sbSql.append(getDataTypeForString("utf-8")).append("(128)");
                }
            } else if ("datetime".equals(dataType)) {
                    sbSql.append(getDataTypeForDateTime());            	
            }

            String strSql = sbSql.toString();
            sbSql = null;
            return strSql;
        } else if (currentDBTypeSQLServer()) {
            // SQL Server passes an empty encoding, so text columns become varchar, and names keep
            // their case.
            StringBuffer sbSql = new StringBuffer(128);
            sbSql.append("ALTER TABLE ");
            sbSql.append(tableCode);
            sbSql.append(" ALTER COLUMN  ");
            sbSql.append(new StringBuilder(String.valueOf(columnCode)).append(" ").toString());

            if ("number".equals(dataType)) {
                sbSql.append(getDataTypeForNumber()).append("(").append(maxLen).append(",").append(decimalLen).append(")");
            } else if ("text".equals(dataType)) {
                if (maxLen > 0) {
                    sbSql.append(getDataTypeForString("")).append("(").append(maxLen).append(")");
                } else {
                    sbSql.append(getDataTypeForString("")).append("(128)");
                }
            }  else if ("datetime".equals(dataType)) {
                sbSql.append(getDataTypeForDateTime());
            }
            String strSql = sbSql.toString();
            sbSql = null;
            return strSql;
		} else if (currentDBTypePostgresql()) {
            StringBuffer sbSql = new StringBuffer(128);
            sbSql.append("ALTER TABLE ");
            sbSql.append(tableCode);
            sbSql.append(" ALTER COLUMN  ");
            // PostgreSQL needs TYPE between the column and its new type; the getters' leading
            // space separates the two.
            sbSql.append(new StringBuilder(String.valueOf(columnCode)).append(" TYPE").toString());
            if ("number".equals(dataType)) {
                sbSql.append(getDataTypeForNumber()).append("(").append(maxLen).append(",").append(decimalLen).append(")");
            } else if ("text".equals(dataType)) {
                if (maxLen > 0) {
                    sbSql.append(getDataTypeForString("")).append("(").append(maxLen).append(")");
                } else {
                    sbSql.append(getDataTypeForString("")).append("(128)");
                }
            }  else if ("datetime".equals(dataType)) {
                sbSql.append(getDataTypeForDateTime());
            }
            String strSql = sbSql.toString();
            sbSql = null;
            return strSql;

		} else {
            return "";
        }
    }

    /**
     * 查找字符串位置函数
     * @param columnCode 被查找的列名、字符串函数等
     * @param strSearched 要查找的字符串
     * @return
     */
    public String getFindFun(String columnCode,String strSearched) {
        // Only strSearched is quoted, and the column expression goes in raw. The argument order
        // differs per dialect, but all three return a 1-based position, or 0 when the text is not
        // found. The result is empty when no dialect matches.
        String strRet = "";
        
        if (currentDBTypeOracle()){
            strRet = new StringBuilder("INSTR(").append(columnCode)
		            					.append(",'").append(escapeLiteral(strSearched))
		                    			.append("',1,1)").toString();
        } else if (currentDBTypeSQLServer()){
            strRet = new StringBuilder("CHARINDEX('").append(escapeLiteral(strSearched))
		            					.append("',").append(columnCode)
		            					.append(")").toString();
        } else if (currentDBTypePostgresql()){
            strRet = new StringBuilder("POSITION('").append(escapeLiteral(strSearched))
		            					.append("' IN ").append(columnCode)
		            					.append(")").toString();
        }
        return strRet;
    }

    /**
     * Doubles each single quote so the value stays inside its SQL literal, so it's becomes it''s.
     * Null is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
	@Override
	public String toString() {
		// MessageFormat gives single quotes special meaning, but this pattern has none. The output
		// is the type in double quotes followed by a full-width colon.
		return MessageFormat.format("\"{0}\"：", dataBaseType);
	}

}

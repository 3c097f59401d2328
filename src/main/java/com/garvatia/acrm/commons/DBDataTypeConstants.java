/*
 * Column type names for SQL Server, Oracle and PostgreSQL, kept as the lowercase strings each
 * database uses for its types. Each value is plain text, so a match needs the exact spelling,
 * spaces and any precision suffix.
 */
package com.garvatia.acrm.commons;

/**
 * -------------------------------------------------------------------------<br>
 * 描述: 数据库数据类型常量定义<br>
 * <br>
 */
public interface DBDataTypeConstants {
    
	/**
	 * SQLServer 数据类型
	 */
	public static final String  SQLSERVER_sql_variant   = "sql_variant";    
    /**
     * SQL Server type names are single lowercase words.
     */
    public static final String  SQLSERVER_varbinary     = "varbinary";    
    public static final String  SQLSERVER_uniqueidentifier     = "uniqueidentifier";    
    public static final String  SQLSERVER_binary     = "binary";    
    public static final String  SQLSERVER_sysname     = "sysname";    
    public static final String  SQLSERVER_bit     = "bit";    
    public static final String  SQLSERVER_datetime     = "datetime";    
    public static final String  SQLSERVER_int     = "int";    
    public static final String  SQLSERVER_decimal     = "decimal";    
    public static final String  SQLSERVER_smallint     = "smallint";    
    public static final String  SQLSERVER_tinyint     = "tinyint";    
    public static final String  SQLSERVER_bigint     = "bigint";    
    public static final String  SQLSERVER_nvarchar     = "nvarchar";    
    public static final String  SQLSERVER_nchar     = "nchar";    
    public static final String  SQLSERVER_char     = "char";
    public static final String  SQLSERVER_varchar  = "varchar";

	/**
	 * Oracle 数据类型
	 */
	public static final String  ORACLE_long_datetime   = "timestamp(6)";    //长日期类型
    /**
     * ORACLE_long_datetime is "timestamp(6)", so a type name carrying that precision does not
     * equal ORACLE_datetime.
     */
    public static final String  ORACLE_datetime   = "timestamp";    //日期类型
    public static final String  ORACLE_date       = "date";    //日期类型
    /**
     * ORACLE_int has the same value as SQLSERVER_int, so the text "int" alone does not show which
     * database it came from.
     */
    public static final String  ORACLE_int        = "int";    //整型类型
    public static final String  ORACLE_number     = "number";    //数值类型
    public static final String  ORACLE_varchar    = "varchar";    //历史类型-可物理存储字节长度
    public static final String  ORACLE_nvarchar2  = "nvarchar2";    //字符类型（可变长度）
    public static final String  ORACLE_nchar      = "nchar";    //字符类型（固定长度）
    public static final String  ORACLE_char       = "char";    //字符类型（固定长度）
    public static final String  ORACLE_varchar2   = "varchar2";    //字符类型（逻辑存储字符长度）
    
    /**
	 * PostgreSql 数据类型
	 */
	public static final String  POSTGRESQL_int       = "integer";    //标准32位整型类型
	/**
	 * PostgreSQL uses longer names: its 32-bit integer is "integer", not "int".
	 */
	public static final String  POSTGRESQL_smallint  = "smallint";    //标准16位整型类型
	public static final String  POSTGRESQL_bigint    = "bigint";    //标准64位整型类型
	public static final String  POSTGRESQL_numeric   = "numeric";    //数值果类型
	public static final String  POSTGRESQL_char      = "character"; //字符型（前部不空格，尾部空格），必须指定精度
	/**
	 * Contains a space, so it never equals the shorter "varchar" names above.
	 */
	public static final String  POSTGRESQL_varchar   = "character varying"; //变长字符型，（前部、尾部不空格），必须指定精度
    /**
     * The two PostgreSQL timestamp names differ only in "without" and "with".
     */
    public static final String  POSTGRESQL_datetime  = "timestamp without time zone";    //日期时间型，没有指定时区
    public static final String  POSTGRESQL_datetime_  = "timestamp with time zone";   //日期时间型，带有时区
    public static final String  POSTGRESQL_date      = "date";    //日期型类型
        
}

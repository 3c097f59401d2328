package com.garvatia.acrm.commons.jdbc;

import com.garvatia.acrm.commons.Pager;

import java.util.List;
import java.util.Map;

/**
 * Table names, column names and where conditions are all passed as plain strings. Only
 * selectForList(sql, paramObjects) takes its values as a separate parameter list. Every method
 * except getColumnsValue declares Exception, so callers must handle failures from any of them. The
 * overloads that take a columnTypeMap keep in it the column types they look up, so later calls
 * skip the lookup, and the shorter overloads take no such map. saveHistRecord is meant for tables
 * that keep a history table, and the action mode, type and user are passed alongside the columns
 * to change.
 */
public interface IJDBCService {

	/**
	 * 获取指定表中的字段值并把自动加上前缀{prefix}
	 * @param tableName 表名
	 * @param columns 预取值
	 * @param where  where条件
	 */ 
	public void getColumnsValue(String tableName, Map<String, String> columns, String where);
	
	/**
	 * 往表中插入一条记录信息，并增加可选其他字段信息
	 * @param tableName 表名
	 * @param record 插入参数
	 */ 
	public void addRecord(String tableName, Map<String, String> record, Map<String, String> columnTypeMap) throws Exception;
	
	
	/**
	 * 修改表中的记录信息
	 * @param tableName 表名
	 * @param modifyColumns 修改的字段
	 * @param where  查询条件
	 */  
	public int updateRecord(String tableName, Map<String, String> modifyColumns, String where, Map<String, String> columnTypeMap) throws Exception;
	

	
	/**
	 * 往表中插入一条记录信息，并增加可选其他字段信息(适用于有历史表的删除、修改操作)
	 * @param tableName 表名
	 * @param modifyColumns 修改的字段
	 */  
	public void saveHistRecord(String tableName, Map<String, String> modifyColumns, String actionMode, String actionType, String actionBy, Map<String, String> columnTypeMap) throws Exception;

	
	
	/**
	 * 批量插入多行记录
	 * @param tableName 表名
	 * @param records 插入的记录
	 */  
	public void addRecordList(String tableName, List<Map<String, String>> records) throws Exception;
	
	/**
	 * 往表中插入一条记录信息
	 * @param tableName 表名
	 * @param record 插入参数
	 */ 
	public void addRecord(String tableName, Map<String, String> record) throws Exception;

	/**
	 * 修改表中的记录信息
	 * @param tableName 表名
	 * @param modifyColumns 修改的字段
	 * @param where  where条件
	 */  
	public int updateRecord(String tableName, Map<String, String> modifyColumns, String where) throws Exception;
	
	/**
	 * 往表中插入一条记录信息(适用于有历史表的删除、修改操作)
	 * @param tableName 主表表名
	 * @param modifyColumns 修改的字段
	 */  
	public void saveHistRecord(String tableName, Map<String, String> modifyColumns, String actionMode, String actionType, String actionBy) throws Exception;
	
	/**
	 * 判断表是否存在
	 * @param tableName 表名
	 */  
	public boolean isTableExist(String tableName) throws Exception;

	/**
	 * 删除表
	 * @param tableName 表名
	 */  
	public void dropTable(String tableName) throws Exception;
	
	/**
	 * 新增表的字段
	 * @param tableName 表名
	 * @param columnName 字段名
	 * @param columnType 字段类型
	 */  
	public void addColumn(String tableName, String columnName, String columnType, int maxLen, int decimalLen) throws Exception;
	
	/**
	 * 修改表的字段
	 * @param tableName 表名
	 * @param columnName 字段名
	 * @param columnType 字段类型
	 */  
	public void updateColumn(String tableName, String columnName, String columnType, int maxLen, int decimalLen) throws Exception;
	
	/**
	 * 删除表中单个字段
	 * @param tableName 表名
	 * @param columnName 字段名
	 */  
	public void deleteColumn(String tableName, String columnName) throws Exception;
	
	/**
	 * 查询表的字段长度
	 * @param tableName 表名
	 * @param columnName 字段名
	 */  
	public int getColumnLen(String tableName, String columnName) throws Exception;
	
	/**
	 * 查询表的字段类型
	 * @param tableName 表名
	 * @param columnName 字段名
	 */  
	public String getColumnType(String tableName, String columnName) throws Exception;
	
	/**
	 * 查询表中的所有字段名，并按序列组装成列表
	 * @param tableName 表名
	 * @return List<String> 所有表字段名列表
	 */ 
	public List<String> getColumnNames(String tableName) throws Exception;
	
	/**
	 * 增加外键
	 * @param foreignTable 从表名
	 * @param foreignColumn 从表键
	 * @param primaryTable 主表名
	 * @param primaryColumn 主表键
	 */  
	public void addForeignKey(String foreignTable, String foreignColumn, String primaryTable, String primaryColumn, boolean deleteCascade , boolean updateCascade) throws Exception;
	
	/**
	 * 查询方法
	 * @param sql  查询参数
	 * @return List<Map<String, Object>>
	 */   
	public List<Map<String, Object>> selectForList(String sql) throws Exception;
	
	/**
	 * 查询方法（带参数列表）
	 * @param sql  查询SQL
	 * @param paramObjects 参数列表
	 * @return List<Map<String, Object>>
	 */  
	public List<Map<String, Object>> selectForList(String sql, List<Object> paramObjects) throws Exception;
	
	/**
	 * 查询方法（带排序、分页）
	 * @param tableName 表名
	 * @param columns 查询字段
	 * @param where where条件
	 * @param orderBy 排序
	 * @param pager 分页
	 * @return List<Map<String, Object>>
	 */  
	public List<Map<String, Object>> selectForList(String columns, String tableName, String orderBy, String where, Pager pager) throws Exception;
	
	
	/**
	 * 查询方法（带分页）
	 * @param tableName 表名
	 * @param orderBy 排序
	 * @param where where条件
	 * @param pager 分页
	 * @return List<Map<String, Object>>
	 */  
	public List<Map<String, Object>> selectForList(String tableName, String orderBy, String where, Pager pager) throws Exception;
	
	
	
	/**
	 * 执行SQL，并返回影响行数
	 * @param sql  执行SQL
	 * @return 影响行数
	 */  
	public int executeSQL(String sql) throws Exception;
	
	
	/**
	 * 存储过程的执行
	 * @param procName  存储过程名
	 * @param params  参数列表
	 * @return 执行结果
	 */  
	public String executeProc(String procName, List<Object> params, boolean hasReturn, int returnType) throws Exception;
	
	
	
	/**
	 * 批量执行SQL
	 * @param sqls  执行SQL
	 */  
	public int[] addBatched(String[] sqls) throws Exception;
	
	
	
	/**
	 * 批量插入
	 * @param tableName  表名
	 * @param records  插入的记录
	 */ 
	public void addBatched(String tableName, List<Map<String, Object>> records) throws Exception;
	
	/**
	 * This is the only batch overload that names the target columns alongside the records, in the
	 * order of the first record's keys. Each map in the list is one record of column values. The
	 * other overloads take either raw statements or a table name alone.
	 */
	public void addBatched(String tableName, String columns, List<Map<String, Object>> records) throws Exception;
	
}

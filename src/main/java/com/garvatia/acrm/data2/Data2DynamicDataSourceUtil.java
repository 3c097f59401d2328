/*
 * Creates, replaces and removes per-configuration connection pools and JdbcTemplates as beans in
 * the Spring application context, and runs simple SELECT, INSERT and UPDATE statements through
 * them. An import-source or export-destination bean is turned into connection details and a
 * one-entry map keyed by a prefixed config id. That key names a "dataSource-" pool bean and a
 * "jdbcTemplate-" bean. Registration sets up the pool before the template, because the template is
 * pointed at the pool by name. The query and write methods fetch the template by id and register
 * it if it is absent, so all shared state lives in the application context.
 */
package com.garvatia.acrm.data2;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.JDBCService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.data2.dexport.models.beans.Data2ExportDestDBBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportConfigBean;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ImportSourceDBBean;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.ChildBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 创建(或注销)自定义动态数据源
 * 动态数据源会自动注册到Spring容器(SpringContextUtil.getApplicationContext())中
 */
public class Data2DynamicDataSourceUtil {
	private static Logger logger = Logger.getLogger(Data2DynamicDataSourceUtil.class);	
	
	/**
	 * Read once when the class is loaded, so the Spring context must already be available through
	 * SpringContextUtil before this class is first used.
	 */
	private static ApplicationContext app = SpringContextUtil.getApplicationContext();	
	
	/**
	 * 获得数据源下JdbcTemplate的BeanName
	 * @return
	 */
	private static String getJdbcTemplateBeanName(String id) {
		// With the key "dimport-100" this yields "jdbcTemplate-dimport-100"; the same key gives
		// the pool name below, which ties each template to its own pool.
		return "jdbcTemplate-" + id;
	}
	
	/**
	 * 获得数据源BeanName
	 * @return
	 */
	private static String getDataSourceBeanName(String id) {
		return "dataSource-" + id;
	}
	
	/**
	 * Connection details for one pool; driverClassName and connUrl stay null when the database
	 * type is not recognised.
	 */
	private static class DataSourceInfo {
		public String connUrl;
		public String userName;
		public String password;
		public String driverClassName;
	}

	/**
	 * 格式化数据库连接信息
	 * @param bean
	 * @return
	 * @throws IOException
	 */
	private static DataSourceInfo getDataSourceInfo(Data2ImportSourceDBBean bean) throws IOException {
		String driverClassName = null;
		String connUrl = null;
		if("sqlserver".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			connUrl = String.format("jdbc:sqlserver://%s:%s;DatabaseName=%s", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		} else if("oracle".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "oracle.jdbc.driver.OracleDriver";
			// Oracle uses the host:port:name thin form, so the database name is used as a SID
			// here.
			connUrl = String.format("jdbc:oracle:thin:@%s:%s:%s", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		} else if("postgresql".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "org.postgresql.Driver";
			connUrl = String.format("jdbc:postgresql://%s:%s/%s?useUnicode=true&amp;characterEncoding=utf8", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		}
		DataSourceInfo dataSourceInfo = new DataSourceInfo();
		dataSourceInfo.connUrl = connUrl;
		dataSourceInfo.userName = bean.getDbUser();
		dataSourceInfo.password = bean.getDbPass();
		dataSourceInfo.driverClassName = driverClassName;
		return dataSourceInfo;
	}

	/**
	 * 格式化数据库连接信息
	 * @param bean
	 * @return
	 * @throws IOException
	 */	
	private static DataSourceInfo getDataSourceInfo(Data2ExportDestDBBean bean) throws IOException {
		// Builds the same driver and URL as the import-source overload, reading the same fields
		// from an export-destination bean.
		String driverClassName = null;
		String connUrl = null;
		if("sqlserver".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			connUrl = String.format("jdbc:sqlserver://%s:%s;DatabaseName=%s", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		} else if("oracle".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "oracle.jdbc.driver.OracleDriver";
			connUrl = String.format("jdbc:oracle:thin:@%s:%s:%s", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		} else if("postgresql".equalsIgnoreCase(bean.getDbType())) {
			driverClassName = "org.postgresql.Driver";
			connUrl = String.format("jdbc:postgresql://%s:%s/%s?useUnicode=true&amp;characterEncoding=utf8", bean.getDbIP(), bean.getDbPort(), bean.getDbName());
		}
		
		DataSourceInfo dataSourceInfo = new DataSourceInfo();
		dataSourceInfo.connUrl = connUrl;
		dataSourceInfo.userName = bean.getDbUser();
		dataSourceInfo.password = bean.getDbPass();
		dataSourceInfo.driverClassName = driverClassName;
		return dataSourceInfo;
	}	
	
	/**
	 * 向系统容器中注册数据源
	 * @param mapDataSource 数据源ID与数据库连接信息
	 * @throws Exception
	 */
	private static void regDynamicDataSourceBean(Map<String, DataSourceInfo> mapDataSource) throws Exception {
		// Order matters: the template step looks up the pool bean by name and would fail if the
		// pool were not registered first.
		saveOrUpdateDataSourceToApp(mapDataSource);
		saveOrUpdateJdbcTemplateToApp(mapDataSource);
	}	

	/**
	 * 向系统容器中增加或更改数据源
	 * @param mapDataSource 数据源ID与数据库连接信息
	 * @throws Exception
	 */
	private static void saveOrUpdateDataSourceToApp(Map<String, DataSourceInfo> mapDataSource) throws Exception {
        // Requires the context's bean factory to be a DefaultListableBeanFactory, or the cast
        // throws ClassCastException.
        DefaultListableBeanFactory acf = (DefaultListableBeanFactory) app.getAutowireCapableBeanFactory();	
		
		Iterator<String> iter = mapDataSource.keySet().iterator();
		while(iter.hasNext()) {
			String id = iter.next();
			String beanKey = getDataSourceBeanName(id);
			BasicDataSource cpds = null;
			
	        if(app.containsBean(beanKey)) {
	        	cpds = (BasicDataSource) app.getBean(beanKey);
	        }
			if(cpds == null) {
				logger.warn("数据源:" + beanKey + "不存在,重新创建数据源!");
		        // The new definition inherits everything from the context's "dataSource"
		        // definition, which must produce a BasicDataSource for the cast on the next lines
		        // to work.
		        BeanDefinition beanDefinition = new ChildBeanDefinition("dataSource");				
		        acf.registerBeanDefinition(beanKey, beanDefinition);
				cpds = (BasicDataSource) app.getBean(beanKey);
			} else {
				cpds.close(); // a closed BasicDataSource (dbcp 1.4) never reopens: register a fresh one
				// The old definition is removed before a new one is registered under the same
				// name, so getBean returns a new, unused pool instead of the closed one.
				acf.removeBeanDefinition(beanKey);
				acf.registerBeanDefinition(beanKey, new ChildBeanDefinition("dataSource"));
				cpds = (BasicDataSource) app.getBean(beanKey);
			}
			
			DataSourceInfo dataSource = mapDataSource.get(id);
			// Properties are set after the bean is obtained; BasicDataSource builds its pool only
			// when the first connection is requested, so these values apply to it.
			cpds.setDriverClassName(dataSource.driverClassName);
			cpds.setUrl(dataSource.connUrl);
			cpds.setUsername(dataSource.userName);
			cpds.setPassword(dataSource.password);
		}
	}
	
	/**
	 * 向系统容器中增加或更改JdbcTemplate
	 * @param mapDataSource 数据源ID与数据库连接信息
	 * @throws Exception
	 */
	private static void saveOrUpdateJdbcTemplateToApp(Map<String, DataSourceInfo> mapDataSource) throws Exception {
        DefaultListableBeanFactory acf = (DefaultListableBeanFactory) app.getAutowireCapableBeanFactory();	
		
		Iterator<String> iter = mapDataSource.keySet().iterator();
		while(iter.hasNext()) {
			String id = iter.next();
			String beanKey = getDataSourceBeanName(id);
			String beanJdbcTemplate = getJdbcTemplateBeanName(id);
			JdbcTemplate jdbcTemplate = null;
			
	        // An existing template is reused rather than replaced; only its data source is swapped
	        // below.
	        if(app.containsBean(beanJdbcTemplate)) {
	        	jdbcTemplate = (JdbcTemplate) app.getBean(beanJdbcTemplate);
	        }
			if(jdbcTemplate == null) {
		        // Inherits from the context's "jdbcTemplate" definition, which must produce a
		        // JdbcTemplate.
		        BeanDefinition beanDefinition = new ChildBeanDefinition("jdbcTemplate");				
		        acf.registerBeanDefinition(beanJdbcTemplate, beanDefinition);
				jdbcTemplate = (JdbcTemplate) app.getBean(beanJdbcTemplate);
			} 
			
			// Points the template at the pool registered for the same id, which may be a freshly
			// created pool after re-registration.
			jdbcTemplate.setDataSource(app.getBean(beanKey, DataSource.class));
		}
	}	
	
	/**
	 * 移除自定义动态数据源
	 * @param mapDataSource 数据源ID与数据库连接信息
	 * @throws Exception
	 */
	private static void removeDynamicDataSourceBean(Map<String, DataSourceInfo> mapDataSource) throws Exception {
        // Removes both bean definitions for each id; a name that is not in the context is skipped,
        // so removing twice does nothing further.
        DefaultListableBeanFactory acf = (DefaultListableBeanFactory) app.getAutowireCapableBeanFactory();		
		Iterator<String> iter = mapDataSource.keySet().iterator();
		while(iter.hasNext()) {
			String id = iter.next();
			String beanKey = getDataSourceBeanName(id);
			String beanJdbcTemplate = getJdbcTemplateBeanName(id);
			
	        if(app.containsBean(beanKey)) {
	            acf.removeBeanDefinition(beanKey);
	        }
	        
	        if(app.containsBean(beanJdbcTemplate)) {
	            acf.removeBeanDefinition(beanJdbcTemplate);        
	        }
		}
	}
	
	/**
	 * Looks up only and never registers; returns null when the template bean is absent or the map
	 * is empty.
	 */
	private static JdbcTemplate getDynamicJdbcTemplate(Map<String, DataSourceInfo> mapDataSource) throws Exception {		
		Iterator<String> iter = mapDataSource.keySet().iterator();
		// Only the first entry is read; the maps built by getMapDataSourceInfo hold exactly one
		// entry.
		if(iter.hasNext()) {
			String id = iter.next();
			String beanJdbcTemplate = getJdbcTemplateBeanName(id);
			JdbcTemplate jdbcTemplate = null;
			if(app.containsBean(beanJdbcTemplate)) {
				jdbcTemplate = (JdbcTemplate) app.getBean(beanJdbcTemplate);
			}
			return jdbcTemplate;
		}
		return null;
	}
	
	/**
	 * Prefixing with "dimport-" keeps an import config and an export config with the same numeric
	 * id on separate beans. Example: id 100 gives key "dimport-100". A null config bean or id
	 * throws NullPointerException here.
	 */
	private static Map<String, DataSourceInfo> getMapDataSourceInfo(Data2ImportSourceDBBean bean) throws Exception {
		Map<String, DataSourceInfo> mapDataSource = new HashMap<String, DataSourceInfo>();
		DataSourceInfo dataSourceInfo = getDataSourceInfo(bean);
		
		String configId = bean.getConfigBean().getId().toString();
		if (configId == null) {
			return null;
		}
		mapDataSource.put("dimport-"+configId, dataSourceInfo);
		return mapDataSource;
	}	
	
	/**
	 * Export counterpart: id 100 gives key "dexport-100", hence beans "dataSource-dexport-100" and
	 * "jdbcTemplate-dexport-100".
	 */
	private static Map<String, DataSourceInfo> getMapDataSourceInfo(Data2ExportDestDBBean bean) throws Exception {
		Map<String, DataSourceInfo> mapDataSource = new HashMap<String, DataSourceInfo>();
		DataSourceInfo dataSourceInfo = getDataSourceInfo(bean);
		
		String configId = bean.getConfigBean().getId().toString();
		if (configId == null) {
			return null;
		}
		mapDataSource.put("dexport-"+configId, dataSourceInfo);
		return mapDataSource;
	}		
	
	
	/**
	 * 注册动态数据源
	 * @param bean
	 * @throws Exception 
	 */
	public static void regDynamicDynamicDataSourceBean(Data2ImportSourceDBBean bean) throws Exception {
		// Calling this again for the same config closes the old pool and replaces it with one
		// built from the bean's current connection settings.
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		regDynamicDataSourceBean(mapDataSource);
	}
	
	/**
	 * 注册动态数据源
	 * @param bean
	 * @throws Exception 
	 */
	public static void regDynamicDynamicDataSourceBean(Data2ExportDestDBBean bean) throws Exception {
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		regDynamicDataSourceBean(mapDataSource);
	}	
	
	/**
	 * 删除动态数据源
	 * @param bean
	 * @throws Exception 
	 */
	public static void removeDynamicDataSourceBean(Data2ImportSourceDBBean bean) throws Exception {
		// Only the config id is needed to find the beans to remove; the connection details in the
		// map are not used.
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		removeDynamicDataSourceBean(mapDataSource);
	}	
	
	/**
	 * 删除动态数据源
	 * @param bean
	 * @throws Exception 
	 */
	public static void removeDynamicDataSourceBean(Data2ExportDestDBBean bean) throws Exception {
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		removeDynamicDataSourceBean(mapDataSource);
	}		
	
	/**
	 * 获得动态JdbcTemplate
	 * 如果为空，则重新注册数据源
	 * @param bean
	 * @return
	 * @throws Exception 
	 */
	public static JdbcTemplate getAndRegDynamicJdbcTemplate(Data2ImportSourceDBBean bean) throws Exception {
		// The template is found by config id alone, so changed connection settings take effect
		// only after an explicit re-registration, not here.
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		
		JdbcTemplate jdbcTemplate = getDynamicJdbcTemplate(mapDataSource);
		// Registers only when the template bean is missing, then looks it up again.
		if(jdbcTemplate == null) {
			logger.warn("获取数据连接失败!ConfigName["+bean.getConfigBean().getConfigName()+"],重新注册数据源!");
			regDynamicDataSourceBean(mapDataSource);
			jdbcTemplate = getDynamicJdbcTemplate(mapDataSource);
		}
		return jdbcTemplate;
	}
	
	/**
	 * 获得动态JdbcTemplate
	 * 如果为空，则重新注册数据源
	 * @param bean
	 * @return
	 * @throws Exception 
	 */
	public static JdbcTemplate getAndRegDynamicJdbcTemplate(Data2ExportDestDBBean bean) throws Exception {
		// Same lookup-then-register sequence as the import overload, using the "dexport-" key.
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		
		JdbcTemplate jdbcTemplate = getDynamicJdbcTemplate(mapDataSource);
		if(jdbcTemplate == null) {
			logger.warn("获取数据连接失败!ConfigName["+bean.getConfigBean().getConfigName()+"],重新注册数据源!");
			regDynamicDataSourceBean(mapDataSource);
			jdbcTemplate = getDynamicJdbcTemplate(mapDataSource);
		}
		return jdbcTemplate;
	}	
	
	/**
	 * 获得数据表字段值
	 * @param bean
	 * @param searchColumnMap
	 * @param limitsExpr
	 * @throws Exception
	 */
	public static void getColumnsValue(Data2ExportDestDBBean bean, Map<String, String> searchColumnMap, String limitsExpr) throws Exception {
		// Reads columns in place: the map's keys name the columns to select, and its values are
		// overwritten with what the query returns.
		String tableCode = bean.getTableName();
		List<String> columnCodeList = new ArrayList<String>(searchColumnMap.keySet());
		
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT ");
		// Example: keys NAME and AGE with table T and limit "ID=1" give "SELECT NAME,AGE FROM T
		// WHERE ID=1"; the key order follows the map's key set.
		for(int iColIdx = 0; iColIdx < columnCodeList.size(); iColIdx++) {
			sbSql.append(columnCodeList.get(iColIdx));
			if(iColIdx < columnCodeList.size() - 1) {
				sbSql.append(",");
			}
		}
		sbSql.append(" FROM ").append(tableCode);
		// A null or empty expression leaves out the WHERE clause, so every row of the table is
		// read.
		if(limitsExpr != null && limitsExpr.length() > 0) {
			sbSql.append(" WHERE ").append(limitsExpr);
		}	
		
		String strSql = sbSql.toString();
		sbSql = null;

		JdbcTemplate jdbcTemplate = getAndRegDynamicJdbcTemplate(bean);
		// Spring returns each row as a map whose keys are case-insensitive, so column names match
		// regardless of the case the database reports.
		List resultList = jdbcTemplate.queryForList(strSql);
		// With no rows the caller's map is left exactly as passed in.
		if(resultList == null || resultList.size() == 0) {
			return;
		}
		// Each row writes over the previous one, so with several rows each column ends with the
		// last non-null value found; a null value keeps the earlier one.
		for(int recNo = 0; recNo < resultList.size(); recNo++) {
			Map recordMap = (Map)resultList.get(recNo);
			for(int iColIdx = 0; iColIdx < columnCodeList.size(); iColIdx++) {
				Object objValue = recordMap.get(columnCodeList.get(iColIdx));
				String strValue = null;
				if(objValue != null) {
					// Date values, including SQL date and timestamp subclasses, are formatted with
					// DateTimeUtil; anything else uses toString.
					if(objValue instanceof Date) {
						strValue = DateTimeUtil.convertDateToStr((Date)objValue);
					} else {
						strValue = objValue.toString();
					}
					searchColumnMap.put(columnCodeList.get(iColIdx), strValue);
				}
			}
		}
	}	
	
	/**
	 * 添加记录
	 * @param bean
	 * @param specialColumns
	 * @param columnTypes 字段类型(数字、日期还是字符串) value:[number/datetime/string]
	 * @throws Exception
	 */
	public static void addRecord(Data2ExportDestDBBean bean, Map<String, String> specialColumns, Map<String, String> columnTypes) throws Exception {
		// Column names and value fragments are built in the same loop, so the Nth column always
		// pairs with the Nth value.
		String tableCode = bean.getTableName();
		StringBuffer sbColumns = new StringBuffer();
		StringBuffer sbValues = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		List<String> columnCodeList = new ArrayList<String>(specialColumns.keySet());
		for (int i = 0; i < columnCodeList.size(); i++) {
			sbColumns.append(columnCodeList.get(i));// 字段
			String columnValue = specialColumns.get(columnCodeList.get(i));
			if (columnValue != null) {
				columnValue = columnValue.trim();
				// A blank value or the text "null" is written as SQL NULL and adds no parameter,
				// keeping parameters aligned with the placeholders.
				if (columnValue.length() <= 0 || "null".equals(columnValue)) {
					sbValues.append("NULL");
				} else {
					String columnType = columnTypes.get(columnCodeList.get(i));
					// For Oracle, SQL Server and PostgreSQL the date fragment holds one "?", so
					// the raw string is bound as its parameter.
					if ("datetime".equals(columnType)) {
						// 日期型
						sbValues.append(convertDate(bean, columnValue));
						params.add(columnValue);
					} else if ("number".equals(columnType)) {
						// 数据型
						sbValues.append("?");
						// A non-numeric string makes BigDecimal throw NumberFormatException before
						// any SQL is run.
						params.add(new BigDecimal(columnValue));
					} else {
						// 字符型
						sbValues.append("?");
						params.add(columnValue);
					}
				}
			} else {
				sbValues.append("NULL");
			}
			if(i < columnCodeList.size() - 1) {
				sbColumns.append(",");
				sbValues.append(",");
			}
		}

		StringBuffer sbSql = new StringBuffer();
		// Example on Oracle: NAME " Bob " (string) and AGE "30" (number) give "INSERT INTO
		// T(NAME,AGE) VALUES(?,?)" with parameters "Bob" and 30.
		sbSql.append("INSERT INTO ").append(tableCode).append("(").append(sbColumns.toString()).append(")").append(" VALUES(").append(sbValues.toString()).append(")");
		String strSql = sbSql.toString();
		
		JdbcTemplate jdbcTemplate = getAndRegDynamicJdbcTemplate(bean);
		jdbcTemplate.update(strSql, params.toArray());
	}
	
	/**
	 * 更新记录
	 * @param bean
	 * @param specialColumns
	 * @param columnTypes 字段类型(数字、日期还是字符串) value:[number/datetime/string]
	 * @param limitExpr
	 * @throws Exception
	 */
	public static int updateRecord(Data2ExportDestDBBean bean, Map<String, String> specialColumns, Map<String, String> columnTypes, String limitExpr) throws Exception {
		String tableCode = bean.getTableName();
		List<String> columnCodeList = new ArrayList<String>(specialColumns.keySet());
		StringBuffer sbUpdateCols = new StringBuffer();
		List<Object> params = new ArrayList<Object>();

		for (int i = 0; i < columnCodeList.size(); i++) {
			String columnCode = columnCodeList.get(i);
			String columnValue = specialColumns.get(columnCode);
			// The comma goes before every column except the first, which gives the same list as
			// appending after each column but the last.
			if (sbUpdateCols.length() > 0) {
				sbUpdateCols.append(",");
			}
			if (columnValue != null) {
				columnValue = columnValue.trim();
				// Blank or "null" values become "col=NULL" with no parameter, as in addRecord.
				if (columnValue.length() <= 0 || "null".equals(columnValue)) {
					sbUpdateCols.append(columnCode).append("=NULL");
				} else {
					String columnType = columnTypes.get(columnCode);
					if ("datetime".equals(columnType)) {
						// 日期型
						sbUpdateCols.append(columnCode).append("=").append(convertDate(bean, columnValue));
						params.add(columnValue);
					} else if ("number".equals(columnType)) {
						// 数据型
						sbUpdateCols.append(columnCode).append("=?");
						params.add(new BigDecimal(columnValue));
					} else {
						// 字符型
						sbUpdateCols.append(columnCode).append("=?");
						params.add(columnValue);
					}
				}
			} else {
				sbUpdateCols.append(columnCode).append("=NULL");
			}
		}

		StringBuffer sbSql = new StringBuffer();
		// limitExpr is appended as it stands and chooses which rows change; the value returned
		// below is the number of rows updated.
		sbSql.append("UPDATE ").append(tableCode).append(" SET ").append(sbUpdateCols.toString()).append(" WHERE ").append(limitExpr);
		String strSql = sbSql.toString();
		sbUpdateCols = null;
		sbSql = null;
		
		JdbcTemplate jdbcTemplate = getAndRegDynamicJdbcTemplate(bean);
		return jdbcTemplate.update(strSql, params.toArray());
	}	

	/**
	 * Manual check: registers two sources under the same config id 100, so the second registration
	 * replaces the first pool. It then removes the beans, tests again (expecting the warning
	 * branch), re-registers and tests once more. Finally it queries through the application's own
	 * "jdbcService" bean for comparison.
	 */
	public static void main(String[] args) throws Exception{
		Data2ImportSourceDBBean bean = new Data2ImportSourceDBBean();
		bean.setDbType("sqlserver");
		bean.setDbIP("10.4.53.251");
		bean.setDbPort("1433");
		bean.setDbName("CatAll_Test");
		bean.setDbUser("demo_user");
		bean.setDbPass("CHANGE_ME");
		bean.setTableName("tbl_customer");
		Data2ImportConfigBean configBean = new Data2ImportConfigBean();
		configBean.setId(100L);
		bean.setConfigBean(configBean);
		
		regDynamicDynamicDataSourceBean(bean);
		
		test(bean);
		
		bean = new Data2ImportSourceDBBean();
		bean.setDbType("sqlserver");
		bean.setDbIP("10.4.53.170");
		bean.setDbPort("1433");
		bean.setDbName("remoteagent");
		bean.setDbUser("sa");
		bean.setDbPass("CHANGE_ME");
		bean.setTableName("tbl_customer1");
		configBean = new Data2ImportConfigBean();
		configBean.setId(100L);
		bean.setConfigBean(configBean);
		
		regDynamicDynamicDataSourceBean(bean);
		
		test(bean);		
		removeDynamicDataSourceBean(bean);
		test(bean);
		regDynamicDynamicDataSourceBean(bean);
		test(bean);
		
		List<Map<String, Object>> list = null;
		JDBCService jdbc = app.getBean("jdbcService", JDBCService.class);
		list = jdbc.selectForList("select count(1) as num from tbl_customer");
		for (int j = 0; j < list.size(); j++) {
			System.out.println("num(jdbcService)=" + list.get(j).get("num"));
		}
	}
	
	/**
	 * Uses only the lookup, without registering, so after removal it logs a warning instead of
	 * recreating the beans.
	 */
	private static void test(Data2ImportSourceDBBean bean) throws Exception {
		List<Map<String, Object>> list = null;
		Map<String, DataSourceInfo> mapDataSource = getMapDataSourceInfo(bean);
		JdbcTemplate jdbcTemplate = getDynamicJdbcTemplate(mapDataSource);
		if(jdbcTemplate != null) {
			System.out.println("jdbcTemplate id =" + jdbcTemplate);	
			
			// Opens and closes one connection to show the pool can connect before a row count is
			// run.
			Connection conn = jdbcTemplate.getDataSource().getConnection();
			try {
				System.out.println(conn);
			} finally {
				conn.close();
			}

			list = jdbcTemplate.queryForList("select count(1) as num from tbl_customer");
			for (int j = 0; j < list.size(); j++) {
				System.out.println("num("+bean.getConfigBean().getId()+")=" + list.get(j).get("num"));
			}	
		} else {
			logger.warn("JdbcTemplateBean("+bean.getConfigBean().getId()+") has close!");
		}
	}
	
	/**
	 * 格式化时间
	 * @param bean
	 * @param strDate
	 * @return
	 */
	private static String convertDate(Data2ExportDestDBBean bean, String strDate) {
		// Returns the SQL fragment that binds a date string. Oracle and PostgreSQL choose a
		// pattern by length: 10 characters or fewer use the date-only pattern, longer strings
		// include time. SQL Server takes the string as is.
		String dbType = bean.getDbType();
		if("oracle".equalsIgnoreCase(dbType)) {
			if(strDate.length() <= 10) {
				return "to_date(?,'YYYY-MM-DD')";
			} else {
				return "to_date(?,'YYYY-MM-DD HH24:MI:SS')";
			}
		}else if("sqlserver".equalsIgnoreCase(dbType)) {
			return "?";
		}else if("postgresql".equalsIgnoreCase(dbType)) {
			if(strDate.length() <= 10) {
				return "to_timestamp(?,'YYYY-MM-DD')";
			} else {
				return "to_timestamp(?,'YYYY-MM-DD HH24:MI:SS')";
			}
		} 
		return "";
	}	
}

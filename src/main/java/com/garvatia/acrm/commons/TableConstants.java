/*
 * Database table and column names used across modules, kept as uppercase strings. Some tables have
 * two constants with one value: SYS_TABLE_GROUPS and SYS_GROUP both name TBL_SYS_GROUPS, and
 * CFG_TABLE_TEMPLATE and CFG_TEMPLATE both name TBL_CONFIG_TEMPLATE.
 */
package com.garvatia.acrm.commons;

public class TableConstants {

	/**
	 * 用户权限相关表
	 */
	//系统表-组或用户组表
	public static final String SYS_TABLE_GROUPS= "TBL_SYS_GROUPS";
	
	/**
	 * 系统参数定义表名和字段名
	 */
	public static final String SYS_GROUP = "TBL_SYS_GROUPS";
	public static final String SYS_FUNCTION = "TBL_SYS_FUNCTIONS";
	
	/**
	 * 配置管理相关表
	 */
	//系统模板基础表
	public static final String CFG_TABLE_TEMPLATE= "TBL_CONFIG_TEMPLATE";
	
	/**
	 * 系统模板相关表
	 */
	//系统模板信息表
	public static final String CFG_TEMPLATE= "TBL_CONFIG_TEMPLATE";
	//省份城市代码表
	public static final String CFG_CHINA_REGION = "TBL_CONFIG_REGION";
	//国家代码表
	public static final String CFG_COUNTRY = "TBL_CONFIG_COUNTRY_CODE";

	/**
	 * 表单基础表
	 */
	public static final String FORM_TABLE_FORMS = "TBL_FORMS";
	public static final String FORM_TABLE_ITEMS = "TBL_FORM_ITEMS";
	public static final String FORM_TABLE_OPTIONS = "TBL_FORM_ITEM_OPTIONS";
	
	/**
	 * 表单数据表字段
	 */
	public static final String FORM_COLUMN_ID = "ID";
	/**
	 * Column names for form data tables besides ID; as strings, a mismatch with the schema shows
	 * only when a query runs.
	 */
	public static final String FORM_COLUMN_CREATETIME = "CREATE_TIME";
	public static final String FORM_COLUMN_CREATEBY = "CREATE_BY";
	public static final String FORM_COLUMN_UPDATETIME = "UPDATE_TIME";
	public static final String FORM_COLUMN_UPDATEBY = "UPDATE_BY";
	public static final String FORM_COLUMN_BATCHNUM = "BATCH_NUM";
	
	/**
	 * 客户表
	 */
	public static final String CUSTOMER_TABLE = "TBL_CUSTOMER";
	public static final String CUSTOMER_COLUMN_CUSTID = "CUST_ID";
	public static final String CUSTOMER_COLUMN_CUSTLEVEL = "CUST_LEVEL";
	
	/**
	 * 业务类表
	 */
	public static final String CAMPAIGN_TABLE_DEFINITION = "CAMPAIGN2_DEFINITION";
	/**
	 * Campaign table names start with CAMPAIGN2_ rather than the TBL_ prefix the others use.
	 */
	public static final String CAMPAIGN_TABLE_TASK = "CAMPAIGN2_TASK";
	public static final String CAMPAIGN_QUOTA_LIST = "CAMPAIGN2_QUOTA_LIST";
	
	public static final String BPM_TABLE_DEFINITION = "TBL_BPM_DEFINITION";
	public static final String BPM_TABLE_INSTANCE = "TBL_BPM_INSTANCE";
	public static final String BPM_TABLE_TASK = "TBL_BPM_TASK";
	
	/**
	 * Ends with an underscore, so it is a name prefix rather than a full table name;
	 * QA_DATA_TABLE_PREFIX below follows the same form.
	 */
	public static final String BPM_DATA_TABLE_PREFIX = "BPM_DATA_";
	
	public static final String BPM_COLUMN_INSTID = "INST_ID";
	public static final String BPM_COLUMN_TASKID = "TASK_ID";
	
	public static final String QA_TABLE_INSTANCE = "QA_INSTANCE";
	public static final String QA_DATA_TABLE_PREFIX = "QA_DATA_";
}

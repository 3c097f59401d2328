package com.garvatia.acrm.data2;

/**
 * Interface fields are implicitly public, static and final, and these String constants are
 * compile-time constants copied into each class that reads them, so changing a value means
 * recompiling those classes too.
 */
public interface Data2Constants {

	/*********************************************常量信息********************************************************/

	/**
	 * 数据操作状态 相关常量 
	 */

	public static final String DATA_ACTION_TYPE_create		= "create"; //新增
	public static final String DATA_ACTION_TYPE_update		= "update"; //更新
	public static final String DATA_ACTION_TYPE_delete		= "delete"; //删除

	public static final String DATA_ACTION_MODE_import		= "import"; //导入模式
	public static final String DATA_ACTION_MODE_edit		= "edit"; //编辑模式

	/**
	 * "required" is also the value of DATA_VALIDATE_RULE_TYPE_required; the same string means an
	 * invalid-data reason here and a rule type there.
	 */
	public static final String DATA_INVALID_required		= "required"; //必填字段为空
	public static final String DATA_INVALID_length			= "length"; //字段超长
	public static final String DATA_INVALID_format			= "format"; //字段格式不对
	public static final String DATA_INVALID_duplicate		= "duplicate"; //字段当前批次重复
	public static final String DATA_INVALID_refvalue		= "refvalue"; //引用值不存在
	public static final String DATA_INVALID_option			= "option"; //取值不在支持范围内

	/**
	 * 验证规则 相关常量 
	 */
	public static final String DATA_VALIDATE_RULE_TYPE_required		= "required"; //字段不能为空
	public static final String DATA_VALIDATE_RULE_TYPE_unique		= "unique"; //字段不能重复
	/**
	 * The value is "customClass", not the shorter field name.
	 */
	public static final String DATA_VALIDATE_RULE_TYPE_customCls	= "customClass"; //自定义类
	public static final String DATA_VALIDATE_RULE_TYPE_expr			= "expr"; //表达式

	/**
	 * 数据映射规则 相关常量 
	 */
	public static final String DATA_SRC_VALUE_TYPE_code		= "code"; //导入值为编码值
	/**
	 * Source value types share "code" and "name" with the DATA_TARGET_VALUE_TYPE constants, which
	 * also allow "all".
	 */
	public static final String DATA_SRC_VALUE_TYPE_name		= "name"; //导入值为名称
	
	/**
	 * 数据导入 相关常量 
	 */
	public static final String DATA_IMPORT_STATE_running	= "running"; //运行中
	/**
	 * Import states use the same strings as the export states below, so a stored state value alone
	 * does not tell an import run from an export run.
	 */
	public static final String DATA_IMPORT_STATE_successed	= "successed"; //成功
	public static final String DATA_IMPORT_STATE_failed		= "failed"; //失败
	public static final String DATA_IMPORT_STATE_stopped	= "stopped"; //终止
	
	/**
	 * 数据导出 相关常量 
	 */
	public static final String DATA_EXPORT_STATE_running	= "running"; //运行中
	public static final String DATA_EXPORT_STATE_successed	= "successed"; //成功
	public static final String DATA_EXPORT_STATE_failed		= "failed"; //失败
	public static final String DATA_EXPORT_STATE_stopped	= "stopped"; //终止
	
	/**
	 * 数据更新模式 相关常量 
	 */
	public static final String DATA_UPDATE_MODE_leave		= "leave"; //保持原值
	public static final String DATA_UPDATE_MODE_overlap		= "overlap"; //覆盖
	public static final String DATA_UPDATE_MODE_append		= "append"; //追加（集合型字段）
	public static final String DATA_UPDATE_MODE_whenNull	= "whenNull"; //原值为空才进行更新
	public static final String DATA_UPDATE_MODE_specialRule	= "specialRule"; //复杂规则

	/**
	 * 数值映射值类型 相关常量 
	 */
	public static final String DATA_TARGET_VALUE_TYPE_code	= "code"; //编码
	public static final String DATA_TARGET_VALUE_TYPE_name	= "name"; //名称
	public static final String DATA_TARGET_VALUE_TYPE_all	= "all"; //全部

	/**
	 * 集合类型字段值分隔符 相关常量 
	 */
	public static final String DATA_SPLIT_TYPE_default	= "default"; //默认值
	public static final String DATA_SPLIT_TYPE_multiSel	= "multiSel"; //多选型
	
	/**
	 * 导出过滤 相关常量 
	 */
	public static final String DATA_EXPORT_FILTER_rowCols	= "3"; //行列
	
	/**
	 * 导出文件类型 相关常量 
	 */
	public static final String DATA_EXPORT_FILETYPE_xlsx	= "XLSX"; //xlsx
	/**
	 * File type values are upper case, unlike the other constants here, and String.equals is
	 * case-sensitive.
	 */
	public static final String DATA_EXPORT_FILETYPE_xls		= "XLS"; //xls
	public static final String DATA_EXPORT_FILETYPE_csv		= "CSV"; //csv

	/**
	 * 数据类型 相关常量 
	 */
	public static final String DATA_DATA_TYPE_database = "database"; //数据源
	public static final String DATA_DATA_TYPE_file = "file"; //导入文件

	/**
	 * 数据库类型 相关常量 
	 */
	public static final String DATA_DB_TYPE_sqlserver = "sqlserver"; //sqlserver数据库
	public static final String DATA_DB_TYPE_postgresql = "postgresql"; //postgresql数据库
	public static final String DATA_DB_TYPE_oracle = "oracle"; //oracle数据库

	/**
	 * 字段类型 相关常量 
	 */
	public static final String DATA_COLUMN_TYPE_text = "text"; //文本型
	public static final String DATA_COLUMN_TYPE_datetime = "datetime"; //日期型
	public static final String DATA_COLUMN_TYPE_number = "number"; //数值型

	/**
	 * 触发方式 相关常量 
	 */
	public static final String DATA_LAUNCH_MODE_manual = "manual"; //手工触发
	public static final String DATA_LAUNCH_MODE_schedule = "schedule"; //指定时刻
	public static final String DATA_LAUNCH_MODE_cycle = "cycle"; //周期性循环

	/**
	 * 频率 相关常量 
	 */
	public static final String DATA_LAUNCH_FREQ_hourly = "hourly"; //每小时
	public static final String DATA_LAUNCH_FREQ_daily = "daily"; //每天
	public static final String DATA_LAUNCH_FREQ_weekly = "weekly"; //每周
	public static final String DATA_LAUNCH_FREQ_monthly = "monthly"; //每月

}

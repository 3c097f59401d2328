/*
 * Shared constants: parameter class codes, session keys, request attribute keys, command flags,
 * status codes, menu types, business type tags and operator and date-unit names. Being an
 * interface, every field is implicitly public static final, and most are compile-time constants
 * that callers inline when they compile. Many values are short codes compared as strings, so the
 * exact text matters: "01" and "1" are different codes.
 */
package com.garvatia.acrm.commons;

/**
 * -------------------------------------------------------------------------<br>
 * 描述: 公共常量定义<br>
 * <br>
 */
public interface Constants {
    
	/**
	 * 实时消息刷新间隔时间（ms）
	 */
	public static final int  MSG_REALTIME_REFRESHTIME = 10000;
	/**
	 * 默认创建用户
	 */
	public static final String  DEFAULT_SYSTEM_USER  = "system";    //默认创建用户
	
	/**
	 * 公共代码编码类型
	 */
	public static final String  COMMON_CODE_Separator = ",";
    /**
     * Written as a Unicode escape, so it is one character; it is distinct from the comma used for
     * code lists and the semicolon used for file lists.
     */
    public static final String  COMMON_STRING_Separator = "\u32a3";    
    public static final String  COMMON_FILE_Separator = ";";    
	
	/**
	 * 数据验证类型
	 */
	public static final String  DATA_VALIDATE_TYPE_NOTEMPTY        = "1";
	/**
	 * Validation types are the strings "1" and "2", not numbers.
	 */
	public static final String  DATA_VALIDATE_TYPE_DUPLICATE       = "2";
	
	/**
	 * 参数类别 
	 */
	public static final String PARAM_CLASS_LOGIC              = "01";    //逻辑关系 1:与	2:或
	/**
	 * Parameter class codes are two-character strings that mix digits and letters, such as "0D" or
	 * "3A", so they are compared as text.
	 */
	public static final String PARAM_CLASS_GENDER             = "02";    //性别 0-未知，1-男，2-女
	public static final String PARAM_CLASS_OPERATOR           = "03";    //操作员审计类型（客户接触审计、数据变更审计、知识访问审计、管理功能审计）
	public static final String PARAM_CLASS_CUST_LEVEL         = "04";    //客户等级
	public static final String PARAM_CLASS_DATA_TYPE          = "05";    //数据类型
	public static final String PARAM_CLASS_SHOW_TYPE          = "06";    //界面显示元素类型
	public static final String PARAM_CLASS_VALIDATE_TYPE      = "07";    //验证类型
	public static final String PARAM_CLASS_BUSI_TYPE          = "08";    //流程类型
	public static final String PARAM_CLASS_USER_LEVEL         = "09";    //用户级别
	public static final String PARAM_CLASS_BPM_TASK_STATE     = "0D";    //工单状态
	public static final String PARAM_CLASS_BPM_DEF_CLASS      = "0E";    //流程定义类别
	public static final String PARAM_CLASS_BPM_INST_STATE     = "0F";    //流程实例状态
	/**
	 * Carries no comment, unlike its neighbours; only its value "0U" is given here.
	 */
	public static final String PARAM_CLASS_DEFINITION_Action  = "0U";
	public static final String PARAM_CLASS_INST_DEFAULT_EXPIRE= "0G";    //流程实例预计完成时间
	public static final String PARAM_CLASS_HIST_DISPLAYCOUNT  = "0I";
	public static final String PARAM_CLASS_INTERACTION_TYPE   = "0L";    //接触类型
	public static final String PARAM_CLASS_INTERACTION_DIR    = "0M";    //呼叫方向
	public static final String PARAM_CLASS_INTERACTION_Source = "0T";    //接触来源
	public static final String PARAM_CLASS_INTERACTION_STATE_IN  = "0J";    //呼入接触状态
	public static final String PARAM_CLASS_INTERACTION_STATE_OUT = "0K";    //呼出接触状态
	public static final String PARAM_CLASS_CALL_SKILLGROUP    = "0P";    //技能组
	public static final String PARAM_CLASS_ACCESS_TYPE        = "0R";    //访问权限
	public static final String PARAM_CLASS_USER_SITE          = "0S";    //操作员操作关系
	/**
	 * These two are plain words, not parameter class codes.
	 */
	public static final String FORM_DATA_AccessType_private   = "private";    //访问类型默认值, 只能看到自己有权限的类型、组织的知识
	public static final String FORM_DATA_AccessType_public    = "public";    //访问类型默认值, 只能看到发布到“全站”的数据
	public static final String PARAM_CLASS_INTERACTION_SENDTYPE       = "0W";    //服务数据处理类型
	/**
	 * These three are four-character codes beginning with "0W", the value of
	 * PARAM_CLASS_INTERACTION_SENDTYPE.
	 */
	public static final String PARAM_CLASS_INTERACTION_EMAIL_SENDTYPE = "0W01";  //邮件服务发送状态
	public static final String PARAM_CLASS_INTERACTION_FAX_SENDTYPE   = "0W03";  //传真服务发送状态
	public static final String PARAM_CLASS_INTERACTION_SMS_SENDTYPE   = "0W05";  //短信服务发送状态
	public static final String PARAM_CLASS_USER_TITLE         = "0Z";    //职务
	public static final String PARAM_CLASS_TEMPLATE_TYPE      = "10";    //页面模板类型
	public static final String PARAM_CLASS_FORM_PK_TYPE       = "12";    //主键类型(12)： 表单主键类型，根据主键类型，未数据库中获取数据的sql中的where条件可能不同
	public static final String PARAM_CLASS_BUSI_MODULE        = "20";    //业务模块
	public static final String PARAM_CLASS_Campaign_quotlAmountType    = "21"; //任务配额等级
	public static final String PARAM_CLASS_Campaign_launchType  = "22";  //营销计划的执行方式 
	public static final String PARAM_CLASS_Campaign_cycleType   = "23";  //定时循环时间类型
	public static final String PARAM_CLASS_Campaign_status   = "24";  //任务状态
	public static final String PARAM_CLASS_Campaign_timeUnit          = "25";    //时间单位
	public static final String PARAM_CLASS_Campaign_dbType   = "26";  //匹配数据库类型
	public static final String PARAM_CLASS_Campaign_uncontactTaskProcMode   = "27";  //未接触清单处理任务等级和方式
	public static final String PARAM_CLASS_Campaign_excludeScope   = "28";  //排重范围
	public static final String PARAM_CLASS_Campaign_Type   = "3A";  //营销计划类型
	public static final String PARAM_CLASS_REPORT_SHOWTYPE    = "35";    //报表显示关系 13:多行多列	35:多行一列	37:一行多列
	public static final String PARAM_CLASS_DATA_UPDATE_MODE   = "40";    //数据更新方式 47-覆盖 49-追加  4B-更新
	public static final String PARAM_CLASS_DATA_DB_TYPE       = "42";    //数据库类型
	public static final String PARAM_CLASS_DATA_SRC_COLUMN_TYPE = "43";  //客户原始数据字段类型 
	public static final String PARAM_CLASS_DATA_SRC_DATA_TYPE = "44";  //客户原始数据类型 
	public static final String PARAM_CLASS_DATA_LAUNCH_MODE   = "45";  	//客户原始数据导入方式 
	public static final String PARAM_CLASS_DATA_LAUNCH_FREQ   = "46";  	//客户原始数据导入频率 
	/**
	 * Holds "42", the value PARAM_CLASS_DATA_DB_TYPE also has.
	 */
	public static final String PARAM_CLASS_TaskLog_exportNum_Param = "42";  //工作日志导出最大条数参数
	public static final String PARAM_CLASS_REPOSITORY_ITEM_STATUS = "0Y"; //知识原点项状态
	/**
	 * Item status values run from "0" to "3" as single-character strings.
	 */
	public static final String REPOSITORY_ITEM_STATUS_invalidate  = "0"; //无效
	public static final String REPOSITORY_ITEM_STATUS_waitPublish = "1"; //待发布
	public static final String REPOSITORY_ITEM_STATUS_published   = "2"; //已发布
	public static final String REPOSITORY_ITEM_STATUS_expired     = "3"; //失效
 
	/**
	 * 会话参数列表
	 */
	public static final String  SESSION_AUTHOR_TOKEN          = "SESSION_AUTHOR_TOKEN";    //用户认证信息的Session键值
	/**
	 * Session attribute keys; each value equals its constant name, and CamProgramAction reads the
	 * logged-in user's token through SESSION_AUTHOR_TOKEN.
	 */
	public static final String  SESSION_SURVEY_TOKEN          = "SESSION_SURVEY_TOKEN";    //调查问卷认证信息的Session键值
	public static final String  SESSION_INTER_ID              = "SESSION_INTER_ID";    //接触ID
	public static final String  SESSION_PROJECT_CODE          = "SESSION_PROJECT_CODE";    //项目代码
	public static final String  SESSION_PROJECT_POPURL        = "SESSION_PROJECT_POPURL";    //项目默认弹屏URL
	
	/**
	 * 逻辑标识
	 */
	public static final String  LOGIC_TRUE              = "1";    //有效（表字段）
	/**
	 * Flag values stored in table fields as "1" or "0" strings.
	 */
	public static final String  LOGIC_FALSE             = "0";    //无效（表字段）
	
	/**
	 * CamProgramAction compares operFlag only with CMD_ADD, so "modify", "view" or a missing flag
	 * all take its edit path.
	 */
	public static final String  CMD_MODIFY              = "modify";    //修改类命令标识
	public static final String  CMD_ADD                 = "add";       //增加类命令标识
	public static final String  CMD_View                = "view";      //查看类命令标识

	
	/**
	 * Logout types are one-character strings, with "N" set apart from the numbered kinds "0" to
	 * "3".
	 */
	public static final String LOGOUT_TYPE_NULL              = "N";    //null
	public static final String LOGOUT_TYPE_NORMAL            = "0";    //正常退出
	public static final String LOGOUT_TYPE_FORCELOGOUT       = "1";    //系统强制离线
    public static final String LOGOUT_TYPE_SYS_RESTART       = "2";    //系统重启，异常退出
    public static final String LOGOUT_TYPE_SESSION_DESTROY   = "3";    //Session注销，异常退出
    
	/**
	 * Read as a java.text.DecimalFormat pattern, the trailing % multiplies by 100, so 0.1234
	 * prints as "12.34%", with grouping commas for large values.
	 */
	public static final String PERCENT_FORMAT = "###,###.##%";
	
	/**
	 * 错误、警告、信息列表
	 */
	public static final String PAGE_ERROR_LIST       = "errorList";
	public static final String PAGE_MESSAGE_LIST     = "messageList";
	public static final String PAGE_ERROR_MESSAGE    = "PAGE_ERROR_MESSAGE";
	public static final String PAGE_WARN_MESSAGE     = "PAGE_WARN_MESSAGE";
	public static final String PAGE_PROMPT_MESSAGE   = "PAGE_PROMPT_MESSAGE";
	/**
	 * The _BEAN keys are separate attribute names from the plain message keys above.
	 */
	public static final String PAGE_ERROR_MESSAGE_BEAN     = "PAGE_ERROR_MESSAGE_BEAN";
	public static final String PAGE_WARN_MESSAGE_BEAN      = "PAGE_WARN_MESSAGE_BEAN";
	public static final String PAGE_PROMPT_MESSAGE_BEAN    = "PAGE_PROMPT_MESSAGE_BEAN";
	
	/**
	 * 任务状态
	 */
	public static final String TaskStatusNoAllot = "1";
	/**
	 * Task status codes "1" to "3" as strings.
	 */
	public static final String TaskStatusAllot = "2";
	public static final String TaskStatusFinish = "3";
	
	/**
	 * 号码绑定类型
	 */
	public static final String PHONE_BIND_TYPE_CSR = "CSR";
	/**
	 * Binding types are the words "CSR" and "IVR".
	 */
	public static final String PHONE_BIND_TYPE_IVR = "IVR";
	
	/**
	 * 特殊功能处理
	 */
	public static final String FUNC_repository_publish = "repositoryPublish";
	
	/**
	 * 菜单显示类型	
	 */
	public static final int MENU_VIEW_TYPE_ROOT         = 0;   //根节点
	/**
	 * Menu view types are ints from 0 for the root up to 8.
	 */
	public static final int MENU_VIEW_TYPE_PANE_OUTLOOK = 1;   //面板菜单(猫耳型)
	public static final int MENU_VIEW_TYPE_PANE_TASK    = 2;   //面板菜单(任务型)
	public static final int MENU_VIEW_TYPE_BAR_OUTLOOK  = 3;   //工具条菜单(猫耳型)
	public static final int MENU_VIEW_TYPE_BAR_TASK     = 4;   //工具条菜单(任务型)
	public static final int MENU_VIEW_TYPE_TASK         = 5;   //任务型菜单项
	public static final int MENU_VIEW_TYPE_TREE         = 6;   //树形菜单
	public static final int MENU_VIEW_TYPE_TREE_LEAF    = 7;   //树形叶子菜单项
	public static final int MENU_VIEW_TYPE_URL          = 8;   //树形链接菜单项
	   
	/**
	 * These two are set from new Integer and unboxed, so they are not compile-time constants: they
	 * cannot serve as switch case labels and are read at run time rather than inlined.
	 */
	public static final int MENU_IMPL_TYPE_URL          = new Integer(1);   //浏览内容（充许子菜单显示）
	public static final int MENU_IMPL_TYPE_PLUGIN       = new Integer(2);   //打开插件
	
	/**
	 * Business type tags are lowercase words; BUSINESS_TYPE_PROCESS2 is "bpm2" and
	 * BUSINESS_TYPE_CAMPAIGN2 is "campaign2".
	 */
	public static final String BUSINESS_TYPE_REPOCLASS     = "repoClass";     //知识分类标识
	public static final String BUSINESS_TYPE_REPORT        = "report";    //报表标识        
	public static final String BUSINESS_TYPE_FORMGROUP     = "formGroup";    //表单集合标识 
	public static final String BUSINESS_TYPE_PROCESS2      = "bpm2";    //流程标识
	public static final String BUSINESS_TYPE_CAMPAIGN2     = "campaign2";  //营销计划标识
	public static final String BUSINESS_TYPE_SURVEY2       = "survey2";    //调查问卷标识
	public static final String BUSINESS_TYPE_QA            = "qa";    //质检标识
		
	/**
	 * Follows the same two-character parameter class code scheme as the block above.
	 */
	public static final String PARAM_CLASS_WORKHOUR_RANGE  = "0C";    //工作时间范围


	/**
	 * 表达式关系运算符
	 */
	public static final String RELATION_OPERATOR_notEqual     = "notEqual";
	/**
	 * Relation operators are stored as English words rather than symbols, such as "greaterEqual".
	 */
	public static final String RELATION_OPERATOR_in           = "in";
	public static final String RELATION_OPERATOR_equal        = "equal";
	public static final String RELATION_OPERATOR_greaterThan  = "greaterThan";
	public static final String RELATION_OPERATOR_greaterEqual = "greaterEqual";
	public static final String RELATION_OPERATOR_lessThan     = "lessThan";
	public static final String RELATION_OPERATOR_lessEqual    = "lessEqual";
	public static final String RELATION_OPERATOR_between      = "between";
	public static final String RELATION_OPERATOR_include      = "include";
	public static final String RELATION_OPERATOR_exclude      = "exclude";
	/**
	 * 表达式逻辑运算符
	 */
	public static final String LOGICAL_OPERATOR_and = "and";
	/**
	 * Logical operators are the lowercase words "and" and "or".
	 */
	public static final String LOGICAL_OPERATOR_or  = "or";
	/**
	 * 表达式数学运算符
	 */
	public static final String MATH_OPERATOR_ADD = "add";
	/**
	 * Math operators are three-letter lowercase words; MATH_OPERATOR_ADD's value "add" is the same
	 * text as CMD_ADD.
	 */
	public static final String MATH_OPERATOR_SUB = "sub";
	public static final String MATH_OPERATOR_MUL = "mul";
	public static final String MATH_OPERATOR_DIV = "div";
	public static final String MATH_OPERATOR_MOD = "mod";
	/**
	 * 日期单位
	 */
	public static final String DATE_UNIT_MONTH    = "month";
	/**
	 * Date units include "workday" and "workhour" beside the calendar units.
	 */
	public static final String DATE_UNIT_DAY      = "day";
	public static final String DATE_UNIT_HOUR     = "hour";
	public static final String DATE_UNIT_MINUTE   = "minute";
	public static final String DATE_UNIT_SECOND   = "second";
	public static final String DATE_UNIT_WORKDAY  = "workday";
	public static final String DATE_UNIT_WORKHOUR = "workhour";
	/**
	 * 质检单来源
	 */
    public static final String  QA_src_inst    = "inst";
    /**
     * QA source values are "inst" and "task".
     */
    public static final String  QA_src_task    = "task";
}

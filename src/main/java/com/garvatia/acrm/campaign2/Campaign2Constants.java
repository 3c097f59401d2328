/*
 * Holds the fixed string and int codes that campaign, outbound task and quota code compare
 * against, grouped by what each one classifies. Because they are interface fields they are public,
 * static and final, and any class that implements the interface can use them without qualifying.
 * Several groups reuse the same text, such as "0", "1", "create" and "modify", so a code only has
 * meaning together with the group it is checked against.
 */
package com.garvatia.acrm.campaign2;

public interface Campaign2Constants {

	public final static String CAMPAIGN_TYPE_OB = "OB";
	public final static String CAMPAIGN_TYPE_DM = "DM";
	public final static String CAMPAIGN_TYPE_SMS = "SMS";
	public final static String CAMPAIGN_TYPE_MMS = "MMS";
	public final static String CAMPAIGN_TYPE_EDM = "EDM";
	
	/**
	 * Base_Campaign_Code has the same value "0" as Execute_Result_Unknow, Task_create_err_noError
	 * and Task_Status_Canceled, so a stored "0" must be read against the field it came from.
	 */
	public final static String Base_Campaign_Code = "0";
	/**
	 * The two related data types are lower-case words, so a match on them depends on the exact
	 * text "customer" or "campaign".
	 */
	public final static String RelatedDataType_customer = "customer";
	public final static String RelatedDataType_campaign = "campaign";
	
	/**
	 * Execution results are the strings "0" to "2", not ints, so a value parsed from elsewhere
	 * must be compared as text.
	 */
	public final static String Execute_Result_Unknow = "0";
	public final static String Execute_Result_Successed = "1";
	public final static String Execute_Result_Failed = "2";
	
	public final static String Task_dispatcher = "dispatcher";
	
	
	//外呼任务创建的错误代码
	public final static String Task_create_err_noError = "0";
	//受去重问题影响，不能创建外呼任务
	public final static String Task_create_err_deduplicateUncontactTask = "11";
	//客户当前状态不允许创建外呼任务
	public final static String Task_create_err_deduplicateAvoidStatus = "12";
	//名额当前不能创建外呼任务
	public final static String Task_create_err_quotaKeyIsNull = "13";
	
	
	//外呼任务动作类型
	public final static String Task_action_create = "create";
	/**
	 * Task_action_modify has the same value as Quota_action_modify, and Task_action_create the
	 * same as Quota_create_phase_create, so a bare action string does not show whether it concerns
	 * a task or a quota.
	 */
	public final static String Task_action_modify = "modify";
	public final static String Task_action_batchAssign = "batchAssign";
	public final static String Task_action_assign = "assign";
	public final static String Task_action_batchUnAssign = "batchUnAssign";
	public final static String Task_action_unassign = "unassign";
	public final static String Task_action_cancel = "cancel";
	public final static String Task_action_execute = "execute";
	/**
	 * The survey actions are single lower-case words with no separator, unlike the camel-case
	 * batch actions, so the stored text must match exactly.
	 */
	public final static String Task_action_survey_load = "surveyload";
	public final static String Task_action_survey_submit = "surveysubmit";
	public final static String Task_action_survey_modify = "surveymodify";
	public final static String Task_action_release = "release";
	public final static String Task_action_close = "close";
	public final static String Task_action_reopen= "reopen";
	
	//记录重名检测的处理方式
	public final static String uncontactTaskProc_mode_autoRelease = "1";
	/**
	 * The duplicate handling modes are the strings "1" to "3" and share those values with the
	 * campaign status and source codes.
	 */
	public final static String uncontactTaskProc_mode_ingnore = "2";
	public final static String uncontactTaskProc_mode_prompt = "3";
	
	public final static String Execute_Status_Running = "running";
	public final static String Execute_Status_Finished = "finished";
	
	//任务执行类型
	public final static String Execute_Type_Auto = "A";
	public final static String Execute_Type_Manual = "M";
	
	public final static String Task_StatusType_System = "0";
	public final static String Task_StatusType_User = "1";
	
	//任务代码
	public final static String Task_Status_Canceled = "0";			//作废
	/**
	 * Task status codes are numeric strings that jump from "3" to "7", "10" and "11". Compared as
	 * text, "10" sorts before "2", so test them for equality, not by order.
	 */
	public final static String Task_Status_NotAssigned = "1";		//未分配
	public final static String Task_Status_Assigned = "2";			//已分配
	public final static String Task_Status_Running = "3";			//已开始
	public final static String Task_Status_Transferred = "7";		//转移	
	public final static String Task_Status_successed = "10";			//成功	
	public final static String Task_Status_appointed = "11";		//预约	
	public final static int Task_pool_size = 2000;
	
	//时间单位
	public final static String TIME_UNIT_MINUTE = "minute";
	public final static String TIME_UNIT_HOUR = "hour";
	public final static String TIME_UNIT_DAY = "day";
	
	public final static String Quota_action_add = "add";				//添加名额
	public final static String Quota_action_modify = "modify";			//修改名额
	public final static String Quota_action_delete = "delete";			//删除名额
	
	public final static String Quota_action_clear = "clear";			//删除所有名额
	
	public final static String Quota_create_phase_init = "init";
	public final static String Quota_create_phase_search = "search";
	public final static String Quota_create_phase_create = "create";
	
	public final static String Campaign_exclude_scope_all = "all";
	public final static String Campaign_exclude_scope_self = "self";
	public final static String Campaign_exclude_scope_assign = "assign";
	
	
	//名额配置类型
	public final static String Quota_Amount_Type_definite = "1";		//绝对量
	public final static String Quota_Amount_Type_percent  = "2";		//百分比

	///////////////////////////////////////////////////////////////////////////////
	//  campaign
	///////////////////////////////////////////////////////////////////////////////
	public final static String Campaign_Status_disabled = "0";		//inactive
	/**
	 * Campaign2DaoHibernate.getAutoLaunchCampaignList filters on the literal '1', which is this
	 * enabled value, so changing this code would leave that query on the old value.
	 */
	public final static String Campaign_Status_enabled = "1";		//active
	public final static String Campaign_Status_dropped = "2";		//dropped
	/**
	 * Database kinds for a campaign data source are the ints 1 to 4, unlike most codes in this
	 * interface, which are strings.
	 */
	public final static int Campaign_DataSouce_DB_MSSQL = 1;
	public final static int Campaign_DataSouce_DB_Oracle = 2;
	public final static int Campaign_DataSouce_DB_MySQL = 3;	
	public final static int Campaign_DataSouce_DB_PostGres = 4;
	
	//活动关闭原因
	public final static String Campaign_CloseReason_timeReached = "1";			//到截止时间关闭。
	/**
	 * Close reasons are the strings "1" to "3", and the value depends on what ended the campaign:
	 * time, quotas or a manual stop.
	 */
	public final static String Campaign_CloseReason_quotaReached = "2";			//所有名额关闭。
	public final static String Campaign_CloseReason_manalyStopped = "3";		//人工停止。
	
	//活动源数据来源
	public final static String Campaign_SrcData_Source_import = "1";			//导入数据
	public final static String Campaign_SrcData_Source_campaign = "2";			//前次活动数据
	public final static String Campaign_SrcData_Source_db = "3";				//数据库
	public final static String Campaign_SrcData_Source_webservice = "4";		//Web服务
	
	//自动启动配置
	public final static String Campaign_LaunchType_none = "none";				//手动启动
	/**
	 * Launch types and cycle types are lower-case words, so configuration values must use the same
	 * case to match.
	 */
	public final static String Campaign_LaunchType_once = "once";				//启动一次
	public final static String Campaign_LaunchType_cycle = "cycle";				//周期性启动
	
	public final static String Campaign_CycleType_daily = "daily";				//每天
	public final static String Campaign_CycleType_weekly = "weekly";			//每周
	public final static String Campaign_CycleType_monthly = "monthly";			//每月
	
}

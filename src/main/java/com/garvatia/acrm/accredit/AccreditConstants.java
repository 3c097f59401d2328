/*
 * Defines the shared constants for the access-control package, and nothing else: no methods, no
 * mutable state, no call order. At the top are two string role-type codes, a login-failure count,
 * a password-strength value, a password-times value and a maximum online-user count. The rest is a
 * long list of string permission codes. Most follow a dotted module-object-action pattern such as
 * "user.list" or "dfl2.form.item.add", and they are grouped by module with section comments. Every
 * field is a compile-time constant, so the compiler copies its value into each class that uses it.
 */
package com.garvatia.acrm.accredit;

/**
 * Every field here is implicitly public, static and final because it is declared in an interface,
 * so the explicit modifiers change nothing. Code can reach the fields as AccreditConstants.NAME,
 * or by implementing the interface and using the bare names. Each field is a String or int
 * literal, so it is a compile-time constant that javac inlines at every use site. If you change a
 * value, you must recompile every class that reads it, or those classes keep the old literal.
 * Renaming a field breaks callers at compile time, while changing only a string value breaks them
 * silently wherever the value is stored or compared.
 */
public interface AccreditConstants {

	/**
	 * Role types are strings, not numbers, so they must be compared with equals. Comparing against
	 * an int 1 or using == on a built string will not match "1". ROLE_TYPE_SYS and ROLE_TYPE_GROUP
	 * hold different values, so one role-type string can match at most one of them.
	 */
	public static final String ROLE_TYPE_SYS = "1";
	/**
	 * "2" is distinct from ROLE_TYPE_SYS's "1", so a check against one constant never accepts the
	 * other. Any value outside these two strings matches neither constant, and nothing here
	 * rejects such a value.
	 */
	public static final String ROLE_TYPE_GROUP = "2";
	/**
	 * The count is an int constant of 3, unlike the string role types above. Whether a caller
	 * compares with > or >= decides whether the third or the fourth failure is the one that
	 * crosses the limit, and no such comparison is made here.
	 */
	public static final int LONGIN_FAILED_COUNT = 3;

	/*密码强度*/
	public static final int PWD_POLICY = 60;

	/**
	 * This is an int constant of 5, declared next to PWD_POLICY (60) and before MAX_ONLINE_USER
	 * (100). Like them, it is inlined into callers at compile time, so changing it needs a rebuild
	 * of every class that uses it.
	 */
	public static final int PWD_ALLOW_TIMES = 5;

	/*最大在线用户数*/
	public static final int MAX_ONLINE_USER = 100;

	/**
	 * AUTH-接口权限码规范用户相关的权限
	 */

	/**
	 * 用户列表查询权限
	 */
	public static final String FUNC_CODE_userList = "user.list";

	/**
	 * 新增用户权限
	 */
	public static final String FUNC_CODE_userAdd = "user.add";

	/**
	 * 修改用户权限
	 */
	public static final String FUNC_CODE_userModify = "user.modify";

	/**
	 * 删除用户权限
	 */
	public static final String FUNC_CODE_userDelete = "user.delete";

	/**
	 * 用户详细信息查看权限
	 */
	public static final String FUNC_CODE_userDetail = "user.detail";

	/**
	 * 激活用户账号权限
	 */
	public static final String FUNC_CODE_userEnable = "user.enable";

	/**
	 * 禁用用户账号权限
	 */
	public static final String FUNC_CODE_userDisable = "user.disable";

	/**
	 * 修改密码权限
	 */
	public static final String FUNC_CODE_userChangePass = "user.changePass";


	/**
	 * 为用户分配系统角色权限
	 */
	public static final String FUNC_CODE_userAssignRole = "user.assignRole";

	/**
	 * 为用户分配用户群组权限
	 */
	public static final String FUNC_CODE_userAssignGroup = "user.assignGroup";

	/**
	 * 为用户分配功能权限
	 */
	public static final String FUNC_CODE_userAssignFunction = "user.assignFunction";


	/**
	 * 重置用户密码
	 */
	public static final String FUNC_CODE_userResetPass = "user.resetPass";


	/**
	 * 密码失效
	 */
	public static final String FUNC_CODE_userPwdEnable = "user.pwdEnable";

	/**
	 * 为用户分配知识库功能权限
	 */
	public static final String FUNC_CODE_userAssignRepository = "user.assignRepository";


	/**
	 * 为用户分配报表查询权限
	 */
	public static final String FUNC_CODE_userAssignReport = "user.assignReport";


	/**
	 * 为用户分配流程定义功能权限
	 */
	public static final String FUNC_CODE_userAssignProcess = "user.assignProcess";

	/**
	 * 为用户分配营销活动功能权限
	 */
	public static final String FUNC_CODE_userAssignCampaign = "user.assignCampaign";

	/**
	 * 为用户分配表单分组权限
	 */
	public static final String FUNC_CODE_userAssignFormGroup = "user.assignFormGroup";


	/**
	 * 角色列表查询权限
	 */
	public static final String FUNC_CODE_roleList = "role.list";

	/**
	 * 新增角色权限
	 */
	public static final String FUNC_CODE_roleAdd = "role.add";



	/**
	 * 修改角色权限
	 */
	public static final String FUNC_CODE_roleModify = "role.modify";


	/**
	 * 删除角色权限
	 */
	public static final String FUNC_CODE_roleDelete = "role.delete";


	/**
	 * 查看角色详细信息权限
	 */
	public static final String FUNC_CODE_roleDetail = "role.detail";


	/**
	 * 查看角色关联用户权限
	 */
	public static final String FUNC_CODE_roleViewUser = "role.viewUser";


	/**
	 * 添加角色关联用户权限
	 */
	public static final String FUNC_CODE_roleAddUser = "role.addUser";


	/**
	 * 移除角色关联用户权限
	 */
	public static final String FUNC_CODE_roleRemoveUser = "role.removeUser";


	/**
	 * 用户群组列表查询权限
	 */
	public static final String FUNC_CODE_groupList = "group.list";

	/**
	 * 新增用户群组权限
	 */
	public static final String FUNC_CODE_groupAdd = "group.add";


	/**
	 * 修改用户群组权限
	 */
	public static final String FUNC_CODE_groupModify = "group.modify";

	/**
	 * 删除用户群组权限
	 */
	public static final String FUNC_CODE_groupDelete = "group.delete";

	/**
	 * 查看用户群组详细信息权限
	 */
	public static final String FUNC_CODE_groupDetail = "group.detail";

	/**
	 * 查看用户群组关联用户权限
	 */
	public static final String FUNC_CODE_groupViewUser = "group.viewUser";


	/**
	 * 添加用户群组关联用户权限
	 */
	public static final String FUNC_CODE_groupAddUser = "group.addUser";

	/**
	 * 移除用户群组关联用户权限
	 */
	public static final String FUNC_CODE_groupRemoveUser = "group.removeUser";

	/**
	 * 为用户群组关联系统角色权限
	 */
	public static final String FUNC_CODE_groupAssignRole = "group.assignRole";

	/**
	 * 为用户群组关联知识库功能权限
	 */
	public static final String FUNC_CODE_groupAssignRepository = "group.assignRepository";

	/**
	 * 为用户群组关联报表查询权限
	 */
	public static final String FUNC_CODE_groupAssignReport = "group.assignReport";

	/**
	 * 为用户群组关联流程定义功能权限
	 */
	public static final String FUNC_CODE_groupAssignProcess = "group.assignProcess";


	/**
	 * 为用户群组关联营销活动权限
	 */
	public static final String FUNC_CODE_groupAssignCampaign = "group.assignCampaign";

	/**
	 * 为用户群组关联表单分组权限
	 */
	public static final String FUNC_CODE_groupAssignFormGroup = "group.assignFormGroup";



	/*===================FTP配置===============================*/

	/**
	 * FTP配置列表查询权限
	 */
	public static final String FUNC_CODE_ftpList = "ftp.list";

	/**
	 * 增加FTP配置信息权限
	 */
	public static final String FUNC_CODE_ftpAdd = "ftp.add";

	/**
	 * 	修改FTP配置信息权限
	 */
	public static final String FUNC_CODE_ftpModify = "ftp.modify";

	/**
	 * 删除FTP配置信息权限
	 */
	public static final String FUNC_CODE_ftpDelete = "ftp.delete";

	/*===================bpm===============================*/
	/**
	 * 业务流程定义列表查看权限
	 */
	public static final String FUNC_CODE_bpmList = "bpm.list";

	/**
	 * 业务流程定义发布权限
	 */
	public static final String FUNC_CODE_bpmPublish = "bpm.publish";

	/**
	 * 业务流程定义重新发布权限
	 */
	public static final String FUNC_CODE_bpmRepublish = "bpm.republish";

	/**
	 * 业务流程定义部署权限
	 */
	public static final String FUNC_CODE_bpmDeploy = "bpm.deploy";

	/**
	 * 业务流程定义取消部署权限
	 */
	public static final String FUNC_CODE_bpmUndeploy = "bpm.undeploy";

	/**
	 * 业务流程定义修改权限
	 */
	public static final String FUNC_CODE_bpmModify = "bpm.modify";

	/**
	 * 业务流程定义删除权限
	 */
	public static final String FUNC_CODE_bpmDelete = "bpm.delete";

	/**
	 * 业务流程定义查看权限
	 */
	public static final String FUNC_CODE_bpmView = "bpm.view";

	/**
	 * 分配用户群组权限
	 */
	public static final String FUNC_CODE_bpmAssignGroup = "bpm.assignGroup";

	/**
	 * 分配用户账号权限
	 */
	public static final String FUNC_CODE_bpmAssignUser = "bpm.assignUser";

	/**
	 * 业务流程数据项定义权限
	 */
	public static final String FUNC_CODE_bpmItemDefine = "bpm.itemDefine";

	/**
	 * 业务流程动作列表权限
	 */
	public static final String FUNC_CODE_bpmActionList = "bpm.actionList";

	/**
	 * 业务流程动作新增权限
	 */
	public static final String FUNC_CODE_bpmActionAdd = "bpm.actionAdd";

	/**
	 * 业务流程动作修改权限
	 */
	public static final String FUNC_CODE_bpmActionModify = "bpm.actionModify";

	/**
	 * 业务流程动作删除权限
	 */
	public static final String FUNC_CODE_bpmActionDelete = "bpm.actionDelete";

	/**
	 * 操作名称：导出表配置
	 */
	public static final String FUNC_CODE_bpm_exportTablesConfig = "bpm.exportTableConfig";

	/**
	 * 操作名称：导出字段配置
	 */
	public static final String FUNC_CODE_bpm_exportColumnsConfig = "bpm.exportColumnConfig";

	/**
	 * 流程实例取消权限
	 */
	public static final String FUNC_CODE_bpm_inst_cancel = "bpm.inst.cancel";

	/**
	 * 流程任务管理权限
	 */
	public static final String FUNC_CODE_bpm_task_manage = "bpm.task.manage";

	/**
	 * 流程任务导出权限
	 */
	public static final String FUNC_CODE_bpm_task_export = "bpm.task.export";


	/**
	 * AUTH-接口权限码包含
	 *  call相关的权限
	 */

	/**
	 * 座席软电话权限
	 */
	public static final String FUNC_CODE_call_softPhone = "call.softPhone";

	/**
	 * 录音监听权限
	 */
	public static final String FUNC_CODE_call_listenRecord = "call.listenrecord";

	/**
	 * 查看队列监控权限
	 */
	public static final String FUNC_CODE_call_queueMonitor = "call.queue.monitor";


	/**
	 * AUTH-接口权限码包含
	 * 营销活动方案管理相关的权限
	 */

	/**
	 * 列表页面权限
	 */
	public static final String FUNC_CODE_campaign_program_list = "campaign.program.list";

	/**
	 * 新增权限
	 */
	public static final String FUNC_CODE_campaign_program_add = "campaign.program.add";


	/**
	 * 修改权限
	 */
	public static final String FUNC_CODE_campaign_program_modify = "campaign.program.modify";

	/**
	 * 删除权限
	 */
	public static final String FUNC_CODE_campaign_program_delete = "campaign.program.delete";


	/**
	 * 营销活动列表查询权限
	 */
	public static final String FUNC_CODE_campaignList = "campaign.list";

	/**
	 * 营销活动新增权限
	 */
	public static final String FUNC_CODE_campaignAdd = "campaign.add";

	/**
	 *	营销活动修改权限
	 */
	public static final String FUNC_CODE_campaignModify = "campaign.modify";

	/**
	 * 营销活动详细信息查看权限
	 */
	public static final String FUNC_CODE_campaignDetail = "campaign.detail";

	/**
	 * 营销活动启用权限
	 */
	public static final String FUNC_CODE_campaignEnable = "campaign.enable";

	/**
	 *	营销活动禁用权限
	 */
	public static final String FUNC_CODE_campaignDisable = "campaign.disable";

	/**
	 * 操作名称：终止
	 */
	public static final String FUNC_CODE_campaignDrop = "campaign.drop";

	/**
	 * 操作名称：删除
	 */
	public static final String FUNC_CODE_campaignDelete = "campaign.delete";

	/**
	 * 为营销活动分配用户群组权限
	 */
	public static final String FUNC_CODE_campaignAssignGroup = "campaign.assignGroup";

	/**
	 * 为营销活动分配用户账号权限
	 */
	public static final String FUNC_CODE_campaignAssignUser = "campaign.assignUser";


	/**
	 * 配置信息相关的权限码
	 */
	/**
	 * 操作名称：导出表配置
	 */
	public static final String FUNC_CODE_campaign_exportTablesConfig = "campaign.exportTableConfig";

	/**
	 * 操作名称：导出字段配置
	 */
	public static final String FUNC_CODE_campaign_exportColumnsConfig = "campaign.exportColumnConfig";

	/**
	 * 操作名称：导入字段配置
	 */
	public static final String FUNC_CODE_campaign_importColumnsConfig = "campaign.importColumnConfig";



	/**
	 * 客户与任务配置相关的权限
	 * 数据加载配置的操作
	 */
	public static final String FUNC_CODE_CAMPAIGN_SEGC_DATALOADRULE = "campaign.segc.dataloadrule";

	/**
	 *
	 * 数据加载配置的操作   数据加载方式
	 */
	public static final String FUNC_CODE_CAMPAIGN_SEGC_DATALOADRULE_RUNMODE = "campaign.dataloadrule.runmode";

	/**
	 * 操作名称：数据数据项列表
	 */
	public static final String FUNC_CODE_campaign_data_itemList = "campaign.data.itemList";

	/**
	 * 操作名称：数据数据项排序
	 */
	public static final String FUNC_CODE_campaign_data_itemOrder = "campaign.data.itemOrder";

	/**
	 * 操作名称：新建数据数据项
	 */
	public static final String FUNC_CODE_campaign_data_addItem = "campaign.data.addItem";

	/**
	 * 操作名称：修改数据数据项
	 */
	public static final String FUNC_CODE_campaign_data_modifyItem = "campaign.data.modifyItem";

	/**
	 * 操作名称：删除数据数据项
	 */
	public static final String FUNC_CODE_campaign_data_deleteItem = "campaign.data.deleteItem";

	/*--------------------------- 新版客户数据项配置  start ---------------------------*/

	/**
	 * 操作名称：数据数据项查询
	 */
	public static final String FUNC_CODE_campaign_data_item_config_search = "campaign.data.item.config.search";

	/**
	 * 操作名称：数据数据项列表
	 */
	public static final String FUNC_CODE_campaign_data_item_config_list = "campaign.data.item.config.list";

	/**
	 * 操作名称：数据数据项明细
	 */
	public static final String FUNC_CODE_campaign_data_item_config_detail = "campaign.data.item.config.detail";

	/**
	 * 操作名称：新增/修改数据数据项
	 */
	public static final String FUNC_CODE_campaign_data_item_config_edit = "campaign.data.item.config.edit";

	/**
	 * 操作名称：新增/修改数据数据分组
	 */
	public static final String FUNC_CODE_campaign_data_item_config_group = "campaign.data.item.config.group";

	/**
	 * 操作名称：排序
	 */
	public static final String FUNC_CODE_campaign_data_item_config_sort = "campaign.data.item.config.sort";

	/*--------------------------- 新版客户数据项配置   end ---------------------------*/










	/**
	 * 操作名称：客户导入
	 */
	public static final String FUNC_CODE_campaign_data_import = "campaign.data.import";


	/**
	 * 坐席任务的相关操作
	 */
	/**
	 * 操作名称：生成任务
	 */
	public static final String FUNC_CODE_campaign_task_create = "campaign.task.create";

	/**
	 * 操作名称：查询任务
	 */
	public static final String FUNC_CODE_campaign_task_search = "campaign.task.search";

	/**
	 * 操作名称：任务明细表
	 */
	public static final String FUNC_CODE_campaign_task_detail = "campaign.task.detail";

	/**
	 * 操作名称：修改任务
	 */
	public static final String FUNC_CODE_campaign_task_modify = "campaign.task.modify";

	/**
	 * 操作名称：坐席任务分配
	 */
	public static final String FUNC_CODE_campaign_task_assign = "campaign.task.assign";

	/**
	 * 操作名称：坐席任务取消分配
	 */
	public static final String FUNC_CODE_campaign_task_unassign = "campaign.task.unassign";

	/**
	 * 操作名称：坐席任务重新分配
	 */
	public static final String FUNC_CODE_campaign_task_reassign = "campaign.task.reassign";


	/**
	 * 操作名称：批量分盘
	 */
	public static final String FUNC_CODE_campaign_task_batchAssign = "campaign.task.batchAssign";

	/**
	 * 操作名称：批量取消分盘
	 */
	public static final String FUNC_CODE_campaign_task_batchUnAssign = "campaign.task.batchUnAssign";

	/**
	 * 操作名称：任务执行
	 */
	public static final String FUNC_CODE_campaign_task_execute = "campaign.task.execute";

	/**
	 * 操作名称：任务丢弃
	 */
	public static final String FUNC_CODE_campaign_task_discard = "campaign.task.discard";


	/**
	 * 操作名称：任务恢复
	 */
	public static final String FUNC_CODE_campaign_task_restore = "campaign.task.restore";


	/**
	 * 操作名称：批量重置预约
	 */
	public static final String FUNC_CODE_campaign_task_batchAppointReset = "campaign.task.batchAppointReset";

	/**
	 * 任务导出
	 */
	public static final String FUNC_CODE_campaign_task_dataexport = "campaign.task.dataexport";

	/**
	 * 客户调查的相关操作编码
	 */
	/**
	 * 客户调查明细
	 */
	public static final String FUNC_CODE_campaign_task_surveyDetail = "campaign.task.surveyDetail";





	/**********************************************************************************************************/
	//配额相关权限编码
	/**
	 * 查看配额配置信息
	 */
	public static final String FUNC_CODE_campaign_quota_config_detail = "campaign.quota.config.detail";

	/**
	 * 编辑配额配置信息
	 */
	public static final String FUNC_CODE_campaign_quota_config_modify = "campaign.quota.config.modify";

	/**
	 * 删除配额配置信息
	 */
	public static final String FUNC_CODE_campaign_quota_config_delete = "campaign.quota.config.delete";

	/**
	 * 配额列表
	 */
	public static final String FUNC_CODE_campaign_quota_quotaList = "campaign.quota.quotaList";

	/**
	 * 创建配额权限
	 */
	public static final String FUNC_CODE_campaign_quota_quotaCreate = "campaign.quota.quotaCreate";

	/**
	 * 清除配额权限
	 */
	public static final String FUNC_CODE_campaign_quota_quotaClear = "campaign.quota.quotaClear";

	/**
	 * 配额日志
	 */
	public static final String FUNC_CODE_campaign_quota_logList = "campaign.quota.logList";



	/*--------------------------------------调查实例的相关权限码----------------------------------------------*/

	/**
	 * 调查实例的处理权限
	 */
	public static final String FUNC_CODE_survey_inst_modify = "survey.inst.modify";

	/*--------------------------------------调查实例的相关权限码----------------------------------------------*/



	/**
	 * AUTH-接口权限码包含
	 * 知识库相关的权限码
	 */
	/**
	 * 操作名称：分类列表
	 */
	public static final String FUNC_CODE_repositoryClassList = "repository.classList";

	/**
	 * 操作名称：分类新增
	 */
	public static final String FUNC_CODE_repositoryClassAdd = "repository.classAdd";

	/**
	 * 操作名称：分类修改
	 */
	public static final String FUNC_CODE_repositoryClassModify = "repository.classModify";

	/**
	 * 操作名称：分类删除
	 */
	public static final String FUNC_CODE_repositoryClassDelete = "repository.classDelete";

	/**
	 * 操作名称：为知识库分类分配用户群组
	 */
	public static final String FUNC_CODE_repositoryClassAssignGroup = "repository.assignGroup";


	/**
	 * 操作名称：为知识库分类分配用户帐号
	 */
	public static final String FUNC_CODE_repositoryClassAssignUser = "repository.assignUser";

	/**
	 * 操作名称：知识条目列表
	 */
	public static final String FUNC_CODE_repositoryItemList = "repository.itemList";

	/**
	 * 操作名称：知识条目新增
	 */
	public static final String FUNC_CODE_repositoryItemAdd = "repository.itemAdd";

	/**
	 * 操作名称：知识条目修改
	 */
	public static final String FUNC_CODE_repositoryItemModify = "repository.itemModify";

	/**
	 * 操作名称：知识条目删除
	 */
	public static final String FUNC_CODE_repositoryItemDelete = "repository.itemDelete";

	/**
	 * 操作名称：知识条目查看
	 */
	public static final String FUNC_CODE_repositoryItemView = "repository.itemView";


	/**
	 * AUTH-接口权限码包含
	 * 质检-质检内容相关权限码
	 */

	/**
	 * 操作名称：模板列表
	 */
	public static final String FUNC_CODE_qa_template_list = "qa.template.list";
	/**
	 * 操作名称：模板管理，增加，修改，删除
	 */
	public static final String FUNC_CODE_qa_template_manage = "qa.template.manage";
	/**
	 * 操作名称：为模板分配用户群组
	 */
	public static final String FUNC_CODE_qa_template_assignGroup = "qa.template.assignGroup";
	/**
	 * 操作名称：为模板分配用户
	 */
	public static final String FUNC_CODE_qa_template_assignUser = "qa.template.assignUser";
	/**
	 * 操作名称：模板项分类列表
	 */
	public static final String FUNC_CODE_qa_item_class_list = "qa.item.class.list";
	/**
	 * 操作名称：模板项分类，增加，修改，删除
	 */
	public static final String FUNC_CODE_qa_item_class_manage = "qa.item.class.manage";
	/**
	 * 操作名称：规则数值表管理
	 */
	public static final String FUNC_CODE_qa_score_manage = "qa.score.manage";
	/**
	 * 操作名称：模板项列表
	 */
	public static final String FUNC_CODE_qa_item_list = "qa.item.list";
	/**
	 * 操作名称：模板项，新增，修改
	 */
	public static final String FUNC_CODE_qa_item_manage = "qa.item.manage";
	/**
	 * 操作名称：质检条目 列表
	 */
	public static final String FUNC_CODE_qa_evaluate_list = "qa.evaluate.list";
	/**
	 * 操作名称：质检条目 明细
	 */
	public static final String FUNC_CODE_qa_evaluate_detail = "qa.evaluate.detail";
	/**
	 * 操作名称：质检条目 新建
	 */
	public static final String FUNC_CODE_qa_evaluate_add = "qa.evaluate.add";
	/**
	 * 操作名称：质检条目 修改，删除
	 */
	public static final String FUNC_CODE_qa_evaluate_modify = "qa.evaluate.modify";

	/**
	 * AUTH-接口权限码包含
	 * dfl2相关权限码
	 */

	/* 数据域 start */
	/**
	 * 操作名称：基本配置-数据表列表
	 */
	public static final String FUNC_CODE_DFL2_data_table_list = "dfl2.data.table.list";

	/**
	 * 操作名称：基本配置-数据表激活
	 */
	public static final String FUNC_CODE_DFL2_data_table_enable = "dfl2.data.table.enable";

	/**
	 * 操作名称：基本配置-数据表禁用
	 */
	public static final String FUNC_CODE_DFL2_data_table_disable = "dfl2.data.table.disable";

	/**
	 * 操作名称：基本配置-数据表新增
	 */
	public static final String FUNC_CODE_DFL2_data_table_add = "dfl2.data.table.add";

	/**
	 * 操作名称：基本配置-数据表修改
	 */
	public static final String FUNC_CODE_DFL2_data_table_modify = "dfl2.data.table.modify";

	/**
	 * 操作名称：基本配置-数据表删除
	 */
	public static final String FUNC_CODE_DFL2_data_table_delete = "dfl2.data.table.delete";

	/**
	 * 操作名称：基本配置-数据项列表
	 */
	public static final String FUNC_CODE_DFL2_data_field_list = "dfl2.data.field.list";

	/**
	 * 操作名称：基本配置-数据项新增
	 */
	public static final String FUNC_CODE_DFL2_data_field_add = "dfl2.data.field.add";

	/**
	 * 操作名称：基本配置-数据项修改
	 */
	public static final String FUNC_CODE_DFL2_data_field_modify = "dfl2.data.field.modify";

	/**
	 * 操作名称：基本配置-数据项删除
	 */
	public static final String FUNC_CODE_DFL2_data_field_delete = "dfl2.data.field.delete";

	/**
	 * 操作名称：基本配置-数据项查看
	 */
	public static final String FUNC_CODE_DFL2_data_field_detail = "dfl2.data.field.detail";
	/**
	 * 操作名称：基本配置-数据项激活
	 */
	public static final String FUNC_CODE_DFL2_data_field_enable = "dfl2.data.field.enable";

	/**
	 * 操作名称：基本配置-数据项禁用
	 */
	public static final String FUNC_CODE_DFL2_data_field_disable = "dfl2.data.field.disable";

	/**
	 * 操作名称：基本配置-属性域引用管理
	 */
	public static final String FUNC_CODE_DFL2_data_option_nameSpace_manage = "dfl2.data.option.nSpace.manage";

	/**
	 * 操作名称：基本配置-属性域引用新增
	 */
	public static final String FUNC_CODE_DFL2_data_option_nameSpace_add = "dfl2.data.option.nSpace.add";

	/**
	 * 操作名称：基本配置-属性域引用修改
	 */
	public static final String FUNC_CODE_DFL2_data_option_nameSpace_modify = "dfl2.data.option.nSpace.modify";

	/**
	 * 操作名称：基本配置-属性域引用删除
	 */
	public static final String FUNC_CODE_DFL2_data_option_nameSpace_delete = "dfl2.data.option.nSpace.delete";

	/**
	 * 操作名称：基本配置-属性域列表
	 */
	public static final String FUNC_CODE_DFL2_data_option_list = "dfl2.data.option.list";

	/**
	 * 操作名称：基本配置-属性域激活
	 */
	public static final String FUNC_CODE_DFL2_data_option_enable = "dfl2.data.option.enable";

	/**
	 * 操作名称：基本配置-属性域禁用
	 */
	public static final String FUNC_CODE_DFL2_data_option_disable = "dfl2.data.option.disable";

	/**
	 * 操作名称：基本配置-属性域新增
	 */
	public static final String FUNC_CODE_DFL2_data_option_add = "dfl2.data.option.add";

	/**
	 * 操作名称：基本配置-属性域修改
	 */
	public static final String FUNC_CODE_DFL2_data_option_modify = "dfl2.data.option.modify";

	/**
	 * 操作名称：基本配置-属性域删除
	 */
	public static final String FUNC_CODE_DFL2_data_option_delete = "dfl2.data.option.delete";
	/* 数据域 end */


	/* 表单域 start */
	/**
	 * 操作名称：表单分组列表
	 */
	public static final String FUNC_CODE_DFL2_form_group_list = "dfl2.form.group.list";

	/**
	 * 操作名称：表单分组-激活
	 */
	public static final String FUNC_CODE_DFL2_form_group_enable = "dfl2.form.group.enable";

	/**
	 * 操作名称：表单分组-禁用
	 */
	public static final String FUNC_CODE_DFL2_form_group_disable = "dfl2.form.group.disable";

	/**
	 * 操作名称：表单分组-新增
	 */
	public static final String FUNC_CODE_DFL2_form_group_add = "dfl2.form.group.add";

	/**
	 * 操作名称：表单分组-修改
	 */
	public static final String FUNC_CODE_DFL2_form_group_modify = "dfl2.form.group.modify";

	/**
	 * 操作名称：表单分组-删除
	 */
	public static final String FUNC_CODE_DFL2_form_group_delete = "dfl2.form.group.delete";

	/**
	 * 操作名称：表单分组-分配人
	 */
	public static final String FUNC_CODE_DFL2_form_group_assignUser = "dfl2.form.group.assignUser";

	/**
	 * 操作名称：表单分组-分配用户群组
	 */
	public static final String FUNC_CODE_DFL2_form_group_assignGroup = "dfl2.form.group.assignGroup";


	/**
	 * 操作名称：表单列表
	 */
	public static final String FUNC_CODE_DFL2_form_list = "dfl2.form.list";

	/**
	 * 操作名称：表单-激活
	 */
	public static final String FUNC_CODE_DFL2_form_enable = "dfl2.form.enable";

	/**
	 * 操作名称：表单-禁用
	 */
	public static final String FUNC_CODE_DFL2_form_disable = "dfl2.form.disable";

	/**
	 * 操作名称：表单-新增
	 */
	public static final String FUNC_CODE_DFL2_form_add = "dfl2.form.add";

	/**
	 * 操作名称：表单-修改
	 */
	public static final String FUNC_CODE_DFL2_form_modify = "dfl2.form.modify";

	/**
	 * 操作名称：表单-删除
	 */
	public static final String FUNC_CODE_DFL2_form_delete = "dfl2.form.delete";

	/**
	 * 操作名称：表单-监控配置
	 */
	public static final String FUNC_CODE_DFL2_form_viewConfig = "dfl2.form.viewConfig";

	/**
	 * 操作名称：表单-界面处理配置
	 */
	public static final String FUNC_CODE_DFL2_form_resolveType = "dfl2.form.resolveType";

	/**
	 * 操作名称：表单项分类列表
	 */
	public static final String FUNC_CODE_DFL2_form_item_class_list = "dfl2.form.item.class.list";

	/**
	 * 操作名称：表单项分类-新增
	 */
	public static final String FUNC_CODE_DFL2_form_item_class_add = "dfl2.form.item.class.add";

	/**
	 * 操作名称：表单项分类-修改
	 */
	public static final String FUNC_CODE_DFL2_form_item_class_modify = "dfl2.form.item.class.modify";

	/**
	 * 操作名称：表单项分类-删除
	 */
	public static final String FUNC_CODE_DFL2_form_item_class_delete = "dfl2.form.item.class.delete";

	/**
	 * 操作名称：表单项分类-监控配置
	 */
	public static final String FUNC_CODE_DFL2_form_item_class_viewConfig = "dfl2.form.item.class.viewConfig";

	/**
	 * 操作名称：表单项列表
	 */
	public static final String FUNC_CODE_DFL2_form_item_list = "dfl2.form.item.list";

	/**
	 * 操作名称：表单项-新增
	 */
	public static final String FUNC_CODE_DFL2_form_item_add = "dfl2.form.item.add";

	/**
	 * 操作名称：表单项-修改
	 */
	public static final String FUNC_CODE_DFL2_form_item_modify = "dfl2.form.item.modify";

	/**
	 * 操作名称：表单项-删除
	 */
	public static final String FUNC_CODE_DFL2_form_item_delete = "dfl2.form.item.delete";

	/**
	 * 操作名称：表单项-明细
	 */
	public static final String FUNC_CODE_DFL2_form_item_detail = "dfl2.form.item.detail";

	/**
	 * 操作名称：表单项-排序
	 */
	public static final String FUNC_CODE_DFL2_form_item_order = "dfl2.form.item.order";

	/**
	 * 操作名称：子表排序表单项列表
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_list = "dfl2.form.sortItem.list";

	/**
	 * 操作名称：子表排序表单项-新增
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_add = "dfl2.form.sortItem.add";

	/**
	 * 操作名称：子表排序表单项-修改
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_modify = "dfl2.form.sortItem.modify";

	/**
	 * 操作名称：子表排序表单项-删除
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_delete = "dfl2.form.sortItem.delete";

	/**
	 * 操作名称：子表排序表单项-明细
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_detail = "dfl2.form.sortItem.detail";

	/**
	 * 操作名称：子表排序表单项-排序
	 */
	public static final String FUNC_CODE_DFL2_form_sortItem_order = "dfl2.form.sortItem.order";

	/**
	 * 操作名称：表单事件列表
	 */
	public static final String FUNC_CODE_DFL2_form_action_list = "dfl2.form.action.list";

	/**
	 * 操作名称：表单事件-激活
	 */
	public static final String FUNC_CODE_DFL2_form_action_enable = "dfl2.form.action.enable";

	/**
	 * 操作名称：表单事件-禁用
	 */
	public static final String FUNC_CODE_DFL2_form_action_disable = "dfl2.form.action.disable";

	/**
	 * 操作名称：表单事件-新增
	 */
	public static final String FUNC_CODE_DFL2_form_action_add = "dfl2.form.action.add";

	/**
	 * 操作名称：表单事件-修改
	 */
	public static final String FUNC_CODE_DFL2_form_action_modify = "dfl2.form.action.modify";

	/**
	 * 操作名称：表单事件-删除
	 */
	public static final String FUNC_CODE_DFL2_form_action_delete = "dfl2.form.action.delete";

	/**
	 * 操作名称：表单事件-明细
	 */
	public static final String FUNC_CODE_DFL2_form_action_detail = "dfl2.form.action.detail";

	/**
	 * 操作名称：表单事件-发布
	 */
	public static final String FUNC_CODE_DFL2_form_action_publish = "dfl2.form.action.publish";

	/**
	 * 操作名称：表单布局列表
	 */
	public static final String FUNC_CODE_DFL2_layout_list = "dfl2.layout.list";

	/**
	 * 操作名称：表单布局-激活
	 */
	public static final String FUNC_CODE_DFL2_layout_enable = "dfl2.layout.enable";

	/**
	 * 操作名称：表单布局-禁用
	 */
	public static final String FUNC_CODE_DFL2_layout_disable = "dfl2.layout.disable";

	/**
	 * 操作名称：表单布局-新增
	 */
	public static final String FUNC_CODE_DFL2_layout_add = "dfl2.layout.add";

	/**
	 * 操作名称：表单布局-修改
	 */
	public static final String FUNC_CODE_DFL2_layout_modify = "dfl2.layout.modify";

	/**
	 * 操作名称：表单布局-删除
	 */
	public static final String FUNC_CODE_DFL2_layout_delete = "dfl2.layout.delete";

	/**
	 * 操作名称：表单布局明细列表
	 */
	public static final String FUNC_CODE_DFL2_layout_item_list = "dfl2.layout.item.list";

	/**
	 * 操作名称：新增表单布局明细
	 */
	public static final String FUNC_CODE_DFL2_layout_item_add = "dfl2.layout.item.add";

	/**
	 * 操作名称：修改表单布局明细
	 */
	public static final String FUNC_CODE_DFL2_layout_item_modify = "dfl2.layout.item.modify";

	/**
	 * 操作名称：删除表单布局明细
	 */
	public static final String FUNC_CODE_DFL2_layout_item_delete = "dfl2.layout.item.delete";
	/* 表单域 end */


	/*表单事务配置 (表单联动配置) begin*/
	/**
	 * 操作名称:表单事务配置权限
	 */
	public static final String FUNC_CODE_DFL2_formAction_showArea_manage = "dfl2.formAction.showArea.manage";
	/**
	 * This edit code and the delete code on the next line share the "dfl2.formAction.showArea."
	 * prefix with the manage code declared just above, and differ only in their last segment. Each
	 * is a separate string, so granting or checking the manage code does not by itself cover edit
	 * or delete unless the calling code links them. A misspelt segment would make a different
	 * code, and the shown code does not check for one.
	 */
	public static final String FUNC_CODE_DFL2_formAction_showArea_edit = "dfl2.formAction.showArea.edit";
	/**
	 * This closes the form-action show-area group, which has three codes: manage, edit and delete.
	 * A new action for this area should keep the same prefix so that it sorts and reads with the
	 * others. Its string value should not repeat any code already in the file, because two fields
	 * with the same value cannot be told apart once inlined.
	 */
	public static final String FUNC_CODE_DFL2_formAction_showArea_delete = "dfl2.formAction.showArea.delete";
	/*表单事务配置 (表单联动配置) end*/


	/*----------------------------通用数据导出权限码--------------------*/

	/**
	 * 申请数据导出时导出文件的类型权限
	 */
	public static final String FUNC_CODE_DATA2_EXPORT_fileType_CSV = "CSV";

	/*----------------------------通用数据导出权限码--------------------*/



	/*-----------------------通用调查相关权限码------------------------------*/
	/**
	 * 表单列表
	 */
	public static final String FUNC_CODE_SURVEY2_form_list = "survey2.form.list";
	/**
	 * 表单新增
	 */
	public static final String FUNC_CODE_SURVEY2_form_add = "survey2.form.add";
	/**
	 * 表单修改
	 */
	public static final String FUNC_CODE_SURVEY2_form_modify = "survey2.form.modify";
	/**
	 * 表单删除
	 */
	public static final String FUNC_CODE_SURVEY2_form_delete = "survey2.form.delete";
	/**
	 * 表单激活
	 */
	public static final String FUNC_CODE_SURVEY2_form_enable = "survey2.form.enable";
	/**
	 * 表单禁用
	 */
	public static final String FUNC_CODE_SURVEY2_form_disable = "survey2.form.disable";
	/**
	 * 表单分配用户群组
	 */
	public static final String FUNC_CODE_SURVEY2_form_assignGroup = "survey2.form.assignGroup";
	/**
	 * 表单分配用户
	 */
	public static final String FUNC_CODE_SURVEY2_form_assignUser = "survey2.form.assignUser";
	/**
	 * 表单复制
	 */
	public static final String FUNC_CODE_SURVEY2_form_copy = "survey2.form.copy";

	/**
	 * 题目列表
	 */
	public static final String FUNC_CODE_SURVEY2_item_list = "survey2.item.list";

	/**
	 * 题目新增
	 */
	public static final String FUNC_CODE_SURVEY2_item_add = "survey2.item.add";

	/**
	 * 题目修改
	 */
	public static final String FUNC_CODE_SURVEY2_item_modify = "survey2.item.modify";

	/**
	 * 题目删除
	 */
	public static final String FUNC_CODE_SURVEY2_item_delete = "survey2.item.delete";

	/**
	 * 题目明细
	 */
	public static final String FUNC_CODE_SURVEY2_item_detail = "survey2.item.detail";

	/**
	 * 题目排序
	 */
	public static final String FUNC_CODE_SURVEY2_item_order = "survey2.item.order";

	/**
	 * 选项列表
	 */
	public static final String FUNC_CODE_SURVEY2_option_list = "survey2.option.list";

	/**
	 * 选项新增
	 */
	public static final String FUNC_CODE_SURVEY2_option_add = "survey2.option.add";

	/**
	 * 选项修改
	 */
	public static final String FUNC_CODE_SURVEY2_option_modify = "survey2.option.modify";

	/**
	 * 选项删除
	 */
	public static final String FUNC_CODE_SURVEY2_option_delete = "survey2.option.delete";

	/**
	 * 选项明细
	 */
	public static final String FUNC_CODE_SURVEY2_option_detail = "survey2.option.detail";

	/**
	 * 选项使能
	 */
	public static final String FUNC_CODE_SURVEY2_option_enable = "survey2.option.enable";

	/**
	 * 选项禁用
	 */
	public static final String FUNC_CODE_SURVEY2_option_disable = "survey2.option.disable";

	/**
	 * 选项排序
	 */
	public static final String FUNC_CODE_SURVEY2_option_order = "survey2.option.order";

	/**
	 * 跳题目列表
	 */
	public static final String FUNC_CODE_SURVEY2_item_jump_list = "survey2.item.jump.list";

	/**
	 * 跳题目新增
	 */
	public static final String FUNC_CODE_SURVEY2_item_jump_add = "survey2.item.jump.add";

	/**
	 * 跳题目修改
	 */
	public static final String FUNC_CODE_SURVEY2_item_jump_modify = "survey2.item.jump.modify";

	/**
	 * 跳题删除
	 */
	public static final String FUNC_CODE_SURVEY2_item_jump_delete = "survey2.item.jump.delete";

	/**
	 * 跳题目明细
	 */
	public static final String FUNC_CODE_SURVEY2_item_jump_detail = "survey2.item.jump.detail";

	/**
	 * 配置选项的显示和隐藏题目修改
	 */
	public static final String FUNC_CODE_SURVEY2_option_show_edit = "survey2.option.show.edit";

	/**
	 * 配置选项的显示和隐藏题目清除
	 */
	public static final String FUNC_CODE_SURVEY2_option_show_delete = "survey2.option.show.delete";
	/*-----------------------通用调查相关权限码 end -------------------*/



	/**
	 * 邮件管理相关的权限码 start
	 */

	/**
	 * 邮箱帐号的增加
	 */
	public static final String FUNC_CODE_EmailAccount_add = "email.account.add";

	/**
	 * 邮箱帐号的编辑
	 */
	public static final String FUNC_CODE_EmailAccount_edit = "email.account.edit";

	/**
	 * 邮箱帐号的删除
	 */
	public static final String FUNC_CODE_EmailAccount_delete = "email.account.delete";


	/**
	 * 邮件的创建
	 */
	public static final String FUNC_CODE_EmailCreate = "email.create";

	/**
	 * 邮件的审核
	 */
	public static final String FUNC_CODE_EmailAudit = "email.audit";

	/**
	 * 邮件的发送
	 */
	public static final String FUNC_CODE_EmailSend = "email.send";

	/**
	 * 邮件的回复发送
	 */
	public static final String FUNC_CODE_EmailReply = "email.reply";


	/**
	 * 邮件的分配座席任务
	 */
	public static final String FUNC_CODE_EmailAssign = "email.asssign";

	/**
	 * 邮件的处理
	 */
	public static final String FUNC_CODE_EmailProcess = "email.process";

	/**
	 * 邮件的丢弃
	 */
	public static final String FUNC_CODE_EmailAbandon = "email.abandon";

	/**
	 * 邮件的恢复
	 */
	public static final String FUNC_CODE_EmailRecover = "email.recover";

	/**
	 * 邮件管理相关的权限码 end
	 */


	/**
	 * 短信管理相关的权限码 start
	 */

	/**
	 * 短信帐号的增加
	 */
	public static final String FUNC_CODE_SMSAccount_add = "sms.account.add";

	/**
	 * 短信帐号的编辑
	 */
	public static final String FUNC_CODE_SMSAccount_edit = "sms.account.edit";

	/**
	 * 短信帐号的删除
	 */
	public static final String FUNC_CODE_SMSAccount_delete = "sms.account.delete";


	/**
	 * 短信的创建
	 */
	public static final String FUNC_CODE_SMSCreate = "sms.create";

	/**
	 * 短信的审核
	 */
	public static final String FUNC_CODE_SMSAudit = "sms.audit";

	/**
	 * 短信的发送
	 */
	public static final String FUNC_CODE_SMSSend = "sms.send";

	/**
	 * 短信的回复发送
	 */
	public static final String FUNC_CODE_SMSReply = "sms.reply";

	/**
	 * 短信管理相关的权限码 end
	 */

	/**
	 * 意向回执管理相关的权限码 start
	 */

	/**
	 * 意向回执的审核
	 */
	public static final String FUNC_CODE_PostAudit = "post.audit";

	/**
	 * 意向回执的发送
	 */
	public static final String FUNC_CODE_PostSend = "post.send";

	/**
	 * 意向回执管理相关的权限码 end
	 */
}

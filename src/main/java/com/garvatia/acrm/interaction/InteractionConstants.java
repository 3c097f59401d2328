/*
 * Shared codes for the interaction module: short strings and small integers for file kinds,
 * direction, origin, channel, workflow states, user actions, retry timing, number kinds, contact
 * kinds and account states. As interface fields they are implicitly public, static and final. The
 * same text can carry different meanings in different groups, so a value must be compared only
 * against constants of its own group.
 */
package com.garvatia.acrm.interaction;

public interface InteractionConstants {

	//文件类型 I-正文内嵌 A-附件 S-独立文件
	public static final String FILE_TYPE_MAIL_INLINE = "I";
	public static final String FILE_TYPE_MAIL_ATTACH = "A";
	public static final String FILE_TYPE_STANDALONE = "S";
	
	//交互方向
	public static final String INTERACTION_DIR_IN = "I"; //客户发给我们的交互
	public static final String INTERACTION_DIR_OUT = "O";
	
	//处理方式
	public static final String INTERACTION_PROC_TYPE_AUTO = "A"; //自动产生的交互
	public static final String INTERACTION_PROC_TYPE_MANUAL = "M";
	
	//交互类型：call,email,sms,post,mms,wechat
	public static final String INTERACTION_TYPE_Call = "call";
	public static final String INTERACTION_TYPE_Email = "email";
	public static final String INTERACTION_TYPE_SMS = "sms";
	public static final String INTERACTION_TYPE_Post = "post";
	public static final String INTERACTION_TYPE_MMS = "mms";
	public static final String INTERACTION_TYPE_Wechat = "wechat";
	//交互来源
	public static final String INTERACTION_Source_new = "new";
	/**
	 * Same text as ACTION_TYPE_reSend, though one names where an interaction came from and the
	 * other names an operation.
	 */
	public static final String INTERACTION_Source_reSend = "reSend";
	//交互节点状态
	public static final String INTERACTION_STATE_waitAudit = "waitAudit";//待审核
	public static final String INTERACTION_STATE_auditing = "auditing";//审核中
	public static final String INTERACTION_STATE_waitSend = "waitSend";//待发送
	public static final String INTERACTION_STATE_sending = "sending";//发送中
	public static final String INTERACTION_STATE_resending = "resending";//重复发送中
	public static final String INTERACTION_STATE_editing = "editing";//编辑中
	public static final String INTERACTION_STATE_successed = "successed";//发送成功
	public static final String INTERACTION_STATE_failed = "failed";//发送失败
	public static final String INTERACTION_STATE_backed = "backed";//退回
	public static final String INTERACTION_STATE_canceled = "canceled"; //取消
	public static final String INTERACTION_STATE_pending = "pending";
	public static final String INTERACTION_STATE_submitted = "submitted";
	public static final String INTERACTION_STATE_returned = "returned";
	public static final String INTERACTION_STATE_waitAssign = "waitAssign";//待分配
	public static final String INTERACTION_STATE_assigning = "assigning";//分配中 
	public static final String INTERACTION_STATE_waitProc = "waitProc";//待处理
	public static final String INTERACTION_STATE_processing = "processing";
	public static final String INTERACTION_STATE_processed = "processed";
	public static final String INTERACTION_STATE_abandoned = "abandoned";
	public static final String INTERACTION_STATE_replied = "replied";
	
	//交互操作
	public static final String ACTION_TYPE_create = "create";
	public static final String ACTION_TYPE_edit = "edit";
	public static final String ACTION_TYPE_save = "save";
	public static final String ACTION_TYPE_submit = "submit";
	public static final String ACTION_TYPE_audit = "audit";
	public static final String ACTION_TYPE_send = "send";
	public static final String ACTION_TYPE_reSend = "reSend";
	public static final String ACTION_TYPE_release = "release";
	public static final String ACTION_TYPE_abandon = "abandon";
	public static final String ACTION_TYPE_recover = "recover";
	public static final String ACTION_TYPE_assign = "assign";
	public static final String ACTION_TYPE_process = "process";
	public static final String ACTION_TYPE_export = "export";
	public static final String ACTION_TYPE_cancel = "cancel";
	public static final String ACTION_TYPE_approve = "approve";
	public static final String ACTION_TYPE_refuse = "refuse";
	public static final String ACTION_TYPE_reply = "reply";
	
	//发送时的重试次数
	public static final int SEND_RETRY_TIMES = 3;
	public static final int SEND_RETRY_INTERVAL_sms = 60; //60秒
	public static final int SEND_RETRY_INTERVAL_email = 300; //300秒=5分钟
	public static final int SEND_RETRY_INTERVAL_fax = 300; //300秒=5分钟
	
	//号码类型 P-个人 B-工作 H-家庭
	public static final String INTERACTION_CODE_TYPE_Private = "P";
	public static final String INTERACTION_CODE_TYPE_Business = "B";
	public static final String INTERACTION_CODE_TYPE_Home = "H";
	
	//交互数据类型
	public static final int CONTACT_TYPE_MOBILE = 1;
	public static final int CONTACT_TYPE_PHONE = 2;
	public static final int CONTACT_TYPE_FAX = 3;
	public static final int CONTACT_TYPE_FAX_PHONE = 4;
	public static final int CONTACT_TYPE_EMAIL = 5;//email
	public static final int CONTACT_TYPE_QQ = 6;
	public static final int CONTACT_TYPE_MSN = 7;
	public static final int CONTACT_TYPE_TAOBAO = 8;
	public static final int CONTACT_TYPE_WEIBO = 9;
	
	//账号状态：不可用，可接收，可发送，可接收及发送
	public static final String ACCOUNT_STATE_DISABLE="0";
	public static final String ACCOUNT_STATE_RECV="1";
	public static final String ACCOUNT_STATE_SEND="2";
	public static final String ACCOUNT_STATE_RECV_SEND="3";
}

package com.garvatia.acrm.interaction.sms.vendor.etone;

public class EToneSMSConstants {

//	# 公共头
//	command=<命令>
//	spid=<服务提供商ID>
//	sppassword=<密码>
//	spsc=<业务代码>
//	sa=<主叫号码>

//	# 操作异常时返回
//	command=<命令>
//	spid=<服务提供商ID>
//	mterrcode=<错误码>

	public static final String CMD_MT_REQUEST 				= "MT_REQUEST";
	public static final String CMD_MT_RESPONSE 				= "MT_RESPONSE";

	// MT（Mobile Terminated short message） 与 MO（Mobile Origination short message） 都是点对点的短信服务，但 MT 使用户可通过其它（非移动）终端发送短信至手机，而 MO 则常被用于广告、股票报价、天气预报、电影介绍等短信信息的群发或点播业务。
	// 短信群发(同一条内容)
	public static final String CMD_MULTI_MT_REQUEST 		= "MULTI_MT_REQUEST";
	public static final String CMD_MULTI_MT_RESPONSE 		= "MULTI_MT_RESPONSE";
//
//	# 群发命令专用公共参数
//	das=<号码列表>
//	sm=<短信内容>
//	dcs=<编码方式>
//	rrp=<回执请求>
//	mnms=<选址引擎URL>
//	le=<消息有效期>
//	schtm=<定时发送时间>
//	extcode=<扩展码>
	
	//短信群发(不同内容)
	public static final String CMD_MULTIX_MT_REQUEST 		= "MULTIX_MT_REQUEST";
	public static final String CMD_MULTIX_MT_RESPONSE 		= "MULTIX_MT_RESPONSE";
	
	//短信上行
	public static final String CMD_MO_REQUEST 				= "MO_REQUEST";
	public static final String CMD_MO_RESPONSE 				= "MO_RESPONSE";
//
//	#  MO_REQUEST 专用参数
//	mosmsid=<MO流水号>
//	sa=<客户上行号码>
//	sm=<上行短信内容>
//	dc=<编码方式>
//	rctime=<接收时间>
//	hproto=<协议类型+端口>
//	hsrc=<源地址+端口>
//	hdest=<目的地址+端口>
	
	//短信状态报告通知
	public static final String CMD_RT_REQUEST 				= "RT_REQUEST";
	public static final String CMD_RT_RESPONSE 				= "RT_RESPONSE";
//
//	#  RT_REQUEST 专用参数
//	mtmsgid=<MT流水号>
//	sa=<手机号码>
//	rtstat=<状态报告>
//	mtseq=<MT序列号>
//	_rttime=<短信送达时间>
	
	//多上行（客户一次获取指定时间段内的所有上行,在open_if_req表里记录MO上行请求）
	public static final String CMD_MULTI_MO_REQUEST 		= "MULTI_MO_REQUEST";
	public static final String CMD_MULTI_MO_RESPONSE 		= "MULTI_MO_RESPONSE";

//	#  MULTI_MO_REQUEST 专用参数
//	spsc=<业务代码>
//	begindate=<开始时间>
//	enddate=<结束时间>
//	mosmsid=<MO流水号>

//	#  MULTI_MO_RESPONSE 专用参数
//	total=<消息总条数>
//	id[x]=<流水号构成>
//	dest[x]=<MO短信目的地址>
//	sour[x]=<MO短信源地址>
//	rtime[x]=<接收时间>
//	hproto[x]=<协议类型+端口>
//	hsrc[x]=<源地址+端口>
//	hdest[x]=<目的地址+端口>
//	content[x]=<短信内容>
	
	//多回执
	public static final String CMD_MULTI_RT_REQUEST 		= "MULTI_RT_REQUEST";
	public static final String CMD_MULTI_RT_RESPONSE 		= "MULTI_RT_RESPONSE";

//	#  MULTI_RT_REQUEST 专用参数
//	spid=<服务提供商ID>
//	sppassword=<密码>
//	spsc=<业务代码>
//	begindate=<开始时间>
//	enddate=<结束时间>
//	mtmsgid=<MT流水号>

//	#  MULTI_RT_RESPONSE 专用参数
//	total=<返回消息总条数>
//	id[x]=<流水号构成>
//	sour[x]=<手机号码>
//	replytime[x]=<回执到达时间>
//	stat[x]=<状态报告>
//	seq[x]=<MT序列号>
//	spsc=<业务代码>
	
	//errcode 0 消息成功  其它失败
	public static final String CMD_ERROR_RESPONSE 			= "ERROR_RESPONSE";
	
//	# ERROR_RESPONSE 专用参数
//	spid=
//	mterrcode=
	
	//err code 及描述
	public static final String ERR_CODE_NOERROR = "000";
//	000	消息提交成功
	public static final String ERR_CODE_API_PARAM_ERROR_ = "100";
//	“mt:error code(错误码)	描述
//	101	sppassword错误
//	102	非法的MT流水号
//	103	短信内容编码错误
//	104	号码格式错误
//	105	无效的Command
//	106	非法的主叫号码
//	107	非法的短信内容
//	108	不存在的spid。
//	109	不存在的spsc。
//	110	非法的SPSC与del值。
//	111	非法的DCS
//	112	非法的号码列表。
//	113	非法的回执请求。
//	114	重复提交。
//	115	非法的消息有效期。
//	116	非法的定时发送时间。
//	117	非法增值业务ＩＤ。
//	118	非法增值业务ＩＤ与扩展码关系。
//	119	非法的扩展码长度。
//	”
	public static final String ERR_CODE_API_SEND_ERROR = "600";
//	“mt:”error code(错误码)	描述
//	601		号码发送流水超限
//	602	“号码发送频度超限
//	※测试版每个客户只能使用网站统计中的发送量的5%”
//	603	消息发送流水限制
//	604	消息发送频度限制
//	605	客户状态限制
//	606	单次发送消息号码数超限
//	”
	public static final String ERR_CODE_MLINK_INTERNAL_FILTER_ERROR = "200";
//	“mlink 内部错误: error code(错误码)	描述
//	201	关键字过滤限制
//	202	携转号码检查限制
//	”
	public static final String ERR_CODE_MLINK_INTERNAL_CONFIG_ERROR = "300";
//	“mlink 内部错误: error code(错误码)	描述
//	301	关键字配置错误
//	”
	public static final String ERR_CODE_MLINK_INTERNAL_GATEWAY_ERROR = "400";
//	“mlink 内部错误: error code(错误码)	描述
//	401	网关不可达
//	402	网关队列满
//	403	MLINK内部缓存耗尽
//	404	内部处理错误
//	”
	public static final String ERR_CODE_ISP_ERROR = "500";
//	“mlink 内部错误: error code(错误码)	描述
//	501	不支持的运营商
//	”

	//stat
//	“RT_REQUEST命令的STAT字段
//	stat值	描述
//	DELIVRD	消息送达用户
//	EXPIRED	由于手机不在服务区或关机等引起的消息逾期未送达
//	DELETED	已删除，由于消息其他未送达的原因引起的消息未送达。
//	UNDELIV	不能识别的消息
//	ACCEPTD	网关收到短消息
//	UNKNOWN	目的号码不存在 （伪号码和停机的用户都算做这类）
//	REJECTD	短信中心不接受该用户的短信业务 （语音用户） ”	
	public static final String ERR_STATE_DELIVRD = "DELIVRD";
	public static final String ERR_STATE_EXPIRED = "EXPIRED";
	public static final String ERR_STATE_DELETED = "DELETED";
	public static final String ERR_STATE_UNDELIV = "UNDELIV";
	public static final String ERR_STATE_ACCEPTD = "ACCEPTD";
	public static final String ERR_STATE_UNKNOWN = "UNKNOWN";
	public static final String ERR_STATE_REJECTD = "REJECTD";
	
	//charset
	public static final int DC_Alphabet = 0; //iso859-1
	public static final int DC_UTF16BE = 8;  //ucs-2
	public static final int DC_GBK = 15;
	public static final String ENCODE_GBK = "GBK";
	
}

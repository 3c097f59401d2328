/*
 * Holds the settings of one mail account: the login and server data used to receive mail and to
 * send it, plus retention and timeout values. It is a plain serializable holder whose accessors
 * only read or write single fields. Every field starts as null. The yes/no options are Strings,
 * not booleans, so callers must compare them as text.
 */
package com.garvatia.acrm.interaction.email.model;

import java.io.Serializable;

/**
 * 邮件账号配置信息
 */
public class EmailAccountBean implements Serializable {
	private static final long serialVersionUID = 4410682360517232981L;

	/**
	 * Serves as the key, so two beans with the same address describe the same account.
	 */
	private String accountID = null;	//电子邮件地址，主关键字
	private String displayName = null;	//显示名称
	private String userName = null;	//登录用户名
	private String password = null;	//登录密码
	private String loginSPA = null;	//登录是否使用安全密码验证(0/1)
	private String pop3Server = null;	//接收邮件服务器
	/**
	 * Stays null until set, because it is an Integer and not an int; callers must handle the unset
	 * case before using it as a port.
	 */
	private Integer pop3Port = null;	//接收邮件服务器端口
	private String pop3SSL = null;	//接收是否使用SSL(0/1)
	private String smtpServer = null;	//发送邮件服务器
	/**
	 * Also nullable, because it is an Integer; check it before unboxing.
	 */
	private Integer smtpPort = null;	//发送邮件服务器端口
	private String smtpSSL = null;	//发送是否使用SSL(0/1)
	private String smtpNeedVerify = null;	//发送是否需要验证(0/1)
	private String smtpVerifyType = null;	//验证方式
	private String verifyUserName = null;	//验证用户名
	/**
	 * The accessor pair below keeps this spelling, so property binding by name must use
	 * verifyPassowd.
	 */
	private String verifyPassowd = null;	//验证密码
	private String verifySPA = null;	//验证是否使用安全密码验证
	private Integer overTimeLen = null;	//服务器超时时间(分钟)
	/**
	 * Being an Integer, null and 0 are different here, and only 0 carries the special meaning
	 * described beside it.
	 */
	private Integer bakTimeLen = null;	//服务器上保留邮件的时间，0为收取后删除
	private String state = null;	//账号状态

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the value exactly as set; this class applies no encoding to it.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginSPA() {
		return loginSPA;
	}

	public void setLoginSPA(String loginSPA) {
		this.loginSPA = loginSPA;
	}

	public String getPop3Server() {
		return pop3Server;
	}

	public void setPop3Server(String pop3Server) {
		this.pop3Server = pop3Server;
	}

	public Integer getPop3Port() {
		return pop3Port;
	}

	public void setPop3Port(Integer pop3Port) {
		this.pop3Port = pop3Port;
	}

	public String getPop3SSL() {
		return pop3SSL;
	}

	public void setPop3SSL(String pop3SSL) {
		this.pop3SSL = pop3SSL;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public Integer getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(Integer smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpSSL() {
		return smtpSSL;
	}

	public void setSmtpSSL(String smtpSSL) {
		this.smtpSSL = smtpSSL;
	}

	public String getSmtpNeedVerify() {
		return smtpNeedVerify;
	}

	public void setSmtpNeedVerify(String smtpNeedVerify) {
		this.smtpNeedVerify = smtpNeedVerify;
	}

	public String getSmtpVerifyType() {
		return smtpVerifyType;
	}

	public void setSmtpVerifyType(String smtpVerifyType) {
		this.smtpVerifyType = smtpVerifyType;
	}

	public String getVerifyUserName() {
		return verifyUserName;
	}

	public void setVerifyUserName(String verifyUserName) {
		this.verifyUserName = verifyUserName;
	}

	public String getVerifyPassowd() {
		return verifyPassowd;
	}

	public void setVerifyPassowd(String verifyPassowd) {
		this.verifyPassowd = verifyPassowd;
	}

	public String getVerifySPA() {
		return verifySPA;
	}

	public void setVerifySPA(String verifySPA) {
		this.verifySPA = verifySPA;
	}

	public Integer getOverTimeLen() {
		return overTimeLen;
	}

	public void setOverTimeLen(Integer overTimeLen) {
		this.overTimeLen = overTimeLen;
	}

	public Integer getBakTimeLen() {
		return bakTimeLen;
	}

	public void setBakTimeLen(Integer bakTimeLen) {
		this.bakTimeLen = bakTimeLen;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

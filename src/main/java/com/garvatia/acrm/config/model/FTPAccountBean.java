/*
 * Serializable holder of one FTP account's connection settings; every field starts null, and the
 * getters and setters store and return values as given, with no checks.
 */
package com.garvatia.acrm.config.model;

import java.io.Serializable;

/**
 * FTP账号, 以accountID为标识
 */
public class FTPAccountBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 账号编号 */
	private String accountID = null;

	/** 显示名称 */
	private String displayName = null;

	/** FTP服务器地址 */
	private String ftpServer = null;

	/** FTP端口 */
	private Integer ftpPort = null;

	/** 登录用户名 */
	private String userName = null;

	/** 登录密码 */
	private String password = null;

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

	public String getFtpServer() {
		return ftpServer;
	}

	public void setFtpServer(String ftpServer) {
		this.ftpServer = ftpServer;
	}

	/**
	 * The port is an Integer, so an unset port is null and unboxing it into an int throws
	 * NullPointerException.
	 */
	public Integer getFtpPort() {
		return ftpPort;
	}

	public void setFtpPort(Integer ftpPort) {
		this.ftpPort = ftpPort;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is kept as given, as plain text in memory and in any serialized copy.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}

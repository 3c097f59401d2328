/*
 * Carries the connection settings, table name and filter text for the database linked to an export
 * configuration, and refers back to that configuration through configBean. Each accessor only
 * reads or writes its own field. All fields start as null, and no value is checked, converted or
 * loaded by this class.
 */
package com.garvatia.acrm.data2.dexport.models.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * DATA2模块：数据导出目的数据库(DATA2_DEXPORT_DEST_DB)，每个导出配置一条
 */
public class Data2ExportDestDBBean implements Serializable{

	private static final long serialVersionUID = 7390518220658361950L;
	private Long id=null;
	private Date createTime=null;
	private String createBy=null;
	private Date updateTime=null;
	private String updateBy=null;
	/**
	 * Not filled in by this class; whoever builds the bean must set it to link the row to its
	 * configuration.
	 */
	private Data2ExportConfigBean configBean=null;
	private String dbType=null;
	private String dbIP=null;
	/**
	 * The port is kept as a String, so this class never checks that it is numeric.
	 */
	private String dbPort=null;
	private String dbName=null;
	private String dbUser=null;
	/**
	 * Stored and returned exactly as set; this class applies no encoding to it.
	 */
	private String dbPass=null;
	private String tableName=null;
	/**
	 * Free text with no parsing here. What it means is decided by the code that reads this bean.
	 */
	private String filter=null;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public Data2ExportConfigBean getConfigBean() {
		return configBean;
	}
	public void setConfigBean(Data2ExportConfigBean configBean) {
		this.configBean = configBean;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public String getDbIP() {
		return dbIP;
	}
	public void setDbIP(String dbIP) {
		this.dbIP = dbIP;
	}
	public String getDbPort() {
		return dbPort;
	}
	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDbUser() {
		return dbUser;
	}
	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	public String getDbPass() {
		return dbPass;
	}
	public void setDbPass(String dbPass) {
		this.dbPass = dbPass;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
}

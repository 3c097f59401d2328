/*
 * Holds one SMS account's configuration as a serializable record. It carries audit fields, the
 * project code and vendor ID the account belongs to, login credentials, and URL and
 * implementation-class pairs for sending, fetching delivery reports and receiving messages. Values
 * are read and written through getters and setters, though most fields are also public. vendorName
 * is not part of the account's own settings: SMSService.getSMSAccountList fills it from the vendor
 * record. cloneMe returns a shallow copy, so the copy shares its Date objects with the source.
 */
package com.garvatia.acrm.interaction.sms.model;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>Description: SMS中账号配置信息</p>
 *
 */
public class SMSAccountBean implements Serializable,Cloneable {
	private static final long serialVersionUID = 8545755236908427962L;
	public Integer id = null;		//账号ID，主关键字
	public Date createTime = null;	//创建时间
	public String createBy = null;	//创建者
	public Date updateTime = null;	//更新时间
	public String updateBy = null;	//更新者
	
	public String accountDesc = null;	//账号简述
	/**
	 * Matched by ISMSService.getSMSAccountByProjectCode, which can return several accounts for one
	 * code.
	 */
	public String projectCode = null;	//项目CODE
	/**
	 * SMSService.getSMSAccountList unboxes this to int when it looks up the vendor, so the value
	 * must not be null on that path.
	 */
	public Integer vendor = null;		//供应商ID
	public String userID = null;		//登录用户名
	public String password = null;		//登录密码
	private String state = null;			//账号的状态
	
	public String mtURL = null;		//短信发送URL
	public String sendClass = null;	//短信发送的实现类
	private String spsc = null;
	private String sa = null;

	public String reportURL = null;	//报告获取URL
	public String reportClass = null;//报告获取实现类
	public String moURL = null;	//短信接收URL
	public String recvClass = null;	//短信接收实现类
	public Integer reportStartID = null;	//获取状态报告开始记录ID
	private String reportSyncMode = null;	//报告异步还是同步处理
	
	/**
	 * Filled per account by SMSService.getSMSAccountList from the vendor's name; a bean built
	 * directly only has it if a caller sets it.
	 */
	private String vendorName = null;	//供应商名称（辅助属性）

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public String getAccountDesc() {
		return accountDesc;
	}

	public void setAccountDesc(String accountDesc) {
		this.accountDesc = accountDesc;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public Integer getVendor() {
		return vendor;
	}

	public void setVendor(Integer vendor) {
		this.vendor = vendor;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMtURL() {
		return mtURL;
	}

	public void setMtURL(String mtURL) {
		this.mtURL = mtURL;
	}

	public String getSendClass() {
		return sendClass;
	}

	public void setSendClass(String sendClass) {
		this.sendClass = sendClass;
	}

	public String getReportURL() {
		return reportURL;
	}

	public void setReportURL(String reportURL) {
		this.reportURL = reportURL;
	}

	public String getReportClass() {
		return reportClass;
	}

	public void setReportClass(String reportClass) {
		this.reportClass = reportClass;
	}

	public String getMoURL() {
		return moURL;
	}

	public void setMoURL(String moURL) {
		this.moURL = moURL;
	}

	public String getRecvClass() {
		return recvClass;
	}

	public void setRecvClass(String recvClass) {
		this.recvClass = recvClass;
	}

	public Integer getReportStartID() {
		return reportStartID;
	}

	public void setReportStartID(Integer reportStartID) {
		this.reportStartID = reportStartID;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getReportSyncMode() {
		return reportSyncMode;
	}

	public void setReportSyncMode(String reportSyncMode) {
		this.reportSyncMode = reportSyncMode;
	}

	public String getSpsc() {
		return spsc;
	}

	public void setSpsc(String spsc) {
		this.spsc = spsc;
	}

	public String getSa() {
		return sa;
	}

	public void setSa(String sa) {
		this.sa = sa;
	}

	/**
	 * Uses Object.clone, so the copy shares its Date and String references with this bean:
	 * changing createTime in place on one changes it on both. The class implements Cloneable, so
	 * the catch branch is not expected to run; if it did, the stack trace would be printed and
	 * null returned.
	 */
	public SMSAccountBean cloneMe(){
		try {
			return (SMSAccountBean)clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}

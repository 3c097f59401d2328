/*
 * Describes one task status: its code, order, enable and final flags, auto-appoint settings with
 * an interval and unit, audit fields, and a display name kept in Chinese and English variants.
 * Both getStatusName methods resolve the display name and store the result in statusName as a side
 * effect. A later no-argument call therefore returns whatever the last locale-based call or the
 * setter left there.
 */
package com.garvatia.acrm.campaign2.model.beans;

import com.garvatia.acrm.commons.util.Tools;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class Campaign2TaskStatusBean implements Serializable {
	private static final long serialVersionUID = 6875776821919265216L;
	
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private Integer statusOrder = null;
	private String statusCode = null;
	private String isEnable = null;
	private String isFinal = null;
	private String autoAppoint = null;
	private Integer appointInterval = null;
	private String intervalUnit = null;
	/**
	 * Cached display name, written by the setter and by both getStatusName methods.
	 */
	private String statusName = null;
	
	private String statusNameCN = null;
	private String statusNameEN = null;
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
	public Integer getStatusOrder() {
		return statusOrder;
	}
	public void setStatusOrder(Integer statusOrder) {
		this.statusOrder = statusOrder;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}
	public String getIsFinal() {
		return isFinal;
	}
	public void setIsFinal(String isFinal) {
		this.isFinal = isFinal;
	}
	public String getAutoAppoint() {
		return autoAppoint;
	}
	public void setAutoAppoint(String autoAppoint) {
		this.autoAppoint = autoAppoint;
	}
	public Integer getAppointInterval() {
		return appointInterval;
	}
	public void setAppointInterval(Integer appointInterval) {
		this.appointInterval = appointInterval;
	}
	public String getIntervalUnit() {
		return intervalUnit;
	}
	public void setIntervalUnit(String intervalUnit) {
		this.intervalUnit = intervalUnit;
	}
	
	public String getStatusNameCN() {
		return statusNameCN;
	}
	public void setStatusNameCN(String statusNameCN) {
		this.statusNameCN = statusNameCN;
	}
	public String getStatusNameEN() {
		return statusNameEN;
	}
	public void setStatusNameEN(String statusNameEN) {
		this.statusNameEN = statusNameEN;
	}
	/**
	 * Picks statusNameEN for every locale except language "zh" with country "CN"; zh_TW and fr_FR
	 * both get the English name. If the picked name is null, empty or the literal text "null",
	 * statusNameCN is used instead, which may itself be null. The locale must not be null.
	 */
	public String getStatusName(Locale locale)
	{
		String langue = locale.getLanguage();
        String country = locale.getCountry();
        
        if("zh".equals(langue) && "CN".equals(country))
        {
        	this.statusName = this.statusNameCN;
        }
        else if ("en".equals(langue))
        {
        	this.statusName = this.statusNameEN;
        }
        else
        {
        	this.statusName = this.statusNameEN;
        }
        
        if(this.statusName == null || this.statusName.length() == 0 || "null".equals(this.statusName))
        {
        	this.statusName = this.statusNameCN;
        }   
        
		return this.statusName;
	}
	
	/**
	 * Falls back to statusNameCN only when the cached name is blank by Tools.isBlank, and keeps
	 * that fallback in the field; an earlier set or locale-based value is returned unchanged.
	 */
	public String getStatusName()
	{
		if(Tools.isBlank(this.statusName) )
		{
			this.statusName = this.statusNameCN;
		}
		
		return this.statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	
	
	
}

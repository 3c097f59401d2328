/*
 * Serializable holder for one SMS vendor: an Integer ID that may be null until assigned, and a
 * display name, with no behavior beyond getters and setters.
 */
package com.garvatia.acrm.interaction.sms.model;

import java.io.Serializable;

/**
 * 短信供应商信息
 */
public class SMSVendorBean implements Serializable {
	private static final long serialVersionUID = 2983305862127713604L;

	private Integer id = null;	//供应商ID，主关键字
	private String vendorName = null;	//供应商名称

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
}

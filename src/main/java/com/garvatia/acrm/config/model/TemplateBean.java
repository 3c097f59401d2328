/*
 * Serializable holder of one message template's fields, all null until set, with getters and
 * setters that store and return values as given.
 */
package com.garvatia.acrm.config.model;

import java.io.Serializable;

/**
 * 消息模板(TBL_CONFIG_TEMPLATE), 以templateID为标识
 */
public class TemplateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 模板编号 */
	private String templateID = null;

	/** 模板类型: email, sms */
	private String templateType = null;

	/** 业务编号 */
	private String templateCode = null;

	/** 模板名称 */
	private String templateName = null;

	/** 模板内容, 变量写作#{varName} */
	private String templateContent = null;

	/**
	 * DataMappingConvertUtils matches a TEMPLATE_ID column to this property, since both normalize
	 * to TEMPLATEID.
	 */
	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateContent() {
		return templateContent;
	}

	/**
	 * Content is stored as given; no #{varName} placeholder is replaced or checked here.
	 */
	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}
}

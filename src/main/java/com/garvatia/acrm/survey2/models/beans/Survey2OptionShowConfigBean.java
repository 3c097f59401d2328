/*
 * Links one option of one question, by fieldID and optionID, to the rule expression for its
 * display, with who created and last changed the link and when. It is a plain bean with getters
 * and setters and compares by identity, having no equals or hashCode of its own.
 */
package com.garvatia.acrm.survey2.models.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 调查工单问卷选项展示配置：选项在条件表达式成立时才展示
 */
public class Survey2OptionShowConfigBean implements Serializable {

	private static final long serialVersionUID = -1086413552370917314L;

	private Long id = null; // id
	private Date createTime = null; // 创建时间
	private String createBy = null; // 创建人
	private Date updateTime = null; // 更新时间
	private String updateBy = null; // 更新人
	/**
	 * Unlike the remark beans, no survey record ID is kept, so the rule is tied to the question
	 * and option alone.
	 */
	private Long fieldID = null; // 问题DFL字段ID
	private String optionID = null; // 选项ID
	/**
	 * Kept as plain text; nothing in this bean checks or evaluates it.
	 */
	private String ruleExpr = null; // 展示条件表达式，组合方式

	
	// get&set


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

	public Long getFieldID() {
		return fieldID;
	}

	public void setFieldID(Long fieldID) {
		this.fieldID = fieldID;
	}

	public String getOptionID() {
		return optionID;
	}

	public void setOptionID(String optionID) {
		this.optionID = optionID;
	}

	public String getRuleExpr() {
		return ruleExpr;
	}

	public void setRuleExpr(String ruleExpr) {
		this.ruleExpr = ruleExpr;
	}

}

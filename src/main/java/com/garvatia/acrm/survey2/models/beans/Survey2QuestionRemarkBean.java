/*
 * Holds one remark on one question of a survey record, with who created and last changed it and
 * when; unlike the option remark it carries no option ID. It is a plain bean with getters and
 * setters and compares by identity, having no equals or hashCode of its own.
 */
package com.garvatia.acrm.survey2.models.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 调查问卷问题备注 (SURVEY2_QUESTION_REMARK)
 */
public class Survey2QuestionRemarkBean implements Serializable {

	private static final long serialVersionUID = -5528130147208619031L;

	/**
	 * Boxed, so a new bean can carry no ID at all.
	 */
	private Long id = null; // id
	private Date createTime = null; // 创建时间
	private String createBy = null; // 创建人
	private Date updateTime = null; // 更新时间
	private String updateBy = null; // 更新人
	private Long surveyID = null; // 问卷记录ID
	/**
	 * With surveyID it places the remark; nothing here keeps that pair unique.
	 */
	private Long fieldID = null; // 问题DFL字段ID
	private String remark = null; // 备注

	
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

	public Long getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(Long surveyID) {
		this.surveyID = surveyID;
	}

	public Long getFieldID() {
		return fieldID;
	}

	public void setFieldID(Long fieldID) {
		this.fieldID = fieldID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

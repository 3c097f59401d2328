/*
 * Holds the extra per-question settings of a survey question, keyed by the question's field id:
 * its type code, how many options appear per row, whether the remark is required, and which
 * questions are linked. Codes are kept as plain Integer and String values, and nothing here checks
 * them against the ranges listed in the field comments.
 */
package com.garvatia.acrm.survey2.models.beans;

import java.io.Serializable;

/**
 * 调查工单问题扩展
 */
public class Survey2QuestionExtBean implements Serializable {

	private static final long serialVersionUID = 477477273495948258L;

	private Long fieldID = null; // 问题id(DFL字段id)
	private Integer questionType = null; // 问题类型： 1文本+数字，2数字，3日期，4单选，5单选下拉，6多选，7多选下拉，8级联单选，9级联多选，10矩阵单选，11多矩阵单选，12矩阵多选，13矩阵多选下拉，14滑动条单选，15滑动条多选
	/**
	 * A nullable Integer, so callers that unbox it must handle a missing value. Negative values
	 * select a layout mode; zero or more gives a fixed count per row.
	 */
	private Integer rowOptionNum = null; // 每行选项个数：-9999居左；-1居中；-2居右，-3两端对齐 ，正数或0固定的选项个数
	private String isRemarkRequire = null; // 备注是否必填：Y是，N否
	/**
	 * Kept as a single comma-separated string, which this class never splits.
	 */
	private String relaQuestions = null; // 关联问题，用逗号分隔，级联题关联问题选项必须为下拉框

	private String questionTypeDesc = null; // 问题类型描述，用状态字段取
	private String questionRemark = null; // 问题摘要，多矩阵题有图片地址

	
	// get&set


	public Long getFieldID() {
		return fieldID;
	}

	public void setFieldID(Long fieldID) {
		this.fieldID = fieldID;
	}

	public Integer getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}

	public Integer getRowOptionNum() {
		return rowOptionNum;
	}

	public void setRowOptionNum(Integer rowOptionNum) {
		this.rowOptionNum = rowOptionNum;
	}

	public String getIsRemarkRequire() {
		return isRemarkRequire;
	}

	public void setIsRemarkRequire(String isRemarkRequire) {
		this.isRemarkRequire = isRemarkRequire;
	}

	public String getRelaQuestions() {
		return relaQuestions;
	}

	public void setRelaQuestions(String relaQuestions) {
		this.relaQuestions = relaQuestions;
	}

	public String getQuestionTypeDesc() {
		return questionTypeDesc;
	}
	public void setQuestionTypeDesc(String questionTypeDesc) {
		this.questionTypeDesc = questionTypeDesc;
	}
	public String getQuestionRemark() {
		return questionRemark;
	}
	public void setQuestionRemark(String questionRemark) {
		this.questionRemark = questionRemark;
	}

}

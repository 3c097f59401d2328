/*
 * Describes one jump rule for a survey question: the source question field, a rule expression that
 * combines the conditions, and the question to jump to. Its conditions are held in
 * jumpConditionList. Each Survey2JumpConditionsBean refers back to this config to read its id and
 * nextFieldID. The description, code and field-bean members carry display and lookup data next to
 * the stored columns.
 */
package com.garvatia.acrm.survey2.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 调查工单问卷跳转配置
 */
public class Survey2JumpConfigBean implements Serializable {

	/**
	 * The serial version is fixed, so earlier serialized instances stay readable when compatible
	 * fields are added.
	 */
	private static final long serialVersionUID = 8759073906709272271L;

	private Long id = null; // id
	private Date createTime = null; // 创建时间
	private String createBy = null; // 创建人
	private Date updateTime = null; // 更新时间
	private String updateBy = null; // 更新人

	private Long fieldID = null; // 问题DFL字段ID
	private String ruleExpr = null; // 跳转条件表达式，组合方式
	/**
	 * Every attached condition reads this value through getNextFieldID, so changing it here
	 * changes the target they all report.
	 */
	private Long nextFieldID = null; // 默认跳转到下一个问题DFL字段id

	private String nextFieldDesc = null; // 跳转描述：如 跳转到 【问题描述】结束回访
	private String fieldCode = null; // 跳转参数临时变量
	private String nextFieldCode = null; // 跳转参数临时变量
	private DFL2FieldBean nextFieldBean = null; // 跳转参数临时变量
	/**
	 * Starts as null rather than an empty list, so callers must check for null, or call
	 * setJumpConditionList first, before iterating.
	 */
	private List<Survey2JumpConditionsBean> jumpConditionList = null; // 跳转条件集合

	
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

	public String getRuleExpr() {
		return ruleExpr;
	}

	public void setRuleExpr(String ruleExpr) {
		this.ruleExpr = ruleExpr;
	}

	public Long getNextFieldID() {
		return nextFieldID;
	}

	public void setNextFieldID(Long nextFieldID) {
		this.nextFieldID = nextFieldID;
	}

	public String getNextFieldDesc() {
		return nextFieldDesc;
	}

	public void setNextFieldDesc(String nextFieldDesc) {
		this.nextFieldDesc = nextFieldDesc;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public String getNextFieldCode() {
		return nextFieldCode;
	}

	public void setNextFieldCode(String nextFieldCode) {
		this.nextFieldCode = nextFieldCode;
	}

	public DFL2FieldBean getNextFieldBean() {
		return nextFieldBean;
	}

	public void setNextFieldBean(DFL2FieldBean nextFieldBean) {
		this.nextFieldBean = nextFieldBean;
	}

	public List<Survey2JumpConditionsBean> getJumpConditionList() {
		return jumpConditionList;
	}

	/**
	 * Keeps the given list object itself, so later additions to that list are visible through
	 * getJumpConditionList.
	 */
	public void setJumpConditionList(List<Survey2JumpConditionsBean> jumpConditionList) {
		this.jumpConditionList = jumpConditionList;
	}


}

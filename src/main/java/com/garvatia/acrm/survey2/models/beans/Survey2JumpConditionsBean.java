/*
 * Describes one condition in a survey jump rule: a question field, an operator code, an option to
 * compare against, and how the condition combines with its neighbours. Each condition points back
 * to its Survey2JumpConfigBean. getConfigID and getNextFieldID read the owning config's id and
 * target question through that reference instead of storing their own copies. The description
 * fields, the field code and the field bean carry display and lookup values alongside the stored
 * columns.
 */
package com.garvatia.acrm.survey2.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 调查工单问卷跳转条件
 */
public class Survey2JumpConditionsBean implements Serializable {

	/**
	 * The serial version is fixed, so previously serialized instances stay readable when
	 * compatible fields are added; changing this number makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -5743249120239764077L;

	private Long id = null; // id
	private Date createTime = null; // 创建时间
	private String createBy = null; // 创建人
	private Date updateTime = null; // 更新时间
	private String updateBy = null; // 更新人

	/**
	 * Back-reference to the owning rule, which in turn lists this condition in its
	 * jumpConditionList. Both sides must be set to navigate in either direction.
	 */
	private Survey2JumpConfigBean configBean = null; // 跳转配置
	private Long fieldID = null; // 问题DFL字段ID
	private String operator = null; // 操作符：C包含、H不包含、E等于、N不等于
	private String optionID = null; // 对比选项ID
	private String combiType = null; // 组合方式：A AND O OR

	private String exprDesc = null; // 跳转条件表达式描述
	private String operatorDesc = null; // 操作符描述：包含、不包含、等于、不等于、为空

	private String optionIDsDesc = null; // 对比选项描述
	private String fieldCode = null; // 跳转参数临时变量

	private DFL2FieldBean fieldBean = null; // 跳转参数临时变量

	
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

	public Survey2JumpConfigBean getConfigBean() {
		return configBean;
	}

	public void setConfigBean(Survey2JumpConfigBean configBean) {
		this.configBean = configBean;
	}

	/**
	 * Derived from the linked config rather than stored. With no config attached it returns null,
	 * so a new condition reports no config id until setConfigBean is called with a non-null
	 * config.
	 */
	public Long getConfigID() {
		if(configBean!=null) {
			return configBean.getId();
		}else {
			return null;
		}
	}

	/**
	 * Returns the owning rule's jump target, so every condition linked to one config reports the
	 * same next question. It is null when no config is attached or when the config has no target
	 * yet.
	 */
	public Long getNextFieldID() {
		if(configBean!=null) {
			return configBean.getNextFieldID();
		}else {
			return null;
		}
	}

	public Long getFieldID() {
		return fieldID;
	}

	public void setFieldID(Long fieldID) {
		this.fieldID = fieldID;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOptionID() {
		return optionID;
	}

	public void setOptionID(String optionID) {
		this.optionID = optionID;
	}

	public String getCombiType() {
		return combiType;
	}

	public void setCombiType(String combiType) {
		this.combiType = combiType;
	}

	public String getExprDesc() {
		return exprDesc;
	}

	public void setExprDesc(String exprDesc) {
		this.exprDesc = exprDesc;
	}

	public String getOperatorDesc() {
		return operatorDesc;
	}

	public void setOperatorDesc(String operatorDesc) {
		this.operatorDesc = operatorDesc;
	}

	public String getOptionIDsDesc() {
		return optionIDsDesc;
	}

	public void setOptionIDsDesc(String optionIDsDesc) {
		this.optionIDsDesc = optionIDsDesc;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}

	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}


}

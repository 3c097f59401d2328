/*
 * Describes one condition that decides whether a question's options are shown: an earlier question
 * field, an operator code, a compared option, and how the condition combines with its neighbours.
 * Each condition holds a reference to its Survey2OptionShowConfigBean, and getConfigID reads the
 * owning configuration's id through it. Unlike the jump condition, it exposes no target field and
 * has no field code. It carries only the field bean and description strings for display.
 */
package com.garvatia.acrm.survey2.models.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 调查工单问卷选项展示条件：此处展示的问题ID为该问题的前面的触发问题
 * */
public class Survey2OptionShowConditionsBean implements Serializable {

	/**
	 * The serial version is fixed, so earlier serialized instances stay readable when compatible
	 * fields are added.
	 */
	private static final long serialVersionUID = -3410391361254541691L;

	private Long id = null; // id
	private Date createTime = null; // 创建时间
	private String createBy = null; // 创建人
	private Date updateTime = null; // 更新时间
	private String updateBy = null; // 更新人

	/**
	 * Link to the owning show configuration; getConfigID depends on it being set.
	 */
	private Survey2OptionShowConfigBean configBean = null; // 选项展示方案
	private Long fieldID = null; // 问题DFL字段ID
	private String operator = null; // 操作符：C包含、H不包含、E等于、N不等于
	private String optionID = null; // 对比选项ID
	private String combiType = null; // 组合方式：A AND O OR

	private String exprDesc = null; // 选项展示条件表达式描述
	private String operatorDesc = null; // 操作符描述：包含、不包含、等于、不等于、为空

	private String optionIDsDesc = null; // 对比选项描述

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

	public Survey2OptionShowConfigBean getConfigBean() {
		return configBean;
	}

	public void setConfigBean(Survey2OptionShowConfigBean configBean) {
		this.configBean = configBean;
	}

	/**
	 * Computed from the linked configuration rather than stored. It returns null until
	 * setConfigBean is given a non-null configuration, and afterwards follows whatever id that
	 * configuration holds.
	 */
	public Long getConfigID() {
		if(configBean!=null) {
			return configBean.getId();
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


	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}


	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}


}

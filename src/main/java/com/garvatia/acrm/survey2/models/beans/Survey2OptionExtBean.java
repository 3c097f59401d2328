/*
 * Holds the extra settings of one answer option of a survey question, such as its input type,
 * validation type, random display and exclusivity. The option is identified by a composite key of
 * question field id and option id, kept in a separate Survey2OptionExtBeanPK. The field and option
 * accessors read and write through that key object. Each constructor sets up the key, so those
 * accessors work on a freshly built bean.
 */
package com.garvatia.acrm.survey2.models.beans;

import java.io.Serializable;

/**
 * 调查工单问题选项扩展
 */
public class Survey2OptionExtBean implements Serializable {

	private static final long serialVersionUID = -1067243424243228891L;

	private Survey2OptionExtBeanPK pk = null; // 联合主键(问题DFL字段ID、选项ID)
	private String optionType = null; // 选项属性：text 文本+数字，number 数字，date 日期，list 静态下拉列表（一般省市县用），apiList 动态下拉列表（依赖问题选项），tips 备注
	private String validateType = null; // 选项属性：selectNum 自定义，radio 单选，checkbox 多选；
	private String isRandom = null; // 选项随机显示：Y是，N否
	private String isExclusive = null; // 是否排外选项Y是，N否
	/**
	 * Stored as one comma-separated string; this class never splits or checks it.
	 */
	private String exclusiveOptions = null; // 排斥选项，用逗号分隔

 	private String optionTypeDesc = null; // 选项类型描述
 	private String optionRemark = null; // 选项备注，多选框矩阵题有图片地址
	

	public Survey2OptionExtBean() {
		pk = new Survey2OptionExtBeanPK();
	}
	/**
	 * Keeps the given key object itself, so setFieldID or setOptionID on this bean also change
	 * that shared key.
	 */
	public Survey2OptionExtBean(Survey2OptionExtBeanPK survey2OptionExtBeanPK) {
		this.pk = survey2OptionExtBeanPK;
	}
	public Survey2OptionExtBean(Long fieldID, String optionID) {
		this.pk = new Survey2OptionExtBeanPK(fieldID, optionID);
	}

	// get&set

	public Survey2OptionExtBeanPK getPk() {
		return pk;
	}

	/**
	 * Replacing the key with null makes the field and option accessors below throw, because each
	 * one dereferences pk.
	 */
	public void setPk(Survey2OptionExtBeanPK pk) {
		this.pk = pk;
	}

	/**
	 * Delegates to the key, so the result is whatever the key currently holds; this bean keeps no
	 * separate copy.
	 */
	public Long getFieldID() {
		return pk.getFieldID();
	}

	public void setFieldID(Long fieldID) {
		pk.setFieldID(fieldID);
	}

	public String getOptionID() {
		return pk.getOptionID();
	}

	public void setOptionID(String optionID) {
		pk.setOptionID(optionID);
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public String getValidateType() {
		return validateType;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}

	public String getIsRandom() {
		return isRandom;
	}

	public void setIsRandom(String isRandom) {
		this.isRandom = isRandom;
	}

	public String getIsExclusive() {
		return isExclusive;
	}

	public void setIsExclusive(String isExclusive) {
		this.isExclusive = isExclusive;
	}

	public String getExclusiveOptions() {
		return exclusiveOptions;
	}

	public void setExclusiveOptions(String exclusiveOptions) {
		this.exclusiveOptions = exclusiveOptions;
	}

	public String getOptionTypeDesc() {
		return optionTypeDesc;
	}
	public void setOptionTypeDesc(String optionTypeDesc) {
		this.optionTypeDesc = optionTypeDesc;
	}
	public String getOptionRemark() {
		return optionRemark;
	}
	public void setOptionRemark(String optionRemark) {
		this.optionRemark = optionRemark;
	}

}

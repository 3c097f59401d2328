package com.garvatia.acrm.bpm2.service.vo;

import java.io.Serializable;

/**
 * One field of a listener class: the "name", "type" and "value" attributes of a "field" element.
 */
public class ClassFieldVO implements Serializable {
	private static final long serialVersionUID = 5003526147530938291L;

	private String fieldName = null;

	private String fieldType = null;

	private String fieldValue = null;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

}

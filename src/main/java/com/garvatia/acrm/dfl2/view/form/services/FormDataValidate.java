/*
 * Validates whole-form data, given the fields keyed by code and a list for error messages;
 * validate returns true without reading the fields or adding to that list.
 */
package com.garvatia.acrm.dfl2.view.form.services;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 表单校验类
 */
public class FormDataValidate implements Serializable {

	private static final long serialVersionUID = 8107185231914534674L;

	/**
	 * 表单校验方法
	 * @param fieldMapByCode
	 * @param formDataErrorList
	 * @return Boolean
	 * @throws java.lang.Exception
	 */
	public Boolean validate(Map<String, DFL2FieldBean> fieldMapByCode, List<String> formDataErrorList) throws Exception{
		
		return true;
	}
	
}

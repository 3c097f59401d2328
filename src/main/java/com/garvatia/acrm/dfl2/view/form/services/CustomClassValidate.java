/*
 * Checks a form against one validation rule, given the form's fields keyed by code; isValidate
 * reads neither argument and returns true, so no input is rejected.
 */
package com.garvatia.acrm.dfl2.view.form.services;

import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Map;

/**
 * 表单自定义业务客户级校验类
 */
public class CustomClassValidate implements Serializable {
	
	private static final long serialVersionUID = -7940448241132016952L;

	/**
	 * 表单自定义业务客户级校验方法
	 * @param validateRule:表单校验对象
	 * @param fieldMapByCode:字段信息对象
	 * @return Boolean
	 */
	public Boolean isValidate(Data2ValidateRuleBean validateRule, 
			Map<String, DFL2FieldBean> fieldMapByCode) throws Exception{
		
		return true;
	}
}

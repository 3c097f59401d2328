/*
 * Default option-list handler for report dropdowns: loadOptionList returns null and
 * parseOptionName hands the option code back unchanged, and both ignore params.
 */
package com.garvatia.acrm.report.services;

import com.garvatia.acrm.report.model.beans.ReportOptionDefinitionBean;

import java.io.Serializable;
import java.util.List;

/**
 * 报表下拉框选项处理类
 */
public class ReportOptionListHandler implements Serializable {
	private static final long serialVersionUID = -3708687258438324451L;

	public List<ReportOptionDefinitionBean> loadOptionList(String itemValue, String params) throws Exception{
		return null;
	}
	
	public String parseOptionName(String optionCode, String params) throws Exception{
		return optionCode;
	}
}

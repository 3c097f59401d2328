/*
 * Supplies child option lists and option-name lookups for options whose IDs are nested by
 * two-character steps, overriding the two DFL2OptionListHandler hooks. Both methods parse params
 * with DFL2Util.getParamMapFromStr, require fieldID and namespaceID, and read through the
 * dfl2DataService bean fetched from the Spring context on each call. loadOptionList returns the
 * enabled children of a parent ID; parseOptionName returns an option's name in the current
 * request's locale.
 */
package com.garvatia.acrm.dfl2.common;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.dfl2.DFL2Constants;
import com.garvatia.acrm.dfl2.DFL2Util;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class OptionBeanLoader extends DFL2OptionListHandler {

	private static final long serialVersionUID = -3974802986223657200L;

	/**
	 * 读取下级选项列表
	 * @param fieldValue 字段的eValue
	 * @param params 选项列表加载参数
	 * @return List<DFL2OptionBean> 选项列表
	 * @throws Exception 
	 */
	@Override
	public List<DFL2OptionBean> loadOptionList(String fieldValue, String params) throws Exception {

		// Missing params yields null rather than an empty list.
		if(Tools.isBlank(params)) 
			return null;

		Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
		
		String fieldID = paramMap.get("fieldID");
		String parentID = paramMap.get("parentID");
		String namespaceID = paramMap.get("namespaceID");
		
		if(Tools.isBlank(fieldID)) 
			return null;
		
		if(Tools.isBlank(namespaceID)) 
			return null;
		
		// 设定主键值
		if(Tools.isBlank(parentID) && !Tools.isBlank(fieldValue)) {
			// With no explicit parentID, the parent is the field value minus its last two
			// characters: "0102" gives "01", and a two-character value such as "01" gives "0".
			if(fieldValue.length() == 2) {
				parentID = "0";
			}
			else {
				parentID = fieldValue.substring(0, fieldValue.length()-2);
			}
		}
		
		// 主键为空
		if(Tools.isBlank(parentID)) 
			return null;
		
		IDFL2DataService dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
		// fieldID must be numeric text, or Long.valueOf throws NumberFormatException; only options
		// in the enabled state are asked for.
		List<DFL2OptionBean> optionList = dfl2DataService.getOptionList(parentID, Long.valueOf(fieldID),
				namespaceID, null, DFL2Constants.DFL_State_enabled, null);

		return optionList;
	}

	/**
	 * 转换选项ID到选项名称
	 * @param optionID 选项ID
	 * @param params 选项列表加载参数
	 * @return String 翻译后的选项名称
	 * @throws Exception 
	 */
	@Override
	public String parseOptionName(String optionID, String params) throws Exception {

		// Missing params returns the ID unchanged, but a missing fieldID or namespaceID further
		// down returns null.
		if(Tools.isBlank(params)) 
			return optionID;

		Map<String, String> paramMap = DFL2Util.getParamMapFromStr(params);
		
		String fieldID = paramMap.get("fieldID");
		String namespaceID = paramMap.get("namespaceID");
		
		if(Tools.isBlank(fieldID)) 
			return null;
		
		if(Tools.isBlank(namespaceID)) 
			return null;
		
		// Falls back to the raw ID when no option matches.
		String optionName = optionID;
		IDFL2DataService dfl2DataService = (IDFL2DataService)SpringContextUtil.getBean("dfl2DataService");
		DFL2OptionBean option = dfl2DataService.getOptionBean(Long.valueOf(fieldID), optionID, namespaceID);
		
		if(option != null) {
			// Depends on a Struts request being in progress, since the locale is read from it.
			HttpServletRequest request = ServletActionContext.getRequest();
			optionName = option.getOptionName(request.getLocale());
		}

		return optionName;
	}

}

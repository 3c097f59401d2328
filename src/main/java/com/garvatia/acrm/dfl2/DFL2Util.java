/*
 * Static helpers for the DFL2 form layer, all working on the current Struts request and on the
 * field, item and record beans passed in. They turn request parameters into query strings and
 * maps, and fill #{name} placeholders from the request, from system variables or from a value map.
 * They also load option lists and readable value descriptions for fields and form items, and build
 * SQL WHERE fragments from query items. Other helpers validate field values and rule lists before
 * a save, evaluate default-value expressions, mask or format shown values, and collect edited or
 * uploaded values. The description path runs fillItemValueDesc, then fillItemOptionList or
 * fillFieldOptionList, then the private fillFieldValueDesc; options must be loaded before the
 * descriptions because select and tree descriptions look names up among the field's options.
 */
package com.garvatia.acrm.dfl2;

import com.garvatia.acrm.accredit.model.beans.AuthorToken;
import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.commons.tree.model.TreeNode;
import com.garvatia.acrm.commons.tree.services.ITreeService;
import com.garvatia.acrm.commons.util.DateTimeUtil;
import com.garvatia.acrm.commons.util.ExprProcUtil;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileUtil;
import com.garvatia.acrm.commons.util.Tools;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.data2.dimport.models.beans.Data2ValidateRuleBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemClassBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemFieldBean;
import com.garvatia.acrm.dfl2.config.form.models.beans.DFL2FormItemOptionBean;
import com.garvatia.acrm.dfl2.config.form.services.IDFL2FormService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2OptionBean;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2TableBean;
import com.garvatia.acrm.dfl2.config.table.services.DFL2OptionListHandler;
import com.garvatia.acrm.dfl2.config.table.services.IDFL2DataService;
import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;
import com.garvatia.acrm.dfl2.view.form.services.CustomClassValidate;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

public class DFL2Util {
	private static Logger logger=Logger.getLogger(DFL2Util.class);
	/**
	 * Joins parameter names from the current request, minus "forward", with any names in the
	 * comma-separated request attribute "attributeParamNames" into an unencoded "a=1&b=2" string.
	 * A name found only in that attribute list, with no attribute value and no parameter, ends up
	 * as "name=null" because the null value is concatenated.
	 */
	public static String getParamsFromRequest() throws Exception
	{
		HttpServletRequest request=ServletActionContext.getRequest();
		String params="";
		@SuppressWarnings("unchecked")
		Enumeration<String> enu = request.getParameterNames();
		
		List<String> paramList=new ArrayList<String>();
		while(enu.hasMoreElements())
		{
			String paramName=enu.nextElement();
			if("forward".equals(paramName)) continue;
			paramList.add(paramName);
		}
		
		// Attribute-only names are appended after the real parameter names, and the contains check
		// keeps a name that appears in both sources from being written twice.
		String attributeParamNames=(String)request.getAttribute("attributeParamNames");
		if(Tools.isBlank(attributeParamNames)==false)
		{
			String[] attributeParamNameArray=attributeParamNames.split(",");
			
			for(String attributeParamName:attributeParamNameArray)
			{
				if(paramList.contains(attributeParamName)==false)
				{
					paramList.add(attributeParamName);
				}
			}
		}
		
		for(String paramName:paramList)
		{
			// A non-blank request attribute takes precedence over the submitted parameter of the
			// same name, so server-side code can override what the client sent.
			String paramValue=(String)request.getAttribute(paramName);
			if(Tools.isBlank(paramValue))
			{
				paramValue=request.getParameter(paramName);
			}
			
			if(params.length()>0) params+="&";
			params+=paramName+"="+paramValue;
		}
		
		return params;
	}
	
	/**
	 * Same attribute-over-parameter rule as getParamsFromRequest, but only real parameter names
	 * are included, and the order of the result follows the HashMap rather than the request.
	 */
	public static Map<String,String> getParamMapFromRequest() throws Exception
	{
		HttpServletRequest request=ServletActionContext.getRequest();
		Map<String,String> paramMap=new HashMap<String,String>();
		
		@SuppressWarnings("unchecked")
		Enumeration<String> enu = request.getParameterNames();
		
		while(enu.hasMoreElements())
		{
			String paramName=enu.nextElement();
			String paramValue=(String)request.getAttribute(paramName);
			if(Tools.isBlank(paramValue))
			{
				paramValue=request.getParameter(paramName);
			}
			
			if("forward".equals(paramName)) continue;
			paramMap.put(paramName, paramValue);
		}
		
		return paramMap;
	}
	
	/**
	 * Replaces each #{name} placeholder in an "&"-joined parameter string. The value comes from
	 * the request attribute, then the request parameter, then a system variable. Because the
	 * replacement runs on the whole strParams, every occurrence of a placeholder is filled even
	 * though the scan goes token by token. With parameter id=7, "a=#{id}&b=1" becomes "a=7&b=1".
	 * An unresolved placeholder is removed, so "a=#{x}" becomes "a=".
	 */
	public static String localParseParams(String strParams) throws Exception
	{
		if(Tools.isBlank(strParams)) return strParams;
		HttpServletRequest request=ServletActionContext.getRequest();
		
		String[] arrParams=strParams.split("&");
		if(arrParams.length<=0) return strParams;
		
		for(int iStrIdx=0;iStrIdx<arrParams.length;iStrIdx++)
		{
			String param=arrParams[iStrIdx];
			
			if(param.length()==0 || "&".equals(param)) continue;
			
			// The reluctant ".+?" stops at the first closing brace, so "#{a}#{b}" yields two
			// separate matches, a and b.
			Pattern pat=Pattern.compile("\\#\\{.+?\\}");
			Matcher mat=pat.matcher(param);
			while(mat.find())
			{
				int i=mat.start();
				int j=mat.end();
				String strParam=param.substring(i,j);
				String paramName=param.substring(i+2,j-1);
				
				String paramValue=(String)request.getAttribute(paramName);
				if(Tools.isBlank(paramValue))
				{
					paramValue=request.getParameter(paramName);
				}
				
				// System variables are consulted only when the request supplies nothing. That lets
				// a request value of the same name override the system value.
				if(Tools.isBlank(paramValue) && ExprProcUtil.isSysVariable(paramName))
				{
					//检查系统变量时，移除变量标识
					if("sysCurrentUser".equals(paramName))
					{
						// The current user comes from the AuthorToken stored in the session under
						// "SESSION_AUTHOR_TOKEN". A missing token makes this line throw.
						AuthorToken authorToken=(AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
						paramValue=authorToken.getUserID();
					}else
					{
						paramValue=ExprProcUtil.getSysVarValue(paramName);
					}
				}
				
				if(Tools.isBlank(paramValue))
				{
					strParams=strParams.replace(strParam, "");
				}else
				{
					strParams=strParams.replace(strParam, paramValue);
				}
			}
		}
		
		return strParams;
	}
	
	/**
	 * Only the part after the first '?' is substituted, and the path is kept as is. A URL without
	 * '?' is returned unchanged, even if it holds placeholders.
	 */
	public static String localParseParamsInURL(String destURL) throws Exception
	{
		if(Tools.isBlank(destURL)) return destURL;
		if(destURL.indexOf("?")<0) return destURL;
		
		String strURL=destURL.substring(0,destURL.indexOf("?"));
		String strParam=destURL.substring(destURL.indexOf("?")+1,destURL.length());
		strParam=localParseParams(strParam);
		destURL=strURL+"?"+strParam;
		return destURL;
	}
	
	/**
	 * Fills #{name} placeholders from valMap. Names starting with "sys" are read from the system
	 * variables instead, and missing values become empty strings. The "\S+" pattern is greedy, so
	 * a run with no whitespace such as "p=#{a}&q=#{b}" is one match, which is then split on "#{"
	 * into "a}&q=" and "b}". Each name is taken up to its own first '}'. With a=11 and b missing,
	 * the result is "p=11&q=".
	 */
	public static String localParseParamsFromMap(String params,Map<String,String> valMap)  throws Exception
	{
		String strExprProcessed;

        // 变量处理
        Pattern pattern = Pattern.compile("#\\{\\S+\\}");
        Matcher matcher = pattern.matcher(params);

        // 获得可执行的脚本
        strExprProcessed = params;

        while (matcher.find()) {
            // 设置解析的开始位置
            int i = matcher.start();
            // 设置解析的结束位置
            int j = matcher.end();

            String inlineVars = params.substring(i, j);
            // Splitting on "#{" leaves an empty first piece when the match starts with the marker;
            // the length check below skips it.
            String[] arrVars = inlineVars.split("#\\{");
            
            for (int iVarIdx = 0; iVarIdx < arrVars.length; iVarIdx++) {
                if (arrVars[iVarIdx].length() == 0) continue;
                int nPos = arrVars[iVarIdx].indexOf('}');
                if (nPos > 0) {
                    String varName = arrVars[iVarIdx].substring(0, nPos).replaceAll("[#\\{\\}]", "");
                    String varValue = "";
                    
                    // The "sys" prefix alone routes the lookup here, so a map entry whose key
                    // starts with "sys" is never used.
                    if(varName.startsWith("sys"))
                    {
                    	varValue = ExprProcUtil.getSysVarValue(varName);
                    }else
                    {
                    	varValue = valMap.get(varName);
                    }
                    if (Tools.isBlank(varValue)) {
                        varValue = "";
                    }
                    // The name is quoted and the value passed through quoteReplacement, so regex
                    // characters in either and '$' or '\' in values are taken literally. Replacing
                    // on the running copy while matching on the original keeps match positions
                    // stable.
                    strExprProcessed = strExprProcessed.replaceAll("#\\{" + Pattern.quote(varName) + "\\}",Matcher.quoteReplacement(varValue));
                }
            }
        }
		return strExprProcessed;
	}
	
	/**
	 * Map-based twin of localParseParamsInURL: the path before the first '?' is kept and only the
	 * query part is filled from valMap.
	 */
	public static String localParseParamsInURLFromMap(String destURL,Map<String,String> valMap) throws Exception
	{
		if(Tools.isBlank(destURL)) return destURL;
		if(destURL.indexOf("?")<0) return destURL;
		
		String strURL=destURL.substring(0,destURL.indexOf("?"));
		String strParam=destURL.substring(destURL.indexOf("?")+1,destURL.length());
		strParam=DFL2Util.localParseParamsFromMap(strParam,valMap);
		destURL=strURL+"?"+strParam;
		return destURL;
	}
	
	/**
	 * Output order follows the HashMap key set, not the order the caller filled the map in. A null
	 * or empty map gives "". Values are not URL-encoded.
	 */
	public static String getParamsFromMap(Map<String,String> paramMap) throws Exception
	{
		String strParam="";
		
		if(paramMap==null || paramMap.size()<=0) return strParam;
		
		List<String> paramNameList=new ArrayList<String>(paramMap.keySet());
		for(int iIdx=0;iIdx<paramNameList.size();iIdx++)
		{
			String paramName=paramNameList.get(iIdx);
			
			if(strParam.length()>0) strParam+="&";
			strParam+=paramName+"="+paramMap.get(paramName);
		}
		
		return strParam;
	}
	
	/**
	 * Splits on '&' and then on the first '=' only, so "a=1=2" maps a to "1=2" and a bare "flag"
	 * maps to "". When a name repeats, the later value overwrites the earlier one.
	 */
	public static Map<String,String> getParamMapFromStr(String strParams) throws Exception
	{
		Map<String,String> paramMap=new HashMap<String,String>();
		
		if(Tools.isBlank(strParams)) return paramMap;
		
		String[] arrParams=strParams.split("&");
		for(int iParamIdx=0;iParamIdx<arrParams.length;iParamIdx++)
		{
			String strParam=arrParams[iParamIdx];
			if(strParam.length()==0 || "&".equals(strParam)) continue;
			
			String[] arrParam=strParam.split("=",2);
			String paramName=arrParam[0];
			String paramValue="";
			if(arrParam.length>1)
			{
				paramValue=arrParam[1];
			}
			paramMap.put(paramName, paramValue);
		}
		
		return paramMap;
	}
	
	/**替换相同的参数,使其中带有的参数名只出现一次
	 * 
	 * @param strParams 传入的参数
	 * @return
	 * @throws Exception
	 */
	public static String exceptSameParams(String strParams) throws Exception
	{
		// After parsing, only the last value of each repeated name survives, and the rebuilt
		// string follows map order. For "a=1&b=2&a=3" the result holds a=3 and b=2 in hash order.
		// Blank input gives an empty map, and the original string is returned unchanged.
		Map<String,String> paramMap=getParamMapFromStr(strParams);
		
		List<String> param=new ArrayList<String>(paramMap.keySet());
		if(param!=null && param.size()>0)
		{
			strParams="";
			for(int iIdx=0;iIdx<param.size();iIdx++)
			{
				if(strParams.length()>0) strParams+="&";
				strParams+=param.get(iIdx)+"="+paramMap.get(param.get(iIdx));
			}
		}
		
		return strParams;
	}
	
	/**
	 * Text up to and including the first '?' is dropped, so both a full URL and a bare query
	 * string work. Returns null for blank input or an absent name, and "" for a name given without
	 * '='.
	 */
	public static String getParamValueFromStr(String strParams,String paramName) throws Exception
	{
		if(Tools.isBlank(strParams) || Tools.isBlank(paramName)) return null;
		
		if(strParams.indexOf("?")>-1)
		{
			strParams=strParams.substring(strParams.indexOf("?")+1,strParams.length());
		}
		
		Map<String,String> paramMap=getParamMapFromStr(strParams);
		
		if(paramMap!=null && paramMap.size()>0)
		{
			return paramMap.get(paramName);
		}
		
		return null;
	}
	
	/**
	 * Maps a tree node onto an option bean under the default option namespace, keeping node ID,
	 * parent ID, name and node order. The caller may renumber the order afterwards.
	 */
	public static DFL2OptionBean convertTreeNodeToOption(Long fieldID, TreeNode treeNode) throws Exception
	{
		DFL2OptionBean optionBean=new DFL2OptionBean();
		optionBean.setId(treeNode.getNodeID());
		optionBean.setFieldID(fieldID);
		optionBean.setNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
		optionBean.setParentID(treeNode.getParentID());
		optionBean.setOptionName(treeNode.getNodeName());
		optionBean.setSeqNum(treeNode.getNodeOrder());
		
		return optionBean;
	}
	
	/**
	 * Copies a form-item option into a field-level option under the default namespace so that item
	 * options and field options can share one list on the field bean.
	 */
	public static DFL2OptionBean convertTreeItemOptionToOption(Long fieldID, DFL2FormItemOptionBean itemOptionBean) throws Exception
	{
		DFL2OptionBean optionBean=new DFL2OptionBean();
		optionBean.setId(itemOptionBean.getId());
		optionBean.setFieldID(fieldID);
		optionBean.setNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
		optionBean.setParentID(itemOptionBean.getParentID());
		optionBean.setOptionName(itemOptionBean.getOptionName());
		optionBean.setSeqNum(itemOptionBean.getSeqNum());
		
		return optionBean;
	}
	
	/**
	 * Loads the option list of one field unless it already has options, which keeps repeated calls
	 * from adding duplicates. The branches are tried in order: provinceCN, countryCode, an option
	 * handler class, the "tree" show type, and select/radio/checkbox. Only the first match runs.
	 * The field value is looked up in the field itself, then in the record by field code, then by
	 * "code_tableID". That value is handed to option handlers, and it also decides whether a
	 * dependent field gets a parentID.
	 */
	public static void fillFieldOptionList(DFL2FieldBean fieldBean,DFL2FormRecordBean record,Locale locale) throws Exception
	{
		String fieldValue="";
		
		//获取表单字段的值
		if(fieldBean.getValue()!=null)
		{
			fieldValue=fieldBean.getValue().trim();
		}
		if(Tools.isBlank(fieldValue) && record!=null && record.getFieldByCode(fieldBean.getFieldCode())!=null)
		{
			fieldValue=record.getFieldByCode(fieldBean.getFieldCode()).getValue();
		}
		if(Tools.isBlank(fieldValue) && record!=null && record.getFieldByCode(fieldBean.getFieldCode()+"_"+fieldBean.getTableID())!=null)
		{
			fieldValue=record.getFieldByCode(fieldBean.getFieldCode()+"_"+fieldBean.getTableID()).getValue();
		}
		
		//表单字段与表单字段项相同，因此获取下拉列表时操作相同
		
		//已存在下拉列表的情况
		if(fieldBean.getOptionList()!=null && fieldBean.getOptionList().size()>0) return;
		
		// Provinces are the children of the region tree root "0". Their sequence numbers are reset
		// to 1..n in tree order.
		if("provinceCN".equals(fieldBean.getValidateType()))
		{
			//初始化省份下拉列表
			//获取树工具对象
			ITreeService treeService=(ITreeService) SpringContextUtil.getBean("treeService");
			List<RegionBean> provinceList=treeService.getChildrens(RegionBean.class, "0");
			if(provinceList!=null)
			{
				for(int iRegionIdx=0;iRegionIdx<provinceList.size();iRegionIdx++)
				{
					DFL2OptionBean optionBean=convertTreeNodeToOption(fieldBean.getId(), provinceList.get(iRegionIdx));
					optionBean.setSeqNum(iRegionIdx+1);	//默认按照树节点的顺序编号
					fieldBean.addOption(optionBean);
				}
			}
		}else if("countryCode".equals(fieldBean.getValidateType()))
		{
			// Country options use the code as ID and the mapped name as label. Keys are sorted
			// first so that sequence numbers follow code order and do not depend on hash order.
			Map<String,String> mapCountryCode=SmartCRMAppContext.getAppContext().getMapCountryCode();
			if(mapCountryCode!=null && mapCountryCode.size()>0)
			{
				List<String> arrCountryCode=new ArrayList<String>(mapCountryCode.keySet());
				Collections.sort(arrCountryCode);
				
				for(int iCountryIdx=0;iCountryIdx<arrCountryCode.size();iCountryIdx++)
				{
					DFL2OptionBean optionBean=new DFL2OptionBean();
					optionBean.setId(arrCountryCode.get(iCountryIdx));
					optionBean.setParentID("0");
					optionBean.setFieldID(fieldBean.getId());
					optionBean.setNamespaceID(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID);
					optionBean.setOptionName(mapCountryCode.get(arrCountryCode.get(iCountryIdx)));
					optionBean.setSeqNum(iCountryIdx+1);
					fieldBean.addOption(optionBean);
				}
			}
		}else if(Tools.isBlank(fieldBean.getOptionHandler())==false)
		{
			// The handler string has the form "className?params". A '?' at position 0 is not
			// treated as a separator because of the ">0" test.
			String optionHandler=fieldBean.getOptionHandler();
			String className=optionHandler;
			String params=null;
			
			int nSplitPos=optionHandler.indexOf('?');
			if(nSplitPos>0)
			{
				className=optionHandler.substring(0,nSplitPos);
				params=optionHandler.substring(nSplitPos+1);
			}
			
			// Parameters are filled first from the record's field values and then from the
			// request. The filled handler string is stored back on the field, so later calls see
			// the resolved parameters.
			if(Tools.isBlank(params)==false)
			{
				if(record!=null)
				{
					params=DFL2Util.localParseParamsFromMap(params, record.getFieldValueMapByCode());
				}
				params=DFL2Util.localParseParams(params);
				fieldBean.setOptionHandler(className+"?"+params);
			}
			
			//设置OptionHandler的解析
			DFL2OptionListHandler optionListInitClass=(DFL2OptionListHandler) Class.forName(className).newInstance();
			List<DFL2OptionBean> optionList=optionListInitClass.loadOptionList(fieldValue, params);
			if(optionList!=null && optionList.size()>0)
			{
				// Handler results are sorted in their natural order, relabelled for the locale and
				// renumbered from 1 before being attached.
				Collections.sort(optionList);
				for(int iOptionIdx=0;iOptionIdx<optionList.size();iOptionIdx++)
				{
					DFL2OptionBean optionBean = optionList.get(iOptionIdx);
					optionBean.setOptionName(optionBean.getOptionName(locale));
					optionBean.setSeqNum(iOptionIdx+1);
					fieldBean.addOption(optionBean);
				}
			}
			
			//设置依赖字段项的optionhandler，例如选择了省份后，需要重置城市字段项的值
			//具体规则为目标字段拥有非空值，并且optionhandler也非空
			if(Tools.isBlank(fieldValue)) return;
			
			// When the handler parameters name a targetFieldID and that field in the record
			// already has a value and its own handler, "&parentID=<this value>" is appended to its
			// handler string. For example, a province value 11 makes a city handler "x.City?a=1"
			// become "x.City?a=1&parentID=11". Each call appends again.
			Map<String,String> paramMap=DFL2Util.getParamMapFromStr(params);
			String targetFieldID=paramMap.get("targetFieldID");
			if(Tools.isBlank(targetFieldID)) return;
			DFL2FieldBean targetFieldBean=null;
			
			if(record!=null)
			{
				targetFieldBean=record.getFieldById(Long.valueOf(targetFieldID));
			}
			if(targetFieldBean==null) return;
			
			if(Tools.isBlank(targetFieldBean.getValue())==false && Tools.isBlank(targetFieldBean.getOptionHandler())==false)
			{
				String targetOptionHandler=targetFieldBean.getOptionHandler()+"&parentID="+fieldValue;
				targetFieldBean.setOptionHandler(targetOptionHandler);
			}
		}else if("tree".equals(fieldBean.getShowType()))
		{
			//表单项为树型时，载入树节点选项
			IDFL2DataService dfl2DataService=(IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
			List<DFL2OptionBean> optionList=null;
			// The default namespace reads options owned by this field. Any other non-blank
			// namespace reads public options stored under the shared DFL_OPTION_fieldID. The first
			// argument is null in this tree branch and "0" in the select branch below.
			if(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID()))
			{
				optionList=dfl2DataService.getOptionList(null, fieldBean.getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field, DFL2Constants.DFL_State_enabled, null);
			}else if(Tools.isBlank(fieldBean.getOptionNamespaceID())==false)
			{
				optionList=dfl2DataService.getOptionList(null, Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), fieldBean.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, DFL2Constants.DFL_State_enabled, null);
			}
			
			if(optionList!=null && optionList.size()>0)
			{
				for(int iOptionIdx=0;iOptionIdx<optionList.size();iOptionIdx++)
				{
					DFL2OptionBean optionBean = optionList.get(iOptionIdx);
					optionBean.setOptionName(optionBean.getOptionName(locale));
					optionBean.setSeqNum(iOptionIdx+1);
					fieldBean.addOption(optionBean);
				}
			}
		}else if("select".equals(fieldBean.getShowType()) || "radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType()))
		{
			// Options come either from a directly related, non-virtual external table or from the
			// stored option data. Whichever list results is relabelled and renumbered from 1 at
			// the end.
			List<DFL2OptionBean> optionList=null;
			
			//如果选项字段项为非虚拟字段，并且直接关联外部表，则直接关联出
			if(Tools.isBlank(fieldBean.getRefTableCode())==false && "0".equals(fieldBean.getIsVirtual()) && "direct".equals(fieldBean.getRelationType()))
			{
				if(Tools.isBlank(fieldBean.getRefRelaFieldCode())==false && Tools.isBlank(fieldBean.getRefDispFieldCode())==false)
				{
					//查询外部数据源的表,每次最多返回100个关联项
					IJDBCService jdbcService=(IJDBCService) SpringContextUtil.getBean("jdbcService");
					
					String showColumns="";
					// When the relation and display columns are the same, the display column is
					// selected a second time under the alias "<code>_2", so that both values can
					// be read back by distinct keys.
					if(fieldBean.getRefRelaFieldCode().equals(fieldBean.getRefDispFieldCode()))
					{
						showColumns=fieldBean.getRefRelaFieldCode()+","+fieldBean.getRefDispFieldCode()
								+" AS "+fieldBean.getRefDispFieldCode()+"_2";
					}else
					{
						showColumns=fieldBean.getRefRelaFieldCode()+","+fieldBean.getRefDispFieldCode();
					}
					// The database-specific converter builds the paged query for rows 0 to 100,
					// with the relation column passed as its fourth argument. Larger tables show
					// only that first page.
					String strSql=SmartCRMAppContext.getDbConvert().getSqlForQuery(showColumns, fieldBean.getRefTableCode(),"", fieldBean.getRefRelaFieldCode(), 0, 100);
					
					List<Map<String,Object>> retList = jdbcService.selectForList(strSql);
					if(retList!=null && retList.size()>0)
					{
						optionList=new ArrayList<DFL2OptionBean>();
						for(int iIdx=0;iIdx<retList.size();iIdx++)
						{
							Map<String,Object> recordMap=retList.get(iIdx);
							// Both values are cast to String, so both columns must come back from
							// the driver as strings. The relation value becomes the option ID and
							// the display value the label.
							String relaFieldValue=(String) recordMap.get(fieldBean.getRefRelaFieldCode());
							String dispFieldValue="";
							if(fieldBean.getRefRelaFieldCode().equals(fieldBean.getRefDispFieldCode()))
							{
								dispFieldValue=(String) recordMap.get(fieldBean.getRefDispFieldCode()+"_2");
							}else
							{
								dispFieldValue=(String) recordMap.get(fieldBean.getRefDispFieldCode());
							}
							
							DFL2OptionBean option=new DFL2OptionBean();
							option.setId(relaFieldValue);
							option.setOptionName(dispFieldValue);
							option.setSeqNum(iIdx+1);
							optionList.add(option);
						}
					}
				}
			}else
			{
				// For stored options both namespaces pass "0" as the first argument, unlike the
				// tree branch, and otherwise follow the same rule: field-owned for the default
				// namespace, public under DFL_OPTION_fieldID for any other.
				IDFL2DataService dfl2DataService=(IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
				if(DFL2Constants.DFL_OPTION_NAMESPACE_defaultID.equals(fieldBean.getOptionNamespaceID()))
				{
					optionList=dfl2DataService.getOptionList("0", fieldBean.getId(), DFL2Constants.DFL_OPTION_NAMESPACE_defaultID, DFL2Constants.DFL_OPTION_OWNER_TYPE_field, DFL2Constants.DFL_State_enabled, null);
				}else if(Tools.isBlank(fieldBean.getOptionNamespaceID())==false)
				{
					optionList=dfl2DataService.getOptionList("0", Long.valueOf(DFL2Constants.DFL_OPTION_fieldID), fieldBean.getOptionNamespaceID(), DFL2Constants.DFL_OPTION_OWNER_TYPE_public, DFL2Constants.DFL_State_enabled, null);
				}
			}
			if(optionList!=null && optionList.size()>0)
			{
				for(int iOptionIdx=0;iOptionIdx<optionList.size();iOptionIdx++)
				{
					DFL2OptionBean optionBean = optionList.get(iOptionIdx);
					optionBean.setOptionName(optionBean.getOptionName(locale));
					optionBean.setSeqNum(iOptionIdx+1);
					fieldBean.addOption(optionBean);
				}
			}
		}
	}
	
	public static void fillItemOptionList(DFL2FormItemBean itemBean,DFL2FormRecordBean record,Locale locale) throws Exception
	{
		// Items without a field bean have nothing to attach options to and are skipped.
		if(itemBean.getFieldBean()==null) return;
		
		DFL2FieldBean fieldBean=itemBean.getFieldBean();
		
		String itemValue="";
		
		//获取表单项的值
		if(Tools.isBlank(itemBean.getItemValue())==false)
		{
			itemValue=itemBean.getItemValue().trim();
		}
		if(Tools.isBlank(itemValue) && Tools.isBlank(itemBean.getFieldBean().getValue())==false)
		{
			itemValue=itemBean.getFieldBean().getValue().trim();
		}
		// When neither the item nor its field bean has a value, the record's own field bean with
		// the same code becomes the target, so options land on the instance the record shows.
		// Branch selection below still reads the item's field bean, but options are written to
		// this target.
		if(Tools.isBlank(itemValue) && record!=null && record.getFieldByCode(itemBean.getFieldCode())!=null)
		{
			fieldBean=record.getFieldByCode(itemBean.getFieldCode());
			itemValue=record.getFieldByCode(itemBean.getFieldCode()).getValue();
		}
		
		//表单字段与表单字段项相同，因此获取下拉列表时操作相同
		
		if("provinceCN".equals(itemBean.getFieldBean().getValidateType()))
		{
			//初始化省份下拉列表
			fillFieldOptionList(fieldBean, record,locale);
		}else if("countryCode".equals(itemBean.getFieldBean().getValidateType()))
		{
			// Country and handler cases need no item-level data, so they are delegated unchanged
			// to fillFieldOptionList.
			fillFieldOptionList(fieldBean, record,locale);
		}else if(Tools.isBlank(itemBean.getFieldBean().getOptionHandler())==false)
		{
			fillFieldOptionList(fieldBean, record,locale);
		}else if("tree".equals(itemBean.getShowType()) || "select".equals(itemBean.getShowType()) || "radio".equals(itemBean.getShowType()) || "checkbox".equals(itemBean.getShowType()))
		{
			// Item-level options are preferred for choice show types. They come from the item
			// itself or, if none are attached, from the form service by item ID. Each is
			// relabelled, renumbered from 1, converted under the item's field ID and added to the
			// target field. Unlike fillFieldOptionList, existing options are not checked first.
			List<DFL2FormItemOptionBean> itemOptionList=itemBean.getItemOptionList();
			if(itemOptionList==null || itemOptionList.size()==0)
			{
				//获取表单工具对象
				IDFL2FormService dfl2FormService=(IDFL2FormService) SpringContextUtil.getBean("dfl2FormService");
				itemOptionList=dfl2FormService.getFormItemOptionList(itemBean.getId(), null);
			}
			if(itemOptionList!=null && itemOptionList.size()>0)
			{
				for(int iOptionIdx=0;iOptionIdx<itemOptionList.size();iOptionIdx++)
				{
					DFL2FormItemOptionBean itemOptionBean = itemOptionList.get(iOptionIdx);
					itemOptionBean.setOptionName(itemOptionBean.getOptionName(locale));
					itemOptionBean.setSeqNum(iOptionIdx+1);
					DFL2OptionBean optionBean=DFL2Util.convertTreeItemOptionToOption(itemBean.getFieldBean().getId(), itemOptionBean);
					fieldBean.addOption(optionBean);
				}
			}else
			{
				//如果跟字段一致的话，选项尝试用字段承载
				fillFieldOptionList(fieldBean, record,locale);
			}
		}
	}
	
	//针对tree select radio checkbox select,
	public static void fillItemValueDesc(DFL2FormRecordBean record,List<DFL2FormItemBean> formItemList,Locale locale) throws Exception
	{
		// Does nothing for an empty record or item list; otherwise each item is handled by the
		// single-item overload in list order.
		if(record==null || record.getFieldList()==null || record.getFieldList().size()==0) return;
		if(formItemList==null || formItemList.size()<=0) return;
		
		for(int iIdx=0;iIdx<formItemList.size();iIdx++)
		{
			DFL2FormItemBean itemBean=formItemList.get(iIdx);
			fillItemValueDesc(record,itemBean,locale);
		}
	}

	public static void fillItemValueDesc(DFL2FormRecordBean record,DFL2FormItemBean itemBean,Locale locale) throws Exception
	{
		if(record==null || itemBean==null || itemBean.getFieldBean()==null) return;

		// The record field is matched by the code of the item's field bean, not by the item's own
		// field code.
		DFL2FieldBean field=record.getFieldByCode(itemBean.getFieldBean().getFieldCode());
		if(field==null) return;
		
		String fieldValue="";
		if(Tools.isBlank(field.getValue())==false)
		{
			fieldValue=field.getValue().trim();
		}
		
		// The default expression is used only when the record holds no value, and it is evaluated
		// through getDefaultValue on every call.
		if(Tools.isBlank(fieldValue) && Tools.isBlank(itemBean.getFieldBean().getDefaultValue())==false)
		{
			fieldValue=DFL2Util.getDefaultValue(itemBean.getFieldBean().getDefaultValue());
		}
		
		//填充可供参考的选项
		fillItemOptionList(itemBean,record,locale);
		
		// Options are filled before this blank check, so empty fields still get a selectable list
		// even though they get no description.
		if(Tools.isBlank(fieldValue)) return;
		
		// A default value is written back into the record field here, so it is both shown and
		// later submitted.
		field.setValue(fieldValue);
		
		//填充 ValueDesc
		fillFieldValueDesc(field,locale);
	}
	
	//针对表单字段，若字段存在选项数据源，则根据值获取值描述
	//并且填充字段选项
	public static void fillFieldValueDesc(DFL2FormRecordBean record,List<DFL2FieldBean> fieldList,Locale locale) throws Exception
	{
		// Calls record.getFieldList() before any null check, so record must not be null here; each
		// listed field is handled by the single-field overload.
		if(record.getFieldList()==null || record.getFieldList().size()==0) return;
		if(fieldList==null || fieldList.size()<=0) return;
		
		for(int iIdx=0;iIdx<fieldList.size();iIdx++)
		{
			DFL2FieldBean field=fieldList.get(iIdx);
			fillFieldValueDesc(record,field,locale);
		}
	}
	
	//针对表单字段，若字段存在选项数据源，则根据值获取值描述
	//并且填充字段选项
	public static void fillFieldValueDesc(DFL2FormRecordBean record,DFL2FieldBean fieldBean,Locale locale) throws Exception
	{
		if(record==null || fieldBean==null) return;
		
		// Fields of joined tables are stored under "code_tableID", which is the second lookup when
		// the plain code is not found.
		DFL2FieldBean field=record.getFieldByCode(fieldBean.getFieldCode());
		if(field==null)
		{
			field=record.getTabFieldByCode(fieldBean.getFieldCode()+"_"+fieldBean.getTableID());
		}
		if(field==null) return;
		
		String fieldValue="";
		if(Tools.isBlank(field.getValue())==false)
		{
			fieldValue=field.getValue().trim();
		}
		// The default value applies only to a new record, that is, one without a record ID, so
		// editing an existing record never replaces a stored blank with the default.
		if(Tools.isBlank(record.getRecordID()) && Tools.isBlank(fieldValue) && Tools.isBlank(fieldBean.getDefaultValue())==false)
		{
			fieldValue=DFL2Util.getDefaultValue(fieldBean.getDefaultValue());
		}
				
		// The value is written even when blank, so a null value becomes "".
		field.setValue(fieldValue);
		
		//获取下拉选项
		fillFieldOptionList(field, record,locale);
		// Options are loaded before returning on a blank value so that the input still offers
		// choices; descriptions are computed only for non-blank values.
		if(Tools.isBlank(fieldValue)) return;
		
		//填充 ValueDesc
		fillFieldValueDesc(field, locale);
	}
	
	private static void fillFieldValueDesc(DFL2FieldBean fieldBean,Locale locale) throws Exception
	{
		// Sets valueDesc from the first matching case: province, city, county, country code,
		// option handler, direct external table, tree, or select/radio/checkbox. Then, if the
		// field has a format, the formatted value replaces whatever was set.
		if(fieldBean==null || Tools.isBlank(fieldBean.getValue())) return;
		
		// Region descriptions fall back to the raw value when the ID is not in the region cache,
		// so the shown text is never empty for a non-blank value.
		if("provinceCN".equals(fieldBean.getValidateType()))
		{
			RegionBean regionObj=SmartCRMAppContext.getAppContext().getRegionByID(fieldBean.getValue());
			if(regionObj!=null)
			{
				fieldBean.setValueDesc(regionObj.getNodeName());
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
		}else if("cityCN".equals(fieldBean.getValidateType()))
		{
			RegionBean regionObj=SmartCRMAppContext.getAppContext().getRegionByID(fieldBean.getValue());
			if(regionObj!=null)
			{
				fieldBean.setValueDesc(regionObj.getNodeName());
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
			
			//获取同级树工具对象
			if(Tools.isBlank(fieldBean.getValue())==false && fieldBean.getValue().length()>=2)
			{
				// Region IDs nest by two characters, so removing the last two gives the parent; a
				// city value "1101" loads the children of "11" as its sibling options.
				// setOptionList replaces any options already on the field.
				ITreeService treeService=(ITreeService) SpringContextUtil.getBean("treeService");
				List<RegionBean> cityList=treeService.getChildrens(RegionBean.class, fieldBean.getValue().substring(0, fieldBean.getValue().length()-2));
				if(cityList!=null)
				{
					List<DFL2OptionBean> optionList=new ArrayList<DFL2OptionBean>();
					for(int iRegionIdx=0;iRegionIdx<cityList.size();iRegionIdx++)
					{
						DFL2OptionBean optionBean=convertTreeNodeToOption(fieldBean.getId(), cityList.get(iRegionIdx));
						optionBean.setSeqNum(iRegionIdx+1);	//默认按照树节点的顺序编号
						optionList.add(optionBean);
					}
					fieldBean.setOptionList(optionList);
				}
			}
		}else if("countyCN".equals(fieldBean.getValidateType()))
		{
			RegionBean regionObj=SmartCRMAppContext.getAppContext().getRegionByID(fieldBean.getValue());
			if(regionObj!=null)
			{
				fieldBean.setValueDesc(regionObj.getNodeName());
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
			
			//获取树工具对象
			if(Tools.isBlank(fieldBean.getValue())==false && fieldBean.getValue().length()>=4)
			{
				ITreeService treeService=(ITreeService) SpringContextUtil.getBean("treeService");
				// Counties need at least four characters because their parent is itself a city;
				// "110105" loads the children of "1101".
				List<RegionBean> countyList=treeService.getChildrens(RegionBean.class, fieldBean.getValue().substring(0, fieldBean.getValue().length()-2));
				if(countyList!=null)
				{
					List<DFL2OptionBean> optionList=new ArrayList<DFL2OptionBean>();
					for(int iRegionIdx=0;iRegionIdx<countyList.size();iRegionIdx++)
					{
						DFL2OptionBean optionBean=convertTreeNodeToOption(fieldBean.getId(), countyList.get(iRegionIdx));
						optionBean.setSeqNum(iRegionIdx+1);	//默认按照树节点的顺序编号
						optionList.add(optionBean);
					}
					fieldBean.setOptionList(optionList);
				}
			}
		}else if("countryCode".equals(fieldBean.getValidateType()))
		{
			// Unknown country codes are shown as the raw code instead of being left blank.
			String countryName=SmartCRMAppContext.getAppContext().getCountryByCode(fieldBean.getValue());
			if(countryName!=null)
			{
				fieldBean.setValueDesc(countryName);
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
		}else if(Tools.isBlank(fieldBean.getOptionHandler())==false)
		{
			// Here the handler parameters are filled only from the request, not from record
			// values. If fillFieldOptionList ran first, the stored handler string is already
			// resolved.
			String optionHandler=fieldBean.getOptionHandler();
			String className=optionHandler;
			String params=null;
			
			int nSplitPos=optionHandler.indexOf('?');
			if(nSplitPos>0)
			{
				className=optionHandler.substring(0,nSplitPos);
				params=optionHandler.substring(nSplitPos+1);
			}
			
			if(params!=null)
			{
				params=DFL2Util.localParseParams(params);
			}
			
			// The handler is instantiated again for each call and turns the stored value into its
			// description through parseOptionName.
			DFL2OptionListHandler optionListInitClass=(DFL2OptionListHandler) Class.forName(className).newInstance();
			String valueDesc=optionListInitClass.parseOptionName(fieldBean.getValue(),params);
			fieldBean.setValueDesc(valueDesc);			
		}else if(Tools.isBlank(fieldBean.getRefTableCode())==false && "0".equals(fieldBean.getIsVirtual()) && "direct".equals(fieldBean.getRelationType()))
		{
			String valueDesc="";
			
			// An external description is looked up only when both columns are set and differ;
			// otherwise the raw value is shown.
			if(Tools.isBlank(fieldBean.getRefRelaFieldCode())==false && Tools.isBlank(fieldBean.getRefDispFieldCode())==false && fieldBean.getRefRelaFieldCode().equals(fieldBean.getRefDispFieldCode())==false)
			{
				//查询外部数据源的表
				IJDBCService jdbcService=(IJDBCService) SpringContextUtil.getBean("jdbcService");
				
				List<Map<String,Object>> retList=null;
				if(Tools.isBlank(fieldBean.getValue())==false)
				{
					String strSql="SELECT "+fieldBean.getRefRelaFieldCode()+","+fieldBean.getRefDispFieldCode()+" FROM "+fieldBean.getRefTableCode();
					// Single quotes in the value are doubled before being embedded as a literal,
					// and the value is converted by data type. The first returned row supplies the
					// display column.
					strSql+=" WHERE "+fieldBean.getRefRelaFieldCode()+"="+convertValueForJDBC(fieldBean.getDataType(),fieldBean.getValue().replace("'", "''"));
					retList = jdbcService.selectForList(strSql);
				}
				if(retList!=null && retList.size()>0)
				{
					Map<String,Object> recordMap=retList.get(0);
					Object objDispValue=recordMap.get(fieldBean.getRefDispFieldCode());
					if(objDispValue!=null)
					{
						valueDesc=objDispValue.toString();
					}
				}
			}
			if(Tools.isBlank(valueDesc)==false)
			{
				fieldBean.setValueDesc(valueDesc);
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
		}else if("tree".equals(fieldBean.getShowType()))
		{
			//每级节点编号长2位，各级节点名称以|连接
			String valueDesc="";

			if(Tools.isBlank(fieldBean.getValue())==false)
			{
				// Tree values are built from two-character segments, one per level. For "010203"
				// the options "01", "0102" and "010203" are looked up and their names joined as
				// "A|B|C". Unknown levels are skipped, and a trailing odd character is ignored, so
				// length 5 reads two levels only.
				int nLevel=1;
				while(true)
				{
					int nNodeLen=2*nLevel;
					if(nNodeLen>fieldBean.getValue().length()) break;
					
					String optionID=fieldBean.getValue().substring(0,nNodeLen);
					DFL2OptionBean optionBean=fieldBean.getOptionByID(optionID);
					if(optionBean!=null)
					{
						if(valueDesc.length()>0) valueDesc+="|";
						valueDesc+=optionBean.getOptionName(locale);
					}
					
					nLevel++;
				}
			}

			if(Tools.isBlank(valueDesc)==false)
			{
				fieldBean.setValueDesc(valueDesc);
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
		}else if("select".equals(fieldBean.getShowType()) || "radio".equals(fieldBean.getShowType()) || "checkbox".equals(fieldBean.getShowType()))
		{
			String valueDesc="";
			
			if(Tools.isBlank(fieldBean.getValue())==false)
			{
				// Values are comma-separated option IDs. The empty pieces produced by checkbox
				// values such as ",1,3," are skipped, and unknown IDs are shown as themselves, so
				// ",1,9," with only option 1 known gives "Red,9".
				String[] arrOptionIDs=fieldBean.getValue().split(",");

				for(int iOptionIdx=0;iOptionIdx<arrOptionIDs.length;iOptionIdx++)
				{
					if(arrOptionIDs[iOptionIdx].length()==0 || ",".equals(arrOptionIDs[iOptionIdx])) continue;
					
					DFL2OptionBean optionBean=fieldBean.getOptionByID(arrOptionIDs[iOptionIdx]);
					if(optionBean!=null)
					{
						valueDesc+=optionBean.getOptionName(locale)+",";
					}else
					{
						valueDesc+=arrOptionIDs[iOptionIdx]+",";
					}
				}
				// The trailing comma left by the loop is removed once.
				if(valueDesc.endsWith(","))
				{
					valueDesc=valueDesc.substring(0, valueDesc.length()-1);
				}
			}
			
			if(Tools.isBlank(valueDesc)==false)
			{
				fieldBean.setValueDesc(valueDesc);
			}else
			{
				fieldBean.setValueDesc(fieldBean.getValue());
			}
		}
		
		//统一成格式化好的值
		if(Tools.isBlank(fieldBean.getValue())==false && Tools.isBlank(fieldBean.getFormat())==false)
		{
			// The format works on the raw value and replaces any description set above, so a
			// formatted field shows the formatted or masked value instead of its option label.
			fieldBean.setValueDesc(formatValue(fieldBean.getValue(), fieldBean.getFormat(),fieldBean.getShowType()));
		}
	}
	
	/**
	 * Reads every query item's value from the request under prefix plus field code. Items that are
	 * blank and allowed defaults get their evaluated filter default. The value is written to the
	 * item and its field bean. Every item is returned in the original order, whether or not it got
	 * a value. A null isLoadFilterDefaultValue counts as false.
	 */
	public static List<DFL2FormItemBean> fillQueryItemValue(List<DFL2FormItemBean> formItemList,HttpServletRequest request,String paramPrefix,Boolean isLoadFilterDefaultValue) throws Exception
	{
		List<DFL2FormItemBean> validFormItemList=new ArrayList<DFL2FormItemBean>();
		
		if(formItemList!=null && formItemList.size()>0)
		{
			if(isLoadFilterDefaultValue==null) isLoadFilterDefaultValue=false;
			
			for(int iItemIdx=0;iItemIdx<formItemList.size();iItemIdx++)
			{
				DFL2FormItemBean formItemBean=formItemList.get(iItemIdx);
				
				// The optional prefix lets several query forms share one request, as in "q_" +
				// "NAME" giving the parameter "q_NAME".
				String paramItemName=formItemBean.getFieldCode();
				if(Tools.isBlank(paramPrefix)==false) paramItemName=paramPrefix+paramItemName;
				String itemValue=getQueryValue(paramItemName,formItemBean.getShowType(),formItemBean.getFieldBean(),request);
				
				if(Tools.isBlank(itemValue) && Tools.isBlank(formItemBean.getFilterDefaultValue())==false && isLoadFilterDefaultValue)
				{
					itemValue=DFL2Util.getDefaultValue(formItemBean.getFilterDefaultValue());
				}
				formItemBean.setItemValue(itemValue);
				if(formItemBean.getFieldBean()!=null)
				{
					formItemBean.getFieldBean().setValue(itemValue);
				}
				
				// Range filters read a second parameter "<name>_endValue". It is trimmed and
				// quote-doubled like the start value and falls back to the same default
				// expression.
				if("between".equals(formItemBean.getFilterOperators()))
				{
					String itemEndValue=request.getParameter(paramItemName+"_endValue");
					if(Tools.isBlank(itemEndValue)==false)
					{
						itemEndValue=itemEndValue.trim().replaceAll("'", "''");
					}
					if(Tools.isBlank(itemEndValue) && Tools.isBlank(formItemBean.getFilterDefaultValue())==false && isLoadFilterDefaultValue)
					{
						itemEndValue=DFL2Util.getDefaultValue(formItemBean.getFilterDefaultValue());
					}
					
					// The item keeps the end value after Tools.formatStringOutput, while the field
					// bean keeps it as read.
					formItemBean.setItemEndValue(Tools.formatStringOutput(itemEndValue));
					if(formItemBean.getFieldBean()!=null)
					{
						formItemBean.getFieldBean().setEndValue(itemEndValue);
					}
				}
				
				validFormItemList.add(formItemBean);
			}
			
			return validFormItemList;
		}
		
		return validFormItemList;
	}
	
	/**
	 * Returns "" for a blank name or show type. Otherwise the value is read according to the show
	 * type, then trimmed, and its single quotes are doubled.
	 */
	public static String getQueryValue(String paramName,String showType,DFL2FieldBean fieldBean,HttpServletRequest request) throws Exception
	{
		if(Tools.isBlank(paramName) || Tools.isBlank(showType)) return "";

		String paramValue="";
		
		if("radio".equals(showType))
		{
			paramValue=request.getParameter(paramName);
		}else if("checkbox".equals(showType))
		{
			paramValue=request.getParameter(paramName);
			
			// Checkbox values are wrapped in commas, as in "1,3" becoming ",1,3,", so that each ID
			// is enclosed by separators.
			if(Tools.isBlank(paramValue)==false)
			{
				if(paramValue.startsWith(",")==false)
				{
					paramValue=","+paramValue;
				}
				
				if(paramValue.endsWith(",")==false)
				{
					paramValue=paramValue+",";
				}
			}
		}else if("tree".equals(showType))
		{
			//不属于外部表，都按照树节点处理
			if(fieldBean==null || Tools.isBlank(fieldBean.getRefTableCode()))
			{
				// Tree inputs post one parameter per level, name_0, name_1 and so on. The loop
				// keeps the deepest non-blank level and stops at the first gap; with region_0=11
				// and region_1=1101 the value is "1101".
				int iTreeLevel=0;
				String treeValue="";
				while(true)
				{
					String fieldName=paramName+"_"+iTreeLevel;
					treeValue=request.getParameter(fieldName);
					if(Tools.isBlank(treeValue)) break;
					paramValue=treeValue;
					iTreeLevel++;
				}				
			}else
			{
				paramValue=request.getParameter(paramName);
			}
		}else
		{
			paramValue=request.getParameter(paramName);
		}
		
		if(Tools.isBlank(paramValue)==false)
		{
			paramValue=paramValue.trim();
			paramValue=paramValue.replaceAll("'", "''");
		}
		
		return paramValue;
	}
	
	/**
	 * Builds the extra WHERE text for all query items. Each item that yields a condition
	 * contributes " AND (<cond>)", and within one item the conditions of its several fields are
	 * joined with OR. Items without fields, or whose conditions come out empty, add nothing. Two
	 * items on NAME and CITY might give " AND (t.NAME like '%ab%') AND (t.CITY = '01')".
	 */
	public static String formatQueryString(List<DFL2FormItemBean> queryItemList,Map<String,String> aliasTabCodeMap) throws Exception
	{
		StringBuffer sbSql=new StringBuffer();
		
		if(queryItemList==null || queryItemList.size()<=0) return sbSql.toString();
		
		// A null alias map is replaced with an empty one, so aliases then resolve to "null." in
		// the generated column names.
		if(aliasTabCodeMap==null) aliasTabCodeMap=new HashMap<String,String>();
		
		for(int iItemIdx=0;iItemIdx<queryItemList.size();iItemIdx++)
		{
			DFL2FormItemBean itemBean=queryItemList.get(iItemIdx);
			List<DFL2FormItemFieldBean> itemFieldList=itemBean.getItemFieldList();
			if(itemFieldList==null || itemFieldList.size()==0) continue;
			
			String multiStrSql="";
			for(int iItemFieldIdx=0;iItemFieldIdx<itemFieldList.size();iItemFieldIdx++)
			{
				DFL2FieldBean fieldBean=itemFieldList.get(iItemFieldIdx).getFieldBean();
				// The first non-empty condition gets no join word and later ones get " OR ". The
				// test is on the text built so far, so a field that produces nothing does not
				// leave a dangling OR.
				if(multiStrSql.length()==0)
				{
					multiStrSql+=formatQueryString(itemBean,fieldBean,aliasTabCodeMap,null);
				}else
				{
					multiStrSql+=formatQueryString(itemBean,fieldBean,aliasTabCodeMap,"OR");
				}
			}
			
			if(Tools.isBlank(multiStrSql)==false)
			{
				sbSql.append(" AND ("+multiStrSql+")");
			}
		}
		
		String strWhere=sbSql.toString();
		sbSql = null;
		
		return strWhere;
	}
	
	/**
	 * Builds the condition for one field of a query item. Virtual fields with neither a reference
	 * table nor a relation type produce nothing. Unknown filter operators also produce "".
	 */
	private static String formatQueryString(DFL2FormItemBean queryItemBean,DFL2FieldBean queryFieldBean,Map<String,String> aliasTabCodeMap,String joinMode) throws Exception
	{
		if ("1".equals(queryFieldBean.getIsVirtual())
				&& Tools.isBlank(queryFieldBean.getRefTableCode())
				&& Tools.isBlank(queryFieldBean.getRelationType())) return "";
		StringBuffer sbSql = new StringBuffer();
		
		// Aliases are looked up by table code and a "." is appended, so a table mapped to "t"
		// gives "t.FIELD".
		String aliasTableCode = aliasTabCodeMap.get(queryFieldBean.getTableBean().getTableCode());
		String showFieldCode=queryFieldBean.getFieldCode();
		
		//若是虚拟字段，则查询的是关联字段
		if("1".equals(queryFieldBean.getIsVirtual()) && Tools.isBlank(queryFieldBean.getRefTableCode())==false && Tools.isBlank(queryFieldBean.getRelationType())==false)
		{
			// A virtual field related to another table is filtered on that table's display column,
			// but only if the reference table has an alias. Otherwise the field's own alias and
			// code are kept.
			aliasTableCode=aliasTabCodeMap.get(queryFieldBean.getRefTableCode());
			if(Tools.isBlank(aliasTableCode)==false)
			{
				showFieldCode=queryFieldBean.getRefDispFieldCode();
			}
		}
		
		if(Tools.isBlank(aliasTableCode))
		{
			aliasTableCode=aliasTabCodeMap.get(queryFieldBean.getTableBean().getTableCode())+".";
		}else
		{
			aliasTableCode += ".";
		}
		
		if(Tools.isBlank(joinMode)==false)
		{
			joinMode=" "+joinMode+" ";
		}else
		{
			joinMode="";
		}
		
		// A typed value, when present, is converted by data type before use. Without one, the
		// item's offered options restrict the result instead.
		if(Tools.isBlank(queryItemBean.getItemValue())==false)
		{
			String value = convertValueForJDBC(queryFieldBean.getDataType(),queryItemBean.getItemValue());
			
			// Tree filters use a prefix LIKE on the raw value, so "01" also matches its subtree
			// nodes "0102" and "010203".
			if("tree".equals(queryFieldBean.getShowType()))
			{
				//查询树时，支持子树
				sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" like ").append("'"+queryItemBean.getItemValue()+"%'");
			}else
			{
				// Comparison operators use the converted value, while include and exclude wrap the
				// raw value in "%...%" for LIKE and NOT LIKE.
				if("equal".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" = ").append(value);
				}else if("notEqual".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <> ").append(value);
				}else if("greaterEqual".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" >= ").append(value);
				}else if("greaterThan".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(">").append(value);
				}else if("lessEqual".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <= ").append(value);
				}else if("lessThan".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" <").append(value);
				}else if("include".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" like ").append("'%"+queryItemBean.getItemValue()+"%'");
				}else if("exclude".equals(queryItemBean.getFilterOperators()))
				{
					sbSql.append(joinMode).append(aliasTableCode).append(showFieldCode).append(" not like ").append("'%"+queryItemBean.getItemValue()+"%'");
				}else if("in".equals(queryItemBean.getFilterOperators()))
				{
					//以逗号分隔
					String[] arrValue=queryItemBean.getItemValue().split(",");
					// The "in" operator splits on commas, converts each piece and ORs equality
					// tests; blank pieces convert to "" and are skipped, so ",1,3," gives
					// "(t.F='1' OR t.F='3')" for text.
					String tempLimit="";
					
					for(int iValIdx=0;iValIdx<arrValue.length;iValIdx++)
					{
						String singleValue=convertValueForJDBC(queryFieldBean.getDataType(), arrValue[iValIdx]);
						if(singleValue.length()==0 || ",".equals(singleValue)) continue;
						
						if(tempLimit.length()>0) tempLimit += " OR ";
						tempLimit += aliasTableCode+showFieldCode+"="+singleValue;
					}
					
					if(tempLimit.length()>0)
					{
						sbSql.append(joinMode).append("(").append(tempLimit).append(")");
					}
				}else if("between".equals(queryItemBean.getFilterOperators()))
				{
					//不使用between ... and ...,而使用(xx>=? AND xx<=?)
					sbSql.append(joinMode).append("(").append(aliasTableCode).append(showFieldCode).append(" >= ").append(value);
					
					// The range is written as ">= start AND <= end" inside parentheses. Without an
					// end value only the lower bound applies.
					if(Tools.isBlank(queryItemBean.getItemEndValue())==false)
					{
						String endValue=queryItemBean.getItemEndValue();
						// A 10-character date-only end value for a datetime field gets " 23:59:59"
						// appended, so the whole last day falls inside the range.
						if("datetime".equals(queryFieldBean.getDataType()) && endValue.length()==10)
						{
							endValue=endValue+" 23:59:59";
						}
						endValue=convertValueForJDBC(queryFieldBean.getDataType(), endValue);
						sbSql.append(" AND ").append(aliasTableCode).append(showFieldCode).append(" <= ").append(endValue).append(")");
					}else
					{
						sbSql.append(")");
					}
				}
			}
		}else if(queryItemBean.getItemOptionList()!=null && queryItemBean.getItemOptionList().size()>0)
		{
			//没有输入值时，按选项列表组合查询条件
			String tempLimit="";
			// With no typed value, the item's options become an OR of equality tests, which limits
			// results to the values the item offers.
			for(int iOptIdx=0;iOptIdx<queryItemBean.getItemOptionList().size();iOptIdx++)
			{
				String singleValue=convertValueForJDBC(queryFieldBean.getDataType(), queryItemBean.getItemOptionList().get(iOptIdx).getId());
				
				if(tempLimit.length()>0) tempLimit += " OR ";
				tempLimit += aliasTableCode+showFieldCode+"="+singleValue;
			}
			
			if(tempLimit.length()>0)
			{
				sbSql.append(joinMode).append("(").append(tempLimit).append(")");
			}
		}
		
		String strSql=sbSql.toString();
		sbSql = null;
		
		return strSql;
	}
	
	/**
	 * Turns a value into an SQL literal. Text and unknown types are single-quoted, numbers pass
	 * through BigDecimal, and datetimes go through the database converter. Blank input gives "",
	 * which callers use as the "skip" signal. Quotes are not doubled here; getQueryValue and
	 * fillEditItemValue do that earlier.
	 */
	public static String convertValueForJDBC(String fieldDataType,String fieldValue)
	{
		String value = "";
		if(Tools.isBlank(fieldValue)) return value;
		
		if ("text".equals(fieldDataType)) {
			value = "'"+fieldValue+"'";
		}else if ("number".equals(fieldDataType)) {
			value = new BigDecimal(fieldValue.trim()).toPlainString();
		} else if ("datetime".equals(fieldDataType)){
			if(fieldValue.length()<=10)
			{
				//只有日期，补齐时分秒
				value = SmartCRMAppContext.getDbConvert().convertDate(fieldValue+" 00:00:00"); 
			}else
			{
				value = SmartCRMAppContext.getDbConvert().convertDate(fieldValue); 
			}
		}else
		{
			value = "'"+fieldValue+"'";
		}
		
		return value;
	}
	
	//若单次校验出错，立即返回，否则检查全部规则。最后，一起返回
	public static DFL2FormRecordBean dataValidate(DFL2FormBean formBean,Map<String,DFL2FieldBean> fieldMapKeyByCode,DFL2FormRecordBean oldRecord,
			List<Data2ValidateRuleBean> notEmptyRuleList,List<Data2ValidateRuleBean> uniqueRuleList,List<Data2ValidateRuleBean> customClassRuleList,
			List<String> fieldErrorList,List<String> notEmptyErrorList,List<String> uniqueErrorList,List<String> customClassErrorList) throws Exception
	{
    	//获取数据源
		IJDBCService jdbcService=(IJDBCService) SpringContextUtil.getBean("jdbcService");
		
		// Runs the save checks in stages: per-field checks, region name resolution, not-empty
		// rules, custom class rules, then unique rules. It stops at the first stage that reports
		// errors and returns null. The result is non-null only when a unique rule finds a
		// duplicate, and that record is returned. Callers must pass non-null error lists to see
		// the messages, because a null list is replaced by a local one that the caller never
		// receives.
		Map<String,String> valueMapKeyByCode=new HashMap<String,String>();
		if(fieldErrorList==null) fieldErrorList=new ArrayList<String>();
    	
    	// Iteration follows the map's value order, so error messages appear in that order and not
    	// in form order.
    	Iterator<DFL2FieldBean> fieldIterator=fieldMapKeyByCode.values().iterator();
    	
    	//省市区单独处理
    	DFL2FieldBean provinceField=null;
    	DFL2FieldBean cityField=null;
    	DFL2FieldBean countyField=null;
		
    	//保存时默认允许输入值描述
    	while(fieldIterator.hasNext())
    	{
    		DFL2FieldBean field=fieldIterator.next();
    		// Only non-blank values are checked for format, reference and length; blank values are
    		// checked only against the mandatory flag.
    		if(Tools.isBlank(field.getValue())==false)
    		{
    	    	//外部表直接关联，则直接映射
    	    	if(Tools.isBlank(field.getRefTableCode())==false && "0".equals(field.getIsVirtual()) && "direct".equals(field.getRelationType()))
    	    	{
    	    		IDFL2DataService dfl2DataService=(IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
    	    		// A direct external reference first requires its table to be enabled in the
    	    		// data service; otherwise an error is recorded and the lookup is skipped.
    	    		DFL2TableBean referencetableBean=dfl2DataService.getTableBeanByTabCode(field.getRefTableCode());
    	    		if(referencetableBean==null)
    	    		{
    	    			//参考表未启用、已删除
    	    			String errMsg=String.format("没有发现表[%s]，请确认该表是否被启用!", field.getRefTableCode());
    	    			fieldErrorList.add(errMsg);
    	    		}else
    	    		{
        	    		//TODO 没有进行缓存，目前多次查询数据库
        	    		String strSql="SELECT "+field.getRefRelaFieldCode()+","+field.getRefDispFieldCode()+" FROM "+field.getRefTableCode();
        	    		// The submitted value is matched against the relation column. On a hit,
        	    		// the stored relation value and its display value replace the field's
        	    		// value and description.
        	    		strSql+=" WHERE "+field.getRefRelaFieldCode()+"="+convertValueForJDBC(field.getDataType(),field.getValue());
        	    		
        	    		List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
        	    		String strValue="";
        	    		String strValueDesc="";
        	    		if(retList!=null && retList.size()>0)
        	    		{
        	    			Map<String,Object> recordMap=retList.get(0);
        	    			Object objValue=recordMap.get(field.getRefRelaFieldCode());
        	    			if(objValue!=null)
        	    			{
        	    				strValue=objValue.toString();
        	    			}
        	    			objValue=recordMap.get(field.getRefDispFieldCode());
        	    			if(objValue!=null)
        	    			{
        	    				strValueDesc=objValue.toString();
        	    			}
        	    		}
        	    		
        	    		// No matching row, or a null relation value, records an error naming the
        	    		// field, its value and the reference table.
        	    		if(Tools.isBlank(strValue))
        	    		{
        	    			//根据值描述找不到字段值
        	    			String errMsg=String.format("属性:%s的值:%s在引用表:%s不存在!", field.getFieldName(),field.getValue(),field.getRefTableCode());
        	    			fieldErrorList.add(errMsg);
        	    		}else
        	    		{
        	    			field.setValue(strValue);
        	    			field.setValueDesc(strValueDesc);
        	    		}
    	    		}
    	    	}

    			//特殊数据转换
    			if("provinceCN".equals(field.getValidateType()))
    			{
    				// Region fields are only collected here and resolved after the loop, because a
    				// city name can only be resolved once its province is known.
    				provinceField=field;
    			}else if("cityCN".equals(field.getValidateType()))
    			{
    				cityField=field;
    			}else if("countyCN".equals(field.getValidateType()))
    			{
    				countyField=field;
    			}else if("countryCode".equals(field.getValidateType()))
    			{
    				// Country codes must exist in the application's country map.
    				if(SmartCRMAppContext.getAppContext().getCountryByCode(field.getValue())==null)
    				{
    					String errMsg=String.format("属性:%s 不是合法的国家代码", field.getFieldName());
    					fieldErrorList.add(errMsg);
    				}
    			}else if("regularExpr".equals(field.getValidateType()))
    			{
    				//特殊的正则表达式字段
    				if(Tools.isBlank(field.getRegularExpr())==false)
    				{
						// matches() requires the whole value to fit the pattern, not just a part
						// of it.
						Pattern pattern = Pattern.compile(field.getRegularExpr());
						Matcher matcher = pattern.matcher(field.getValue());
		                if (!matcher.matches()) {
		        			String errMsg=String.format("属性:%s 格式不正确", field.getFieldName());
		        			fieldErrorList.add(errMsg);
		                }
    				}
				}else
				{
					// Any other validate type is passed by name to Tools.Validate.
					if(Tools.Validate(field.getValue(), field.getValidateType())==false)
					{
						String errMsg=String.format("属性:%s 格式不正确", field.getFieldName());
						fieldErrorList.add(errMsg);
					}
				}
    			
    			// The length limit is checked after any external mapping, so it applies to the
    			// stored relation value. getFieldLength must be set for every field that holds a
    			// value.
    			if(field.getValue().length()>field.getFieldLength().intValue())
    			{
    				String errMsg=String.format("属性:%s 长度不允许超过%d", field.getFieldName(),field.getFieldLength());
    				fieldErrorList.add(errMsg);
    			}
    		}else
    		{
    			// The mandatory flag "1" is the only check a blank field receives.
    			if("1".equals(field.getIsMandatory()))
    			{
    				String errMsg=String.format("属性:%s 不允许为空", field.getFieldName());
    				fieldErrorList.add(errMsg);
    			}
    		}
    		
    		//记录字段值
    		valueMapKeyByCode.put(field.getFieldCode(), field.getValue());
    	}
    	
    	//省市区的特殊处理
    	RegionBean provinceRegion=null;
    	// Province, city and county values may be numeric IDs or names. Numeric text is looked up
    	// by ID, and other text by name within its parent. A valid entry is replaced by the region
    	// node ID both in the field and in the value map. A city is handled only when a province
    	// field exists, and a county only when a city field exists.
    	if(provinceField!=null)
    	{
    		//输入值描述
    		if(Tools.validateLong(provinceField.getValue()))
    		{
    			// Tools.validateLong decides between ID and name, so a name made only of digits is
    			// treated as an ID.
    			provinceRegion=SmartCRMAppContext.getAppContext().getRegionByID(provinceField.getValue());
    		}else
    		{
    			provinceRegion=SmartCRMAppContext.getAppContext().getProvinceByName(provinceField.getValue());
    		}
    		
    		if(provinceRegion==null)
    		{
    			String errMsg=String.format("属性:%s 不是合法的省份名称", provinceField.getFieldName());
    			fieldErrorList.add(errMsg);
    		}else
    		{
    			//修改省份
    			provinceField.setValue(provinceRegion.getNodeID());
    			valueMapKeyByCode.put(provinceField.getFieldCode(), provinceField.getValue());
    		}
    		
    		//支持同时处理城市
        	if(cityField!=null)
        	{
        		RegionBean cityRegion=null;
        		if(Tools.validateLong(cityField.getValue()))
        		{
        			cityRegion=SmartCRMAppContext.getAppContext().getRegionByID(cityField.getValue());
        		}else
        		{
        			// provinceRegion may be null here when the province was invalid, and getCity
        			// receives that null parent.
        			cityRegion=SmartCRMAppContext.getAppContext().getCity(provinceRegion, cityField.getValue());
        		}
        		
        		if(cityRegion==null)
        		{
        			String errMsg=String.format("属性:%s 不是合法的城市名称", cityField.getFieldName());
        			fieldErrorList.add(errMsg);
        		}else
        		{
        			//修改城市
        			cityField.setValue(cityRegion.getNodeID());
        			valueMapKeyByCode.put(cityField.getFieldCode(), cityField.getValue());
        		}
        		
        		//支持同时处理县级辖区
            	RegionBean countyRegion=null;
        		if(countyField!=null)
        		{
            		if(Tools.validateLong(countyField.getValue()))
            		{
            			countyRegion=SmartCRMAppContext.getAppContext().getRegionByID(countyField.getValue());
            		}else
            		{
            			countyRegion=SmartCRMAppContext.getAppContext().getCounty(cityRegion, countyField.getValue());
            		}
            		
            		if(countyRegion==null)
            		{
            			String errMsg=String.format("属性:%s 不是合法县级辖区名称", countyField.getFieldName());
            			fieldErrorList.add(errMsg);
            		}else
            		{
            			//修改县级辖区
            			countyField.setValue(countyRegion.getNodeID());
            			valueMapKeyByCode.put(countyField.getFieldCode(), countyField.getValue());
            		}
        		}
        	}
    	}
    	
    	// Per-field errors stop the checks before any rule runs, so rule expressions only ever see
    	// values that passed the field checks.
    	if(fieldErrorList!=null && fieldErrorList.size()>0)
    	{
    		return null;
    	}
    	
    	//校验非空，成功返回空，失败返回校验失败的说明
    	validateNotEmpty(valueMapKeyByCode,notEmptyRuleList,notEmptyErrorList);
    	// A non-empty error list stops the checks here; the callee fills the caller's list only
    	// when that list was not null.
    	if(notEmptyErrorList!=null && notEmptyErrorList.size()>0)
    	{
    		return null;
    	}
    	
    	//校验特殊类型，成功返回空，失败返回校验失败的说明
    	validateClass(fieldMapKeyByCode,valueMapKeyByCode,customClassRuleList,customClassErrorList);
    	// Custom class rules run before the unique rules and receive the field beans directly.
    	if(customClassErrorList!=null && customClassErrorList.size()>0)
    	{
    		return null;
    	}
    	
    	// The value map is rebuilt from the field beans after the custom validators have run, so
    	// the unique rules see any values those validators changed. The keys are the map's keys,
    	// not the field codes.
    	valueMapKeyByCode=new HashMap<String,String>();
    	if(fieldMapKeyByCode!=null && fieldMapKeyByCode.size()>0)
    	{
	    	List<String> keyList=new ArrayList<String>(fieldMapKeyByCode.keySet());
	    	for(int iValIdx=0;iValIdx<keyList.size();iValIdx++)
	    	{
	    		String keyValue=keyList.get(iValIdx);
	    		valueMapKeyByCode.put(keyValue, fieldMapKeyByCode.get(keyValue).getValue());
	    	}
    	}
    	
    	//校验唯一性，成功返回空，失败返回校验失败的说明
    	DFL2FormRecordBean existRecord=validateUnique(jdbcService,formBean,valueMapKeyByCode,oldRecord,uniqueRuleList,uniqueErrorList);
    	// A duplicate makes the existing record the return value, which the caller can show to the
    	// user.
    	if(uniqueErrorList!=null && uniqueErrorList.size()>0)
    	{
    		return existRecord;
    	}
    	
    	return null;
	}
	
	/**
	 * Every applicable not-empty rule is checked, not just the first failing one, and the
	 * description of each failing rule is added. The sort reorders the caller's rule list in
	 * place.
	 */
	public static void validateNotEmpty(Map<String,String> valueMapKeyByCode,List<Data2ValidateRuleBean> notEmptyRuleList,List<String> notEmptyErrorList) throws Exception
	{
		//检查逻辑非空规则
		if(notEmptyRuleList!=null && notEmptyRuleList.size()>0)
		{
	    	Collections.sort(notEmptyRuleList);
	    	
	    	// A local list replaces a null one, so with a null list the failures are not visible
	    	// to the caller.
	    	if(notEmptyErrorList==null) notEmptyErrorList=new ArrayList<String>();
	    	
	    	for(int iRuleIdx=0;iRuleIdx<notEmptyRuleList.size();iRuleIdx++)
	    	{
        		Data2ValidateRuleBean ruleBean=notEmptyRuleList.get(iRuleIdx);
        		String ruleExpr=ruleBean.getRuleExpr().trim();
				
        		//如果不满足 前置条件，则不进行校验
				boolean matchFlag=true;
				// A rule with a blank precondition always applies; otherwise the precondition is
				// evaluated against the field values first.
				String matchRuleExpr=ruleBean.getMatchRuleExpr();
				if(Tools.isBlank(matchRuleExpr)==false)
				{
					matchRuleExpr=matchRuleExpr.trim();
					matchFlag=ExprProcUtil.isVarConditionMatched(matchRuleExpr, valueMapKeyByCode);
				}
				if(matchFlag==false) continue;
				
				//校验
				Boolean result=ExprProcUtil.isNotEmptyConditionMatched(ruleExpr, valueMapKeyByCode);
				if(result==false)
				{
					notEmptyErrorList.add(ruleBean.getRuleDesc());
				}
	    	}
		}
	}
	
	/**
	 * Runs custom validator classes named in each rule's expression, in sorted rule order. Rules
	 * with a blank class name or an unmet precondition are skipped.
	 */
	public static void validateClass(Map<String,DFL2FieldBean> fieldMapKeyByCode,Map<String,String> valueMapKeyByCode,List<Data2ValidateRuleBean> customClassRuleList,List<String> customClassErrorList) throws Exception
	{
		//检查自定义校验类规则
		if(customClassRuleList!=null && customClassRuleList.size()>0)
		{
	    	Collections.sort(customClassRuleList);
	    	
	    	if(customClassErrorList==null) customClassErrorList=new ArrayList<String>();
	    	
	    	for(int iRuleIdx=0;iRuleIdx<customClassRuleList.size();iRuleIdx++)
	    	{
        		Data2ValidateRuleBean ruleBean=customClassRuleList.get(iRuleIdx);
        		if(StringUtils.isBlank(ruleBean.getRuleExpr())) continue;
        		
        		//如果不满足 前置条件，则不进行校验
				boolean matchFlag=false;
				String matchRuleExpr=ruleBean.getMatchRuleExpr();
				if(Tools.isBlank(matchRuleExpr)==false)
				{
					matchRuleExpr=matchRuleExpr.trim();
					matchFlag=ExprProcUtil.isVarConditionMatched(matchRuleExpr, valueMapKeyByCode);
				}else
				{
					matchFlag=true;
				}
				if(matchFlag==false) continue;
				
				// The class name is loaded on every rule evaluation. A class that cannot be
				// created or cast to CustomClassValidate makes the whole method throw.
				String className=ruleBean.getRuleExpr().trim();
				//支持自定义校验类
				CustomClassValidate validate = (CustomClassValidate) Class.forName(className).newInstance();
				Boolean result=false;
				// An exception thrown by the validator itself is logged, and its message is
				// recorded as the error for that rule. The loop then continues with the next rule.
				try {
					result = validate.isValidate(ruleBean,fieldMapKeyByCode);
				} catch (Exception ex) {
					logger.error("", ex);
					customClassErrorList.add(ex.getMessage());
					continue;
				}
                if(result==false)
				{
					customClassErrorList.add(ruleBean.getRuleDesc());
				}
	    	}
		}
	}
	
	/**
	 * Checks unique rules in sorted order and returns at the first rule that finds an existing
	 * row. That row is returned as a record bean, and the rule's description is added to the error
	 * list. No duplicates, or no rules, gives null.
	 */
	public static DFL2FormRecordBean validateUnique(IJDBCService jdbcService,DFL2FormBean formBean,Map<String,String> valueMapKeyByCode,DFL2FormRecordBean oldRecord,
			List<Data2ValidateRuleBean> uniqueRuleList,List<String> uniqueErrorList) throws Exception
	{
		//检查唯一性规则
		if(uniqueRuleList!=null && uniqueRuleList.size()>0)
		{
	    	Collections.sort(uniqueRuleList);
	    	
	    	if(uniqueErrorList==null) uniqueErrorList=new ArrayList<String>();
	    	
	    	for(int iRuleIdx=0;iRuleIdx<uniqueRuleList.size();iRuleIdx++)
	    	{
        		Data2ValidateRuleBean ruleBean=uniqueRuleList.get(iRuleIdx);
        		if(StringUtils.isBlank(ruleBean.getRuleExpr())) continue;
        		
        		//如果不满足 前置条件，则不进行校验
				boolean matchFlag=true;
				String matchRuleExpr=ruleBean.getMatchRuleExpr();
				if(Tools.isBlank(matchRuleExpr)==false)
				{
					matchRuleExpr=matchRuleExpr.trim();
					matchFlag=ExprProcUtil.isVarConditionMatched(matchRuleExpr, valueMapKeyByCode);
				}
				if(matchFlag==false) continue;
				
				String ruleExpr=ruleBean.getRuleExpr().trim();
				// The rule expression is a WHERE clause with #{field} placeholders filled from the
				// current values. An expression that fills to an empty string is skipped.
				ruleExpr=ExprProcUtil.replaceVarWithValue(ruleExpr, valueMapKeyByCode);
				if(ruleExpr==null || ruleExpr.length()<=0) continue;
				
				//校验，编辑时用主键排除当前记录
				String pkColumnCode=formBean.getTableBean().getPKFieldBean().getFieldCode();
				// An optional join text goes between the table name and the WHERE clause, so a
				// rule can test columns of joined tables.
				StringBuffer sbSql=new StringBuffer(256);
				sbSql.append("SELECT * FROM ").append(formBean.getTableBean().getTableCode());
				String joinExpr=ruleBean.getJoinExpr();
				if(Tools.isBlank(joinExpr)==false)
				{
					sbSql.append(" ").append(joinExpr.trim());
				}
				sbSql.append(" WHERE ").append(ruleExpr);
				// When an old record is given, its primary key is excluded, so editing a record
				// does not match itself. The query might read "SELECT * FROM T WHERE T.CODE='abc'
				// AND T.ID<>5".
				if(oldRecord!=null)
				{
					sbSql.append(" AND ").append(formBean.getTableBean().getTableCode()).append(".");
					sbSql.append(pkColumnCode).append("<>").append(convertValueForJDBC(formBean.getTableBean().getPKFieldBean().getDataType(), oldRecord.getRecordID()));
				}
				
				String strSql=sbSql.toString();
				sbSql = null;
        		
        		//查询是否存在重复记录
        		List<Map<String,Object>> retList=jdbcService.selectForList(strSql);
        		if(retList!=null && retList.size()>0)
				{
        			Map<String,Object> recordMap=retList.get(0);
        			Object objValue=recordMap.get(pkColumnCode);
					// The duplicate row must contain the primary key column under exactly this
					// key, because toString is called on the value directly.
					DFL2FormRecordBean record=new DFL2FormRecordBean(formBean.getId(),objValue.toString());
					List<DFL2FieldBean> oldFieldBeanList=formBean.getUserdUnVirtualFieldList();
					// Field definitions come from the form's used non-virtual fields or, when
					// there are none, from the data service for the form's table.
					if(oldFieldBeanList==null || oldFieldBeanList.size()==0)
					{
						IDFL2DataService dfl2DataService=(IDFL2DataService) SpringContextUtil.getBean("dfl2DataService");
						oldFieldBeanList=dfl2DataService.getFieldList(formBean.getTableBean().getId(),"1","0");
					}
					
					boolean bCreateTimeFound=false;
					boolean bCreateByFound=false;
					boolean bUpdateTimeFound=false;
					boolean bUpdateByFound=false;
					boolean bBatchNumFound=false;
					List<DFL2FieldBean> newfieldBeanList=new ArrayList<DFL2FieldBean>();
					if(oldFieldBeanList!=null && oldFieldBeanList.size()>0)
					{
						for(int iColIdx=0;iColIdx<oldFieldBeanList.size();iColIdx++)
						{
							// The definitions are cloned before values from the row are set, so
							// the shared form definitions stay unchanged.
							DFL2FieldBean fieldBean=oldFieldBeanList.get(iColIdx).cloneMe();
							objValue=recordMap.get(fieldBean.getFieldCode());
							String value="";
							if(objValue!=null)
							{
								value=objValue.toString();
							}
							fieldBean.setValue(value);
							newfieldBeanList.add(fieldBean);
							
							if("CREATE_TIME".equals(fieldBean.getFieldCode()))
							{
								bCreateTimeFound=true;
							}else if("CREATE_BY".equals(fieldBean.getFieldCode()))
							{
								bCreateByFound=true;
							}else if("UPDATE_TIME".equals(fieldBean.getFieldCode()))
							{
								bUpdateTimeFound=true;
							}else if("UPDATE_BY".equals(fieldBean.getFieldCode()))
							{
								bUpdateByFound=true;
							}else if("BATCH_NUM".equals(fieldBean.getFieldCode()))
							{
								bBatchNumFound=true;
							}
						}
					}
					
					//如果旧字段未找到，则从数据库中补齐
					if(bCreateTimeFound==false && recordMap.get("CREATE_TIME")!=null)
					{
						// Audit columns that the field list does not define are still copied from
						// the row, so the returned record carries its creation, update and batch
						// data.
						DFL2FieldBean newField=new DFL2FieldBean();
						newField.setTableBean(formBean.getTableBean());
						newField.setFieldCode("CREATE_TIME");
						newField.setFieldName("createTime");
						newField.setValue(recordMap.get("CREATE_TIME").toString());
						newfieldBeanList.add(newField);
					}
					if(bCreateByFound==false && recordMap.get("CREATE_BY")!=null)
					{
						DFL2FieldBean newField=new DFL2FieldBean();
						newField.setTableBean(formBean.getTableBean());
						newField.setFieldCode("CREATE_BY");
						newField.setFieldName("createBy");
						newField.setValue(recordMap.get("CREATE_BY").toString());
						newfieldBeanList.add(newField);
					}
					if(bUpdateTimeFound==false && recordMap.get("UPDATE_TIME")!=null)
					{
						DFL2FieldBean newField=new DFL2FieldBean();
						newField.setTableBean(formBean.getTableBean());
						newField.setFieldCode("UPDATE_TIME");
						newField.setFieldName("upateTime");
						newField.setValue(recordMap.get("UPDATE_TIME").toString());
						newfieldBeanList.add(newField);
					}
					if(bUpdateByFound==false && recordMap.get("UPDATE_BY")!=null)
					{
						DFL2FieldBean newField=new DFL2FieldBean();
						newField.setTableBean(formBean.getTableBean());
						newField.setFieldCode("UPDATE_BY");
						newField.setFieldName("upateBy");
						newField.setValue(recordMap.get("UPDATE_BY").toString());
						newfieldBeanList.add(newField);
					}
					if(bBatchNumFound==false && recordMap.get("BATCH_NUM")!=null)
					{
						DFL2FieldBean newField=new DFL2FieldBean();
						newField.setTableBean(formBean.getTableBean());
						newField.setFieldCode("BATCH_NUM");
						newField.setFieldName("batchNum");
						if(recordMap.get("BATCH_NUM")!=null)
						{
							newField.setValue(recordMap.get("BATCH_NUM").toString());
						}
						newfieldBeanList.add(newField);
					}

					record.setFieldList(newfieldBeanList);
        			uniqueErrorList.add(ruleBean.getRuleDesc());
        			return record;
				}
	    	}
		}
		
		return null;
	}
	
	//返回值为数字时，则返回时返回数字所对应的字符串，必须为整数
	public static String getDefaultValue(String defaultValueExpr) throws Exception
	{
		// Evaluates a default-value expression. The text is split on + - * / parentheses and
		// whitespace, and each token is replaced by its resolved value. When there was more than
		// one token and the result is an accepted calculation, it is run through the JavaScript
		// engine and any Double or Float result is floored to an integer. For "#{a}+1" with a=4
		// the text becomes "4+1", and "7/2" gives 3.5 and then "3". A single token returns its
		// substituted text; null gives "".
		if(defaultValueExpr==null) return "";
		String[] arrDefaultValueCols=defaultValueExpr.split("[\\+\\-\\*\\/\\(\\)\\s]");
		
		String value=null;
		
		if(arrDefaultValueCols!=null && arrDefaultValueCols.length>0)
		{
			for(int iIdx=0;iIdx<arrDefaultValueCols.length;iIdx++)
			{
				String defaultCol = arrDefaultValueCols[iIdx];
				// Tokens without '#' resolve to themselves, so numbers and operators stay as
				// written; a null value becomes "".
				Object valueObj = DFL2Util.getVarValue(defaultCol);
				String strValue="";
				if (valueObj == null) {
					strValue="";
				} else if (valueObj instanceof Date) {
					strValue=DateTimeUtil.convertDateToStr((Date) valueObj);
				}else
				{
					strValue=valueObj.toString();
				}
				// String.replace swaps every occurrence of the token, so a placeholder used twice
				// is filled in both places.
				defaultValueExpr=defaultValueExpr.replace(defaultCol, strValue);
			}
			
			// A single token is never sent to the engine, so a lone "#{x}" returns the variable's
			// text even when it looks numeric.
			if(arrDefaultValueCols.length>1 && Tools.validateCalculateString(defaultValueExpr))
			{
				ScriptEngineManager factory = new ScriptEngineManager();
				ScriptEngine engine = factory.getEngineByName("JavaScript");
				try {
					Object result=engine.eval(defaultValueExpr);
					value=result.toString();
					if(result instanceof Double)
					{
						int intValue=(int)Math.floor((Double)result);
						value=String.valueOf(intValue);
					}else if(result instanceof Float)
					{
						int intValue=(int)Math.floor((Float)result);
						value=String.valueOf(intValue);
					}
					return value;
				} catch (Exception ex){
					logger.error("", ex);
					return value;
				}
			}else
			{
				value=defaultValueExpr;
				return value;
			}
		}
		
		return value;
	}
	
	/**
	 * Resolves one token. "#{request.x}" reads a request parameter or attribute,
	 * "#{session.obj.field}" calls a getter on a session attribute, system variables come from
	 * ExprProcUtil, and the current user comes from the session token. Any other name reads a
	 * request parameter, falling back to an attribute. Other dotted prefixes, or no current
	 * request, give null.
	 */
	private static Object getVarValue(String varName) throws Exception
	{
		if (varName.indexOf("#") == -1) {
			return varName;
		}
		
		// Stripping every '#', '{' and '}' turns "#{request.id}" into "request.id" before the
		// split on '.'.
		String purVarName = varName.replaceAll("[#\\{\\}]", "");
		Object objVarValue = null;
		if (purVarName.indexOf(".") != -1) {
			String[] arrVarSection = purVarName.split("\\.");
			String topSectionName = arrVarSection[0];
			if (topSectionName.equals("request")) {
				objVarValue = getRequestAttrField(arrVarSection);
			} else if (topSectionName.equals("session")) {
				objVarValue = getSessionAttrField(arrVarSection);
			}
		} else if (ExprProcUtil.isSysVariable(purVarName)) {
			//当前用户从会话中的授权令牌获取
			if("sysCurrentUser".equals(purVarName))
			{
				HttpServletRequest request=null;
				try
				{
					// Failure to reach the request or session token is logged, and the value stays
					// null instead of propagating.
					request=ServletActionContext.getRequest();
					AuthorToken authorToken=(AuthorToken) request.getSession().getAttribute("SESSION_AUTHOR_TOKEN");
					objVarValue=authorToken.getUserID();
				}catch(Exception ex)
				{
					logger.error("", ex);
					request=null;
				}
			}else
			{
				objVarValue = ExprProcUtil.getSysVarValue(purVarName);
			}
		} else {
			HttpServletRequest request = null;
			try {
				request = ServletActionContext.getRequest();
			} catch (Exception ex) {
				logger.error("", ex);
				request = null;
			}

			if (request != null) {
				// 非空，首先取参数值
				String strVarValue = request.getParameter(purVarName);
				// A blank parameter falls through to the request attribute of the same name, which
				// may be any object type.
				if (Tools.isBlank(strVarValue)==false) {
					objVarValue = strVarValue;
				} else {
					objVarValue = request.getAttribute(purVarName);
				}
			}
		}
		
		return objVarValue;
	}
	
	private static Object getRequestAttrField(String[] arrVarSection) throws Exception {
		
		// Only the second segment is used, so "request.a.b" reads "a". A name with fewer than two
		// segments gives null.
		if (arrVarSection.length < 2) return null;
		String fieldName = arrVarSection[1];

		try {
			HttpServletRequest request = null;
			try {
				request = ServletActionContext.getRequest();
			} catch (Exception ex) {
				logger.error("", ex);
				request = null;
			}

			if (request != null) {
				// 非空，首先取参数值
				String strVarValue = request.getParameter(fieldName);

				Object objVarValue = null;
				// A parameter that trims to empty or equals the text "null" is treated as missing,
				// and the attribute is used instead.
				if (strVarValue == null) {
					objVarValue = request.getAttribute(fieldName);
				} else {
					strVarValue = strVarValue.trim();
					if (strVarValue.length() == 0 || "null".equals(strVarValue)) {
						objVarValue = request.getAttribute(fieldName);
					} else {
						objVarValue = strVarValue;
					}
				}
				return objVarValue;
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private static Object getSessionAttrField(String[] arrVarSection) throws Exception {

		// Requires three segments: session attribute name, then property; "session.user.name"
		// reads attribute "user" and calls getName() on it.
		String objName = arrVarSection[1];
		String fieldName = arrVarSection[2];

		try {
			HttpServletRequest request = null;
			try {
				request = ServletActionContext.getRequest();
			} catch (Exception ex) {
				logger.error("", ex);
				request = null;
			}

			if (request != null) {
				// 非空，取对象属性值
				Object sessionAttr = request.getSession().getAttribute(objName);

				// The property's first letter is upper-cased to form the getter name, following
				// the JavaBean convention.
				String firstChar = fieldName.substring(0, 1);
				String fieldNameProced = firstChar.toUpperCase() + fieldName.substring(1);

				String getPropertyMethodName = String.format("get%s", fieldNameProced);
				// A missing session attribute leaves sessionAttr null, so getClass() throws here
				// and the exception is passed on to the caller.
				Method propertyMethod = Tools.getMethod(sessionAttr.getClass(), getPropertyMethodName);

				Object varValue = propertyMethod.invoke(sessionAttr, null);
				return varValue;
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Formats or masks a value for display. Blank value or format returns the value unchanged.
	 * "all" shows everything, and "*" masks every word character. Date and datetime show types
	 * treat the format as a date pattern. Other formats are masks whose counts are single digits
	 * read from fixed positions, so only 0 to 9 can be expressed. Masking replaces \w characters
	 * only, so separators such as '-' or '@' stay visible.
	 */
	public static String formatValue(String value,String showFormat,String showType) throws Exception {
		
		String valueHandled = value;
		
		if (Tools.isBlank(showFormat) || Tools.isBlank(value)) return valueHandled;

		showFormat = showFormat.trim();

		if ("all".equals(showFormat)) {
			valueHandled = value;
		} else if ("*".equals(showFormat)) {
			valueHandled = value.replaceAll("\\w", "*");
		} else {

			// If the date cannot be parsed or reformatted, the error is logged and the raw value
			// is shown instead.
			if ("date".equals(showType) || "datetime".equals(showType))
			{
				try {
					valueHandled = DateTimeUtil.convertDateToStr(DateTimeUtil.convertStrToDate(value),showFormat);
				}catch(Exception ex)
				{
					logger.error("", ex);
					valueHandled=value;
				}
			} else {
				if (showFormat.length() == 2) {
					// Two-character "*N" keeps the last N characters: "*4" on "abcdef1234" gives
					// "******1234". A value not longer than N is left as is.
					if (showFormat.charAt(0) == '*') {
						Integer displayCount = Integer.parseInt(String
								.valueOf(showFormat.charAt(1)));

						if (value.length() > displayCount) {
							String displayValue = value.substring(value.length()
									- displayCount);
							String hideValue = value.substring(0, value.length()
									- displayCount);
							String hideValueHandled = hideValue.replaceAll(
									"\\w", "*");
							valueHandled = hideValueHandled + displayValue;
						}

					} else {
						// Two-character "N?" keeps the first N characters: "3*" on "abcdef" gives
						// "abc***".
						Integer displayCount = Integer.parseInt(String
								.valueOf(showFormat.charAt(0)));

						if (value.length() > displayCount) {
							String displayValue = value.substring(0,
									displayCount);
							String hideValue = value.substring(displayCount);
							String hideValueHandled = hideValue.replaceAll(
									"\\w", "*");
							valueHandled = displayValue + hideValueHandled;
						}
					}
				} else {
					// Longer formats starting with '*' keep N characters in the middle. The masked
					// head is half the remaining length, rounded down. With "*4*" on the
					// 10-character "abcdefghij", the head is (10-4)/2=3, giving "***defg***".
					if (showFormat.charAt(0) == '*') {
						Integer displayCount = Integer.parseInt(String
								.valueOf(showFormat.charAt(1)));

						if (value.length() > displayCount) {

							Integer hideHeaderCount = (value.length() - displayCount) / 2;

							String hideHeaderValue = value.substring(0,
									hideHeaderCount);
							hideHeaderValue = hideHeaderValue.replaceAll("\\w",
									"*");

							String displayValue = value.substring(
									hideHeaderCount, hideHeaderCount
											+ displayCount);

							String hideTailValue = value
									.substring(hideHeaderCount + displayCount);
							hideTailValue = hideTailValue.replaceAll("\\w", "*");

							valueHandled = hideHeaderValue + displayValue
									+ hideTailValue;
						}
					} else {
						// Otherwise the first and third characters give the counts to keep at the
						// head and tail: "3*4" on "abcdefghij" gives "abc***ghij". A value not
						// longer than their sum is left unmasked.
						Integer displayHeaderCount = Integer.parseInt(String
								.valueOf(showFormat.charAt(0)));
						Integer displayTailCount = Integer.parseInt(String
								.valueOf(showFormat.charAt(2)));

						if (value.length() > displayHeaderCount
								+ displayTailCount) {

							String displayHeaderValue = value.substring(0,
									displayHeaderCount);
							String displayTailValue = value.substring(value
									.length() - displayTailCount);

							String hideValue = value.substring(
									displayHeaderCount, value.length()
											- displayTailCount);
							String hideValueHandled = hideValue.replaceAll(
									"\\w", "*");

							valueHandled = displayHeaderValue + hideValueHandled
									+ displayTailValue;
						}
					}
				}
			}
		}
		
		return valueHandled;
	}

	/**
	 * Prepares an input or edit page. It sets the field values of the record, fills their
	 * descriptions and options, and splits the form items by class for the view. Results are
	 * published as the request attributes "record", "classFormItemListMap" and "formItemList". The
	 * returned message is always "".
	 */
	public static String getInputEditView(IDFL2FormService dfl2FormService,DFL2FormBean formBean,
			DFL2FormRecordBean record,String recordID,Map<String,String> formFieldMap,AuthorToken authorToken,HttpServletRequest request) throws Exception
	{
		try
		{
			String errorMessage="";
			
			//获取记录
			if("add".equals(formBean.getFormType()))
			{
				// An "add" form starts from a fresh record holding the table's visible fields, so
				// any record passed in is ignored.
				record=new DFL2FormRecordBean();
				record.setFieldList(formBean.getTableBean().getVisibleFieldList());
			}
			
			if (record.getFieldList() != null && record.getFieldList().size() > 0) {
				for (int iFieldIdx = 0; iFieldIdx < record.getFieldList().size(); iFieldIdx++) {
					// The clone is discarded right away, because the bean is fetched again by code
					// from the record. Values are therefore written into the record's own field
					// beans.
					DFL2FieldBean newField = record.getFieldList().get(iFieldIdx).cloneMe();
					
					//获取此时的字段对象，防止新旧不一致的情况
					newField = record.getFieldByCode(newField.getFieldCode());
					
					// Without a record ID the value comes from the request. With a record ID and
					// an empty formFieldMap the stored value is kept. With a record ID and a
					// non-empty map it starts blank and is taken from the map below, so
					// formFieldMap must be non-null whenever a record ID is given.
					String fieldValue="";
					//没有记录ID时，通过request获取值
					if(Tools.isBlank(recordID))
					{
						fieldValue=request.getParameter(newField.getFieldCode());
					}else if(formFieldMap.size()==0)
					{
						fieldValue = newField.getValue();
					}
					
					if(Tools.isBlank(fieldValue))
					{
						if("tree".equals(newField.getShowType()))
						{
							// Tree fields are posted per level as CODE_0, CODE_1 and so on; the
							// deepest non-blank level becomes the value.
							int iTreeLevel=0;
							String treeValue="";
							while(true)
							{
								String fieldName=newField.getFieldCode()+"_"+iTreeLevel;
								treeValue=formFieldMap.get(fieldName);
								if(Tools.isBlank(treeValue)) break;
								fieldValue=treeValue;
								iTreeLevel++;
							}		
						}else
						{
							fieldValue = formFieldMap.get(newField.getFieldCode());
						}
					}
					newField.setValue(fieldValue);
				}
			}
			
			//填充输入输出项的描述
			DFL2Util.fillItemValueDesc(record, formBean.getFormItemList(),request.getLocale());
			// Descriptions are filled before the record is exposed, so the view reads labels and
			// option lists from the same beans.
			request.setAttribute("record", record);

			//填充表单项，此时，表单项是全项
			List<DFL2FormItemBean> allFormItemList=formBean.getFormItemList();
			Map<String,List<DFL2FormItemBean>> classFormItemListMap=new HashMap<String,List<DFL2FormItemBean>>();
			List<DFL2FormItemBean> formItemListNoClass=new ArrayList<DFL2FormItemBean>();
			// The item class list is passed through, but grouping is decided by each item's own
			// class bean.
			classFormItems(formBean.getItemClassList(),allFormItemList,classFormItemListMap,formItemListNoClass);
			request.setAttribute("classFormItemListMap", classFormItemListMap);
			request.setAttribute("formItemList", formItemListNoClass);

			return errorMessage;
		}catch(Exception ex)
		{
			throw ex;
		}
	}
	
	/**对表单项进行分类
	 * 
	 */
	public static void classFormItems(List<DFL2FormItemClassBean> itemClassList,List<DFL2FormItemBean> formItemList,
			Map<String,List<DFL2FormItemBean>> classFormItemListMap,List<DFL2FormItemBean> formItemListNoClass)
	{
		// Puts items that have a class bean into per-class lists keyed by the class ID, and all
		// other items into formItemListNoClass. Every list is then sorted in its items' natural
		// order. The map and list belong to the caller and are appended to without being cleared.
		for(int iItemIdx=0;iItemIdx<formItemList.size();iItemIdx++)
		{
			DFL2FormItemBean formItem=formItemList.get(iItemIdx);
			if(formItem.getClassBean()!=null)
			{
				List<DFL2FormItemBean> classFormItemList=classFormItemListMap.get(formItem.getClassBean().getId());
				if(classFormItemList==null)
				{
					classFormItemList=new ArrayList<DFL2FormItemBean>();
					classFormItemListMap.put(formItem.getClassBean().getId(), classFormItemList);
				}
				classFormItemList.add(formItem);
			}else
			{
				formItemListNoClass.add(formItem);
			}
		}
		
		Collections.sort(formItemListNoClass);
		
		List<String> classIDList=new ArrayList<String>(classFormItemListMap.keySet());
		for(int iClassIdx=0;iClassIdx<classIDList.size();iClassIdx++)
		{
			String classID=classIDList.get(iClassIdx);
			List<DFL2FormItemBean> classFormItemList=classFormItemListMap.get(classID);
			Collections.sort(classFormItemList);
		}
	}
	
	/**
	 * Sets each field's value from the request attribute "formFieldMap", which must already be
	 * set. Tree fields take their deepest posted level, and file fields may be uploaded first.
	 * Every other field reads its code. The final value is trimmed with quotes doubled, or set to
	 * "" when blank, so each field in allFieldList is overwritten.
	 */
	public static void fillEditItemValue(List<DFL2FieldBean> allFieldList,HttpServletRequest request,DFL2FormRecordBean oldRecord) throws Exception
	{
		@SuppressWarnings("unchecked")
		Map<String,String> formFieldMap=(Map<String,String>)request.getAttribute("formFieldMap");
		
		//格式化值，去掉非法字符
		for(int iFldIdx=0;iFldIdx<allFieldList.size();iFldIdx++)
		{
			DFL2FieldBean fieldBean=allFieldList.get(iFldIdx);
			String fieldValue="";
			if("tree".equals(fieldBean.getShowType()))
			{
				int iTreeLevel=0;
				String treeValue="";
				while(true)
				{
					String fieldName=fieldBean.getFieldCode()+"_"+iTreeLevel;
					treeValue=formFieldMap.get(fieldName);
					if(Tools.isBlank(treeValue)) break;
					fieldValue=treeValue;
					iTreeLevel++;
				}
			}else if("file".equals(fieldBean.getShowType()))
			{
				//文件类型，如果用户空着，则默认设置旧值
				fieldValue=formFieldMap.get(fieldBean.getFieldCode());
				// A file field left empty keeps its current value, which on an edit form is the
				// previously uploaded path.
				if(Tools.isBlank(fieldValue))
				{
					fieldValue=fieldBean.getValue();
				}else
				{
					IConfigService configService=(IConfigService) SpringContextUtil.getBean("configService");
					// Uploads use the FTP account stored under "form"; without it the save fails
					// with an exception before any file is touched.
					FTPAccountBean ftpAccount=configService.getFTPAccount("form");
					if(ftpAccount==null)
					{
						throw new Exception("尚未设置表单文件FTP存储账号");
					}

					//需要上传文件
					String[] arrFiles=fieldValue.split(";");
					// The posted value must split on ';' into exactly two parts. The second is the
					// local file name, and it is rejected when it contains a ".." path segment.
					if(arrFiles.length!=2 || arrFiles[1].matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?"))
					{
						throw new Exception("文件名格式错误");
					}
					
					// The local file is expected under the working directory of the JVM.
					String savePath=System.getProperty("user.dir");
					String fileSeperator=System.getProperty("file.separator");
					String fullLocalFileName=savePath+fileSeperator+arrFiles[1];
					
					String createDay=DateTimeUtil.convertDateToStr(new Date(),"yyyy-MM-dd");
					String remoteFileName ="/"+fieldBean.getTableBean().getTableCode()+"/"+createDay+"/"+arrFiles[1];
					
					FTPUtil ftpUtil=new FTPUtil();
					FTPUtil.UploadStatus uploadStatus=FTPUtil.UploadStatus.Initial_State;
					// disconnect runs in finally even if the upload throws. If the connection
					// fails, the status stays Initial_State, which counts as a failure below.
					if(ftpUtil.connect(ftpAccount.getFtpServer(), ftpAccount.getFtpPort(), ftpAccount.getUserName(), ftpAccount.getPassword()))
					{
						try
						{
							uploadStatus=ftpUtil.upload(fullLocalFileName, remoteFileName);
						}finally
						{
							ftpUtil.disconnect();
						}
					}
					
					// An already existing remote file is treated as success. In both success cases
					// the local copy is deleted and the field stores the remote path; any other
					// status throws.
					if(FTPUtil.UploadStatus.Remote_File_Exist == uploadStatus || FTPUtil.UploadStatus.Upload_New_File_Success==uploadStatus)
					{
						FileUtil.deleteFile(fullLocalFileName);
						fieldValue=remoteFileName;
					}else
					{
						throw new Exception(fieldBean.getFieldCode()+"上传失败");
					}
				}
			}else
			{
				fieldValue=formFieldMap.get(fieldBean.getFieldCode());
			}

			// Every stored value is trimmed with quotes doubled, including the remote file path,
			// and blank values are set to "" instead of being left as they were.
			if(Tools.isBlank(fieldValue)==false)
			{
				fieldValue=fieldValue.trim();
				fieldValue=fieldValue.replaceAll("'", "''");
				fieldBean.setValue(fieldValue);
			}else
			{
				fieldBean.setValue("");
			}
		}
	}
}

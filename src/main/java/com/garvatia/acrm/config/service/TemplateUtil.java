/*
 * Fills template text by replacing each #{name} placeholder with a value from the given map; four
 * built-in names yield the current date or parts of it.
 */
package com.garvatia.acrm.config.service;

import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *模板内变量以#{varName}表达
 */

public class TemplateUtil {
	/**
	 * Both arguments must be non-null. Matching scans the original text, while every replacement
	 * is applied to the growing result in textHandled.
	 */
	public static String replaceTemplateVars(String templateContent,Map<String,String> varMapKeyByName){
		String textHandled = templateContent;
		// \S+ is greedy and can span placeholders that have no space between them, so each match
		// is split on "#{" below. For example, "#{a}#{b}" is one match that splits into "", "a}"
		// and "b}".
		Pattern pattern = Pattern.compile("#\\{\\S+\\}");
	    Matcher matcher = pattern.matcher(templateContent);
	    while(matcher.find()) {
	        int i = matcher.start();
	        int j = matcher.end();
	        String inlineVars = templateContent.substring(i, j);      
	        String[] arrVars = inlineVars.split("#\\{");
	        int nPos;
	        String purVarName;
	        String strVarValue;
	        String strVarNameReg;
	        for(int iVarIdx = 0; iVarIdx < arrVars.length; iVarIdx++){
	        	if (arrVars[iVarIdx].length() == 0) //由于 "#{”分割，第一个数组变量只是一个空字串
	                continue;
                nPos = arrVars[iVarIdx].indexOf('}');
	            // Skips pieces with no closing brace or an empty name.
	            if (nPos > 0){
                	purVarName = arrVars[iVarIdx].substring(0, nPos);
                	strVarValue = varMapKeyByName.get(purVarName);
                    // A missing value or the literal string "null" becomes empty text; the
                    // sysCurrent names then override any map value.
                    if (strVarValue == null || "null".equals(strVarValue)) strVarValue = "" ;
                    if(purVarName.equals("sysCurrentDate")) strVarValue = DateTimeUtil.convertDateToStr(new Date(),
                    		"yyyy-M-d");
                    if(purVarName.equals("sysCurrentYear")) strVarValue = DateTimeUtil.convertDateToStr(new Date(),
                    		"yyyy");
                    if(purVarName.equals("sysCurrentMonth")) strVarValue = DateTimeUtil.convertDateToStr(new Date(),
                    		"M");
                    if(purVarName.equals("sysCurrentDay")) strVarValue = DateTimeUtil.convertDateToStr(new Date(),
                    		"d");
                    
                    // Quoting the name and the value makes regex characters in either of them
                    // literal. replaceAll fills every occurrence at once, so a repeated
                    // placeholder is completed the first time it is seen.
                    strVarNameReg = "#\\{" + Pattern.quote(purVarName) + "\\}";
					textHandled = textHandled.replaceAll(strVarNameReg, Matcher.quoteReplacement(strVarValue));	
	            }
	        }
	    }
		return textHandled;
	}
}

/*
 * Evaluates rule conditions such as "#{AGE} >= 18 and STATUS == 'A'" against maps of field values
 * and returns true or false. The public condition methods split a condition on and/or, resolve
 * each part to a true or false result, and rewrite the operators to && and ||. After
 * checkBooleanExpr allows only boolean tokens, a JavaScript ScriptEngine computes the final value.
 * A single comparison is cut at the first operator found in a fixed search order. Each side comes
 * from a #{...} variable, a sys date variable, a bare field code (tried plain and then with "_"
 * plus tableID) or a FunctionLibUtil call, and the two sides are compared as strings, numbers,
 * dates or comma lists. All methods are static and build their own patterns and engine on each
 * call, so no state is shared between calls.
 */
package com.garvatia.acrm.commons.util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class ExprProcUtil {
	
	/**
	 * Names recognised by getSysVarValue; inside an expression they are written as
	 * #{sysCurrentDate} and so on, and each resolves to the current time formatted by
	 * DateTimeUtil.
	 */
	public static final String ACRM_SYS_VAR_CurrentTime = "sysCurrentTime";
	public static final String ACRM_SYS_VAR_CurrentDate = "sysCurrentDate";
	public static final String ACRM_SYS_VAR_CurrentYear = "sysCurrentYear";
	public static final String ACRM_SYS_VAR_CurrentMonth = "sysCurrentMonth";
	public static final String ACRM_SYS_VAR_CurrentDay = "sysCurrentDay";
	
	/**
	 * Only the prefix is checked, so a name such as "sysFoo" also counts as a system variable and
	 * is routed to getSysVarValue, which gives "" for it; a null name throws NullPointerException.
	 */
	public static boolean isSysVariable(String varName) {
		return varName.startsWith("sys");
	}

	public static String getSysVarValue(String varName) {
		// Each branch reads a fresh new Date(), so two system variables in one expression are
		// taken at slightly different instants; for example, sysCurrentMonth gives a two-digit
		// month such as "03".
		if (varName.equals(ACRM_SYS_VAR_CurrentTime)) {
			return DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
		} else if (varName.equals(ACRM_SYS_VAR_CurrentDate)) {
			return DateTimeUtil.convertDateToStr(new Date(), "yyyy-MM-dd");
		} else if (varName.equals(ACRM_SYS_VAR_CurrentYear)) {
			return DateTimeUtil.convertDateToStr(new Date(), "yyyy");
		} else if (varName.equals(ACRM_SYS_VAR_CurrentMonth)) {
			return DateTimeUtil.convertDateToStr(new Date(), "MM");
		} else if (varName.equals(ACRM_SYS_VAR_CurrentDay)) {
			return DateTimeUtil.convertDateToStr(new Date(), "dd");
		}
		// An unknown sys name gives "" rather than null, so callers treat it as an empty value
		// instead of a missing field.
		return "";
	}

	/*
	 * 逻辑表达式只允许由true、false、&&、||、!及括号组成
	 */
	private static void checkBooleanExpr(String expr) throws Exception {
		// The group is repeated zero or more times and matches() must cover the whole string, so
		// an empty string passes, while any leftover field name, number or quote makes the check
		// throw before the string reaches the script engine.
		Pattern pattern = Pattern.compile("(?:\\s|\\(|\\)|!|&&|\\|\\||true|false)*");
		if (!pattern.matcher(expr).matches())
			throw new Exception(String.format("条件表达式格式不正确：%s，请确认匹配表达式正确！", expr));
	}
	
	/*
	 * itemMapKeyByColCode对应的是字段名、字段值
	 * 用传入的itemMapKeyByColCode将表达式的字段部分替换为具体值，表达式为表的字段： #{ITEM_CODE}
	 */
	public static String replaceVarWithValue(String strExpr, Map<String,String> itemMapKeyByColCode)  throws Exception {
		//用正则表达式匹配#{XXX}
		Pattern pattern = Pattern.compile("#\\{\\S+\\}");
		// \S+ is greedy, so adjacent variables without spaces, such as "#{A}#{B}", come back as
		// one match; the split below separates them.
		Matcher matcher = pattern.matcher(strExpr);

		// The matcher walks the original strExpr while replacements go into this copy, so the
		// match positions stay valid even though the copy changes length.
		String strExprProcessed = strExpr;
		// 逐个处理表达式中#{...}的部分
		while (matcher.find()) {
			int i = matcher.start();
			int j = matcher.end();
			String inlineVars = strExpr.substring(i, j);
			//以#{来split，再按}取出对应字段
			String[] arrVars = null;
	
			{
				// For "#{A}#{B}", the split gives ["", "A}", "B}"]; the leading empty piece is
				// skipped below and each other piece holds one name up to its '}'.
				arrVars = inlineVars.split("#\\{");
			}

			for (int iVarIdx = 0; iVarIdx < arrVars.length; iVarIdx++) {
				if (arrVars[iVarIdx].length() == 0)
					continue;

				// nPos > 0 needs at least one character before '}', so an empty "#{}" is left in
				// the text unchanged.
				int nPos = arrVars[iVarIdx].indexOf('}');
				//有},说明是字段，那就找itemMapKeyByColCode里面对应的值
				if (nPos > 0) {
					String varName = arrVars[iVarIdx].substring(0,nPos);
					// Strips any stray '#', '{' or '}' left in the name by the greedy match,
					// before the name is looked up.
					varName = varName.replaceAll("[#\\{\\}]", "");
					String varValue = null;
					// System variables take precedence over the map, so a map key starting with
					// "sys" is never read here.
					if (isSysVariable(varName)) { // 系统变量
						varValue = getSysVarValue(varName);
					} else if (itemMapKeyByColCode.containsKey(varName)) { // 页面中表单元素
						//trimToEmpty：如果字符串是null，则返回空字符串""，否则返回字符串本身。
						varValue = Tools.trimToEmpty(itemMapKeyByColCode.get(varName));
					}
					// varValue stays null only when a non-system name is absent from the map, so a
					// missing field stops the whole evaluation with an exception naming it.
					if (varValue == null)
						throw new Exception(String.format("未找到匹配规则中的字段值：%s，请确认传入参数与匹配表达式正确！",varName));
					
					if (varValue.length() == 0)
						varValue = "";
					// The name is regex-quoted and the value passed through quoteReplacement, so
					// characters such as '$' or '\' in either are taken literally. Every
					// occurrence is replaced at once, so a later match of the same variable
					// repeats a harmless no-op.
					strExprProcessed = strExprProcessed.replaceAll(
							new StringBuilder("#\\{").append(Pattern.quote(varName)).append("\\}").toString(), Matcher.quoteReplacement(varValue));
				}
			}
		}

		return strExprProcessed;
	}

	/*
	 * 用传入的itemMapKeyByColCode将表达式的去掉字段部分的正则表达式替换为具体值，表达式为表的字段： ITEM_CODE
	 */
	public static String replaceItemCodeWithValue(String strExpr, Map<String,String> itemMapKeyByColCode,String tableID)  throws Exception {
		// Matches every run of word characters, for example "AMOUNT", "1" and "T" in "AMOUNT + 1 >
		// T". Tokens that are not field codes are skipped below.
		Pattern pattern = Pattern.compile("\\b\\w+\\b");
		Matcher matcher = pattern.matcher(strExpr);

		String strExprProcessed = strExpr;
		while (matcher.find()) {
			int i = matcher.start();
			int j = matcher.end();
			String pureWordUnit = strExpr.substring(i, j);
			String itemValue = null;
			
			// Lookup order: the exact word first, then the word with "_" plus tableID; for
			// example, with map {AMOUNT_T1: "5"} and tableID "T1", "AMOUNT + 1" becomes "5 + 1".
			if(!itemMapKeyByColCode.containsKey(pureWordUnit))
			{
				String wordUnit = new StringBuilder(pureWordUnit).append("_").append(tableID).toString();
				if(!itemMapKeyByColCode.containsKey(wordUnit))
				{
					continue;
				}
				else
					itemValue = Tools.trimToEmpty(itemMapKeyByColCode.get(wordUnit));
			}
			else
				itemValue = Tools.trimToEmpty(itemMapKeyByColCode.get(pureWordUnit));
			
			if (itemValue == null)
				throw new Exception(String.format("未找到匹配规则中的字段值：%s，请确认传入参数与匹配表达式正确！",
						pureWordUnit));
			
			if (itemValue.length() == 0)
				itemValue = "";
			// \b on both sides replaces whole words only, so AMOUNT does not touch AMOUNT2. The
			// token is built only from \w characters and so is safe to put into the regex without
			// quoting.
			strExprProcessed = strExprProcessed.replaceAll("\\b" + pureWordUnit + "\\b", Matcher.quoteReplacement(itemValue));
		}

		return strExprProcessed;
	}

	/*
	 * 判断匹配关系表达式或条件表达式是否成立
	 * newValues，#{XXX}变量对应的值
	 * oldValues, 字段编码对应的值
	 */
	public static boolean isConditionMatched(String conditionExpr,Map<String,String> newValues,Map<String,String> oldValues,String tableID) throws Exception {
		// newValues feeds #{...} variables and oldValues feeds bare field codes; tableID is the
		// suffix tried when a bare code is not found as is.
		conditionExpr = conditionExpr.trim();
		
		Boolean bConditionMatched = false;
		
		String regExpr = "\\b(?:and|AND|or|OR)\\b\\s*";// 按and/or拆分条件
		// This is a plain substring test, so a name like "order" also enters this branch. The
		// word-bounded split then yields a single unit, and the result is the same as the direct
		// path.
		if (conditionExpr.contains("and") || conditionExpr.contains("or")
				|| conditionExpr.contains("AND") || conditionExpr.contains("OR")) 
		{
			String conditionExprProcessed = conditionExpr;
			
			// "(#{A}==1) and (B>2)" splits into "(#{A}==1)" and "(B>2)"; trailing spaces after the
			// keyword are consumed by \s*.
			String[] arrConditionExprUnit = conditionExpr.split(regExpr);
			for (int conditionIdx = 0; conditionIdx < arrConditionExprUnit.length; conditionIdx++) 
			{
				String strOrgSingleExpr = arrConditionExprUnit[conditionIdx].trim();
				if (strOrgSingleExpr.length() == 0)
					continue;
				
				Pattern pat = Pattern.compile("\\(([^\\(\\)]+)\\)"); 
				Matcher mat = pat.matcher(strOrgSingleExpr); 
				
				// 取出括号内的单个条件
				String strSingleExpr = strOrgSingleExpr.replaceAll("^\\(+|\\)+$", "");
				while (mat.find())
				{
					int i = mat.start();
					int j = mat.end();
					strSingleExpr = strOrgSingleExpr.substring(i + 1, j - 1);
				} 
				
				// The unit's literal text is swapped for "true" or "false" everywhere it occurs,
				// so the example becomes "(true) and (true)".
				boolean bRetFlag = isSingleConditionMatched(strSingleExpr, newValues,oldValues,tableID);
				if (bRetFlag)
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr, "true");
				else
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr,"false");
			}
			
			// The keywords are replaced without word boundaries. This works because, after the
			// loop, every operand is the word true or false, which contains neither keyword.
			conditionExprProcessed = conditionExprProcessed.replaceAll("and", "&&");
			conditionExprProcessed = conditionExprProcessed.replaceAll("or", "||");
			conditionExprProcessed = conditionExprProcessed.replaceAll("AND", "&&");
			conditionExprProcessed = conditionExprProcessed.replaceAll("OR", "||");
			// If any unit was not replaced, its text is still present, and this check throws
			// instead of passing that text to eval.
			checkBooleanExpr(conditionExprProcessed);
			
			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByName("JavaScript");
			// A new engine is created on every call, and the result of a pure true/false/&&/||
			// script is cast to Boolean.
			bConditionMatched = (Boolean) engine.eval(conditionExprProcessed);
		} 
		else 
		{
			bConditionMatched = isSingleConditionMatched(conditionExpr, newValues, oldValues, tableID);
		}

		return bConditionMatched;
	}

	/**
	 * Resolves one comparison: the operator is found, each side is turned into a string value, and
	 * the two values are compared according to the operator.
	 */
	private static boolean isSingleConditionMatched(String conditionExpr,Map<String,String> newValues,Map<String,String> oldValues,String tableID) throws Exception {
		conditionExpr = conditionExpr.trim();
		
		// 按顺序查找比较运算符
		String splitSymbol = "==";
		 // The operators are tried in a fixed order, and the first one present wins. The order
		 // puts ">=" before ">" and "<=" before "<", so "A>=1" is not cut as "A" and "=1".
		 int nSplitPos = conditionExpr.indexOf(splitSymbol);
		 if(nSplitPos==-1) {splitSymbol="equal";nSplitPos=conditionExpr.indexOf("equal");}
		 if(nSplitPos==-1) {splitSymbol="!=";nSplitPos=conditionExpr.indexOf(splitSymbol);}
		 if(nSplitPos==-1) {splitSymbol="notEqual";nSplitPos=conditionExpr.indexOf("notEqual");}
		 if(nSplitPos==-1) {splitSymbol=">=";nSplitPos=conditionExpr.indexOf(splitSymbol);}
		 if(nSplitPos==-1) {splitSymbol="greaterEqual";nSplitPos=conditionExpr.indexOf("greaterEqual");}
		 if(nSplitPos==-1) {splitSymbol=">";nSplitPos=conditionExpr.indexOf(splitSymbol);}
		 if(nSplitPos==-1) {splitSymbol="greaterThan";nSplitPos=conditionExpr.indexOf("greaterThan");}
		 if(nSplitPos==-1) {splitSymbol="<=";nSplitPos=conditionExpr.indexOf(splitSymbol);}
		 if(nSplitPos==-1) {splitSymbol="lessEqual";nSplitPos=conditionExpr.indexOf("lessEqual");}
		 if(nSplitPos==-1) {splitSymbol="<";nSplitPos=conditionExpr.indexOf(splitSymbol);}
		 if(nSplitPos==-1) {splitSymbol="lessThan";nSplitPos=conditionExpr.indexOf("lessThan");}
		 if(nSplitPos==-1) {splitSymbol="include";nSplitPos=conditionExpr.indexOf("include");}
		 if(nSplitPos==-1) {splitSymbol="exclude";nSplitPos=conditionExpr.indexOf("exclude");}
		 // "in" is tried last because "include" contains it. If no operator is found, nSplitPos
		 // stays -1 and the substring call below throws StringIndexOutOfBoundsException.
		 if(nSplitPos==-1) {splitSymbol="in";nSplitPos=conditionExpr.indexOf("in");}
		
		// For "#{AGE} >= 18", this gives left "#{AGE}" and right "18"; the operator text itself is
		// dropped using splitSymbol.length().
		String leftExpr = conditionExpr.substring(0, nSplitPos).trim();
		String rightExpr = conditionExpr.substring(nSplitPos + splitSymbol.length()).trim();

		// oldValues为空时使用空Map
		if (oldValues == null)
		{
			// A null oldValues is replaced by an empty map so the lookups below cannot fail on it.
			oldValues = new HashMap<String,String>();
		}
		
		String strRightValue = null;
		String strLeftValue = null;
		boolean bLibFunction = false;
		
		//先判断左边的expr是否在函数库中
		int nMethodStartPos = leftExpr.indexOf('[');
		// Requires a name before '[', so "fn[x]" is tested as a library function, while a side
		// that starts with '[' is treated as a plain value.
		if (nMethodStartPos > 0) {
			String methodName = leftExpr.substring(0, nMethodStartPos);
			if (FunctionLibUtil.isInFunctionLib(methodName)) {
				bLibFunction = true;
				// Function arguments get #{...} values from newValues first and bare field codes
				// from oldValues second; the fully substituted text is then run by
				// FunctionLibUtil.
				leftExpr = replaceVarWithValue(leftExpr, newValues);
				leftExpr = replaceItemCodeWithValue(leftExpr, oldValues,tableID);
				strLeftValue =  FunctionLibUtil.executeFunction(leftExpr);
			}
		}
		
		//不在函数库中的话，去除不同符号，把左边的expr当成值
		if (!bLibFunction) 
		{
			// Whether "#{" was present is recorded before the markers and quotes are stripped,
			// since it decides which source supplies the value.
			int nPos = leftExpr.indexOf("#{");
			leftExpr = leftExpr.replaceAll("[#'\"\\{\\}\\(\\)]", "");
			
			//如果是系统变量就取系统变量的值
			if (nPos >= 0 && leftExpr.startsWith("sys")) {
				strLeftValue = getSysVarValue(leftExpr);

			} else if (nPos >= 0) {
				strLeftValue = newValues.get(leftExpr);
			} else {
				// Bare text is looked up as a field code, then as code_tableID, and otherwise used
				// literally, so "'A'" resolves to the constant "A".
				strLeftValue = oldValues.get(leftExpr);
				//如果在oldValue中找不到这个，那么就把表的地方加上再找下
				if(strLeftValue==null)
					strLeftValue = oldValues.get(new StringBuilder(leftExpr).append("_").append(tableID).toString());
				//仍找不到则把表达式本身作为值
				if(strLeftValue==null)
					strLeftValue = leftExpr;
			}

			// 在newValues中找不到对应的值
			if (strLeftValue == null)
				strLeftValue = "";
		}
		
		// Reset so that the right side is tested as a function on its own, independent of the
		// left.
		bLibFunction = false;
		//重复上面一样的操作，不过是针对右边的符号。
		nMethodStartPos = rightExpr.indexOf('[');
		if (nMethodStartPos > 0) {
			String methodName = rightExpr.substring(0, nMethodStartPos);
			if (FunctionLibUtil.isInFunctionLib(methodName)) {
				bLibFunction = true;
				rightExpr = replaceVarWithValue(rightExpr, newValues);
				rightExpr = replaceItemCodeWithValue(rightExpr, oldValues,tableID);
				strRightValue =  FunctionLibUtil.executeFunction(rightExpr);
			}
		}
		
		if (!bLibFunction) 
		{
			// Same resolution as the left side; a #{...} name missing from newValues ends as "".
			int nPos = rightExpr.indexOf("#{");
			rightExpr = rightExpr.replaceAll("[#'\"\\{\\}\\(\\)]", "");
			if (nPos >= 0 && rightExpr.startsWith("sys")) {
				strRightValue = getSysVarValue(rightExpr);

			} else if (nPos >= 0) {
				strRightValue = newValues.get(rightExpr);
			} else {
				strRightValue = oldValues.get(rightExpr);
				if(strRightValue == null)
					strRightValue = oldValues.get(new StringBuilder(rightExpr).append("_").append(tableID).toString());
				if(strRightValue == null)
					strRightValue = rightExpr;
			}

			// 在newValues中找不到对应的值
			if (strRightValue == null)
				strRightValue = "";
		}

		// 对于"include"和"in"，应该特殊处理
		if (splitSymbol.equals("==") || splitSymbol.equals("equal")) 
		{
			// Plain string equality, so "1" and "1.0" are not equal here, although the ordering
			// operators compare them as numbers.
			return strLeftValue.equals(strRightValue);
		}
		else if (splitSymbol.equals("!=") || splitSymbol.equals("notEqual")) 
		{
			return !strLeftValue.equals(strRightValue);
		}
		else if (splitSymbol.equals(">") || splitSymbol.equals("greaterThan")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				// The left value is parsed only after Tools.validateNumber accepts it. A right
				// value that does not parse makes the comparison false rather than throwing.
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue > dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				// Date comparison applies only when the left value is not a number; millisecond
				// times are compared, and a right value that fails to convert gives false.
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);

					if (dateLeftValue.getTime() > dateRightValue.getTime())
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			}
			// A left value that is neither a number nor a date makes every ordering operator
			// false; the other ordering branches reach the same result through the final return.
			return false;
		}
		else if (splitSymbol.equals(">=") || splitSymbol.equals("greaterEqual")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue >= dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);

					if (dateLeftValue.getTime() >= dateRightValue.getTime())
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			}
		}
		else if (splitSymbol.equals("<") || splitSymbol.equals("lessThan")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue < dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);

					if (dateLeftValue.getTime() < dateRightValue.getTime())
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			}
		}
		else if (splitSymbol.equals("<=") || splitSymbol.equals("lessEqual")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue <= dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);

					if (dateLeftValue.getTime() <= dateRightValue.getTime())
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			}	
		}	
		else if (splitSymbol.equals("include")) 
		{
			// Both sides are split on commas and compared as lists: "1,2,3" include "3,1" is true,
			// "1,2" include "1,4" is false.
			return Arrays.asList(strLeftValue.split(",")).containsAll(
					Arrays.asList(strRightValue.split(",")));
		}
		else if (splitSymbol.equals("exclude")) 
		{
			return !Arrays.asList(strLeftValue.split(",")).containsAll(
					Arrays.asList(strRightValue.split(",")));
		}
		else if (splitSymbol.equals("in")) 
		{
			// This is a substring test on the raw right value: "B" in "A,B,C" is true, and so is
			// "A" in "AB,C".
			return strRightValue.contains(strLeftValue);
		}
		return false;
	}
	
	/**
	 * Same and/or splitting, parenthesis handling and script evaluation as isConditionMatched, but
	 * every value comes from newValues, and bare text on either side is used as a literal instead
	 * of a field code.
	 */
	public static boolean isVarConditionMatched(String conditionExpr,
			Map<String,String> newValues) throws Exception {
		conditionExpr = conditionExpr.trim();

		Boolean bConditionMatched = false;

		String regExpr = "\\b(?:and|AND|or|OR)\\b\\s*";

		if (conditionExpr.contains("and") || conditionExpr.contains("or")
				|| conditionExpr.contains("AND") || conditionExpr.contains("OR")) 
		{
			String conditionExprProcessed = conditionExpr;
			
			String[] arrConditionExprUnit = conditionExpr.split(regExpr);
			for (int conditionIdx = 0; conditionIdx < arrConditionExprUnit.length; conditionIdx++) 
			{
				String strOrgSingleExpr = arrConditionExprUnit[conditionIdx].trim();
				if (strOrgSingleExpr.length() == 0)
					continue;
				Pattern pat = Pattern.compile("\\(([^\\(\\)]+)\\)");
				Matcher mat = pat.matcher(strOrgSingleExpr);
				
				// 取出括号内的单个条件
				String strSingleExpr = strOrgSingleExpr.replaceAll("^\\(+|\\)+$", "");
				while (mat.find())
				{
					int i = mat.start();
					int j = mat.end();
					strSingleExpr = strOrgSingleExpr.substring(i + 1, j - 1);
				}
				
				// Dispatches to the two-argument overload, which has no oldValues or tableID.
				boolean bRetFlag = isSingleConditionMatched(strSingleExpr, newValues);
				if (bRetFlag)
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr, "true");
				else
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr, "false");
			}
			
			conditionExprProcessed = conditionExprProcessed.replaceAll("and",
					"&&");
			conditionExprProcessed = conditionExprProcessed.replaceAll("or",
					"||");
			conditionExprProcessed = conditionExprProcessed.replaceAll("AND",
					"&&");
			conditionExprProcessed = conditionExprProcessed.replaceAll("OR",
					"||");
			checkBooleanExpr(conditionExprProcessed);

			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByName("JavaScript");
			bConditionMatched = (Boolean) engine.eval(conditionExprProcessed);
		} 
		else 
		{
			bConditionMatched = isSingleConditionMatched(conditionExpr,
					newValues);
		}
		return bConditionMatched;
	}

	/**
	 * Unlike the four-argument version, this overload has no field-code lookup: text outside
	 * #{...} is used as the value itself, and blank values as judged by Tools.isBlank are
	 * normalised to "".
	 */
	private static boolean isSingleConditionMatched(String conditionExpr, Map<String,String> newValues) throws Exception 
	{
		conditionExpr = conditionExpr.trim();
		// 按顺序查找比较运算符
		String splitSymbol = "==";
		int nSplitPos = conditionExpr.indexOf(splitSymbol);
		if (nSplitPos == -1) 
		{splitSymbol = "equal";	nSplitPos = conditionExpr.indexOf("equal");}
		if (nSplitPos == -1) 
		{splitSymbol = "!="; nSplitPos = conditionExpr.indexOf(splitSymbol);}
		if (nSplitPos == -1) 
		{splitSymbol = "notEqual"; nSplitPos = conditionExpr.indexOf("notEqual");}
		if (nSplitPos == -1) 
		{splitSymbol = ">=";	nSplitPos = conditionExpr.indexOf(splitSymbol);}
		if (nSplitPos == -1) 
		{splitSymbol = "greaterEqual"; nSplitPos = conditionExpr.indexOf("greaterEqual");}
		if (nSplitPos == -1) 
		{splitSymbol = ">";	nSplitPos = conditionExpr.indexOf(splitSymbol);}
		if (nSplitPos == -1) 
		{splitSymbol = "greaterThan"; nSplitPos = conditionExpr.indexOf("greaterThan");}
		if (nSplitPos == -1) 
		{splitSymbol = "<=";	nSplitPos = conditionExpr.indexOf(splitSymbol);}
		if (nSplitPos == -1) 
		{splitSymbol = "lessEqual"; nSplitPos = conditionExpr.indexOf("lessEqual");}
		if (nSplitPos == -1) 
		{splitSymbol = "<";	nSplitPos = conditionExpr.indexOf(splitSymbol);}
		if (nSplitPos == -1) 
		{splitSymbol = "lessThan"; nSplitPos = conditionExpr.indexOf("lessThan");}
		if (nSplitPos == -1) 
		{splitSymbol = "include";	nSplitPos = conditionExpr.indexOf("include");}
		if (nSplitPos == -1) 
		{splitSymbol = "exclude";	nSplitPos = conditionExpr.indexOf("exclude");}
		// As in the other overload, a condition with no operator leaves nSplitPos at -1 and the
		// substring below throws.
		if (nSplitPos == -1) 
		{splitSymbol = "in";	nSplitPos = conditionExpr.indexOf("in");}
		
		String leftExpr = conditionExpr.substring(0, nSplitPos).trim();
		String rightExpr = conditionExpr.substring(nSplitPos + splitSymbol.length()).trim();

		String strLeftValue = null;
		String strRightValue = null;
		boolean bLibFunction = false;
		
		// 先判断左边的expr是否在函数库中
		int nMethodStartPos = leftExpr.indexOf('[');
		if (nMethodStartPos > 0) 
		{
			String methodName = leftExpr.substring(0, nMethodStartPos);
			if (FunctionLibUtil.isInFunctionLib(methodName)) //判断是否是存在函数
			{
				bLibFunction = true;
				// Only #{...} variables are substituted before the function runs; bare field codes
				// reach FunctionLibUtil unchanged.
				leftExpr = replaceVarWithValue(leftExpr, newValues);
				strLeftValue = FunctionLibUtil.executeFunction(leftExpr);
			}
		}

		// 去除'"#{}()后判断是否为系统变量，不是则从newValues中取值或直接作为值
		if (!bLibFunction) 
		{
			int nPos = leftExpr.indexOf("#{");
			leftExpr = leftExpr.replaceAll("[#'\"\\{\\}\\(\\)]", "");

			if (nPos >= 0 && leftExpr.startsWith("sys")) 
			{
				strLeftValue = getSysVarValue(leftExpr);

			}	else if (nPos >= 0) 	{
				// A #{...} name absent from newValues gives null here, which the blank check below
				// turns into "".
				strLeftValue = newValues.get(leftExpr);
			}	else {
				// Bare text is used as a literal, so "'A'" becomes "A" after the quotes are
				// stripped.
				strLeftValue = leftExpr;
			}

			// 在newValues中找不到对应的值
			if (Tools.isBlank(strLeftValue))
				strLeftValue = "";
		}
		
		// 左表达式处理完后重置bLibFunction
		bLibFunction = false;
		// 重复上面一样的操作，不过是针对右边的符号。
		nMethodStartPos = rightExpr.indexOf('[');
		if (nMethodStartPos > 0) {
			String methodName = rightExpr.substring(0, nMethodStartPos);
			if (FunctionLibUtil.isInFunctionLib(methodName)) {
				bLibFunction = true;
				rightExpr = replaceVarWithValue(rightExpr, newValues);
				strRightValue = FunctionLibUtil.executeFunction(rightExpr);
			}
		}
		
		if (!bLibFunction) 
		{
			int nPos = rightExpr.indexOf("#{");
			rightExpr = rightExpr.replaceAll("[#'\"\\{\\}\\(\\)]", "");
			if (nPos >= 0 && rightExpr.startsWith("sys")) {
				strRightValue = getSysVarValue(rightExpr);
			} 	else if (nPos >= 0) 	{
				strRightValue = newValues.get(rightExpr);
			} 	else {
				strRightValue = rightExpr;
			}

			// 在newValues中找不到对应的值
			if (Tools.isBlank(strRightValue))
				strRightValue = "";
		}

		// The comparison rules are identical to the four-argument overload: string equality,
		// numeric or date ordering decided by the left value, comma-list include/exclude, and
		// substring "in".
		if (splitSymbol.equals("==") || splitSymbol.equals("equal")) 
		{
			return strLeftValue.equals(strRightValue);
		} 
		else if (splitSymbol.equals("!=") || splitSymbol.equals("notEqual")) 
		{
			return !strLeftValue.equals(strRightValue);
		} 
		else if (splitSymbol.equals(">") || splitSymbol.equals("greaterThan")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try {
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue > dbRightValue)
						return true;
					else
						return false;
				} catch (Exception ex) {
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try {
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
					if (dateLeftValue.getTime() > dateRightValue.getTime())
						return true;
					else
						return false;
				} catch (Exception ex) {
					return false;
				}
			}
			return false;
		} 
		else if (splitSymbol.equals(">=") || splitSymbol.equals("greaterEqual")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) {
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try {
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue >= dbRightValue)
						return true;
					else
						return false;
				} catch (Exception ex) {
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
					if (dateLeftValue.getTime() >= dateRightValue.getTime())
						return true;
					else
						return false;
				} catch (Exception ex) {
					return false;
				}
			}
		}	 
		else if (splitSymbol.equals("<") || splitSymbol.equals("lessThan")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue < dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
					if (dateLeftValue.getTime() < dateRightValue.getTime())
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			}
		} 
		else if (splitSymbol.equals("<=") || splitSymbol.equals("lessEqual")) 
		{
			// 支持数字、日期
			if (Tools.validateNumber(strLeftValue)) 
			{
				Double dbLeftValue = Double.parseDouble(strLeftValue);
				try 
				{
					Double dbRightValue = Double.parseDouble(strRightValue);
					if (dbLeftValue <= dbRightValue)
						return true;
					else
						return false;
				} 
				catch (Exception ex) 
				{
					return false;
				}
			} 
			else if (Tools.validateDate(strLeftValue)) 
			{
				Date dateLeftValue = DateTimeUtil.convertStrToDate(strLeftValue);
				try 
				{
					Date dateRightValue = DateTimeUtil.convertStrToDate(strRightValue);
					if (dateLeftValue.getTime() <= dateRightValue.getTime())
						return true;
					else
						return false;
				}	catch (Exception ex) {
					return false;
				}
			}
		} 
		else if (splitSymbol.equals("include")) 
		{
			return Arrays.asList(strLeftValue.split(",")).containsAll(
					Arrays.asList(strRightValue.split(",")));
		} 
		else if (splitSymbol.equals("exclude")) 
		{
			return !Arrays.asList(strLeftValue.split(",")).containsAll(
					Arrays.asList(strRightValue.split(",")));
		} 
		else if (splitSymbol.equals("in")) 
		{
			return strRightValue.contains(strLeftValue);
		}
		return false;
	}
	
	/*
	 * 判断表达式中各元素是否非空，非空替换为true，否则为false，再计算整个表达式
	 */
	public static boolean isNotEmptyConditionMatched(String conditionExpr,
			Map<String, String> newValues) throws Exception {
		// Each operand counts as true when its value is non-empty. For example, with A="x", B=""
		// and C="1", "#{A} and (#{B} or C)" becomes "true && (false || true)", which evaluates to
		// true.
		conditionExpr = conditionExpr.trim();

		Boolean bConditionMatched = false;
		
		// Parentheses are split points as well, so operands come out bare; in the example the
		// pieces are "#{A}", "", "#{B}" and "C", and the empty piece is skipped.
		String regExpr = "\\b(?:and|AND|or|OR)\\b\\s*|\\(\\s*|\\)\\s*";// 同时按括号拆分
		
			String conditionExprProcessed = conditionExpr;
			
			// This method has no and/or guard, so even a single operand goes through the script
			// engine.
			String[] arrConditionExprUnit = conditionExpr.split(regExpr);
			for (int conditionIdx = 0; conditionIdx < arrConditionExprUnit.length; conditionIdx++) 
			{
				String strOrgSingleExpr = arrConditionExprUnit[conditionIdx].trim();
				if (strOrgSingleExpr.length() == 0)
					continue;
				
				String strSingleExpr = strOrgSingleExpr;
				
				// replaceVarWithValue throws if a #{...} name is missing from newValues. Text with
				// no #{...} comes back unchanged and is then looked up in newValues directly by
				// its raw text.
				String singleExprValue = replaceVarWithValue(strSingleExpr, newValues);
				if(singleExprValue == null || singleExprValue.equals(strSingleExpr))
					singleExprValue = newValues.get(strSingleExpr);
				// A bare operand that is not a key of newValues stops the evaluation with an
				// exception naming it.
				if(singleExprValue == null)
					throw new Exception(String.format("未找到匹配规则中的字段值：%s，请确认传入参数与匹配表达式正确！",
						strSingleExpr));

				// String.replace swaps every literal occurrence of the operand text, while the
				// parentheses in the original expression are kept, for the engine to group by.
				if (singleExprValue.length() > 0)
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr, "true");
				else
					conditionExprProcessed = conditionExprProcessed.replace(strSingleExpr, "false");
			}
			
			conditionExprProcessed = conditionExprProcessed.replaceAll("and",
					"&&");
			conditionExprProcessed = conditionExprProcessed.replaceAll("AND",
					"&&");
			
			conditionExprProcessed = conditionExprProcessed.replaceAll("or",
					"||");
			conditionExprProcessed = conditionExprProcessed.replaceAll("OR",
					"||");
			// Any operand text left unreplaced makes this check throw before eval.
			checkBooleanExpr(conditionExprProcessed);
						
			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByName("JavaScript");
			bConditionMatched = (Boolean) engine.eval(conditionExprProcessed);			
		return bConditionMatched;
	}

	

	/**
	 * Demo run: prints the expression after #{TASK_ID} is substituted with "10" and the result of
	 * isVarConditionMatched; an exception from either call is printed instead, and f stays false.
	 */
	public static void main(String[] args) {
		String conditionExpr = "task.TASK_ID='#{TASK_ID}' and cust.HOME_NO<>''";
		Map<String,String> newValues = new HashMap<String,String>();
		newValues.put("TASK_ID", "10");
		newValues.put("MOBILE_NO2", "88888888");
		String expr = "";
		boolean f = false;
		try {
			expr = replaceVarWithValue(conditionExpr, newValues);
			// The unsubstituted expression is passed here, because isVarConditionMatched resolves
			// #{...} values itself.
			f = isVarConditionMatched(conditionExpr, newValues);
		} catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		System.out.println(expr);
		System.out.println(f);
	}
	
}

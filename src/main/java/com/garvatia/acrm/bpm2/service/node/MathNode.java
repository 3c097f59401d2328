/*
 * Defines a process node that updates one instance variable using arithmetic on two evaluated
 * expressions. load reads the node's settings from XML attributes, and validate reports any
 * required setting that is missing. computer evaluates initExpr and value through the engine
 * context, then combines them according to operator and the runtime type of the initial value. It
 * stores the result under the variable name with #, { and } stripped and, when the instance holds
 * that variable as an item, copies it into the definition's data-form table. computer returns
 * "error" after recording a message, or "default" on success.
 */
package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SmartCRMAppContext;
import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.jdbc.IJDBCService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 计算节点
 */
public class MathNode extends BaseNode{
	private static final long serialVersionUID = -2272318468959417875L;
	/**
	 * Holds a #{...} reference; computer strips every '#', '{' and '}' from it to get both the
	 * instance variable it writes and the table column it updates.
	 */
	private String variableName = null;//计算的目标变量:#{xxx}
	private String operator = null;//计算符 add,sub,mul,div,mod
	private String value = null;//计算值，支持#{}表达式
	/**
	 * Read only on the add path when the initial value is a Date; any other unit there makes
	 * computer record a message and return "error".
	 */
	private String unit = null;  //扩展-时间运算时候的时间单位;月：month;天：day;时：hour;分：minute;秒：second;工作日：workday;工作小时：workhour
	/**
	 * The left operand; the runtime type of its evaluated value (Date, String, Long, Double or
	 * BigDecimal) picks the arithmetic branch in computer.
	 */
	private String initExpr = null;  //扩展-初始化表达式
	
	public MathNode(BPM2DefinitionPO defintion,String type,String name)
	{
		super(defintion,type,name);
	}
	
	public String getVariableName() {
		return variableName;
	}


	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getOperator() {
		return operator;
	}


	public void setOperator(String operator) {
		this.operator = operator;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getUnit() {
		return unit;
	}


	public void setUnit(String unit) {
		this.unit = unit;
	}


	public String getInitExpr() {
		return initExpr;
	}


	public void setInitExpr(String initExpr) {
		this.initExpr = initExpr;
	}


	/**
	 * Copies each optional attribute onto its field; an absent attribute leaves the field as it
	 * was, which is null for a freshly built node.
	 */
	public void load(Element element)
	{
		Attribute atti = element.attribute("variable");
		if(atti != null)
		  variableName = atti.getValue();
		atti = element.attribute("operator");
		if(atti != null)
			operator = atti.getValue();
		atti = element.attribute("value");
		if(atti != null)
		    value = atti.getValue();
		atti = element.attribute("unit");
		if(atti != null)
			unit = atti.getValue();
		atti = element.attribute("initExpr");
		if(atti != null)
			initExpr = atti.getValue();
	}
	
	/**
	 * Adds one message per missing or empty required setting, so all three can be reported at
	 * once; an empty list means the node passed. initExpr and unit are not checked here, only when
	 * computer runs.
	 */
	public List<String> validate()
	{
		List<String> errList = new ArrayList<String>();
		if(variableName == null || variableName.length() == 0)
		{
			String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:variableName required",defKey,type,name);
			errList.add(errMsg);
		}
		if(operator == null || operator.length() == 0)
		{
			String errMsg = String.format("process:%s nodeType:%s nodeName:%s,operator required",defKey,type,name);
			errList.add(errMsg);
		}
		if(value == null || value.length() == 0)
		{
			String errMsg = String.format("process:%s nodeType:%s nodeName:%s,Error:value required",defKey,type,name);
			errList.add(errMsg);
		}
		
		return errList;
	}
	
	public void enter(BPM2EngineContext engineContext) throws Exception
	{
		super.enter(engineContext);
	}
	
	
	/**
	 * Evaluates both operands, applies the operator and stores the result on the current instance.
	 * Operand text that cannot be parsed makes parseInt, parseLong or parseDouble throw
	 * NumberFormatException, which propagates to the caller instead of producing "error".
	 */
	public String computer(BPM2EngineContext engineContext) throws Exception
	{
		Object objInitValue = engineContext.getVarValue(initExpr);
		Object objOperValue = engineContext.getVarValue(value);

		// Example: "#{total}" becomes "total"; a name written without the braces passes through
		// unchanged.
		String purVarName = variableName.replaceAll("[#{}]", "");

		// Both null checks run before any arithmetic, so a missing operand leaves the target
		// variable untouched.
		if(objInitValue == null)
		{
			engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s initExpr:%s not exist!",
			                                type,name,this.initExpr));
			return "error";
		}
		if(objOperValue == null)
		{
			engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s value:%s not exist!",
			                                  type,name,this.value));
			return "error";
		}
		
		if(this.operator.equals("add"))
		{
			
			// Date arithmetic reads the operand as an int count of the chosen unit; a negative
			// count moves the date backwards.
			if(objInitValue instanceof Date){//时间运算
				Date dateInitValue = (Date)objInitValue;
				Integer operValue = Integer.parseInt(objOperValue.toString());
				// The fixed GMT+8 offset decides where day and month boundaries fall for these
				// additions. Adding 1 month to Jan 31 gives the last day of February, because
				// GregorianCalendar clamps an overflowing day of month.
				Calendar gmtlocal = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
				gmtlocal.setTime(dateInitValue);
				
				if("month".equals(this.unit)){//月份相加
					gmtlocal.add(GregorianCalendar.MONTH, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, gmtlocal.getTime());
				}else if("day".equals(this.unit)){//日期相加
					gmtlocal.add(GregorianCalendar.DATE, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, gmtlocal.getTime());
				}else if("hour".equals(this.unit)){//小时相加
					gmtlocal.add(GregorianCalendar.HOUR_OF_DAY, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, gmtlocal.getTime());
				}else if("minute".equals(this.unit)){//分钟相加
					gmtlocal.add(GregorianCalendar.MINUTE, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, gmtlocal.getTime());
				}else if("second".equals(this.unit)){//秒相加
					gmtlocal.add(GregorianCalendar.SECOND, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, gmtlocal.getTime());
				}else if("workday".equals(this.unit)){//工作日相加
					// Work-day and work-hour steps are handed to the application context, which
					// receives the calendar already set to the initial date.
					Date resultDate = SmartCRMAppContext.getAppContext().addWorkDays(gmtlocal, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, resultDate);
				}else if("workhour".equals(this.unit)){//工作小时相加
					Date resultDate = SmartCRMAppContext.getAppContext().addWorkHours(gmtlocal, operValue);
					engineContext.getCurInstObj().setVarValue(purVarName, resultDate);
				}else { 
					engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported unit:%s",
					  type,name,this.variableName,this.unit));
					return "error";
				}
				
			}else if(objInitValue instanceof String){//字符串操作，简单追加
				
				// Appends the operand's text: initial "A" with operand 5 gives "A5".
				String operValue = String.valueOf(objOperValue);
				String varValue = (String)objInitValue + operValue;
				engineContext.getCurInstObj().setVarValue(purVarName, varValue);
				
			}else if(objInitValue instanceof Long){//长整型数字
				Long initValue = (Long)objInitValue;
				Long operValue = Long.parseLong(objOperValue.toString());
				// Long addition wraps around on overflow instead of failing.
				Long varValue = initValue + operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, varValue);
			}else if(objInitValue instanceof Double){//Double 
				Double dbInitValue = (Double)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double dbVarValue = dbInitValue + operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, dbVarValue);
			}else if(objInitValue instanceof BigDecimal){ 
				// A BigDecimal initial value is converted to double, so the stored result is a
				// Double and keeps only double precision.
				BigDecimal dbInitValue = (BigDecimal)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double dbVarValue = dbInitValue.doubleValue() + operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, dbVarValue);
			}else { 
				engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported value type:%s",
				  type,name,purVarName,objInitValue.getClass().getName()));
				return "error";
			}
		}
		else if(this.operator.equals("sub"))
    	{
			// sub, mul, div and mod accept only Long or Double initial values; Date, String and
			// BigDecimal values fall through to the "error" branch.
			if(objInitValue instanceof Long)
			{
				Long initValue = (Long)objInitValue;
				Long operValue = Long.parseLong(objOperValue.toString());
				Long varValue = initValue - operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, varValue);
			}
			else if(objInitValue instanceof Double)
			{
				Double dbInitValue = (Double)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double dbVarValue = dbInitValue - operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, dbVarValue);
			}
			else
			{
				engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported value type:%s",
						  type,name,purVarName,objInitValue.getClass().getName()));
				return "error";
			}
    	}
		else if(this.operator.equals("mul"))
		{
			if(objInitValue instanceof Long)
			{
				Long initValue = (Long)objInitValue;
				Long operValue = Long.parseLong(objOperValue.toString());
				Long varValue = initValue * operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, varValue);
			}
			else if(objInitValue instanceof Double)
			{
				Double dbInitValue = (Double)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double dbVarValue = dbInitValue * operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, dbVarValue);
			}
			else
			{
				engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported value type:%s",
						  type,name,purVarName,objInitValue.getClass().getName()));
				return "error";
			}
		}
		else if(this.operator.equals("div"))
    	{
    		if(objInitValue instanceof Long)
			{
				Long varOldValue = (Long)objInitValue;
				Long operValue = Long.parseLong(objOperValue.toString());
				// Long division truncates toward zero (7 / 2 = 3), and a zero operand throws
				// ArithmeticException; the Double branch below yields Infinity or NaN instead.
				Long newValue = varOldValue / operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, newValue);
			}
    		else if(objInitValue instanceof Double)
			{
				Double varOldValue = (Double)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double newValue = varOldValue / operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, newValue);
			}
			else
			{
				engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported value type:%s",
						  type,name,purVarName,objInitValue.getClass().getName()));
				return "error";
			}
    	}
		else if(this.operator.equals("mod"))
    	{
    		if(objInitValue instanceof Long)
			{
				Long varOldValue = (Long)objInitValue;
				Long operValue = Long.parseLong(objOperValue.toString());
				// The remainder takes the sign of the dividend: -7 % 3 = -1.
				Long newValue = varOldValue % operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, newValue);
			}
    		else if(objInitValue instanceof Double)
			{
				Double varOldValue = (Double)objInitValue;
				Double operValue = Double.parseDouble(objOperValue.toString());
				Double newValue = varOldValue % operValue;
			    engineContext.getCurInstObj().setVarValue(purVarName, newValue);
			}   
			else
			{
				engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s unsupported value type:%s",
						  type,name,purVarName,objInitValue.getClass().getName()));
				return "error";
			}
    	}
		else
		{
			// Operator names are compared case-sensitively, so "Add" lands here.
			engineContext.addErrorMsg(String.format("nodeType:%s nodeName:%s variable:%s operator in not valid!",
					 type,name,purVarName));
			return "error";
		}
		
		//数据更新到数据库,如果当前已是DB存储才能执行
		BPM2ItemDefineBean saveVarItem = engineContext.getCurInstObj().getVar(purVarName);
		// The database write runs only after a successful branch, because every error path has
		// already returned. A null from getVar means no item exists for the variable, so no update
		// is issued.
		if(saveVarItem != null)
		{
			IJDBCService jdbcService = (IJDBCService)SpringContextUtil.getBean("jdbcService");
		    String tableCode = super.getDefinition().getDataFormCode();
		    Map<String,String> specialColumns = new HashMap<String,String>();
		    // The column is named after the stripped variable and set to the item's value as read
		    // back after setVarValue.
		    specialColumns.put(purVarName, saveVarItem.getValue());
		    // Restricts the update to the row whose INST_ID equals the current instance's ID.
		    jdbcService.updateRecord(tableCode,specialColumns,"INST_ID='" + engineContext.getCurInstObj().getInstID() + "'");
		}
	    return "default";
	}

    /**
     * 流程继续走下去，返回迁移的目标节点
     */
	public BaseNode leave(BPM2EngineContext engineContext,TransitionVO leaveTransition) throws Exception
	{
	    // The destination node is looked up from the transition before the base class performs the
	    // leave.
	    BaseNode nextNode = this.definition.getNode(leaveTransition.getTo());
		super.leave(engineContext,leaveTransition);
		return nextNode;
	}
	
	public void leaveByGivenName(BPM2EngineContext engineContext,String leaveTransitionName) throws Exception
	{
		super.leaveByGivenName(engineContext,leaveTransitionName);
	}
}

/*
 * Serializable bean for one condition of a data load rule. It stores the connector, column,
 * operator and value as plain strings, without quoting or checks. It links to its rule both
 * through ruleID and through the dataLoadRule reference, which are set separately. For example,
 * connSymbol "AND", columnCode "AGE", operator ">" and columnValue "30" make the fragment "AND AGE
 * > 30".
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;

/**
 * One condition of a data load rule: conditions of a rule are joined in seqNum order as
 * "connSymbol columnCode operator columnValue".
 */
public class Campaign2DataLoadConditionBean implements Serializable {
	private static final long serialVersionUID = -6620913856150412775L;
	
	private String conditionID = null;
	private String ruleID = null;
	/**
	 * Integer, so a condition without a position holds null; nothing in this class orders
	 * conditions.
	 */
	private Integer seqNum = null;
	private String tableCode = null;
	private String connSymbol = null;
	private String columnCode = null;
	private String operator = null;
	private String columnValue = null;
	
	/**
	 * Setting this does not change ruleID, so the two can disagree.
	 */
	private Campaign2DataLoadRuleBean dataLoadRule = null;
	
	public String getConditionID() {
		return conditionID;
	}
	public void setConditionID(String conditionID) {
		this.conditionID = conditionID;
	}
	public String getRuleID() {
		return ruleID;
	}
	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}
	public Integer getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}
	public String getTableCode() {
		return tableCode;
	}
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	public String getConnSymbol() {
		return connSymbol;
	}
	public void setConnSymbol(String connSymbol) {
		this.connSymbol = connSymbol;
	}
	public String getColumnCode() {
		return columnCode;
	}
	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getColumnValue() {
		return columnValue;
	}
	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
	public Campaign2DataLoadRuleBean getDataLoadRule() {
		return dataLoadRule;
	}
	public void setDataLoadRule(Campaign2DataLoadRuleBean dataLoadRule) {
		this.dataLoadRule = dataLoadRule;
	}
}

/*
 * Holds one validation rule for a table: its type, its expressions and a description. Its only
 * behaviour is compareTo, which lets a list of rules be sorted into the order given by seqNum.
 * Every other member just stores a value, and all fields start as null.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

import java.io.Serializable;

/**
 * DATA2模块：数据校验规则(DATA2_VALIDATE_RULE)，按表代码与规则类型(required/unique/customClass)查询，
 * 按seqNum(规则验证顺序)排序
 */
public class Data2ValidateRuleBean implements Serializable,Comparable<Object>{

	private static final long serialVersionUID = 3349172604218873465L;
	private Long ruleID=null;
	private String tableCode=null;
	private String ruleType=null;
	private Integer seqNum=null;
	private String ruleExpr=null;
	private String matchRuleExpr=null;
	private String joinExpr=null;
	private String ruleDesc=null;

	public Long getRuleID() {
		return ruleID;
	}
	public void setRuleID(Long ruleID) {
		this.ruleID = ruleID;
	}
	public String getTableCode() {
		return tableCode;
	}
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public Integer getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}
	public String getRuleExpr() {
		return ruleExpr;
	}
	public void setRuleExpr(String ruleExpr) {
		this.ruleExpr = ruleExpr;
	}
	public String getMatchRuleExpr() {
		return matchRuleExpr;
	}
	public void setMatchRuleExpr(String matchRuleExpr) {
		this.matchRuleExpr = matchRuleExpr;
	}
	public String getJoinExpr() {
		return joinExpr;
	}
	public void setJoinExpr(String joinExpr) {
		this.joinExpr = joinExpr;
	}
	public String getRuleDesc() {
		return ruleDesc;
	}
	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}
	/**
	 * Ascending by seqNum. Both rules need a non-null seqNum, because it is unboxed to int, and
	 * the argument must be a Data2ValidateRuleBean or the cast throws. Example: seqNum 3 against 5
	 * gives -1, so rule 3 sorts first. Equal numbers give 0, so a sort keeps no defined order
	 * between them.
	 */
	@Override
	public int compareTo(Object obj) {
		int thisSeqNum = this.seqNum;
		int nextSeqNum = ((Data2ValidateRuleBean)obj).getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}

/*
 * Records one SQL text of a segmentation run as a Serializable bean. It holds the text's order,
 * the rule it belongs to, the SQL content, the group size, and its state or error message. Each
 * record points back to its CamSegcRuleRunLog, whose runSqls list CamSegcDaoHibernate saves after
 * the log itself.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import java.io.Serializable;
import java.util.Date;

// 分群計算規則執行語法紀錄 資料庫 javabean
public class CamSegcRuleRunSql implements Serializable {

	private static final long serialVersionUID = -8031274331139029572L;

	private long id; // id
	private Date runTime; //執行時間
	private String runBy; //執行人員
	private int  seqNum; //順序號碼
	/**
	 * logId and the camSegcRuleRunLog reference are separate fields; the full constructor sets
	 * only the reference and leaves logId at 0.
	 */
	private long logId; //執行主檔id
	/**
	 * ruleType is an int here, unlike the String ruleType of CamSegcCustRule.
	 */
	private int ruleType;//規則類型
	private long ruleId; //規則id
	private String sqlContent; //執行語法
	/**
	 * groupSize is a primitive int, so it reads 0 when never set.
	 */
	private int groupSize;
	private String runState; //執行狀態
	private String errorMsg; //錯誤訊息
	
	private CamSegcRuleRunLog camSegcRuleRunLog;
    
	//無參數建構子
	public CamSegcRuleRunSql() {
	}

    
	//有參數建構子
	public CamSegcRuleRunSql(long id, Date runTime, String runBy,int seqNum, String sqlContent) {
		// Sets only the id, run time, runner, order and SQL text; ruleType, ruleId, logId and
		// groupSize stay 0, and the log reference stays null.
		this.id = id;
		this.runTime = runTime;
		this.runBy = runBy;
		this.seqNum = seqNum;
		this.sqlContent = sqlContent;
	}

	//有參數建構子
	public CamSegcRuleRunSql(long id,CamSegcRuleRunLog camSegcRuleRunLog, Date runTime,String runBy, int seqNum, Character ruleType, long ruleId,String sqlContent, int groupSize) {
		this.id = id;
		this.camSegcRuleRunLog = camSegcRuleRunLog;
		this.runTime = runTime;
		this.runBy = runBy;
		this.seqNum = seqNum;
		// The Character is stored as its numeric value, so '1' is stored as 1. A null Character
		// leaves ruleType at 0.
		this.ruleType = ruleType == null ? 0 : Character.getNumericValue(ruleType.charValue());
		this.ruleId = ruleId;
		this.sqlContent = sqlContent;
		this.groupSize = groupSize;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getRunTime() {
		return this.runTime;
	}

	public void setRunTime(Date runTime) {
		this.runTime = runTime;
	}

	public String getRunBy() {
		return this.runBy;
	}

	public void setRunBy(String runBy) {
		this.runBy = runBy;
	}


	public int getSeqNum() {
		return seqNum;
	}


	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}


	public long getLogId() {
		return logId;
	}


	public void setLogId(long logId) {
		this.logId = logId;
	}


	public int getRuleType() {
		return ruleType;
	}


	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}


	public long getRuleId() {
		return ruleId;
	}


	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public String getSqlContent() {
		return this.sqlContent;
	}

	public void setSqlContent(String sqlContent) {
		this.sqlContent = sqlContent;
	}


	public int getGroupSize() {
		return this.groupSize;
	}

	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public String getRunState() {
		return runState;
	}

	public void setRunState(String runState) {
		this.runState = runState;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}


	public CamSegcRuleRunLog getCamSegcRuleRunLog() {
		return camSegcRuleRunLog;
	}

	public void setCamSegcRuleRunLog(CamSegcRuleRunLog camSegcRuleRunLog) {
		this.camSegcRuleRunLog = camSegcRuleRunLog;
	}

}

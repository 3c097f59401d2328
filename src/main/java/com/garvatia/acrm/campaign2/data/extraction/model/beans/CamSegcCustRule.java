/*
 * Holds one customer-feature rule of a campaign's segmentation as a Serializable bean. Its fields
 * are a criterion, an operator, the comparison values and a connector to the next rule, plus links
 * to the CamSegcItem and DFL2FieldBean it refers to and its runSQL text. It has no logic beyond
 * getters and setters. CamSegcDaoHibernate reads a campaign's rules sorted by seqNum, optionally
 * filtered by ruleType, and saves or deletes them.
 */
package com.garvatia.acrm.campaign2.data.extraction.model.beans;

import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

import java.io.Serializable;
import java.util.Date;

// 分群計算規則 資料庫 javabean
public class CamSegcCustRule implements Serializable {

	private static final long serialVersionUID = 2340888704290714165L;

	private long id;  //資料id
	private Date createTime;  //建立日
	private String createBy;  //建立者
	private Date updateTime;  //修改時間
	private String updateBy;  //最後update者
	private Integer seqNum; //排列順序號
	private String campaignId; //活動id
	/**
	 * criteriaId is a primitive long, so an unset value reads as 0 rather than null.
	 */
	private long criteriaId; //條件欄位sn
	private String operator;//運算子
	private String refValues;//運算值
	private String connector; //下一欄連結子
	/**
	 * ruleType is the second filter of getCustRule(campaignID, ruleType) in CamSegcDaoHibernate.
	 */
	private String ruleType; //會員標籤
	/**
	 * camSegcItem and fieldBean are object references held alongside criteriaId; nothing in this
	 * class keeps them consistent with it.
	 */
	private CamSegcItem camSegcItem; //關聯明細物件
	private DFL2FieldBean fieldBean; //關聯表欄位物件
	private Integer isManualIn;//是否手動輸入
	private String runSQL;//執行語法

	//無參數建構子
	public CamSegcCustRule() {
	}

	/**
	 * Sets only the id and audit fields; seqNum, ruleType, isManualIn and the rule content keep
	 * their defaults.
	 */
	public CamSegcCustRule(long id, Date createTime, String createBy,
			Date updateTime, String updateBy) {
		this.id = id;
		this.createTime = createTime;
		this.createBy = createBy;
		this.updateTime = updateTime;
		this.updateBy = updateBy;
	}

	//有參數建構子
	public CamSegcCustRule(long id, CamSegcItem camSegcItem, Date createTime,
			String createBy, Date updateTime, String updateBy,
			String campaignId, String operator,
			String refValues, String connector) {
		// Sets the item link, the audit fields, and the operator, values and connector. It does
		// not set seqNum, criteriaId, ruleType, fieldBean, isManualIn or runSQL, so criteriaId
		// stays 0 and the rest stay null.
		this.id = id;
		this.camSegcItem = camSegcItem;
		this.createTime = createTime;
		this.createBy = createBy;
		this.updateTime = updateTime;
		this.updateBy = updateBy;
		this.campaignId = campaignId;
		this.operator = operator;
		this.refValues = refValues;
		this.connector = connector;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return this.createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return this.updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Integer getSeqNum() {
		return this.seqNum;
	}

	public void setSeqNum(Integer seqNum) {
		this.seqNum = seqNum;
	}

	public String getCampaignId() {
		return this.campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public long getCriteriaId() {
		return criteriaId;
	}

	public void setCriteriaId(long criteriaId) {
		this.criteriaId = criteriaId;
	}

	public String getOperator() {
		return this.operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRefValues() {
		return this.refValues;
	}

	public void setRefValues(String refValues) {
		this.refValues = refValues;
	}

	public String getConnector() {
		return this.connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public CamSegcItem getCamSegcItem() {
		return camSegcItem;
	}

	public void setCamSegcItem(CamSegcItem camSegcItem) {
		this.camSegcItem = camSegcItem;
	}

	public DFL2FieldBean getFieldBean() {
		return fieldBean;
	}

	public void setFieldBean(DFL2FieldBean fieldBean) {
		this.fieldBean = fieldBean;
	}

	public Integer getIsManualIn() {
		return isManualIn;
	}

	public void setIsManualIn(Integer isManualIn) {
		this.isManualIn = isManualIn;
	}

	public void setRunSQL(String runSQL) {
		this.runSQL = runSQL;
	}
	public String getRunSQL() {
		return runSQL;
	}
}

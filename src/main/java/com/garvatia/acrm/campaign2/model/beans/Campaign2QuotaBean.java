/*
 * Carries one quota row of a campaign, identified by quotaID, with audit fields, a quota key,
 * several integer amounts, a batch number and an in-memory online task counter. Equality and
 * hashing rest only on quotaID, so two beans with the same ID but different amounts are equal. A
 * bean held in a hash set or used as a map key should therefore not have its quotaID changed. The
 * counter changes only under the bean's lock, and toString prints a subset of fields for logging.
 */
package com.garvatia.acrm.campaign2.model.beans;

import java.io.Serializable;
import java.util.Date;

public class Campaign2QuotaBean implements Serializable {
	
	private static final long serialVersionUID = -8278344691740670270L;
	
	private String quotaID = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private String campaignID = null;
	private String quotaKey = null;
	private Integer dataAmount = null;
	private Integer taskAmount = null;
	private Integer taskAbleAmount = null;
	private Integer quotaAmount = null;
	private Integer quotaFinished = null;
	private Integer quotaReserved = null;
	
	private String batchNum = null;
	
	private String campaignName = null;
	
	/**
	 * Starts at 0 rather than null, unlike the other Integer fields, so the increase and decrease
	 * methods can unbox it without a null check; it is left out of toString, equals and hashCode.
	 */
	private Integer onlineTaskCount = 0;
	
	@Override
	public String toString()
	{
		// Prints one "name=value" per line, with null fields shown as "null"; taskAbleAmount,
		// quotaReserved, the audit fields, campaignName and the online count are not included.
		StringBuffer sbRet = new StringBuffer(256);
		sbRet.append("quotaID=").append(this.quotaID).append("\n");
		sbRet.append("campaignID=").append(this.campaignID).append("\n");
		sbRet.append("quotaKey=").append(this.quotaKey).append("\n");
		sbRet.append("dataAmount=").append(this.dataAmount).append("\n");
		sbRet.append("taskAmount=").append(this.taskAmount).append("\n");
		sbRet.append("quotaAmount=").append(this.quotaAmount).append("\n");
		sbRet.append("quotaFinished=").append(this.quotaFinished).append("\n");
		sbRet.append("batchNum=").append(this.batchNum);
		String strRet = sbRet.toString();
		sbRet = null;
		
		return strRet;
	}
	
	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	/**
	 * Not synchronized, unlike the two methods that change the count.
	 */
	public Integer getOnlineTaskCount()
	{
		return this.onlineTaskCount;
	}
	
	/**
	 * Synchronized on this bean so increments from several threads are not lost while the Integer
	 * is unboxed, incremented and reboxed.
	 */
	public synchronized void increaseOnlineTaskCount()
	{
		this.onlineTaskCount = this.onlineTaskCount + 1;
	}
	
	/**
	 * Floors at zero: a decrease with the count already 0 leaves it at 0, so unmatched decreases
	 * never make it negative.
	 */
	public synchronized void decreaseOnlineTaskCount()
	{
		if (this.onlineTaskCount > 0)
		{
			this.onlineTaskCount = this.onlineTaskCount - 1;
		}
	}
	
	public String getQuotaID() {
		return quotaID;
	}
	public void setQuotaID(String quotaID) {
		this.quotaID = quotaID;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getQuotaKey() {
		return quotaKey;
	}
	public void setQuotaKey(String quotaKey) {
		this.quotaKey = quotaKey;
	}
	public Integer getDataAmount() {
		return dataAmount;
	}
	public void setDataAmount(Integer dataAmount) {
		this.dataAmount = dataAmount;
	}
	public Integer getTaskAmount() {
		return taskAmount;
	}
	public void setTaskAmount(Integer taskAmount) {
		this.taskAmount = taskAmount;
	}
	public Integer getTaskAbleAmount() {
		return taskAbleAmount;
	}
	public void setTaskAbleAmount(Integer taskAbleAmount) {
		this.taskAbleAmount = taskAbleAmount;
	}
	public Integer getQuotaAmount() {
		return quotaAmount;
	}
	public void setQuotaAmount(Integer quotaAmount) {
		this.quotaAmount = quotaAmount;
	}
	public Integer getQuotaFinished() {
		return quotaFinished;
	}
	public void setQuotaFinished(Integer quotaFinished) {
		this.quotaFinished = quotaFinished;
	}
	public Integer getQuotaReserved() {
		return quotaReserved;
	}
	public void setQuotaReserved(Integer quotaReserved) {
		this.quotaReserved = quotaReserved;
	}
	public String getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((quotaID == null) ? 0 : quotaID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Campaign2QuotaBean other = (Campaign2QuotaBean) obj;
		if (quotaID == null) {
			if (other.quotaID != null)
				return false;
		} else if (!quotaID.equals(other.quotaID))
			return false;
		return true;
	}
	
	
}

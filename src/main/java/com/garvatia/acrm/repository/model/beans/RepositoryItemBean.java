/*
 * Serializable holder for one repository item. Every field starts as null, and the getters and
 * setters store and return values with no checks or conversion. In this code base,
 * RepositoryService.addItem fills itemID from a sequence before saving. ExpireItemChecker reads
 * expired items as these beans, rewrites itemStatus and saves each one back through modifyItem.
 */
package com.garvatia.acrm.repository.model.beans;

import java.io.Serializable;
import java.util.Date;

public class RepositoryItemBean implements Serializable {
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = -3339673820804437062L;

	/**
	 * RepositoryService.addItem overwrites this with a new sequence value, so any ID the caller
	 * sets before adding is lost.
	 */
	private String itemID = null;
	private Date createTime = null;
	private String createBy = null;
	private Date updateTime = null;
	private String updateBy = null;
	private String classID = null;
	private String itemTitle = null;
	private String keywords = null;
	/**
	 * Boxed Integer rather than int, so an unset order stays null instead of defaulting to 0; the
	 * same holds for readTimes.
	 */
	private Integer itemOrder = null;
	private String itemText = null;
	private String itemFile = null;
	private String itemUrl = null;
	/**
	 * Stored as a string code; ExpireItemChecker writes "3" here for every item that
	 * getExpiredItems returns.
	 */
	private String itemStatus = null;
	private String itemContent = null;
	private Date expTime = null;
	private Integer readTimes = null;
	/**
	 * Kept separately from itemStatus; no code in this bean derives one from the other, so a
	 * caller changing the status must also set this if it is shown.
	 */
	private String itemStatusDesc = null;
	/**
	 * Like itemStatusDesc, this is independent of classID and is not updated when setClassID is
	 * called.
	 */
	private String className = null;

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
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

	public String getClassID() {
		return classID;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public Integer getItemOrder() {
		return itemOrder;
	}

	public void setItemOrder(Integer itemOrder) {
		this.itemOrder = itemOrder;
	}

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getItemFile() {
		return itemFile;
	}

	public void setItemFile(String itemFile) {
		this.itemFile = itemFile;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public Date getExpTime() {
		return expTime;
	}

	public void setExpTime(Date expTime) {
		this.expTime = expTime;
	}

	public Integer getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(Integer readTimes) {
		this.readTimes = readTimes;
	}

	public String getItemStatusDesc() {
		return itemStatusDesc;
	}

	public void setItemStatusDesc(String itemStatusDesc) {
		this.itemStatusDesc = itemStatusDesc;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getItemContent() {
		return itemContent;
	}

	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

}

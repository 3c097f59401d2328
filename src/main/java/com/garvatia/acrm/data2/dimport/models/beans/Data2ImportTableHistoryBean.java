/*
 * Records one sub-task of an import run, the import of a single configured table, linked to its
 * run through historyBean and to the table configuration through importTableBean. It holds the
 * operator, times and state, the counts of total, inserted, updated, ignored and failed records,
 * and an error message. Instances sort by the seqNum of their table configuration, so sorting them
 * follows the table order.
 */
package com.garvatia.acrm.data2.dimport.models.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * DATA2模块：数据导入执行子任务信息
 */
public class Data2ImportTableHistoryBean implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = -6796349696882131692L;

	// 主键ID
	private Long id = null;

	// 关联的导入执行历史
	private Data2ImportHistoryBean historyBean = null;

	// 所属导入表配置
	private Data2ImportTableBean importTableBean = null;

	// 操作员
	private String userID = null;

	// 导入开始时间
	private Date startTime = null;

	// 导入结束时间
	private Date endTime = null;

	// 导入状态
	private String importState = null;

	// 总记录数
	private Integer totalRecord = null;

	// 新增记录数
	private Integer insertRecord = null;

	// 更新记录数
	private Integer updateRecord = null;

	// 忽略记录数
	private Integer ignoreRecord = null;

	// 导入失败记录数
	private Integer failRecord = null;

	// 错误信息
	private String errorMessage = null;

	/**
	 * Bean类构造函数，各记录数初始化为0
	 */
	public Data2ImportTableHistoryBean() {
	    // Counters start at 0 so code can read and increment them without unboxing null; the
	    // setters still accept null, which would undo this.
	    this.totalRecord = 0;
	    this.insertRecord = 0;
	    this.updateRecord = 0;
	    this.ignoreRecord = 0;
	    this.failRecord = 0;
	}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Data2ImportHistoryBean getHistoryBean() {
        return historyBean;
    }

    public void setHistoryBean(Data2ImportHistoryBean historyBean) {
        this.historyBean = historyBean;
    }

    public Data2ImportTableBean getImportTableBean() {
        return importTableBean;
    }

    public void setImportTableBean(Data2ImportTableBean importTableBean) {
        this.importTableBean = importTableBean;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getImportState() {
        return importState;
    }

    public void setImportState(String importState) {
        this.importState = importState;
    }

    /**
     * The counts are independent; nothing here keeps insertRecord, updateRecord, ignoreRecord and
     * failRecord summing to totalRecord.
     */
    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    public Integer getInsertRecord() {
        return insertRecord;
    }

    public void setInsertRecord(Integer insertRecord) {
        this.insertRecord = insertRecord;
    }

    public Integer getUpdateRecord() {
        return updateRecord;
    }

    public void setUpdateRecord(Integer updateRecord) {
        this.updateRecord = updateRecord;
    }

    public Integer getIgnoreRecord() {
        return ignoreRecord;
    }

    public void setIgnoreRecord(Integer ignoreRecord) {
        this.ignoreRecord = ignoreRecord;
    }

    public Integer getFailRecord() {
        return failRecord;
    }

    public void setFailRecord(Integer failRecord) {
        this.failRecord = failRecord;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

	@Override
	public int compareTo(Object obj) {
		// importTableBean must be set on both objects, both seqNum values must be non-null, and
		// obj must be a Data2ImportTableHistoryBean, otherwise unboxing or the cast fails; e.g.
		// sub-tasks for tables with seqNum 2 and 1 compare as 1, so the second sorts first.
		int thisSeqNum = this.importTableBean.getSeqNum();
		int nextSeqNum = ((Data2ImportTableHistoryBean) obj).getImportTableBean().getSeqNum();
		return thisSeqNum < nextSeqNum ? -1 : (thisSeqNum == nextSeqNum ? 0 : 1);
	}
}
